/*
 * Decides for each request whether to send it on untouched or to wrap the response with a prefix,
 * a suffix and a content type. Requests that are neither json nor matching a URI fragment, service
 * proxy URIs, and json requests with excluded suffixes go straight down the chain. For the rest,
 * doFilter picks a content type and builds start and end text from an optional wrap parameter and
 * a jsonp callback. It then either wraps and closes (jsonUriPattern), passes through
 * (passThroughUriPattern), or wraps and then writes a JSONObject stored on the request itself.
 * init must set the request factory first; the environment may be absent.
 */
package com.esri.gw.filters;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestFactory;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONResponseWrapper;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps json responses with an optional prefix, suffix and content type.
 */
public class JSONFilter implements Filter
{
    /**
     * Later branches overwrite contentType, so the order of checks decides the result. For
     * example, a jsonp request on a portal without legacy content types ends with slot 9, even if
     * a wrap parameter first chose slot 14.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
        throws IOException, ServletException
    {
        boolean controlFlag = ProxyRequestCaptureFilter.controlFlag;
        HttpServletRequest httpRequest = (HttpServletRequest)req;
        HttpServletResponse httpResponse = (HttpServletResponse)res;

        GWRequest gwRequest = requestFactory.getGWRequestWithNoUser(httpRequest, httpResponse);
        
        //pass through anything that is neither a json request nor a matching uri
        if (gwRequest.getFormat() != GWFormat.json &&
            !httpRequest.getRequestURI().contains(encodedStrings[12]))
        {
            chain.doFilter(req, res);
            return;
        }
        
        //don't process service proxy requests w/ this filter
        if (ContentUtil.isServiceProxyUri(httpRequest.getRequestURI()))
        {
        	chain.doFilter(req, res);
        	return;
        }
        
        //don't process json requests for uris with a non-json extension
        if (gwRequest.getFormat() == GWFormat.json && hasNotJsonExtension(httpRequest))
        {
        	chain.doFilter(req, res);
            return;
        }
        
        // The default content type, kept only if no later branch replaces it.
        String contentType = encodedStrings[6];

        boolean isPJSON = JSONUtil.isPJSON(httpRequest);
        
        //use the alternate content type for portal requests from non-desktop clients
        if (GWUtil.isPortal() && !isPJSON && !GWUtil.isDesktopClient(httpRequest)
        	&& (environment == null || !environment.allowLegacyContentType()))
        {
    		contentType = encodedStrings[0];
        }
        
        //handle pjson
        if (isPJSON)
        	httpResponse.setHeader(encodedStrings[8], encodedStrings[10]);

        // This overrides the portal choice above, but a wrap parameter or jsonp callback can still
        // replace it below.
        if (httpRequest.getRequestURI().contains(encodedStrings[4]))
        	contentType = encodedStrings[1];       

        //find out if this is a jsonp request
        String jsonpCallback = GWUtil.getParamIgnoreCase(encodedStrings[5], httpRequest);
        String wrapParam = GWUtil.getParamIgnoreCase(encodedStrings[13], httpRequest);
        // Empty start and end text mean nothing is added around the body.
        String responseHtmlRenderStart = "";
        String responseHtmlRenderEnd = "";
        
        if (!GWUtil.isEmpty(wrapParam))
        {	//wrap the response around the requested parameter
        	contentType = encodedStrings[14];
            // The parameter value is HTML-encoded before it goes into both the start and the end
            // text, so the raw request value is never copied into the output.
            responseHtmlRenderStart = encodedStrings[11] + GWUtil.encodeHtml(wrapParam) + "";
            responseHtmlRenderEnd = encodedStrings[3] + GWUtil.encodeHtml(wrapParam) + encodedStrings[2];
        }
        
        if (!GWUtil.isEmpty(jsonpCallback))
        {	//we found a jsonp request
        	if (GWUtil.isPortal() && (environment == null || !environment.allowLegacyContentType()))
        	{
        		contentType = encodedStrings[9];
        	}
            // The callback is appended after any wrap start, and slot 7's text goes before the
            // wrap end. The jsonp text therefore sits inside the wrap text: start is wrap start
            // plus callback, end is slot 7 plus wrap end.
            responseHtmlRenderStart = responseHtmlRenderStart + GWUtil.encodeCallback(jsonpCallback) + "";
            responseHtmlRenderEnd = encodedStrings[7] + responseHtmlRenderEnd;
        }

        //requests matching the json uri pattern are wrapped and closed directly
        if (jsonUriPattern.matcher(httpRequest.getRequestURI()).matches())
        {
            // The sixth argument is false here, unlike the final branch, which passes the pjson
            // test result.
            JSONResponseWrapper wrapped =
                new JSONResponseWrapper(
                    httpResponse,
                    responseHtmlRenderStart,
                    responseHtmlRenderEnd,
                    contentType,
                    true,
                    false);
            //call the next filter (continue request processing)
            chain.doFilter(req, wrapped);
            //flush and make sure any data from chained filters / servlets are written out
            wrapped.close();
            return;
        }

        //pass through requests matching the pass-through uri pattern
        if (passThroughUriPattern.matcher(httpRequest.getRequestURI()).matches())
        {
            // Tested only after jsonUriPattern, so a URI matching both patterns is wrapped, not
            // passed through.
            chain.doFilter(req, res);
            return;
        }

        // The last argument tells the wrapper whether this is a pjson request.
        JSONResponseWrapper wrapped =
            new JSONResponseWrapper(httpResponse, responseHtmlRenderStart, responseHtmlRenderEnd, contentType, false,
                JSONUtil.isPJSON(httpRequest));

        //call the next filter (continue request processing)
        chain.doFilter(req, wrapped);

        //write out the json object stored on the request, if any
        JSONObject jsonObjectResponse = JSONUtil.getJSONObject(httpRequest);
        // When the chain left a JSONObject on the request, the filter writes it to the underlying
        // response itself: content type first, then start text, body and end text.
        if (jsonObjectResponse != null)
        {
            httpResponse.setContentType(contentType);
            PrintWriter jWriter = httpResponse.getWriter();
            if (!GWUtil.isEmpty(responseHtmlRenderStart))
                jWriter.write(responseHtmlRenderStart);
            if (JSONUtil.isPJSON(httpRequest))
            {
                // Pjson output uses the two-argument write form; plain json uses the one-argument
                // form below.
                jsonObjectResponse.write(jWriter, 2);
                if (controlFlag)
                    jsonObjectResponse.write(jWriter);
            }
            else
                jsonObjectResponse.write(jWriter);
            
            if (!GWUtil.isEmpty(responseHtmlRenderEnd))
                jWriter.write(responseHtmlRenderEnd);
            // Flushed before the early return below so the written text reaches the client.
            jWriter.flush();
            
            if (!controlFlag)
                return;
        }
        // Closing the wrapper flushes whatever the chain wrote into it.
        wrapped.close();
    }
	
    /**
     * Fixed-size list of the excluded suffixes, taken from slots 15 to 19.
     */
    protected List<String> notJsonExts = Arrays.asList(encodedStrings[15], encodedStrings[16], encodedStrings[18], encodedStrings[17], encodedStrings[19]);

