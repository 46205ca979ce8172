/*
 * Runs one HTTP download as a set of byte-range segments, each fetched by a DownloadWorker on
 * TaskExecutor, and drives a TaskState machine from the workers' callbacks. start() moves the task
 * to STARTED and runs prepareTask, checkTargetFile and then startInternal, which loads the segment
 * record and fills worker slots up to maxWorkerCount. Worker callbacks update the shared
 * SegmentManager counters, segment states, the workers list and activeWorkerCount, and they decide
 * between success, pause, per-worker retry, whole-task retry and failure. Listener notifications
 * are posted through handler, which defaults to the main looper, and removeWorker and stopWorkers
 * check that they run on the main looper thread.
 */
package com.uc.browser.download.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.DownloadRequest;
import com.uc.browser.download.core.Logger;
import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.pool.BufferPool;
import com.uc.browser.download.segment.Segment;
import com.uc.browser.download.segment.SegmentManager;
import com.uc.browser.download.segment.SegmentRecordReader;
import com.uc.browser.download.core.task.segment.SegmentTypeChecker;
import com.uc.browser.download.util.HttpUtils;
import com.uc.browser.download.util.NetworkUtils;
import com.uc.browser.download.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Gets worker events through the DispatchingListener made in createAndStartWorker, and speed ticks
 * from the SpeedMeter installed in startInternal.
 */
public class DownloadTask implements DownloadWorker.WorkerListener, SpeedMeter.SpeedListener {
    private Handler handler;
    private int taskId;
    private TaskListener listener;
    private DownloadRequest request;
    private File targetFile;
    private int errorCode;
    private String errorMessage;
    private int connectErrorCode;
    /**
     * Holds the workers not yet removed or stopped. A worker leaves this list when removeWorker or
     * stopWorkers runs, but activeWorkerCount drops only in onStopped, so the list can be empty
     * while that count is still above zero.
     */
    private List<DownloadWorker> workers = new ArrayList<>(5);
    private int activeWorkerCount;
    private SegmentManager segmentManager;
    /**
     * The default of 3 is replaced in the constructor by the request's value.
     */
    private int maxWorkerCount = 3;
    /**
     * Pending whole-task retry, set by scheduleRetry and cleared when it runs. cancelRetryTask
     * removes it from the executor.
     */
    private Runnable retryTask;
    private TaskState state;
    private SpeedMeter speedMeter;
    private WorkerCreator workerCreator;
    /**
     * retryEnabled and maxRetryCount are used only to build a RetryHandler when the request has
     * none. retryEnabled is also checked again in handleTaskFailed.
     */
    private boolean retryEnabled = true;
    private int maxRetryCount = 3;
    private RetryHandler retryPolicy;
    /**
     * -1 means not yet known. It is set once, to 0 or 1, from the first ranged response whose
     * Content-Range span minus Content-Length is 0 or 1. Only a value above 0 is handed to new
     * workers.
     */
    private int rangeAdjust = -1;
    /**
     * When true, startInternal keeps the loaded segment progress as type 1 instead of resetting
     * it.
     */
    private boolean forcePartial = false;
    private HashMap<String, String> responseHeaders = new HashMap<>();
    /**
     * speedNotifier is assigned before the null check, and a null request or listener throws
     * NullPointerException before any other field is set.
     */
    public DownloadTask(DownloadRequest request, TaskListener listener) {
        this.errorCode = 0;
        this.state = TaskState.PENDING;
        this.workerCreator = new WorkerCreator();
        this.speedNotifier = new SpeedNotifier();
        if (request == null || listener == null) {
            throw new NullPointerException("arguments error");
        }
        this.listener = listener;
        this.request = request;
        segmentManager = new SegmentManager();
        segmentManager.setStrategyType(request.strategyType);
        maxWorkerCount = request.getMaxWorkerCount();
    }

    /**
     * Matches by reference to the Segment object, not by equality. Returns null when no worker
     * owns the segment.
     */
    private DownloadWorker findWorker(Segment info) {
        if (workers == null || workers.size() == 0) {
            return null;
        }
        for (DownloadWorker worker : workers) {
            if (worker.getFileInfo() == info) {
                return worker;
            }
        }
        return null;
    }

    /**
     * Only fills in an unknown length: a stored length of -1 with a Content-Range length of 5000
     * becomes 5000. A known positive length is never changed here.
     */
    private void updateContentLength(int statusCode, long respRangeLen) {
        final long originContentLen = segmentManager.getContentLength();
        if (originContentLen <= 0 && respRangeLen > 0) {
            segmentManager.setContentLength(respRangeLen);
            log("checkContentLenUpdated", "update to :" + respRangeLen + " statusCode:" + statusCode);
        }
    }

