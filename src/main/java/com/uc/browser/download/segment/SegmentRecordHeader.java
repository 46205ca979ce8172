package com.uc.browser.download.segment;

import java.nio.ByteBuffer;

public class SegmentRecordHeader {
    public int segmentCount;
    public long contentLength;
    public int threadCount;
    public long startOffset;
    public int speed;

    public SegmentRecordHeader() {
        segmentCount = 0;
        startOffset = 0;
        contentLength = 0;
    }

    /**
     * Field order here must match readFrom exactly. 4+4+8+8+4 gives the 28 bytes reported by
     * getSize().
     */
    public void writeTo(ByteBuffer bb) {
        bb.putInt(threadCount);
        bb.putInt(segmentCount);
        bb.putLong(startOffset);
        bb.putLong(contentLength);
        bb.putInt(speed);
    }

    public void readFrom(ByteBuffer bb) {
        threadCount = bb.getInt();
        segmentCount = bb.getInt();
        startOffset = bb.getLong();
        contentLength = bb.getLong();
        speed = bb.getInt();
    }

    public static int getSize() {
        return 28;
    }
}
