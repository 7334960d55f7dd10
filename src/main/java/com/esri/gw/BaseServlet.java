package com.esri.gw;

import javax.servlet.http.HttpServlet;

/**
 * The sharing API's servlets outside the request-type dispatch (sign-in, OAuth2, listings, search).
 */
public abstract class BaseServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
}
