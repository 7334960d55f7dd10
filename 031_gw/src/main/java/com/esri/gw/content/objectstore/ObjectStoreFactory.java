package com.esri.gw.content.objectstore;

import com.esri.gw.GWException;
import com.esri.gw.content.objectstore.file.FileObjectStore;
import com.esri.gw.content.objectstore.s3.S3ObjectStore;
import com.esri.gw.util.GWMacros;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to construct an IObjectStore object based on a name that
 * defines an implementation (S3 or File).
 */
public class ObjectStoreFactory {

  /** Commons Logging instance. */
  private static final Log log =
      LogFactory.getLog(ObjectStoreFactory.class);

  protected String s3AccessKey;
  protected String s3SecretKey;
  protected String s3Bucket;
  protected String s3SignatureExpiration;
  protected String contentDir;

  public ObjectStoreFactory() {
  }

  /**
   * Creates an IObjectStore implementation
   * @param osName name of object store implementation
   * @return IObjectStore implementation
   */
  public IObjectStore createObjectStore(String osName) {
    try {
      if (osName == null) {
        return null;
      }
      else if (osName.equalsIgnoreCase("")) {
        int expMins = 5;
        if (s3SignatureExpiration != null) {
          expMins = Integer.parseInt(s3SignatureExpiration);
        }
        return new S3ObjectStore(
            new com.amazonaws.auth.AWSStaticCredentialsProvider(new com.amazonaws.auth.BasicAWSCredentials(s3AccessKey, s3SecretKey)), s3Bucket, expMins, false, null);
      }
      else if (osName.equalsIgnoreCase("")) {
        String repodir = contentDir + File.separator + "";
        GWMacros.createDirIfDoesNotExist(repodir);
        return new FileObjectStore(repodir);
      }
      else {
        return null;
      }
    }
    catch (Exception e) {
      String msg = "";
      log.fatal(msg, e);
      throw new GWException(msg, e);
    }
  }

  /**
   * @return the s3AccessKey
   */
  public String getS3AccessKey() {
    return s3AccessKey;
  }

  /**
   * @param s3AccessKey the s3AccessKey to set
   */
  public void setS3AccessKey(String s3AccessKey) {
    this.s3AccessKey = s3AccessKey;
  }

  /**
   * @return the s3SecretKey
   */
  public String getS3SecretKey() {
    return s3SecretKey;
  }

  /**
   * @param s3SecretKey the s3SecretKey to set
   */
  public void setS3SecretKey(String s3SecretKey) {
    this.s3SecretKey = s3SecretKey;
  }

  /**
   * @return the s3Bucket
   */
  public String getS3Bucket() {
    return s3Bucket;
  }

  /**
   * @param s3Bucket the s3Bucket to set
   */
  public void setS3Bucket(String s3Bucket) {
    this.s3Bucket = s3Bucket;
  }

  /**
   * @return the s3SignatureExpiration
   */
  public String getS3SignatureExpiration() {
    return s3SignatureExpiration;
  }

  /**
   * @param s3SignatureExpiration the s3SignatureExpiration to set
   */
  public void setS3SignatureExpiration(String s3SignatureExpiration) {
    this.s3SignatureExpiration = s3SignatureExpiration;
  }

  /**
   * @return the contentDir
   */
  public String getContentDir() {
    return contentDir;
  }

  /**
   * @param contentDir the contentDir to set
   */
  public void setContentDir(String contentDir) {
    this.contentDir = contentDir;
  }
}
