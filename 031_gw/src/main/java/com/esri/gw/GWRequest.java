/*
 * Builds and caches the per-request view of an incoming HTTP call: response format, resource type
 * from the first URI segment, remaining path segments, multipart upload items and caller identity.
 * getGWRequest creates it once per servlet request and stores it as a request attribute. Building
 * it reads the GWConfig singleton for the content service and the security manager, so that
 * singleton must be set first. Breadcrumbs are a lazily created map that handlers add to.
 */
package com.esri.gw;

import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.AuthenticatedUser;
import com.esri.gw.security.GWScopedPrivileges;
import com.esri.gw.util.GWUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

public class GWRequest implements Serializable
{   
    private static final long serialVersionUID = 1L;
	public static final String ATTRIBUTE_NAME = "gwRequest";
	public static final String REQUEST_URL_REWRITTEN = ATTRIBUTE_NAME + ".url.rewritten";
	/**
	 * Set by getGWRequest; when GWFormat.getFormat finds no match it becomes GWFormat.unknown.
	 */
	GWFormat format;
	
	// uriTokens holds the path segments that follow the type token
	List<String> uriTokens;
	Map<String,String> breadcrumbs;
	/**
	 * Stays unknown when the first segment names no GWRequestType; becomes root when the path has
	 * no segments.
	 */
	GWRequestType type = GWRequestType.unknown;
	/**
	 * The first path segment exactly as sent, before lower-casing; null when the path had none.
	 */
	String typeToken = null;
	AccessToken accessToken;
	List<FileItem> multipartItems;
	String username; // authenticated user
	boolean userImpersonated;
	String clientId;
	String deviceId;
	boolean weakToken = false;
	String serverId;
	String authTier; // authentication tier of the authenticated user
	GWScopedPrivileges scopedPrivs; // limits of the request's token; null when it has none
	
	public AccessToken getAdmin() {
		return accessToken;
	}
	
	public GWRequest setAdmin(AccessToken admin) {
	    this.accessToken = admin;
	    return this;
	}
	
	public String getUsername()
	{
	    return this.username;
	}
	
	public GWRequest setUsername(String username) {
	    this.username = username;
	    return this;
	}

	public boolean isUserImpersonated()
	{
	    return this.userImpersonated;
	}
	
