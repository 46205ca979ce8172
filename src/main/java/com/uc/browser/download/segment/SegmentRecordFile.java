/*
 * Persists segment progress to a record file and loads it back. initHeader, or a successful load,
 * must supply the header before save, which writes the 28-byte header followed by each segment's
 * 92-byte record from the start of the file. load delegates parsing to a RecordReader and adopts
 * its header and segments only on success; delete removes the file.
 */
package com.uc.browser.download.segment;

import com.uc.browser.download.core.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public class SegmentRecordFile {
    private RecordReader reader;
    private String path;
    private RandomAccessFile file;
    private List<Segment> segments;
    private ByteBuffer buffer;
    private SegmentRecordHeader header;

    public SegmentRecordFile(RecordReader reader, String segmentFile) {
        this.reader = reader;
        this.path = segmentFile;
    }

    public SegmentRecordHeader getHeader() {
        return this.header;
    }

    /**
     * Does nothing until a header exists.
     */
    public void setSegmentType(int segmentType) {
        if(this.header == null) {
            return;
        }

        this.header.segmentType = segmentType;
    }

    public void initHeader(int segmentType, long contentLength, int strategyType) {
        this.header = new SegmentRecordHeader();
        this.header.segmentType = segmentType;
        this.header.contentLength = contentLength;
        this.header.strategyType = strategyType;
    }

    public void save(List<Segment> list, long wroteLength) throws IOException {
        // A null path or an empty list leaves the file untouched.
        if (this.path != null && list != null && list.size() != 0) {
            this.header.segmentCount = list.size();
            this.header.wroteLength = wroteLength;
            File f = new File(this.path);
            boolean writeFirst = false;
            if (!f.exists()) {
                writeFirst = true;
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            if(this.file == null) {
                this.file = new RandomAccessFile(f, "rw");
                if (writeFirst) {
                    // A new file is pre-sized to 3072 bytes. Bytes past the written records are
                    // ignored on reading, because SegmentRecordReader stops after segmentCount
                    // segments.
                    this.file.setLength(3072L);
                }
            }

            // Example: 10 segments need 28 + 920 = 948 bytes. The buffer is first allocated at
            // double that, 1896, and is reallocated at double size whenever a larger list no
            // longer fits.
            int bufSize = SegmentRecordHeader.getSize() + list.size() * Segment.getSize();
            if(this.buffer == null) {
                this.buffer = ByteBuffer.allocate(bufSize * 2);
            }

            if(this.buffer.capacity() < bufSize) {
                int newSize = bufSize * 2;
                Logger.error("realloc ByteBuffer to :" + newSize);
                this.buffer = ByteBuffer.allocate(newSize);
            }

            this.header.writeTo(this.buffer);

            Segment s;
            for (Iterator<Segment> iterator = list.iterator(); iterator.hasNext(); s.writeTo(buffer)) {
                s = iterator.next();
            }

            // flip sets the limit to the bytes just put, which is exactly the count written below.
            this.buffer.flip();
            // Writes from the start of the file just opened; it is closed after each save, so no
            // handle outlives the record and a save after delete creates the file again.
            file.write(this.buffer.array(), 0, this.buffer.limit());
            // clear readies the reused buffer for the next save.
            this.buffer.clear();
            this.file.close();
            this.file = null;
        }
    }

    public List<Segment> getSegments() {
        return this.segments;
    }

    public boolean load() {
        try {
            boolean success = this.reader.read();
            if(success) {
                this.header = this.reader.getHeader();
                this.segments = this.reader.getSegments();
            }

            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * delete segment file
     */
    public void delete() {
        Logger.info("SegmentRecordFile delete:" + this.path);
        if(this.path != null) {
            try {
                new File(this.path).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static interface RecordReader {
        boolean read() throws IOException;

        SegmentRecordHeader getHeader();

        List<Segment> getSegments();

        String getPath();

        boolean isValid();
    }
}
