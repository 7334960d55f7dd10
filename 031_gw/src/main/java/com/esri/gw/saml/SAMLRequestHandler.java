package com.esri.gw.saml;

import com.esri.gw.GWException;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.cache.RateLimiter;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWIDPUserSignUpMode;
import com.esri.gw.data.GWIdp;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.oauth2.OAuth2Exception;
import com.esri.gw.oauth2.OAuth2Provider;
import com.esri.gw.oauth2.OAuth2RelayState;
import com.esri.gw.oauth2.OAuth2Request;
import com.esri.gw.oauth2.OAuth2Util;
import com.esri.gw.saml.metadata.IDPMetadata;
import com.esri.gw.saml.metadata.SPMetadata;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles SAML Authentication.
 */
public class SAMLRequestHandler  {

	private static final Log log = LogFactory
			.getLog(SAMLRequestHandler.class);
    public static final String NAME 		= "";
	protected   GWDatabase 			database;
	protected   String 				customUrlBase;
	protected   boolean 			enableSSL = false;
    protected   RateLimiter 		loginRateLimiter;
    protected   GWAccounts 			accounts;
    protected   GWCommunity 		community;
    protected   AESCryptographer 	crypto;
    protected   OAuth2Provider 		oauth2Provider;

    /** Message strings, stored encoded and decoded once at class load. */
    private static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Returns the federation required information, used by the user sign-in page
     * @param req HTTPServletRequest object
     * @return SAMLFederationInfo object, if there is an enabled IDP.
     */
	public SAMLFederationInfo getFederatedInfo(HttpServletRequest req)
    {
        String accountUrlKey = null;
        try
        {
            log.info(req.getServerName() + req.getServerName());
        	if(req.getServerName().endsWith(customUrlBase))
        	{
        		accountUrlKey =  req.getServerName().replace(customUrlBase+""+"", "");
        		log.info(strings[9]+accountUrlKey+strings[10]+customUrlBase);
        	}
            GWAccount account = database.getAccountByUrlKey(accountUrlKey);
            if (account != null)
    		{
    		    GWIdp idp = database.getIdp(account.getId());
                if (idp != null) {
                	SAMLFederationInfo r = new SAMLFederationInfo();
                	r.setIdpName(idp.getName());
                	r.setIdpAuthorizeUrl(GWUtil.getBaseUrl(req) + strings[59]);
                	if(r != null)
                		return r;
                }
                return null;
            } 
            log.info(strings[42] + accountUrlKey);
            
        }
        catch (Exception x) 
        {
            log.info(strings[58] + accountUrlKey, x);
        }
    	return null;
    }
    
