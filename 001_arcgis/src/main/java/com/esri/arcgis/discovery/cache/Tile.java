/*
 * Serves one map tile's bytes as an InputStream from one of two sources: a FileChannel read
 * directly, or a delegate stream that is passed in or built in memory from a
 * CacheRandomAccessFile. The channelBacked flag, set only by the RandomAccessFile constructor,
 * routes every read, skip, mark, reset, available and close call to one source or the other. In
 * channel mode, remainingLength caps what reads may return and counts down as they succeed.
 * Content type, length and modification time travel with the bytes for the caller.
 */
package com.esri.arcgis.discovery.cache;

import com.esri.arcgis.discovery.util.Args;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class Tile extends InputStream
{
  private String contentType = null;
  private byte[] header = new byte[0];
  private InputStream stream = null;
  private FileChannel fileChannel = null;
  private boolean channelBacked = false;
  private long contentLength = 0L;
  private long remainingLength = 0L;
  private long lastModifiedDateTime = 0L;
  
  public Tile(InputStream stream, String contentType, long contentLength, long lastModifiedDateTime)
  {
    Args.checkForNull(new Object[] { stream, contentType });
    this.stream = stream;
    this.contentType = contentType;
    this.contentLength = contentLength;
    this.lastModifiedDateTime = lastModifiedDateTime;
  }
  
  public Tile(RandomAccessFile file, long length, String contentType, long lastModifiedDateTime)
  {
    Args.checkForNull(new Object[] { file, contentType });
    this.fileChannel = file.getChannel();
    this.channelBacked = true;
    // A negative length leaves contentLength and remainingLength at 0, so every channel-mode read
    // reports end of stream at once.
    if (length >= 0L)
    {
      this.contentLength = length;
      this.remainingLength = this.contentLength;
    }
    this.contentType = contentType;
    this.lastModifiedDateTime = lastModifiedDateTime;
  }
  
  public Tile(CacheRandomAccessFile file, String contentType, long lastModifiedDateTime)
  {
    Args.checkForNull(new Object[] { file, contentType });
    byte[] byteArray = new byte[0];
    try
    {
      // The whole file is read into memory and closed here, so later reads do not touch the file;
      // an IOException surfaces as an unchecked RuntimeException.
      byteArray = file.read();
      file.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    this.stream = new ByteArrayInputStream(byteArray);
    this.contentType = contentType;
    this.contentLength = byteArray.length;
    this.lastModifiedDateTime = lastModifiedDateTime;
  }
  
  public Tile(CacheRandomAccessFile file, long offset, long length, String contentType)
    throws IOException
  {
    Args.checkForNull(new Object[] { file, contentType });
    byte[] byteArray = new byte[0];
    try
    {
      // Passes offset and offset + length as the range bounds, e.g. 100 and 150 for offset 100 and
      // length 50.
      byteArray = file.read(offset, offset + length);
      file.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    this.stream = new ByteArrayInputStream(byteArray);
    // Keeps the first four bytes for calculateContentType; Arrays.copyOfRange pads with zeros when
    // fewer than four bytes came back.
    this.header = Arrays.copyOfRange(byteArray, 0, 4);
    // Records the requested length, not byteArray.length.
    this.contentLength = length;
    this.contentType = contentType;
    
    this.lastModifiedDateTime = file.lastModified();
  }
  
  public long getLastModifiedDateTime()
  {
    return this.lastModifiedDateTime;
  }
  
  public void setLastModifiedDateTime(long lastModifiedDateTime)
  {
    this.lastModifiedDateTime = lastModifiedDateTime;
  }
  
  public String getContentType()
  {
    return this.contentType;
  }
  
  public long getContentLength()
  {
    return this.contentLength;
  }
  
  @Override
  public int read()
    throws IOException
  {
    if (!this.channelBacked) {
      return this.stream.read();
    }
    // Allocates a one-byte buffer per call. The & 0xFF below maps the signed byte to 0..255, so a
    // 0xFF byte is not mistaken for the -1 end marker.
    ByteBuffer single = ByteBuffer.allocate(1);
    if (this.remainingLength > 0L && this.fileChannel.read(single) > 0) {
      this.remainingLength--;
      return single.get(0) & 0xFF;
    }
    return -1;
  }
  
  @Override
  public int read(byte[] buffer)
    throws IOException, NullPointerException
  {
    return read(buffer, 0, buffer.length);
  }
  
  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException, NullPointerException
  {
    if (!this.channelBacked) {
      return this.stream.read(buffer, offset, length);
    }
    // Clamps the request to the bytes left, e.g. with 100 remaining a 4096-byte request reads at
    // most 100. With none left, the wrapped buffer is empty, nothing is read and -1 is returned.
    if (this.remainingLength <= length) {
      length = (int)this.remainingLength;
    }
    ByteBuffer[] bufferObj = { ByteBuffer.wrap(buffer, offset, length) };
    
    long bytesRead = this.fileChannel.read(bufferObj);
    // Detect the content type from the PNG signature in the first chunk.
    if ((offset == 0) && 
      (this.contentType.equalsIgnoreCase(this.strings[3]))) {
      // -119, 80, 78 and 71 are the signed bytes 0x89, 'P', 'N', 'G' that open every PNG file.
      if ((buffer[0] == -119) && (buffer[1] == 80) && (buffer[2] == 78) && (buffer[3] == 71)) {
        this.contentType = this.strings[4];
      } else {
        this.contentType = this.strings[5];
      }
    }
    // Only positive counts reduce remainingLength; the channel's -1 at end of file must not add
    // bytes back.
    if (bytesRead > 0L) {
      this.remainingLength -= bytesRead;
    }
    return bytesRead > 0L ? (int)bytesRead : -1;
  }
  
  @Override
  public int available()
    throws IOException
  {
    if (!this.channelBacked) {
      return this.stream.available();
    }
    return (int)this.remainingLength;
  }
  
  @Override
  public void close()
    throws IOException
  {
    // Only the resource for the active mode is closed, since a channel-backed tile has no delegate
    // stream.
    if (this.channelBacked)
    {
      this.fileChannel.close();
      return;
    }
    super.close();
    this.stream.close();
  }
  
  @Override
  public synchronized void mark(int readlimit)
  {
    if (!this.channelBacked) {
      this.stream.mark(readlimit);
    }
  }
  
  @Override
  public boolean markSupported()
  {
    if (this.channelBacked) {
      return false;
    }
    return this.stream.markSupported();
  }
  
  @Override
  public synchronized void reset()
    throws IOException
  {
    // Channel mode ignores any mark and always rewinds the channel to position 0.
    if (this.channelBacked)
    {
      this.fileChannel.position(0L);
      return;
    }
    this.stream.reset();
  }
  
  @Override
  public long skip(long skipPosLong)
    throws IOException
  {
    long posLong;
    if (this.channelBacked)
    {
      // In channel mode the skip distance is limited to Integer.MAX_VALUE and the value returned
      // is the channel's new absolute position. In stream mode it is the delegate's count of bytes
      // skipped.
      if (skipPosLong > 2147483647L) {
        throw new IOException(this.strings[0]);
      }
      posLong = this.fileChannel.position(this.fileChannel.position() + skipPosLong).position();
    }
    else
    {
      posLong = this.stream.skip(skipPosLong);
    }
    return posLong;
  }
  
  public FileChannel getFileChannel()
  {
    return this.fileChannel;
  }
  
  public void calculateContentType()
  {
    // Reads header, which only the offset-and-length constructor fills. For tiles from the other
    // constructors header is zero-length, and header[0] throws ArrayIndexOutOfBoundsException.
    if ((this.header[0] == -119) && (this.header[1] == 80) && (this.header[2] == 78) && (this.header[3] == 71)) {
      this.contentType = this.strings[2];
    } else {
      this.contentType = this.strings[1];
    }
  }
  
  private static final String[] strings;
  
  // Decodes the XOR-encoded string table.
  static
  {
    // Decodes with the same loop as the other string tables, using keys 4, 113, 73, 55 and 101 by
    // position % 5. The default case fills slot 0, steps 0 to 3 fill slots 1 to 4, and step 4
    // fills slot 5 and assigns the table to strings.
    String[] table = new String[6];
    String[] target = table;
    int index = 0;
    String encoded = "";
    int nextStep = -1;
    decode: while (true) {
      int step = nextStep;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int done;
      if (length == 1) {
        done = 0;
      } else {
        done = 1;
      }
      while (true) {
        if (done == 0) {
          char[] work = buffer;
          int slot = pos;
          while (true) {
            char ch = work[slot];
            int key;
            switch (pos % 5) {
              case 0:
                key = 4;
                break;
              case 1:
                key = 113;
                break;
              case 2:
                key = 73;
                break;
              case 3:
                key = 55;
                break;
              default:
                key = 101;
                break;
            }
            work[slot] = (char) (ch ^ key);
            pos++;
            if ((limit = limit) != 0) {
              break;
            }
            work = buffer;
            slot = limit;
          }
          done = 1;
          continue;
        }
        if ((limit = limit) <= pos) {
          String value = new String(buffer).intern();
          int end = limit;
          switch (step) {
            case 0:
              target[index] = value;
              target = table;
              index = 2;
              encoded = "";
              nextStep = 1;
              continue decode;
            case 1:
              target[index] = value;
              target = table;
              index = 3;
              encoded = "";
              nextStep = 2;
              continue decode;
            case 2:
              target[index] = value;
              target = table;
              index = 4;
              encoded = "";
              nextStep = 3;
              continue decode;
            case 3:
              target[index] = value;
              target = table;
              index = 5;
              encoded = "";
              nextStep = 4;
              continue decode;
            case 4:
              target[index] = value;
              strings = table;
              break decode;
            default:
              target[index] = value;
              target = table;
              index = 1;
              encoded = "";
              nextStep = 0;
              continue decode;
          }
        }
        done = 0;
      }
    }
  }
}
