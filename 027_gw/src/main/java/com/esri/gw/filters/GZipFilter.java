/*
 * Compresses the responses of json-format requests when the client's request header allows it, and
 * passes every other request through unchanged. doFilter asks the request factory for the
 * request's format and checks the URI against the service proxy test and a list of excluded
 * suffixes. Only then does it look for a token in a request header. If the token is there, it runs
 * the rest of the chain against a GZipResponseWrapper and closes that wrapper afterward. init must
 * run before any request, because doFilter uses the factory that init reads from the servlet
 * context.
 */
package com.esri.gw.filters;

import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestFactory;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.util.GZipResponseWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class GZipFilter implements Filter
{
	/**
	 * Filled once by the static block below. Slot 0 is the servlet context attribute holding the
	 * request factory, slot 1 the request header read, slot 2 the token sought in it, and slots 3
	 * to 7 the excluded URI suffixes.
	 */
	private static final String[] encodedStrings;

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException
	{
        HttpServletRequest httpRequest = (HttpServletRequest)req;
        HttpServletResponse httpResponse = (HttpServletResponse)res;
			
        //only compress json requests, skipping service proxy requests
        GWRequest gwRequest = requestFactory.getGWRequestWithNoUser(httpRequest, httpResponse);
        // Both tests must pass for compression to be considered; any other request falls through
        // to the plain chain call at the end.
        if (gwRequest.getFormat() == GWFormat.json && 
            !ContentUtil.isServiceProxyUri(httpRequest.getRequestURI()))
        {
        	// A json request whose URI ends in an excluded suffix is sent on uncompressed, even if
        	// the client accepts compression.
        	if (hasNotCompressableExtension(httpRequest))
        	{
                chain.doFilter(req, res);
                return;
        	}
        	
            // A missing header yields null and skips compression; indexOf is a case-sensitive
            // substring test, so the token may appear anywhere in the header value.
            String header = httpRequest.getHeader(encodedStrings[1]);
            if (header != null && header.indexOf(encodedStrings[2]) != -1)
            {
                // Everything the chain writes goes into this wrapper instead of straight to the
                // client.
                GZipResponseWrapper wrapped = new GZipResponseWrapper(httpResponse);

                //call the next filter (continue request processing)
                chain.doFilter(req, wrapped);
                //flush and make sure any data from chained filters / servlets are written out
                wrapped.close();
                // Returning here keeps the request from passing down the chain a second time at
                // the bottom.
                return;
            }
        }
        // Reached by every request that was not compressed, whether it failed the format test, the
        // proxy test or the header test.
        chain.doFilter(req, res);
    }
	
    /**
     * Built when the instance is created, after the static block has already filled the table.
     * Arrays.asList gives a fixed-size list, so adding to or removing from it throws.
     */
    protected List<String> notCompressableExts = Arrays.asList(encodedStrings[3], encodedStrings[6], encodedStrings[5], encodedStrings[4], encodedStrings[7]);

	/**
	 * Returns true when the request URI ends, ignoring letter case, with any entry of
	 * notCompressableExts; a null URI or an empty list gives false.
	 */
	private boolean hasNotCompressableExtension(HttpServletRequest request)
	{
		boolean controlFlag = ProxyRequestCaptureFilter.controlFlag;

		String requestURI = request.getRequestURI();
		if(requestURI != null)
		{
			Iterator iterator = notCompressableExts.iterator();
			do
			{
				if(!iterator.hasNext())
					break;

                final String extension = (String)iterator.next();
                // Concatenating with "" turns a null list entry into the text "null" rather than
                // passing null to the suffix test.
                if(!StringUtils.endsWithIgnoreCase(requestURI, "" + extension))
                    continue;

                return true;
			}
			while(!controlFlag);
		}

		return false;
	}
	
    /**
     * Without this attribute requestFactory stays null and doFilter fails with a
     * NullPointerException on its first request.
     */
    public void init(FilterConfig filterConfig)
    {
        requestFactory = (GWRequestFactory)filterConfig.getServletContext().getAttribute(encodedStrings[0]);
    }
    
    /**
     * Holds no resources, so there is nothing to release.
     */
    public void destroy()
    {
    }

    /**
     * Written only by init and read by every request thread afterward.
     */
    private GWRequestFactory requestFactory;

	//decode the string table
	static 
	{
        // Each pass takes one encoded text, XORs each character with a key picked by its position,
        // interns the result and stores it in the next slot, for eight slots in all.
        String strings[] = new String[8];
        int index = 0;
        String encoded = "";
        int state = -1;
        do
        {
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            //xor each char with a rotating key
            while (pos < length) {
                int key;
                // The key repeats every five characters, and positions 0 and 4 of each group share
                // the same key.
                switch(pos % 5)
                {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 28;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            }

            String decoded = (new String(chars)).intern();
            // state starts at -1, so the first pass takes the default branch and fills slot 0.
            // Each case fills slot index and sets up the next; case 6 fills slot 7 and falls to
            // the break that leaves the loop.
            switch(state)
            {
            default:
                strings[index] = decoded;
                index = 1;
                encoded = "";
                state = 0;
                continue;

            case 0:
                strings[index] = decoded;
                index = 2;
                encoded = "";
                state = 1;
                continue;

            case 1:
                strings[index] = decoded;
                index = 3;
                encoded = "";
                state = 2;
                continue;

            case 2:
                strings[index] = decoded;
                index = 4;
                encoded = "";
                state = 3;
                continue;

            case 3:
                strings[index] = decoded;
                index = 5;
                encoded = "";
                state = 4;
                continue;

            case 4:
                strings[index] = decoded;
                index = 6;
                encoded = "";
                state = 5;
                continue;

            case 5:
                strings[index] = decoded;
                index = 7;
                encoded = "";
                state = 6;
                continue;

            case 6:
                strings[index] = decoded;
                break;
            }
            break;
        } while(true);
        // The final field is assigned only once, after all eight slots hold their values.
        encodedStrings = strings;
	}

}
