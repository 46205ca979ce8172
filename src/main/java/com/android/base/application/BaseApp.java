package com.android.base.application;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.sm.bpdzz.sys.component.broadcast.AppInstallReceiver;
import com.sm.bpdzz.sys.component.broadcast.ReceiverHomeWatcher;
import com.sm.bpdzz.sys.component.service.InitializeJobService;
import com.sm.bpdzz.sys.component.service.InitializeService;

/**
 * The app's Application: registers the app-wide receivers and starts the init work.
 */
public class BaseApp extends Application {
    /**
     * Set in onCreate. Helpers that read instance() before the Application is created get null.
     */
    private static BaseApp instance;

    public static BaseApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything below runs, so the receivers, the job and the service can already
        // reach instance().
        instance = this;
        // Both broadcasts reach only receivers registered at run time on Android 8 and later.
        registerReceiver(new ReceiverHomeWatcher(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry the package as a "package:" data URI, so without this scheme
        // the filter matches none of them.
        packages.addDataScheme("package");
        registerReceiver(new AppInstallReceiver(), packages);
        // Android 8 and later refuse background services, so the init runs as a job there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Job id 1: scheduling again with the same id replaces the pending job rather than
            // adding a second one. A deadline of 0 lets it run at once.
            scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, InitializeJobService.class))
                    .setOverrideDeadline(0)
                    .build());
        } else {
            startService(new Intent(this, InitializeService.class).setAction(InitializeService.ACTION_INIT));
        }
    }
}