    /**
     * Authorizes a user by redirecting to the Identity Provider.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param greq GWRequest
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    public void authorize(HttpServletRequest req, HttpServletResponse res, GWRequest greq)
    throws IOException, ServletException {
    	authorizeUsingSaml(req, res,null);
    }
    
    /**
     * Sign-in method for SAML. The SAML IDP posts the signed saml response after the user enters the credentials,
     * and the user is then sent back to the original application through the OAuth2 relay state.
     * Without a saml response the request is redirected to the IDP.
     * 
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param greq GWRequest
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    public void signin(HttpServletRequest req, HttpServletResponse res, GWRequest greq)
    throws IOException, ServletException 
    {
    	String samlResponse = GWUtil.getParamIgnoreCase(strings[31],req);
    	GWUser user = null;
    	String username = null;
    	OAuth2Request oauth2Request = null;
    	SAMLRelayState relayState = null;
    	if(!GWUtil.isEmpty(samlResponse))
    	{
    		try
    		{
    			//Get relay state from saml
    			relayState = new SAMLRelayState();
    			relayState.parseFromRequest(req);
    			OAuth2RelayState oauth2RelayState = oauth2Provider.newRelayState(relayState.getOauthRelayState());	
    			oauth2Request = oauth2RelayState.toOAuth2Request();
    			
    			if(oauth2Request == null)
    	        {
    	        	log.info(strings[41]);
    	            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strings[34], strings[41]);
    	        }
    			//Get the account
    		    String accountUrlKey =  null;
            	if(req.getServerName().endsWith(customUrlBase))
            	{
            		accountUrlKey =  req.getServerName().replace(customUrlBase+""+"", "");
            	}
        		GWAccount account = database.getAccountByUrlKey(accountUrlKey);
                if(account == null)
                {
                	log.info(strings[42]+accountUrlKey);
                    throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strings[21], strings[38]+accountUrlKey);
                }	    			
		    	//Get IDP
		        GWIdp idp = database.getIdp(account.getId());
	            if(idp == null)
	            {
	            	throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strings[37], strings[22]+account.getId());
	            }		        
	    		user = resolveUser(req, res, account, idp, samlResponse);
	    		if(user != null)
	    		{
	    			if(!GWUtil.isEmpty(user.getUsername()) && !GWUtil.isEmpty(user.getIdpUsername()))
	    			{
	    				username = user.getUsername();
	    				String federatedUsername = user.getIdpUsername();
	    				GWUser existingUser = database.getUser(username);
	    				String invitationId = oauth2RelayState.getJoin();
	    		    	GWInvitation invitation = null;
	    		    	if (!GWUtil.isEmpty(invitationId))
	    		    		invitation = community.getInvitation(invitationId);
	    		    	
	    		    	if(existingUser == null) 
	    		    	{
	    		    		//sign up only automatically or through an open invitation
	    	    	    	if(idp.getSignUpMode() != GWIDPUserSignUpMode.Automatic && (invitation == null || invitation.isAccepted()))
	    	    	    	{
	    	    	    		log.info(strings[19]+federatedUsername+strings[43]+username+"");
	    	    	    		throw new GWException(strings[24], strings[27]);
	    	    	    	}
	    	    	    	//the corresponding user does not exist. Create one
	    			    	if(!community.doesUserExist(username))
	    			    	{
	    			    		//Set the email and full name from the saml attributes
	    			    		try
	    			    		{
	    				    		IDPMetadata idpMetadata = new IDPMetadata();
	    				    		idpMetadata.setCertificate(idp.getCertificate());
	    				    		SAMLResponse samlResponseObj = new SAMLResponse(idpMetadata);			    		
	    				    		samlResponseObj.parseResponse(samlResponse, true);
	    				    		Map<String, String> samlAttributes = samlResponseObj.getAttributes();
	    			    			if(samlAttributes != null)
	    			    			{
	    			    				String email = samlAttributes.get(strings[28]);
	    			    				if(!GWUtil.isEmpty(email))
	    			    				{
	    			    					user.setEmail(email);
	    				    			}
	    			    				String fullName = samlAttributes.get(strings[11]);
	    			    				if(!GWUtil.isEmpty(fullName))
	    			    				{	
	    			    					user.setFullName(fullName);
	    				    			}				        				
	    			    			}
	    			    		}
	    			    		catch(Exception oe)
	    			    		{
	    			    			log.info(strings[33]+oe.getMessage());
	    			    		}
	    			    		community.createUser(user);
	    			    	}
	    		    	
	    		    		if(invitation != null)
	    		    		{
		    			    	try
		    			    	{
		    			    		//accept
		    			    		community.acceptInvitation(user, invitation);
		    			    	}
		    			    	catch(Exception oe)
		    			    	{
		    						community.deleteUser(username);
		    			    		log.info(strings[13]+username+strings[18]+invitationId+"", oe);
		    			    		throw new GWException(strings[32], strings[13]+username+strings[18]+invitationId+strings[25]+oe.getMessage());
		    			    	}
	    		    		}
	    		    		else
	    		    		{
	    	    	    		try
	        	    			{
	    			    			accounts.addUser(account, username, GWUserRole.account_user);
	    			    		}
	    			    		catch(Exception oe)
	    			    		{
	    							community.deleteUser(username);
	    			    			log.info(strings[20]+username+strings[14]+account.getId()+"", oe);
	    			    			throw new GWException(strings[21], strings[20]+username+strings[14]+account.getId()+strings[25]+oe.getMessage());
	    			    		}
	    		    		}
	    	    		}
	        			else
	        			{
	        				if(invitation != null)
	    		    		{
	            				try
	            				{
	                				community.getInvitationManager().deleteInvitation(invitation);
	            				}
	            				catch(Exception der)
	            				{
	                				log.info(strings[36]+username+strings[18]+invitationId+"", der);
	            				}	                		
	    		    		}
	        				//User already exists. Check if this federated user matches the intended username
	        				if(!federatedUsername.equals(existingUser.getIdpUsername()) || !username.equals(existingUser.getUsername()))
	        				{
	        					//username does not match
	        					log.info(strings[17]+federatedUsername+strings[43]+username+"");
	        					throw new GWException(strings[40]
	        	            		, strings[26]+federatedUsername);
	        				}
	        			}				        			
	    				log.info(strings[29]+username+strings[39]+federatedUsername+"");
	    			}
	    		}
    		}
        	catch(Exception oe)
        	{
        		log.info(strings[35], oe);
        		log.info(strings[30]+samlResponse+"\n"+strings[23]+(relayState != null ? relayState.getOauthRelayState() : strings[15])+"\n"+strings[16]+(user != null ? user.toString() : strings[15]));
        		OAuth2Exception returnedException = null;
        		if(oe instanceof GWException || oe instanceof HttpException)
        		{	
        			GWException gre = (GWException)oe;
        			returnedException = new OAuth2Exception(gre.getMessageCode(), gre.getMessage());
        		}
        		else
        		{
        			returnedException = new OAuth2Exception(strings[12], oe.getMessage());
        		}
        		//Return to the original app, with error
        		OAuth2Util.returnAuthorizationError(oauth2Request,req,res,returnedException);
        		return;
        	}
    	}
    	else
    	{
    		//sign in request, redirect to IDP URL
    		authorizeUsingSaml(req, res,null);
    		return;
    	}
    	
    	//Redirect back to the app
        oauth2Request.setUsername(username);
        OAuth2Util.oauth2Response(oauth2Request,req,res, oauth2Provider);
    }
    
    /**
     * Signout method, This will delete the gateway cookie, but not the SAML cookie at the IDP. 
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param gwRequest GWRequest 
     * @throws ServletException ServletException
     * @throws IOException IOException
     */
    public void signout(HttpServletRequest req, HttpServletResponse res, GWRequest gwRequest)
            throws ServletException, IOException {

        GWFormat outputFormat = gwRequest.getFormat();
        GWMacros.throwInvalidFormatHE(outputFormat, GWFormat.html);
        SecurityUtil.deleteTokenCookie(req, res);
        gwRequest.setUsername(null);
        RequestDispatcher dispatcher = req.getRequestDispatcher(strings[57] + outputFormat + strings[56]);
        dispatcher.forward(req, res);
    }
    
