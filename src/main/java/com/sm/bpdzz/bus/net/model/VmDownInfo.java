package com.sm.bpdzz.bus.net.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.base.application.BaseApp;
import com.android.base.helper.download.DownloadManager;
import com.meltezo.adsdkgroup.download.IDown;
import com.sm.bpdzz.sys.component.broadcast.AppInstallReceiver;

import java.io.File;

/**
 * An app the game asks to download and install. Once downloaded it opens the installer and waits
 * for AppInstallReceiver to report its package installed, then runs callback.
 */
public class VmDownInfo implements IDown {
    public String url;
    public String appName;
    public String iconUrl;
    public String packageName;
    public String taskId;
    public transient Runnable callback;

    /** Where DownloadManager saves url. */
    public String getFilePath() {
        return DownloadManager.getInstance().fileOf(url).getPath();
    }

    public void onDownloaded() {
        Context context = BaseApp.instance();
        AppInstallReceiver.Companion.addIDown(this);
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(getFilePath()));
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public String packageName() {
        return packageName;
    }

    @Override
    public void onInstalled() {
        if (callback != null) {
            callback.run();
        }
    }
}
