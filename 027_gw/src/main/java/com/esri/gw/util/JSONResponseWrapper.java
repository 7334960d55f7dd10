package com.esri.gw.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper for HttpServletResponse which writes the content through a
 * {@link JSONResponseStream} between an optional header and footer.
 */
public class JSONResponseWrapper extends HttpServletResponseWrapper {

  protected HttpServletResponse origResponse = null;
  protected ServletOutputStream stream = null;
  protected PrintWriter writer = null;
  protected boolean pretty = false;
  protected boolean passthrough = false;
  protected String header;
  protected String footer;
  protected String contentType;

  /** Text used by this class, stored in encoded form */
  private static final String[] TEXT = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
  };

  /**
   * Decodes a string stored in encoded form.
   */
  private static String decode(final String encoded) {
    final char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Construct a response with the specified context.
   * 
   * @param response
   *          The response wrapped by this class.
   * @param header
   *          Preceding text to prepend on the <code>response</code> data.
   * @param footer
   *          Following text to append to the <code>response</code> data.
   * @param overrideOutputStreamContentType
   *          When not <code>null</code> this will be used to set the response header
   *          content type for wrapped output streams.
   * @param passThru
   *          When true, write directly to the {@link HttpServletResponse
   *          ServletOutputStream} without wrapping it in a CompactingStream.
   * @param pretty
   *          Whether to indent the written data.
   */
  public JSONResponseWrapper(final HttpServletResponse response, final String header,
      final String footer, final String overrideOutputStreamContentType,
      final boolean passThru, final boolean pretty) {
    super(response);

    origResponse = response;
    this.header = header;
    this.footer = footer;
    this.pretty = pretty;
    this.passthrough = passThru;
    this.contentType = overrideOutputStreamContentType;

    super.setHeader(TEXT[3], TEXT[4]);
    super.setHeader(TEXT[2], TEXT[5]);
    super.setHeader(TEXT[0], TEXT[1]);
  }

  /**
   * Close the writer and stream, writing the header and footer if no stream was created.
   */
  public void close() {
    try {
      if (stream == null) {
        if ((!GWUtil.isEmpty(header)) && (!GWUtil.isEmpty(footer))) {
          stream = createStream();
          stream.close();
        }
      }
    } catch (final Exception exc) {
    } finally {

      IOUtils.closeQuietly(writer);
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Check for allowed header change.
   */
  @Override
  public void setHeader(final String name, final String value) {

    try {
      if (!GWUtil.isEmpty(name) && name.equalsIgnoreCase(TEXT[7])) {
        super.setHeader(TEXT[6], null);
        super.setHeader(TEXT[8], null);
        super.setHeader(TEXT[9], null);
      }
    } catch (final IllegalStateException ile) {
      throw ile;
    }

    super.setHeader(name, value);
  }

  /**
   * Flush buffers.
   */
  public void flushBuffer() throws IOException {
    try {
      if (writer != null) {
        writer.flush();
      }

      if (stream != null) {
        stream.flush();
      }
    } catch (final IOException iox) {
      throw iox;
    }
  }

  /**
   * Get the wrapped output stream, creating it on first use.
   */
  @Override
  public ServletOutputStream getOutputStream() throws IOException {
    try {
      if (writer != null) {
        throw new IllegalStateException(TEXT[12]);
      }

      if (stream == null) {
        stream = createStream();
      }

    } catch (final IOException iox) {
      throw iox;
    }

    return stream;
  }

  /**
   * Get capturing print writer.
   */
  public PrintWriter getWriter() throws IOException {
    if (writer != null) {
      return writer;
    } else if (stream != null) {
      throw new IllegalStateException(TEXT[11]);
    }

    stream = createStream();
    writer = new PrintWriter(new OutputStreamWriter(stream, TEXT[10]));

    return writer;
  }

  /**
   * Set the Content-Type header.
   * 
   * @param contentType
   *          Content-Type to set
   */
  @Override
  public void setContentType(final String contentType) {
    super.setContentType(contentType);
  }

  /**
   * Suppress the "Content-Length" header.
   * 
   * @param contentLength
   *          The value passed by the servlet.
   */
  public void setContentLength(final int contentLength) {
  }

  /**
   * Creates the wrapped output stream.
   * 
   * @throws IOException
   *           If the response output stream cannot be obtained.
   */
  private ServletOutputStream createStream() throws IOException {
    // Set the content type of this response if specified
    if (this.contentType != null) {
      super.setContentType(contentType);
    }

    return new JSONResponseStream(origResponse, header, footer, passthrough, pretty);
  }

}
