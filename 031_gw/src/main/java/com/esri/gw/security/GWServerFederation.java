/*
 * Issues and checks the tokens that let a signed-in user or a registered OAuth app call a
 * federated or hosted server. generateServerToken decrypts an access token and resolves the owning
 * account, either from the user or from the item behind the app's client id. It then accepts the
 * target URL if it lies under the request's own host, matches an exception server, or is matched
 * to a server by validateServerURL, and stamps the token with that server id and an SSL flag.
 * validateServerRequest works the other way: it finds the secret key for the token's server and
 * accepts a request that carries a matching key header over a secure connection, or a signature
 * that verifies by AES or HMAC. The hosted and exception server lists come from a JSON classpath
 * resource read by parseHostedServers, usually through setFederatedServersFilename; until then
 * both lists are null and their checks are skipped.
 */
package com.esri.gw.security;

import com.esri.gw.GWConfig;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.asm.Signature;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.publish.CloudServiceManager;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PortalRequestWrapper;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWServerFederation {
	  
    private static final Log log = LogFactory.getLog(GWServerFederation.class);  
  
    /**
     * Used to look up users, registered apps, items and accounts in both the generation and
     * validation paths, so it must be set before either runs.
     */
    protected GWDatabase database;
    protected CloudServiceManager cloudServiceManager;
    protected String hostedservicesServerKeypair = null;
    protected String hostedservicesServerKey = null;
    protected String hostedservicesServerKeyValue = null;
    /**
     * Used by validateServerURL and validateServerRequest for the portal-mode test and for
     * per-account server lists, while generateServerToken reads its own accounts object from
     * GWConfig for the same kind of test.
     */
    protected GWAccounts accounts;
    /**
     * Filled from the resource's server array and null until that array has been parsed, which
     * turns every hosted-server check into a no-op. Entries are matched by their domain pattern,
     * and a secret key found here wins over one in the account's own servers.
     */
    protected List<GWServer> registeredServers = null;
    /**
     * Regex fragments for targets that are accepted without any federation lookup; consulted only
     * when the accounts object is not in portal mode.
     */
    protected List<String> exceptionServers = null;
    /**
     * Keeps the name exactly as passed to the setter, so it can be empty even though a default
     * resource was parsed.
     */
    protected String federatedServersFilename = null;
    /**
     * Request parameter that carries the signature; it is left out of the parameter set that gets
     * signed or compared.
     */
    private static final String signatureParamName; 
    /**
     * Header whose value is compared verbatim with the server's secret key, and only on secure
     * requests.
     */
    private static final String serverKeyHeaderName; 
    
    /**
     * Servlet-facing wrapper around the three-argument generator. It records request attributes
     * and then applies the optional expiration and client-id parameters. The token is returned
     * only when AccessToken.debugFlag is off, because the only return of the token sits inside
     * that branch; every other path yields null.
     */
    public AccessToken generateServerToken(HttpServletRequest request, HttpServletResponse response, String targetServerURL, String accessToken) throws ServletException, IOException {    
        //generate and validate encrypted token
        AccessToken token = this.generateServerToken(request, targetServerURL, accessToken);
        if(token != null){
            Boolean isSSL = token.isSsl();
            // The attributes are set before the debug test, so they stay on the request even when
            // null is returned.
            request.setAttribute(GWServerFederation.stringTable[0], isSSL);
            request.setAttribute(GWServerFederation.stringTable[3], false);

            if(!AccessToken.debugFlag){
                //check for custom token expiration and validate 
                String tokenExpiration = GWUtil.getParamIgnoreCase(GWServerFederation.stringTable[4], request);
                if(!GWUtil.isEmpty(tokenExpiration)){
                    // A non-numeric value makes Integer.parseInt throw NumberFormatException to
                    // the caller. Larger values are capped: with a maximum of 120 and a parameter
                    // of 500, the expiry becomes 120, while smaller values pass through unchanged.
                    int te = Integer.parseInt(tokenExpiration);
                    if(te > AccessToken.getMaxExpirationMinutes()){
                        te = AccessToken.getMaxExpirationMinutes();
                    }
                    token.setExpiresInMinutes(te); 
                }
                    
                //check for classicClientId 
                String classicClientId = GWUtil.getParamIgnoreCase(GWServerFederation.stringTable[1], request);
                if(!GWUtil.isEmpty(classicClientId)){
                    // The client id is stored behind a fixed prefix from the string table rather
                    // than as given.
                    token.setClassicClientId(GWServerFederation.stringTable[2] + classicClientId); 
                }
                return token;                
            }
        } 
        return null;
    }
     
    /**
     * Returns the decrypted token, marked for the matched server, or null. The order of the checks
     * matters: a target under the request's own host, or one matching an exception server, returns
     * at once with no server id and no SSL flag set. Only the federated path goes on to set both.
     */
    public AccessToken generateServerToken(HttpServletRequest request, String targetServerURL, String accessToken) throws ServletException, IOException { 
        boolean debug = AccessToken.debugFlag;

        // A token that cannot be decrypted ends the request here with null.
        AccessToken token = AccessToken.decrypt(accessToken, GWConfig.getGWConfig().getCrypto());
        if(token == null){
            return null;
        }
        
        // This is the GWConfig-wide accounts object, not the injected field; the field is the one
        // used later inside validateServerURL.
        GWAccounts accounts = GWConfig.getGWConfig().getAccounts();
        if(accounts == null){
            return null;
        }
        
        // A token whose username exists gets its account from the user. Otherwise it is treated as
        // an app token and resolved through client id, registered app and item to the item's
        // account, and any missing link returns null.
        GWUser user = database.getUser(token.getUsername());
        String accountId = null;
        
        if(user == null){
               
            String clientId = token.getOAuthClientId();
            if(GWUtil.isEmpty(clientId)){
                log.info(GWServerFederation.stringTable[56]);
                return null;
            }
            
            GWRegisteredApp registeredApp = database.getRegisteredAppByClientId(clientId);
            if(registeredApp == null){
                log.info(GWServerFederation.stringTable[57]);
                return null;
            }
            
            GWItem item = database.getItem(registeredApp.getItemId());
            if(item == null){
                log.info(GWServerFederation.stringTable[55]);
                return null;
            }
            
            accountId = item.getAccountId();

        } else {
            accountId = user.getAccountId();
        }
        
        //check for valid portal target
        String host = GWServerFederation.stringTable[50] + Pattern.quote(request.getServerName()) + GWServerFederation.stringTable[52]; 
        if(targetServerURL.trim().toLowerCase().matches(host)){
            return token;
        }
            
        //check for valid exception target
        if(!accounts.isPortal() && exceptionServers != null){
            Iterator<String> iterator = exceptionServers.iterator();
            while (iterator.hasNext()) {
                String es = iterator.next();
                if(!GWUtil.isEmpty(es)){
                    String tes = GWServerFederation.stringTable[44] + es + GWServerFederation.stringTable[45];
                    if(targetServerURL.matches(tes)){
                        return token;
                    }
                }
                if(debug){
                    break;
                }
            }
        }
        
        //check for valid federated server     
        String serverId = this.validateServerURL(accountId, targetServerURL);        
        if(GWUtil.isEmpty(serverId)){
            log.info(GWServerFederation.stringTable[54]);
            return null;
        }         

        //check if target server requires SSL / HTTPS   
        if(!GWUtil.isEmpty(accountId)){
            GWAccount account = database.getAccount(accountId);
            if(account != null){
                boolean isSSL = account.isAllSSL();
                token.setSsl(isSSL);
            }
            if(debug){
                token.setSsl(false);
            }            
        } else {
            token.setSsl(false);
        }

        token.setServerId(serverId);
        return token;
    }
    
    /**
     * Returns the id of the first server that matches the target, or null. Hosted servers come
     * first and are matched by domain through a main pattern and then an admin pattern. The
     * account's servers come next: each one's URL is tested by prefix and then by a built pattern,
     * and the same two tests are repeated on its admin URL.
     */
    public String validateServerURL(String accountId, String targetServerURL) {
        boolean debug = AccessToken.debugFlag;

         // An empty target is rejected before any list is examined.
         if(GWUtil.isEmpty(targetServerURL)){
            log.info(GWServerFederation.stringTable[47]);
            return null;
        }
        
        //validate hosted server
        if(!accounts.isPortal() && registeredServers != null){
            Iterator<GWServer> iterator = registeredServers.iterator();
            while (iterator.hasNext()) {
                GWServer server = iterator.next();
                String r = server.getDomain();
                // The server's domain is placed raw between the table's prefix and suffix; if that
                // fails, a second prefix forms the admin variant of the same domain.
                String regex = GWServerFederation.stringTable[44] + r + GWServerFederation.stringTable[45];
                if(targetServerURL.matches(regex)){
                    return server.getId();
                } else {
                    String adminRegex = GWServerFederation.stringTable[43] + r + GWServerFederation.stringTable[45];
                    if(targetServerURL.matches(adminRegex)){
                        return server.getId();
                    } 
                }
                if(debug){
                    break;
                }
            }
        }
        
        //validate other federated servers
        if(GWUtil.isEmpty(accountId)){
            log.info(GWServerFederation.stringTable[48]);
            return null;
        }
        
        List<GWServer> servers = accounts.getServers(accountId);
        // Both a null list and an empty list count as no servers and are logged with the account
        // id.
        if(servers == null || servers.size() == 0){
            log.info(GWServerFederation.stringTable[49] + accountId);
            return null;
        }

        Iterator<GWServer> iterator = servers.iterator();
        while (iterator.hasNext()) {
            GWServer server = iterator.next();
            // Null entries in the account's list are skipped.
            if(server == null){
                if(debug){
                    break;
                }
                continue;
            }  
            
            String url = null;
            // The stored URL is trimmed and lowercased, and the target gets the same treatment at
            // each comparison, so case and surrounding spaces never affect a match.
            if( server.getUrl() != null ){
                url = server.getUrl().trim().toLowerCase();
            }
            if(!GWUtil.isEmpty(url)){
                 // The prefix test comes first and accepts the target when it equals the server
                 // URL or continues past it at a path, query or fragment boundary.
                 if(isUnderServerUrl(targetServerURL.trim().toLowerCase(), url)){
                     return server.getId();
                 }
                 
                //check protocol/domain for server match
                int domainStart = -1;
                int domainEnd = -1;
                // The protocol separator is taken from the table. A separator found at index 0 is
                // ignored because the offset must be greater than zero.
                domainStart = url.indexOf(GWServerFederation.stringTable[51]);
                if(domainStart > 0){
                    domainStart += 2;
                    domainEnd = url.indexOf("", domainStart);
                    if(domainEnd == -1){
                       domainEnd = url.length();
                    }
                }
                if(domainStart > 0 && domainEnd > 0){
                    String urlDomain = url.substring(domainStart, domainEnd);
                    if(!GWUtil.isEmpty(urlDomain)){
                        String regex1 = urlDomain.split("")[0] ;
                        String path = url.substring(domainEnd);
                        String regex2 = null;
                        if(!GWUtil.isEmpty(path)){
                            // With a path, the pattern is prefix, host part, middle piece, path
                            // and suffix; without one, it is prefix, host part and suffix.
                            regex2 = GWServerFederation.stringTable[50] + regex1 + GWServerFederation.stringTable[45] + path + GWServerFederation.stringTable[52]; 
                        } else {
                            regex2 = GWServerFederation.stringTable[50] + regex1 + GWServerFederation.stringTable[52]; 
                        }
                        if(targetServerURL.trim().toLowerCase().matches(regex2)){
                            return server.getId();
                        }
                    }
                }
            }
            
            String adminUrl = null;
            // The admin URL goes through the same prefix test and the same pattern test as the
            // main URL, and either one can supply the match.
            if( server.getAdminUrl() != null ){
                adminUrl = server.getAdminUrl().trim().toLowerCase();
            }
            if(!GWUtil.isEmpty(adminUrl)){
                 if(isUnderServerUrl(targetServerURL.trim().toLowerCase(), adminUrl)){
                     return server.getId();
                 }
                 
                //check protocol/domain for server match
                int domainStart = -1;
                int domainEnd = -1;
                domainStart = adminUrl.indexOf(GWServerFederation.stringTable[51]);
                if(domainStart > 0){
                    domainStart += 2;
                    domainEnd = adminUrl.indexOf("", domainStart);
                    if(domainEnd == -1){
                       domainEnd = adminUrl.length();
                    }
                }
                if(domainStart > 0 && domainEnd > 0){
                    String urlDomain = adminUrl.substring(domainStart, domainEnd);
                    if(!GWUtil.isEmpty(urlDomain)){
                        String regex1 = urlDomain.split("")[0] ;
                        String path = adminUrl.substring(domainEnd);
                        String regex2 = null;
                        if(!GWUtil.isEmpty(path)){
                            regex2 = GWServerFederation.stringTable[50] + regex1 + GWServerFederation.stringTable[45] + path + GWServerFederation.stringTable[52];
                        } else {
                            regex2 = GWServerFederation.stringTable[50] + regex1 + GWServerFederation.stringTable[52]; 
                        }
                        if(targetServerURL.trim().toLowerCase().matches(regex2)){
                            return server.getId();
                        }
                    }
                }
            }
            if(debug){
                break;
            }
        }

        //server not found
        log.info(GWServerFederation.stringTable[53] + targetServerURL + "");
        return null;
    }
    
    /**
     * Accepts the target when it starts with the base and ends there, when the base ends in a
     * slash, or when the next character is '/', '?' or '#'. For example, with base "x/app", the
     * target "x/app?f=json" passes on '?', while "x/apps" fails on 's'. Callers pass both strings
     * already trimmed and lowercased.
     */
    private static boolean isUnderServerUrl(String target, String baseUrl) {
        if(!target.startsWith(baseUrl)){
            return false;
        }
        if(target.length() == baseUrl.length() || baseUrl.endsWith("/")){
            return true;
        }
        char next = target.charAt(baseUrl.length());
        return next == '/' || next == '?' || next == '#';
    }
    
    /**
     * Checks that an incoming request really comes from the server named in the token. It resolves
     * the account, finds that server's secret key, and then accepts either a matching key header
     * over a secure connection or a signature parameter. The signature is tried first by AES
     * decryption against URL plus newline plus canonical parameters, then by an HMAC computed
     * through Signature. Every other outcome is logged and returns false.
     */
    public boolean validateServerRequest(AccessToken token, HttpServletRequest request) {        
        boolean debug = AccessToken.debugFlag;
        String accountId = null;
        String username = token.getUsername();
        
        // An empty username marks an app token, which must carry a client id resolvable to a
        // registered app and its item.
        if(GWUtil.isEmpty(username)){

            String clientId = token.getOAuthClientId();
            if(!GWUtil.isEmpty(clientId)){
                
                GWRegisteredApp registeredApp = database.getRegisteredAppByClientId(clientId);
                if(registeredApp == null){
                    log.info(GWServerFederation.stringTable[9]);
                    return false;
                }

                GWItem item = database.getItem(registeredApp.getItemId());
                if(item == null){
                    log.info(GWServerFederation.stringTable[7]);
                    return false;
                }
                
                accountId = item.getAccountId();
                
            } else {
                log.info(GWServerFederation.stringTable[23]);
                return false;
            }
            
        } else {
            
            GWUser user = database.getUser(username);      
            // Unlike the generator, an unknown username is rejected here outright instead of
            // falling back to the client id.
            if(user == null){
                log.info(GWServerFederation.stringTable[28] + username + "");
                return false;
            }       
            
            accountId = user.getAccountId();
            
        }
        
        //look up secret key
        String secretKey = null;
        String serverId = token.getServerId();
        
        // The hosted lookup is skipped in portal mode or before the resource is parsed. The first
        // server whose id equals the token's server id supplies the key.
        if(!accounts.isPortal() && registeredServers != null){
            Iterator<GWServer> iterator = registeredServers.iterator();
            while (iterator.hasNext()) {
                GWServer server = iterator.next();
                String id = server.getId();
                if(!GWUtil.isEmpty(id) && id.equals(serverId)){                    
                    secretKey = server.getSecretKey();
                    break;
                }
           }
        }     
        
        if(GWUtil.isEmpty(secretKey)){
            // The account id is needed only when the hosted list gave no key.
            if(GWUtil.isEmpty(accountId)){
                log.info(GWServerFederation.stringTable[22] + username + "");
                return false;
            }
        
            List<GWServer> servers = accounts.getServers(accountId);
            if(servers != null){
                Iterator<GWServer> iterator = servers.iterator();
                while (iterator.hasNext()) {
                    GWServer server = iterator.next();
                    if(server == null){
                        if(debug){
                            break;
                        }
                        continue;
                    }
                    // The account's servers are compared by id with the token's server id, and the
                    // first match supplies the key.
                    if(server.getId().equals(serverId)){                    
                        secretKey = server.getSecretKey();
                        break;
                    }
                    if(debug){
                        break;
                    }
                }            
            }
        }
        
        if(GWUtil.isEmpty(secretKey)){
            log.info(GWServerFederation.stringTable[25]);
            return false;
        }
        
        //Validate server requests using secretKey or secretKeySignature 
        String seckeyHeader = request.getHeader(serverKeyHeaderName);
        // The header path needs isSecure, so a correct header sent over plain HTTP falls through
        // to the signature checks instead.
        if(request.isSecure() && !GWUtil.isEmpty(seckeyHeader)){
            if(seckeyHeader.equals(secretKey)){
                return true;
            }
        } 
        
        String skSignature = GWUtil.getParamIgnoreCase(signatureParamName, request);
        if(!GWUtil.isEmpty(skSignature)){
            
            // The URL is rebuilt through PortalRequestWrapper, so the signer must sign that same
            // form of the URL for either check to pass.
            String requestURI = new PortalRequestWrapper(request, null, null).getRequestURL().toString();
            
            // The TreeMap sorts names, so the canonical string does not depend on the order of
            // request parameters. Only the first value of each name is taken, and the signature
            // parameter is excluded case-insensitively.
            TreeMap<String, String> allParams = new TreeMap<String, String>();
            Enumeration<?> params = request.getParameterNames();

            while (params.hasMoreElements()) {
                String name = (String) params.nextElement();
                if (name.compareToIgnoreCase(signatureParamName) != 0) {
                    allParams.put(name, request.getParameter(name));
                }
                if(debug){
                    break;
                }
            }

            String canonicalParameterString = Signature.getParametersInCanonicalForm(allParams);

            // Only the AES check compares against this string; the HMAC check builds its own input
            // from method, URL and parameters.
            String stringToSign =  requestURI + "\n" + canonicalParameterString; 
            
            //Validate using AES
            try {
                // In the AES check the signature must be ciphertext of the exact string to sign
                // under the secret key. Any decryption error is caught and logged, and control
                // falls through to the HMAC attempt.
                AESCryptographer aesCrypt = new AESCryptographer(secretKey);
                String decrypted = aesCrypt.decrypt(skSignature);
                if(decrypted != null && stringToSign.equals(decrypted)){
                    return true;
                }
                log.info(GWServerFederation.stringTable[18]);  
                log.info(GWServerFederation.stringTable[13] + stringToSign);
                log.info(GWServerFederation.stringTable[21] + decrypted);
                
            } catch (Exception ee) {
                log.warn(GWServerFederation.stringTable[5] + ee.getMessage()); 
            }
            
            //Validate using HMAC
            try {
                Signature sig = new Signature(secretKey, null);
                String signature = sig.generateSignature(request.getMethod(), requestURI, null, allParams);
                // The computed HMAC signature must equal the supplied parameter exactly; otherwise
                // both attempts have failed.
                if(signature != null && signature.equals(skSignature)){
                    return true;
                }
                log.info(GWServerFederation.stringTable[17]);
                log.info(GWServerFederation.stringTable[6]); // the expected signature, derived from the secret, stays out of the log
                
            } catch (Exception ee) {
                log.warn(GWServerFederation.stringTable[19] + ee.getMessage()); 
            }
            
            // Logged only when a signature was present and neither check accepted it; the summary
            // below follows in every failing case.
            log.info(GWServerFederation.stringTable[24] 
                + accountId 
                + GWServerFederation.stringTable[8]
                + serverId 
                + GWServerFederation.stringTable[27] 
                + skSignature 
                + GWServerFederation.stringTable[14]
                + request.getScheme());
        }        
        
         log.info(GWServerFederation.stringTable[24] 
            + accountId 
            + GWServerFederation.stringTable[11]
            + request.getRequestURL().toString()
            + GWServerFederation.stringTable[15] 
            + serverId
            + GWServerFederation.stringTable[20] 
            + ((seckeyHeader != null)? GWServerFederation.stringTable[12] : GWServerFederation.stringTable[10]));
         
        return false;
    }
    
    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public CloudServiceManager getCloudServiceManager() {
        return cloudServiceManager;
    }

    public void setCloudServiceManager(CloudServiceManager cloudServiceManager) {
        this.cloudServiceManager = cloudServiceManager;
    }

    public GWAccounts getAccounts() {
        return accounts;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public String getFederatedServersFilename() {
        return federatedServersFilename;
    }

    /**
     * Stores the given name, but when it is empty the local variable switches to the table's
     * default resource name, so the field stays empty while the default is parsed. Each call
     * parses again.
     */
    public void setFederatedServersFilename(String federatedServersFilename) {
        this.federatedServersFilename = federatedServersFilename;
        if(GWUtil.isEmpty(federatedServersFilename)){
            federatedServersFilename = GWServerFederation.stringTable[46];
        }
        this.parseHostedServers(federatedServersFilename);
    }

    /**
     * Reads the named resource through the context class loader; if the resource is absent, both
     * lists stay as they were and nothing is logged. Each list is replaced only when its array key
     * is present. Because the new server list is assigned before its loop, an exception part-way
     * through leaves a partly filled list behind.
     */
    public void parseHostedServers(String filename) {
        
        boolean debug = AccessToken.debugFlag;

        InputStream is = null;
        
        try {	    
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);

            if(is != null){
                
                byte[] buffer = ReadWriteUtil.readFromStream(is);
                
                if(buffer != null){
                    // new String(buffer) decodes the bytes with the platform default charset.
                    JSONObject root = new JSONObject(new String(buffer));
                    
                    if(root != null && root.opt(GWServerFederation.stringTable[30]) != null){
                        JSONArray servers = root.optJSONArray(GWServerFederation.stringTable[30]);
                        this.registeredServers = new ArrayList<GWServer>();
                        for (int i = 0; i < servers.length(); i++) {
                            // A non-object entry throws ClassCastException. It is caught below,
                            // which ends the parse for the rest of the resource.
                            JSONObject server = (JSONObject) servers.get(i);

                            String id = server.optString(GWServerFederation.stringTable[41]);
                            String hostedServiceKey = server.optString(GWServerFederation.stringTable[40]);
                            String instanceId = server.optString(GWServerFederation.stringTable[32]);
                            String hostedServername = server.optString(GWServerFederation.stringTable[34]);
                            String isHosted = server.optString(GWServerFederation.stringTable[39]);
                            String instanceUrl = server.optString(GWServerFederation.stringTable[35]);
                            String targetAccountId = server.optString(GWServerFederation.stringTable[36]);
                            String secretKey =  server.optString(GWServerFederation.stringTable[33]);

                            // Id, service key, instance id, secret key and server name are all
                            // required; an entry missing any of them is logged in full and
                            // skipped.
                            if(GWUtil.isEmpty(id) || GWUtil.isEmpty(hostedServiceKey) || GWUtil.isEmpty(instanceId) || GWUtil.isEmpty(secretKey) || GWUtil.isEmpty(hostedServername)){
                                log.warn(GWServerFederation.stringTable[38] + server.toString());
                                if(!debug){
                                    continue;
                                }
                            }

                            // The fields land in differently named setters: service key becomes
                            // the name, instance id becomes the URL, server name becomes the
                            // domain that patterns match, and instance URL becomes the admin URL.
                            GWServer serverDetails = new GWServer();
                            serverDetails.setId(id);
                            serverDetails.setName(hostedServiceKey);
                            serverDetails.setUrl(instanceId);
                            serverDetails.setDomain(hostedServername);
                            serverDetails.setHosted(Boolean.parseBoolean(isHosted));
                            serverDetails.setAdminUrl(instanceUrl);
                            serverDetails.setAccountId(targetAccountId);
                            serverDetails.setSecretKey(secretKey);
                            this.registeredServers.add(serverDetails);
                            if(debug){
                                break;
                            }
                        }
                    }
                    
                    if(root != null && root.opt(GWServerFederation.stringTable[42]) != null){
                        JSONArray exceptionServices = root.optJSONArray(GWServerFederation.stringTable[42]);
                        this.exceptionServers = new ArrayList<String>();
                        for (int i = 0; i < exceptionServices.length(); i++) {
                            // Entries must be strings, or the cast throws. Empty ones are logged
                            // and dropped.
                            String service = (String) exceptionServices.get(i);    
                            if(GWUtil.isEmpty(service)){
                                log.warn(GWServerFederation.stringTable[29] + exceptionServices.toString());
                                if(debug){
                                    this.exceptionServers.add(service);
                                }
                            } else {
                                this.exceptionServers.add(service);
                            }
                            if(debug){
                                break;
                            }
                        }
                    }
                    
                }
            }
	        
        } catch (Exception e) {
            log.warn(GWServerFederation.stringTable[31] + filename + GWServerFederation.stringTable[37] + e.getMessage());
        } finally {
            if(is != null){
                // An error on close is swallowed, so it cannot hide an earlier exception or a
                // successful parse.
                try {
                    is.close();
                } catch (IOException ex) {
                    
                }
            }
        }
    }
    
    /**
     * Returns the field itself, which is null before parsing, so callers see later re-parses and
     * any changes they make.
     */
    public List<GWServer> getServersRegisteredAtRoot(){
        return this.registeredServers;
    }
    
    /**
     * Same as the two-argument form with no account filter, so any domain match is accepted.
     */
    public boolean isServerRegisteredAtRoot(String serverURL){
        return isServerRegisteredAtRoot(serverURL, null);
    }
    
    /**
     * Uses the same main and admin domain patterns as validateServerURL but ignores portal mode.
     * With an account id, the matched server's account must be equal. A domain match under a
     * different account moves on to the next server instead of returning false.
     */
    public boolean isServerRegisteredAtRoot(String serverURL, String targetAccountId){
        
        boolean debug = AccessToken.debugFlag;
        
        if(this.registeredServers != null){
            Iterator<GWServer> iterator = this.registeredServers.iterator();
            
            while (iterator.hasNext()) {
                GWServer server = iterator.next();
                String r = server.getDomain();
                String accId = server.getAccountId();
                String regex = GWServerFederation.stringTable[44] + r + GWServerFederation.stringTable[45];
                if(serverURL.matches(regex)){
                    if(targetAccountId == null){
                        return true;
                    } else if(accId != null && accId.equals(targetAccountId)){
                        return true;
                    }
                }
                String adminServerURL = GWServerFederation.stringTable[43] + r + GWServerFederation.stringTable[45];
                if(serverURL.matches(adminServerURL)){
                    if(targetAccountId == null){
                        return true;
                    } else if(accId != null && accId.equals(targetAccountId)){
                        return true;
                    }
                }
                if(debug){
                    break;
                }
            }
            
        }
        
        return false;
    }

    static {
      // Runs once at class initialization and fills every slot from 0 to 57, along with the two
      // name constants, before any method can read them.
      String[] table = new String[58];
      signatureParamName = decode("");
      serverKeyHeaderName = decode("");
      table[0] = decode("");
      table[1] = decode("");
      table[2] = decode("");
      table[3] = decode("");
      table[4] = decode("");
      table[5] = decode("");
      table[6] = decode("");
      table[7] = decode("");
      table[8] = decode("");
      table[9] = decode("");
      table[10] = decode("");
      table[11] = decode("");
      table[12] = decode("");
      table[13] = decode("");
      table[14] = decode("");
      table[15] = decode("");
      table[16] = decode("");
      table[17] = decode("");
      table[18] = decode("");
      table[19] = decode("");
      table[20] = decode("");
      table[21] = decode("");
      table[22] = decode("");
      table[23] = decode("");
      table[24] = decode("");
      table[25] = decode("");
      table[26] = decode("");
      table[27] = decode("");
      table[28] = decode("");
      table[29] = decode("");
      table[30] = decode("");
      table[31] = decode("");
      table[32] = decode("");
      table[33] = decode("");
      table[34] = decode("");
      table[35] = decode("");
      table[36] = decode("");
      table[37] = decode("");
      table[38] = decode("");
      table[39] = decode("");
      table[40] = decode("");
      table[41] = decode("");
      table[42] = decode("");
      table[43] = decode("");
      table[44] = decode("");
      table[45] = decode("");
      table[46] = decode("");
      table[47] = decode("");
      table[48] = decode("");
      table[49] = decode("");
      table[50] = decode("");
      table[51] = decode("");
      table[52] = decode("");
      table[53] = decode("");
      table[54] = decode("");
      table[55] = decode("");
      table[56] = decode("");
      table[57] = decode("");
      stringTable = table;
    }

    // strings are stored XOR-encoded with a rotating five-value key
    private static String decode(String encoded) {
      // Each character is XORed with one of five keys chosen by its index mod 5, so indices 0, 5,
      // 10 and so on share the first key. Because XOR undoes itself, the same routine also
      // produces the stored form. The result is interned, so equal strings share one instance.
      char[] charArray = encoded.toCharArray();
      for( int keyLoc = 0; keyLoc < charArray.length; keyLoc++ ) {
        int key;
        switch( keyLoc % 5 ) {
          case 0:
            key = 60;
            break;
          case 1:
            key = 17;
            break;
          case 2:
            key = 39;
            break;
          case 3:
            key = 123;
            break;
          default:
            key = 41;
        }
        charArray[keyLoc] ^= key;
      }
      return new String(charArray).intern();
    }
    
    /**
     * Assigned only in the static block; every index read in this class has to stay within the 58
     * slots it fills.
     */
    private static final String[] stringTable;

}
