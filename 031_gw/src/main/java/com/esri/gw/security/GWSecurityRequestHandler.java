package com.esri.gw.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GWSecurityRequestHandler {

    void init();

    /**
     * Extract the user authenticated by the given request and response
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @return AuthenticatedUser
     */
    AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse res);

}
