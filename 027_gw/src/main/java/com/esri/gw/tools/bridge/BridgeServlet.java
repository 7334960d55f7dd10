/*
 * Acts as both a servlet and a filter that copies a cookie from one host to another through two
 * redirects. A request with a hub URL has that URL's host checked. The handler then picks a
 * matching cookie from the request and appends the host and a max age. It encrypts the combined
 * text with the cryptographer built from the shared secret in init, and redirects to the hub's
 * host on the same request path with the ciphertext as a parameter. That second request decrypts
 * the parameter, splits it into four parts, sets the cookie for the given domain and age, and
 * redirects to the last part. init must run before any request, because both branches use the
 * cryptographer.
 */
package com.esri.gw.tools.bridge;

import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the bridge to access servers on different domains
 */
public class BridgeServlet extends HttpServlet implements Filter {
    
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog( BridgeServlet.class.getName() );
    // Encoded texts, decoded once when the class is loaded
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Built only in init from the shared secret; until then it is null and both branches of
     * service would fail.
     */
    private GWCryptographer cryptographer; 
    /**
     * Null means no allowed-host setting was given, which isUrlValid treats as allowing every host
     * that passes its other checks.
     */
    private String[] allowedHosts = null;
    //The name of the cookie handled by the bridge
    protected String cookieName = STRINGS[29];

