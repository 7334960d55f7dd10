/*
 * Sends HTTP POSTs through Apache HttpClient and returns each response body as a string. Both
 * public styles build an entity, either a URL-encoded form from the props map or a multipart body
 * with the upload plus text parts, and hand it to one private post method. That method sets the
 * headers, opens a client for the single call and closes it and the response afterwards.
 */
package com.esri.gw.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The HttpClient of Apache HttpComponents: form posts as application/x-www-form-urlencoded, file
 * posts as multipart/form-data (the file under "file").
 */
public class DefaultHttpClient implements HttpClient {

    @Override
    public String postPropsToURL(String url, Map<String, String> props) throws IOException {
        // Delegates with null headers, which post then skips.
        return postPropsToURL(url, props, null);
    }

    @Override
    public String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers) throws IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        if (props != null) {
            for (Map.Entry<String, String> p : props.entrySet()) {
                form.add(new BasicNameValuePair(p.getKey(), p.getValue()));
            }
        }
        // The form is encoded as UTF-8; a null props map gives an empty body rather than an error.
        return post(url, new UrlEncodedFormEntity(form, "UTF-8"), headers);
    }

    @Override
    public String postFilesToURL(String url, FileItem file, Map<String, String> props, Map<String, String> headers)
            throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // The upload goes first under the part name file with the item's own name, followed by one
        // UTF-8 text/plain part per prop.
        builder.addBinaryBody("file", file.getInputStream(), ContentType.DEFAULT_BINARY, file.getName());
        if (props != null) {
            for (Map.Entry<String, String> p : props.entrySet()) {
                builder.addTextBody(p.getKey(), p.getValue(), ContentType.create("text/plain", "UTF-8"));
            }
        }
        return post(url, builder.build(), headers);
    }

    private static String post(String url, HttpEntity entity, Map<String, String> headers) throws IOException {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                post.setHeader(h.getKey(), h.getValue());
            }
        }
        post.setEntity(entity);
        // A new client per call, configured from the JVM's system properties such as proxy
        // settings, is closed together with the response by try-with-resources, so no connection
        // outlives the call.
        try (CloseableHttpClient client = HttpClients.createSystem(); CloseableHttpResponse response = client.execute(post)) {
            // UTF-8 is used only when the response's content type names no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }
}
