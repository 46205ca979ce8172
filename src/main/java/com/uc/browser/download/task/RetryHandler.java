/*
 * Decides whether a failed download is retried automatically and how long to wait first.
 * shouldRetry returns -1 for no retry, or else the delay in milliseconds. It counts each granted
 * retry until reset is called.
 */
package com.uc.browser.download.task;

import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.Logger;
import com.uc.browser.download.util.NetworkUtils;

public class RetryHandler {
    // 最大的自动重试次数
    private int maxRetryCount = 3;

    // 当前的重试次数
    private int retryCount = 0;

    // 默认，延迟重试时间
    private int retryDelay = 3000;

    public void reset() {
        retryCount = 0;
    }

    public void setMaxRetries(int maxRetry) {
        maxRetryCount = maxRetry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * No network, codes 601, 602, 612 and 803, and the 700–799 file-I/O range never retry and do
     * not use up the budget. Example: with the default maximum of 3, the first three other
     * failures return 3000 and the fourth returns -1.
     */
    public int shouldRetry(int errorCode) {
        boolean connected = NetworkUtils
                .isNetworkAvailable(AppContext.getContext());

        Logger.debug("shouldRetry errorCode:" + errorCode + " netWorkConnected:" +
                connected);
        if (!connected) return -1; //没有网络, 不重试
        switch (errorCode) {
            case 601:
            case 602:
            case 612:
            case 803:
                return -1;
            default:
                break;
        }

        if (errorCode >= 700 && errorCode <= 799) {
            Logger.debug("FILE IO ERROR, NO NEED RETRY");
            return -1;
        }
        if (retryCount >= maxRetryCount) {
            //超过重试上限, 不再自动重试
            Logger.debug("Retry reached to max count, no need retry");
            return -1;
        }

        ++retryCount; //重试次数+1
        int delayMillis = getRetryDelay(errorCode);
        Logger.debug("RetryHandler retry count:" + retryCount + " retry, " +
                "delay:" + delayMillis);
        return delayMillis;
    }

    public int getMaxRetries() {
        return maxRetryCount;
    }

    public int getRetryDelay(int errorCode) {
        return retryDelay;
    }
}
