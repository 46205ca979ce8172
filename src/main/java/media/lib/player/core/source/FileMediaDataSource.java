/*
 * Serves MediaDataSource reads from a local file opened read-only when the object is made. Each
 * readAt seeks and then reads, and close releases the file.
 */
package media.lib.player.core.source;

import android.media.MediaDataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Media read from a local file.
 */
public class FileMediaDataSource extends MediaDataSource {
    private final RandomAccessFile file;

    public FileMediaDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // -1 is MediaDataSource's end of stream; a read that runs past the end returns fewer
        // bytes.
        if (position >= file.length()) {
            return -1;
        }
        file.seek(position);
        return file.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return file.length();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
