/*
 * Implements the OAuth 2 authorization-code flow for one social login provider whose settings are
 * injected through setters. sendClientAuthorizeRequest redirects the browser to the provider's
 * authorize URL built from oauthUrl, portalHostname, clientId, permissions and a caller-supplied
 * state. Later, fetchUserProfile takes the returned code and exchanges it for an access token
 * through fetchAccessToken, which POSTs to tokenUrl and reads the token from the JSON reply. It
 * then GETs userProfileUrl with that token as a request parameter and returns what HttpUtil gives
 * back. The settings must be in place before either flow method runs, since none are checked for
 * null.
 */
package com.esri.gw.sociallogins;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SocialLoginProviderOAuth2Impl implements SocialLoginProvider
{

    protected String clientId;
    protected String permissions;
    protected String oauthUrl;
    protected String portalHostname;
    protected String clientSecret;
    protected String tokenUrl;
    protected String userProfileUrl;   
    
    protected SocialLoginProviderName providerName;
    
    /**
     * Format templates, parameter names and messages, read by index; reordering the entries
     * changes which text each call uses.
     */
    private final static String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    private final static Log log = LogFactory.getLog(SocialLoginProviderOAuth2Impl.class);

    /**
     * Strings are kept XOR-masked and unmasked when the class is loaded.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /* (non-Javadoc)
     * @see com.esri.gw.sociallogins.SocialLoginProvider#sendClientAuthorizeRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
     */
    @Override
    public void sendClientAuthorizeRequest(final HttpServletRequest req, final HttpServletResponse res, final String state) throws IOException, ServletException
    {
        // STRINGS[5] receives five arguments in this order: oauthUrl, portalHostname, clientId,
        // permissions, state, so the template and this argument list must change together.
        final String formatted = String.format(STRINGS[5], 
            oauthUrl, 
            portalHostname, 
            clientId, 
            permissions, 
            state);

        res.sendRedirect(formatted);
    } 

    /* (non-Javadoc)
     * @see com.esri.gw.sociallogins.SocialLoginProvider#fetchUserProfile(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String[])
     */
    @Override
    public String fetchUserProfile(final HttpServletRequest req, final HttpServletResponse res, final String... additionalParams) throws Exception
    {
        String mytoken = null;
        String thepic  = null;
        
        String code = null;
        // Exactly one extra argument, the authorization code, is expected; zero or several
        // arguments, or an empty code, give null instead of an exception.
        if(additionalParams.length != 1) return null;
        else
        {
            final String auth_code = additionalParams[0];
            if(GWUtil.isEmpty(auth_code)) return null;
            else
            {
                code = auth_code;
            }
        }

        try {
            // A null or empty token, including the case where fetchAccessToken could not parse the
            // reply, ends the flow with null.
            mytoken = fetchAccessToken(req, res, code);
            if(GWUtil.isEmpty(mytoken))
            {
                return null;
            }
            else
            {
                Map<String, String> reqParams = null;
                Map<String, String> headerParams = null;

                reqParams = new HashMap<String, String>();
                // The access token travels as a request parameter, not a header, and headerParams
                // stays null.
                reqParams.put(STRINGS[6], mytoken);
                headerParams = null;

                // When the marker is found, the profile URL's own query parameters are copied into
                // reqParams and the URL is cut at that index, so HttpUtil gets the base URL plus
                // one merged map; a query parameter with the same name as the token parameter
                // overwrites the token, because addQueryParams runs after the put.
                int index = userProfileUrl.indexOf("");
                if(index > -1)
                {
                    addQueryParams(reqParams, userProfileUrl);
                    
                    thepic = HttpUtil.getFromURL(userProfileUrl.substring(0, index), reqParams, headerParams);
                }
                else
                {
                    thepic = HttpUtil.getFromURL(userProfileUrl, reqParams, headerParams);
                }
            }
        } catch (Exception e) {
            // Exceptions from the token exchange, URL parsing or profile request reach the caller
            // unchanged.
            throw e;
        }
        
        return thepic;
    }
    
    @Override
    public int getSocialLoginProviderOAuthVersion() {
        // Always 2, which marks this class as the OAuth 2 variant of SocialLoginProvider.
        return SocialLoginProviderOAuth2Impl.oauthVersion;
    }

    private final static int oauthVersion = 2;
    
    private String fetchAccessToken(final HttpServletRequest req, final HttpServletResponse res, final String code) throws Exception
    {
        String mytoken = null;               
        // STRINGS[2] takes tokenUrl, code, clientId, clientSecret and portalHostname in that
        // order, so the code and credentials are written into the URL itself and reqParams is
        // null.
        String url  = String.format(STRINGS[2], tokenUrl, code, clientId, clientSecret, portalHostname);
        Map<String, String> reqParams = null;
        Map<String, String> headerParams = new HashMap<String, String>(); 
        reqParams = null;
        // The token request carries one header, whose name comes from STRINGS[4] and whose value
        // comes from STRINGS[0].
        headerParams.put(STRINGS[4], STRINGS[0]);
        String resultsToken = HttpUtil.postPropsToURL(url, reqParams, headerParams);           
                
        try {
             JSONObject jsonobject = new JSONObject(resultsToken);
             // Any exception while parsing the body or casting the value falls into the catch,
             // which logs the raw reply and returns null, so fetchUserProfile sees an empty token;
             // an exception from postPropsToURL itself is not caught here.
             mytoken = ((String) jsonobject.get(STRINGS[3])); 
             
         } catch (Exception e) {
             log.error(STRINGS[1] + resultsToken);     
             mytoken = null;
         }
         
         return mytoken;
    }

    private void addQueryParams(Map<String,String> qParms, String url) throws Exception
    {
    
        // Parses the query of url with the charset named by STRINGS[7]; a malformed URL throws
        // URISyntaxException out to fetchUserProfile, and a repeated name keeps only its last
        // value in the map.
        List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), STRINGS[7]);

        for (NameValuePair param : params) {
            qParms.put(param.getName(), param.getValue());
        }
    }
    
    
    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }
    
    /**
     * @param permissions the permissions to set
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
    
    /**
     * @return the permissions
     */
    public String getPermissions() {
        return permissions;
    }

    /**
     * @param oauthUrl the oauthUrl to set
     */
    public void setOauthUrl(String oauthUrl) {
        this.oauthUrl = oauthUrl;
    }
    
    /**
     * @return the oauthUrl
     */
    public String getOauthUrl() {
        return oauthUrl;
    }
    
    /**
     * @param portalHostname the portalHostname to set
     */
    public void setPortalHostname(String portalHostname) {
        this.portalHostname = portalHostname;
    }    
        
    /**
     * @param clientSecret the clientSecret to set
     */
    public void setClientSecret(String clientSecret) {
        // The secret is placed in the token request URL built by fetchAccessToken.
        this.clientSecret = clientSecret;
    }
    
    /**
     * @param tokenUrl the tokenUrl to set
     */
    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }
    
    /**
     * @param userProfileUrl the userProfileUrl to set
     */
    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }
    
    /**
     * @return the userProfileUrl
     */
    public String getUserProfileUrl() {
        return userProfileUrl;
    }
    
    /**
     * @param providerName the providerName to set
     */
    public void setProviderType(SocialLoginProviderName providerName) {
        // Stored in providerName, which getProviderName returns.
        this.providerName = providerName;
    }
    
    /* (non-Javadoc)
     * @see com.esri.gw.sociallogins.SocialLoginProvider#getProviderName()
     */
    @Override
    public SocialLoginProviderName getProviderName() {
        return this.providerName;
    }

}
