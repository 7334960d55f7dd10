/*
 * Carries the result of a package export back to the caller: the package content as an open
 * stream, its file path, name and content type, the job that ran the export, and the task result.
 * The receiver of the response holds the stream and calls cleanup once the stream has been read or
 * copied.
 */
package com.esri.gw.content.migration;

import com.esri.gw.util.json.JSONObject;
import java.util.List;
import com.esri.gw.jobs.GWJob;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Response object that is returned when responding to a package export request.
 *
 */
public class ExportContentMigrationPackageResponse {
    private InputStream inputStream;
    private String filePath;
    private String contentType;
    private String fileName;
    private GWJob job;
	private ContentMigrationStatusTaskResults exportTaskResult;

    /**
     * Closes the stored stream with commons-io closeQuietly, which ignores a null stream and
     * swallows any IOException, so calling this before a stream has been set does not throw.
     */
    public void cleanup() {
    	IOUtils.closeQuietly(this.inputStream);
    }
            
    public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * The stream is stored as given, not opened or copied here, and replacing it does not close
	 * the earlier stream.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public GWJob getJob() {
		return job;
	}

	public void setJob(GWJob job) {
		this.job = job;
	}

	public ContentMigrationStatusTaskResults getExportTaskResult() {
		return exportTaskResult;
	}
	
	public void setExportTaskResult(
			ContentMigrationStatusTaskResults exportTaskResult) {
		this.exportTaskResult = exportTaskResult;
	}


  private List<String> itemsExported;
  private List<String> itemsSkipped;
  private List<String> itemsFailedExport;
  private String errorCode;
  private List<String> messages;

  public List<String> getItemsExported() {
    return itemsExported;
  }

  public List<String> getItemsSkipped() {
    return itemsSkipped;
  }

  public List<String> getItemsFailedExport() {
    return itemsFailedExport;
  }

  public JSONObject toJson() {
    throw new UnsupportedOperationException("toJson");
  }

  public String getErrorCode() {
    return errorCode;
  }

  public List<String> getMessages() {
    return messages;
  }
}
