package com.esri.gw.util.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A class that wraps a RandomAccessFile.
 *
 * Reads use NIO absolute reads, which do not affect the file position,
 * so the position is maintained by this class.
 *
 */
public class FileLE extends BinaryStreamLE {

  /*
   * The name of the file being read.
   */
  private String path;

  /*
   * The file being read.
   */
  private RandomAccessFile file;

  /*
   * A channel opened on the file for reading.
   */
  private FileChannel channel;

  /*
   * A byte buffer.
   */
  private byte[] buffer;

  /*
   * The current position in the file.
   */
  protected long position;

  /*
   * The size of the byte buffer.
   */
  private static final int bufferSize = 8;

  /**
   * Constructor.  The name of the file is stored and the file is opened.
   *
   * @param file_ The file to read.
   *
   * @throws FileNotFoundException If the target file is not found.
   */
  public FileLE(File file_) throws FileNotFoundException {
    path = file_.getAbsolutePath();

    file = new RandomAccessFile(file_, "");
    channel = file.getChannel();

    buffer = new byte[8];
    position = 0L;
  }

  /*
   * Returns the path to the file.
   */
  @Override
  public String getStreamName() {
    return path;
  }

  /**
   * Closes the file.
   */
  @Override
  public void close() throws Exception {
    try {
      if (file != null) {
        file.close();
      }
    } catch (Exception ex) {
      throw asException(ex);
    }
  }

  /*
   * Copies bytes out of the stream.
   */
  @Override
  protected byte[] copyBytes(int len) throws IOException {

    assert len <= bufferSize;

    readBytes(ByteBuffer.wrap(buffer, 0, len));
    return buffer;
  }

  /*
   * Reads the specified number of bytes from the current position
   * in the file.
   */
  @Override
  public void readBytes(ByteBuffer buf) throws IOException {

    int len = buf.remaining();
    channel.read(buf, position);

    position += len;
  }

  /**
   * Reads a string from the stream.
   *
   * @param len The length of the string.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  @Override
  public String readString(int len) throws IOException {
    byte[] bytes = new byte[len];

    channel.read(ByteBuffer.wrap(bytes), position);

    position += len;
    return new String(bytes, charsetName);
  }

  /**
   * Skips forward or backward in the stream.
   *
   * @param delta The number of bytes to skip ahead (+) or back (-).
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  @Override
  public void skip(long delta) throws IOException {
    // no error checking for underflow/overflow
    position += delta;
  }

  /**
   * Jumps to a location in the stream.
   *
   * @param pos The new position in the stream.  Negative values count
   * backward from the end of the stream.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  @Override
  public void seek(long pos) throws IOException {
    // no error checking for underflow/overflow

    // count backward from end of file
    if (pos < 0) {
      pos = file.length() + pos;
    }

    position = pos;
  }

  /**
   * Returns the current position in the stream.
   */
  @Override
  public long tell() {
    return position;
  }

  private static final String charsetName;
  static 
  {
    // decodes the charset name used by readString
    char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++) {
      int k;
      switch (i % 7) {
        case 0:
          k = 117;
          break;
        case 1:
          k = 70;
          break;
        case 2:
          k = 98;
          break;
        case 3:
          k = 26;
          break;
        case 4:
          k = 117;
          break;
        case 5:
          k = 111;
          break;
        default:
          k = 45;
          break;
      }
      cs[i] = (char) (cs[i] ^ (84 ^ k));
    }
    charsetName = new String(cs).intern();
  }

  private static Exception asException(Exception ex) { return ex; }
}
