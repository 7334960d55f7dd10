/*
 * Static helpers that make one-shot HTTP calls and read JSON error replies. The get, post, upload
 * and download methods follow one path: getNewHttpClient builds a fresh Apache client, headers and
 * (for get, post and the uploads) proxy settings from setProxyAuth are applied, the request runs,
 * any status other than 200 becomes an exception built from HTTP_EXCEPTION, the whole body is
 * copied into memory, and the client's connection manager is shut down in finally. No client or
 * connection outlives a call, and nothing is shared between calls apart from constants and JVM
 * system properties. The assert methods and getHttpException inspect a parsed reply for status,
 * success and error keys. The wait methods poll isURLAlive with sleeps until an absolute deadline.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.discovery.util.URLUtil;
import com.esri.commons.web.rest.HttpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * HTTP client class to process HTTP requests.
 * 
 *
 */
public class HttpClient {

    /**
     * Name of the response header whose value the private getRedirectUrl returns; it is matched
     * without regard to case.
     */
    private static final String HEADER_LOCATION = "Location";

    /**
     * Connection timeout in millis.
     */
    public static final int CONNECTION_TIMEOUT = 5000;

    /**
     * The %d takes the status code and the %s takes the URL after URLUtil.maskTokenFromQueryParam,
     * so a 404 reads "Server returned HTTP status code 404. Requested URL: " followed by the
     * masked URL.
     */
    private static final String HTTP_EXCEPTION = "Server returned HTTP status code %d. Requested URL: %s.";

