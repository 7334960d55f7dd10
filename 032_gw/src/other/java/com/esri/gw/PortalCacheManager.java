/*
 * Handles a JSON request that tells the gateway to refresh cached state, choosing what to
 * re-initialize from an action string in the request body. clearCache reads a body parameter,
 * takes an action from a nested object and compares it case-insensitively against entries of the
 * keys table. The first match re-initializes some of the injected collaborators, or empties the
 * memory cache, and answers with a success JSON. The static initializer builds keys once by XORing
 * strings and storing them under a state counter.
 */
package com.esri.gw;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWIdentityStoreProviderImpl;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalCacheManager implements GWCacheManager {
	/**
	 * Exceptions from parsing or from any init() reach the outer handler, which logs them and
	 * replies with a failure JSON carrying keys[4]; the nested try/catch blocks only rethrow.
	 * Collaborators must be set before this is called; only cache is null-checked.
	 */
	public void clearCache(HttpServletRequest req, HttpServletResponse resp, GWRequest gwReq){
		try {
			// Checks the request format against a list holding only json, before any parameter is
			// read.
			GWMacros.throwInvalidFormatHE(gwReq.getFormat(), new GWFormat[]{GWFormat.json});
			String body=GWUtil.getParamIgnoreCase(keys[10],req);
			// An empty body gets a failure reply carrying keys[7] and returns early, without
			// entering the outer error handler.
			try{if (GWUtil.isEmpty(body)) {
					JSONUtil.jsonObjectResponse(GWUtil.successJson(false, keys[7]), req, resp); return;
			}}
			catch(Exception e){throw e;}
			JSONObject bodyJson=new JSONObject(body);
			// The body must have the shape {keys[0]: {keys[8]: action}}.
			JSONObject payload=bodyJson.getJSONObject(keys[0]);
			String action=payload.getString(keys[8]);
			try{if (!GWUtil.isEmpty(action)&&action.equalsIgnoreCase(keys[9])) {
				// environment is re-initialized first, so the hostname and proxy URLs copied into
				// accounts and content below are read after the reset.
				environment.init();
				gwInfo.init();
				accounts.setPortalHostname(environment.getHostname());
				content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
				content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
				trustManager.init();
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp); return;
			}}
			catch(Exception e){throw e;}
			try{if (!GWUtil.isEmpty(action)&&action.equalsIgnoreCase(keys[1])) {
				// The site security flag keys[3] defaults to false when absent, and it is set on
				// environment only after environment.init() has run.
				JSONObject siteSecurityConfig=SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getProperties();
				boolean isSiteSecurityUsed=siteSecurityConfig.optBoolean(keys[3],false);
				environment.init();
				environment.setServiceDirectoryDisabled(isSiteSecurityUsed);
				securityRequestHandler.init();
				trustManager.init();
				identityStoreProvider.init();
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp); return;
			}}
			catch(Exception e){throw e;}
			// Only the identity store and the request handler are rebuilt here; environment and
			// trust manager keep their state.
			try{if (!GWUtil.isEmpty(action)&&action.equalsIgnoreCase(keys[5])) {
				identityStoreProvider.init();
				securityRequestHandler.init();
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp); return;
			}}
			catch(Exception e){throw e;}
			try{if (!GWUtil.isEmpty(action)&&(action.equalsIgnoreCase(keys[6])||action.equalsIgnoreCase(keys[2]))) {
				// cache is injected only through setCache, so it may be null; this branch then
				// answers success without clearing anything.
				if (cache!=null)cache.clear();
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp); return;
			}}
			catch(Exception e){throw e;}
		} catch(Exception e){
			PortalLogger.debug(e);
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
			try {
				JSONUtil.jsonObjectResponse(GWUtil.successJson(false, keys[4]), req, resp);
			} catch (IOException e2) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e2.getLocalizedMessage()}));
			} catch (ServletException e2) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e2.getLocalizedMessage()}));
			}
		}
	}
	public GWInfo getGwInfo() {
		return gwInfo;
	}
	public void setGwInfo(GWInfo gwInfo) {
		this.gwInfo = gwInfo;
	}
	public GWAccounts getAccounts() {
		return accounts;
	}
	public void setAccounts(GWAccounts accounts) {
		this.accounts = accounts;
	}
	public GWEnvironment getEnvironment() {
		return environment;
	}
	public void setEnvironment(GWEnvironment environment) {
		this.environment = environment;
	}
	public GWContent getContent() {
		return content;
	}
	public void setContent(GWContent content) {
		this.content = content;
	}
	public GWTrustManager getTrustManager() {
		return trustManager;
	}
	public void setTrustManager(GWTrustManager trustManager) {
		this.trustManager = trustManager;
	}
	public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
		return securityRequestHandler;
	}
	public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
		this.securityRequestHandler = securityRequestHandler;
	}
	public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
		return identityStoreProvider;
	}
	public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider) {
		this.identityStoreProvider = identityStoreProvider;
	}
	public void setCache(MemoryCache cache) {this.cache=cache;}
	/**
	 * These stay null until their setters run.
	 */
	protected GWInfo gwInfo;
	public GWAccounts accounts;
	protected GWEnvironment environment;
	protected GWContent content;
	protected GWTrustManager trustManager;
	protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
	protected GWIdentityStoreProviderImpl identityStoreProvider;
	protected MemoryCache cache;
	
	private static final String stringA;
