package com.uc.browser.download.core.task.writer;

import com.uc.browser.download.pool.BufferBlock;

import java.io.File;

/**
 * Writes one segment's blocks into the download file, in the order they are handed in.
 */
public interface DownloadWriter {

    /**
     * Opens the file for writing from position; returns 0, or a file error code (7xx) whose text
     * getErrorMessage gives.
     */
    int open(File file, long position, WriterListener listener);

    /**
     * Holds the reason after open has returned a non-zero code.
     */
    String getErrorMessage();

    /**
     * Takes over the block; it goes back to the BufferPool once written.
     */
    void write(BufferBlock block);

    /**
     * Writes what is queued, closes the file, then reports onStopped once.
     */
    void cancel();

    interface WriterListener {
        void onStatusChanged(int writtenLength);

        void onFileIoError(int errorCode, String errorMsg);

        void onStopped();
    }
}
