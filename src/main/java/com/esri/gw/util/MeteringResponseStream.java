/*
 * Passes every byte on to a response's output stream and keeps a running total, read with
 * getByteCount. Flush, close and the non-blocking calls go straight to the wrapped stream.
 */
package com.esri.gw.util;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes through to a response's output stream, counting the bytes written.
 */
public class MeteringResponseStream extends ServletOutputStream {
    private final ServletOutputStream out;
    private long byteCount;

    public MeteringResponseStream(HttpServletResponse response) throws IOException {
        this.out = response.getOutputStream();
    }

    public long getByteCount() {
        return byteCount;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // A byte is counted only after the write returns, so a failed write adds nothing; the
        // array form adds len, e.g. 3 for write(b, 2, 3).
        byteCount++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        byteCount += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public boolean isReady() {
        return out.isReady();
    }

    @Override
    public void setWriteListener(WriteListener listener) {
        out.setWriteListener(listener);
    }
}
