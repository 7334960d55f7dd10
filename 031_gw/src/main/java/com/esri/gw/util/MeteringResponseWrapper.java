/*
 * Wraps an HTTP response so that the body passes through a MeteringResponseStream built on the
 * original response, letting getByteCount report how many bytes were written. The output is
 * created lazily by getOutputStream or getWriter. Following the servlet rule, only one of the two
 * may be used per response, and the writer sits on top of the same metering stream. close flushes
 * and closes whichever one was opened.
 */
package com.esri.gw.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class MeteringResponseWrapper extends HttpServletResponseWrapper {

    protected HttpServletResponse origResponse = null;
    protected ServletOutputStream stream = null;
    protected PrintWriter writer = null;

    private static final String[] strings;

    // string constants are stored XOR-encoded
    static {
        char[] key = { 45, 16, 20, 84, 112 };
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public MeteringResponseWrapper(HttpServletResponse response) {
        super(response);
        origResponse = response;
    }

    // Close the writer, or the stream if no writer was created
    public void close() {
        try {
            if (writer != null) {
                writer.flush();
                writer.close();
            } else if (stream != null) {
                stream.flush();
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void flushBuffer() throws IOException {
        stream.flush();
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Once a writer exists, raw stream access is refused, so bytes cannot reach the client by
        // both paths.
        if (writer != null) {
            throw new IllegalStateException(strings[0]);
        }

        // Repeated calls return the same stream, so the count keeps accumulating in one
        // MeteringResponseStream.
        if (stream == null) {
            stream = createOutputStream();
        }

        return stream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        // if writer is already instantiated return that object
        if (writer != null) {
            return (writer);
        }

        // if stream already exists cannot use getWriter
        if (stream != null) {
            throw new IllegalStateException(strings[1]);
        }

        stream = createOutputStream();
        // Characters are encoded with the charset named by strings[2] into the metering stream.
        // Text still buffered in the PrintWriter is not counted until it is flushed.
        writer = new PrintWriter(new OutputStreamWriter(stream, strings[2]));
        return (writer);
    }

    @Override
    public void setContentLength(int length) {
        // content length is not passed on to the wrapped response
    }

    private ServletOutputStream createOutputStream() throws IOException {
        return new MeteringResponseStream(origResponse);
    }

    public long getByteCount() {
        try {
            if (writer != null) {
                // Flushing first pushes pending writer characters into the metering stream, so
                // they are included in the count.
                writer.flush();
            }
        } catch (Exception e) {
            // must have closed the writer, ignore it
        }
        return ((MeteringResponseStream) stream).getByteCount();
    }
}
