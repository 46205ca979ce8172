/*
 * Hosts the game as the splash screen and registers itself with the JS bridge in initData. It
 * answers the game's calls through its public methods. goPage and goKefu open pages, placeAd fills
 * the two ad containers and removeAd empties them. A calendar reminder waits in pendingCalendar
 * while permission is asked. The remaining methods log out, ask for a new login, report the guide
 * as done and remove the cover.
 */
package org.cocos2dx.javascript.bridge

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import com.alibaba.fastjson.JSON
import com.android.base.permission.PermissionHelper
import com.android.base.util.LogUtils
import com.android.base.util.ToastUtils
import com.meltezo.adsdkgroup.AdSdkManager
import com.meltezo.adsdkgroup.model.CAdData
import com.sm.bpdzz.R
import com.sm.bpdzz.bus.page.base.BaseActivity
import com.sm.bpdzz.bus.page.browser.BrowserActivity
import com.sm.bpdzz.core.ad.config.AdConfig
import com.sm.bpdzz.core.ad.listener.VideoListener
import com.sm.bpdzz.core.ad.type.RewardVideoAd
import com.sm.bpdzz.core.config.Config
import com.sm.bpdzz.core.data.helper.UrlProcessor
import com.sm.bpdzz.core.logic.common.ReminderManager
import com.sm.bpdzz.core.logic.common.ShareManager
import com.sm.bpdzz.core.logic.user.UserManager
import com.sm.bpdzz.core.net.remote.observer.EmptyObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

/**
 * The game host and the app's launcher: the game (its engine is a stand-in here) runs under a
 * cover until it is ready; the host places the game's ad views and opens the pages it asks for.
 */
class PluginActivity : BaseActivity() {
    /**
     * Holds one request at a time: a second addEventCalendar before the answer replaces the first
     * JSON.
     */
    private var pendingCalendar: String? = null

    override val isSplash: Boolean
        get() = true

    override fun setLayoutResourceID(): Int = R.layout.activity_plugin

    override fun initData() {
        // After this, Plugin.getActivity returns this activity; the bridge holds it only weakly.
        JSFunction().initPlugin(this)
    }

    /** Opens the ne:// pages the host shows itself; the bridge opens the others. */
    fun goPage(url: String) {
        when (url) {
            "ne://login_page" -> try {
                // Starts the launcher screen of the package that ShareManager.WECHAT names. If
                // that package is not installed, the start throws and a toast is shown instead.
                startActivity(Intent().setComponent(ComponentName(ShareManager.WECHAT, "com.tencent.mm.ui.LauncherUI")))
            } catch (e: ActivityNotFoundException) {
                ToastUtils.show("请先安装微信")
            }
            "ne://clip_video" -> {
                // Only failure is handled here, by a toast with the configured video error
                // message.
                val ad = RewardVideoAd.load(this, "clip_video", 0, VideoListener(), AdConfig.Ads.video())
                ad.onFailed { ToastUtils.show(Config.videoErrorMessage()) }
                ad.show("")
            }
        }
    }

    /** Customer service, an H5 page. */
    fun goKefu() {
        BrowserActivity.start(this, UrlProcessor.kefu())
    }

    fun showBanner(posName: String?) {
        placeAd(findViewById(R.id.banner_container), AdConfig.Ads.banner(), posName)
    }

    fun hideBanner() = removeAd(findViewById(R.id.banner_container))

    /** Places a native ad over the game's rectangle (pixels). */
    fun showAdImage(left: Int, top: Int, right: Int, bottom: Int, posName: String?) {
        val container = findViewById<FrameLayout>(R.id.ad_image_container)
        // The size comes from the rectangle and the position from margins: left 100, top 200,
        // right 400 and bottom 350 give a 300 by 150 box at (100, 200).
        val params = FrameLayout.LayoutParams(right - left, bottom - top)
        params.leftMargin = left
        params.topMargin = top
        container.layoutParams = params
        placeAd(container, AdConfig.Ads.image(), posName)
    }

    fun hideAdImage() = removeAd(findViewById(R.id.ad_image_container))

    /** The container is shown at once, and holds the ad's view when one loads. */
    private fun placeAd(container: FrameLayout, config: AdConfig, posName: String?) {
        // Cleared first, so a new call replaces any earlier ad.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        AdSdkManager.getInstance().load(this, config.slot, posName, object : AdSdkManager.AdListener {
            override fun onLoaded(ad: CAdData) {
                container.addView(ad.view)
            }

            // Closing the ad, clicked or not, empties and hides the container.
            override fun onClosed(clicked: Boolean) = removeAd(container)

            override fun onVideoComplete(time: Int) {}

            // A failed load is only logged; the container stays visible and empty.
            override fun onFailed(message: String) {
                LogUtils.log(JSFunction.TAG, "ad ", posName, " ", message)
            }
        })
    }

    private fun removeAd(container: FrameLayout) {
        container.removeAllViews()
        container.visibility = View.GONE
    }

    /** Sets the daily reminder the game describes ({"id", "title", "time"}), asking for calendar access first. */
    fun addEventCalendar(json: String) {
        val permissions = PermissionHelper(this)
        // Both permissions must already be held for the reminder to be set at once.
        if (permissions.hasPermission(Manifest.permission.WRITE_CALENDAR) && permissions.hasPermission(Manifest.permission.READ_CALENDAR)) {
            setReminder(json)
        } else {
            pendingCalendar = json
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), REQUEST_CALENDAR)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Taken and cleared on every result, so a refused request drops the reminder rather than
        // keeping it.
        val json = pendingCalendar
        pendingCalendar = null
        // An empty result, as from an interrupted request, counts as refusal.
        if (requestCode == REQUEST_CALENDAR && json != null && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            setReminder(json)
        }
    }

    private fun setReminder(json: String) {
        try {
            // Malformed JSON ends in the catch with no reminder set; a missing id or time reads as
            // 0 through getIntValue and getLongValue.
            val jsonObject = JSON.parseObject(json)
            if (ReminderManager.set(jsonObject.getIntValue("id"), jsonObject.getString("title"), jsonObject.getLongValue("time"))) {
                ToastUtils.show("签到提醒已开启")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logout() {
        UserManager.getInstance().logout()
    }

    /** The login has expired: the user logs in again. */
    fun reLogin() {
        // Not cancelable, so the button is the only way out; it logs out and opens the login page.
        AlertDialog.Builder(this)
            .setMessage("登录已失效，请重新登录")
            .setCancelable(false)
            .setPositiveButton("去登录") { _, _ ->
                logout()
                goPage("ne://login_page")
            }
            .show()
    }

    fun afterUserGuide() {
        // Posts the event the same way EventTracker.onEvent does.
        ApiService.getInstance().postEvent("USER_GUIDE_DONE", null).subscribe(EmptyObserver())
    }

    /** The game is ready: the cover goes. */
    fun hideBackground() {
        findViewById<View>(R.id.plugin_background).visibility = View.GONE
    }

    companion object {
        private const val REQUEST_CALENDAR = 1
    }
}
