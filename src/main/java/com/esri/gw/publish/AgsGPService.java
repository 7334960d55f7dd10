package com.esri.gw.publish;

import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class AgsGPService {

  private String serviceURL;
  private String token;

  public AgsGPService() {
  }

  public AgsGPService(String serviceURL, String token) {
    this.serviceURL = serviceURL;
    this.token = token;
  }

  public JSONObject submitJob(String v0, Map<String,String> v1) {
    return null;
  }

  public static JSONObject waitForAsyncGPJob(AgsGPService v0, String v1, String v2, int v3) {
    return null;
  }

  public static boolean jobFailed(JSONObject v0) {
    return false;
  }

  public static String getJobErrorDescription(JSONObject v0) {
    return null;
  }

  public String getServiceURL() {
    return serviceURL;
  }

  public JSONObject getJob(String v0, String v1) {
    return null;
  }

  public static GWItemStatusType toGWItemStatus(JSONObject v0) {
    return null;
  }
}
