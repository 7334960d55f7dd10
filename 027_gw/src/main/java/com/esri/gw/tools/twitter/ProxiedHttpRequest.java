/*
 * Adapts an Apache HttpClient request to the Signpost HttpRequest interface so that an OAuth
 * consumer can read and sign it. The constructor stores the URI, the method flag, the parameter
 * map and the header map. It then calls build, which creates either an HttpPost with the
 * parameters form-encoded in its body or an HttpGet with them in the query string, and copies the
 * headers onto it. Header reads and writes go straight to the wrapped request. Content type and
 * payload come from the entity captured at build time, which exists only for POST.
 */
package com.esri.gw.tools.twitter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

class ProxiedHttpRequest implements HttpRequest
{
    public ProxiedHttpRequest(String uri, boolean post,
    		Map<String, String> mu, Map<String, String> mh)
    {
        this.post=post;
        this.uri=uri;
        params=mu;
        headers=mh;
        // build must run last because getRequestUrl and encodeParams read params and post, so both
        // fields have to be set first.
        build();
    }

    private void build()
    {
        // For POST this is the bare uri. For GET with parameters it already carries the encoded
        // query, for example uri and a=1&b=2 joined through the strings[0] format.
        String uri=getRequestUrl();
		if(post)
		{
		    request=new HttpPost(uri);
		    // The body uses the same encoding that getRequestUrl appends for GET, so parameters
		    // travel in only one place: the body for POST, the query for GET.
		    StringEntity st=new StringEntity(encodeParams(params), Charset.forName(strings[5]));
		    st.setContentType(new BasicHeader(strings[7],strings[6]));
		    ((HttpPost)request).setEntity(st);
		} else
		{
		      request=new HttpGet(uri);
		}
        setHeaders(request, headers);
        // entity stays null for GET, which makes getContentType and getMessagePayload return null.
        if(request instanceof HttpEntityEnclosingRequest)
        	entity=((HttpEntityEnclosingRequest)request).getEntity();
    }

    public String getMethod()
    {
        return post?strings[3]:strings[2];
    }

    public String getRequestUrl()
    {
    	// GET requests carry the parameters in the query string
    	if(!params.isEmpty() && !post)
    	    return String.format(strings[0],new Object[] {
    	        uri, encodeParams(params)
    	    });
        return uri;
    }

    public void setRequestUrl(String s)
    {
        // The URL is fixed at construction, so any caller that tries to rewrite it gets this
        // exception.
        throw new UnsupportedOperationException(strings[1]);
    }

    public String getHeader(String key)
    {
		Header h=request.getFirstHeader(key);
		return (h==null)?(null):(h.getValue());
    }

    public void setHeader(String key, String value)
    {
		request.setHeader(key, value);
    }

    public Map<String,String> getAllHeaders()
    {
		Header[] hs=request.getAllHeaders();
		// Headers that share a name collapse into one entry holding the value of the last one
		// read.
		Map<String,String> headerMap=new HashMap<String,String>();
		for(Header h: hs){
			String name=h.getName();
		    headerMap.put(name, h.getValue());
		}
		return headerMap;
    }

    public String getContentType()
    {
    	if(entity==null)
    	    return null;
    	Header h=entity.getContentType();
    	if(h==null)
    		return null;
    	return h.getValue();
    }

    public InputStream getMessagePayload()
        throws IOException
    {
    	if(entity==null)
    		return null;
    	return entity.getContent();
    }

    public Object unwrap()
    {
        return request;
    }

    private static void setHeaders(HttpUriRequest req, Map<String, String> map)
    {
    	if(map.isEmpty())
    	    return;
    	Set<String> ks=map.keySet();
    	for(String key: ks)
    	    req.setHeader(key, map.get(key));
    }

    private static String encodeParams(Map<String,String> map)
    {
        List<NameValuePair> li=new ArrayList<NameValuePair>();
		for(Entry<String,String> e: map.entrySet())
		    li.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        // The map's iteration order sets the parameter order in the encoded string, and an empty
        // map gives an empty string.
        return URLEncodedUtils.format(li, Charset.forName(strings[4]));
    }

	private HttpUriRequest request;
    private boolean post;
    private String uri;
    private Map<String, String> params;
    private Map<String,String> headers;
    private HttpEntity entity;
	private static final String[] strings;
	static {
    	/* decode encoded strings: each char is XORed with a mask picked by its index mod 5 */
    	String[] encoded = { "", "", "", "", "", "", "", "" };
    	int[] mask = { 9, 123, 46, 118, 103 };
    	// strings is filled once at class load and read by index throughout the class, so adding
    	// or reordering entries changes every lookup.
    	strings = new String[encoded.length];
    	for (int i = 0; i < encoded.length; i++) {
    		char[] chars = encoded[i].toCharArray();
    		for (int k = 0; k < chars.length; k++)
    			chars[k] ^= mask[k % 5];
    		strings[i] = new String(chars).intern();
    	}
    }
}
