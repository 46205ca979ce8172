/*
 * Writes blocks into the file through a RandomAccessFile, which open creates and positions at the
 * given offset. write queues each block on the shared executor with this writer as its listener.
 * onBufferDone puts the block's bytes in the file and returns the block to the BufferPool. cancel
 * queues the close behind the blocks already waiting. After an I/O error or a cancel, later blocks
 * are dropped.
 */
package com.uc.browser.download.core.task.writer;

import com.uc.browser.download.core.Logger;
import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.pool.BufferPool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes blocks with a RandomAccessFile on one shared writer thread, which keeps each writer's
 * blocks in order.
 */
public class FileDownloadWriter implements DownloadWriter, BufferBlock.Listener {
    /**
     * The executor is static, so every writer in the process queues on the same thread, and one
     * file's writes wait behind another's.
     */
    private static final ExecutorService WRITE_THREAD = Executors.newSingleThreadExecutor();

    private RandomAccessFile file;
    private WriterListener listener;
    private String errorMessage = "";
    private boolean canceled;
    private boolean failed;

    @Override
    public int open(File target, long position, WriterListener listener) {
        this.listener = listener;
        try {
            file = new RandomAccessFile(target, "rw");
            file.seek(position);
            return 0;
        } catch (IOException e) {
            errorMessage = "open " + target + " at " + position + ": " + e.getMessage();
            Logger.error("[Writer] " + errorMessage);
            return 701;
        }
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void write(BufferBlock block) {
        if (canceled) {
            BufferPool.release(block);
            return;
        }
        block.setListener(this);
        WRITE_THREAD.execute(block);
    }

    @Override
    public void onBufferDone(BufferBlock block) {
        int length = block.length;
        try {
            // After the first write error, blocks are skipped but still released by the finally,
            // so onFileIoError is reported only once.
            if (failed) {
                return;
            }
            file.write(block.data, block.offset, length);
        } catch (IOException e) {
            failed = true;
            listener.onFileIoError(702, "write: " + e.getMessage());
            return;
        } finally {
            block.setListener(null);
            BufferPool.release(block);
        }
        listener.onStatusChanged(length);
    }

    @Override
    public void cancel() {
        if (canceled) {
            return;
        }
        canceled = true;
        // The close runs as a queued task so it follows every block already queued; onStopped
        // fires even when open failed and file is null.
        WRITE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file != null) {
                        file.close();
                    }
                } catch (IOException e) {
                    Logger.warn("[Writer] close: " + e);
                }
                listener.onStopped();
            }
        });
    }
}
