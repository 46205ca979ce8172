package com.norvabex.sspsdk.ssp.download;

import com.android.base.helper.download.DownloadEvents;
import com.android.base.helper.download.DownloadManager;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.thread.MainThreadExecutor;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds a DownloadButton to the download of its ad's APK, keyed by the APK's URL or the package
 * name: the download's status (0 idle, 1 downloading, 2 paused, 5 downloaded, 6 failed,
 * 7 installed) and progress reach every button bound to the same key. Binders live as long as
 * their buttons.
 */
public final class DownloadBinder {
    /**
     * Weak keys let a binder go with its button; each binder holds one key, so a later bind
     * replaces the earlier one.
     */
    private static final Map<DownloadBinder, String> BINDERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final DownloadButton button;
    private String apkName;

    public DownloadBinder(DownloadButton button) {
        this.button = button;
    }

    /** Binds by the app's package name. */
    public void bind(String packageName, String apkName) {
        this.apkName = apkName;
        // Replaces any URL this binder was bound by before.
        BINDERS.put(this, packageName);
    }

    /** Binds by the APK's URL. */
    public void setDownloadInfo(String url, String apkName) {
        this.apkName = apkName;
        // Replaces any package name this binder was bound by before.
        BINDERS.put(this, url);
    }

    public String getApkName() {
        return apkName;
    }

    /** Shows a download's status and progress on the buttons bound to key. */
    public static void update(String key, final int status, final int progress) {
        List<DownloadBinder> bound = new ArrayList<>();
        // Iterating a synchronized map needs its lock; the posts happen after it is released.
        synchronized (BINDERS) {
            for (Map.Entry<DownloadBinder, String> entry : BINDERS.entrySet()) {
                // A null key matches no binder, so an ad without a package name updates by URL
                // only.
                if (entry.getValue() != null && entry.getValue().equals(key)) {
                    bound.add(entry.getKey());
                }
            }
        }
        for (final DownloadBinder binder : bound) {
            // update can be called from any thread; buttons are only set on the main thread.
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    binder.button.setStatus(status);
                    binder.button.setProgress(progress);
                }
            });
        }
    }

    /**
     * A click on a download ad that is not already downloading: downloads the APK through the
     * app's DownloadManager, its progress and result shown on the ad's buttons.
     */
    public static boolean onClick(AdData ad, ClickEvent event) {
        final String url = ad.getClickThroughUrl();
        final String packageName = ad.getPackageName();
        // A download action of 2 or an empty URL starts nothing and returns false.
        if (event.getDownloadAction() == 2 || StringUtils.isEmpty(url)) {
            return false;
        }
        DownloadManager.getInstance().download(url, new DownloadEvents.Listener() {
            @Override
            public void onReady(long totalSize) {
                show(DownloadButton.STATUS_DOWNLOADING, 0);
            }

            @Override
            public void onLoading(long current, long total) {
                // Percent in long math. Example: 30 of 120 bytes gives 25; an unknown total shows
                // 0.
                show(DownloadButton.STATUS_DOWNLOADING, total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File file) {
                show(DownloadButton.STATUS_DOWNLOADED, 100);
            }

            @Override
            public void onFailure(String message) {
                show(DownloadButton.STATUS_FAILED, 0);
            }

            private void show(int status, int progress) {
                // Both keys are updated so buttons bound by URL and by package name show the same
                // state.
                update(url, status, progress);
                update(packageName, status, progress);
            }
        });
        return true;
    }
}
