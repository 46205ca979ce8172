package com.uc.browser.download.core;

import com.uc.browser.download.segment.SegmentRecordFile;
import com.uc.browser.download.task.RetryHandler;
import com.uc.browser.download.task.UrlResolver;
import com.uc.browser.network.http.connection.HttpMethod;

import java.util.Map;

/**
 * What to download and where; a DownloadTask reads it and fills in the record reader and the
 * redirect URL.
 */
public class DownloadRequest {

    /**
     * What start() does when directory/fileName already exists: STOP_CREATE reports it and stops,
     * RECREATE deletes the file and its record, RENAME picks a free name, RESUME keeps the file so
     * its ".cfg" record is resumed.
     */
    public enum FileMode {
        STOP_CREATE,
        RECREATE,
        RENAME,
        RESUME
    }

    public String url;
    public String originalUrl;
    public String redirectUrl;
    public String directory;
    public String fileName;
    public String taskName;
    /**
     * By default an existing file is resumed, not replaced.
     */
    public FileMode fileMode = FileMode.RESUME;
    public HttpMethod method = HttpMethod.GET;
    public Map<String, String> headers;
    public byte[] postData;
    /** Zero or below keeps the connection's defaults. */
    public int connectTimeout;
    public int readTimeout;
    /** 1 flex, 2 or anything else non-flex segmentation (see SegmentStrategyFactory). */
    public int strategyType;
    /**
     * Three workers unless set. getMaxWorkerCount returns the field as is.
     */
    public int maxWorkerCount = 3;
    /** Negative uses the task's defaults (3 before data arrives, 10 after). */
    public int workerRetryCount = -1;
    /** When positive, the file length the server must report. */
    public long expectedLength;
    public SegmentRecordFile.RecordReader segmentRecord;
    public UrlResolver urlResolver;
    public RetryHandler retryHandler;

    public int getMaxWorkerCount() {
        return maxWorkerCount;
    }
}
