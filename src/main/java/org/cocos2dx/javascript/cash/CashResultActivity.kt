/*
 * Shows withdrawal records that arrive as one JSON string. start puts the string into the
 * launching Intent under EXTRA_JSON. initData parses it and appends one TextView per entry of its
 * "list" array to cash_list.
 */
package org.cocos2dx.javascript.cash

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.sm.bpdzz.R
import com.sm.bpdzz.bus.page.base.BaseActivity
import com.sm.bpdzz.bus.view.ActionBarView

/**
 * The withdrawal list: one row per entry of the game's {"list":[{"amount","status","time"}]}.
 */
class CashResultActivity : BaseActivity() {
    override fun setLayoutResourceID(): Int = R.layout.activity_cash_result

    override fun initData() {
        actionbar(true)
        findView<ActionBarView>(R.id.action_bar).setTitle("提现记录")
        val list = findView<LinearLayout>(R.id.cash_list)
        // If the parse gives null or there is no "list" array, the method returns early and the
        // list stays empty.
        val entries = JSON.parseObject(intent.getStringExtra(EXTRA_JSON))?.getJSONArray("list") ?: return
        for (i in 0 until entries.size) {
            val entry = entries.getJSONObject(i)
            list.addView(row(entry.getString("amount") + "元  " + entry.getString("status") + "\n" + entry.getString("time")))
        }
    }

    private fun row(text: String): TextView {
        val row = TextView(this)
        // 12 dp converted to pixels and truncated: at density 2.0 each row gets 24 px above and
        // below its text.
        val padding = (12 * resources.displayMetrics.density).toInt()
        row.setPadding(0, padding, 0, padding)
        row.textSize = 15f
        // 0xFF333333 is beyond Int's range, so Kotlin types it as a Long; toInt keeps its low 32
        // bits as the opaque ARGB color.
        row.setTextColor(0xFF333333.toInt())
        row.text = text
        return row
    }

    companion object {
        private const val EXTRA_JSON = "cash_json"

        fun start(activity: Activity, json: String) {
            activity.startActivity(Intent(activity, CashResultActivity::class.java).putExtra(EXTRA_JSON, json))
        }
    }
}
