/*
 * GWServlet calls init once on each registered handler, then service for each request of its type,
 * passing the prepared GWRequest.
 */
package com.esri.gw;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the sharing API requests of one GWRequestType.
 */
public interface GWRequestHandler {

    void init();

    void service(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest)
            throws ServletException, IOException;
}
