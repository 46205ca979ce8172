/*
 * Relays a download worker's callbacks from whatever thread raises them onto the Android main
 * thread, then into a wrapped WorkerListener. Data and status updates travel as Handler messages
 * (what 1 and 2). Every other callback travels as a posted Runnable. At delivery time the handler
 * checks the worker given to setWorker. If that worker was canceled in the meantime, its data
 * block goes back to BufferPool and its finish, error-code, response and redirect callbacks are
 * dropped. Stopped, file-error and status callbacks are always delivered. setWorker must run
 * before the first callback is handled, because the handler and several Runnables read that field.
 */
package com.uc.browser.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.pool.BufferPool;

import java.util.HashMap;

class DispatchingListener implements DownloadWorker.WorkerListener {

    private final DownloadWorker.WorkerListener listener;
    /**
     * Set only through setWorker. The cancel checks and the status messages use this field, not
     * the worker argument each callback receives.
     */
    private DownloadWorker worker;

    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Each message carries its own payload: arg1 holds the length or status code and obj
            // holds the block, so no worker reference travels in the message.
            switch (msg.what) {
                case 1:
                    if (worker.isCanceled()) {
                        //如果当前worker已经取消了，释放block
                        BufferPool.release((BufferBlock) msg.obj);
                        return;
                    }
                    listener.onData(worker, msg.arg1, (BufferBlock) msg.obj);
                    break;
                case 2:
                    listener.onStatusChanged(worker, msg.arg1);
                    break;
            }
        }
    };

    DispatchingListener(DownloadWorker.WorkerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onData(DownloadWorker worker, int len, BufferBlock block) {
        // The block rides in the message so the handler can release it if the worker is canceled
        // before delivery.
        handler.sendMessage(handler.obtainMessage(1, len, 0, block));
    }

    @Override
    public void onStopped(DownloadWorker worker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopped(worker);
            }
        });
    }

    @Override
    public void onFileError(DownloadWorker worker, int code, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFileError(worker, code, msg);
            }
        });
    }

    @Override
    public void onFinished(DownloadWorker worker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DispatchingListener.this.worker.isCanceled()) return;
                listener.onFinished(worker);
            }
        });
    }

    @Override
    public void onErrorCode(DownloadWorker worker, int code, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DispatchingListener.this.worker.isCanceled()) return;
                listener.onErrorCode(worker, code, msg);
            }
        });
    }

    @Override
    public void onStatusChanged(DownloadWorker worker, int statusCode) {
        handler.sendMessage(handler.obtainMessage(2, statusCode, 0));
    }

    @Override
    public void onResponse(DownloadWorker worker, int httpStatusCode, long contentLength,
            long contentRange, HashMap<String, String> httpHeaders) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DispatchingListener.this.worker.isCanceled()) return;
                listener.onResponse(worker, httpStatusCode, contentLength, contentRange,
                        httpHeaders);
            }
        });
    }

    @Override
    public void onRedirect(DownloadWorker worker, String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DispatchingListener.this.worker.isCanceled()) return;
                listener.onRedirect(worker, url);
            }
        });
    }

    public void setWorker(DownloadWorker worker) {
        this.worker = worker;
    }
}
