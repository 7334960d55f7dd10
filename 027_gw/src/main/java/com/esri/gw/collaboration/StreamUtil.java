/*
 * Static helpers that read a whole stream into a string or byte array and copy strings, byte
 * arrays or other streams to an output stream. Charset names and null-argument messages come from
 * the messages array built once in the static block. The write and copy helpers close the streams
 * they are given, so callers must not reuse them afterwards, while the read helpers leave the
 * input open.
 */
package com.esri.gw.collaboration;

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
	private static final String stringValue;

	/**
	 * Chunk size used by readBytesFromStream when no size is given and the stream is not a
	 * FileInputStream.
	 */
	private static final int bufferSize = 1024;

	private static final String[] messages;

	static {
		String[] stringsArray = new String[7];
		stringValue = decode("").intern();
		stringsArray[0] = decode("").intern();
		stringsArray[1] = decode("").intern();
		stringsArray[2] = decode("").intern();
		stringsArray[3] = decode("").intern();
		stringsArray[4] = decode("").intern();
		stringsArray[5] = decode("").intern();
		stringsArray[6] = decode("").intern();
		messages = stringsArray;
	}

	/**
	 * Decodes with the charset named by messages[2], reading up to 1024 chars at a time until end
	 * of stream; a null stream raises NullPointerException with messages[3].
	 */
	public static String readStringFromStream(InputStream inStream) throws Exception {
		try {
			if (inStream == null) {
				throw new NullPointerException(messages[3]);
			}
			InputStreamReader inReader = new InputStreamReader(inStream, messages[2]);
			BufferedReader reader = new BufferedReader(inReader);
			StringBuilder builder = new StringBuilder();
			char[] charArray = new char[1024];
			int readCount;
			while ((readCount = reader.read(charArray, 0, 1024)) != -1) {
				builder.append(charArray, 0, readCount);
				if (CollaborationManager.flag) {
					break;
				}
			}

			return builder.toString();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * streamSize sets the read chunk, not a limit: a 25-byte stream with streamSize 10 is read as
	 * 10, 10 and 5 bytes and all 25 are returned. A negative size becomes available() for a
	 * FileInputStream or 1024 otherwise; a size of zero, including a FileInputStream reporting
	 * nothing available, returns an empty array without reading.
	 */
	public static byte[] readBytesFromStream(InputStream inStream, int streamSize) throws Exception {
		int contentLength = streamSize;
		try {
			if (inStream == null) {
				throw new NullPointerException(messages[1]);
			}
			if (contentLength < 0) {
				if (inStream instanceof FileInputStream) {
					contentLength = ((FileInputStream) inStream).available();
				} else {
					contentLength = bufferSize;
				}
			}
			if (contentLength == 0) {
				return new byte[0];
			}
		} catch (Exception e) {
			throw e;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {

			BufferedInputStream reader = new BufferedInputStream(inStream, 65535);
			BufferedOutputStream writer = new BufferedOutputStream(outStream, 65535);
			byte[] buffer = new byte[contentLength];
			int readCount;
			while ((readCount = reader.read(buffer, 0, contentLength)) != -1) {
				writer.write(buffer, 0, readCount);
				if (CollaborationManager.flag) {
					break;
				}
			}
			// Moves bytes still held in the buffered writer into outStream before its contents are
			// copied out.
			writer.flush();
			return outStream.toByteArray();
		} finally {
			try {
				// Closing a ByteArrayOutputStream does not affect the array already returned; any
				// failure here is ignored.
				outStream.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A size of -1 makes the two-argument form pick the chunk size itself.
	 */
	public static byte[] readBytesFromStream(InputStream inStream) throws Exception {
		return readBytesFromStream(inStream, -1);
	}

	/**
	 * Encodes with the charset named by messages[5], then closes both the wrapper and outStream;
	 * either argument being null raises NullPointerException with messages[4].
	 */
	public static void writeStringToStream(String source, OutputStream outStream) throws Exception {
		try {
			if ((outStream == null) || (source == null))
				throw new NullPointerException(messages[4]);
		} catch (Exception e) {
			throw e;
		}

		BufferedOutputStream writer = new BufferedOutputStream(outStream);
		writer.write(source.getBytes(Charset.forName(messages[5])));
		writer.flush();
		writer.close();
		outStream.close();
	}

	/**
	 * Closes outStream after writing, so it cannot take further writes.
	 */
	public static void writeBytesToStream(byte[] source, OutputStream outStream) throws Exception {
		try {
			if ((outStream == null) || (source == null))
				throw new NullPointerException(messages[0]);
		} catch (Exception e) {
			throw e;
		}

		BufferedOutputStream writer = new BufferedOutputStream(outStream);
		writer.write(source);
		writer.flush();
		writer.close();
		outStream.close();
	}

	/**
	 * Copies in 1024-byte chunks until end of input, then closes both streams; the loop stops
	 * after the first chunk when CollaborationManager.flag is set.
	 */
	public static void writeToStream(InputStream inStream, OutputStream outStream) throws Exception {
		byte[] buf = new byte[1024];
		int bytesRead;
		BufferedOutputStream output = new BufferedOutputStream(outStream);

		BufferedInputStream input = new BufferedInputStream(inStream);
		while ((bytesRead = input.read(buf)) != -1) {
			output.write(buf, 0, bytesRead);
			if (CollaborationManager.flag) {
				break;
			}
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * Same copy as writeToStream but on the raw streams, leaving any buffering to the stream types
	 * the caller passes.
	 */
	public static void writeToStreamNoBuffer(InputStream inStream, OutputStream outStream) throws Exception {
		byte[] buf = new byte[1024];
		int bytesRead;
		while ((bytesRead = inStream.read(buf)) != -1) {
			outStream.write(buf, 0, bytesRead);
			if (CollaborationManager.flag) {
				break;
			}
		}
		outStream.flush();
		outStream.close();
		inStream.close();
	}

	/**
	 * Encodes plain with the charset named by messages[6]; the returned stream holds the whole
	 * encoded string in memory.
	 */
	public static InputStream convertToStream(String plain) throws Exception {
		return new ByteArrayInputStream(plain.getBytes(messages[6]));
	}

	// Reverses the XOR encoding applied to the embedded string constants.
	private static String decode(String encoded) {
		int[] key = { 62, 1, 35, 95, 45 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars);
	}
}
