/*
 * A 32768-byte buffer with a fill length and offset, linked into BufferPool's free list through
 * next; running it hands the block to its listener, when one is set.
 */
package com.uc.browser.download.pool;

public final class BufferBlock implements Runnable {

    BufferBlock next;
    public int length;
    public int offset;
    public final byte[] data = new byte[32768];
    private BufferBlock.Listener listener;

    BufferBlock() {
    }

    private void notifyListener() {
        // Read once, so the null check and the call use the same listener.
        BufferBlock.Listener listener = this.listener;
        if(listener != null) {
            listener.onBufferDone(this);
        }
    }

    public void setListener(BufferBlock.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        notifyListener();
    }

    public interface Listener {
         void onBufferDone(BufferBlock block);
    }

}
