/*
 * Reads a whole record file into memory and parses it with SegmentRecordHeader.readFrom and
 * Segment.readFrom, keeping the header and a reused segment list for SegmentRecordFile.load.
 */
package com.uc.browser.download.segment;

import android.text.TextUtils;

import com.uc.browser.download.core.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SegmentRecordReader implements SegmentRecordFile.RecordReader {
    private List<Segment> segments;
    private String path;
    private SegmentRecordHeader header;

    public SegmentRecordReader(String path) {
        this.path = path;
    }

    @Override
    public boolean read() throws IOException {
        if(TextUtils.isEmpty(this.path)) {
            return false;
        } else {
            if(this.segments == null) {
                this.segments = new ArrayList();
            } else {
                // Cleared on each read so a retry does not append to earlier results; the same
                // list object stays in use.
                this.segments.clear();
            }

            RandomAccessFile raf = new RandomAccessFile(this.path, "r");
            int length = (int)raf.length();
            if(length > 5242880) {
                Logger.error("DefaultSegmentRecordReader file size too big:" + length);
                raf.close();
                return false;
            } else {
                byte[] bytes = new byte[length];
                raf.readFully(bytes);
                raf.close();
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                this.header = new SegmentRecordHeader();
                this.header.readFrom(buffer);
                // A file shorter than its header claims makes the ByteBuffer throw
                // BufferUnderflowException, which SegmentRecordFile.load turns into false.
                int count = this.header.segmentCount;

                for(int i = 0; i < count; ++i) {
                    Segment s = new Segment();
                    s.readFrom(buffer);
                    this.segments.add(s);
                }

                // Success needs at least one segment; a zero or negative count skips the loop and
                // returns false.
                return this.header.segmentCount > 0 && this.header.segmentCount == this.segments.size();
            }
        }
    }

    @Override
    public SegmentRecordHeader getHeader() {
        return this.header;
    }

    @Override
    public List<Segment> getSegments() {
        return this.segments;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
