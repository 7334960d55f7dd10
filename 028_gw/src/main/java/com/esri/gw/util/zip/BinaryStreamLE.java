package com.esri.gw.util.zip;

import com.esri.gw.tools.kml.node.Node;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An abstract base class for byte streams that yield simple types.
 *
 * This class implements methods related to common types, leaving the
 * reading of bytes to the request of derived classes.  All multi-byte
 * integer values are assumed to come in in little-endian order.  The
 * tell/seek methods behave like the similar stream IO methods.
 *
 */
public abstract class BinaryStreamLE implements AutoCloseable {

  /*
   * Returns the name of the stream.
   */
  public abstract String getStreamName();

  /**
   * Reads UINT64 little-endian numbers from the stream.
   *
   * @return The next 64-bit value.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public long readU64() throws IOException {
    byte[] bytes = null;
    long n = 0;

    bytes = copyBytes(8);
    @SuppressWarnings("unused")
    Node[] nodes = ZipUtil.getNodes();

    n = (long) (bytes[7] & 0xff) << 56;
    n |= (long) (bytes[6] & 0xff) << 48;
    n |= (long) (bytes[5] & 0xff) << 40;
    n |= (long) (bytes[4] & 0xff) << 32;
    n |= (long) (bytes[3] & 0xff) << 24;
    n |= (long) (bytes[2] & 0xff) << 16;
    n |= (long) (bytes[1] & 0xff) << 8;
    n |= (bytes[0] & 0xff);

    if (Node.getMarker() == null) {
      ZipUtil.setNodes(new Node[5]);
    }
    return n;
  }

  /**
   * Reads UINT32 little-endian numbers from the stream.
   *
   * @return The next 32-bit value.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public long readU32() throws IOException {
    byte[] bytes = null;

    bytes = copyBytes(4);
    return ((bytes[3] & 0xffL) << 24) | ((bytes[2] & 0xffL) << 16)
       | ((bytes[1] & 0xffL) << 8) | ((bytes[0] & 0xffL));
  }

  /**
   * Reads UINT16 little-endian numbers from the stream.
   *
   * @return The next 16-bit value.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public int readU16() throws IOException {
    byte[] bytes = null;

    bytes = copyBytes(2);
    return (int) (((bytes[1] & 0xffL) << 8) | ((bytes[0] & 0xffL)));
  }

  /**
   * Reads a number of bytes from the stream.
   *
   * @param buf The buffer that receives the bytes.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public abstract void readBytes(ByteBuffer buf) throws IOException;

  /**
   * Reads a string from the stream.
   *
   * @param len The length of the string.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public abstract String readString(int len) throws IOException;

  /**
   * Skips forward or backward in the stream.
   *
   * @param delta The number of bytes to skip ahead (+) or back (-).
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public abstract void skip(long delta) throws IOException;

  /**
   * Jumps to a location in the stream.
   *
   * @param pos The new position in the stream.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  public abstract void seek(long pos) throws IOException;

  /**
   * Returns the current position in the stream.
   */
  public abstract long tell();

  /**
   * Copies bytes out of the stream and returns them.
   *
   * @param len The number of bytes to copy.
   *
   * @throws java.io.IOException If an I/O error occurs.
   */
  protected abstract byte[] copyBytes(int len) throws IOException;
}
