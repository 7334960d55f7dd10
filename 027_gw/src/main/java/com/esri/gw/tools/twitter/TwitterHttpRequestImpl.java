/*
 * Adapts an Apache HttpClient request to the signpost HttpRequest interface, so an OAuth signer
 * can read and set headers on a request that is later executed. The constructor builds the request
 * once. A GET gets the parameters appended to the URL, while a POST gets them form-encoded as a
 * string body, and then the given headers are copied onto it. Header reads and writes go straight
 * to the wrapped request, and the kept body entity answers content-type and payload queries.
 * unwrap hands the same request object back.
 */
package com.esri.gw.tools.twitter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

class TwitterHttpRequestImpl implements HttpRequest {
  private boolean post;
   private String uri;
   private Map<String, String> parameters;
   private Map<String, String> headers;
   
   private HttpUriRequest request;
   private HttpEntity entity;   
  
   /**
    * Table of string constants that the rest of the class reads by index; the static initializer
    * fills it once, before any instance exists.
    */
   private static final String[] strings;
   // Decodes the string constants.
   static {
    String[] decoded = new String[8];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = -1;
    // Each outer pass transforms the current input in place and stores it at the current index.
    // The step counter picks the next index: the default case fills index 0, then steps 0 through
    // 6 fill indices 1 through 7, and step 6 publishes the array and ends the loop.
    outer: while (true) {
      int currentStep = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int at = pos;
          while (true) {
            char ch = work[at];
            int key;
            // The key cycles through five fixed values by position modulo 5 and is XORed into each
            // character.
            switch (pos % 5) {
              case 0:
                key = 55;
                break;
              case 1:
                key = 36;
                break;
              case 2:
                key = 88;
                break;
              case 3:
                key = 31;
                break;
              default:
                key = 86;
                break;
            }
            work[at] = (char) (ch ^ key);
            pos++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= pos) {
          String value = new String(buffer).intern();
          switch (currentStep) {
            case 0:
              target[index] = value;
              target = decoded;
              index = 2;
              encoded = "";
              step = 1;
              continue outer;
            case 1:
              target[index] = value;
              target = decoded;
              index = 3;
              encoded = "";
              step = 2;
              continue outer;
            case 2:
              target[index] = value;
              target = decoded;
              index = 4;
              encoded = "";
              step = 3;
              continue outer;
            case 3:
              target[index] = value;
              target = decoded;
              index = 5;
              encoded = "";
              step = 4;
              continue outer;
            case 4:
              target[index] = value;
              target = decoded;
              index = 6;
              encoded = "";
              step = 5;
              continue outer;
            case 5:
              target[index] = value;
              target = decoded;
              index = 7;
              encoded = "";
              step = 6;
              continue outer;
            case 6:
              target[index] = value;
              strings = decoded;
              break outer;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        state = 0;
      }
    }
  }

  /**
   * The request is built here, so both maps must be non-null. getRequestUrl still reads the stored
   * parameter map on each call, but the built request does not change if that map changes later.
   */
  public TwitterHttpRequestImpl(String uri, boolean post, Map<String, String> parameters, Map<String, String> headers) {
      this.post = post;
      this.uri = uri;
      this.parameters = parameters;
      this.headers = headers;
      buildRequest();
     }

   private void buildRequest() {
      String url = getRequestUrl();
      // For POST, getRequestUrl has already returned the bare uri, so the parameters travel only
      // in the body, with the charset and content-type taken from the table.
      if (post) {
         request = new HttpPost(url);
         StringEntity payload = new StringEntity(formatParams(parameters), 
            Charset.forName(strings[2]));
         payload.setContentType(new BasicHeader(strings[3], 
            strings[1]));
         ((HttpPost)request).setEntity(payload);    
      }
      else {
         request = new HttpGet(url);
      }
      // Headers are applied after the body is set; a name given twice in the map cannot occur, so
      // each key sets exactly one header.
      applyHeaders(request, headers);
        // Only the POST branch yields an entity-enclosing request, so entity stays null for GET
        // and the content-type and payload getters return null.
        if (request instanceof HttpEntityEnclosingRequest) {
           entity = ((HttpEntityEnclosingRequest) request).getEntity();
        }
     }

     @Override
     public String getMethod()
     {
        return post ? strings[6] : strings[7];
     }

     @Override
     public String getRequestUrl() {
       // For a GET with {q=a b}, the uri and the encoded query "q=a+b" are passed through the
       // pattern at index 0. Empty parameters or a POST return the uri unchanged.
       if (!parameters.isEmpty() && !post) {
        return String.format(strings[0], uri, formatParams(parameters));
       }
         return uri;
     }

     public void setRequestUrl(String url) {
       // The URL is fixed once the request is built, so any change is rejected.
       throw new UnsupportedOperationException(strings[5]);
     }

     public String getHeader(String name) {
        // Only the first header with that name is read; absent names give null.
        Header header = request.getFirstHeader(name);
        return (header == null) ? null : header.getValue();
     }

     public void setHeader(String name, String value) {
        // Replaces any same-named header on the wrapped request, so a signer's header ends up on
        // the object unwrap returns.
        request.setHeader(name, value);
     }

     @Override
     public Map<String, String> getAllHeaders() {
        Header[] original = request.getAllHeaders();
        Map <String, String> headers = new HashMap <String, String>();
        // A name that occurs more than once collapses to one entry, and the last value in the
        // array wins.
        for (Header header : original) {
           headers.put(header.getName(), header.getValue());
        }
        return headers;
     } 

     @Override
     public String getContentType() {
       if (entity == null) {
         return null;
       }
       Header header = entity.getContentType();
       return (header == null) ? null : header.getValue();
     }

     public InputStream getMessagePayload() throws IOException {
      // Null for GET, since only POST keeps an entity.
      return (entity == null) ? null : entity.getContent();
     }

     @Override
     public Object unwrap() {
        return request;
     }

     private static void applyHeaders(HttpUriRequest request, 
        Map<String, String> headers) {
        // A null map would throw here rather than being treated as empty.
        if (headers.isEmpty()) {
            return;
        }
        for (String key : headers.keySet()) {
         request.setHeader(key, headers.get(key));
        }
     }

     private static String formatParams(Map<String, String> params) {
     // Each entry becomes one pair in map iteration order, so the order of the encoded parameters
     // depends on the map type passed in. For example, {a=1, b=x y} gives "a=1&b=x+y".
     List <BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
     for (Map.Entry<String, String> entry : params.entrySet()) {
        pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
     }
            // Encodes with the charset named at index 4.
            return URLEncodedUtils.format(pairs, Charset.forName(strings[4]));
        }
}