	/**
	 * Returns true when the request URI ends, ignoring letter case, with any entry of notJsonExts;
	 * a null URI gives false.
	 */
	private boolean hasNotJsonExtension(HttpServletRequest request)
	{
		boolean controlFlag = ProxyRequestCaptureFilter.controlFlag;

		String requestURI = request.getRequestURI();
		if(requestURI != null)
		{
			Iterator iterator = notJsonExts.iterator();
			do
			{
				if(!iterator.hasNext())
					break;

                final String extension = (String)iterator.next();
                if(!StringUtils.endsWithIgnoreCase(requestURI, "" + extension))
                    continue;

                return true;
			}
			while(!controlFlag);
		}

		return false;
	}

    /**
     * requestFactory is required by doFilter. environment may be absent and stay null, which
     * doFilter treats as not allowing legacy content types.
     */
    public void init(FilterConfig filterConfig)
        throws ServletException
    {
        ServletContext ctx = filterConfig.getServletContext();
        requestFactory = (GWRequestFactory)ctx.getAttribute(encodedStrings[21]);
        environment = (GWEnvironment)ctx.getAttribute(encodedStrings[20]);
    }

    public void destroy()
    {
    }

    /**
     * Compiled once in the static block. matches() must cover the whole URI, not just part of it.
     */
    private static final Pattern jsonUriPattern;
    private static final Pattern passThroughUriPattern;
    /**
     * Both instance fields are written only in init and are then read by all request threads.
     */
    private GWRequestFactory requestFactory;
    private GWEnvironment environment;
    private static final String[] encodedStrings;

