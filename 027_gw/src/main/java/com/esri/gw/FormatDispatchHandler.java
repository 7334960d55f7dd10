/*
 * Forwards each request to a resource whose path is built from the request's format, after passing
 * that format to GWMacros alongside html and json.
 */
package com.esri.gw;

import com.esri.gw.util.GWMacros;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches request to target page using format.
 */
final class FormatDispatchHandler implements GWRequestHandler {
    
    @Override
    public void init() {
    }

    @Override
    public void service(HttpServletRequest request,
            HttpServletResponse response, GWRequest gwRequest)
            throws ServletException, IOException {
        
        GWFormat format = gwRequest.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        
        // The path is the format's string form placed between the two dispatchPaths entries.
        RequestDispatcher dispatcher = request.getRequestDispatcher(
                dispatchPaths[0] + format + dispatchPaths[1]);
        dispatcher.forward(request, response);
    }
    
    /**
     * Prefix and suffix, in that order, around the format.
     */
    private static final String[] dispatchPaths = {
        "", ""
    };
}
