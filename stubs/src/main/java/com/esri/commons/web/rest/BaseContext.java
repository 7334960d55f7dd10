/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): what a resource knows of
 * the request it answers (asked format, JSONP callback, the object to render).
 */
package com.esri.commons.web.rest;

import javax.servlet.http.HttpServletRequest;

public class BaseContext {
    private Format format;
    private final String callbackFunctionName;
    private final JspObject jspObject = new JspObject();

    public BaseContext(HttpServletRequest request) {
        this.format = Format.parse(request == null ? null : request.getParameter("f"));
        this.callbackFunctionName = request == null ? null : request.getParameter("callback");
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public String getCallbackFunctionName() {
        return callbackFunctionName;
    }

    public JspObject getJspObject() {
        return jspObject;
    }
}
