/*
 * Assembles a one-shot upload of a report: rows are handed to a GWUploadRequest built on a
 * temporary path under baseTempDir/itemId, and the result is put into the account's regional
 * object store. The Builder derives the file path and object key from the item id and temp file
 * name, creates the request and wraps the store put in an uploader function. Callers add rows
 * through the addAsCsv overloads, then call upload once, which closes the request, runs the
 * uploader and removes the item's temp directory.
 */
package com.esri.gw.report;

import com.esri.gw.GWFormat;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreMaker;
import com.esri.gw.data.GWAccount;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWReportUploadProcessor<T> {
  
  private static final Log log = LogFactory.getLog(GWReportUploadProcessor.class);
  
  private final GWUploadRequest<T> request;
  private final Function<GWUploadRequest<T>, Long> uploader;
  private final GWFormat format;
  
  private static final String errorMessage = "";
  
  GWReportUploadProcessor(Function<GWUploadRequest<T>, Long> uploader, GWUploadRequest<T> request, GWFormat format) {
    this.request = request;
    this.uploader = uploader;
    this.format = format;
  }
  
  public static Builder builder(
      ObjectStoreMaker regionalObjectStore, GWAccount account, String itemId, String tmpFileName, GWFormat format, 
      String baseTempDir) {
    return new Builder(regionalObjectStore, account, itemId, tmpFileName, format, baseTempDir);
  }

  /**
   * Rows are passed on only when the format is csv; for any other format each addAsCsv overload
   * ignores its input and still returns this for chaining.
   */
  public GWReportUploadProcessor<T> addAsCsv(Iterator<T> iterator) {
    if(format == GWFormat.csv)
      request.addAsCsv(iterator);
    return this;
  }

  public GWReportUploadProcessor<T> addAsCsv(Iterable<Object> objects) {
    if(format == GWFormat.csv)
      request.addAsCsv(objects);
    return this;
  }

  public GWReportUploadProcessor<T> addAsCsv(Object[] objects) {
    if(format == GWFormat.csv)
      request.addAsCsv(objects);
    return this;
  }

  /**
   * Order matters: the request is closed first so its contents are complete before the uploader
   * reads them, and the temp directory is deleted only after the upload returns. The result is the
   * uploader's byte count, or 0 when the store put failed.
   */
  public long upload() {
    closeRequest();
    long length = uploader.apply(request);
    deleteTempDirectory();
    return length;
  }

  @SuppressWarnings("Duplicates")
  private void closeRequest() {
    request.close();
  }

  /**
   * Removes the parent of the request file, the whole itemId directory rather than just the file;
   * an IOException here is logged at info level and does not change the upload result.
   */
  private void deleteTempDirectory() {
    try {
      FileUtils.deleteDirectory(request.getFilePath().getParent().toFile());
    } catch (IOException ce) {
      log.info(errorMessage, ce);
    }
  }

  static final class Builder {

    private final ObjectStoreMaker objectStore;
    private final GWAccount account;
    private final GWFormat format;
    private String objectKey;
    private Path filePath;
    
    private static final String logPrefix = "";
  
    Builder(ObjectStoreMaker objectStore, GWAccount account, String itemId, String tmpFileName, GWFormat format, String baseTempDir) {
      this.account = account;
      // Example on a Unix separator: baseTempDir /tmp, itemId abc and tmpFileName r.csv give
      // /tmp/abc/r.csv, so each item gets its own directory that upload later deletes.
      this.filePath = Paths.get(baseTempDir + File.separator + itemId + File.separator + tmpFileName);
      this.objectKey = itemId + "" + tmpFileName;
      this.objectStore = objectStore;
      this.format = format;
    }

    // Streams the request's file (or its in-memory output) to the regional object store; failures are logged and yield 0
    private <T> Function<GWUploadRequest<T>, Long> createUploader() {
      return request -> {
        Path filePayLoad = request.getFilePath();
        try (InputStream inputStream = filePayLoad != null ? Files.newInputStream(filePayLoad) : new ByteArrayInputStream(request.getOutputStream().toByteArray())) {
          long length = Files.size(filePayLoad);
          objectStore.forRegion(account.getStorageRegion()).put(objectKey, inputStream, length);
          return length;
        } catch (IOException | ObjectStoreException ex) {
          log.info(logPrefix + objectKey, ex);
        }
        return 0L;
      };
    }
    
    /**
     * The request is created here against filePath and format, while the uploader captures this
     * builder's store, account and objectKey.
     */
    public <T> GWReportUploadProcessor<T> build() throws IOException , ObjectStoreException {
      return new GWReportUploadProcessor<>(createUploader(), new GWUploadRequest<T>(filePath, format), format);
    }

  }
}
