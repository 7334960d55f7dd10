package com.esri.gw.collaboration.common;

import com.esri.gw.util.json.JSONObject;
import java.io.InputStream;

public class ServerServicesAgentUtil {

  public static JSONObject getFSResource(String v0, String v1) {
    return null;
  }

  public static InputStream getFSXmlResourceAsStream(String v0, String v1) {
    return null;
  }
}