	public String getClientId() {
		return this.clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
    public boolean isWeakToken()
    {
        return weakToken;
    }

    public void setWeakToken(boolean isWeakToken)
    {
        this.weakToken = isWeakToken;
    }
	
	public GWScopedPrivileges getScopedPrivs() {
		return scopedPrivs;
	}

	/** True for a request made with a token issued to a federated server. */
	public boolean isServerToken() {
		return serverId != null;
	}

	public String getServerId() {
		return this.serverId;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public GWFormat getFormat() {
		return format;
	}
	
	public List<String> getUriTokens() {
		return uriTokens;
	}
	
	public List<FileItem> getMultipartRequestItems() {
		return multipartItems;
	}
	
	public Map<String, String> getBreadcrumbs() {
		return breadcrumbs;
	}
	
	public void addBreadcrumb(String breadcrumb) {
		addBreadcrumb(breadcrumb, null);
	}
	
	/**
	 * Creates the map on first use even when the name is null; a null name is then ignored, and
	 * adding an existing name replaces its data.
	 */
	public void addBreadcrumb(String breadcrumb, String data) {
		if (breadcrumbs == null) {
			breadcrumbs = new HashMap<String, String>();
		}
		if (breadcrumb!=null)
			breadcrumbs.put(breadcrumb, data);
	}
	
	public boolean containsBreadcrumb(String breadcrumb) {
		if (breadcrumbs!=null) {
			return breadcrumbs.containsKey(breadcrumb);
		}
		return false;
	}
	
	/**
	 * Returns null both for an unknown name and for one stored without data; use
	 * containsBreadcrumb to tell them apart.
	 */
	public String getBreadcrumb(String breadcrumb) {
	    if (breadcrumbs!=null && breadcrumb!=null) {
	        return breadcrumbs.get(breadcrumb);
	    }
        return null;
	}
	
	public GWRequestType getType() {
		return type;
	}
	
	public String getTypeToken() {
		return typeToken;
	}
	
	/**
	 * Any one of username, client id or device id counts; a server id alone does not.
	 */
	public boolean isAuthenticatedRequest() {
	    return this.username!=null || this.clientId!=null || this.deviceId!=null;
	}
	
	public boolean isAuthTierWebAuthentication()
	{
	    if (!GWUtil.isEmpty(this.authTier) && 
	        this.authTier.equals(""))
	    {
	        return true;
	    }
	    return false;
	}
	
	public static GWRequest getGWRequest(HttpServletRequest request,
			HttpServletResponse response,
			ServletContext servletContext) {
		GWRequest gwRequest = 
			(GWRequest)request.getAttribute(ATTRIBUTE_NAME);
		if (gwRequest!=null)
			return gwRequest;
		else
			gwRequest = new GWRequest();
		
		// Stored before parsing, so even if a later step throws, the partly built object stays
		// attached to the request.
		request.setAttribute(ATTRIBUTE_NAME, gwRequest);
		
		if (ContentUtil.isMultipartRequest(request)) {
		    GWContent gwContent = GWConfig.getGWConfig().getContent();
			gwRequest.multipartItems = gwContent.parseUploadRequest(request);
		}
		String format = GWUtil.getParamIgnoreCase(GWConstants.F, request);
		if (format==null) {
			format = "";
		}
		GWFormat supportedFormat =
			GWFormat.getFormat(format);
		if (supportedFormat==null) {
			supportedFormat = GWFormat.unknown;
		}
		
		gwRequest.format = supportedFormat;
		
		gwRequest.parseRequestUri(request);
		
		// A null user leaves every identity field null, so the request counts as unauthenticated.
		AuthenticatedUser user = 
				GWConfig.getGWConfig()
					.getSecurityManager()
                    .getSecurityRequestHandler()
					.extractUserFromRequest(request, response);
		if (user!=null) {
			gwRequest.username = user.getUsername();
			gwRequest.userImpersonated = user.isImpersonated();
			gwRequest.clientId = user.getClientId();
			gwRequest.deviceId = user.getDeviceId();
			gwRequest.weakToken = user.isWeakToken();
			gwRequest.serverId = user.getServerId();
			gwRequest.authTier = user.getAuthTier();
		}
		return gwRequest;
	}
	
	public void parseRequestUri(HttpServletRequest request) {
		int flag = GWException.flag;
		
		String contextPath = request.getContextPath();
		String uri = request.getRequestURI();

		// The context path may be absent from the request URI
		int start = uri.indexOf(contextPath);
		// Example: context path /app and URI /app/items/42 give start 0 + 4 = 4, leaving
		// /items/42; if the context path is not found, the whole URI is kept.
		if (start < 0) {
		    start = 0;
		} else {
		    start += contextPath.length();
		}
		uri = uri.substring(start);
		uri = GWUtil.decodeUrl(uri);
		String[] segments = uri.split("");
		
		List<String> uriSegments = 
    		new ArrayList<String>(Arrays.asList(segments));
		
		// Iterates a copy so that removing from uriSegments does not throw
		// ConcurrentModificationException; remove(Object) drops the first equal entry, which is
		// another empty string.
		List<String> uriSegmentsClone = new ArrayList<String>(uriSegments);
		for(String segment : uriSegmentsClone){
			if (segment.length()<=0) {
				uriSegments.remove(segment);
			}
			if (flag != 0) {
				break;
			}
		}
		// A leading segment matching the version literal, ignoring case, is dropped and recorded
		// as GWApiVersion.V1 in request attributes, so it is not taken as the type token.
		if (!uriSegments.isEmpty() && uriSegments.get(0).equalsIgnoreCase("")) {
			uriSegments.remove(0);
			request.setAttribute("", GWApiVersion.V1);
			request.setAttribute("", ""); 
		}
		if (!uriSegments.isEmpty()) {
			typeToken = uriSegments.remove(0);
			try {
				// Lower-casing lets a token in any case match the enum constant; valueOf throws
				// when no constant matches, and the catch absorbs that.
				type = GWRequestType.valueOf(typeToken.toLowerCase());
			} catch (Exception e) {
				// unknown type tokens keep the default type
			}
		} else {
			type = GWRequestType.root;
		}
		uriTokens = uriSegments;
	}
}
