package com.esri.gw.util;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper for the ServletOutputStream of an HttpServletResponse which writes the data
 * between an optional header and footer, optionally compacting or indenting it.
 */
public class JSONResponseStream extends ServletOutputStream {

  protected HttpServletResponse response = null;

  /** The output stream receives all of the data */
  protected OutputStream output = null;

  /** The output stream receives a header before the data */
  protected String header = null;

  /** The output stream receives a footer after the data */
  protected String footer = null;

  /** Any header needs to be inserted before the first write */
  protected boolean firstWrite = true;

  /** Number of data bytes written through this stream */
  protected long byteCount = 0;

  /** Text used by this class, stored in encoded form */
  private static final String[] TEXT = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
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
          key = 40;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 109;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Construct a new stream wrapping the response OutputStream retrieved directly from the
   * specified <code>HttpServletResponse</code> argument.
   * <p>
   * The specified <code>header</code> String, if provided, is written before the first
   * data. The specified <code>footer</code>, if provided, is appended when the stream is
   * closed.
   * 
   * @param response
   *          The <code>response</code> wrapped by this class.
   * @param header
   *          Preceding text to prepend on the <code>response</code> data.
   * @param footer
   *          Following text to append to the <code>response</code> data.
   * @param passThru
   *          When true, write directly to the {@link HttpServletResponse
   *          ServletOutputStream} without wrapping it in a CompactingStream.
   * @param pretty
   *          Whether to also indent the compacted data.
   * 
   * @throws IOException
   *           If the response output stream cannot be obtained.
   */
  public JSONResponseStream(final HttpServletResponse response, final String header,
      final String footer, boolean passThru, boolean pretty) throws IOException {

    super();

    this.response = response;
    this.header = header;
    this.footer = footer;

    try {
      if (passThru) {
        output = response.getOutputStream();
      } else {
        if (pretty) {
          output = new CompactingStream(new IndentingStream(new BufferedOutputStream(
              response.getOutputStream())));
        } else {
          output = new CompactingStream(new BufferedOutputStream(
              response.getOutputStream()));
        }
      }
    } catch (final IOException iox) {
      throw iox;
    }
  }

  @Override
  public void close() throws IOException {
    try {
      if ((byteCount == 0) && (!GWUtil.isEmpty(header))) {
        if (!GWUtil.isEmpty(footer)) {
          output.write(header.getBytes(TEXT[5]));
          output.write(TEXT[6].getBytes(TEXT[2]));
          output.write(footer.getBytes(TEXT[4]));
        }
      } else {
        if (!GWUtil.isEmpty(footer)) {
          output.write(footer.getBytes(TEXT[3]));
        }
      }
      output.close();
    } catch (final IOException iox) {
      throw iox;
    }
  }

  @Override
  public void flush() throws IOException {
    // Flush the output stream
    output.flush();
  }

  @Override
  public void write(final int b) throws IOException {
    // Write the header, if any, before the first write
    try {
      if ((firstWrite) && (!GWUtil.isEmpty(header))) {
        output.write(header.getBytes(TEXT[0]));
        firstWrite = false;
      }
    } catch (final IOException iox) {
      throw iox;
    }

    // Increment byte counter
    byteCount++;

    // Write this data byte
    output.write(b);
  }

  @Override
  public void write(final byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(final byte[] b, final int off, final int len) throws IOException {
    try {
      // Write the header, if any, before the first write
      if ((firstWrite) && (!GWUtil.isEmpty(header))) {
        output.write(header.getBytes(TEXT[1]));
        firstWrite = false;
      }
    } catch (final IOException iox) {
      throw (iox);
    }

    // Increment byte counter
    byteCount += len;

    // Write this byte array
    output.write(b, off, len);
  }

  /**
   * Removes whitespace outside of string elements.
   */
  private class CompactingStream extends FilterOutputStream {

    /**
     * The actual <code>OutputStream</code> that gets the data that has passed through the
     * filter.
     */
    protected OutputStream output;

    protected boolean inQuote = false;
    protected boolean escape = false;

    /**
     * Creates an <code>OutputStream</code> that alters the data stream to have no
     * whitespace outside of string elements. Any non-essential characters will be
     * removed.
     * 
     * @param out
     *          An OutputStream to receive the compacted data
     */
    public CompactingStream(final OutputStream out) {
      super(out);
      output = out;
    }

    @Override
    public void close() throws IOException {
      flush();
      output.close();
    }

    @Override
    public void flush() throws IOException {
      output.flush();
    }

    @Override
    public void write(final int b) throws IOException {
      final char c = (char) b;

      if (c <= 0x20 && !inQuote) {
        /*
         * Drop whitespace and control characters outside of strings
         */
        return;
      }

      if (c == '"' && !escape) {
        inQuote = inQuote ? false : true;
      }

      if (escape) {
        escape = false;
      } else if (c == '\\') {
        escape = true;
      }

      output.write(c);
    }

    @Override
    public void write(final byte[] b) throws IOException {
      write(b, 0, b.length);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      // Send out each byte
      for (int i = off; i < off + len; i++) {
        write(b[i]);
      }
    }
  }

  /**
   * Indents the data by its nesting level.
   */
  private class IndentingStream extends FilterOutputStream {

    /**
     * The actual <code>OutputStream</code> that gets the data that has passed through the
     * filter.
     */
    protected OutputStream output;

    protected int indent = 0;
    protected static final int indentspacing = 2;
    protected boolean inQuote = false;
    protected boolean escape = false;

    /**
     * Creates an <code>OutputStream</code> that alters the data stream to indent the data.
     * 
     * @param out
     *          An OutputStream to receive the indented data
     */
    public IndentingStream(final OutputStream out) {
      super(out);
      output = out;
    }

    @Override
    public void close() throws IOException {
      flush();
      output.close();
    }

    @Override
    public void flush() throws IOException {
      output.flush();
    }

    @Override
    public void write(final int b) throws IOException {
      final char c = (char) b;

      int i = 0;
      boolean prefunc = false;
      boolean postfunc = false;
      boolean lastfunc = false;

      if (c == '"' && !escape) {
        inQuote = inQuote ? false : true;
      }

      if (escape) {
        escape = false;
      } else if (c == '\\') {
        escape = true;
      }

      if ((c == '{' || c == '[') && !inQuote) {
        indent += indentspacing;
        prefunc = true;
      }

      if ((c == '}' || c == ']') && !inQuote) {
        indent -= indentspacing;
        postfunc = true;
      }

      if (c == ',' && !inQuote) {
        prefunc = true;
      }

      if (c == ':' && !inQuote) {
        lastfunc = true;
      }

      if (postfunc) {
        output.write('\n');
        for (i = 0; i < indent; i++) {
          output.write(' ');
        }
      }

      try {
        output.write(c);
        if (lastfunc) {
          output.write(' ');
        }
      } catch (final IOException iox2) {
        throw iox2;
      }

      if (prefunc) {
        output.write('\n');
        for (i = 0; i < indent; i++) {
          output.write(' ');
        }
      }

    }

    @Override
    public void write(final byte[] b) throws IOException {
      write(b, 0, b.length);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      // Send out each byte
      for (int i = off; i < off + len; i++) {
        write(b[i]);
      }
    }
  }

  /**
   * Mandatory but not used
   */
  @Override
  public boolean isReady() {
    return false;
  }

  /**
   * Mandatory but not used
   */
  @Override
  public void setWriteListener(final WriteListener writeListener) {

  }
}