    /**
     * The Content-Range length wins over Content-Length whenever it is 0 or more. Type 3 is chosen
     * when the length is unknown, otherwise type 0, and type 0 is upgraded to 1 only by a 206
     * reply that is not chunked and whose range covers the whole body.
     */
    private void handleFirstResponse(DownloadWorker worker, int statusCode, long contentLen,
                                     long respRangeLen, HashMap<String, String> headers) {
        //check content-range first
        long newContentLen = respRangeLen >= 0 ? respRangeLen : contentLen;
        segmentManager.setContentLength(newContentLen);
        // segment type 0 or 1: ranged requests supported, 3: no range support
        int segmentType = newContentLen <= 0 ? 3 : 0;
        if (segmentType == 0 && statusCode == HttpURLConnection.HTTP_PARTIAL) {
            final boolean isChunked = "chunked".equals(HttpUtils.getHeaderValueIgnoreCase("Transfer-Encoding", headers));
            HttpUtils.ContentRange range = HttpUtils.parseContentRange(HttpUtils.getHeaderValueIgnoreCase("Content-Range", headers));
            // For example, "bytes 0-999/1000" gives rangeStart 0 and rangeEnd 999, which equals
            // 1000 - 1, so the type becomes 1. A range such as 100-999 keeps the type at 0.
            if (!isChunked && range != null && range.rangeStart == 0
                    && range.rangeEnd == (range.totalLength - 1)) {
                segmentType = 1;
            }
        }
        segmentManager.setSegmentType(segmentType);

        Segment info = worker.getFileInfo();
        // An open-ended first segment starting at 0 is closed at the last byte. A length of 1000
        // sets its end to 999.
        if (newContentLen > 0 && info.getStart() == 0 && info.getEnd() <= 0) {
            final long rangeEnd = newContentLen - 1;
            log("handleFirstResp", "range end confirmed:" + rangeEnd + " for:" + info);
            info.setEnd(rangeEnd);
        }
        // The headers of this response replace any that were stored before.
        updateResponseHeaders(headers);
    }

