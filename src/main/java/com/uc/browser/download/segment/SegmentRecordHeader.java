/*
 * Fixed 28-byte header of a segment record. writeTo and readFrom use the same field order
 * (strategyType, segmentCount, contentLength, wroteLength, segmentType), so changing one requires
 * changing the other and getSize.
 */
package com.uc.browser.download.segment;

import java.nio.ByteBuffer;

public class SegmentRecordHeader {
    public int segmentCount;
    public long wroteLength;
    public int strategyType;
    public long contentLength;
    public int segmentType;

    public SegmentRecordHeader() {
        segmentCount = 0;
        contentLength = 0;
        wroteLength = 0;
    }

    public void writeTo(ByteBuffer bb) {
        bb.putInt(strategyType);
        bb.putInt(segmentCount);
        bb.putLong(contentLength);
        bb.putLong(wroteLength);
        bb.putInt(segmentType);
    }

    public void readFrom(ByteBuffer bb) {
        strategyType = bb.getInt();
        segmentCount = bb.getInt();
        contentLength = bb.getLong();
        wroteLength = bb.getLong();
        segmentType = bb.getInt();
    }

    public static int getSize() {
        return 28;
    }
}
