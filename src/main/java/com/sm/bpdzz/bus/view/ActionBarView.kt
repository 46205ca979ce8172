/*
 * Builds the bar entirely in code. init lays the row out horizontally and centred vertically, then
 * adds the back icon and then the title, so the icon sits leftmost. The public setters only
 * forward to those two child views.
 */
package com.sm.bpdzz.bus.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sm.bpdzz.R

/**
 * The screens' own title bar: a back icon followed by the title, in one row.
 */
class ActionBarView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private val backView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 12dp in pixels: at density 3.0 that is 36, truncated toward zero.
        val padding = (12 * resources.displayMetrics.density).toInt()
        backView.setPadding(padding, padding, padding, padding)
        backView.setImageResource(R.mipmap.icon_back)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setSingleLine()
        addView(backView)
        addView(titleView)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setBackIcon(resId: Int) {
        backView.setImageResource(resId)
    }

    fun setOnBackClickListener(listener: View.OnClickListener?) {
        backView.setOnClickListener(listener)
    }
}
