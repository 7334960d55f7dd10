/*
 * Keeps a service URL, token and referer from the three-argument constructor, or nulls from the
 * empty one. Every instance and static method throws UnsupportedOperationException carrying its
 * own name before reading any argument.
 */
package com.esri.gw.collaboration.common;

import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class GeoprocessingServiceClient {

  private String serviceURL;
  private String token;
  private String referer;

  public GeoprocessingServiceClient() {
  }

  public GeoprocessingServiceClient(String serviceURL, String token, String referer) {
    this.serviceURL = serviceURL;
    this.token = token;
    this.referer = referer;
  }

  public JSONObject submitJob(String taskName, Map<String,String> params) {
    throw new UnsupportedOperationException("submitJob");
  }

  /**
   * Static, with the client passed in; it throws before the client or the timeout is used.
   */
  public static JSONObject waitForAsyncGPJob(GeoprocessingServiceClient client, String taskName, String jobId, long timeout) {
    throw new UnsupportedOperationException("waitForAsyncGPJob");
  }

  public static boolean gpJobFailed(JSONObject jobStatus) {
    throw new UnsupportedOperationException("gpJobFailed");
  }

  public static String getGpJobErrorDescription(JSONObject jobStatus) {
    throw new UnsupportedOperationException("getGpJobErrorDescription");
  }

  public JSONObject getResult(String value, String taskName, String jobId) {
    throw new UnsupportedOperationException("getResult");
  }
}
