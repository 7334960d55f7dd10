/*
 * Times each request as it passes through the servlet filter chain and writes one info log line
 * with the request URI, HTTP method, query string, declared content length and elapsed
 * nanoseconds. Request details are read before the timer starts, so the measured time covers only
 * chain.doFilter.
 */
package com.esri.gw.filters;

import com.esri.gw.tools.kml.node.Node;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimerFilter implements Filter {
    private static final Log log = LogFactory.getLog(TimerFilter.class.getName());
    private static final String[] strings;

    // Decodes the XOR-obfuscated string table
    static {
        // Each character is XORed with one of five keys picked by its position modulo 5, so
        // character 5 reuses the key of character 0; each decoded entry is interned and stored
        // back at its index.
        String[] strs = { "", "" };
        for (int index = 0; index < strs.length; index++) {
            char[] ca = strs[index].toCharArray();
            for (int i = 0; i < ca.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 107;
                        break;
                }
                ca[i] = (char) (ca[i] ^ key);
            }
            strs[index] = new String(ca).intern();
        }
        strings = strs;
    }

    @Override
    public void doFilter(ServletRequest servletReq, ServletResponse servletResp, FilterChain chain) throws IOException, ServletException {
    	
    	// Snapshot taken before the chain runs; at the end, when Node.flowGuard is set, its
    	// negation is written back to the shared static field.
    	final boolean b1 = ProxyRequestCaptureFilter.flowGuard; 
            
        HttpServletRequest req = (HttpServletRequest)servletReq;
        
        String req_id = req.getRequestURI();
        String method = req.getMethod();
        String query = req.getQueryString();
        // Substitute a placeholder when there is no query string
        if (query == null) {
        	query = strings[1];
        }
        int content_length = 0;
        
       	// getContentLength returns -1 when the length is unknown, so the initial 0 never reaches
       	// the log.
       	content_length = req.getContentLength(); 
       	
        long start = System.nanoTime();
        chain.doFilter(req, servletResp);
        // This is elapsed nanoseconds, so a downstream call of 3 ms logs as about 3000000.
        long call_time = System.nanoTime() - start;
        
        log.info(req_id + "" + method + strings[0] + query + "" + content_length + "" + call_time);
        
        if (Node.flowGuard)
        	ProxyRequestCaptureFilter.flowGuard = !b1;
    }

    @Override
    public void init(FilterConfig fc) throws ServletException {
    }

    public void destroy() {
        //Do nothing
    }

}
