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

  public JSONObject submitJob(String v0, Map<String,String> v1) {
    return null;
  }

  public static JSONObject waitForAsyncGPJob(GeoprocessingServiceClient v0, String v1, String v2, long v3) {
    return null;
  }

  public static boolean gpJobFailed(JSONObject v0) {
    return false;
  }

  public static String getGpJobErrorDescription(JSONObject v0) {
    return null;
  }

  public JSONObject getResult(String v0, String v1, String v2) {
    return null;
  }
}
