/*
 * Posts form-encoded parameters to a server's REST endpoints and parses the reply as JSON.
 * Subclasses call sendRequest, which wraps checked I/O errors in UncheckedIOException. They then
 * call checkResponse, which turns an error object in the reply into an IOException. Each call
 * opens and closes its own connection, and the class keeps no per-instance state.
 */
package com.esri.gw.publish;

import com.esri.gw.util.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends requests to a GIS server's REST API: form posts answered in JSON.
 */
public abstract class AgsBaseClient {

  /**
   * Used as both the connect timeout and the read timeout, one minute each.
   */
  private static final int TIMEOUT_MILLIS = 60000;

  /** Posts the parameters (with f=json and the token, if any) to the url and returns the JSON answer. */
  protected JSONObject sendRequest(String url, Map<String, String> params, String token) {
    try {
      return post(url, params, token);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private JSONObject post(String url, Map<String, String> params, String token) throws IOException {
    // LinkedHashMap keeps the caller's parameter order in the body; f and token are put afterwards
    // and override any caller value of the same name.
    Map<String, String> form = new LinkedHashMap<String, String>();
    if (params != null) {
      form.putAll(params);
    }
    form.put("f", "json");
    if (token != null) {
      form.put("token", token);
    }
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> e : form.entrySet()) {
      // Null-valued parameters are dropped rather than sent empty. For example, {a=1, b=null} with
      // token t gives a=1&f=json&token=t.
      if (e.getValue() == null) {
        continue;
      }
      if (body.length() > 0) {
        body.append('&');
      }
      // URLEncoder writes spaces as '+' and escapes '&' and '=', which is what the form content
      // type expects.
      body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
    }
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    con.setConnectTimeout(TIMEOUT_MILLIS);
    con.setReadTimeout(TIMEOUT_MILLIS);
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = con.getOutputStream()) {
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
    // getResponseCode sends the request. Statuses 400 and up are read from the error stream, which
    // can be null, hence the null check below.
    int status = con.getResponseCode();
    try (InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream()) {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      if (in != null) {
        byte[] b = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(b)) > 0) {
          buf.write(b, 0, n);
        }
      }
      String text = buf.toString("UTF-8");
      // An error status whose body is JSON is still parsed and returned, so the server's error
      // object reaches checkResponse; an error status with any other body, even an empty one,
      // throws here.
      if (status >= 400 && !text.trim().startsWith("{")) {
        throw new IOException("HTTP " + status + " from " + url);
      }
      return new JSONObject(text);
    } finally {
      // Releases the connection even when reading or parsing throws.
      con.disconnect();
    }
  }

  /** Throws when the server's answer reports an error. */
  protected void checkResponse(JSONObject resp) throws IOException {
    if (resp == null) {
      throw new IOException("no response");
    }
    JSONObject error = resp.optJSONObject("error");
    if (error != null) {
      // Uses the error's message, or the whole error JSON when it has no message.
      throw new IOException(error.optString("message", error.toString()));
    }
  }
}
