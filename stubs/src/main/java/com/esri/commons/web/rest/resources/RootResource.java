/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest.resources): the base of the
 * JAX-RS resources. It reads the asked format from the request and writes the resource's object
 * as JSON (f=json/pjson) or as a plain HTML page (f=html, the default), and errors with their
 * HTTP code.
 */
package com.esri.commons.web.rest.resources;

import com.esri.commons.web.rest.BaseContext;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.HttpException;
import com.esri.commons.web.rest.JsonConverterException;
import com.esri.commons.web.rest.JspObject;
import com.sun.jersey.api.core.HttpContext;

import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RootResource {
    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String HTML_TYPE = "text/html;charset=UTF-8";

    protected HttpServletRequest httpServletRequest;
    protected BaseContext baseContext = new BaseContext(null, null);
    private HttpContext httpContext;

    @Context
    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
        this.baseContext = new BaseContext(httpServletRequest, httpContext);
    }

    @Context
    public void setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
        this.baseContext = new BaseContext(httpServletRequest, httpContext);
    }

    /**
     * The response writing the JSP object in the asked format; the page URI names the view of
     * the HTML format, which this stand-in writes itself.
     */
    protected ResponseBuilder buildResponse(EntityTag tag, URI page, JspObject jspObject) {
        ResponseBuilder rb;
        try {
            if (baseContext.getFormat() == Format.HTML) {
                rb = Response.ok(html(jspObject, pretty(jspObject)), HTML_TYPE);
            } else {
                String json = generateJsonString(jspObject);
                rb = Response.ok(json == null ? "{}" : json, JSON_TYPE);
            }
        } catch (JsonConverterException e) {
            JspObject error = new JspObject();
            error.setObject(e);
            return buildErrorResponse(error);
        }
        if (tag != null) {
            rb.tag(tag);
        }
        return rb;
    }

    /** The response sending the stream's bytes as a file to download. */
    protected ResponseBuilder downloadData(EntityTag tag, StreamingOutput output, String fileName, MediaType mediaType) {
        ResponseBuilder rb = Response.ok(output, mediaType)
                .header("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        if (tag != null) {
            rb.tag(tag);
        }
        return rb;
    }

    /** The response of a failed request: the JSP object holds the exception. */
    protected ResponseBuilder buildErrorResponse(JspObject jspObject) {
        Object object = jspObject.getObject();
        int code = 500;
        String message = null;
        JSONArray details = new JSONArray();
        if (object instanceof HttpException) {
            HttpException e = (HttpException) object;
            code = e.getErrorCode();
            for (String detail : e.getDetails()) {
                details.put(detail);
            }
        }
        if (object instanceof Throwable) {
            message = ((Throwable) object).getMessage();
            if (message == null) {
                message = object.getClass().getSimpleName();
            }
        } else if (object != null) {
            message = object.toString();
        }
        JSONObject error = new JSONObject();
        error.put("status", "error");
        error.put("code", code);
        error.put("messages", new JSONArray().put(message == null ? "" : message));
        if (details.length() > 0) {
            error.put("details", details);
        }
        int status = code >= 400 && code < 600 ? code : 500;
        if (baseContext.getFormat() == Format.HTML) {
            return Response.status(status).entity(html(jspObject, error.toString(2))).type(HTML_TYPE);
        }
        return Response.status(status).entity(error.toString()).type(JSON_TYPE);
    }

    /** The object as JSON; an HTTP exception becomes the error object. */
    protected String generateJsonString(JspObject jspObject) throws JsonConverterException {
        Object object = jspObject.getObject();
        if (object instanceof HttpException) {
            HttpException e = (HttpException) object;
            JSONObject error = new JSONObject();
            error.put("code", e.getErrorCode());
            error.put("message", e.getMessage() == null ? "" : e.getMessage());
            error.put("details", new JSONArray(e.getDetails()));
            return new JSONObject().put("error", error).toString();
        }
        return object == null ? null : object.toString();
    }

    private String pretty(JspObject jspObject) throws JsonConverterException {
        Format asked = baseContext.getFormat();
        baseContext.setFormat(Format.PJSON);
        try {
            return generateJsonString(jspObject);
        } finally {
            baseContext.setFormat(asked);
        }
    }

    private static String html(JspObject jspObject, String body) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Portal Administration</title></head><body>");
        sb.append("<div class=\"breadcrumbs\">");
        for (Map.Entry<String, String> crumb : jspObject.getBreadcrumbs().entrySet()) {
            sb.append("<a href=\"").append(escape(crumb.getKey())).append("\">")
                    .append(escape(crumb.getValue())).append("</a> &gt; ");
        }
        sb.append("</div><pre>").append(escape(body == null ? "" : body)).append("</pre></body></html>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
