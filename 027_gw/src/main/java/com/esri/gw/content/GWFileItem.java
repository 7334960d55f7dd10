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

/**
 * <code>FileItem</code> built from supplied file properties and an 
 * <code>InputStream</code>.
 */
public class GWFileItem implements FileItem {

	private static final long serialVersionUID = 1L;
	protected String fieldName;// field name, also for normal form fields
	protected String name;// Name of file
	protected long size;
	protected InputStream ins;
	protected String contentType; // Content-Type for the file
	protected String fieldValue;// Value of field for normal fields
	boolean formField = false;// Whether its a normal form field or a file
	protected String filePath;// should be full filepath to be written with.
	private final static String errorPrefix;

	// string is stored XOR-encoded
	static {
		char[] chars = "".toCharArray();
		char[] key = {13, 63, 124, 108, 75};
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key[i % 5];
		}
		errorPrefix = new String(chars).intern();
	}

	/**
	 * Class constructor that accepts file (and form field) properties for use 
	 * in constructing an apache-commons-over-http/browser/client style 
	 * <code>FileItem</code>.
	 * 
	 * @param fieldName Key (or parameter name) of the petition.
	 * @param name Name of the original file
	 * @param contentType MIME type of the file
	 * @param size Length of the file, in bytes
	 * @param inputStream <code>InputStream</code> from which the file contents 
	 * can be read 
	 */
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream inputStream) {
		this(fieldName, name, contentType, size, inputStream, null, false);
	}

	/**
   * Class constructor that accepts file and value properties for use in 
   * constructing a normal apache-commons-over-http/browser/client style 
   * <code>FileItem</code>.
   * 
   * @param fieldName Key (or parameter name) of the petition.
   * @param name Name of the original file
   * @param contentType MIME type of the file
   * @param size Length of the file, in bytes
   * @param inputStream <code>InputStream</code> from which the file contents 
   * can be read
   * @param value Content of the file
   * @param formField Determines if the file is actually a file or a regular 
   * form field
	 */
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream inputStream, String value, boolean formField) {
		this(fieldName, name, contentType, size, inputStream, value, formField, null);
	}

	/**
	 * Class constructor that accepts file and value properties for use in 
	 * constructing a normal apache-commons-over-http/browser/client style 
	 * <code>FileItem</code>.
	 * 
	 * @param fieldName Key (or parameter name) of the petition.
	 * @param name Name of the original file
	 * @param contentType MIME type of the file
	 * @param size Length of the file, in bytes
	 * @param inputStream <code>InputStream</code> from which the file contents 
	 * can be read
	 * @param value Content of the file
	 * @param formField Determines if the file is actually a file or a regular 
	 * form field
	 * @param filePath Full path of the file to be written to
	 */
	public GWFileItem(String fieldName, String name, String contentType, long size, InputStream inputStream, String value, boolean formField, String filePath) {
		super();
		this.fieldName = fieldName;
		this.name = name;
		this.size = size;
		this.ins = inputStream;
		this.contentType = contentType;
		this.fieldValue = value;
		this.formField = formField;
		this.filePath = filePath;
	}

	/**
	 * Returns size, in bytes, of the file item.
	 * 
	 * @return Length of the file.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * This method has no functionality.
	 * 
	 * @return <code>null</code>.
	 * @throws IOException
	 * 
	 */
	public OutputStream getOutputStream() throws IOException {

		return null;
	}

	
	/**
	 * Returns the original filename in the client file system supplied to the 
	 * class constructor.
	 * 
	 * @return Original filename
	 */
	public String getName() {
	  
		return name;
	}

	
	/**
	 * Returns an <code>InputStream</code> from which the contents of the file 
	 * supplied to the class constructor can be read.
	 * 
	 * @return File contents source in <code>InputStream</code> format
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
	  
		return this.ins;
	}

	
	/**
   * Returns the field name of the file supplied to the class constructor. This 
	 * corresponds to the field name for normal form fields.
   * 
   * @return Field name
	 */
	public String getFieldName() {
	  
		return this.fieldName;
	}

	
	/**
   * Returns the content type supplied to the class constructor.
   * 
   * @return Content type.
	 */
	public String getContentType() {
	  
		return this.contentType;
	}


	/**
	 * Returns the contents of the file as an array of bytes, read from the 
	 * <code>InputStream</code> supplied in the class constructor.
	 * 
	 * @return The contents of the file as an array of bytes, or 
	 * <code>null</code> if reading fails.
	 */
	public byte[] get() {
	  
		try {
			byte[] input = IOUtils.toByteArray(this.ins);
			
			return input;
		} catch (IOException e) {
			return null;
		}
	}

	
	/**
   * Has no functionality.
   */
	public void delete() {
	  
	}

	
	/**
   * Returns the field value supplied to the class constructor.
	 * 
	 * @return The field value
	 */
	public String getString() {
	  
		return this.fieldValue;
	}

	
	/**
   * Returns the field value supplied to the class constructor; the encoding 
   * is ignored.
   * 
   * @param encoding The character encoding (unused)
   * 
   * @return The field value
   * 
   * @throws UnsupportedEncodingException
	 */
	public String getString(String encoding) throws UnsupportedEncodingException {
	  
		return this.fieldValue;
	}

	
	/**
   * Returns whether this item is a regular form field or not.
	 * 
	 * @return <code>true</code> if the item is a regular form field, 
	 * <code>false</code> otherwise.
	 */
	public boolean isFormField() {
	  
		return this.formField;
	}

	
	/**
   * Returns whether this file item is stored in memory.
	 * 
	 * @return Always false.
	 */
	public boolean isInMemory() {
	  
		return false;
	}

	
	/**
   * Has no functionality.
	 * 
	 * @param name (unused)
	 */
	public void setFieldName(String name) {
	  
	}


	/**
	 * Has no functionality.
	 * 
	 * @param state (unused)
	 */
	public void setFormField(boolean state) {
	  
	}
	

	/**
	 * Writes the contents of the file to the specified file path.
	 * 
	 * @param file <code>File</code> object of the file to be written
	 * 
	 * @throws Exception
	 */
	public void write(File file) throws Exception {
	  
		ReadWriteUtil.writeToFile(getInputStream(), file.getPath()); 
	}


	/**
	 * Not yet implemented.
	 * @return <code>null</code>
	 */
	public FileItemHeaders getHeaders() {

	  return null;
	}


	/**
	 * Not yet implemented.
	 * 
	 * @param arg0 (unused)
	 */
	public void setHeaders(FileItemHeaders arg0) {

	}
	
	/**
	 * Returns the filepath set using the class constructor.
	 * 
	 * @return Filepath
	 */
	public String getFilePath(){
	  
		return this.filePath;
	}
	
	/**
	 * Returns a new <code>InputStream</code> based on the filepath specified in 
	 * the class constructor (see <code>getFilePath()</code>) and the field name.
	 * 
	 * @return New <code>InputStream</code> based on the filepath specified
	 * in the class constructor, or <code>null</code> if no filepath is set.
	 * @throws IOException
	 */
	public InputStream getNewInputStream() throws IOException{
		if(filePath == null){return null;}
		InputStream is = null;
		try{
			String path;
			if(filePath.endsWith("")){
				path = filePath + this.fieldName;
			}else{
				path = filePath + "" + this.fieldName;
			}
			is = new FileInputStream(path);
		}catch(Exception e){
			IOUtils.closeQuietly(is);
			throw new IOException(errorPrefix + e.getMessage());
		}
		return is;
	}
	
	

}
