/*
 * Abstract little-endian reader where subclasses supply byte copying, string reading and
 * positioning. readU64, readU32 and readU16 build unsigned integers from copyBytes results, least
 * significant byte first.
 */
package com.esri.gw.util.zip;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class BinaryStreamLE
{
  public abstract void readBytes( ByteBuffer destination )
    throws IOException;
  
  protected abstract byte[] copyBytes( int length )
    throws IOException;
  
  public abstract String readString( int length )
    throws IOException;
  
  public abstract void skip( long nbytes )
    throws IOException;
  
  public abstract void seek( long byteIndex )
    throws IOException;
  
  public abstract long tell();
  
  public abstract String getStreamName();
  
  public long readU64()
    throws IOException
  {
    // Byte 0 is least significant, so bytes 01 00 00 00 00 00 00 00 yield 1.
    byte[] bytes = copyBytes( 8 );
    return
      (((long)bytes[ 7 ] & 0xffL) << 56) |
      (((long)bytes[ 6 ] & 0xffL) << 48) |
      (((long)bytes[ 5 ] & 0xffL) << 40) |
      (((long)bytes[ 4 ] & 0xffL) << 32) |
      (((long)bytes[ 3 ] & 0xffL) << 24) |
      (((long)bytes[ 2 ] & 0xffL) << 16) |
      (((long)bytes[ 1 ] & 0xffL) << 8) |
      (((long)bytes[ 0 ] & 0xffL));
  }
  
  public long readU32()
    throws IOException
  {
    // Masking with 0xffL stops sign extension, so bytes FF FF FF FF give 4294967295 rather than
    // -1.
    byte[] bytes = copyBytes( 4 );
    return
      (((long)bytes[ 3 ] & 0xffL) << 24) |
      (((long)bytes[ 2 ] & 0xffL) << 16) |
      (((long)bytes[ 1 ] & 0xffL) << 8) |
      (((long)bytes[ 0 ] & 0xffL));
  }
  
  public int readU16()
    throws IOException
  {
    byte[] bytes = copyBytes( 2 );
    // The result stays within 0..65535, so the int cast loses nothing; bytes 34 12 give 0x1234.
    return (int)(
      (((long)bytes[ 1 ] & 0xffL) << 8) |
      (((long)bytes[ 0 ] & 0xffL))
    );
  }
  
}
