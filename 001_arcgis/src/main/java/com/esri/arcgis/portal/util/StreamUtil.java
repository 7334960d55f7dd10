/*
 * Provides whole-stream reads into a String or byte array, writes of strings or bytes to an output
 * stream, stream-to-stream copying, and wrapping a string as an in-memory stream. The charset
 * names and exception messages these methods use come from the messages table, which the static
 * block fills once when the class is initialized. The write and copy methods close the streams
 * they are given, so a caller cannot keep using them afterwards. The one-argument
 * readBytesFromStream passes -1 to the two-argument form so that it picks the chunk size itself.
 */
package com.esri.arcgis.portal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StreamUtil {
  private static final String[] messages;
  private static final int bufferSize = 1024;
  private static final String unusedText;

  /**
   * Decodes the whole stream as text with the charset named by messages[4], reading up to 1024
   * chars at a time; the caller's stream is not closed here.
   */
  public static String readStringFromStream(InputStream inStream) throws Exception {
    if (inStream == null) {
      throw new NullPointerException(messages[3]);
    }
    try {
      InputStreamReader isr = new InputStreamReader(inStream, messages[4]);
      BufferedReader br = new BufferedReader(isr);
      StringBuilder sb = new StringBuilder();
      char[] readSet = new char[1024];
      int size;
      // read returns -1 only at end of stream; a shorter count is normal, and only that many chars
      // are appended.
      while ((size = br.read(readSet, 0, 1024)) != -1) {
        sb.append(readSet, 0, size);
      }
      String str = sb.toString();
      return str;
    } catch (Exception e) {
      throw e;
    }
  }

  public static byte[] readBytesFromStream(InputStream inStream) throws Exception {
    return readBytesFromStream(inStream, -1);
  }

  /**
   * length sets the size of each read chunk, not a limit on total bytes: the loop always reads to
   * end of stream, and a negative value means choose a size automatically.
   */
  public static byte[] readBytesFromStream(InputStream inStream, int length) throws Exception {
    if (inStream == null) {
      throw new NullPointerException(messages[2]);
    }
    try {
      if (length < 0) {
        // For a file, available() gives the bytes remaining, so one chunk usually covers it; for
        // example, a 5000-byte file gets a 5000-byte buffer. Other streams use 1024.
        if (inStream instanceof FileInputStream) {
          length = ((FileInputStream) inStream).available();
        } else {
          length = 1024;
        }
      }

      // A zero size returns an empty array without reading, which is what an empty file produces
      // through available().
      if (length == 0) {
        return new byte[]{};
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        int size;
        BufferedInputStream bufferedIn = new BufferedInputStream(inStream, 65535);
        BufferedOutputStream bufferedOut = new BufferedOutputStream(out, 65535);
        byte[] readSet = new byte[length];
        while ((size = bufferedIn.read(readSet, 0, length)) != -1) {
          bufferedOut.write(readSet, 0, size);
        }
        // Flushing moves bytes still held in the 65535-byte buffer into out; without it, the end
        // of the data could be missing from toByteArray.
        bufferedOut.flush();
        return out.toByteArray();
      } finally {
        // Closing a ByteArrayOutputStream has no effect, and any failure is ignored so it cannot
        // replace the result or the original exception.
        try {
          out.close();
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  public static void writeStringToStream(String data, OutputStream outStream) throws Exception {
    try {
      if (outStream == null || data == null) {
        throw new NullPointerException(messages[5]);
      }
      OutputStream bufferedOut = new BufferedOutputStream(outStream);
      // The bytes use the charset named by messages[6]; Charset.forName throws before anything is
      // written if that name is not supported.
      bufferedOut.write(data.getBytes(Charset.forName(messages[6])));
      bufferedOut.flush();
      bufferedOut.close();
      outStream.close();
    } catch (Exception e) {
      throw e;
    }
  }

  public static void writeBytesToStream(byte[] data, OutputStream outStream) throws Exception {
    try {
      if (outStream == null || data == null) {
        throw new NullPointerException(messages[1]);
      }
      OutputStream bufferedOut = new BufferedOutputStream(outStream);

      bufferedOut.write(data);
      bufferedOut.flush();
      bufferedOut.close();
      outStream.close();
    } catch (Exception e) {
      throw e;
    }
  }

  public static void writeToStream(InputStream inStream, OutputStream outStream) throws Exception {
    byte[] readSet = new byte[1024];
    OutputStream bufferedOut = new BufferedOutputStream(outStream);
    BufferedInputStream bufferedIn = new BufferedInputStream(inStream);
    int size;
    while ((size = bufferedIn.read(readSet)) != -1) {
      bufferedOut.write(readSet, 0, size);
    }
    bufferedOut.flush();
    bufferedOut.close();
    bufferedIn.close();
  }

  /**
   * Runs the same copy loop as writeToStream, but each chunk goes straight to outStream with no
   * extra buffer; both streams are closed at the end.
   */
  public static void writeToStreamNoBuffer(InputStream inStream, OutputStream outStream) throws Exception {
    byte[] readSet = new byte[1024];
    int size;
    while ((size = inStream.read(readSet)) != -1) {
      outStream.write(readSet, 0, size);
    }
    outStream.flush();
    outStream.close();
    inStream.close();
  }

  public static InputStream convertToStream(String data) throws Exception {
    // Encodes data with the charset named by messages[0]; passing a null data throws
    // NullPointerException.
    return new ByteArrayInputStream(data.getBytes(messages[0]));
  }

  // Each character is XORed with a repeating five-value key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // i % 5 cycles through the key, so indexes 0, 5 and 10 use 47, indexes 1 and 6 use 56, and
      // so on.
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 107;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern returns the canonical instance, so equal decoded strings share one object.
    return new String(chars).intern();
  }

  static {
    // Runs at class initialization, before any method can read messages; indexes 0 to 6 are the
    // ones the methods use.
    unusedText = decode("");
    messages = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };
  }
}
