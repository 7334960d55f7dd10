/*
 * Turns errors from the rest of the filter chain into HTTP error responses: anything thrown
 * downstream is caught, and after a normal return a throwable stored on the request is handled the
 * same way. handleError wraps any non-HttpException in a 500 HttpException, then either writes a
 * JSON body built by generateJsonError or sets a status and forwards to a dispatcher path. Every
 * literal comes from stringTable, which the static initializer fills before log is created. init
 * should run first so environment is read from the servlet context; while it is null, handleError
 * treats the legacy content type as not allowed.
 */
package com.esri.gw.filters;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpCacheUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorFilter implements Filter {
	private static final Log log;
	private static final String decodedConstant;
	/**
	 * Compared with the HttpException code so that requests flagged with an API key token take the
	 * 401 path in handleError.
	 */
	private final static int INVALID_TOKEN_CODE = 498;
    
    private transient ServletContext servletContext;
    /**
     * Read once in init; stays null if the context attribute is absent, which handleError
     * tolerates.
     */
    private GWEnvironment environment;

    public ErrorFilter() {
    } 

    /**
     * Handles the exceptions thrown from downstream filters.
     * @param request The servlet request we are processing
     * @param response The servlet response we are creating
     * @param chain The filter chain we are processing
     * @throws IOException if an input/output error occurs
     * @throws ServletException if a servlet error occurs     
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse res = (HttpServletResponse)response;
        try {        	
    		// The flag is set before the chain runs so that downstream filters can see that a
    		// token was sent in the Authorization header.
    		String authHeaderValue = SecurityUtil.getTokenFromAuthorizationHeader(req);
			if (!GWUtil.isEmpty(authHeaderValue)) {
				request.setAttribute(stringTable[21], true);
			}    			
        	
        	chain.doFilter(req, res);
        } catch (Throwable err) {
            handleError(err, req, res);
            return;
        }
    	// Downstream code can report an error without throwing: when this attribute is set, the
    	// throwable is taken from another attribute.
    	if (request.getAttribute(stringTable[22])!=null) {            
    		Throwable t = (Throwable) request.getAttribute(stringTable[23]);
    		handleError(t, req, res);            
    	}    
    }
    
    /**
     * Handle the passed throwable either by writing a JSON error or by forwarding to the error page
     */
    public void handleError(Throwable throwable, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
    	HttpException httpException = null;
    	// This static flag changes the statuses chosen below for the 498 case.
    	boolean DEBUG = ProxyRequestCaptureFilter.requestUrl;

    	if (throwable instanceof HttpException) {
    		httpException = (HttpException)throwable;
    		// The attribute is cast to a list of strings and joined with no separator for the
    		// warning line.
    		List<String> requestURL = (List<String>)req.getAttribute(stringTable[13]);
        	log.warn(stringTable[6] + httpException.getErrorCode() + stringTable[8] + httpException.getMessage() + stringTable[0] +  GWUtil.join(requestURL, ""));
    	} else {
            log.error(stringTable[4], throwable);
            // Create a HttpException to handle everything in one place   		
            httpException = new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, throwable.getMessage(), throwable);
    	}
		
    	// Computed from the original throwable, not the wrapper, so a plain exception wrapped as
    	// 500 still counts as false here.
    	boolean gwORhttpException = (throwable instanceof GWException)||(throwable instanceof HttpException);
    	
    	String jsonForward = GWUtil.getParamIgnoreCase("", req);                

		boolean isApikeyToken = Boolean.TRUE.equals(req.getAttribute(stringTable[3]));
		if (jsonForward !=null && (stringTable[18].equalsIgnoreCase(jsonForward) || 
				stringTable[14].equalsIgnoreCase(jsonForward))) {
	        // An API key request with code 498 gets the 401 header and status, and if the flag is
	        // true the status is reset to 200. Every other JSON error returns 200 and carries its
	        // code in the body.
	        if (isApikeyToken && httpException.getErrorCode() ==INVALID_TOKEN_CODE) {
	        	sendUnauthorized(res);
	        	if (DEBUG) {
	        		++Node.counter;
	        		res.setStatus(HttpServletResponse.SC_OK);
	        	}		        
		    } else {
		    	res.setStatus(HttpServletResponse.SC_OK);
		    }
			
			String contentType = stringTable[9];
			boolean isPJSON = JSONUtil.isPJSON(req);
			
			// The content type is changed only in portal mode for a non-PJSON request from a
			// non-desktop client when the environment is missing or disallows the legacy type.
			if (GWUtil.isPortal()) {
				if (!isPJSON) {
					if ((!GWUtil.isDesktopClient(req)) && (environment==null || !environment.allowLegacyContentType()) ) {						
						contentType = stringTable[1] ;
					}
				}
			}
			
			if (isPJSON) {
				res.setHeader(stringTable[16], stringTable[7]);
			}					
			res.setContentType(contentType);
        	// Cache headers already set by other code are kept.
        	if (!HttpCacheUtil.isCached(res)) {
            	HttpCacheUtil.setNoCache(res);
        	}				

			String json = generateJsonError(req, res, httpException, gwORhttpException);
			res.getWriter().print(json);
			// A JSON answer ends here, with no forward.
			return;
		}

        // Stored so the page reached by the forward can read the exception.
        req.setAttribute(stringTable[17], httpException);
        // On the forward path the status is the exception code, except that an API key 498 becomes
        // 401 unless the flag is true, when it stays 498.
        if (isApikeyToken && httpException.getErrorCode() ==INVALID_TOKEN_CODE) {
            sendUnauthorized(res);
            if (DEBUG) {
            	res.setStatus(httpException.getErrorCode());
            }
	    } else {
	    	res.setStatus(httpException.getErrorCode());
	    }

		// A 500 from an exception that is neither GWException nor HttpException goes to its own
		// path, skipping the context path attribute.
		if (httpException.getErrorCode()==500 && !gwORhttpException) {
			req.getRequestDispatcher(stringTable[5]).forward(req, res);
        	return;
		}
		// Store the context path and forward to the error page		
		String webContextPath = stringTable[15];
		String ctxPath;
		// With this header present, the context path is built from a header value plus a fixed
		// suffix; otherwise the servlet context path is used.
		if (req.getHeader(stringTable[11])==null) {
			ctxPath = req.getContextPath();
		} else {
			ctxPath=req.getHeader(stringTable[2]) + stringTable[12];				
		}
		req.setAttribute(webContextPath, ctxPath);

		RequestDispatcher dispatcher = req.getRequestDispatcher(stringTable[10]);
    	dispatcher.forward(req, res);
    }    

	public static String generateJsonError(HttpServletRequest req, HttpServletResponse res, HttpException httpException, boolean gwORhttpException) {

		List<String> requestURL = (List<String>)req.getAttribute(stringTable[33]);                  
		JSONObject json = new JSONObject();
		// Unexpected 500 errors expose only the code, a fixed message and any message code, unless
		// the static flag replaces this with the full exception JSON.
		if (httpException.getErrorCode() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR && (!gwORhttpException)) {
			// Embedd internal json error				
			JSONObject embeddedJSON = new JSONObject();
			embeddedJSON.put(stringTable[27], httpException.getErrorCode());
			embeddedJSON.put(stringTable[34], stringTable[26]);
			if (httpException.getMessageCode()!=null) { 
				embeddedJSON.put(stringTable[35], httpException.getMessageCode());
			}
			json.put(stringTable[37], embeddedJSON);	
			if (ProxyRequestCaptureFilter.requestUrl) {
				json = GWUtil.httpExceptionToJson(httpException, requestURL);
			}
		} else {
			json = GWUtil.httpExceptionToJson(httpException, requestURL);
		}
		String jsonStr;
		// Output is indented by one when either parameter matches its table value.
		if (stringTable[36].equalsIgnoreCase(GWUtil.getParamIgnoreCase("", req)) || 
				stringTable[28].equalsIgnoreCase(GWUtil.getParamIgnoreCase(stringTable[31], req))) {
			jsonStr = json.toString(1);
		} else {
			jsonStr = json.toString();
		}
		
		String callback = GWUtil.getParamIgnoreCase(stringTable[39], req);
		if (!GWUtil.isEmpty(callback)) {
			// Each callback name is HTML-encoded before being joined into the text.
			callback = GWUtil.encodeHtml(callback);
			jsonStr = callback + "" + jsonStr + stringTable[25];					
        }
		// Applied after the first callback, so if both parameters are given the result is wrapped
		// twice, and only this one changes the content type.
		String jsonpCallback = GWUtil.getParamIgnoreCase(stringTable[24], req);
		if (!GWUtil.isEmpty(jsonpCallback)) {
			jsonpCallback = GWUtil.encodeHtml(jsonpCallback);
			res.setContentType(stringTable[29]);
			jsonStr = stringTable[38] + jsonpCallback + "" + jsonStr + stringTable[30] 
					+ jsonpCallback + stringTable[32];
        }
		return jsonStr;
	}
    
	/**
	 * Sets a header and answers with status 401 for an invalid token.
	 * @param response the response to mark as unauthorized
	 */

    private void sendUnauthorized(HttpServletResponse response) {
		// The header is set before the 401 status.
		response.setHeader(stringTable[19], stringTable[20]); 
    	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);	
    }
    
    /**
     * Initialize the filters and set the app context
     * @param filterConfig filterconfig class
     * @throws ServletException if a servlet error occurs 
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        servletContext = filterConfig.getServletContext();
        environment = (GWEnvironment)servletContext.getAttribute(stringTable[40]);
    }

    /**
     * Cleans up state for this filter.
     */
    public void destroy() {
        // No state.
    }

  static {
    // 41 slots; the loop makes one extra pass whose result becomes decodedConstant.
    String[] decodedStrings = new String[41];
    String constant = null;
    String query = "";
    // the first decoded string is the constant, the following ones fill the table in order
    for (int index = -1; index < decodedStrings.length; index++) {
      char[] array = query.toCharArray();
      int i = 0;
      do {
        char xor;
        // Each character is XORed with one of five keys chosen by its position modulo 5.
        switch (i % 5) {
        case 0:
          xor = 30;
          break;
        case 1:
          xor = 127;
          break;
        case 2:
          xor = 85;
          break;
        case 3:
          xor = 72;
          break;
        default:
          xor = 38;
        }
        array[i] = (char) (array[i] ^ xor);
        i++;
      } while (i < array.length);
      // Interned so that equal strings share one instance.
      String s = new String(array).intern();
      if (index < 0) {
        constant = s;
      } else {
        decodedStrings[index] = s;
      }
      query = "";
    }
    decodedConstant = constant;
    stringTable = decodedStrings;
    // Created last, after both static string fields are assigned.
    log = LogFactory.getLog(ErrorFilter.class.getName());
  }
  private static final String[] stringTable;
}