    // Reverses the character-wise XOR applied to the stored texts
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /*
     * Initialize the filter
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            // A missing secret aborts init; every failure in this block is rethrown as a
            // RuntimeException, so the filter does not start with a partial setup.
            String sharedSecret = filterConfig.getInitParameter(STRINGS[0]);
            if (sharedSecret == null)
                throw new RuntimeException(STRINGS[4]);
            this.cryptographer = new AESCryptographer(sharedSecret);
            String name = filterConfig.getInitParameter(STRINGS[3]);
            if (name != null) this.cookieName = name;
            String allowedHostsStr = filterConfig.getInitParameter(STRINGS[1]);
            // Each entry becomes a pattern that isUrlValid matches against a URL's host.
            if (allowedHostsStr != null)
                this.allowedHosts = allowedHostsStr.split("");
        } catch (Exception e) {
            log.debug(STRINGS[5]
                    + e.getLocalizedMessage());
            throw new RuntimeException(STRINGS[2], e);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter( ServletRequest req, ServletResponse resp, FilterChain chain ) throws IOException, ServletException {
      // The chain is never invoked, so a request routed through this filter ends here and never
      // reaches later filters or the target.
      service((HttpServletRequest) req, (HttpServletResponse) resp);
    }
    
    /*
     * Process the request
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
    	// The parameters choose the branch: an encoded parameter is handled first, otherwise a hub
    	// URL, otherwise the request is rejected.
    	String encodedRequestParams = req.getParameter(STRINGS[6]);
    	String maxAgeParameter = req.getParameter(STRINGS[10]);
    	String hubURLParam = req.getParameter(STRINGS[24]);
    	try
		{
	        if (encodedRequestParams != null && encodedRequestParams.length() > 0)
	        {    
	        	String params = null;
	        	try
	        	{
	        	    // A value that does not decrypt is answered with 400 before any cookie is set.
	        	    params = cryptographer.decrypt(encodedRequestParams);
	        	}
	        	catch (Exception e)
	        	{
	        	    res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[20]);
	        	    return;
	        	}
	        	// The four parts are laid out by the other branch: cookie value, host, max age,
	        	// then hub URL; a cookie value that itself holds the separator gives a different
	        	// count and is rejected.
	        	String[] parts = (params).split(STRINGS[7]);
	        	if (parts.length != 4)
	        	{
	                res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[8] );
	                return;
	        	}
	        	Cookie cookie = new Cookie(this.cookieName, parts[0]);
	        	cookie.setDomain(parts[1]);
	        	// A non-numeric age throws NumberFormatException, which the outer catch turns into
	        	// a 400.
	        	cookie.setMaxAge(Integer.parseInt(parts[2]));
	        	cookie.setPath("");
	        	res.addCookie(cookie);
	        	res.sendRedirect(parts[3]);
	        }
	        else if (hubURLParam != null && hubURLParam.length() > 0) {
	        	// Stays -1 when no max-age parameter is sent; under the servlet API a negative max
	        	// age makes the cookie last only for the browser session.
	        	int maxAge = -1;
	        	if (maxAgeParameter != null)
	        	{
	        		try
	        		{
	        			Integer i = Integer.parseInt(maxAgeParameter);
	        			maxAge = i.intValue();
	        		}
	        		catch (NumberFormatException nfe)
	        		{
	        			res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[14]);
	        			return;
	        		}
	        	}
	            String cookieData = null;
	            // A malformed hub URL throws here and ends in the outer 400 response.
	            URL portal = new URL(hubURLParam);
	            
	            //restrict the bridge to valid hosts
	            if (!isUrlValid(portal))
	            {
	            	res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[17]);
	            	return;
	            }
	            
	            Cookie [] cookies = req.getCookies();
	            
	            if (cookies != null)
	            {
		            //Refresh any matching cookies
		            for (Cookie cookie : cookies)
		            {
		                if (cookie.getName().equalsIgnoreCase(this.cookieName) &&
		                    cookie.getValue() != null &&
		                    cookie.getValue().contains(STRINGS[21]))
		                {
		                    cookieData = cookie.getValue() + STRINGS[11] + portal.getHost() + STRINGS[25] + maxAge;
		                    cookie.setMaxAge(0); // need to delete the existing cookie first
		                    cookie.setPath("");
		                    cookie.setDomain(req.getServerName());
		                    res.addCookie(cookie);
		                }
		            }
		            
		            //If no such cookie was found, look for a cookie whose settings match the hub URL
		            if (cookieData == null)
		            {
		                // Runs only when the first pass found nothing; each candidate value is
		                // URL-decoded and parsed as JSON, and the first whose settings entry
		                // occurs in the hub URL is marked, re-encoded and used.
		                for (Cookie cookie : cookies)
		                {
		                    if (cookie.getName().equalsIgnoreCase(this.cookieName) &&
		                        cookie.getValue() != null &&
		                        !cookie.getValue().contains(STRINGS[26]))
		                    {
		                        String cookieValue = cookie.getValue();
		                        try
		                        {
		                            JSONObject hubSettings = new JSONObject(GWUtil.decodeUrl(cookieValue));
		                            if (hubURLParam.contains(hubSettings.optString(STRINGS[18])))
		                            {
		                            	hubSettings.put(STRINGS[22], true);
		    		                    cookieData = GWUtil.encodeUrl(hubSettings.toString(), true) + STRINGS[12] + portal.getHost() + STRINGS[19] + maxAge;
		    		                    break; // valid cookie found
		                            }
		                        }
		                        catch (Exception e)
		                        {
		                            // A value that fails to decode or parse is logged and skipped
		                            // so that later cookies are still tried.
		                            log.warn(STRINGS[9], e);
		                            continue;
		                        }
		                    }
		                }
		            }
	            }
	            
	            // With no usable cookie there is nothing to carry, so the request is rejected
	            // instead of redirected.
	            if (cookieData == null)
	            {
	            	res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[23]);
	                return;
	            }
	            
	            String requestParams = cookieData + STRINGS[16] + hubURLParam;

	        	// Only a holder of the same shared secret can read this value; the
	        	// encoded-parameter branch decrypts it on the hub's host.
	        	String hash = cryptographer.encrypt(requestParams);
	        	res.sendRedirect(STRINGS[15] + portal.getHost() + req.getRequestURI() + STRINGS[27] + hash);
	        }
	        else {
	        	res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[28]);
	        }
        }
	    catch (Exception e)
	    {
	        // Any other failure in either branch ends here as a 400 without being logged.
	        res.sendError(HttpServletResponse.SC_BAD_REQUEST, STRINGS[13]);	        
	    }
    }
	
	/**
	 * Helper method to help verify urls passed in are allowed by the bridge
	 * 
	 * @param url
	 * @return true if the url appears to be valid, false otherwise
	 */
	public boolean isUrlValid(URL url)
	{
		//check the protocol
	    if (StringUtil.normalize(url.getProtocol()).startsWith(STRINGS[32]))
	    {
    		//Hosts matching these patterns are rejected
	    	if (url.getHost().matches(STRINGS[31]))
	    		return false;
	    	else if (url.getHost().matches(STRINGS[33]))
	    		return false;
	    	else if (url.getHost().matches(STRINGS[30]))
	    		return false;
    		
    		//If the host matches the allowed hosts settings, it's OK
	    	if (this.allowedHosts != null)
	    	{
	    		// Each entry is placed inside a regular expression that must match the whole host;
	    		// the first match accepts the URL.
	    		for (String host : this.allowedHosts)
	    		{
	    			if (url.getHost().matches("" + host + ""))
	    				return true;
	    		}
	    		// An allowed-host list is set but no entry matched, so the host is refused.
	    		return false;
	    	}
	    	else 
	    	{
	    		return true;  //no allowed host settings specified so all allowed
	    	}
	    }  
	    // A protocol that fails the prefix check is refused outright; the rejection patterns above
	    // are tested before the allowed list, so they win even for listed hosts.
	    return false;
	}
}
