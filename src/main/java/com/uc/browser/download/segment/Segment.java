/*
 * Describes one inclusive byte range of a download, where -1 marks an unset start or an open end.
 * writtenBytes and readOffset count progress from start. A split child is linked to its parent by
 * addChild and unlinked by removeChild or clearChildren. writeTo and readFrom store a fixed
 * 92-byte record; the parent tree and the transient and stopped flags are not stored.
 */
package com.uc.browser.download.segment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class Segment {
    private long start = -1;
    private long end = -1;
    private long writtenBytes = 0;
    private Segment.SegmentState state;
    private Segment parent;
    private int[] intValues;
    private long[] longValues;
    private long readOffset;
    private boolean splittable;
    private final ArrayList<Segment> children;
    private boolean transientFlag;
    private boolean stopped;

    public Segment() {
        this.state = Segment.SegmentState.PENDING;
        this.children = new ArrayList();
        this.transientFlag = false;
        this.stopped = false;
        this.splittable = true;
        this.intValues = new int[5];
        this.longValues = new long[5];
    }

    public Segment(long start, long end) {
        this();
        this.start = start;
        this.end = end;
    }

    /**
     * Complete once the written position passes end: start 100, end 199 and 100 bytes written give
     * 200 >= 200. A segment with an open end is never complete.
     */
    public boolean isComplete() {
        if(this.end == -1L) {
            return false;
        } else {
            long writtenPos = this.start + this.writtenBytes;
            return writtenPos >= this.end + 1L;
        }
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setState(Segment.SegmentState state) {
        this.state = state;
    }

    /**
     * The child's parent link is cleared first; findStandby and handleSegmentStart decide by that
     * link.
     */
    public void removeChild(Segment child) {
        child.parent = null;
        this.children.remove(child);
    }

    public void writeTo(ByteBuffer bb) {
        bb.putLong(this.start);
        bb.putLong(this.end);
        bb.putLong(this.writtenBytes);
        bb.putInt(this.splittable?1:0);
        // The state is stored by ordinal, so reordering SegmentState changes the meaning of saved
        // records.
        bb.putInt(this.state.ordinal());

        int i;
        for(i = 0; i < 5; ++i) {
            bb.putInt(this.intValues[i]);
        }

        for(i = 0; i < 5; ++i) {
            bb.putLong(this.longValues[i]);
        }

    }

    public void setTransient(boolean transientFlag) {
        this.transientFlag = transientFlag;
    }

    public boolean isTransient() {
        return this.transientFlag;
    }

    public Segment getParent() {
        return this.parent;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void addChild(Segment segment) {
        this.children.add(segment);
        segment.parent = this;
    }

    public void readFrom(ByteBuffer bb) {
        this.start = bb.getLong();
        this.end = bb.getLong();
        // A restored segment resumes reading from its written count.
        this.readOffset = this.writtenBytes = bb.getLong();
        this.splittable = bb.getInt() == 1;
        // An ordinal outside SegmentState throws ArrayIndexOutOfBoundsException.
        this.state = Segment.SegmentState.values()[bb.getInt()];
        this.intValues = new int[5];

        int i;
        for(i = 0; i < 5; ++i) {
            this.intValues[i] = bb.getInt();
        }

        this.longValues = new long[5];

        for(i = 0; i < 5; ++i) {
            this.longValues[i] = bb.getLong();
        }

    }

    public void setSplittable(boolean splittable) {
        this.splittable = splittable;
    }

    public void addWritten(long bytes) {
        this.writtenBytes += bytes;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    public void clearChildren() {
        Iterator<Segment> iterator = this.children.iterator();

        while(iterator.hasNext()) {
            Segment child = iterator.next();
            child.parent = null;
        }

        this.children.clear();
    }

    public void addReadOffset(long offset) {
        this.readOffset += offset;
    }

    public void stop() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public Segment.SegmentState getState() {
        return this.state;
    }

    /**
     * Bytes from the read position to end. Example: start 100, end 199 and readOffset 40 give 60.
     * Returns -1 when the end is open.
     */
    public long getRemaining() {
        return this.end == -1L?-1L:this.end + 1L - this.start - this.readOffset;
    }

    public long getLength() {
        return this.start < 0L?0L:this.end - this.start + 1L;
    }

    @Override
    public String toString() {
        // The parent's own string is appended, so the output walks the whole parent chain.
        return "[Segment " + this.start + "-" + this.end + ", wp:" + this.writtenBytes + " rp:" + this.readOffset + " st:" + this.state + " hc:" + !this.children.isEmpty() + "]" + this.parent;
    }

    public long getReadOffset() {
        return this.readOffset;
    }

    /**
     * Moves end back to the last byte read and returns how many bytes were cut. Example: start
     * 100, end 199 and readOffset 40 leave end at 139 and return 60; nothing is cut when the read
     * position already reaches end.
     */
    public long trimEnd() {
        long writtenPos = this.start + this.readOffset - 1L;
        long fill = this.end - writtenPos;
        if(fill > 0L) {
            this.end -= fill;
            return fill;
        } else {
            return 0L;
        }
    }

    public boolean isSplittable() {
        return this.splittable;
    }

    public long getStart() {
        return this.start;
    }

    public long getCurrentPosition() {
        return this.start + this.writtenBytes;
    }

    public long getEnd() {
        return this.end;
    }

    /**
     * Matches writeTo: three longs, two ints, five ints and five longs, 24 + 8 + 20 + 40 = 92
     * bytes.
     */
    public static int getSize() {
        return 92;
    }

    public static enum SegmentState {
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED,
        RESTORED;

        private SegmentState() {
        }
    }
}
