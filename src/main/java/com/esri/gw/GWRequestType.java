package com.esri.gw;

/**
 * The kinds of sharing API requests, named by the first segment of the request's path after the
 * context (GWRequest.parseRequestUri); GWServlet hands each to its GWRequestHandler.
 */
public enum GWRequestType {
    root, unknown,
    login, logout, generatetoken,
    tasks, jobs, config, modules, security,
    dispatch, forward, request, view
}
