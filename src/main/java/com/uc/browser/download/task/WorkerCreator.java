/*
 * Creates DownloadWorker instances configured from the current RequestConfig, and varies that
 * config between retries according to the failure code. saveConfig stores snapshots under
 * increasing ids. updateConfig first restores the latest snapshot, so each update starts from the
 * settings saved at the previous update rather than stacking on the last tweaks.
 */
package com.uc.browser.download.task;

import android.text.TextUtils;

import com.uc.browser.download.core.DownloadRequest;
import com.uc.browser.download.core.Logger;
import com.uc.browser.download.segment.Segment;
import com.uc.browser.download.util.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class WorkerCreator {

    private HashMap<Integer, RequestConfig> configs = new HashMap<>();
    private RequestConfig currentConfig = new RequestConfig();
    private int nextId = 0;

    private boolean isRetryableCode(int statusCode) {
        return statusCode == 606 ||
                HttpUtils.isClientErrorCode(statusCode);
    }

    public DownloadWorker createWorker(Segment fileInfo, DownloadRequest task, int maxRetry,
            File downloadFile, long fileExpectLen, DownloadWorker.WorkerListener listener,
            int rangeEndOffset) {

        String url = task.url;

        // An empty original URL keeps task.url even when useOriginalUrl is set.
        if (currentConfig.useOriginalUrl && !TextUtils.isEmpty(task.originalUrl)) {
            Logger.debug("[WorkerCreator] replace link to original:" + task.originalUrl +
                    " from:" + task.url);
            url = task.originalUrl;
        }

        DownloadWorker worker = new DownloadWorker(url, fileInfo, task, maxRetry,
                downloadFile, fileExpectLen, listener);

        // When the original URL is wanted, marking the redirect as used makes getUrl skip any
        // stored redirect.
        worker.setRedirectUsed(currentConfig.useOriginalUrl);

        worker.setUseReferer(currentConfig.useReferer);

        worker.setUseProxy(currentConfig.useProxy);

        worker.setResumeOffset(rangeEndOffset);

        Logger.debug(String.format(Locale.ENGLISH,
                "[ConfigWorker] useOriginUrl: %s, useRefer: %s, useProxy: %s, " +
                        "rangeEndOffset: %d",
                currentConfig.useOriginalUrl,
                currentConfig.useReferer,
                currentConfig.useProxy,
                rangeEndOffset));

        return worker;
    }

    public void removeConfig(int cacheId) {
        RequestConfig config = configs.remove(cacheId);
        if (config != null) {
            currentConfig = config;
        }
    }

    /**
     * Example: a client-error status with currentCount 4 and maxCount 9 passes 4 > 3.
     * useOriginalUrl becomes true (4 % 3 is 1) and useReferer false (4 is even). A status in
     * 801–823 with count 4 turns the proxy off, since 4 % 3 is 1.
     */
    public void updateConfig(int statusCode, int currentCount, int maxCount) {
        restoreConfig();
        saveConfig();
        //客户端错误, 尝试换链接使用原始链接
        if (HttpUtils.isClientErrorCode(statusCode) && currentCount > maxCount / 3) {
            currentConfig.useOriginalUrl = (currentCount % 3) != 0;
        }

        //尝试切换是否使用代理
        if (statusCode >= 801 && statusCode <= 823) {
            currentConfig.useProxy = (currentCount % 3) != 1;
        }

        //每两次重试切换referer
        if (isRetryableCode(statusCode)) {
            currentConfig.useReferer = (currentCount % 2) != 0;
        }
    }

    public int saveConfig() {
        RequestConfig config = currentConfig.copy();
        int id = ++nextId;
        configs.put(id, config);
        return id;
    }

    public void restoreConfig() {
        // nextId is the id of the latest snapshot, so this pops that snapshot back into
        // currentConfig. Before any save, id 0 is absent and nothing changes.
        removeConfig(nextId);
    }
}
