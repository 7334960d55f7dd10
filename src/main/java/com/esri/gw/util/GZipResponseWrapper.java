/*
 * Wraps a servlet response so that its body goes out gzip-compressed. Whichever of getOutputStream
 * or getWriter is called first makes gzip() create one GZIPOutputStream over the real response
 * stream, and both feed into it. The checks on stream and writer keep the servlet rule that only
 * one of the two may be used. Content-length calls are dropped, and close() must be called once
 * the body is written, or the gzip trailer is never sent.
 */
package com.esri.gw.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response whose body is gzip-compressed; close() finishes the compressed stream.
 */
public class GZipResponseWrapper extends HttpServletResponseWrapper {
    private GZIPOutputStream gzip;
    private ServletOutputStream stream;
    private PrintWriter writer;

    public GZipResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /**
     * Created lazily, so the encoding headers are added only when a body is actually written, and
     * before the real output stream is taken and anything is sent.
     */
    private GZIPOutputStream gzip() throws IOException {
        if (gzip == null) {
            HttpServletResponse response = (HttpServletResponse) getResponse();
            response.setHeader("Content-Encoding", "gzip");
            response.addHeader("Vary", "Accept-Encoding");
            gzip = new GZIPOutputStream(response.getOutputStream());
        }
        return gzip;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        if (stream == null) {
            // Captured once, so the anonymous stream writes straight into the shared gzip stream.
            final GZIPOutputStream out = gzip();
            stream = new ServletOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener listener) {
                }
            };
        }
        return stream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (stream != null) {
            throw new IllegalStateException("getOutputStream() has already been called");
        }
        if (writer == null) {
            String enc = getCharacterEncoding();
            // Characters are encoded with the response's encoding, or UTF-8 when it has none, and
            // then compressed.
            writer = new PrintWriter(new OutputStreamWriter(gzip(), enc == null ? "UTF-8" : enc));
        }
        return writer;
    }

    /** The length of the uncompressed body is not the length sent. */
    @Override
    public void setContentLength(int len) {
    }

    @Override
    public void setContentLengthLong(long len) {
    }

    @Override
    public void flushBuffer() throws IOException {
        // The order matters: the writer's buffered characters go into gzip, gzip's pending
        // compressed bytes go to the real stream, and then the real response is flushed.
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.flush();
        }
        super.flushBuffer();
    }

    /** Writes out what is buffered and the gzip trailer. */
    public void close() throws IOException {
        // Closing the writer also closes the gzip stream beneath it; when neither was ever
        // obtained, nothing happens.
        if (writer != null) {
            writer.close();
        } else if (gzip != null) {
            gzip.close();
        }
    }
}
