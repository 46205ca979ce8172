/*
 * Drives one HTTP download of a file segment and reports to a WorkerListener. start opens the
 * writer at the segment's current position, builds a fresh connection with proxy, headers, Range,
 * method and URL, and executes it. The connection then calls isActive to validate the response,
 * plus onData, onRedirect, onError and onSuccess, which forward to the listener. resultCode and
 * resultMessage keep the first error recorded since the last start unless a caller forces an
 * overwrite. cancel flags the worker under its lock and cancels any connection and writer; a later
 * start then reports onStopped instead of connecting.
 */
package com.uc.browser.download.task;

import android.text.TextUtils;

import com.uc.browser.download.core.AppComponents;
import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.DownloadRequest;
import com.uc.browser.download.core.Logger;
import com.uc.browser.network.http.connection.Connection;
import com.uc.browser.network.http.connection.HttpMethod;
import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.segment.Segment;
import com.uc.browser.download.util.HttpUtils;
import com.uc.browser.download.core.task.writer.DownloadWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownloadWorker implements Connection.ConnectionListener, DownloadWriter.WriterListener {
    private Connection connection;
    private DownloadWriter writer;
    private WorkerListener listener;
    private Segment fileInfo;
    private DownloadRequest task;
    private int statusCode;
    private int maxRetries;
    /**
     * Counts calls to retry. onData sets it back to 0, so isRetryExhausted measures retries in a
     * row with no data arriving.
     */
    private int retryCount;

    /**
     * 0 means no error is recorded; setResult replaces a non-zero code only when forced.
     */
    private int resultCode = 0;
    private String resultMessage = "";
    private int resumeOffset = 0;

    private File file;
    /**
     * Length the whole file should have. isFileReplaced compares it with what the server reports,
     * and a value of 0 or less skips that check.
     */
    private long expectedLength;
    /**
     * Set by cancel and read by start, both under this object's lock.
     */
    private boolean canceled;
    private String originalUrl;
    private String redirectUrl;
    //表示redirectUrl 是否已经使用
    private boolean redirectUsed;

    private boolean useReferer;
    private boolean useProxy;
    private HashMap<String, String> responseHeaders;

    public interface WorkerListener {

        void onData(DownloadWorker worker, int length, BufferBlock block);

        void onStopped(DownloadWorker worker);

        void onFileError(DownloadWorker worker, int errorCode, String errorMsg);

        void onFinished(DownloadWorker worker);

        void onErrorCode(DownloadWorker worker, int code, String msg);

        void onStatusChanged(DownloadWorker worker, int status);

        void onResponse(DownloadWorker worker, int httpStatusCode, long contentLength,
                        long contentRange, HashMap<String, String> httpHeaders);

        void onRedirect(DownloadWorker worker, String url);
    }

    /**
     * The task's stored redirect URL is adopted only if setRedirectUrl accepts it; otherwise
     * getUrl falls back to urlLink.
     */
    public DownloadWorker(String urlLink, Segment fileInfo, DownloadRequest task,
            int maxRetryTimes, File file, long fileExpectLen, WorkerListener listener) {

        this.originalUrl = urlLink;
        this.task = task;
        this.fileInfo = fileInfo;
        this.maxRetries = maxRetryTimes;
        this.listener = listener;
        this.file = file;
        this.expectedLength = fileExpectLen;
        setRedirectUrl(task.redirectUrl);
    }

    /**
     * The writer is created once and reused by later starts, which return true without reopening
     * it. It opens at the segment's current position, with a negative position clamped to 0. The
     * forced setResult stores open's code, so a non-zero code both fails start and becomes the
     * reported file error.
     */
    private boolean initWriter() {
        if (writer == null) {
            //创建writer
            writer = AppContext.getComponents().getWriterFactory().createWriter(task);
            long startPos = fileInfo.getCurrentPosition();
            log("initWriter", "create new writer, seek:" + startPos);
            int code = writer.open(file, startPos < 0 ? 0 : startPos, this);
            setResult(code, writer.getErrorMessage(), true);
            return code == 0;
        }
        return true;
    }

    /**
     * A new connection is built on every start, so settings changed through setUseProxy,
     * setUseReferer or setRedirectUrl take effect on the next attempt.
     */
    private void setupConnection() {
        //创建connection
        AppComponents components = AppContext.getComponents();
        connection = components.getConnectionFactory().createConnection(this, task);
        connection.setTimeout(task.connectTimeout, task.readTimeout);
        //设置代理
        String proxy = components.getProxy();
        // The proxy is applied only when the useProxy switch is on and one is configured.
        if (useProxy && !TextUtils.isEmpty(proxy)) {
            connection.setProxy(proxy);
        }
        //设置头
        Map<String, String> headers = task.headers;
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                // The match ignores case, so a header named referer is also dropped when
                // useReferer is off.
                if (!useReferer && "Referer".equalsIgnoreCase(key)) {
                    //不携带refer
                    continue;
                }
                connection.setHeader(key, entry.getValue());
            }

        }

        // Only splittable segments send Range. Other requests rely on checkHttpResponse accepting
        // a full-file reply when the current position is 0 or below.
        if (fileInfo.isSplittable()) {
            //分段信息, 设置range
            connection.setHeader("Range", buildRangeHeader(fileInfo));
        }
        connection.setMethod(task.method);
        if (task.method == HttpMethod.POST) {
            connection.setPostData(task.postData);
        }

        connection.setUrl(getUrl());
        // Runs after connection is assigned, because setExpectedLength does nothing while
        // connection is null.
        long fileInfoLen = fileInfo.getLength();
        if (fileInfoLen > 0) {
            setExpectedLength(fileInfoLen);
        }
    }

    /**
     * Example: end 4095 with resumeOffset 1 gives 4096. A negative end is returned unchanged.
     */
    private long rangeEnd() {
        long end = fileInfo.getEnd(); //任务分配区域结束位置
        return end >= 0 ? end + resumeOffset : end;
    }

    /**
     * When the response carries a Content-Range total of 0 or more, that total replaces
     * Content-Length. Example: expected 5000 against a server total of 4800 records code 610 and
     * returns true. An unknown length on either side returns false.
     */
    private boolean isFileReplaced() {
        long contentLength = connection.getContentLength();
        long multipleSize = connection.getContentRangeLength();
        if (multipleSize >= 0) {
            //多段下载 时 服务器获取的文件大小
            contentLength = multipleSize;
        }

        if (expectedLength > 0 && contentLength >= 0
                && expectedLength != contentLength) {
            log("isFileReplaceBySvr",
                    "expect:" + expectedLength + " returned:" + contentLength);
            setResult(610, "repfile expec:" + expectedLength + " actu:"
                    + contentLength, false);
            return true;
        }
        return false;
    }

    private void notifyError() {
        listener.onErrorCode(this, resultCode, resultMessage);
    }

    private void notifyFileError() {
        listener.onFileError(this, resultCode, resultMessage);
    }

    private void notifyFinished() {
        listener.onFinished(this);
    }

    /**
     * Example: position 2048, end 4095 and resumeOffset 0 give "bytes=2048-4095". A negative end,
     * or an end below the start, leaves the range open as "bytes=2048-".
     */
    private String buildRangeHeader(Segment segmentInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("bytes=");
        long start = segmentInfo.getCurrentPosition();
        long end = segmentInfo.getEnd();
        if (start >= 0) builder.append(start);
        builder.append("-");
        if (end >= 0 && end >= start) {
            builder.append(rangeEnd());
        }
        return builder.toString();
    }

    /**
     * Checks run in order: status code, then length mismatch via isFileReplaced, then
     * Content-Range. A Content-Range that fails to parse is logged and treated as absent. Without
     * one, a segment already past byte 0 gets code 608, because a full reply cannot match its
     * range. A request from position 0 or below is accepted.
     */
    private boolean checkHttpResponse(int responseCode, Segment segmentInfo,
            HashMap<String, String> headers) {
        if (!HttpUtils.isSuccessCode(responseCode)) {
            //http code
            log("checkHttpResp", "status code invalid: " + responseCode);
            setResult(responseCode, "", false);
            return false;
        }

        if (isFileReplaced()) return false;
        HttpUtils.ContentRange result = null;
        try {
            result = HttpUtils.parseContentRange(HttpUtils.getHeaderValueIgnoreCase(
                    "Content-Range", connection.getResponseHeaders()));
        } catch (Exception e) {
            log("checkHttpResp", "invalid content-range format: " + e);
        }

        if (result == null) {
            if (segmentInfo.getCurrentPosition() > 0) {
                //多段下载, start > 0, 前面收到200响应, 返回失败;
                log("checkHttpResp", "Worker onConnectionResponse unexpected 200");
                setResult(608, "st:" + responseCode, false);
                return false;
            }
            //首次请求文件并不是分段请求, 不会包含contentRange
            return true;
        }
        //检查多段下载, contentRange是否与分段信息一致
        return checkRange(result);
    }

    /**
     * Example for a splittable segment at position 1000: rangeStart 1000, rangeEnd 1999 and
     * totalLength 5000 pass, while rangeStart 0 or a negative total yields 609. A non-splittable
     * request passes with rangeStart -1, or with rangeStart 0 and an end within the total.
     */
    private boolean checkRange(HttpUtils.ContentRange result) {
        boolean valid;
        if (result.totalLength < 0) {
            //没有文件大小
            valid = false;
        } else if (fileInfo.isSplittable()) {
            //分段下载
            valid = result.rangeStart == fileInfo.getCurrentPosition() && result.rangeEnd <=
                    result.totalLength;
        } else {
            //单段下载, start 通常为-1, 因为没有设置range header, 也有可能[0, end]
            valid = result.rangeStart == -1 ||
                    (result.rangeStart == 0 && result.rangeEnd <= result.totalLength);
        }
        if (valid) {
            setResult(0, "", false);
        } else {
            setResult(609, "range exp:" + result, false);
        }
        return valid;
    }

    /**
     * Calls start and then counts the attempt even if start failed. It always returns true and
     * never checks maxRetries; callers test that with isRetryExhausted.
     */
    public boolean retry() {
        log("retry", "currentCount:" + retryCount + " max:" + maxRetries + " mIsCanceled:"
                + canceled);
        start();
        retryCount++;
        return true;
    }

    public boolean isCanceled() {
        return canceled;
    }


    @Override
    public void onData(BufferBlock block) {
        //需要重置重试信息
        retryCount = 0;
        listener.onData(this, block.length, block);
    }

    @Override
    public void onRedirect(String url) {
        log("onConnectionRedirect", " url:" + url + " isCanceled:" + canceled);
        // Stored so the next start connects to the redirect directly, provided setRedirectUrl
        // accepts it.
        setRedirectUrl(url);
        listener.onRedirect(this, url);
    }

    @Override
    public void onCancel(Connection conn) {
        log("onConnectionCanceled", null);
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Has no effect before setupConnection creates the connection, which calls this again with the
     * segment length.
     */
    public void setExpectedLength(long expectedlen) {
        if (connection != null) {
            Logger.log("SetExpectRecvLen: " + fileInfo + expectedlen);
            connection.setExpectRecvLen(expectedlen);
        }
    }

    public void setRedirectUrl(String url) {
        // An unsupported URL is ignored, so the previous redirect URL and its used flag stay as
        // they were.
        if (HttpUtils.isSupportedUrl(url)) {
            redirectUrl = url;
            // 重置redirectUsed
            redirectUsed = false;
        }
    }

    public void log(String method, String msg) {
        String taskName = task != null ? task.taskName : "";

        StringBuilder builder = new StringBuilder();
        builder.append("[Worker]");
        builder.append("[").append(method).append("]");
        builder.append("[").append(taskName).append("]");
        builder.append("[").append(fileInfo).append("]");
        if (!TextUtils.isEmpty(msg)) builder.append(msg);

        Logger.debug(builder.toString());
    }

    public void setRedirectUsed(boolean redirectUsed) {
        this.redirectUsed = redirectUsed;
    }

    @Override
    public void onStopped() {
        listener.onStopped(this);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResumeOffset(int resumeOffset) {
        this.resumeOffset = resumeOffset;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setUseReferer(boolean useReferer) {
        this.useReferer = useReferer;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public Segment getFileInfo() {
        return fileInfo;
    }

    /**
     * The cancel check, result reset and setup share the lock so cancel cannot flag the worker
     * midway through them. execute runs outside the lock. The forced reset clears the previous
     * attempt's error so a retry starts clean. A writer failure is reported through onFileError
     * without executing the connection.
     */
    public boolean start() {
        log("start", " isCanceled:" + canceled);
        boolean initOk = true;
        synchronized (this) {
            if (canceled) {
                listener.onStopped(this);
                return false;
            }
            setResult(0, "", true);
            initOk = initWriter();
            if (initOk) setupConnection();
        }
        if (!initOk) {
            log("start", "init failed:" + resultCode);
            notifyFileError();
            return false;
        }
        connection.execute();
        return true;
    }

    public void cancel() {
        // A worker already canceled returns at once. The connection and writer are canceled only
        // if start has created them.
        if (canceled) return;
        //首次cancel,通知connection 和 writer
        synchronized (this) {
            canceled = true;
        }
        log("cancel", " Worker:" + this + " mConnection:" + connection + " mWriter:"
                + writer);
        if (connection != null) {
            connection.cancel();
        }
        if (writer != null) {
            writer.cancel();
        }
    }

    /**
     * The redirect URL is returned on every call until something marks it used. Once the original
     * URL is returned, redirectUsed becomes true and stays so until setRedirectUrl stores a new
     * redirect.
     */
    public String getUrl() {
        if (!redirectUsed && redirectUrl != null) {
            log("getUrl", "redirect url:" + redirectUrl);
            return redirectUrl;
        }
        redirectUsed = true;
        return originalUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadWriter getWriter() {
        return writer;
    }

    /**
     * Example: with maxRetries 3, three retries without data make this true.
     */
    public boolean isRetryExhausted() {
        return retryCount >= maxRetries;
    }

    @Override
    public void onStatusChanged(int status) {
        listener.onStatusChanged(this, status);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        log("onConnectionErr", "code:" + errorCode + " msg:" + errorMsg + " isCanceled:" +
                canceled);
        // Not forced, so if an error is already recorded for this attempt, that earlier code and
        // message are reported instead.
        setResult(errorCode, errorMsg, false);
        notifyError();
    }

    @Override
    public void onSuccess(Connection conn) {
        log("onConnectionRecvFinished", " isCanceled" + canceled);
        notifyFinished();
    }

    /**
     * Runs when the connection gets its response. It records the status and headers. On a failed
     * check it reports the stored error and returns false; otherwise it passes status,
     * Content-Length, Content-Range length and headers to onResponse.
     */
    @Override
    public boolean isActive() {
        statusCode = connection.getResponseCode();
        long contentLength = connection.getContentLength();
        log("onConnectionResp", "statusCode:" + statusCode + " contentLength:" + contentLength);
        responseHeaders = connection.getResponseHeaders();
        long contentRange = connection.getContentRangeLength();
        if (!checkHttpResponse(statusCode, fileInfo, responseHeaders)) {
            notifyError();
            return false;
        }

        listener.onResponse(this, statusCode, contentLength, contentRange, responseHeaders);
        return true;
    }

    @Override
    public void onFileIoError(int errorCode, String errorMsg) {
        log("onFileIoError", "code:" + errorCode + " msg:" + errorMsg);
        // Forced, so a file I/O error overrides any connection error already recorded.
        setResult(errorCode, errorMsg, true);
        notifyFileError();
    }

    /**
     * Example: after 608 is stored, a non-forced 609 keeps 608, while a forced 609 replaces it.
     */
    private void setResult(int code, String msg, boolean force) {
        if (force || resultCode == 0) {
            resultCode = code;
            resultMessage = msg;
        }
    }

    @Override
    public String toString() {
        return "" + fileInfo;
    }
}
