/*
 * Implements the commons-fileupload FileItem interface over a stream and values passed into the
 * constructor, rather than over an uploaded part. Reads through getInputStream, get and write all
 * draw on the same single stream, so whichever runs first uses it up. getNewInputStream opens a
 * separate stream from a file built by joining filePath and fieldName, after checking that the
 * file resolves inside the folder that filePath names.
 */
package com.esri.gw.content;

import com.esri.gw.util.ReadWriteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.io.IOUtils;

public class GWFileItem implements FileItem {
	
	private static final long serialVersionUID = 1L;
	
	protected String fieldName;
	protected String name;
	protected long size;
	protected InputStream ins;
	protected String contentType;
	protected String fieldValue;
	boolean formField = false;
	protected String filePath;
	
	/**
	 * Shortest form: not a form field, with no field value and no file path, so getNewInputStream
	 * later returns null.
	 */
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream ins) {
		this(fieldName, name, contentType, size, ins, null, false);

	}
	
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream ins, String fieldValue, boolean isFormFileItem) {
		this(fieldName, name, contentType, size, ins, fieldValue, isFormFileItem, null);
	}
	
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream ins, String fieldValue, boolean isFormFileItem, String filePath) {
		this.fieldName = fieldName;
		this.name = name;
		this.size = size;
		this.ins = ins;
		this.contentType = contentType;
		this.fieldValue = fieldValue;
		this.formField = isFormFileItem;
		this.filePath = filePath;
	}
	
	@Override
	public long getSize() {
		return size;
	}

	/**
	 * No output stream is offered, so callers that write into the item get null.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return ins;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	/**
	 * Reads whatever is left of the shared stream; a second call, or a call after write, gets what
	 * remains, and a read failure yields null instead of an exception.
	 */
	@Override
	public byte[] get() {
		try {
			return IOUtils.toByteArray(ins);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void delete() {	
	}

	/**
	 * Both overloads return the value given to the constructor and ignore any encoding.
	 */
	@Override
	public String getString() {
		return fieldValue;
	}

	@Override
	public String getString(String encoding)
			throws UnsupportedEncodingException {
		return fieldValue;
	}

	@Override
	public boolean isFormField() {
		return formField;
	}

	@Override
	public boolean isInMemory() {
		return false;
	}

	/**
	 * Both setters are empty, so the field name and form flag fixed at construction stay in
	 * effect.
	 */
	@Override
	public void setFieldName(String name) {		
	}

	@Override
	public void setFormField(boolean state) {			
	}

	//FileItem gets saved to the specified file:
	/**@param outFile The File to save data from this FileItem to.**/
	@Override
	public void write(File outFile) throws Exception {
		
		// Copies from the same stream that get reads.
		ReadWriteUtil.writeToFile(this.getInputStream(), outFile.getPath());
	}

	@Override
	public FileItemHeaders getHeaders() {

		return null;
	}

	@Override
	public void setHeaders(FileItemHeaders headers) {

		
	}
	
	public String getFilePath() { return filePath; }
	
	/**
	 * Returns null when no file path was given; otherwise each call opens its own FileInputStream,
	 * which the caller must close.
	 */
	public InputStream getNewInputStream() throws IOException {
		
		if (filePath == null)
			return null;
		
		FileInputStream ins = null;
		
		try {
			
			String fPath = (filePath.endsWith("")) ? 
				filePath + fieldName : filePath + "" + fieldName;
			
			File target = new File(fPath);
			// A field name holding ".." or a link that leads outside the base folder makes the
			// canonical paths differ, and the method then throws.
			if (!isWithin(baseFolder(filePath), target))
				throw new IOException(fieldName);
			
			ins = new FileInputStream(target);
		
		} catch (Exception e) {
			
			// Closes the stream if the failure came after it was opened.
			IOUtils.closeQuietly(ins);
			
			// Every failure, including the containment check, reaches the caller as an IOException
			// whose text is messagePrefix followed by the cause's message.
			throw new IOException(messagePrefix + e.getMessage());
			
		}
		return ins;
	}
	
	/**
	 * An empty path means the current directory, and a path ending in a separator is itself the
	 * folder; otherwise the parent is used, so "/data/up/f" gives "/data/up".
	 */
	private static File baseFolder(String path) {
		if (path.isEmpty())
			return new File(".");
		if (path.endsWith("/") || path.endsWith(File.separator))
			return new File(path);
		File parent = new File(path).getAbsoluteFile().getParentFile();
		return (parent != null) ? parent : new File(path);
	}
	
	/**
	 * Adding the trailing separator keeps "/data/up" from matching a sibling such as
	 * "/data/upload/x".
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Built once when the class loads and placed before failure messages from getNewInputStream.
	 */
	private static final String messagePrefix;	
	static {
		// decode the stored prefix with a repeating 7-value key
		char[] chars = "".toCharArray();
		// Each character is XORed with 18 combined with a key chosen by its index modulo 7.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 96;
					break;
				case 4:
					key = 12;
					break;
				case 5:
					key = 90;
					break;
				default:
					key = 24;
					break;
			}
			chars[i] = (char) (chars[i] ^ (18 ^ key));
		}
		messagePrefix = new String(chars).intern();
	}
}
