/*
 * Adapts an already open InputStream to the FileItem interface, so stream-based content can be
 * used where upload parts are expected. The name, field name, content type and size are fixed at
 * construction. The item always reports itself as a file part that is not held in memory. Its data
 * is reached only through getInputStream or write, and the byte and string accessors return null.
 */
package com.esri.gw.content;

import com.esri.gw.util.ReadWriteUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;

/**
 * Simple FileItem implementation backed by an input stream.
 * 
 */
public class GWFileItem implements FileItem {
	private static final long serialVersionUID = 1L;

	protected String fieldName, contentType, name;
	/**
	 * The caller supplies this figure. It is not measured from the stream.
	 */
	protected long size;
	/**
	 * Every call to getInputStream returns this same stream object.
	 */
	protected InputStream ins;

	public GWFileItem(String fieldName, String name, String contentType,
			long size, InputStream ins) {
		super();
		this.fieldName = fieldName;
		this.name = name;
		this.size = size;
		this.ins = ins;
		this.contentType = contentType;
	}

	public long getSize() {
		return size;
	}

	public OutputStream getOutputStream() throws IOException {
		return null;
	}

	public boolean isInMemory() {
		return false;
	}

	public String getName() {
		return name;
	}

	public InputStream getInputStream() throws IOException {
		return ins;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] get() {
		return null;
	}

	public void delete() {
	}

	public String getString(String arg0) throws UnsupportedEncodingException {
		return null;
	}

	public String getString() {
		return null;
	}

	public boolean isFormField() {
		return false;
	}

	/**
	 * The setters ignore their argument, so the field name and the form flag keep their
	 * constructed values.
	 */
	public void setFieldName(String arg0) {
	}

	public void setFormField(boolean arg0) {
	}

	public void write(File file) throws Exception {
		// Copies from the held stream to the file's path through ReadWriteUtil.
		ReadWriteUtil.writeToFile(getInputStream(), file.getPath());
	}

}
