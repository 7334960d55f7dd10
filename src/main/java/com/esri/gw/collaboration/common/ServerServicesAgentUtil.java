/*
 * Two static helpers take a token and URL, one returning JSON and one a stream; both throw
 * UnsupportedOperationException named after themselves.
 */
package com.esri.gw.collaboration.common;

import com.esri.gw.util.json.JSONObject;
import java.io.InputStream;

public class ServerServicesAgentUtil {

  public static JSONObject getFSResource(String token, String url) {
    throw new UnsupportedOperationException("getFSResource");
  }

  public static InputStream getFSXmlResourceAsStream(String token, String url) {
    throw new UnsupportedOperationException("getFSXmlResourceAsStream");
  }
}