    //decode the string table and the uri patterns
    static 
    {
        // Same scheme as the string table in the compression filter, but with its own key cycle
        // and 21 slots.
        String strings[] = new String[22];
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
                // Positions 0 to 4 of each five-character group use different keys here.
                switch(pos % 5)
                {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 76;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            }

            String decoded = (new String(chars)).intern();
            // state -1 sends the first pass to the default branch, which fills slot 0. Each case
            // then fills slot index and moves on; case 20 fills slot 21 and leaves the loop.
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
                index = 8;
                encoded = "";
                state = 7;
                continue;

            case 7:
                strings[index] = decoded;
                index = 9;
                encoded = "";
                state = 8;
                continue;

            case 8:
                strings[index] = decoded;
                index = 10;
                encoded = "";
                state = 9;
                continue;

            case 9:
                strings[index] = decoded;
                index = 11;
                encoded = "";
                state = 10;
                continue;

            case 10:
                strings[index] = decoded;
                index = 12;
                encoded = "";
                state = 11;
                continue;

            case 11:
                strings[index] = decoded;
                index = 13;
                encoded = "";
                state = 12;
                continue;

            case 12:
                strings[index] = decoded;
                index = 14;
                encoded = "";
                state = 13;
                continue;

            case 13:
                strings[index] = decoded;
                index = 15;
                encoded = "";
                state = 14;
                continue;

            case 14:
                strings[index] = decoded;
                index = 16;
                encoded = "";
                state = 15;
                continue;

            case 15:
                strings[index] = decoded;
                index = 17;
                encoded = "";
                state = 16;
                continue;

            case 16:
                strings[index] = decoded;
                index = 18;
                encoded = "";
                state = 17;
                continue;

            case 17:
                strings[index] = decoded;
                index = 19;
                encoded = "";
                state = 18;
                continue;

            case 18:
                strings[index] = decoded;
                index = 20;
                encoded = "";
                state = 19;
                continue;

            case 19:
                strings[index] = decoded;
                index = 21;
                encoded = "";
                state = 20;
                continue;

            case 20:
                strings[index] = decoded;
                break;
            }
            break;
        } while(true);
        // Assigned once, after every slot is filled, before the patterns below are built.
        encodedStrings = strings;

        // A second decoding loop with the same key cycle turns two encoded texts into the json URI
        // pattern and then the pass-through pattern. If either text is not a valid regular
        // expression, Pattern.compile throws and class initialization fails.
        Pattern uriPattern = null;
        Pattern passPattern = null;
        String encodedPattern = "";
        int patternState = -1;
        do
        {
            char chars[] = encodedPattern.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                int key;
                switch(pos % 5)
                {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 76;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            }

            String decoded = (new String(chars)).intern();
            // The first pass (state -1) compiles the json URI pattern; state 0 compiles the
            // pass-through pattern and ends the loop.
            switch(patternState)
            {
            default:
                uriPattern = Pattern.compile(decoded);
                encodedPattern = "";
                patternState = 0;
                continue;

            case 0:
                passPattern = Pattern.compile(decoded);
                break;
            }
            break;
        } while(true);
        // The static final fields are set only after both patterns have been compiled.
        jsonUriPattern = uriPattern;
        passThroughUriPattern = passPattern;
    }
}
