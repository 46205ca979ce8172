/*
 * Starts downloads on an external download engine and relays its task callbacks to an optional
 * DownloadEvents.Listener. download builds a DownloadRequest whose directory and file name come
 * from fileOf, wraps the listener in Events, and starts a DownloadTask. The engine then reports
 * start, speed changes, success and failure to Events, which forwards each one to the listener
 * when there is one. Both the engine init and the target path use the application context from
 * BaseApp, so BaseApp.onCreate must have run before any download.
 */
package com.android.base.helper.download;

import android.content.Context;
import android.net.Uri;

import com.android.base.application.BaseApp;
import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.DownloadRequest;
import com.uc.browser.download.task.DownloadTask;
import com.uc.browser.download.task.DownloadWorker;

import java.io.File;
import java.util.HashMap;

/**
 * Downloads a URL into the app's files ("download/" plus the URL's file name) on the com.uc
 * engine, and tells an optional listener on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, DownloadEvents.Listener listener) {
        Context context = BaseApp.instance();
        // The engine gets the application context before each task is built, so it has one even
        // for the first download.
        AppContext.init(context);
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        File file = fileOf(url);
        request.directory = file.getParent();
        request.fileName = file.getName();
        DownloadTask task = new DownloadTask(request, new Events(listener));
        // A false from start goes to the listener at once; with no listener the failure goes
        // unreported.
        if (!task.start() && listener != null) {
            listener.onFailure(task.getErrorMessage());
        }
    }

    /** Where download saves url. */
    public File fileOf(String url) {
        // getLastPathSegment drops the query, so URLs that differ only in their query share one
        // file. A URL with no path gives a null segment, and File rejects that with a
        // NullPointerException.
        return new File(new File(BaseApp.instance().getFilesDir(), "download"), Uri.parse(url).getLastPathSegment());
    }

    /**
     * Adapts the engine's task callbacks to the optional listener; engine events with no listener
     * counterpart are ignored.
     */
    private static class Events implements DownloadTask.TaskListener {
        private final DownloadEvents.Listener listener;

        Events(DownloadEvents.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadTaskStarted(DownloadTask task) {
            if (listener != null) {
                listener.onReady(task.getContentLength());
            }
        }

        @Override
        public void onDownloadTaskSpeedChanged(DownloadTask task, int speed) {
            // Progress is sent on each speed change, with the task's received and total byte
            // counts.
            if (listener != null) {
                listener.onLoading(task.getReceivedLength(), task.getContentLength());
            }
        }

        @Override
        public void onDownloadTaskSuccess(DownloadTask task) {
            if (listener != null) {
                DownloadRequest request = task.getRequest();
                // The finished file is rebuilt from the request, so it equals fileOf(url) for the
                // same URL.
                listener.onSuccess(new File(request.directory, request.fileName));
            }
        }

        @Override
        public void onDownloadTaskFailed(DownloadTask task) {
            // Partial files are deleted before the listener hears of the failure, even when there
            // is no listener.
            DownloadTask.deleteTaskFiles(task.getRequest().directory, task.getRequest().fileName);
            if (listener != null) {
                listener.onFailure(task.getErrorMessage());
            }
        }

        @Override
        public void onDownloadTaskRedirect(DownloadTask task, String redirectUrl) {
        }

        @Override
        public void onDownloadTaskPause(DownloadTask task) {
        }

        /**
         * Always false, so no worker retry is intercepted here.
         */
        @Override
        public boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int errCode) {
            return false;
        }

        @Override
        public void onDownloadTaskResponse(DownloadTask task, boolean isPartial, int statusCode, HashMap<String, String> headers) {
        }

        @Override
        public void onTargetFileExist(DownloadRequest request) {
        }

        @Override
        public void onDownloadTaskUpdateSegmentType(DownloadTask task, int segmentType) {
        }

        @Override
        public void onDownloadTaskRetry(DownloadTask task, int retryCount) {
        }

        @Override
        public void onDownloadTaskResume(DownloadTask task) {
        }
    }
}
