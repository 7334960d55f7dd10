/*
 * Logs HTTP requests at a verbosity set by a filter init parameter, then passes them down the
 * chain. init parses that parameter into logLevel, which starts at -1, so without a usable value
 * every request is forwarded untouched. Other levels below 999 build one free-text line whose
 * detail grows with the level and log it before the chain runs. Level 999 builds a pipe-delimited
 * access line with client address, URI, method, query, content length, elapsed milliseconds, API
 * version, a version header and three request attributes.
 */
package com.esri.gw.filters;

import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TraceFilter implements Filter {
    private static final Log log = LogFactory.getLog(TraceFilter.class.getName());
    private static final String[] strings;

    // Decodes the XOR-obfuscated string table
    static {
        // This uses the same position-modulo-5 XOR scheme as in TimerFilter, but with this class's
        // own five keys.
        String[] strs = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        for (int index = 0; index < strs.length; index++) {
            char[] ca = strs[index].toCharArray();
            for (int i = 0; i < ca.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 80;
                        break;
                }
                ca[i] = (char) (ca[i] ^ key);
            }
            strs[index] = new String(ca).intern();
        }
        strings = strs;
    }

    public TraceFilter() {
        logLevel = -1;
    }
    
    /**
     * A negative value means pass-through and 999 selects the delimited access line. Other values
     * add detail at each threshold above 0, 1, 2 and 3.
     */
    int logLevel;

    public void doFilter(ServletRequest servletReq, ServletResponse servletResp, FilterChain chain) throws IOException, ServletException {
        // This is read once into a final local, so every check in this request sees the same value
        // even if the static field changes meanwhile.
        final boolean b1 = ProxyRequestCaptureFilter.flowGuard;
    	
    	// This runs before any parameter is read, because setting the encoding has no effect once
    	// parameters or the body have been read. It also runs in pass-through mode, so downstream
    	// code decodes the same way.
    	servletReq.setCharacterEncoding(strings[18]);
        
        if (logLevel < 0) {
            chain.doFilter(servletReq, servletResp);
            return;
        }
        
        HttpServletRequest req = (HttpServletRequest)servletReq;
        
        StringBuilder sb = new StringBuilder();
        
        String ip = servletReq.getRemoteAddr();
        
        // Use the first entry of the header, if present.
        String xforwardedfor = "";
        // A failure reading this header is swallowed, and the remote address stays as the logged
        // client.
        try {
        	xforwardedfor = req.getHeader(strings[16]);
        	if (null != xforwardedfor) {
        		ip = xforwardedfor.split("")[0];
        	}
        } catch (Exception e) {}
        
        String version = "";
        try {
        	version = req.getHeader(strings[15]);
        	// An empty header, or one equal to strings[11], is logged as a blank field.
        	if (GWUtil.isEmpty(version) || version.equals(strings[11])) {
        		version = "";
        	}
        } catch (Exception e) {}
        if (logLevel != 999) {
            sb.append(strings[1]+ip);
            // Detail accumulates by level: for example, logLevel 2 adds URI, query and parameters,
            // but not the session id (level 3) or headers (level 4 and up).
            if (logLevel > 0) { 
                sb.append(strings[23]+req.getRequestURI()+strings[12]+req.getQueryString());
            }
            if (logLevel > 1) {
                sb.append(strings[19]);
              
                Enumeration<String> e = req.getParameterNames();
                for (;e.hasMoreElements();) {
                    String key = e.nextElement();
                    String val;
                    // Parameters whose name matches the pattern in strings[4] are logged with the
                    // fixed text strings[6] instead of their submitted value.
                    if (key.matches(strings[4])) {
                        val = strings[6];
                    } else {
                        val = req.getParameter(key);
                    }
                    sb.append(""+key+strings[22]+val+strings[3]);
                    if (b1) {
                        break;
                    }
                }
            }
            if (logLevel > 2) {
                sb.append(strings[8]+req.getRequestedSessionId());
            }
            if (logLevel > 3) {
                sb.append(strings[20]);
            	
                Enumeration<java.lang.String> e = req.getHeaderNames();
                for (;e.hasMoreElements();) {
                    String key = e.nextElement();
                    String val = req.getHeader(key);
                    sb.append(""+key+strings[14]+val+strings[13]);
                    if (b1) {
                        break;
                    }
                }
            }
            // The free-text line is written before the request is handled, so it appears even if
            // downstream processing throws.
            log.info(sb.toString());
            chain.doFilter(servletReq, servletResp);
            if (!b1) {
                return;
            }
        }
        
        sb.append(ip);
        sb.append('|');
        sb.append(req.getRequestURI());
        sb.append('|');
        sb.append(req.getMethod());
        sb.append('|');
        
        // Substitute a placeholder for a missing query string.
        String query = req.getQueryString();
        if (query == null) {
        	query = strings[2];
        }
        sb.append(query);        
        sb.append('|');
        
        sb.append(req.getContentLength());
        sb.append('|');
        
        long start = System.nanoTime();
        chain.doFilter(req, servletResp);
        long call_time = System.nanoTime() - start;
        
        // Integer division truncates to whole milliseconds, so 2750000 ns logs as 2.
        sb.append(call_time/1000000);
                
        sb.append('|');
        sb.append(GWUtil.getApiVersion(req));
        sb.append('|');
        sb.append(version);
        sb.append('|');
        // Each of the last three fields shows a request attribute value when the attribute checked
        // first is set, and '-' otherwise, so the number of fields stays fixed.
        if (req.getAttribute(strings[21]) != null) {
            sb.append(req.getAttribute(strings[5]));
            if (b1) {
                sb.append('-');
            }
        } else {
            sb.append('-');
        }
        sb.append('|');
        if (req.getAttribute(strings[17]) != null) {
            sb.append(req.getAttribute(strings[7]));
            if (b1) {
                sb.append('-');
            }
        } else {
            sb.append('-');
        }
        sb.append('|');
        if (req.getAttribute(strings[9]) != null) {
            sb.append(req.getAttribute(strings[10]));
            if (b1) {
                sb.append('-');
            }
        } else {
            sb.append('-');
        }
        log.info(sb.toString()); 		
    }

    public void init(FilterConfig fc) throws ServletException {
		
        String logLevelParam = fc.getInitParameter(strings[0]);

        try {
			if (logLevelParam == null || logLevelParam.length() <= 0)
				return;

			// The value is trimmed before parsing, so " 3 " gives 3. A non-numeric value throws,
			// the exception is swallowed, and logLevel keeps its previous value.
			logLevel = Integer.parseInt(logLevelParam.trim());
		} catch (Exception e) {

		}
    }

    public void destroy() {
        //Do nothing
    }

}
