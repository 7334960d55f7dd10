/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): what a resource knows of
 * the request it answers (asked format, JSONP callback, the object to render), read from the
 * query or, for a form post, from the form.
 */
package com.esri.commons.web.rest;

import com.sun.jersey.api.core.HttpContext;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class BaseContext {
    /** Where Jersey keeps the form it has read for the resource method's form parameters. */
    private static final String FORM_PROPERTY = "com.sun.jersey.api.representation.form";

    private final HttpServletRequest request;
    private final HttpContext httpContext;
    private Format format;
    private final JspObject jspObject = new JspObject();

    public BaseContext(HttpServletRequest request, HttpContext httpContext) {
        this.request = request;
        this.httpContext = httpContext;
    }

    private String parameter(String name) {
        String value = request == null ? null : request.getParameter(name);
        if (value == null && httpContext != null && "POST".equals(httpContext.getRequest().getMethod())
                && httpContext.getRequest().getMediaType() != null
                && httpContext.getRequest().getMediaType().isCompatible(MediaType.APPLICATION_FORM_URLENCODED_TYPE)) {
            Object form = httpContext.getProperties().get(FORM_PROPERTY);
            @SuppressWarnings("unchecked")
            MultivaluedMap<String, ?> values = form instanceof MultivaluedMap ? (MultivaluedMap<String, ?>) form
                    : httpContext.getRequest().getFormParameters();
            Object first = values.getFirst(name);
            value = first == null ? null : first.toString();
        }
        return value;
    }

    public Format getFormat() {
        if (format == null) {
            format = Format.parse(parameter("f"));
        }
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public String getCallbackFunctionName() {
        return parameter("callback");
    }

    public JspObject getJspObject() {
        return jspObject;
    }
}
