package com.android.base.helper.download;

import java.io.File;

public interface DownloadEvents {
    /** Hears one download, on the main thread. */
    interface Listener {
        void onReady(long totalSize);

        void onLoading(long current, long total);

        void onSuccess(File file);

        /**
         * Also called directly by DownloadManager when the task fails to start.
         */
        void onFailure(String message);
    }
}