    /**
     * Check for exception returned by HTTP endpoint.
     * 
     * @param    jsonRespObj    JSON Object
     * @return {@link com.esri.commons.web.rest.HttpException}
     */
    public static HttpException getHttpException(JSONObject jsonRespObj) {
        // Returns null in three cases: no "error" key, a code that optInt reads as 0, or any
        // exception while reading, for example when "error" is not a JSON object. Callers cannot
        // tell these cases apart.
        try {
            if (jsonRespObj.has("error")) {
                JSONObject jsonObject = jsonRespObj.getJSONObject("error");
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                String details = jsonObject.optString("details");

                if (message == null) {
                    message = "The server returned an error.";
                }
                if (code == 0) {
                    return null;
                } else {
                    // The details string always goes into a one-element array, even when empty,
                    // and the third constructor argument is passed as null.
                    return new HttpException(code, message, null, new String[] { details });
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get HTTP status code by issuing a POST request to specified URL.
     * 
     * @param urlStr    URL
     * @return HTTP status code
     * @throws Exception 
     */
    public static int getHttpStatusCode(String urlStr) throws Exception {
        // Stays 0 when urlStr is null, so a result of 0 means no request was made rather than an
        // HTTP status.
        int status = 0;
        if (urlStr != null) {
            HttpPost request = null;
            DefaultHttpClient httpClient = null;
            try {
                // Sends a POST with no body and reports the status line the client hands back;
                // only a failure to build the client or execute the request throws.
                request = new HttpPost(urlStr);
                httpClient = getNewHttpClient(urlStr);
                HttpResponse response = httpClient.execute(request);
                status = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                // Aborting releases whatever the failed request still holds before finally shuts
                // the client down; the original exception is then rethrown unchanged.
                if (request != null) {
                    request.abort();
                }
                throw e;
            } finally {
                // A new client is made for every call, so its connection manager is shut down here
                // on both success and failure.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return status;
    }

    /**
     * Identifies a redirect URL and returns it.
     * 
     * @param urlStr
     *          request URL
     * @return redirect URL
     * @throws Exception
     */
    public static String getRedirectUrl(String urlStr) throws Exception {
        // Null when urlStr is null, when the status is not one isRedirect accepts, or when such a
        // reply has no Location header.
        String url = null;
        if (urlStr != null) {
            HttpPost request = null;
            DefaultHttpClient httpClient = null;
            try {
                request = new HttpPost(urlStr);
                httpClient = getNewHttpClient(urlStr);
                HttpResponse response = httpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                // Example: a 302 reply with "Location: /home" returns "/home" exactly as sent; the
                // value is not resolved against urlStr.
                if (status != HttpStatus.SC_OK && isRedirect(status)) {
                    url = getRedirectUrl(response);
                }
            } catch (Exception e) {
                if (request != null) {
                    request.abort();
                }
                throw e;
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return url;
    }

    /**
     * Creates a HTTP GET request.
     * 
     * @param url       Request URL.
     * @param parameters URL parameters.
     * @param headers   HTTP Headers.
     * @return  the input stream of the returned content.
     */
    public static InputStream get(String url, Map<String, String> parameters, Map<String, String> headers) {
        DefaultHttpClient httpClient = null;
        try {
            httpClient = getNewHttpClient(url);
            // Builds "name=value&" pairs, both sides URL-encoded as UTF-8, so {"q":"a
            // b","f":"json"} gives "q=a+b&f=json&" in the map's iteration order, trailing
            // ampersand included.
            String parentParamString = "";
            String urlParams = "";
            if (parameters != null) {
                for (String paramName : parameters.keySet()) {
                    parentParamString = parentParamString + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(parameters.get(paramName), "UTF-8") + "&";
                }
            }
            urlParams = parentParamString;
            url += "?" + urlParams;
            HttpGet request = new HttpGet(url);
            if (headers != null) {
                for (String paramName : headers.keySet()) {
                    request.setHeader(paramName, headers.get(paramName));
                }
            }
            // Proxy host, port and credentials are read from JVM system properties at call time;
            // see setProxyAuth.
            setProxyAuth(httpClient, request);
            HttpResponse response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Any code other than 200, including other 2xx codes, becomes an exception whose
            // message masks the token in the URL.
            if (status != HttpStatus.SC_OK) {
                throw new Exception(String.format(HTTP_EXCEPTION, status, URLUtil.maskTokenFromQueryParam(url)));
            }
            // The body is drained into memory before finally shuts the connection manager down,
            // after which the entity's stream could no longer be read; the returned
            // ByteArrayInputStream holds no network resource.
            byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
            return new ByteArrayInputStream(bytes);
        } catch (Exception e) {
            // Every failure, checked or not, including the status exception above, leaves as a
            // RuntimeException wrapping the cause, which is why get and post declare no checked
            // exceptions.
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Creates a HTTP POST request to upload files and returns a InputStream to read the response.
     * 
     * @param   url    Request URL.
     * @param   filesToPost  Map of parameter name and the file location.
     * @param   props      Map of the attributes name and value.
     * @param   headers    Map of HTTP headers.
     * @return  the input stream of the returned content.
     */
    public static InputStream postFiles(String url, Map<String, String> filesToPost, Map<String, String> props, Map<String, String> headers)
            throws Exception {
        DefaultHttpClient httpClient = null;

        try {

            // A null props becomes a new map so "f" can be set; a map passed in by the caller is
            // changed in place and keeps the added "f" entry after the call.
            if (props == null) {
                props = new HashMap<String, String>();
            }
            // The "f" form field defaults to "json" unless the caller already chose a value.
            if (!props.containsKey("f")) {
                props.put("f", "json");
            }

            httpClient = HttpClient.getNewHttpClient(url);
            HttpPost httppost = new HttpPost(url);

            if (headers != null) {
                for (String paramName : headers.keySet()) {
                    httppost.setHeader(paramName, headers.get(paramName));
                }
            }
            HttpClient.setProxyAuth(httpClient, httppost);
            // The 5000 ms CONNECTION_TIMEOUT bounds establishing the connection, not reading the
            // reply; post sets no such timeout and uses the client default.
            httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);

            // File parts are added before the string fields, each under its map key; a path is
            // opened only when the entity is written during execute, so a missing file surfaces
            // there as an IOException.
            MultipartEntity reqEntity = new MultipartEntity();
            if (filesToPost != null) {
                for (String key : filesToPost.keySet()) {
                    String filePath = filesToPost.get(key);
                    File uploadFile = new File(filePath);
                    FileBody fileBody = new FileBody(uploadFile);
                    reqEntity.addPart(key, fileBody);
                }
            }

            // Each field becomes a StringBody part; with no files and no props the body still
            // carries the "f" field.
            if (props != null) {
                for (String prop : props.keySet()) {
                    reqEntity.addPart(prop, new StringBody(props.get(prop)));
                }
            }

            httppost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httppost);

            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(String.format(HTTP_EXCEPTION, status, URLUtil.maskTokenFromQueryParam(url)));
            }
            byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
            return new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            // Only IOException is wrapped, a malformed URL included; the status Exception above
            // and security exceptions from getNewHttpClient propagate unwrapped through the throws
            // clause.
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Creates a HTTP POST request to upload files and returns a InputStream to read the response.
     * 
     * @param   url    Request URL.
     * @param   filesToPost  Map of parameter name and the file instance.
     * @param   props      Map of the attributes name and value.
     * @param   headers    Map of HTTP headers.
     * @return  the input stream of the returned content.
     */
    public static InputStream postFilesToURL(String url, Map<String, File> filesToPost, Map<String, String> props, Map<String, String> headers) throws Exception {
        // Same flow, timeout, field default and exception handling as postFiles, except each file
        // part comes from a File object the caller supplies instead of a path.
        DefaultHttpClient httpClient = null;
        try {
            if (props == null) {
                props = new HashMap<String, String>();
            }
            if (!props.containsKey("f")) {
                props.put("f", "json");
            }
            httpClient = HttpClient.getNewHttpClient(url);
            HttpPost httppost = new HttpPost(url);

            if (headers != null) {
                for (String paramName : headers.keySet()) {
                    httppost.setHeader(paramName, headers.get(paramName));
                }
            }
            HttpClient.setProxyAuth(httpClient, httppost);
            httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            MultipartEntity reqEntity = new MultipartEntity();
            if (filesToPost != null) {
                for (String key : filesToPost.keySet()) {
                    File uploadFile = filesToPost.get(key);
                    FileBody fileBody = new FileBody(uploadFile);
                    reqEntity.addPart(key, fileBody);
                }
            }

            if (props != null) {
                for (String prop : props.keySet()) {
                    reqEntity.addPart(prop, new StringBody(props.get(prop)));
                }
            }

            httppost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httppost);

            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(String.format(HTTP_EXCEPTION, status, URLUtil.maskTokenFromQueryParam(url)));
            }
            byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
            return new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Creates a HTTP POST request.
     * 
     * @param   url    Request URL.
     * @param   parameters Post parameters.
     * @param   headers    HTTP headers.
     * @return  the input stream of the returned content.
     */
    public static InputStream post(String url, Map<String, String> parameters, Map<String, String> headers) {
        DefaultHttpClient httpClient = null;
        try {
            httpClient = getNewHttpClient(url);
            HttpPost request = new HttpPost(url);
            if (headers != null) {
                for (String paramName : headers.keySet()) {
                    request.setHeader(paramName, headers.get(paramName));
                }
            }
            setProxyAuth(httpClient, request);
            // The body is form-encoded in UTF-8, so {"f":"json","token":"x"} is sent as
            // "f=json&token=x" in map order; with null parameters no entity is set and the POST
            // goes out with an empty body.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            if (parameters != null) {
                for (String paramName : parameters.keySet()) {
                    nvps.add(new BasicNameValuePair(paramName, parameters.get(paramName)));
                }
                request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            }
            HttpResponse response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(String.format(HTTP_EXCEPTION, status, URLUtil.maskTokenFromQueryParam(url)));
            }
            byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
            return new ByteArrayInputStream(bytes);
        } catch (Exception e) {
            // Wraps every failure in RuntimeException, as get does.
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Downloads a file from the specified location and returns the 
     * file object containing the file information.
     * 
     * @param  url    Request URL.
     * @param  props      Map of the attributes name and value.
     * @param  headers    Map of HTTP headers.
     * @return {@link com.esri.arcgis.portal.admin.core.util.HttpClient.DownloadFileResponse}
     */
    public static DownloadFileResponse getDownloadFileResponseFromURL(String url, Map<String, String> props, Map<String, String> headers)
            throws Exception {
        DownloadFileResponse dfr = null;
        DefaultHttpClient httpClient = null;
        InputStream is = null;
        try {
            // A null props becomes an empty map, so the query loop below runs over nothing and the
            // URL still ends in "?".
            if (props == null) {
                props = new HashMap<String, String>();
            }
            // The query string is built exactly as in get: URL-encoded pairs in UTF-8, each
            // followed by "&".
            String parentParamString = "";
            String queryStr = "";
            if (props != null) {
                for (String paramName : props.keySet()) {
                    parentParamString = parentParamString + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(props.get(paramName), "UTF-8") + "&";
                }
            }
            queryStr = parentParamString;
            url += "?" + queryStr;
            httpClient = getNewHttpClient(url);
            HttpGet httpget = new HttpGet(url);
            // Connect timeout of CONNECTION_TIMEOUT ms, as in the upload methods; headers are set
            // after it.
            httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            if (headers != null) {
                for (String paramName : headers.keySet()) {
                    httpget.setHeader(paramName, headers.get(paramName));
                }
            }
            HttpResponse response = httpClient.execute(httpget);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(String.format(HTTP_EXCEPTION, status, URLUtil.maskTokenFromQueryParam(url)));
            }
            // The response object is created only after a 200 reply, so a normal return never
            // yields null; failures leave through exceptions.
            dfr = new DownloadFileResponse();
            HttpEntity entity = response.getEntity();
            Header[] responseHeaders = response.getAllHeaders();
            // The filename stays "" when there is no Content-Disposition header, when it lacks
            // "filename=", or when "filename=" starts the header value (index 0 fails the check
            // below).
            String filename = "";
            for (int i = 0; i < responseHeaders.length; i++) {
                Header header = responseHeaders[i];
                if (header.getName().equalsIgnoreCase("content-disposition")) {
                    String content = header.getValue();
                    if (content != null) {
                        // Example: for attachment; filename="report.zip" the marker is found at
                        // index 12, the text from index 21 is "report.zip" with its quotes, and
                        // strip removes the surrounding double quotes to leave report.zip.
                        int digit = content.indexOf("filename=");
                        if (digit > 0) {
                            filename = StringUtils.strip(content.substring(digit + 9), "\"");
                        }
                    }
                    // Only the first header named Content-Disposition, in any case, is examined.
                    break;
                }
            }
            dfr.setFilename(filename);
            is = entity.getContent();
            // The entity is read fully into one array that backs both data and the new instream,
            // and fileLength is its length, so all three describe the same bytes.
            byte[] bytes = IOUtils.toByteArray(is);
            dfr.setFileLength(bytes.length);
            dfr.setInstream(new ByteArrayInputStream(bytes));
            dfr.setData(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // close runs even when the request failed before a stream was obtained; any exception
            // from close, including the one raised in that case, is dropped so the connection
            // manager is still shut down.
            try {
                is.close();
            } catch (Exception e) {
                //ignore
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return dfr;
    }

    /**
     * Place holder class to hold various HTTP response attributes
     * of a file download.
     * 
     *
     */
    public static class DownloadFileResponse {

        /**
         * Byte count of the downloaded body as set by getDownloadFileResponseFromURL.
         */
        int fileLength;
        String filename;
        /**
         * When filled by the download method, a stream over the same array as data; reading it
         * does not change data.
         */
        InputStream instream;
        byte[] data;

        public DownloadFileResponse() {
        }

        /**
         * Fills only length, name and stream; data stays null until setData is called.
         */
        public DownloadFileResponse(int fileLength, String filename, InputStream instream) {
            super();
            this.fileLength = fileLength;
            this.filename = filename;
            this.instream = instream;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getFileLength() {
            return fileLength;
        }

        public void setFileLength(int fileLength) {
            this.fileLength = fileLength;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public InputStream getInstream() {
            return instream;
        }

        public void setInstream(InputStream instream) {
            this.instream = instream;
        }
    }

    /**
     * True only for 301, 302 and 303; other 3xx codes such as 307 or 308 return false.
     */
    public static boolean isRedirect(int status) throws Exception {
        boolean redirect = false;
        if (status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_SEE_OTHER) {
            redirect = true;
        }
        return redirect;
    }

    /**
     * Returns true if the specified URL is alive.
     * 
     * @param urlStr   URL.
     * @return true if URL is alive, otherwise false.
     */
    public static boolean isURLAlive(String urlStr) {
        // Reports liveness as a boolean and never throws; a null URL is simply not alive.
        if (urlStr == null) {
            return false;
        }
        HttpGet request = null;
        DefaultHttpClient httpClient = null;
        try {
            URL url = new URL(urlStr);
            // For plain http only connect and disconnect are called and no response code is read,
            // so true means the connection could be opened.
            if (url.getProtocol().toLowerCase().equals("http")) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                connection.disconnect();
            } else {
                // Every other protocol uses the Apache client with proxy settings; execute
                // returning a response of any status counts as alive, and the unread entity is
                // released when the connection manager is shut down.
                request = new HttpGet(urlStr);
                httpClient = getNewHttpClient(urlStr);
                setProxyAuth(httpClient, request);
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
            }
        } catch (Exception e) {
            if (request != null) {
                request.abort();
            }
            // Any exception, a malformed URL included, maps to false after the request is aborted.
            return false;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return true;
    }

    /**
     * Raise an exception if the response does not show success.
     * 
     * @param   jsonRespObj  JSON Object.
     * @param   url          URL the response came from.
     * @throws Exception if the response shows an error.
     */
    public static void assertResponseSuccess(JSONObject jsonRespObj, String url) throws Exception {
        // The "status" key is checked first and "success" only when "status" is absent; the
        // "error" object below is checked whenever neither branch threw.
        if (jsonRespObj.has("status")) {
            String status = jsonRespObj.getString("status");
            // Texts from a "messages" array replace the default sentence and are joined with no
            // separator, so ["a","b"] gives "ab"; without the array the default sentence stays.
            if (status.equalsIgnoreCase("error")) {
                StringBuilder sb = new StringBuilder();
                sb.append("The server returned an error.");
                JSONArray jsonArr = jsonRespObj.optJSONArray("messages");
                if (jsonArr != null) {
                    sb = new StringBuilder();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        sb.append(jsonArr.get(i));                        
                    }
                }
                throw new Exception("The server at '" + URLUtil.maskTokenFromQueryParam(url) + "' returned an error. " + sb.toString());
            }
        } else if (jsonRespObj.has("success") && !jsonRespObj.getBoolean("success")) {
            StringBuilder sb = new StringBuilder();
            sb.append("The server returned a success.");
            JSONArray jsonArr = jsonRespObj.optJSONArray("messages");
            if (jsonArr != null) {
                sb = new StringBuilder();
                for (int i = 0; i < jsonArr.length(); i++) {
                    sb.append(jsonArr.get(i));                    
                }
            }
            throw new Exception("The server at '" + URLUtil.maskTokenFromQueryParam(url) + "' returned an error. " + sb.toString());
        }

        // Example: {"status":"ok","error":{...}} passes the first check and still throws here.
        if (jsonRespObj.has("error")) {
            StringBuilder sb = new StringBuilder();
            sb.append("The server at '" + URLUtil.maskTokenFromQueryParam(url) + "' returned an error.");
            JSONObject jo = jsonRespObj.getJSONObject("error");
            String message = jo.optString("message");
            if (StringUtils.isNotBlank(message)) {
                sb.append(" ");
                sb.append(message);
            }
            String details = jo.optString("details");
            // details is appended unless it is empty or equals, ignoring case, the text "null" or
            // "[]".
            if (!StringUtils.isEmpty(details) && !StringUtils.equalsIgnoreCase(details, "null") && !StringUtils.equalsIgnoreCase(details, "[]")) {
                sb.append(" ");
                sb.append(details);
            }
            // Example: {"error":{"message":"Invalid token","messageCode":"E1"}} gives "The server
            // at '<masked url>' returned an error. Invalid token messageCodeE1"; the label and the
            // code have no space between them, and a blank code gives "messageCodenone".
            if (jo.has("messageCode")) {
                sb.append(" ");
                sb.append("messageCode");
                String messageCode = jo.getString("messageCode");
                if (StringUtils.isNotBlank(messageCode)) {
                    sb.append(messageCode);
                } else {
                    sb.append("none");
                }
            }

            throw new Exception(sb.toString());
        }

    }

    /**
     * Raise an exception if the response does not show success.
     * 
     * @param   jsonRespObj  JSON Object.
     * @throws Exception if the response shows an error.
     */
    public static void assertResponseSuccess(JSONObject jsonRespObj) throws Exception {
        // Same checks in the same order as the overload taking a URL, but the exception messages
        // carry no server or URL prefix.
        if (jsonRespObj.has("status")) {
            String status = jsonRespObj.getString("status");
            if (status.equalsIgnoreCase("error")) {
                StringBuilder sb = new StringBuilder();
                JSONArray jsonArr = jsonRespObj.optJSONArray("messages");
                if (jsonArr != null) {
                    sb = new StringBuilder();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        sb.append(jsonArr.get(i));                        
                    }
                }
                // Without a "messages" array the exception message is empty.
                throw new Exception(sb.toString());                
            }
        } else if (jsonRespObj.has("success") && !jsonRespObj.getBoolean("success")) {
            StringBuilder sb = new StringBuilder();
            JSONArray jsonArr = jsonRespObj.optJSONArray("messages");
            if (jsonArr != null) {
                sb = new StringBuilder();
                for (int i = 0; i < jsonArr.length(); i++) {
                    sb.append(jsonArr.get(i));                    
                }
            }
            throw new Exception(sb.toString());
        }

        // Only the error message is used; details and messageCode are ignored, and an empty
        // message falls back to the default sentence.
        if (jsonRespObj.has("error")) {
            String message = jsonRespObj.getJSONObject("error").optString("message");
            if (StringUtils.isEmpty(message)) {
                message = "The server returned an error.";
            }
            throw new Exception(message);
        }
    }

    /**
     * Set Proxy authentication.
     * 
     * @param httpClient   HTTP client.
     * @param request      HTTP request.
     */
    private static void setProxyAuth(DefaultHttpClient httpClient, HttpRequest request) {
        // Does nothing unless http.proxyHost is set; only the http.* proxy properties are read,
        // whatever the request's protocol.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null) {
            // Without http.proxyPort the HttpHost gets no explicit port; a non-numeric port throws
            // NumberFormatException out of the calling request method.
            HttpHost proxy = proxyPort != null ? new HttpHost(proxyHost, Integer.parseInt(proxyPort)) : new HttpHost(proxyHost);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            String proxyUser = System.getProperty("http.proxyUser");
            String proxyPass = System.getProperty("http.proxyPassword");
            // Credentials are registered for any scope and also sent up front as a Basic
            // Proxy-Authorization header, so the proxy receives them on the first request; the
            // header bytes use the platform default charset.
            if (proxyUser != null) {
            	httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyUser, proxyPass));
            	request.setHeader("Proxy-Authorization", "Basic " + Base64.encodeBase64String((proxyUser + ":" + proxyPass).getBytes()));
            }
        }
    }

    /**
     * Get HTTP client.
     * 
     * @param urlStr  URL.
     * @return HTTP client.
     * @throws Exception exception
     */
    private static DefaultHttpClient getNewHttpClient(String urlStr) throws Exception {
        // new URL throws MalformedURLException for an unparsable string before any client is
        // built.
        DefaultHttpClient httpClient = null;
        URL url = new URL(urlStr);
        SSLSocketFactory sf = null;
        // Plain http gets a DefaultHttpClient, plus an https scheme on port 443 from
        // getHttpsScheme; the http scheme itself stays the client default.
        if (url.getProtocol().equalsIgnoreCase("http")) {
            httpClient = new DefaultHttpClient();
            Scheme httpScheme = getHttpsScheme(url);
            httpClient.getConnectionManager().getSchemeRegistry().register(httpScheme);
        } else {
            sf = null;
            // Every other protocol gets an SSLContext initialised with null key and trust
            // managers, which makes JSSE use its defaults, so server certificates are checked
            // against the JVM's default trust store.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());

            // Before the normal connect, the override sets a bean property named host on an
            // SSLSocket to the remote host name; if the socket class has no such writable property
            // the reflection exceptions are dropped and the connect proceeds unchanged.
            sf = new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER) {
                @Override
                public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpParams params) throws IOException, ConnectTimeoutException {
                    if (sock instanceof SSLSocket) {
                        try {
                            PropertyUtils.setProperty(sock, "host", remoteAddress.getHostName());
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

                        }
                    }
                    return super.connectSocket(sock, remoteAddress, localAddress, params);
                }
            };
            // The scheme binds the URL's explicit port, or the protocol's default port (443 for
            // https) when the URL names none.
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            Scheme httpsScheme = new Scheme("https", port, sf);
            // SystemDefaultHttpClient takes its connection settings from JVM system properties;
            // registering the custom scheme replaces any scheme already held under the name https.
            httpClient = new SystemDefaultHttpClient();
            httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);
        }
        return httpClient;
    }

    /**
     * Generate new HTTP scheme for HTTPS.
     * 
     * @param  url    URL
     * @return        {@link org.apache.http.conn.scheme.Scheme}
     * @throws NoSuchAlgorithmException 
     */
    private static Scheme getHttpsScheme(URL url) throws NoSuchAlgorithmException {
        // The url argument is not read; the scheme uses the JVM's default SSLContext and always
        // binds port 443.
        SSLContext sslContext = SSLContext.getDefault();
        final org.apache.http.conn.ssl.SSLSocketFactory sf = new SSLSocketFactory(sslContext) {
            @Override
            public Socket connectSocket(final Socket sock, final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final HttpParams params)
                    throws IOException, ConnectTimeoutException {
                if (sock instanceof SSLSocket) {
                    try {
                        // Same host property step as in getNewHttpClient, with reflection failures
                        // dropped.
                        PropertyUtils.setProperty(sock, "host", remoteAddress.getHostName());
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

                    }
                }
                return super.connectSocket(sock, remoteAddress, localAddress, params);
            }
        };
        org.apache.http.conn.scheme.Scheme scheme;
        int port = 443;
        scheme = new org.apache.http.conn.scheme.Scheme("https", port, sf);
        return scheme;
    }

    /**
     * Wait until the URL is available or until max wait time is reached.
     * 
     * @param url HTTP URL.
     * @param maxWaitTime point in time, in epoch milliseconds, after which to give up.
     * @return true if URL is available, otherwise false.
     */
    public static boolean isURLAvailable(String url, long maxWaitTime) {
        // maxWaitTime is an absolute deadline in epoch milliseconds, not a duration; it is checked
        // only after a failed probe, so the last sleep can run past it.
        int retryCount = 0;
        int delay;
        while (!isURLAlive(url)) {
            if (System.currentTimeMillis() > maxWaitTime) {
                return false;
            }
            try {
                // Delays double from one second: 1000, 2000, 4000 and 8000 ms for retries 0 to 3,
                // so five failed probes cost about 31 s of sleeping plus probe time.
                delay = (int) Math.round(Math.pow(2, retryCount)) * 1000;
                Thread.sleep(delay);
                retryCount += 1;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption, then
                // gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static boolean waitURLStart(String url) throws Exception {
        // Two phases, each with its own 300000 ms (five minute) deadline counted from its own
        // start, so the whole wait can approach ten minutes; both phases probe with isURLAlive at
        // one-second intervals.
        long maxWaitTime = System.currentTimeMillis() + 300000;
        if (!isURLReachable(url, maxWaitTime)) {
            return false;
        }
        maxWaitTime = System.currentTimeMillis() + 300000;
        while (!isURLAlive(url)) {
            if (System.currentTimeMillis() > maxWaitTime) {
                return false;
            } else {
                // An interruption here propagates as InterruptedException through the throws
                // clause, while the first phase drops it and keeps polling.
                Thread.sleep(1000L);
            }
        }
        return true;
    }

    /**
     * Wait until the URL is unavailable or until max wait time is reached.
     * 
     * @param url HTTP URL.
     * @return true if URL is unavailable, otherwise false.
     */
    public static boolean waitURLStop(String url) {
        // Polls every second until isURLAlive turns false; returns false if the URL is still alive
        // after five minutes.
        long maxWaitTime = System.currentTimeMillis() + 300000;
        while (isURLAlive(url)) {
            if (System.currentTimeMillis() > maxWaitTime) {
                return false;
            }
            try {
                // Interruption does not end the wait: the exception is dropped and polling
                // continues until the deadline.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    /**
     * Returns the first Location header value only for statuses isRedirect accepts; a null
     * response, any other status or a missing header gives null.
     */
    private static String getRedirectUrl(HttpResponse response) throws Exception {
        String url = null;
        if (response != null) {
            int status = response.getStatusLine().getStatusCode();
            if (isRedirect(status)) {
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    String name = header.getName();
                    String value = header.getValue();
                    if (name.equalsIgnoreCase(HEADER_LOCATION)) {
                        url = value;
                        break;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Mirrors waitURLStop with the condition inverted: one-second sleeps until isURLAlive is true
     * or the absolute deadline passes.
     */
    private static boolean isURLReachable(String url, long maxWaitTime) {
        while (!isURLAlive(url)) {
            if (System.currentTimeMillis() > maxWaitTime) {
                return false;
            }
            try {
                // Interruptions are dropped here and polling continues.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

}