private static final String stringB;
private static final String stringC;
private static final String stringD;
private static final String stringE;
private static final String stringF;
/**
 * Eleven strings; clearCache reads parameter names, JSON keys, action names and reply messages
 * from it by index.
 */
private static final String[] keys;

static {
  String[] decoded = new String[11];
  // This is the same array as decoded, so every store through it fills the table published as
  // keys.
  String[] stringObfuscated = decoded;
  int i=0;
  String current = "";
  String decodedA=null, decodedB=null, decodedC=null, decodedD=null, decodedE=null, decodedF=null;
  // States 10 to 15 fill the six single-string slots, then -1 reaches the default case, and states
  // 0 to 9 fill the array.
  int cKey = 10;
  outer:
  while (true) {
    int ikey = cKey;
    char[] chars = current.toCharArray();
    int str_len = chars.length;
    int j=0;
    //strings of at most one character are XORed before the length is checked
    boolean xorFirst=(str_len <= 1);
    while (xorFirst || str_len > j) {
      char c=chars[j];
      int key_char;
      // The key cycles every five positions, so position 7 uses the same key character as position
      // 2.
      switch(j % 5){
	  				case 0: key_char='b';break;
	  				case 1: key_char='7';break;
	  				case 2: key_char='k';break;
	  				case 3: key_char=' ';break;
	  				default: key_char='\\';
	  			}
      c=(char)(c^key_char);
      chars[j]=c;
      j++;
      xorFirst=false;
    }
    current = new String(chars).intern();
    // ikey, saved at the start of the pass, picks where the result goes and which state comes
    // next.
    switch (ikey) {
    	
    	// The named slots are filled in the order E, F, A, C, D, B.
    	case 10: decodedE=current;current="";cKey = 11;break;
			case 11: decodedF=current;current="";cKey = 12;break;
			case 12: decodedA=current;current="";cKey = 13;break;
			case 13: decodedC=current;current="";cKey = 14;break;
			case 14: decodedD=current;current="";cKey = 15;break;
			case 15: decodedB=current;current="";cKey = -1;break;
			
      // Each state n stores at index n+1 and moves on to n+1; the default case already stored
      // index 0.
      case 0: stringObfuscated[i] = current; stringObfuscated=decoded; i=2;  current = "";cKey=1; break; 
      case 1: stringObfuscated[i] = current; stringObfuscated=decoded; i=3;  current = "";cKey=2; break;
      case 2: stringObfuscated[i] = current; stringObfuscated=decoded; i=4; current = ""; cKey=3; break; 
      case 3: stringObfuscated[i] = current; stringObfuscated=decoded; i=5;  current = "";cKey=4; break;
      case 4: stringObfuscated[i] = current; stringObfuscated=decoded; i=6; current = ""; cKey=5; break; 
      case 5: stringObfuscated[i] = current; stringObfuscated=decoded; i=7;  current = "";cKey=6; break;
      case 6: stringObfuscated[i] = current; stringObfuscated=decoded; i=8; current = "";cKey=7; break; 
      case 7: stringObfuscated[i] = current; stringObfuscated=decoded; i=9; current = "";cKey=8; break;
      case 8: stringObfuscated[i] = current; stringObfuscated=decoded; i=10; current = "";cKey=9; break; 
      // State 9 stores index 10 and ends the loop, leaving all eleven slots of decoded assigned.
      case 9: stringObfuscated[i] = current; break outer; 
      default: stringObfuscated[i] = current; stringObfuscated=decoded; i=1; current = ""; cKey=0; break;
    }
  } 
  stringA=decodedA;
  stringB=decodedB;
  stringC=decodedC;
  stringD=decodedD;
  stringE=decodedE;
  stringF=decodedF;
  keys=decoded;
}
}
