/*
 * Shared names for request parameters, cookies and attributes used across request and response
 * handling; the class only holds constants and cannot be instantiated.
 */
package com.esri.gw;

public class GWConstants {
	
	// Standard strings applicable to any request/response
	public static final String F = "";
    public static final String TOKEN = "token";
    public static final String TOKEN_COOKIE = "agwtoken";
    public static final String CALLBACK = "callback";
    public static final String CALLBACKHTML = "callback.html";
    public static final String EXCEPTION = "exception";
    public static final String MESSAGE = "message";
    /**
     * Built from MESSAGE so the two stay in step; it evaluates to "messages".
     */
    public static final String MESSAGES = MESSAGE+"s";
    public static final String BREADCRUMBS = "breadcrumbs";
    public static final String URI_ENCODING = "uriEncoding";
    public static final String ADMIN_COOKIE = "agwadmin";
    public static final String IMPERSONATED = ".impersonated.";
    
    private GWConstants(){}
}
