package com.esri.gw;

import com.esri.gw.util.GWUtil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the GWRequest of a servlet request; the sharing API's servlet puts one in the servlet
 * context, where the filters read it.
 */
public class GWRequestFactory {
    private final ServletContext servletContext;

    public GWRequestFactory(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /** The request's GWRequest, with its signed-in user; made once per request. */
    public GWRequest getGWRequest(HttpServletRequest request, HttpServletResponse response) {
        return GWRequest.getGWRequest(request, response, servletContext);
    }

    /**
     * The request's GWRequest if it was already made; else its format and URI alone, without
     * looking up the user (kept off the request, so the user is still looked up later).
     */
    public GWRequest getGWRequestWithNoUser(HttpServletRequest request, HttpServletResponse response) {
        GWRequest made = (GWRequest) request.getAttribute(GWRequest.ATTRIBUTE_NAME);
        if (made != null) {
            return made;
        }
        GWRequest gwRequest = new GWRequest();
        GWFormat format = GWFormat.getFormat(GWUtil.getParamIgnoreCase(GWConstants.F, request));
        gwRequest.format = format == null ? GWFormat.unknown : format;
        gwRequest.parseRequestUri(request);
        return gwRequest;
    }
}
