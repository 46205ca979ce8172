/*
 * Matches package install and replace broadcasts against a static list of pending IDown objects.
 * Registrations go through the companion functions, and the list is shared by every receiver
 * instance. On a broadcast, the package name is looked up; the first registered IDown with that
 * name gets onInstalled and is then removed. As a result, each registration is notified at most
 * once.
 */
package com.sm.bpdzz.sys.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.base.helper.CollectionHelper
import com.android.base.helper.TextHelper
import com.android.base.util.LogUtils as Logger
import com.meltezo.adsdkgroup.download.IDown

/**
 * <pre>
 *     desc   : 安装广播监听
 * </pre>
 */
class AppInstallReceiver : BroadcastReceiver() {
    companion object {
        private val iDownList = mutableListOf<IDown>()

        fun addIDown(iDown: IDown): Boolean {
            // Duplicates, judged by equals, are rejected before adding, so a repeated registration
            // returns false and the list keeps one entry.
            val result = !iDownList.contains(iDown) && iDownList.add(iDown)
            Logger.log("##== addIDown ", iDown, " ", iDownList.size)
            return result
        }

        fun clearIDown() {
            iDownList.clear()
        }

        fun removeIDown(iDown: IDown): Boolean {
            // Returns false when the object was not registered.
            val result = iDownList.remove(iDown)
            Logger.log("##== removeIDown ", iDown, " ", iDownList.size)
            return result
        }
    }

    /**
     * Scans in registration order and returns the first IDown whose packageName equals the given
     * name. It returns null when the list is empty or nothing matches.
     */
    private fun findDownByPackage(packageName: String): IDown? {
        if (CollectionHelper.isEmpty(iDownList))
            return null
        for (iDown in iDownList) {
            if (TextHelper.isEqual(iDown.packageName(), packageName)) {
                return iDown
            }
        }
        return null
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Both fresh installs and updates count. The package name is the scheme-specific part of
        // the intent's data URI, and a missing URI throws.
        if (Intent.ACTION_PACKAGE_ADDED == action ||
            Intent.ACTION_PACKAGE_REPLACED == action) {
            //接收安装广播
            val packageName = intent.data!!.schemeSpecificPart
            Logger.log("##== ReceiverApps ", packageName, " ", this)
            val iDown = findDownByPackage(packageName)
            Logger.log("##== chooseIDown ", iDown, " ", iDownList.size)
            if (iDown != null) {
                Logger.log("##== 有包名 安装或替换 包名匹配成功：", packageName)
                iDown.onInstalled()
                // Removing after the callback keeps a later replace broadcast for the same package
                // from notifying it again.
                removeIDown(iDown)
            }
        }
    }

}
