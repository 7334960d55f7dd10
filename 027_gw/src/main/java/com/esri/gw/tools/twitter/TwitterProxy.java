/*
 * Runs the OAuth steps against Twitter with a Signpost consumer and provider taken from a
 * TwitterProxyContext, and sends signed calls on behalf of a user. getRequestToken obtains a
 * request token and an authorization URL. getAccessToken exchanges a request token and a PIN for
 * an access token. proxyRequest loads an access token into the consumer, signs a built request and
 * executes it. All three methods set or read token state on the same consumer, and each one leaves
 * its token there for the next call to overwrite.
 */
package com.esri.gw.tools.twitter;

import java.io.IOException;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.http.HttpRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;

public class TwitterProxy
{
	private static final Log LOG = LogFactory.getLog(TwitterProxy.class.getName());
	private OAuthConsumer consumer;
  	private OAuthProvider provider;

    public TwitterProxy(TwitterProxyContext ctx) {
    	consumer=ctx.getConsumer();
    	provider=ctx.getProvider();
    }

    protected RequestToken getRequestToken(String cbUri)
    	    throws OAuthMessageSignerException, 
    	    OAuthNotAuthorizedException, 
    	    OAuthExpectationFailedException, 
    	    OAuthCommunicationException
    {
        // retrieveRequestToken also stores the new token and secret in consumer, which is why the
        // lines below read them back from it.
        String authUrl = provider.retrieveRequestToken(consumer, cbUri);
        StringBuilder b=new StringBuilder(strings[2]);
        b.append(strings[1] + consumer.getToken());
        // The secret is written as *** so the log line shows only the token and the authorization
        // URL.
        b.append(strings[3] + "***");
        b.append(strings[0] + authUrl + strings[4]);
        LOG.info(b);
        return new RequestToken(consumer.getToken(), consumer.getTokenSecret(), authUrl);
    }

    protected AccessToken getAccessToken(AccessToken requestToken, String pin)
    	throws OAuthMessageSignerException, 
    	 OAuthNotAuthorizedException, 
    	 OAuthExpectationFailedException, 
    	 OAuthCommunicationException
    {
		// The request token must be loaded first, because retrieveAccessToken signs with it and
		// then replaces it in consumer with the returned access token.
		consumer.setTokenWithSecret(requestToken.getToken(), requestToken.getTokenSecret());
		provider.retrieveAccessToken(consumer, pin);
		StringBuilder b=new StringBuilder(strings[7]);
		b.append(strings[6] + consumer.getToken());
		b.append(strings[5] + "***");
		b.append(strings[8]);
		LOG.info(b);
        return new AccessToken(consumer.getToken(), consumer.getTokenSecret());
    }

    public HttpResponse proxyRequest(AccessToken at,String tUri, boolean post,
			Map<String,String> params, Map<String,String> headers)
		throws ClientProtocolException, IOException
    {
		HttpRequest tor=TwitterHttpRequest.createRequest(tUri,post,params,headers);
		try {
   			 // The token is set just before signing because earlier calls may have left a
   			 // different token in the shared consumer.
   			 consumer.setTokenWithSecret(at.getToken(), at.getTokenSecret());
   		  	 consumer.sign(tor);
   		} catch (OAuthMessageSignerException | OAuthExpectationFailedException | OAuthCommunicationException e) {
   			LOG.warn(strings[15]+e);
   			// Signing failures are logged with their detail and then reach callers as an unchecked
   			// RuntimeException instead of a declared exception.
   			throw new RuntimeException(strings[16]);
   		}
		if (LOG.isDebugEnabled())
			logRequest(tor);
		HttpClient cli=HttpClientBuilder.create().build();
		// The result of unwrap is cast to HttpUriRequest, so the request from createRequest must
		// wrap one. A new client is built for every call.
		return cli.execute((HttpUriRequest)tor.unwrap());
    }
    
    private void logRequest(HttpRequest tor) {
    	Map<String, String> mt=tor.getAllHeaders();
    	StringBuilder b=new StringBuilder(strings[11]);
		// One entry is appended for each header, so the debug line grows with the number of
		// headers.
		for(String k: mt.keySet()) 
			b.append(strings[14]+k + strings[9] + mt.get(k));
		b.append(strings[12]+tor.getContentType());
		b.append(strings[13] + tor.getRequestUrl());
		b.append(strings[10] + tor.getMethod());
		LOG.debug(b);
	}
 
    private static final String[] strings;
    static {
    	/* decode encoded strings: each char is XORed with a mask picked by its index mod 5 */
    	String[] encoded = {
    			"", "", "", "", "", "", "", "", "",
    			"", "", "", "", "", "", "", ""
    	};
    	int[] mask = { 88, 63, 127, 90, 44 };
    	strings = new String[encoded.length];
    	for (int i = 0; i < encoded.length; i++) {
    		char[] chars = encoded[i].toCharArray();
    		for (int k = 0; k < chars.length; k++)
    			chars[k] ^= mask[k % 5];
    		strings[i] = new String(chars).intern();
    	}
    }
}
