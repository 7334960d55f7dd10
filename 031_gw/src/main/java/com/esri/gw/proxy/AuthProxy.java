/*
 * Forwards an incoming servlet request to a target URL and streams the target's response back,
 * after checking the caller's referrer against configured patterns. It also offers two static
 * helpers: one probes whether a URL demands authentication, and one fetches a URL's body as text.
 * Proxying and fetching use Commons HttpClient 3, and the auth probe uses HttpClient 4; each reads
 * an optional outbound proxy host, port, user and password from system properties. All header
 * names, parameter keys and message texts come from the shared strings table, which a static
 * initializer fills before any method runs. handleRequest checks access, builds credentials,
 * copies headers, sends a GET or POST, then relays the status, filtered headers and body.
 */
package com.esri.gw.proxy;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PortalX509TrustManager;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;

/**
 * Instances keep only the referrer settings given at construction; each call builds its own
 * HttpClient and method, so no connection state is shared between calls.
 */
public class AuthProxy {
    private static final long serialVersionUID = 1L;

    // Encoded string table, decoded once when the class is loaded
    private static final String[] strings = new String[51];

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        // Runs once at class load, so every method sees decoded values; the bound is
        // encoded.length, so a shorter encoded array would leave later slots null.
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decodeString(encoded[i]);
        }
    }

    private static final Log log = LogFactory.getLog(AuthProxy.class.getName());

    private static PortalX509TrustManager trustManager = new PortalX509TrustManager();

    /**
     * Milliseconds, applied per request as the connection timeout (5 s) and the socket timeout (90
     * s) under the parameter keys strings[14] and strings[28].
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int SOCKET_TIMEOUT = 90000;

    public static final String SERVLET_NAME = "";

    /**
     * Regular-expression prefixes that a referrer is matched against; null skips the check, so
     * every request without params passes.
     */
    protected String[] referers = null;
    /**
     * Decides the outcome only when a list is set and the request carries no referrer header.
     */
    protected boolean allowNullReferer = false;

    /**
     * XORs each character with a repeating five value key.
     */
    private static String decodeString(String value) {
        // The key cycles with period five on the character index, so character 7 uses the
        // position-2 key of 20 because 7 % 5 = 2. XOR is its own inverse, so the same routine
        // encodes and decodes. Interning makes equal results share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     *
     * @param referers
     * @param allowNullReferer
     */
    public AuthProxy(String[] referers, boolean allowNullReferer) {
        this.referers = referers;
        this.allowNullReferer = allowNullReferer;
    }

	/**
	 * 
	 * @param request
	 * @param response
	 * @param params
	 * @throws ServletException
	 * @throws IOException
	 */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, GWProxyParams params) throws ServletException, IOException {
    	// When the header named by strings[15] is present, its value is echoed into a response
    	// header after GWUtil.removeCRLF strips CR and LF characters, along with a fixed companion
    	// header.
    	if (request.getHeader(strings[15]) != null) {
    		response.setHeader(strings[12], GWUtil.removeCRLF(request.getHeader(strings[15])));
    		response.setHeader(strings[10], strings[6]);
    	}        
        
        // Client locations authorized to use the proxy
        String referer = request.getHeader(strings[3]);
        
        // If we know the referrer from the parameters use it
        boolean allow = false;
        // Precedence: supplied params win and skip the referrer check; otherwise a configured list
        // is checked; with neither, everything is allowed.
        if (params!=null) {
        	referer = params.getReferrer();
        	allow = true;
        }else if (referers!=null) {
            //otherwise check the referers
            allow = false;
            if (referer!=null) {
                for (String ref:referers) {
                    // String.matches requires the whole referrer to match, so each entry is joined
                    // with the suffix pattern in strings[13] first; the first hit ends the loop.
                    if (referer.matches("" + ref + strings[13])) {
                        allow = true;
                        break;
                    }
                }
            } else {
                allow = allowNullReferer;
            }
        }else {
        	allow = true;
        }
        
        // Denied requests get 403 with no body and never reach the outbound client.
        if (!allow) {
            log.info(strings[20] + referer);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        // Get the request
        String requestUrl = params!=null?params.getRequestUrl():request.getQueryString();
        URL url = null;
        if (requestUrl != null && requestUrl.length() != 0) {
            try {
                url = new URL(requestUrl);
            } catch (MalformedURLException err) {
                throw new IOException(strings[21] + requestUrl, err);
            }

        } else {
            throw new IOException(strings[29]);
        }
        HttpClient client = new HttpClient();       
        // Only params supply end-user credentials; without them the client gets none, and only the
        // proxy credentials set below may apply.
        applyCredentials(client,params!=null?params.getUsername():null,params!=null?params.getPassword():null,url);
        
        // Any method other than the one named by strings[18], compared ignoring case, is forwarded
        // as a POST carrying the request body.
        boolean isGetReq = strings[18].equalsIgnoreCase(request.getMethod());
        HttpMethod method = null;
        if (isGetReq) {
            method = new GetMethod(requestUrl);
        } else {
            method = new PostMethod(requestUrl);
        }
        
        InputStream proxyRequest = null;
        ServletOutputStream proxyResponse = null;
        try {           
            // Forward the request headers
            String header = "";
            // Copies every incoming header except those named by strings[4], strings[8],
            // strings[9] and strings[3]. The strings[11] check runs first, so that header is
            // copied even if it also matches an excluded name.
            Enumeration<?> initHeaders = request.getHeaderNames();
            while (initHeaders.hasMoreElements()) {
                header = (String) initHeaders.nextElement();
                if (header.equalsIgnoreCase(strings[11])) {
                    method.addRequestHeader(header, request.getHeader(header));
                } else if (!header.equalsIgnoreCase(strings[4])&& !header.equalsIgnoreCase(strings[8])&& !header.equalsIgnoreCase(strings[9])
                    && !header.equalsIgnoreCase(strings[3])) {
                    method.addRequestHeader(header, request.getHeader(header));
                }
            }

            method.getParams().setParameter(strings[14],new Integer(CONNECTION_TIMEOUT));
            method.getParams().setParameter(strings[28],new Integer(SOCKET_TIMEOUT));            
            
            String _user = System.getProperty(strings[30]);
            String _pass = System.getProperty(strings[2]);
            String _proxy = System.getProperty(strings[1]);
        	
            // Proxy login is added only when both the proxy host and proxy user properties are
            // set. The user and password are also sent up front in a header, as strings[19]
            // followed by the Base64 of the joined pair.
            if (_proxy != null ) {
            	if (_user != null) {
            		client.getState().setProxyCredentials(AuthScope.ANY,new UsernamePasswordCredentials(_user, _pass));
            		String auth = _user + "" + _pass;
            		auth = Base64.encodeBase64String(auth.getBytes());
            		method.addRequestHeader(strings[17],strings[19]+auth);
            	}
            }            
            
            if (!isGetReq) {
                // The whole body is read into memory here, so the entity is repeatable and its
                // length is known before sending.
                ByteArrayRequestEntity postR = new ByteArrayRequestEntity(request);
                ((EntityEnclosingMethod) method).setRequestEntity(postR);
            }
            
            // A non-null configuration routes the call through the proxy named in system
            // properties; null means a direct connection.
            HostConfiguration hconfig = buildHostConfiguration(client);
            int iGet;
            if (hconfig == null) {
            	iGet = client.executeMethod(method);
            } else {
            	iGet = client.executeMethod(hconfig,method);
            }
            
            // Error statuses are only logged; the target's status and body are still relayed to
            // the caller.
            if (iGet >= HttpServletResponse.SC_BAD_REQUEST) {
              log.warn( strings[24]+ requestUrl + strings[23] + iGet);
            }
            
            proxyRequest = wrapResponseStream(method);
            proxyResponse =  response.getOutputStream();
                       
            String contentType = getResponseHeaderValue(method,strings[0]);
            // A content type containing the text in strings[22] is replaced by the fixed type in
            // strings[25]; any other value, including null, is passed through as is.
            if (contentType != null && contentType.contains(strings[22]) ) {
                response.setContentType(strings[25]);
            }else {
                response.setContentType(contentType);
            }
            
            // The status is set before the body is copied, because writing the body may commit the
            // response, after which status changes no longer take effect.
            response.setStatus(iGet);

            // Pass the response headers
            Header[] respHeaders = method.getResponseHeaders();
            if (respHeaders != null && respHeaders.length > 0) {
              for (Header head:respHeaders) {
                String headerName = head.getName();
                if (headerName!=null) {
                	// Headers named by strings[27], strings[16], strings[5] or strings[7], and
                	// blank names, are not copied. setHeader replaces earlier values, so a
                	// repeated response header keeps only its last value.
                	if (!headerName.equalsIgnoreCase(strings[27]) && !headerName.equalsIgnoreCase(strings[16]) 
                			&& !headerName.equalsIgnoreCase(strings[5]) && !headerName.equals("")) {
                		if (!headerName.equalsIgnoreCase(strings[7])) {
                				response.setHeader(headerName, head.getValue());
                		}    			
                	}                	
                }
              }
            }
            
            // A null stream means the response had no body, so only the status and headers are
            // sent.
            if (proxyRequest!=null) {
            	IOUtils.copy(proxyRequest, proxyResponse);
            }
        } catch (Exception e) {
            log.error(strings[26] + requestUrl + strings[31] + e.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
        	IOUtils.closeQuietly(proxyRequest);
        	IOUtils.closeQuietly(proxyResponse);
            method.releaseConnection();
        }
    }
 
    /**
     * 
     * @param client
     * @param username
     * @param password
     * @param url
     */
    private static void applyCredentials(HttpClient client, String username,String password, URL url) {
    	// Credentials are set only when both username and password are given. A name containing
    	// the separator is split at its first occurrence into a domain (before) and a user (after)
    	// for NTLM, with the URL host as the workstation; otherwise plain credentials are used.
    	// AuthScope.ANY offers them to every host and realm.
    	if (username != null && password != null) {
    		Credentials creds = null;
    		if (username != null && username.contains("") ) {
    			creds = new NTCredentials(username.substring(username.indexOf("")+1), password, (url!=null?url.getHost():""), username.substring(0,username.indexOf("")));
    		} else {
    			creds = new UsernamePasswordCredentials(username, password);
    		}
        	client.getState().setCredentials(AuthScope.ANY, creds);
        }
    }
    
    /**
     * 
     * @param method
     * @return
     * @throws IOException
     */
    private InputStream wrapResponseStream(final HttpMethod method) throws IOException {
        // Closing the returned stream releases the HTTP connection instead of only the body
        // stream, so the close in handleRequest's finally block frees the connection.
        InputStream responseStream = method.getResponseBodyAsStream();
        if (responseStream == null) {
            return null;
        }
        return new FilterInputStream(responseStream) {
            public void close() throws IOException {
                method.releaseConnection();
            }
        };
        
        
    }

    /**
     * 
     * @param method
     * @param headerName
     * @return
     */
    private static String getResponseHeaderValue(HttpMethod method,String headerName) {
        Header h = method.getResponseHeader(headerName);
        // Returns the first header with that name, with surrounding whitespace trimmed, or null if
        // there is none.
        return (h == null) ? null : h.getValue().trim();
    }
    
    /**
     * Buffers a servlet request body so HttpClient 3 can send it as a POST entity with an exact
     * length and can resend it if needed.
     */
    private static class ByteArrayRequestEntity implements RequestEntity {
        private byte[] data = null;
        
        public ByteArrayRequestEntity(ServletRequest req) throws IOException {
            this.data = readFromStream(req.getInputStream());
        }
        
        public boolean isRepeatable() {
            return true;
        }
        
        public void writeRequest(OutputStream out) throws IOException {
            try {
                out.write(this.data);
            } catch (IOException e) {
                throw new java.io.IOException(e.getMessage());
            }
        }
        /**
         * Reads in 1 KB chunks until read returns zero or less, then closes the servlet input
         * stream; the whole body is held in memory.
         */
        public byte[] readFromStream(InputStream stream) throws IOException {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1<<10];//1k
            int bytesRead = 0;
            while ((bytesRead = stream.read(buffer)) > 0) {
            	baos.write(buffer, 0, bytesRead);
            }
            baos.close();
            stream.close();
            
            byte[] result = baos.toByteArray();
            return result;
        }
        
        /**
         * Reports the buffered length so the request carries an exact content length, or zero when
         * there is no data.
         */
        public long getContentLength() {
            if (data == null) {
                return 0;
            }
            return data.length;
        }
        

        /**
         * Null means the entity adds no content type of its own.
         */
        public String getContentType() {
            return null; // use default content type
        }
    }
    
    /**
     * Determines whether access to a specific url is secured, from the response status code
     * and any json error returned in the response body.
     * @param urlToCheck
     * @return
     * @throws Exception
     */
    public static String checkAuthForURL(String urlToCheck) throws Exception {
      
    	JSONObject result = new JSONObject();
        
        // A null URL, or one containing the text in strings[33], returns a failure JSON without
        // any network call.
        if (urlToCheck==null || urlToCheck.contains(strings[33])) {
        	return GWUtil.successJson(false, strings[48]).toString(2);
        }
        	        
        int statusCode = -1;
        try {
            SystemDefaultHttpClient httpClient = new SystemDefaultHttpClient();
            // For URLs starting with the scheme in strings[49], that scheme is registered on port
            // 443 with an SSL context from PortalX509TrustManager. If setup fails, only a warning
            // is logged and the request continues with the client's default scheme handling.
            if (urlToCheck!=null && urlToCheck.toLowerCase().startsWith(strings[49])) {
                try {
                	SSLContext sslContext = PortalX509TrustManager.getSSLContext();
                	SSLSocketFactory sf = new SSLSocketFactory(sslContext);
                	sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme(strings[49], sf, 443));
                } catch (Exception e) {
                	log.warn(strings[38], e);
                }
            }
            HttpGet httpget = new HttpGet(urlToCheck);
            httpget.getParams().setParameter(strings[14],new Integer(CONNECTION_TIMEOUT));
            httpget.getParams().setParameter(strings[28],new Integer(SOCKET_TIMEOUT));
            configureProxy(httpClient, httpget);
            
            HttpResponse httpResponse = httpClient.execute(httpget);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            
            // Authentication counts as required for statuses 401, 403, 407, 498 or 499.
            boolean required = statusCode == HttpServletResponse.SC_UNAUTHORIZED || statusCode == HttpServletResponse.SC_FORBIDDEN
            		|| statusCode == HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED || statusCode == 499
            		|| statusCode == 498;                
                                
            String responab = (httpResponse.getStatusLine() != null)?httpResponse.getStatusLine().toString():"";
            String body = new String(ReadWriteUtil.readFromStream(httpResponse.getEntity().getContent()),strings[46]);
                
            // A 200 response whose JSON body has an error object under strings[36] with code 499
            // is treated as requiring authentication. For example, such a body turns statusCode
            // from 200 to 499 and replaces the status text with the error's message field. Any
            // parse failure leaves the 200 result unchanged.
            if (statusCode==HttpServletResponse.SC_OK) {
                //check if the response is a json error response with code 499
            	try {
                    JSONObject bodyobj = new JSONObject(body);                    
                    if (bodyobj.has(strings[36])) {
                    	JSONObject errobj = (JSONObject)bodyobj.opt(strings[36]);
                        if (errobj!=null && errobj.optInt(strings[47])==499) {
                            statusCode = errobj.optInt(strings[47]);
                            responab = errobj.optString(strings[34]);
                            required = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
            
                
            result.put(strings[42], required);
            result.put(strings[43], statusCode);
            result.put(strings[44], responab);
           
            result.put(strings[40], "");
            result.put(strings[41], urlToCheck);
                
        } catch (Exception e) {
            // statusCode is still -1 if the failure came before a response arrived, so the message
            // then reports -1.
            result = GWUtil.successJson(false, strings[39]+statusCode+strings[45]+urlToCheck);
            log.warn( strings[37]+ urlToCheck +strings[35]+ e.getMessage());
        }
        return result.toString(2);
    }
    
	/**
	 * Sets up the proxy for the client using system properties
	 * @param client
	 * @param req
	 */
	private static void configureProxy(DefaultHttpClient client, HttpRequest req) {
		// A port property that is not a number makes Integer.parseInt throw, which checkAuthForURL
		// catches and reports as a failure.
		String proxyHost = System.getProperty(strings[1]);
		String proxyPort = System.getProperty(strings[32]);
		if (proxyHost != null) {
			HttpHost proxy = proxyPort != null ? new HttpHost(proxyHost, Integer.parseInt(proxyPort)) : new HttpHost(proxyHost);
			client.getParams().setParameter(strings[50], proxy);
			
			String _user = System.getProperty(strings[30]);
            String _pass = System.getProperty(strings[2]);
            
			// As in handleRequest, the proxy user's credentials go both to the credentials
			// provider and to an up-front header on this one request.
			if (_user != null) {
				client.getCredentialsProvider()
							.setCredentials(org.apache.http.auth.AuthScope.ANY,
								new org.apache.http.auth.UsernamePasswordCredentials(_user, _pass));
					
				String auth = _user + "" + _pass;
            	auth = Base64.encodeBase64String(auth.getBytes());
            	req.setHeader(strings[17],strings[19]+auth);
			}
		}
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 */
	private static HostConfiguration buildHostConfiguration(HttpClient client) {
		HostConfiguration hconfig = null;
		String _proxy = "";
		try {
			_proxy = System.getProperty(strings[1]);
			String _port = System.getProperty(strings[32]);
			
			// Returns null, meaning a direct connection, unless both the proxy host and port
			// properties are non-empty.
			if (_proxy == null || _proxy.length() == 0 || _port == null || _port.length() == 0) {
				return null;
			}
			
			hconfig = new HostConfiguration();
			
			String _user = System.getProperty(strings[30]);
            String _pass = System.getProperty(strings[2]);
            
            if (_user != null && _user.length() != 0) {
            	Credentials proxyCreds = new UsernamePasswordCredentials(_user, _pass);
                // A user name with the separator after position 0 and a non-empty part after it
                // becomes NTLM credentials, with the proxy host as the workstation; otherwise the
                // plain credentials stay.
                int userDomainPos = _user.indexOf("");
                if (userDomainPos > 0) {
                	String domain = _user.substring(0, userDomainPos);
                    if (_user.length()>userDomainPos+1) {
                    	String user = _user.substring(userDomainPos + 1);
                    	proxyCreds = new NTCredentials(user, _pass, _proxy, domain);
                    }
                }
                client.getState().setProxyCredentials(AuthScope.ANY, proxyCreds);
            }
            
            // A non-numeric port throws NumberFormatException here; the catch then returns the
            // configuration created above without a proxy set.
            hconfig.setProxy(_proxy, (Integer.valueOf(_port)).intValue());
        } catch (Exception e) {
        	//do nothing
        }
        return hconfig;

	}
	
	/**
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
    public static String getFromURL(String url, String username, String password) throws Exception {
        // Performs one GET with the given credentials and the same proxy handling as
        // handleRequest. A malformed url throws before any request is made, and error statuses are
        // only logged, with their body still returned.
        HttpClient client = new HttpClient();
		
        applyCredentials(client,username,password,new URL(url));
        
        HttpMethod method = new GetMethod(url);

        String _user = System.getProperty(strings[30]);
        String _pass = System.getProperty(strings[2]);
        String _proxy = System.getProperty(strings[1]);
        
        if (_proxy != null) {
        	if (_user != null) {
        		client.getState().setProxyCredentials(AuthScope.ANY,new UsernamePasswordCredentials(_user, _pass));
        		String auth = _user + "" + _pass;
        		auth = Base64.encodeBase64String(auth.getBytes());
        		method.addRequestHeader(strings[17],strings[19]+auth);
        	}
        }
        
        method.getParams().setParameter(strings[14],new Integer(CONNECTION_TIMEOUT));
        method.getParams().setParameter(strings[28],new Integer(SOCKET_TIMEOUT));
        HostConfiguration hconfig = buildHostConfiguration(client);
        int iGet;
        
        if (hconfig == null) {        	
        	iGet = client.executeMethod(method); 
        } else {
        	iGet = client.executeMethod(hconfig,method);
        }
        
        if (iGet >= HttpServletResponse.SC_BAD_REQUEST) {
            log.warn( strings[24] + url + strings[23] + iGet);
        }
        return method.getResponseBodyAsString();
       
    }

}
