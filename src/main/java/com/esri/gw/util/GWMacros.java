package com.esri.gw.util;

import com.esri.gw.GWFormat;
import com.esri.gw.HttpException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The checks the sharing API's handlers share: each throws an HttpException with the status of
 * the failed check, or forwards an HTML request to its page.
 */
public final class GWMacros {

    /** Request attribute holding the messages shown on an HTML page. */
    public static final String MESSAGES_ATTRIBUTE = "messages";

    private GWMacros() {
    }

    /** Rethrows the exception if it is an HttpException. */
    public static void throwIfHE(Exception e) {
        if (e instanceof HttpException) {
            throw (HttpException) e;
        }
    }

    /** Throws 400 unless the format is one of the allowed ones. */
    public static void throwInvalidFormatHE(GWFormat format, GWFormat... allowed) {
        for (GWFormat f : allowed) {
            if (f == format) {
                return;
            }
        }
        throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "Invalid format: " + format);
    }

    public static void throwBadRequestHE(boolean condition) {
        throwBadRequestHE(condition, "Bad request.");
    }

    public static void throwBadRequestHE(boolean condition, String message) {
        if (condition) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, message);
        }
    }

    public static void throwBadRequestHE(boolean condition, String messageCode, String message) {
        if (condition) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, messageCode, message);
        }
    }

    public static void throwForbiddenHE(boolean condition) {
        throwForbiddenHE(condition, null, "You do not have permissions to access this resource or perform this operation.");
    }

    public static void throwForbiddenHE(boolean condition, String messageCode, String message) {
        if (condition) {
            throw new HttpException(HttpServletResponse.SC_FORBIDDEN, messageCode, message);
        }
    }

    public static void throwInvalidUrlHE(boolean condition) {
        if (condition) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "Invalid URL");
        }
    }

    public static void throwHEIfNotPost(String method) {
        if (!"POST".equalsIgnoreCase(method)) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method not supported.");
        }
    }

    public static void throwHEIfNotSecure(HttpServletRequest request) {
        throwHEIfNotSecure(true, request);
    }

    /** Throws 403 for a request that is not over HTTPS, when HTTPS is required. */
    public static void throwHEIfNotSecure(boolean sslRequired, HttpServletRequest request) {
        if (sslRequired && !request.isSecure()) {
            throw new HttpException(HttpServletResponse.SC_FORBIDDEN, "SSL is required.");
        }
    }

    public static void throwServiceUnavailable(boolean condition) {
        if (condition) {
            throw new HttpException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service unavailable.");
        }
    }

    /**
     * An HTML request with no parameters shows its page (pageName, under the context root)
     * instead of running the operation; returns true when it did so.
     */
    public static boolean emptyQueryStringHtmlForward(HttpServletRequest request, HttpServletResponse response,
            GWFormat format, String pageName) throws ServletException, IOException {
        if (format == GWFormat.html && request.getParameterMap().isEmpty()) {
            request.getRequestDispatcher("/" + pageName).forward(request, response);
            return true;
        }
        return false;
    }

    public static boolean nonEmptyMessages(HttpServletRequest request, HttpServletResponse response,
            List<String> messages, String message, GWFormat format, String pageName) throws ServletException, IOException {
        return nonEmptyMessages(request, response, messages, null, message, format, pageName);
    }

    /**
     * With messages, an HTML request shows them on its page (returns true); a JSON request
     * gets a 400 error holding them.
     */
    public static boolean nonEmptyMessages(HttpServletRequest request, HttpServletResponse response,
            List<String> messages, String messageCode, String message, GWFormat format, String pageName)
            throws ServletException, IOException {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        request.setAttribute(MESSAGES_ATTRIBUTE, messages);
        if (format == GWFormat.html) {
            request.getRequestDispatcher("/" + pageName).forward(request, response);
            return true;
        }
        throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, messageCode,
                message + " " + GWUtil.join(messages, " "));
    }

    /**
     * When the condition (no signed-in user) holds: an HTML request is sent to the sign-in page
     * (returns true), any other gets a 403.
     */
    public static boolean throwHEIfJsonRedirectLoginIfHtml(HttpServletRequest request, HttpServletResponse response,
            boolean condition, GWFormat format) throws IOException {
        if (!condition) {
            return false;
        }
        if (format == GWFormat.html) {
            response.sendRedirect(request.getContextPath() + "/sharing/rest/oauth2/authorize?redirect_uri="
                    + GWUtil.encode(request.getRequestURL().toString()));
            return true;
        }
        throw new HttpException(HttpServletResponse.SC_FORBIDDEN, "You must be signed in to do this.");
    }

    public static void createDirIfDoesNotExist(String dir) {
        File f = new File(dir);
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Cannot create the directory " + dir);
        }
    }
}
