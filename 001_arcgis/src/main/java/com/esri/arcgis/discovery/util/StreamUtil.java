/*
 * Static helpers that move data between streams, byte arrays and strings, decoding and encoding
 * text with charsets named in stringTable. The read methods drain a stream into memory and leave
 * it open. The write and copy methods flush and then close the streams they are given, except
 * writeToStreamNoClose, which only flushes. The static initializer fills stringTable when the
 * class loads, so every message and charset lookup reads it after it is set.
 */
package com.esri.arcgis.discovery.util;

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

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Decodes the whole stream with the charset named by stringTable[3], reading up to 1024 chars
	 * per pass until read returns -1. The stream is not closed.
	 */
	public static String readStringFromStream(InputStream is) throws Exception {
		if (is == null)
			throw new NullPointerException(stringTable[2]);
		InputStreamReader inReader = new InputStreamReader(is, stringTable[3]);
		BufferedReader reader = new BufferedReader(inReader);
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[BUFFER_SIZE];
		int read;
		while ((read = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {
			builder.append(buffer, 0, read);
		}
		String result = builder.toString();
		return result;

	}

	/**
	 * A negative bufferSize chooses the chunk size: a FileInputStream's available() count,
	 * otherwise 1024. A zero size, whether passed in or returned by available() for an empty file,
	 * gives an empty array without reading.
	 */
	public static byte[] readBytesFromStream(InputStream is, int bufferSize)
			throws Exception {
		if (is == null)
			throw new NullPointerException(stringTable[0]);
		if (bufferSize < 0) {
			if (is instanceof FileInputStream)
				bufferSize = ((FileInputStream) is).available();
			else
				bufferSize = BUFFER_SIZE;
		}
		if (bufferSize == 0)
			return new byte[0];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int read;
			BufferedInputStream bin = new BufferedInputStream(is, 65535);
			BufferedOutputStream bos = new BufferedOutputStream(baos, 65535);
			byte[] buffer = new byte[bufferSize];
			while ((read = bin.read(buffer, 0, bufferSize)) != -1) {
				bos.write(buffer, 0, read);
			}

			// Flushing pushes bytes still held in bos into baos; without it, toByteArray would
			// miss the tail.
			bos.flush();

			byte[] results = baos.toByteArray();
			return results;
		} finally {
			try {
				baos.close();
			} catch (Exception ex) {
			}
		}
	}

	public static byte[] readBytesFromStream(InputStream is) throws Exception {
		return readBytesFromStream(is, -1);
	}

	/**
	 * Encodes with the charset named by stringTable[5], then closes both the wrapper and out, so
	 * out cannot be written again.
	 */
	public static void writeStringToStream(String str, OutputStream out)
			throws Exception {
		if (out == null || str == null)
			throw new NullPointerException(stringTable[4]);
		BufferedOutputStream bout = new BufferedOutputStream(out);
		Charset charset = Charset.forName(stringTable[5]);
		bout.write(str.getBytes(charset));
		bout.flush();
		bout.close();
		out.close();
	}

	public static void writeBytesToStream(byte[] bytes, OutputStream out)
			throws Exception {
		if (out == null || bytes == null)
			throw new NullPointerException(stringTable[6]);
		BufferedOutputStream bout = new BufferedOutputStream(out);
		bout.write(bytes);
		bout.flush();
		bout.close();
		out.close();
	}

	/**
	 * Copies in 1024-byte chunks through buffered wrappers; closing bos and bis also closes output
	 * and input.
	 */
	public static void writeToStream(InputStream input, OutputStream output)
			throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedOutputStream bos = new BufferedOutputStream(output);
		BufferedInputStream bis = new BufferedInputStream(input);
		int count = 0;
		while ((count = bis.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		bos.flush();
		bos.close();
		bis.close();

	}

	public static void writeToStreamNoBuffer(InputStream input,
			OutputStream output) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * Uses an 8192-byte buffer and only flushes, so both streams stay open for the caller.
	 */
	public static void writeToStreamNoClose(InputStream input,
			OutputStream output) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE * 8];
		int count = 0;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		output.flush();
	}

	public static InputStream convertToStream(String data) throws Exception {
		// Encodes with the charset named by stringTable[1]; a null data throws
		// NullPointerException from getBytes.
		InputStream in = new ByteArrayInputStream(data.getBytes(stringTable[1]));
		return in;
	}

	private static final String decodedText;
	// Messages and charset names used by the methods above
	private static final String[] stringTable = new String[7];
	static {
		String[] out = stringTable;
		String in = "";
		decodedText = in.intern();
		in = "";
		out[0] = in.intern();
		in = "";
		out[1] = in.intern();
		in = "";
		out[2] = in.intern();
		in = "";
		out[3] = in.intern();
		in = "";
		out[4] = in.intern();
		in = "";
		out[5] = in.intern();
		in = "";
		out[6] = in.intern();
	}

}