    /**
     * The redirect target is kept on the shared request, so workers created later see it through
     * request.redirectUrl.
     */
    private void handleRedirect(DownloadWorker worker, final String url) {
        request.redirectUrl = url;
        notifyRedirect(url);
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /**
     * Leaves state unchanged and returns false when TaskState.canTransition refuses. Callers rely
     * on that result to decide whether to post a listener notification.
     */
    public boolean transferToState(TaskState targetState) {
        if (TaskState.canTransition(state, targetState)) {
            log("transferToState", "from :" + state + " to:" + targetState);
            state = targetState;
            return true;
        }
        log("transferToState", "failed from:" + state + " to:" + targetState);
        return false;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Can only add workers, through startNewWorkers. Lowering the count does not stop running
     * ones, and nothing is started unless the state is active.
     */
    public void setMaxWorkerCount(int maxCount) {
        this.maxWorkerCount = maxCount;
        startNewWorkers();
    }

    public void setForcePartial(boolean partial) {
        forcePartial = partial;
    }

    /**
     * Written bytes are counted both on the task and on the segment. The record save here is not
     * forced, unlike the forced saves on pause and on failure.
     */
    @Override
    public void onStatusChanged(DownloadWorker worker, int writtenLen) {
        segmentManager.addWroteLength(writtenLen);
        worker.getFileInfo().addWritten(writtenLen);
        saveSegmentRecord(false);
    }

    public int getConnectErrorCode() {
        return connectErrorCode;
    }

    /**
     * A negative configured value means "use the default". Callers pass 3 when a worker is created
     * and 10 once its segment receives data.
     */
    private int getWorkerRetryCount(int defaultVal) {
        int configVal = request.workerRetryCount;
        return configVal >= 0 ? configVal : defaultVal;
    }

    public void setTaskRetryCount(int retryCount) {
        this.maxRetryCount = retryCount;
        if (retryPolicy != null) {
            retryPolicy.setMaxRetries(retryCount);
        }
    }

    /**
     * The block is either released here or handed to the worker's writer, and never both. The
     * segment's first data lets SegmentManager accept or reject it and re-cut neighbouring
     * segments. The segment's first successful data also raises the worker's retry budget and
     * fills the free slots, so extra workers are started only after some segment actually receives
     * bytes.
     */
    @Override
    public void onData(final DownloadWorker worker, int readLen, BufferBlock block) {
        final Segment info = worker.getFileInfo();
        final boolean isFirstData = info.getReadOffset() == 0;
        boolean isFirstSucess = info.getState() != Segment.SegmentState.RECEIVING;

        if (isFirstData) {
            List<Segment> outList = new ArrayList<>(1);
            // A refused segment gets its block back to the pool, and its worker is removed;
            // removeWorker(..., true) then refills the slots.
            if (!segmentManager.onSegmentData(info, outList)) {
                BufferPool.release(block);
                removeWorker(worker, true);
                return;
            }
            for (Segment changedInfo : outList) {
                Logger.info("adjust segment to: " + changedInfo);
                DownloadWorker changedWorker = findWorker(changedInfo);
                if (changedWorker != null) {
                    // Workers whose segments were re-cut are told their new length so they stop at
                    // the new boundary.
                    changedWorker.setExpectedLength(changedInfo.getLength());
                }
            }
        }
        if (isFirstSucess) {
            info.setState(Segment.SegmentState.RECEIVING);
            worker.setMaxRetries(getWorkerRetryCount(10));
            startNewWorkers();
        }
        // The byte count is cut down to what still fits in the segment. Zero or less means the
        // segment is already full, so the worker is removed instead of writing.
        final int needWriteLen = (int) calcWriteLength(info, readLen);
        if (readLen != needWriteLen) {
            log("onWorkerRecvData", "calcNeedWriteLen recv:" + readLen + " write:" + needWriteLen + " mSegment:" + info);
        }
        if (needWriteLen <= 0) {
            removeWorker(worker, true);
            BufferPool.release(block);
            return;
        }
        info.addReadOffset(needWriteLen);
        segmentManager.addReceivedLength(needWriteLen);
        block.length = needWriteLen;
        worker.getWriter().write(block);
        // The speed meter counts the bytes read from the network, not the trimmed count that is
        // written.
        speedMeter.addBytes(readLen);

        // Data arriving after a task retry clears the retry counter, and a task in RETRYING
        // returns to RECEIVING with a resume notification.
        if (isFirstSucess) {
            if (retryPolicy != null && retryPolicy.getRetryCount() != 0) {
                retryPolicy.reset();
            }
            if (state == TaskState.RETRYING) {
                transferToState(TaskState.RECEIVING);
                notifyTaskResume();
            }
        }
    }

    @Override
    public void onResponse(DownloadWorker worker, int statusCode, long contentLen, long respRangeLen,
                           HashMap<String, String> headers) {
        log("onWorkerHttpResp", "state:" + state + " worker:" + worker + " statusCode:" + statusCode
                + " contentLength:" + contentLen + " contentRangeLen:" + respRangeLen);

        // Any response that arrives while no bytes have been received goes through
        // handleFirstResponse. This includes replies from several workers, and each one may set
        // the length and segment type again.
        boolean firstResponse = segmentManager.getReceivedLength() == 0;
        if (firstResponse) {
            handleFirstResponse(worker, statusCode, contentLen, respRangeLen, headers);
        } else {
            changeSegmentType(respRangeLen > 0);
            updateContentLength(statusCode, respRangeLen);
        }

        // For a splittable segment, the segment's end is pulled back to the server's range end
        // when the server returned less than was asked for.
        if (worker.getFileInfo().isSplittable() && contentLen > 0) {
            HttpUtils.ContentRange contentRange = HttpUtils.parseContentRange(HttpUtils.getHeaderValueIgnoreCase("Content-Range", headers));
            if (contentRange != null && contentRange.rangeEnd != -1 && contentRange.rangeStart != -1) {
                Segment segment = worker.getFileInfo();
                if (segment.getEnd() > contentRange.rangeEnd) {
                    Logger.info(String.format(Locale.ENGLISH, "onWorkerHttpResp: adjust seg end due to resp end not match: from %d to %d", segment.getEnd(), contentRange.rangeEnd));
                    segment.setEnd(contentRange.rangeEnd);
                }
                if (rangeAdjust == -1) {
                    // With Content-Range 0-999 and Content-Length 999, the value is 999 - 0 + 1 -
                    // 999 = 1, so rangeAdjust becomes 1. A segment ending at 999 is then cut to
                    // 998.
                    final long rangeAdjustTmp = contentRange.rangeEnd - contentRange.rangeStart + 1 - contentLen;
                    if (rangeAdjustTmp == 0 || rangeAdjustTmp == 1) {
                        rangeAdjust = (int) rangeAdjustTmp;
                    }
                }
                if (rangeAdjust > 0 && segment.getEnd() == contentRange.rangeEnd) {
                    segment.setEnd(segment.getEnd() - rangeAdjust);
                }
            }
        }
        // isSuccess is always true here. The started notification is sent only on the response
        // that finds the task still in STARTED.
        notifyResponse(true, statusCode, headers);
        if (state == TaskState.STARTED) {
            transferToState(TaskState.RECEIVING);
            notifyTaskStarted();
        }
    }

    private void updateResponseHeaders(HashMap<String, String> headers) {
        responseHeaders.clear();
        if (headers == null || headers.size() <= 0) {
            return;
        }
        responseHeaders.putAll(headers);
    }

    /**
     * Returns readLen unchanged when the segment end is unknown (0 or less). With start 0, end
     * 999, readOffset 900, readLen 200 and a length below 1100, it returns 999 - 0 - 900 + 1 =
     * 100. The result can be 0 or negative once the offset has passed the end.
     */
    private long calcWriteLength(Segment segment, int readLen) {
        if (segment.getEnd() > 0) {
            long readOff = segment.getReadOffset();
            long sum = readOff + readLen;
            if (sum > segment.getLength()) {
                return segment.getEnd() - segment.getStart() - readOff + 1;
            }
        }
        return readLen;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    @Override
    public void onErrorCode(DownloadWorker worker, int code, String errMsg) {
        Logger.warn("onWorkerConErr: worker:" + worker + " " + code + " " + errMsg);
        // The worker's HTTP status is recorded even when a retry follows. The worker's headers are
        // copied only if no response headers have been stored yet.
        connectErrorCode = worker.getStatusCode();
        if (getResponseHeaders().size() == 0) {
            updateResponseHeaders(worker.getResponseHeaders());
        }
        handleWorkerConnectFailed(worker, code, errMsg);
    }

    @Override
    public void onRedirect(DownloadWorker worker, String url) {
        handleRedirect(worker, url);
    }

    /**
     * A file error always overwrites the stored error. Cancelling the workers lets onStopped bring
     * the task to its end state.
     */
    @Override
    public void onFileError(DownloadWorker worker, int errCode, String errMsg) {
        log("onWorkerIoErr", "" + worker);
        setErrorInfo(errCode, errMsg, true);
        stopWorkers();
    }

    /**
     * Runs once for each started worker, balancing the increment in createAndStartWorker. Only a
     * RECEIVING segment gets a final state here. With an unknown length it takes the worker's
     * result code, where 0 means success, and otherwise it uses whether the segment is complete.
     */
    @Override
    public void onStopped(DownloadWorker worker) {
        activeWorkerCount--;
        Segment info = worker.getFileInfo();

        log("onWorkerIoComplete", worker + " activeSegmentCount:" + activeWorkerCount + " segmentState:" + info.getState());
        if (info.getState() == Segment.SegmentState.RECEIVING) {
            if (this.segmentManager.getContentLength() < 0) {
                info.setState(worker.getResultCode() == 0 ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED);
            } else {
                info.setState(info.isComplete() ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED);
            }
        }
        // Finishing all segments skips the size check and cancels the rest. When the last active
        // worker stops without that, a pending pause completes; otherwise the size-checked finish
        // runs, which may fail or retry.
        if (segmentManager.isFinished()) {
            log("onWorkerIoComplete", "all segment wrote complete, cur worker:" + worker);
            handleTaskFinished(false);
            stopWorkers();
        } else if (activeWorkerCount == 0) {
            log("onWorkerIoComplete", "no workers, handleTaskFinished task state:" + state);
            if (state == TaskState.TO_PAUSE) {
                switchToPause();
            } else {
                handleTaskFinished(true);
            }
        }
    }

    @Override
    public void onFinished(DownloadWorker worker) {
        log("onWorkerFinished", "worker:" + worker + " task state:" + state);
        removeWorker(worker, true);
        // With no range support (type 3), the segment's unused tail is trimmed and the content
        // length shrinks by the same amount. The loop after it only logs the remaining workers.
        if (segmentManager.getSegmentType() == 3) {
            final long trimLen = worker.getFileInfo().trimEnd();
            if (trimLen > 0) {
                segmentManager.setContentLength(segmentManager.getContentLength() - trimLen);
            }
        }
        for (DownloadWorker other : workers) {
            log("onWorkerFinished", "unfinished worker:" + other.getFileInfo());
        }
    }

    public TaskState getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private void setErrorInfo(int errCode, String errMsg, boolean overWrite) {
        log("setErrorInfo", "code:" + errCode + " msg:" + errMsg + " force:" + overWrite);
        // The first error is kept unless overWrite is true. resetError clears it at each
        // startInternal.
        if (overWrite || this.errorCode == 0) {
            this.errorCode = errCode;
            this.errorMessage = errMsg;
        }
    }

    private SpeedNotifier speedNotifier;

    @Override
    public void onUpdate() {
        // The same SpeedNotifier instance is posted on every tick. It reports only while the task
        // is RECEIVING.
        handler.post(speedNotifier);
    }

    /**
     * Each notify method posts to handler, so listener calls run on the handler's thread in the
     * order they were posted, not on the caller's thread.
     */
    private void notifySegmentTypeUpdated(final int segType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskUpdateSegmentType(DownloadTask.this, segType);
            }
        });
    }

