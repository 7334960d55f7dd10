/*
 * Client for a geoprocessing service at one URL, holding the URL and token given to its
 * constructor. It declares job submission, fetching a job, waiting for an asynchronous job,
 * failure checks and conversion of a job's JSON to a GWItemStatusType. The static helpers take the
 * client or the job JSON as arguments instead of using an instance's state.
 */
package com.esri.gw.publish;

import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class AgsGPService {

  /**
   * Both fields stay null when the no-argument constructor is used, since nothing in this class
   * sets them afterwards.
   */
  private String serviceURL;
  private String token;

  public AgsGPService() {
  }

  public AgsGPService(String serviceURL, String token) {
    this.serviceURL = serviceURL;
    this.token = token;
  }

  public JSONObject submitJob(String taskName, Map<String,String> params) {
    throw new UnsupportedOperationException("submitJob");
  }

  public static JSONObject waitForAsyncGPJob(AgsGPService client, String taskName, String jobId, int waitSeconds) {
    throw new UnsupportedOperationException("waitForAsyncGPJob");
  }

  public static boolean jobFailed(JSONObject job) {
    throw new UnsupportedOperationException("jobFailed");
  }

  public static String getJobErrorDescription(JSONObject job) {
    throw new UnsupportedOperationException("getJobErrorDescription");
  }

  public String getServiceURL() {
    return serviceURL;
  }

  public JSONObject getJob(String jobId, String id) {
    throw new UnsupportedOperationException("getJob");
  }

  public static GWItemStatusType toGWItemStatus(JSONObject job) {
    throw new UnsupportedOperationException("toGWItemStatus");
  }
}
