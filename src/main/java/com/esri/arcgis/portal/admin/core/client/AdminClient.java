package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.portal.admin.core.util.HttpClient;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the administration API of a machine of the site: its operations under /local and
 * other paths of its admin URL, answered in JSON.
 */
public class AdminClient {
    private static final String LOCAL = "/local/";

    private final PortalMachine machine;

    public AdminClient(PortalMachine machine) {
        this.machine = machine;
    }

    private String url(String path) {
        String base = machine.getAdminURL().replaceAll("/+$", "");
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    private static Map<String, String> json(Map<String, String> params) {
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        all.put("f", "json");
        return all;
    }

    private static JSONObject read(InputStream in, String url) throws Exception {
        JSONObject response = new JSONObject(StreamUtil.readStringFromStream(in));
        HttpClient.assertResponseSuccess(response, url);
        return response;
    }

    /** Runs the machine's local operation (POST or GET). */
    public JSONObject doOperationLocal(Map<String, String> params, String operation, boolean post) throws Exception {
        return doOperation(params, LOCAL + operation, post);
    }

    /** Calls the path of the machine's admin URL (POST or GET). */
    public JSONObject doOperation(Map<String, String> params, String path, boolean post) throws Exception {
        String url = url(path);
        InputStream in = post ? HttpClient.post(url, json(params), null) : HttpClient.get(url, json(params), null);
        return read(in, url);
    }

    /** Posts the files (form field to file path) with the parameters to the path of the admin URL. */
    public JSONObject doPostFiles(Map<String, String> params, String path, Map<String, String> files) throws Exception {
        String url = url(path);
        return read(HttpClient.postFiles(url, files, json(params), null), url);
    }

    /** Downloads what the local operation answers: the stream, its length and its file name. */
    public List<Object> doDownLoadLocal(Map<String, String> params, String operation) throws Exception {
        HttpClient.DownloadFileResponse download = HttpClient.getDownloadFileResponseFromURL(url(LOCAL + operation), params, null);
        List<Object> values = new ArrayList<Object>();
        values.add(new java.io.ByteArrayInputStream(download.getData()));
        values.add(download.getFileLength());
        values.add(download.getFilename());
        return values;
    }
}