    /**
     * Performs the following:
     * -Get the IDP specific for this account
     * -Creates a SAML request using "Redirect" binding 
     * -Stores or clears the relay state cookie and redirects this request to the IDP.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param relayState SAMLRelayState, read from the request when null
     */
    public void authorizeUsingSaml(HttpServletRequest req, HttpServletResponse res, SAMLRelayState relayState)
    {
    	try
    	{
	    	String accountUrlKey =  null;
	    	String serverName = req.getServerName();
	    	if(serverName.endsWith(customUrlBase))
	    	{
	    		accountUrlKey =  req.getServerName().replace(customUrlBase+""+"", "");
	    	}
	        GWAccount account = database.getAccountByUrlKey(accountUrlKey);
	        if (account != null)
	        {
	           String redirectUrl = "";
	           //Get the identity provider
	           GWIdp idp = database.getIdp(account.getId());
	           redirectUrl = idp.getIdpHttpRedirectUrl();
	           if(GWUtil.isEmpty(redirectUrl))
	           {
	               throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,strings[6]+accountUrlKey);
	           }
	           
	           //Create a SAML request
	           if(relayState == null)
	           {
		           relayState = new SAMLRelayState();
		           relayState.parseFromRequest(req);
	           }
	           String relayStateJson = relayState.toJson().toString();
	        	
	           SPMetadata spMetadata = new SPMetadata();
	           spMetadata.setOrgName(account.getName());
	           spMetadata.setOrgDisplayName(account.getName());
	           spMetadata.setOrgUrl(serverName);
	           spMetadata.setSpHttpPostUrl(strings[7]+serverName+strings[3]);
	           spMetadata.setSpHttpRedirectUrl(strings[7]+serverName+strings[3]);
	           
	           SAMLRequest samlRequest = new SAMLRequest(spMetadata);
	           String samlRequestStr = samlRequest.createRequest(true, true);

	           if(!redirectUrl.contains(strings[1]))
				{
	        	   redirectUrl += strings[5]+samlRequestStr;
					if(!GWUtil.isEmpty(relayStateJson))
					{
						redirectUrl += strings[8]+relayStateJson;
					}
				}
				else
				{
			       redirectUrl += strings[4]+serverName;
					if(!GWUtil.isEmpty(relayStateJson))
					{
				       redirectUrl += strings[8]+relayStateJson;
					}
				}
	           if(!GWUtil.isEmpty(relayStateJson))
	           {
	        	   addCookie(strings[2], relayStateJson, req, res);
	           }
	           else
	           {
	        	   deleteCookie(strings[2], req, res);
	           }
	           res.sendRedirect(redirectUrl);
	        }

    	}
    	catch(Exception ex)
    	{
    		throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strings[0]+ex.getMessage());
    	}
    }
    
    
    
    /**
	 * Helper method that validates the saml response and builds the federated user from it.
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param account the account of the request
	 * @param idp the identity provider of the account
	 * @param samlResponse the saml response posted by the IDP
	 * @return the user built from the response, null if the response is empty
	 */
	private GWUser resolveUser(HttpServletRequest req, 
						  HttpServletResponse res,
			              GWAccount account, GWIdp idp,
						  String samlResponse)
	{
    	GWUser user = null;
    	try
    	{
	       	if(account == null || idp == null)
	    	{
	    		throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strings[21], strings[51]);
	    	}     	
	       	if(!GWUtil.isEmpty(samlResponse))
	    	{
	       		IDPMetadata idpMetadata = new IDPMetadata();
	       		idpMetadata.setCertificate(idp.getCertificate());
	       		SAMLResponse samlResponseObj = new SAMLResponse(idpMetadata);			    		
	       		samlResponseObj.parseResponse(samlResponse, true);
	       		
	       		if(!samlResponseObj.validateResponse())
			    {
			    	log.info(strings[48]+samlResponse);
			        throw new GWException(strings[50]
			            , strings[52]);
			    }
	       		
	       		String nameId = samlResponseObj.getNameId();
	       		if(GWUtil.isEmpty(nameId))
	       		{
	       			log.info(strings[44]+samlResponse);
			        throw new GWException(strings[53]
				            , strings[44]+samlResponse);	       			
	       		}
	       		//create a community "username" from the name id and the account url key
	       		String username = nameId.replaceAll(strings[45], "") + ""+ account.getUrlKey().replaceAll(strings[45], "");
	       		if(!GWUtil.isValidUserGivenName(username))
	       		{
	       			log.info(strings[47]+nameId);
			        throw new GWException(strings[55]
			            , strings[49]+nameId+strings[46]);
	       		}
	       		
	       		//the user was authenticated
	    		user = new GWUser();
	    		user.setUsername(username).setPassword("");
	    		user.setFullName(nameId).setEmail("").setProvider(strings[54]);
	    		user.setAccess(GWUserAccess.Account);
				user.setIdpUsername(nameId);
	    	}
    	}
    	catch(Exception oe)
    	{
    		log.info(strings[0]+oe.getMessage());
			throw new GWException(strings[50]
	            , strings[0]+oe.getMessage());
    	}
		return user;
	}
 

    /**
     * Helper method that indicates if an account has federation enabled.
     * This is when urlKey present in req is an account and there is an IDP
     * @param req HttpServletRequest
     * @return true if federated account false otherwise
     */
	public boolean isSignInFederated(HttpServletRequest req)
    {
        boolean isSignInFederated = false;
        String accountUrlKey = null;
    	if(req.getServerName().endsWith(customUrlBase))
    	{
    		accountUrlKey =  req.getServerName().replace(customUrlBase+""+"", "");
    		log.info(strings[9]+accountUrlKey+strings[10]+customUrlBase);
    	}
        GWAccount account = database.getAccountByUrlKey(accountUrlKey);
        if (account != null)
        {
		    GWIdp idp = database.getIdp(account.getId());
            if (idp != null) {
			    isSignInFederated = true;
            }
        }
    	return isSignInFederated;
    }


       
    /**
     * Helper method that adds a cookie to the specified request.
     * @param name name to add to the cookie
     * @param value value to add to the cookie
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @return Cookie the newly created cookie 
     */
    public static Cookie addCookie(String name, String value, HttpServletRequest req, HttpServletResponse res) 
    {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath(req.getContextPath());
		res.addCookie(cookie);
		return cookie;
	}
    
	/**
	 * Helper method to extract cookie with the specified key
	 * @param key The cookie key
	 * @param req HttpServletRequest
	 * @return value of the cookie if exists, null otherwise
	 */
	public static String getValueFromCookie(String key, HttpServletRequest req) 
	{
		String token = null;
		Cookie[] cookies = req.getCookies();
		if (cookies != null && key != null) 
		{
			for (Cookie c : cookies) 
			{
				if (key.equals(c.getName())) {
					token = c.getValue();
					break;
				}
			}
		}
		return token;
	}
    
	/**
	 * Helper method that marks the cookie for deletion.
	 * @param nm Name of the cookie
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 */
	public static void deleteCookie(String nm, HttpServletRequest req, HttpServletResponse res) 
	{
		Cookie cookie = new Cookie(nm, "");
		cookie.setPath(req.getContextPath());
		cookie.setMaxAge(0);
		res.addCookie(cookie);
	}
	
    public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

    public String getCustomUrlBase() {
		return customUrlBase;
	}

	public void setCustomUrlBase(String customUrlBase) {
		this.customUrlBase = customUrlBase;
	}

	public boolean isEnableSSL() {
		return enableSSL;
	}

	public void setEnableSSL(boolean enableSSL) {
		this.enableSSL = enableSSL;
	}

	public RateLimiter getLoginRateLimiter() {
		return loginRateLimiter;
	}

	public void setLoginRateLimiter(RateLimiter loginRateLimiter) {
		this.loginRateLimiter = loginRateLimiter;
	}

	public GWAccounts getAccounts() {
		return accounts;
	}

	public void setAccounts(GWAccounts accounts) {
		this.accounts = accounts;
	}

	public GWCommunity getCommunity() {
		return community;
	}

	public void setCommunity(GWCommunity community) {
		this.community = community;
	}

	public AESCryptographer getCrypto() {
		return crypto;
	}

	public void setCrypto(AESCryptographer crypto) {
		this.crypto = crypto;
	}

	public OAuth2Provider getOauth2Provider() {
		return oauth2Provider;
	}

	public void setOauth2Provider(OAuth2Provider oauth2Provider) {
		this.oauth2Provider = oauth2Provider;
	}	
}
