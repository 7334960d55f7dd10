package com.esri.arcgis.discovery.helpers;

import com.esri.arcgis.discovery.CommonMessages;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * Helper class to 
 * handle source zip as file or stream
 * unzip the zip 
 * and copy the unzipped folder from temporary location to higher level destination
 * and perform cleanup of temporary workspace. 
 *
 */
public class UnzipHelper
{
	private String workspaceDir = null;
	private String unzipDir = null;
	private String zipFilePath = null;

	private Logger logger = null;
	private boolean sourceCopied = false;
	private boolean unzipped = false;
	 
	private static final String[] strings;

	// Encoded string table, decoded once at class load
	static {
		String[] encoded = { "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	private static String decode(String encoded) {

		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 126;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public UnzipHelper(String parentWorkspaceDir, String unzipFolderName, Logger logger) { 		
	
		this.logger = logger;
		this.workspaceDir = parentWorkspaceDir + File.separator + UnzipHelper.strings[0] + UUID.randomUUID().toString();
		this.unzipDir = this.workspaceDir + File.separator + unzipFolderName;
		this.zipFilePath = this.unzipDir + UnzipHelper.strings[1];		
		if (JSONObject.counter != 0) {
			ZipHelper.counter++;
		}
	} 
	
	/**
	 * Copy source zip file to temporary location
	 */
	public void copySourceZipAsFile(String sourceZipPath) throws Exception {
		
		// Check whether source zip has been already copied
		if (this.sourceCopied){			
			logMessage(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_COPY_SOURCE_ZIP.getMessage(sourceZipPath));
			throw new Exception(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_COPY_SOURCE_ZIP.getMessage(sourceZipPath));
		}
		
		// Create the parent workspace if it does not exist
		if(!new File(this.workspaceDir).exists()) {
			boolean dirCreationSuccess = new File(this.workspaceDir).mkdirs();	
			if (!dirCreationSuccess) {				
				logMessage(CommonMessages.UNZIP_HELPER_CREATE_WORKSPACE_FAILED.getMessage(this.workspaceDir));
				throw new Exception(CommonMessages.UNZIP_HELPER_CREATE_WORKSPACE_FAILED.getMessage(this.workspaceDir));
			}
		}				
		
		try{			
			FileUtil.copyFile(sourceZipPath, this.workspaceDir, true);
			this.sourceCopied = true;
		}
		catch(Exception e) {
			logException(e);
            logMessage(CommonMessages.UNZIP_HELPER_COPY_SOURCE_ZIP_FAILED.getMessage(sourceZipPath, this.workspaceDir) + e.getLocalizedMessage());
			throw new Exception(CommonMessages.UNZIP_HELPER_COPY_SOURCE_ZIP_FAILED.getMessage(sourceZipPath, this.workspaceDir) + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Copy source zip stream to temporary location
	 */
	public void copySourceZipAsStream(InputStream sourceZipInputStream) throws Exception {
		
		// Check whether source zip has been already copied
		if (this.sourceCopied){		
		    logMessage(CommonMessages.UNZIP_HELPER_CANNOT_GET_SOURCE_ZIP_AS_STREAM.message());
            throw new Exception(CommonMessages.UNZIP_HELPER_CANNOT_GET_SOURCE_ZIP_AS_STREAM.message());
		}
		
		// Create the parent workspace if it does not exist		
		if(!new File(this.workspaceDir).exists()) {
			boolean dirCreationSuccess = new File(this.workspaceDir).mkdirs();	
			if (!dirCreationSuccess) {
                logMessage(CommonMessages.UNZIP_HELPER_CREATE_WORKSPACE_FAILED.getMessage(this.workspaceDir));
				throw new Exception(CommonMessages.UNZIP_HELPER_CREATE_WORKSPACE_FAILED.getMessage(this.workspaceDir));
			}
			
		}
		
		try{				
			// Copy input stream to file
			FileUtil.writeStreamToFileNIO(sourceZipInputStream, this.zipFilePath);
			this.sourceCopied = true;
		}
		catch (Exception e) {
			logException(e);
			logMessage(CommonMessages.UNZIP_HELPER_GET_SOURCE_ZIP_AS_STREAM_FAILED.message() + e.getLocalizedMessage());
			throw new Exception(CommonMessages.UNZIP_HELPER_GET_SOURCE_ZIP_AS_STREAM_FAILED.message() + e.getLocalizedMessage(), e);
		}
		finally	{
			if(sourceZipInputStream != null) {
				sourceZipInputStream.close();
			}
		} 
	}
	
	/**
	 * Unzip the source zip to temporary unzip location
	 */
	public void unzipFileToFolder() throws Exception {
		
		// Check whether source zip has been copied
		if (!this.sourceCopied){
            logMessage(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_TO_UNZIP.message());
            throw new Exception(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_TO_UNZIP.message());
		}
		
		// Check whether source zip has been already unzipped
		if (this.unzipped){
            logMessage(CommonMessages.UNZIP_HELPER_CANNOT_UNZIP_AGAIN.getMessage(this.zipFilePath));
            throw new Exception(CommonMessages.UNZIP_HELPER_CANNOT_UNZIP_AGAIN.getMessage(this.zipFilePath));
		}

		try {				
			ZipUtil.unzip(this.zipFilePath, this.unzipDir);
			this.unzipped = true;
		}	 
		catch(Exception e) {
			logException(e);
            logMessage(CommonMessages.UNZIP_HELPER_FAILED_TO_UNZIP.getMessage(this.zipFilePath) + e.getLocalizedMessage());
            throw new Exception(CommonMessages.UNZIP_HELPER_FAILED_TO_UNZIP.getMessage(this.zipFilePath) + e.getLocalizedMessage(), e);
		}							
	}
	
	/**
	 * Copy the unzipped folder to destination location
	 */
	public void copyFolderToDestination(String destinationFolderPath) throws Exception {
		
		// Check whether source zip has been copied as file
		// and extracted to the temporary unzip folder
		if (!this.sourceCopied || !this.unzipped){
            logMessage(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_COPY_FOLDER.getMessage(this.unzipDir, destinationFolderPath));
            throw new Exception(CommonMessages.UNZIP_HELPER_CANNOT_PROCEED_COPY_FOLDER.getMessage(this.unzipDir, destinationFolderPath));
		}
		
		try{
			FileUtil.copyDir(this.unzipDir, destinationFolderPath, true);
		}
		catch(Exception e)
		{
			logException(e);
            logMessage(CommonMessages.UNZIP_HELPER_FAILED_COPY_UNZIPPED_FOLDER_TO_DESTINATION.getMessage(this.unzipDir, destinationFolderPath) + e.getLocalizedMessage());
			throw new Exception(CommonMessages.UNZIP_HELPER_FAILED_COPY_UNZIPPED_FOLDER_TO_DESTINATION.getMessage(this.unzipDir, destinationFolderPath) + e.getLocalizedMessage(), e);
		} 
	}
	
	/**
	 * Cleanup internal helper files
	 */
	public void cleanup() {
		
		FileUtil.deleteDirWithRetries(this.workspaceDir, 10, 1000L);

		// Reset flags
		sourceCopied = false;
		unzipped = false;
	}

	private void logMessage(String message){

		if(logger != null)
		{
			logger.debug(message);
		}
	}

	private void logException(Throwable throwable) {
		
		if(logger != null)
		{
			logger.debug(throwable);
		}
	}
}