    private void notifyResponse(final boolean isSuccess, final int code, final HashMap<String, String> headers) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskResponse(DownloadTask.this, isSuccess, code, headers);
            }
        });
    }

    private void notifyRedirect(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskRedirect(DownloadTask.this, url);
            }
        });
    }

    private void notifyTaskSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskSuccess(DownloadTask.this);
            }
        });
    }

    private void notifyTaskFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskFailed(DownloadTask.this);
            }
        });
    }

    private void notifyTargetFileExist() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTargetFileExist(request);
            }
        });
    }

    private void notifyTaskPause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskPause(DownloadTask.this);
            }
        });
    }

    private void notifyTaskStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskStarted(DownloadTask.this);
            }
        });
    }

    private void notifyTaskRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The retry count is read when the runnable runs, not when it was posted.
                listener.onDownloadTaskRetry(DownloadTask.this, retryPolicy.getRetryCount());
            }
        });
    }

    private void notifyTaskResume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskResume(DownloadTask.this);
            }
        });
    }

    /**
     * Failures here set codes 707 (missing name or directory, or the target is a directory), 708
     * (delete failed) or 703 (create failed) without overwriting an earlier error. An existing
     * file under any mode other than the three named below is kept and the download proceeds into
     * it.
     */
    private boolean checkTargetFile() {
        if (TextUtils.isEmpty(request.fileName) || TextUtils.isEmpty(request.directory)) {
            setErrorInfo(707, "checkFile:" + request.fileName + " dir:" + request.directory, false);
            return false;
        }
        targetFile = new File(request.directory, request.fileName);
        if (targetFile.exists()) {
            if (targetFile.isDirectory()) {
                setErrorInfo(707, "checkFile targetFile isDir:" + targetFile.getPath(), false);
                return false;
            }
            DownloadRequest.FileMode fileMode = request.fileMode;
            log("checkFile", "mode:" + fileMode);
            // STOP_CREATE aborts without setting an error code and only reports that the file
            // exists. RECREATE deletes both the file and its segment record. RENAME resolves a new
            // file name and downloads to it.
            if (fileMode == DownloadRequest.FileMode.STOP_CREATE) {
                notifyTargetFileExist();
                return false;
            } else if (fileMode == DownloadRequest.FileMode.RECREATE) {
                if (!targetFile.delete()) {
                    setErrorInfo(708, "checkFile recrt del fail:" + targetFile.getPath(), false);
                    return false;
                }
                File file = new File(request.segmentRecord.getPath());
                if (file.exists() && !file.delete()) {
                    setErrorInfo(708, "checkFile recrt del fail:" + file.getPath(), false);
                    return false;
                }
            } else if (fileMode == DownloadRequest.FileMode.RENAME) {
                UrlResolver urlResolver = request.urlResolver;
                if (urlResolver == null) {
                    urlResolver = new UrlResolverImpl();
                }
                String fileNameRename = urlResolver.resolve(request.directory, request.fileName);
                // The resolved name is written back into the request, so later users of
                // request.fileName see the new name.
                request.fileName = fileNameRename;
                targetFile = new File(request.directory, fileNameRename);
            }
        } else {
            try {
                // The result of mkdirs is not checked. Only an IOException from createNewFile is
                // treated as a failure, and it clears targetFile.
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                setErrorInfo(703, "checkFile crt new fail:" + e.getMessage() + " path:" + targetFile.getPath(), false);
                targetFile = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before checkTargetFile and startInternal: it rejects unsupported URLs with 803,
     * creates the default segment record from directory and file name, supplies a main-looper
     * handler, and picks the retry policy. The request's own RetryHandler is taken even when
     * retryEnabled is false.
     */
    private boolean prepareTask() {
        if (!HttpUtils.isSupportedUrl(request.url)) {
            setErrorInfo(803, "invalid url:" + request.url, false);
            return false;
        }
        if (request.segmentRecord == null) {
            request.segmentRecord = new SegmentRecordReader(SegmentManager.cfgFilePath(request.directory, request.fileName));
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        retryPolicy = request.retryHandler;
        if (retryPolicy == null && retryEnabled) {
            retryPolicy = new RetryHandler();
            retryPolicy.setMaxRetries(maxRetryCount);
        }
        return true;
    }

    /**
     * delayTime is the value returned by retryPolicy.shouldRetry. The retry notification is posted
     * at once, while the restart waits for the delay and is dropped if the state can no longer
     * move to RETRYING.
     */
    private void scheduleRetry(final int errCode, long delayTime) {
        log("doTaskRetry", "currentCount:" + retryPolicy.getRetryCount() + " will retry in " + delayTime + " mills");
        retryTask = new Runnable() {
            @Override
            public void run() {
                retryTask = null;
                if (!transferToState(TaskState.RETRYING)) {
                    //already stop
                    log("doTaskRetry", "already stopped");
                    return;
                }
                // Passes the error and retry counts to the worker factory. handleTaskFailed undoes
                // this with restoreConfig when retries run out.
                workerCreator.updateConfig(errCode, retryPolicy.getRetryCount(), retryPolicy.getMaxRetries());
                log("doTaskRetry", "startInner");
                startInternal();
            }
        };
        TaskExecutor.getInstance().postDelayed(retryTask, delayTime);
        notifyTaskRetry();
    }

    private void resetError() {
        errorCode = 0;
        errorMessage = "";
    }

    /**
     * Each start gets a fresh SpeedMeter. Saved progress survives only when the loaded segment
     * type is 1 or forcePartial is set; any other type resets the segments to a fresh download.
     */
    private void startInternal() {
        log("startInner", "url:" + request.url + " file:" + request.fileName);
        resetError();
        speedMeter = new SpeedMeterImpl();
        speedMeter.setListener(this);
        segmentManager.init(request.segmentRecord, request.directory, request.fileName);
        if (segmentManager.getSegmentType() != 1) {
            if (forcePartial) {
                log("startInner", "set force partial");
                segmentManager.setSegmentType(1);
            } else {
                log("startInner", "reset segment info");
                segmentManager.reset();
            }
        }
        startNewWorkers();
    }

    /**
     * Does nothing unless the state is active. Otherwise it asks SegmentManager for segments until
     * the slots are full or none is left: with a maximum of 3 and 1 running worker, at most 2 are
     * added.
     */
    private void startNewWorkers() {
        if (!TaskState.isActiveState(state)) {
            log("startNewWorkers", "state illegal:" + state);
            return;
        }
        int speed = speedMeter.getSpeed();
        int maxCount = maxWorkerCount;
        log("startNewWorkers", "maxCount:" + maxCount + " currentCount:" + workers.size() + " speed:" + speed + " current segmentType:" + segmentManager.getSegmentType());
        while (workers.size() < maxCount) {
            final Segment segment = segmentManager.nextSegment(workers.size(), maxCount, speed);
            if (segment == null) {
                break;
            }
            createAndStartWorker(segment);
        }
    }

    private void saveSegmentRecord(boolean force) {
        segmentManager.saveRecord(force);
    }

    /**
     * Returns false without touching the task when STARTED is not allowed. On a preparation
     * failure it moves to FAILED but posts no failed callback, so the cause is read from
     * getErrorCode.
     */
    public boolean start() {
        log("start", "");
        if (!transferToState(TaskState.STARTED)) {
            return false;
        }

        if (prepareTask() && checkTargetFile()) {
            startInternal();
            return true;
        } else {
            transferToState(TaskState.FAILED);
            return false;
        }
    }

    private void cancelRetryTask() {
        // The field is left set after removal; only the runnable itself clears it.
        if (retryTask != null) {
            TaskExecutor.getInstance().removeCallbacks(retryTask);
        }
    }

    //must run on main looper
    public boolean pause() {
        // Needs TO_PAUSE to be a legal target and cancels any pending task retry. With no active
        // workers the pause completes at once; otherwise the workers are cancelled and PAUSE is
        // reached in onStopped when the last one stops.
        log("pause", null);
        if (!TaskState.canTransition(state, TaskState.TO_PAUSE)) {
            log("pause", "state invalid:" + state);
            return false;
        }
        cancelRetryTask();

        speedMeter.reset();

        if (activeWorkerCount == 0) {
            log("pause", "no act seg, pause now");
            switchToPause();
            return true;
        }
        transferToState(TaskState.TO_PAUSE);
        log("pause", "TO_PAUSE worker count:" + workers.size());
        stopWorkers();
        return true;
    }

    /**
     * Cancels and clears the list but leaves activeWorkerCount alone; each cancelled worker still
     * reports through onStopped.
     */
    private void stopWorkers() {
        Logger.check(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());
        log("stopWorkers", " count:" + workers.size());
        for (DownloadWorker worker : workers) {
            worker.cancel();
        }
        workers.clear();
    }

    /**
     * The forced record save keeps the progress available for a later resume.
     */
    private void switchToPause() {
        log("switchToPause", null);
        transferToState(TaskState.PAUSE);
        saveSegmentRecord(true);
        notifyTaskPause();
    }

    private void createAndStartWorker(Segment segInfo) {

        DispatchingListener sendProxy = new DispatchingListener(this);
        // A positive expected length from the request takes precedence over the length learned
        // from responses.
        long contentLength = request.expectedLength > 0 ? request.expectedLength
                : segmentManager.getContentLength();
        int retryCount = getWorkerRetryCount(3);
        // The proxy is created before the worker and bound to it afterwards, because the factory
        // needs the proxy as its listener.
        final DownloadWorker worker = workerCreator.createWorker(segInfo, request, retryCount, targetFile, contentLength, sendProxy, (rangeAdjust > 0 ? rangeAdjust : 0));
        sendProxy.setWorker(worker);

        workers.add(worker);
        log("createAndStartWorker", segInfo + " url:" + worker.getUrl() + " workerRetryCount:" + retryCount + " redirectUrl:" + request.redirectUrl + " cur worker Size:" + workers.size());
        // The counter is raised before the worker's start is queued on the executor.
        activeWorkerCount++;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                worker.start();
            }
        });
    }

    class SpeedNotifier implements Runnable {
        @Override
        public void run() {
            if (state == TaskState.RECEIVING) {
                listener.onDownloadTaskSpeedChanged(DownloadTask.this, speedMeter.getSpeed());
            }
        }
    }

    /**
     * With checkContentSize false the task succeeds outright. Otherwise every segment must have
     * succeeded and, when the length is known, the written bytes must equal it. For example, a
     * content length of 1000 with 800 written fails with 607, or with 606 if nothing was received.
     * Success deletes the record.
     */
    private void handleTaskFinished(boolean checkContentSize) {
        boolean success = true;
        //success only when segments per success
        if (checkContentSize) {
            success = segmentManager.isAllSegmentSuccess();

            if (success && segmentManager.getContentLength() > 0) {
                success = segmentManager.getWroteLength() == segmentManager.getContentLength();
                log("handleTaskFinished", "size matched:" + success + " expect:" + segmentManager.getContentLength() + " current:" + segmentManager.getWroteLength());
                if (!success) {
                    int errCode = segmentManager.getReceivedLength() == 0 ? 606 : 607;
                    setErrorInfo(errCode, "hanTskFin wlen:" + segmentManager.getWroteLength() + " clen:" + segmentManager.getContentLength(), false);
                }
            }
        }
        log("handleTaskFinished", "Task SUCCESS :" + success);
        if (success) {
            segmentManager.deleteRecord();
            speedMeter.reset();
            if (transferToState(TaskState.SUCCESS)) {
                notifyTaskSuccess();
            }
        } else {
            handleTaskFailed(errorCode);
        }
    }

    private void handleTaskFailed(int errCode) {
        log("handleTaskFailed", "errCode: " + errCode);
        speedMeter.reset();
        // A whole-task retry needs retry enabled, a policy and
        // segmentManager.needsSingleSegment(). shouldRetry returns -1 to stop, or a delay in
        // milliseconds for scheduleRetry.
        int shouldRetry = (retryEnabled && retryPolicy != null && segmentManager.needsSingleSegment())
                ? retryPolicy.shouldRetry(errCode) : -1;
        log("handleTaskFailed", "should retry:" + shouldRetry);
        if (shouldRetry == -1) {
            workerCreator.restoreConfig();
            saveSegmentRecord(true);
            if (transferToState(TaskState.FAILED)) {
                notifyTaskFailed();
            }
        } else {
            scheduleRetry(errCode, shouldRetry);
        }
    }

    private void changeSegmentType(boolean allowRangeHeader) {
        // SegmentTypeChecker decides whether the current type may change at all. An allowed change
        // sets type 1 when ranges are accepted and type 3 when they are not.
        if (!SegmentTypeChecker.canChange(segmentManager.getSegmentType(), allowRangeHeader)) {
            return;
        }
        segmentManager.setSegmentType(allowRangeHeader ? 1 : 3);
        Logger.debug("SegmentTypeChanged, partital: " + allowRangeHeader);
        notifySegmentTypeUpdated(segmentManager.getSegmentType());
    }

    /**
     * Returns false when the listener vetoes, the worker's retries are exhausted, the error is an
     * I/O code (700 to 799), or data has already arrived while ranges are unsupported. A false
     * result lets handleWorkerConnectFailed fail the segment.
     */
    private boolean retryWorker(final DownloadWorker worker, final int errCode) {
        if (listener.onInterceptDownloadWorkerRetry(this, worker, errCode)) {
            log("doWorkerRetry", "intercepted by task callback");
            return false;
        }
        if (worker.isRetryExhausted()) {
            log("doWorkerRetry", "reached max times");
            return false;
        }
        final boolean anyDataReceived = segmentManager.getReceivedLength() > 0;
        final boolean supportPartial = segmentManager.getSegmentType() == 1
                || segmentManager.getSegmentType() == 0;
        final boolean isIoError = errCode >= 700 && errCode <= 799;
        log("doWorkerRetry", "anyDataReceived:" + anyDataReceived + " supportPartial:" + supportPartial + " isIoError:" + isIoError);
        if (isIoError || (!supportPartial && anyDataReceived)) {
            return false;
        }

        // The worker's retry count chooses the variant: at 1, the only worker with no data at
        // position 0 stops being splittable; at 2, the redirect-used flag is set; at any other
        // count, splittable is restored.
        if (worker.getRetryCount() == 1) {
            if (!anyDataReceived && worker.getFileInfo().getCurrentPosition() == 0 && workers.size() == 1) {
                log("doWorkerRetry", "change to no range header mode:" + worker);
                worker.getFileInfo().setSplittable(false);
            }
        } else if (worker.getRetryCount() == 2) {
            log("doWorkerRetry", "use original url:" + worker);
            worker.setRedirectUsed(true);
        } else {
            worker.getFileInfo().setSplittable(true);
        }
        // The retry waits 1000 ms and then runs on the executor only if the task is still running
        // and the worker was not cancelled meanwhile.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TaskState.isRunning(state) && !worker.isCanceled()) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            worker.retry();
                        }
                    });
                } else {
                    log("doWorkerRetry", "not allow, state:" + state + " isCanceld:" + worker.isCanceled());
                }
            }
        }, 1000);
        return true;
    }

    private void handleWorkerConnectFailed(DownloadWorker worker, int errCode, String errMsg) {
        boolean isNetAvailble = NetworkUtils.isNetworkAvailable(AppContext.getContext());
        Logger.info("handleWorkerFailed: net connected:" + isNetAvailble);
        // A per-worker retry is tried only while the network is up. Without a network the segment
        // fails at once, so the task-level retry decides.
        if (isNetAvailble && retryWorker(worker, errCode)) {
            return;
        }
        // A worker that failed before reading anything, while the network was up, lowers the task
        // to the no-range type through changeSegmentType(false).
        if (worker.getFileInfo().getReadOffset() == 0 && isNetAvailble) {
            changeSegmentType(false);
        }
        Segment info = worker.getFileInfo();
        if (segmentManager.onSegmentFailed(info)) {
            setErrorInfo(errCode, errMsg, false);
        } else {
            Logger.debug("Ignore worker failed : " + errCode + " segment:" + info);
        }
        // No replacement is started here. The task finishes or fails through onStopped once the
        // active count reaches zero.
        removeWorker(worker, false);
        Logger.warn("HandleWorkerFailed: worker:" + worker + " left worker count:" + workers.size());
    }

    /**
     * Cancels before removing from the list. activeWorkerCount is left for onStopped to lower.
     */
    private void removeWorker(DownloadWorker worker, boolean startNewWorker) {
        Logger.check(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());
        log("rmeoveWorker", "worker:" + worker + " startNew:" + startNewWorker);
        worker.cancel();
        workers.remove(worker);
        if (startNewWorker) {
            startNewWorkers();
        }
    }

    /**
     * Deletes the target and its record file; both delete results are ignored.
     */
    public static void deleteTaskFiles(String dirPath, String fileName) {
        final File file = new File(dirPath, fileName);
        final File temp = new File(dirPath, SegmentManager.cfgFileName(fileName));
        file.delete();
        temp.delete();
    }

    /**
     * Builds "[Task][subTag][taskId]detail"; log("pause", null) on task 5 gives
     * "[Task][pause][5]", and a null or empty detail is left out.
     */
    public void log(String subTag, String detail) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Task]").append("[");
        sb.append(subTag).append("]");
        sb.append("[").append(taskId).append("]");
        if (!TextUtils.isEmpty(detail)) {
            sb.append(detail);
        }
        Logger.debug(sb.toString());
    }

    public SpeedMeter getSpeedMeter() {
        return speedMeter;
    }

    public int getSegmentType() {
        return segmentManager.getSegmentType();
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public long getReceivedLength() {
        // Returns the written byte count, not the received count.
        return segmentManager.getWroteLength();
    }

    public int getRetryCount() {
        return retryPolicy == null ? 0 : retryPolicy.getRetryCount();
    }

    public long getContentLength() {
        return segmentManager.getContentLength();
    }

    public int getStrategyType() {
        return segmentManager.getStrategyType();
    }

    public WorkerCreator getWorkerCreator() {
        return workerCreator;
    }

    /**
     * Every callback is posted through handler, except onInterceptDownloadWorkerRetry, which
     * retryWorker calls directly, and whose true result cancels that worker's retry.
     */
    public interface TaskListener {
        void onDownloadTaskStarted(DownloadTask task);

        void onDownloadTaskSuccess(DownloadTask task);

        void onDownloadTaskRedirect(DownloadTask task, String redirectUrl);

        void onDownloadTaskFailed(DownloadTask downloadTask);

        void onDownloadTaskSpeedChanged(DownloadTask downloadTask, int speed);

        void onDownloadTaskPause(DownloadTask downloadTask);

        boolean onInterceptDownloadWorkerRetry(DownloadTask downloadTask, DownloadWorker worker, int errCode);

        void onDownloadTaskResponse(DownloadTask task, boolean isPartial, int statusCode, HashMap<String, String> reponseHeaders);

        void onTargetFileExist(DownloadRequest request);

        void onDownloadTaskUpdateSegmentType(DownloadTask task, int segmentType);

        void onDownloadTaskRetry(DownloadTask downloadTask, int retryCount);

        void onDownloadTaskResume(DownloadTask task);
    }
}
