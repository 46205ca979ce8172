package com.sm.bpdzz.bus.net.model

import android.content.Intent
import androidx.core.content.FileProvider
import com.android.base.application.BaseApp
import com.android.base.helper.download.DownloadManager
import com.meltezo.adsdkgroup.download.IDown
import com.sm.bpdzz.sys.component.broadcast.AppInstallReceiver
import java.io.File

/**
 * An app the game asks to download and install. Once downloaded it opens the installer and waits
 * for AppInstallReceiver to report its package installed, then runs callback.
 */
class VmDownInfo : IDown {
    var url: String? = null
    var appName: String = ""
    var iconUrl: String? = null
    var packageName: String? = null
    var taskId: String? = null

    /**
     * The field is transient, so serialising this info leaves the callback out.
     */
    @Transient
    var callback: Runnable? = null

    /** Where DownloadManager saves url. */
    val filePath: String
        get() = DownloadManager.getInstance().fileOf(url).path

    fun onDownloaded() {
        val context = BaseApp.instance()
        // Registered before the installer opens, so the install report finds this info.
        AppInstallReceiver.addIDown(this)
        // The file has to lie under the app's FileProvider, with authority
        // "<package>.fileprovider".
        val apk = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(filePath))
        // Starting from the application context needs NEW_TASK. The read grant lets the installer
        // open the content URI.
        context.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(apk, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    override fun packageName(): String? = packageName

    override fun onInstalled() {
        callback?.run()
    }
}
