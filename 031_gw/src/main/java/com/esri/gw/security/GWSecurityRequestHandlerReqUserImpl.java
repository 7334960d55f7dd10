package com.esri.gw.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class represents a class that implements the {@code GWSecurityRequestHandler} interface. It authenticates
 * a user based on the names authenticated by the Servlet container.
 */
public class GWSecurityRequestHandlerReqUserImpl implements GWSecurityRequestHandler {

    @Override
    public void init() {
    }

    @Override
    public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse rsp) {
        String username = req.getRemoteUser();
        return (username == null ? null : new AuthenticatedUser(username, false));
    }
}
