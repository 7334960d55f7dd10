package com.esri.gw.util;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Posts forms (and uploaded files) to a publishing service and returns its answer.
 */
public interface HttpClient {

    String postPropsToURL(String url, Map<String, String> props) throws IOException;

    String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers) throws IOException;

    String postFilesToURL(String url, FileItem file, Map<String, String> props, Map<String, String> headers) throws IOException;
}
