/*
 * Exposes a fixed-length window of a file as an InputStream. The constructor opens the file and
 * seeks to the start offset. Each read is then limited to the bytes still left in the window,
 * counted by bytesRead against endOffset. Once the window is used up, reads return -1. Closing
 * requires the whole window to have been read.
 */
package com.esri.gw.collaboration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileInputStream extends InputStream {

    RandomAccessFile file;
    String filePath;
    long startOffset;
    /**
     * Holds the window length given to the constructor, not an absolute file position. It is
     * always compared with bytesRead.
     */
    long endOffset;
    /**
     * Counts bytes consumed since startOffset. The remaining count is always endOffset -
     * bytesRead.
     */
    long bytesRead = 0;
    private static final String CLOSE_ASSERTION_MESSAGE;

    // Decodes the message used when the stream is closed before all bytes were read.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        boolean decodeNext = chars.length == 1;
        while (true) {
            if (decodeNext) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (12 ^ mask));
                index++;
            }
            if (chars.length <= index) {
                CLOSE_ASSERTION_MESSAGE = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    public RandomAccessFileInputStream(final String filePath, final long offset, final long length) throws FileNotFoundException, IOException {
        this.filePath = filePath;
        this.startOffset = offset;
        this.endOffset = length;
        this.file = new RandomAccessFile(filePath, "");
        // The seek must happen before any read so that the first byte returned is at offset.
        file.seek(offset);
    }

    @Override
    public int read() throws IOException {
        int read = -1;
        if (endOffset - bytesRead > 0) {
            read = file.read();
            bytesRead++;
        }
        return read;
    }

    @Override
    public int read(byte b[]) throws IOException {
        if (endOffset - bytesRead <= 0) {
            return -1;
        }
        // Limits the request to what is left. With 10 bytes remaining and a 4096-byte array, only
        // 10 are requested.
        long len = endOffset - bytesRead < b.length ? endOffset - bytesRead : b.length;
        return read(b, 0, (int) len);
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        // With endOffset 100, bytesRead 90 and len 50, length becomes 10. Once nothing remains,
        // length is 0 and -1 signals the end of the window.
        int length = endOffset - bytesRead < len ? (int) (endOffset - bytesRead) : len;
        if (length == 0) {
            return -1;
        }
        int bytesRead = this.file.read(b, off, length);
        // Adds the count the file actually returned, which can be less than requested.
        this.bytesRead += bytesRead;
        return bytesRead;
    }

    @Override
    public byte[] readAllBytes() throws IOException {
        // Sizes the buffer to the rest of the window and fills it with a single read call.
        byte[] b = new byte[this.available()];
        this.read(b, 0, this.available());
        return b;
    }

    @Override
    public byte[] readNBytes(int len) throws IOException {
        // Limits len to the remaining window before allocating, so the array is never larger than
        // what is left.
        int length = endOffset - bytesRead < len ? (int) (endOffset - bytesRead) : len;
        byte[] b = new byte[length];
        this.read(b);
        return b;
    }

    @Override
    public int readNBytes(byte[] b, int off, int len) throws IOException {
        return super.readNBytes(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return endOffset - bytesRead < n ? super.skip(n) : 0;
    }

    @Override
    public int available() throws IOException {
        // The remaining window, narrowed to int.
        return (int) (endOffset - bytesRead);
    }

    @Override
    public void close() throws IOException {
        // The whole window must be consumed first. Otherwise an AssertionError is thrown before
        // the file is closed.
        if (bytesRead != endOffset) {
            throw new AssertionError(CLOSE_ASSERTION_MESSAGE);
        }
        file.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        // Moves the file back to the start of the window. mark records nothing, so this always
        // goes to startOffset.
        file.seek(startOffset);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long transferTo(OutputStream out) throws IOException {
        // Loads the rest of the window into memory and writes it in one call. Returns that array's
        // length.
        byte[] buffer = readAllBytes();
        out.write(buffer);
        return buffer.length;
    }

}
