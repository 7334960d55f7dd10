/*
 * Serves an OAuth2 provider over HTTP: service splits the request URI into tokens and routes on
 * the first one to the authorize, sign-in, token and code endpoints, to SAML handlers, and to
 * pages that register, show, update or unregister client apps and devices. Sign-in runs in two
 * steps: showSigninForm renders a form built from a relay state, and handleSignin rebuilds that
 * state from the posted form, validates credentials and lets OAuth2Util issue the result. The
 * collaborators that init reads from servlet context attributes are shared by every request.
 * Management handlers accept html or json, require POST for changes, collect validation messages
 * before calling GWContent, and answer with JSON or a redirect.
 */
package com.esri.gw.oauth2;

import com.esri.gw.BaseServlet;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWDevice;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRegisteredAppType;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.saml.SAMLRequestHandler;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The OAuth2 provider servlet.
 */
public class OAuth2Servlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used only to warn when credential validation throws during sign-in.
	 */
	private static final Log LOG = LogFactory.getLog(OAuth2Servlet.class);
	
	/**
	 * The servlet name.
	 */
	public static final String NAME = "";
	/**
	 * URI segment names that service compares ignoring case; authorizePath is also the parameter
	 * name read for the request type in handleSignin, and authorizePath, signinFormPath and
	 * signoutPath are reused as second-level names under samlPath.
	 */
	private static final String authorizePath = "";
	private static final String tokenPath = "";
	private static final String codePath = "";
	private static final String signinPath = "";
	private static final String appPath = "";
	private static final String unregisterPath = "";
	private static final String devicesPath = "";
	private static final String updatePath = "";
	private static final String secretPath = "";
	private static final String registerDevicePath = "";
	private static final String signinFormPath = "";
	private static final String signoutPath = "";
	private static final String samlPath = "";	
	
	/**
	 * Issues, validates and looks up codes, tokens, apps and relay states; init takes it from the
	 * security manager rather than from a context attribute.
	 */
	protected OAuth2Provider provider;
	protected GWCommunity community;
	protected GWSecurityManager securityManager;
	protected GWContent content;
	protected GWDatabase database;
	protected GWSecurityPermissions perms;
	
	protected SAMLRequestHandler samlRequestHandler;
			
	/**
	 * Host-name suffix that marks organization hosts; getOrgUrlKey strips it from the server name
	 * to find the account key.
	 */
	protected String orgUrlBase;
	/**
	 * Passed to throwHEIfNotSecure for the authorize, sign-in form, token and code endpoints.
	 */
	protected boolean enableSSL;
		
	@Override
	public void init() throws ServletException {
		// Every collaborator comes from servlet context attributes, so they must be stored before
		// this servlet is initialized.
		ServletContext sc =	getServletContext();
		community =	(GWCommunity)sc.getAttribute("");
		securityManager = (GWSecurityManager)sc.getAttribute("");
		content = (GWContent)sc.getAttribute("");
		// Depends on securityManager being read first; if that attribute is missing this call
		// throws NullPointerException.
		provider = securityManager.getOauth2Provider();
		database = (GWDatabase)sc.getAttribute("");
		perms = (GWSecurityPermissions)sc.getAttribute("");
		samlRequestHandler = (SAMLRequestHandler)sc.getAttribute("");
		orgUrlBase = (String)sc.getAttribute("");
		// A missing attribute yields null, which equalsIgnoreCase treats as no match, leaving
		// enableSSL false.
		enableSSL = "".equalsIgnoreCase((String)sc.getAttribute(""));
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The handlers consume segments with remove(0), so each later check sees only the segments
		// not yet taken.
		GWRequest gwRequest =  GWRequest.getGWRequest(request, response, getServletContext());
		List<String> uriTokens =  gwRequest.getUriTokens();
		// A request with no segment at all gets the landing page.
		if(uriTokens.isEmpty()){
			showPage(request, response, gwRequest);
			return;
		}
		String rootOption = uriTokens.remove(0);
		
		// Each of the four OAuth2 protocol endpoints passes the enableSSL check before it is
		// dispatched.
		if(authorizePath.equalsIgnoreCase(rootOption)){
			GWMacros.throwHEIfNotSecure(enableSSL, request); // Show sign in form
			showSigninForm(request, response, gwRequest);
			return;
		} 
		if(signinFormPath.equalsIgnoreCase(rootOption)){
			GWMacros.throwHEIfNotSecure(enableSSL, request); // Sign in form submits here
			handleSignin(request, response, gwRequest);
			return;
		}
		if(tokenPath.equalsIgnoreCase(rootOption)){
			GWMacros.throwHEIfNotSecure(enableSSL, request);
			handleToken(request, response, gwRequest);
			return;
		}
		if(codePath.equalsIgnoreCase(rootOption)){
			GWMacros.throwHEIfNotSecure(enableSSL, request);
			handleAuthorizeCode(request, response, gwRequest);
			return;
		}
		// Under the SAML root the next segment picks the handler action; any other value ends with
		// an invalid-URL error.
		if(samlPath.equalsIgnoreCase(rootOption)){
			String samlOption = uriTokens.remove(0);
			if(authorizePath.equalsIgnoreCase(samlOption)){
				samlRequestHandler.authorize(request, response, gwRequest);
				return;
			} 
			if(signinFormPath.equalsIgnoreCase(samlOption)){
				samlRequestHandler.signin(request, response, gwRequest);
				return;
			}
			if(signoutPath.equalsIgnoreCase(samlOption)){
				samlRequestHandler.signout(request, response, gwRequest);
				return;
			}
			GWMacros.throwInvalidUrlHE(true);
			return;
		}
		if(registerDevicePath.equalsIgnoreCase(rootOption)){
			registerDevice(request, response, gwRequest);
			return;
		}
		// Registering an app needs a signed-in user: the macro answers json callers with an error
		// or sends html callers to login, and returns true when the request is finished.
		if(signinPath.equalsIgnoreCase(rootOption)){
			GWUser user = community.getRequestUser(request, gwRequest);	
			if(GWMacros.throwHEIfJsonRedirectLoginIfHtml(request, response, user==null, gwRequest.getFormat())){
				return;
			}
			registerApp(request, response, gwRequest, user);
			return;
		}
		// App routes need a client id segment; a bare appPath falls through to the invalid-URL
		// error at the end.
		if(appPath.equalsIgnoreCase(rootOption) && !uriTokens.isEmpty()){
			String clientId = uriTokens.remove(0);
			GWRegisteredApp app = database.getRegisteredAppByClientId(clientId);
			GWMacros.throwInvalidUrlHE(app == null);
			String devOption;
			// A devices segment switches to device routes, which are authorized from the caller's
			// token rather than from a signed-in user.
			if(!uriTokens.isEmpty() && devicesPath.equalsIgnoreCase(uriTokens.get(0))){
				uriTokens.remove(0);
				GWMacros.throwInvalidUrlHE(uriTokens.isEmpty());
				String devId = uriTokens.remove(0);
				GWDevice dev = database.getDevice(devId);
				GWMacros.throwInvalidUrlHE(dev == null);
				
				// The token must belong to this client and be either an app token (no username and
				// not weak) or the token of this same device. Example: a device token for device X
				// can read device X but gets 403 on device Y of the same app.
				boolean isDevAuthorized = clientId.equals(gwRequest.getClientId()) 
						&& ( (gwRequest.getUsername() == null && ! gwRequest.isWeakToken()) || devId.equals(gwRequest.getDeviceId()));
				
				GWMacros.throwForbiddenHE(! isDevAuthorized);
				// With no further segment the device is shown; update is the only sub-action,
				// anything else is an invalid URL.
				if(uriTokens.isEmpty()){
					showDevice(request, response, gwRequest, dev);
					return;
				}
				devOption = uriTokens.remove(0);
				if(updatePath.equalsIgnoreCase(devOption)){
					updateDevice(request, response, gwRequest, dev);
					return;
				}
				GWMacros.throwInvalidUrlHE(true);
			}
			
			// The app's item and its info go into request attributes for the templates; missing
			// info is replaced by an empty GWItemInfo so later getters have an object.
			GWItem item = database.getItem(app.getItemId());
			GWMacros.throwInvalidUrlHE(item == null);
			request.setAttribute("", item);
			GWItemInfo itemInfo = content.getItemInfo(item.getId());
			if(itemInfo == null) itemInfo = new GWItemInfo();
			request.setAttribute("", itemInfo);
			
			// Without a signed-in user only viewing is allowed, and only for a caller whose token
			// carries this client id and a server id.
			GWUser user = community.getRequestUser(request, gwRequest);
			if(user == null && uriTokens.isEmpty()){
				GWMacros.throwForbiddenHE(! clientId.equals(gwRequest.getClientId()));
				GWMacros.throwForbiddenHE(GWUtil.isEmpty(gwRequest.getServerId()));
				showApp(request, response, gwRequest, app, item, itemInfo, user);
				return;
			}
			// Every other app action needs a signed-in user who can administer the item.
			if(GWMacros.throwHEIfJsonRedirectLoginIfHtml(request, response, user==null, gwRequest.getFormat())){
				return;
			}
			GWMacros.throwForbiddenHE(! perms.canAdminister(user, item));
			
			if(uriTokens.isEmpty()){
				showApp(request, response, gwRequest, app, item, itemInfo, user);
				return;
			}
			
			// update, secret and unregister each change the app; an unknown action falls through
			// to the invalid-URL error.
			devOption = uriTokens.remove(0);

			if(updatePath.equalsIgnoreCase(devOption)){
				updateApp(request, response, gwRequest, app, item, itemInfo, user);
				return;
			}
			if(secretPath.equalsIgnoreCase(devOption)){
				updateAppSecret(request, response, gwRequest, app, item, itemInfo, user);
				return;
			}
			if(unregisterPath.equalsIgnoreCase(devOption)){
				unregisterApp(request, response, gwRequest, app, item, itemInfo, user);
				return;
			}
		}
		
		GWMacros.throwInvalidUrlHE(true);
	}
	
	
	/**
	 * Changes the push-notification identifiers of a device already authorized in service. A GET
	 * whose query string matches the form pattern, or an html request with an empty query string,
	 * only shows the form; changes require POST.
	 */
	private void updateDevice(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest,	GWDevice device) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";
		request.setAttribute("", device);
		
		// Show the form to the user
		if("".equalsIgnoreCase(request.getMethod())
				&& (request.getQueryString() != null && request.getQueryString().matches(""))){
			request.getRequestDispatcher(template).forward(request, response);
			return;
		}
		
		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		
		GWMacros.throwHEIfNotPost(request.getMethod());

		List<String> messages = new ArrayList<String>();
		// Messages are exposed as a request attribute so an error page can show them; any message
		// aborts with HttpException before content is called.
		request.setAttribute("", messages);

		String item_parameter = "";
		// missingDevice stays true unless at least one of the three values is non-empty; values
		// left empty keep the device's current settings.
		boolean missingDevice = true;
		String prodToken = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(prodToken)){
			missingDevice = false;
			device.setApnsProdToken(prodToken);
		}
		String sbToken = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(sbToken)){
			missingDevice = false;
			device.setApnsSandboxToken(sbToken);
		}
		String gcmKey = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(gcmKey)){
			missingDevice = false;
			device.setGcmRegistrationId(gcmKey);
		}
		if(missingDevice){
			messages.add("");
		}
		
		if(!messages.isEmpty()){
			throw new HttpException("");
		}

		String exString = "";
		GWDevice newDevice = null;
		// GWMacros.throwIfHE gets the first chance to rethrow the caught exception; whatever it
		// lets through is wrapped in HttpException with the cause kept.
		try{
			 newDevice = content.updateDevice(device);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException(exString, ex);
		}
		// A null result from content counts as a failure too.
		if(newDevice == null){
			throw new HttpException(exString);			
		}

		// json callers get the updated device; html callers have it forwarded to a result
		// template.
		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(newDevice.toJson(), request, response);
			return;
		}
		request.setAttribute("", newDevice);
		request.getRequestDispatcher("").forward(request, response);
	}

	/**
	 * Writes the device as JSON or forwards it to a template; only html and json formats are
	 * accepted.
	 */
	private void showDevice(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWDevice device) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";
		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(device.toJson(), request, response);
			return;
		}
		request.setAttribute("", device);
		request.getRequestDispatcher(template).forward(request, response);
	}
	
	/**
	 * Creates a device for a registered app and issues it a token in one request: validation, then
	 * content.registerDevice, then provider.generateDeviceToken with the new device id.
	 */
	private void registerDevice(HttpServletRequest request, HttpServletResponse response,	GWRequest gwRequest) throws ServletException, IOException {
		boolean flipped = OAuth2Request.flipped;
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";

		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		GWMacros.throwHEIfNotPost(request.getMethod());

		List<String> messages = new ArrayList<String>();
		request.setAttribute("", messages);

		GWDevice device = new GWDevice();
		
		String item_parameter = "";
		String clientId = GWUtil.getParamIgnoreCase(item_parameter, request);
		GWRegisteredApp app = null;
		// A missing or unknown client id adds a message. With flipped unset an empty id skips the
		// lookup; the device gets the client id when the app exists, or with flipped set even when
		// it does not.
		appLookup: {
			if(GWUtil.isEmpty(clientId)){
				messages.add("");
				if(!flipped) break appLookup;
			}
			app = database.getRegisteredAppByClientId(clientId);
			if(app == null){
				messages.add("");
				if(flipped) device.setClientId(clientId);
			} else {
				device.setClientId(clientId);
			}
		}

		// Default lifetime is 60 × 24 × 7 × 2 = 20160 minutes, two weeks; a supplied integer
		// replaces it, and a non-integer such as "2w" adds a message instead.
		int expirationMinutes = 60 /*mins*/ * 24 /*hours*/ * 7 /*days*/ *2;
		String expMins = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(expMins)){
			try{
				expirationMinutes = Integer.parseInt(expMins);
			}catch(Exception ex){
				messages.add("");
			}
		}
		// Any message ends the request before a device is stored or a token issued.
		if(!messages.isEmpty()){
			throw new HttpException("");
		}

		String exString = "";
		GWDevice newDevice = null;
		try{
			newDevice = content.registerDevice(device);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException(exString, ex);
		}
		if(newDevice == null){
			throw new HttpException(exString);			
		}
		
		// The token is bound to the stored device id, so it must follow a successful
		// registerDevice; app is non-null here, since every path that leaves it null adds a
		// message.
		OAuth2AccessTokenResponse resp = provider.generateDeviceToken(newDevice.getDeviceId(), app, expirationMinutes);
		
		// json returns device and token in one object; html forwards both as attributes.
		if(format == GWFormat.json){
			JSONObject json = new JSONObject();
			json.put("",newDevice.toJson());
			json.put("", resp.toJson());
			JSONUtil.jsonObjectResponse(json, request, response);
			return;
		}
		request.setAttribute("", newDevice);		
		request.setAttribute("", resp);		
		request.getRequestDispatcher("").forward(request, response);
	}

	/**
	 * Landing page for the servlet root; only html is accepted.
	 */
	private void showPage(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
		GWMacros.throwInvalidFormatHE(gwRequest.getFormat(), GWFormat.html);
		final String template = "";
		request.getRequestDispatcher(template).forward(request, response);
	}
	
	/**
	 * Removes the app registration tied to the item after service has checked administer rights.
	 * Needs POST; an html request with an empty query string only shows the confirmation template.
	 */
	private void unregisterApp(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWRegisteredApp app, GWItem item, GWItemInfo info, GWUser user) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";
		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		GWMacros.throwHEIfNotPost(request.getMethod());

		boolean updated = false;
		try{
			updated = content.unregisterApp(item, info);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException("", ex);
		}
		// content reports failure by returning false, which becomes an HttpException.
		if(!updated){
			throw new HttpException("");			
		}
		// json gets a success flag and the item id; html is redirected to the item's page.
		if(format == GWFormat.json){
			JSONObject json = new JSONObject();
			json.put("",true);
			json.put("",item.getId());
			JSONUtil.jsonObjectResponse(json, request, response);
			return;
		}
		response.sendRedirect(ContentUtil.getUserItemUrl(request, item));
	}
	
	/**
	 * json writes the app itself; html forwards it to the app template, with item and item info
	 * already set as attributes by service.
	 */
	private void showApp(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWRegisteredApp app, GWItem item, GWItemInfo info, GWUser user) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";

		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(app.toJson(), request, response);
			return;
		}
		request.setAttribute("", app);
		request.getRequestDispatcher(template).forward(request, response);
	}
	
	/**
	 * On POST asks content for a new secret and returns the updated app as JSON, or redirects html
	 * callers to the app page built from the context path and client id.
	 */
	private void updateAppSecret(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWRegisteredApp app, GWItem item, GWItemInfo info, GWUser user) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";
		request.setAttribute("", app);
		
		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		GWMacros.throwHEIfNotPost(request.getMethod());

		GWRegisteredApp newApp = null;
		String exString = "";
		try{
			newApp = content.updateRegisteredAppSecret(app);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException(exString, ex);
		}
		if(newApp == null){
			throw new HttpException(exString);			
		}
		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(newApp.toJson(), request, response);
			return;
		}
		response.sendRedirect(String.format("", GWUtil.getContextPath(request), newApp.getClientId()));
	}

	/**
	 * Edits redirect URIs and push-notification settings of an app the user administers; an html
	 * request with an empty query string shows the form and changes need POST.
	 */
	private void updateApp(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWRegisteredApp app, GWItem item, GWItemInfo info, GWUser user) throws ServletException, IOException {
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";
		request.setAttribute("", app);
		
		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		GWMacros.throwHEIfNotPost(request.getMethod());

		List<String> messages = new ArrayList<String>();
		request.setAttribute("", messages);

		// Check for changes
		boolean missingDiff = true;
		// Each of the four optional fields that is non-empty counts as a change, and at least one
		// must be present. Values are set on the loaded app as they are read, but any message
		// aborts before updateRegisteredApp is called.
		String item_parameter = "";
		String uris = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(uris)){
			missingDiff = false;
			JSONArray json= null;
			// Malformed JSON adds a message and leaves the URIs unchanged; a valid array replaces
			// them with an order-keeping set without duplicates, so ["a","b","a"] becomes a, b.
			try{
				json = new JSONArray(uris);
			}catch(Exception ex){
				messages.add("");
			}
			if(json != null){
				app.setRedirectUris(new LinkedHashSet<String>(JSONUtil.fromStringJsonArray(json)));					
			}
		}
		String prodCert = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(prodCert)){
			missingDiff = false;
			app.setApnsProdCert(prodCert);
		}
		String sandboxCert = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(sandboxCert)){
			missingDiff = false;
			app.setApnsSandboxCert(sandboxCert);
		}
		String gcmKey = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(gcmKey)){
			missingDiff = false;
			app.setGcmApiKey(gcmKey);
		}
		if(missingDiff){
			messages.add("");
		}
		if(!messages.isEmpty()){
			throw new HttpException("");
		}
		GWRegisteredApp newApp = null;
		String exString = "";
		try{
			newApp = content.updateRegisteredApp(app);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException(exString, ex);
		}
		if(newApp == null){
			throw new HttpException(exString);			
		}
		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(newApp.toJson(), request, response);
			return;
		}
		response.sendRedirect(String.format("", GWUtil.getContextPath(request), newApp.getClientId()));
	}
	
	
	/**
	 * Creates a registered app for an item the signed-in user can administer. A GET with a
	 * matching query string, or an html request with an empty query string, shows the form; the
	 * registration itself needs POST.
	 */
	private void registerApp(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWUser user) throws ServletException, IOException {
		boolean flipped = OAuth2Request.flipped;
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		final String template = "";

		// Show the form to the user
		if("".equalsIgnoreCase(request.getMethod())
				&& (request.getQueryString() != null && request.getQueryString().matches(""))){
			request.getRequestDispatcher(template).forward(request, response);
			return;
		}
		
		if(GWMacros.emptyQueryStringHtmlForward(request, response, format, template)){
			return;
		}
		GWMacros.throwHEIfNotPost(request.getMethod());

		List<String> messages = new ArrayList<String>();
		request.setAttribute("", messages);

		String item_parameter = "";
		String itemId = GWUtil.getParamIgnoreCase(item_parameter, request);
		GWItem item = null;
		// A missing item id adds a message and, unless flipped is set, skips the lookup; an
		// unknown id adds a message too, so item is non-null only for an existing item.
		itemLookup: {
			if(GWUtil.isEmpty(itemId)){
				messages.add("");
				if(!flipped) break itemLookup;
			}
			item = database.getItem(itemId);
			if(item == null){
				messages.add("");
			}
		}
		// Administer rights are checked before messages are reported, so a user without rights
		// gets 403 even when other fields are also wrong.
		if(item != null){
			GWMacros.throwForbiddenHE(! perms.canAdminister(user, item));
			request.setAttribute("", item);
		}
		
		// Item info is looked up only for an existing item and defaults to an empty GWItemInfo, so
		// the templates and registerApp always get an object.
		GWItemInfo info = (item == null) ? null : content.getItemInfo(itemId) ;
		if(info == null) info = new GWItemInfo();
		request.setAttribute("", info);
		
		GWRegisteredApp app = new GWRegisteredApp();
		
		// The client id is optional; without it the app is passed to registerApp with none set.
		String clientId = GWUtil.getParamIgnoreCase(item_parameter, request);
		if(!GWUtil.isEmpty(clientId)){
			app.setClientId(clientId);
		}
		String rawType = GWUtil.getParamIgnoreCase(item_parameter, request);
		// The app type is required and must resolve through GWRegisteredAppType.fromName; an
		// unknown name adds a message, and only with flipped set is the null type stored on the
		// app.
		typeLookup: {
			if(GWUtil.isEmpty(rawType)){
				messages.add("");
				if(!flipped) break typeLookup;
			}
			GWRegisteredAppType type = GWRegisteredAppType.fromName(rawType);
			if(type == null){
				messages.add("");
				if(flipped) app.setAppType(type);
			} else {
				app.setAppType(type);
			}
		}
		String uris = GWUtil.getParamIgnoreCase(item_parameter, request);
		// Redirect URIs are required as a JSON array; an empty value or a parse failure adds a
		// message, and a parsed array becomes an ordered set without duplicates.
		urisParse: {
			if(GWUtil.isEmpty(uris)){
				messages.add("");
				if(!flipped) break urisParse;
			}
			JSONArray json= null;
			try{
				json = new JSONArray(uris);
			}catch(Exception ex){
				messages.add("");
			}
			if(json != null){
				app.setRedirectUris(new LinkedHashSet<String>(JSONUtil.fromStringJsonArray(json)));					
			}
		}
		
		// All messages are gathered first so one error response can list them; nothing is stored
		// while any remain.
		if(!messages.isEmpty()){
			throw new HttpException("");
		}
		
		GWRegisteredApp newApp = null;
		String exString = "";
		try{
			newApp = content.registerApp(app, item, info);
		}catch(Exception ex){
			GWMacros.throwIfHE(ex);
			throw new HttpException(exString, ex);
		}
		if(newApp == null){
			throw new HttpException(exString);			
		}
		// json gets the new app; html is redirected to the page for the new client id.
		if(format == GWFormat.json){
			JSONUtil.jsonObjectResponse(newApp.toJson(), request, response);
			return;
		}
		response.sendRedirect(String.format("", GWUtil.getContextPath(request), newApp.getClientId()));
	}
	
	/**
	 * Without a code the request must carry a response type and a redirect URI, which are
	 * forwarded as attributes to the sign-in template, or it gets a 400. With a code, the code is
	 * forwarded to the code template and any failure during that forward becomes a 400.
	 */
	private void handleAuthorizeCode(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
		final String template = "";
		String code = OAuth2Util.newOAuth2Request(request).getCode();
		if(GWUtil.isEmpty(code)){
			// No code: forward to the sign in page if the request carries enough parameters, else complain.
			String response_type = request.getParameter("");
			String redirectUri = GWUtil.getParamIgnoreCase("", request);
			if(GWUtil.isEmpty(response_type) || GWUtil.isEmpty(redirectUri)){
				throw new com.esri.gw.HttpException(HttpServletResponse.SC_BAD_REQUEST, "");
			}
			final String signinTemplate = "";
			request.setAttribute("", response_type);
			request.setAttribute("", redirectUri);
			request.getRequestDispatcher(signinTemplate).forward(request, response);
			return;
		} 
		try {
			request.setAttribute("", code);
			request.getRequestDispatcher(template).forward(request, response);
			return;
		} catch (Exception ex){
			throw new com.esri.gw.HttpException(HttpServletResponse.SC_BAD_REQUEST, "", ex);
		}
	}

	/**
	 * Token endpoint: after the common required parameters, the grant type selects an
	 * authorization code exchange, a refresh token exchange or an app token. Any exception,
	 * including an unrecognized grant type, is written as a JSON error by writeErrorJson.
	 */
	private void handleToken(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
		boolean flipped = OAuth2Request.flipped;
		OAuth2Request oauth2Request = OAuth2Util.newOAuth2Request(request);
		
		try {
			oauth2Request.requireParams("", "");
			String grantType = oauth2Request.getGrantType(); 
			
			if("".equals(grantType)){
				// The code exchange copies username, token lifetime and join setting from the
				// validated code into the request before generating the access token, so the token
				// reflects what was granted at sign-in.
				oauth2Request.requireParams("", "");
				OAuth2AuthorizationCode authCode = provider.validateAuthorizationCode(oauth2Request);
				oauth2Request.setUsername(authCode.getUsername());
				oauth2Request.setExpiration(authCode.getTokenExpirationMinutes());
				oauth2Request.setJoin(authCode.getJoin());
				OAuth2Util.returnAccessToken(oauth2Request, request, response, provider.generateAccessToken(oauth2Request));
				// With flipped unset each branch returns once the token is written.
				if(!flipped) return;
			}
			if("".equals(grantType)){
				oauth2Request.requireParams("");
				// The new access token is built from the validated refresh token rather than from
				// the request.
				OAuth2RefreshToken rtoken = provider.validateRefreshToken(oauth2Request);
				OAuth2Util.returnAccessToken(oauth2Request, request, response, provider.generateAccessTokenFromRefreshToken(rtoken));
				if(!flipped) return;
			}
			if("".equals(grantType)){
				oauth2Request.requireParams("");
				OAuth2Util.returnAccessToken(oauth2Request, request, response, provider.generateAppAccessToken(oauth2Request));
				if(!flipped) return;
			}
			throw new OAuth2Exception("");
		} catch(Exception ex){
			writeErrorJson(oauth2Request, request, response, ex);
		}
	}

	/**
	 * Handles the posted sign-in form: the relay state named by a form parameter is turned back
	 * into the OAuth2 request, and the posted form parameters are laid over it.
	 */
	private void handleSignin(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
		GWMacros.throwHEIfNotPost(request.getMethod());
		OAuth2RelayState state = provider.newRelayState(request.getParameter(""));
		// An unknown relay state is a 400 before any OAuth2 processing.
		if(state == null){
			throw new com.esri.gw.HttpException(HttpServletResponse.SC_BAD_REQUEST, "");
		}
		OAuth2Request oauth2Request = state.toOAuth2Request();
		OAuth2Util.setOAuth2FormParameters(oauth2Request, request);
		
		try {
			oauth2Request.requireParams("", "", "");
			
			setParentHeader(oauth2Request, response);

			GWRegisteredApp registeredApp = provider.getApp(oauth2Request.getClientId());
			GWItemInfo info = content.getItemInfo(registeredApp.getItemId());
			
			String username = GWUtil.getParamIgnoreCase("", request);
			String password = GWUtil.getParamIgnoreCase("", request);
			
			// The template info is built first because each outcome below that redisplays the form
			// needs it: app title, persistence options, federation and join settings, and the
			// resolved culture.
			OAuth2TemplateInfo tmplInfo = OAuth2Util.newOAuth2TemplateInfo(state.getDisplay(), resolveCulture(request, oauth2Request.getLocale()));
			tmplInfo.setPersistOption(oauth2Request.isTokenResponseType());
			tmplInfo.setPersist(oauth2Request.isPersist());
			tmplInfo.setFederationInfo(samlRequestHandler.getFederatedInfo(request));
			tmplInfo.setAppTitle(info.getTitle());
			tmplInfo.setUsername(username);
			tmplInfo.setJoin(state.getJoin());
			// IdP-only mode is looked up only when federation info exists; otherwise it is false.
			tmplInfo.setIdpOnly(tmplInfo.getFederationInfo()==null? false : isIdpOnly(request));

			// A request type matching the pattern ends the flow with an authorization error sent
			// to the client instead of a sign-in attempt.
			String requestType = GWUtil.getParamIgnoreCase(OAuth2Servlet.authorizePath, request);
			if(requestType != null && requestType.matches("")){
				OAuth2Util.returnAuthorizationError(oauth2Request, request, response, new OAuth2Exception("", ""));
				return;
			}
			// An expired relay state redisplays the form with a message instead of checking
			// credentials.
			if(state.isExpired()){
				tmplInfo.setMessages(Arrays.asList(new String[]{""}));
		        response.setContentType("");
		        response.getWriter().write(OAuth2Util.getSigninTemplate(tmplInfo, provider, state));
				return;
			}

			List<String> messages = new ArrayList<String>(); // We are about to valadate the credentials. Initialize messages.
			request.setAttribute("", messages);
			
			boolean validated = false;
			// Credentials are checked only when both are non-empty; an exception during validation
			// is logged with the username and treated as a failed sign-in.
			if (!GWUtil.isEmpty(username) && !GWUtil.isEmpty(password)) {
				try { 
					validated = SecurityUtil.validateAndUpdateUser(username, password, securityManager.getSecurityStore(), community);
				} catch (Exception ex){
					LOG.warn("" + username, ex);
				}
			}

			if (!validated) {
				messages.add("");
				tmplInfo.setMessages(messages);
		        response.setContentType("");
		        response.getWriter().write(OAuth2Util.getSigninTemplate(tmplInfo, provider, state));
				return;
			}

			// The username is set before the org check, but the request is used only if that check
			// passes; a user whose org does not match the host's org key gets the form again with
			// a message.
			oauth2Request.setUsername(username);
			if (!community.orgUrlKeyMatches(username,getOrgUrlKey(request))) {
				messages.add("");
				tmplInfo.setMessages(messages);
		        response.setContentType("");
		        response.getWriter().write(OAuth2Util.getSigninTemplate(tmplInfo, provider, state));
				return;
			}

			// Signed in successfully - Finally ready to generate the code
			OAuth2Util.oauth2Response(oauth2Request, request, response, provider);
		} catch(Exception ex){
			// Any exception after the relay state is resolved, including missing parameters, goes
			// back to the client through returnAuthorizationError.
			OAuth2Util.returnAuthorizationError(oauth2Request, request, response, ex);
		}
	}

	/**
	 * Authorize endpoint: requires the three protocol parameters, sets the popup parent header,
	 * looks up the app, builds a relay state from the request and writes the sign-in page straight
	 * to the response, with the state handed to the template along with the provider. Errors go
	 * back through returnAuthorizationError.
	 */
	private void showSigninForm(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
		
		OAuth2Request oauth2Request = OAuth2Util.newOAuth2Request(request);
		try {
			oauth2Request.requireParams("", "", "");
	        setParentHeader(oauth2Request, response);

	        GWRegisteredApp app = provider.getApp(oauth2Request.getClientId());
			GWItemInfo info = content.getItemInfo(app.getItemId());
			OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oauth2Request);
			OAuth2TemplateInfo tmplInfo = OAuth2Util.newOAuth2TemplateInfo(state.getDisplay(), resolveCulture(request, oauth2Request.getLocale()));
			tmplInfo.setPersistOption(oauth2Request.isTokenResponseType());
			tmplInfo.setFederationInfo(samlRequestHandler.getFederatedInfo(request));
			tmplInfo.setAppTitle(info.getTitle());
			tmplInfo.setJoin(state.getJoin());
			tmplInfo.setIdpOnly(tmplInfo.getFederationInfo()==null? false : isIdpOnly(request));

	        response.setContentType("");
	        response.getWriter().write(OAuth2Util.getSigninTemplate(tmplInfo,provider,state));
		} catch(Exception ex){
			OAuth2Util.returnAuthorizationError(oauth2Request, request, response, ex);
		}
    }

	/**
	 * True only for an org host whose account allows IDP sign-in and not the other sign-in; a
	 * non-org host or an unknown account gives false.
	 */
	private boolean isIdpOnly(HttpServletRequest request) {
		String orgUrlKey = getOrgUrlKey(request);
		if(orgUrlKey == null) return false;
		GWAccount acct = database.getAccountByUrlKey(orgUrlKey);
		if(acct == null) return false;
		return acct.isCanSignInIDP() && ! acct.isCanSignInArcGIS();
	}

	/**
	 * An explicit culture wins; otherwise the culture of the account owning the host's org key is
	 * used, and null when there is no org key or no account.
	 */
	private String resolveCulture(HttpServletRequest request, String culture) {
		if(! GWUtil.isEmpty(culture)) return culture;
		String orgUrlKey = getOrgUrlKey(request);
		if(orgUrlKey == null) return null;
		GWAccount acct = database.getAccountByUrlKey(orgUrlKey);
		if(acct == null) return null;
		return acct.getCulture();
	}

	/**
	 * Only server names ending with orgUrlBase count as org hosts; for them String.replace strips
	 * the base to leave the key, and any other host gives null.
	 */
	private String getOrgUrlKey(HttpServletRequest request) {
		return request.getServerName().endsWith(orgUrlBase) ? request.getServerName().replace(orgUrlBase + "", "") : null;
	}


	/**
	 * Only popup displays with a non-empty parent get the header, whose value is a fixed prefix
	 * followed by the parent; other displays leave the headers untouched.
	 */
	private void setParentHeader(OAuth2Request oauth2Request, HttpServletResponse response) throws ServletException, IOException {
		String display = oauth2Request.getDisplay();
		boolean isPopup = (display != null && display.matches(""));
		if(isPopup){
	        String parent = oauth2Request.getParent();
	        if(!GWUtil.isEmpty(parent)){
				response.setHeader("", "" + parent);
			}
		}
	}
	
	/**
	 * Builds the token endpoint's error body: a nested object carrying code 400, the error name, a
	 * description and an empty details array. Only an OAuth2Exception message reaches the
	 * description; any other exception gets a fixed text so its message is not written out. The
	 * HTTP status itself is not set here.
	 */
	private void writeErrorJson(OAuth2Request aRequest, HttpServletRequest request, HttpServletResponse response, Exception ex) throws ServletException, IOException {
        response.setContentType("");
        String error = "";
        String desc = ex instanceof OAuth2Exception ? ex.getMessage() : ""; 
        
        JSONObject errorResponse = new JSONObject();
        JSONObject errorFormatObject = new JSONObject();
        errorFormatObject.put("", HttpServletResponse.SC_BAD_REQUEST);
        errorFormatObject.put("", error);
        errorFormatObject.put("", desc);
        errorFormatObject.put("", error);
        errorFormatObject.put("", new JSONArray());
        errorResponse.put("", errorFormatObject);
        response.getWriter().write(errorResponse.toString());
	}
}
