/*
 * Recycles BufferBlocks through a static singly linked free list guarded by the BufferPool class
 * monitor. acquire pops a free block, or creates one while the created bytes stay within 6291456
 * (192 blocks), or else waits. release pushes a block back and wakes one waiter.
 */
package com.uc.browser.download.pool;

public final class BufferPool {

    static BufferBlock head;
    static long allocatedBytes = 0;

    private BufferPool() {
    }

    public static BufferBlock acquire() throws InterruptedException {
        synchronized (BufferPool.class) {
            if(head != null) {
                return pollFree();
            } else if(allocatedBytes + 32768L <= 6291456L) {
                BufferBlock block = new BufferBlock();
                allocatedBytes += 32768L;
                return block;
            } else {
                // pool limit reached: wait until a block is released
                do {
                    BufferBlock b = pollFree();
                    if(b != null) {
                        return b;
                    }
                    // wait gives up the monitor so release can run; after waking, the loop polls
                    // again, because another caller may already have taken the block.
                    BufferPool.class.wait();
                } while(true);
            }
        }
    }

    /**
     * Put the block back into pool
     */
    public static void release(BufferBlock block) {
        synchronized (BufferPool.class) {
            // Reset so the next acquirer starts with an empty block.
            block.length = 0;
            block.offset = 0;
            block.next = head;
            head = block;
            BufferPool.class.notify();
        }
    }

    private static BufferBlock pollFree() {
        if(head == null) {
            return null;
        } else {
            BufferBlock b = head;
            head = b.next;
            b.next = null;
            return b;
        }
    }

}
