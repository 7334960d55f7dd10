package com.esri.arcgis.portal.admin.rest.local;

import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.query.LogQueryFilter;
import com.esri.arcgis.discovery.logging.query.LogQueryRequest;
import com.esri.arcgis.discovery.logging.query.LogQueryType;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.AccessInfo;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.site.JoinSiteRequest;
import com.esri.arcgis.portal.admin.core.site.SiteCreationException;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationManager;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.system.IndexerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryType;
import com.esri.arcgis.portal.admin.core.system.SystemProperties;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorConfig;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.portal.admin.rest.log.LogResource;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.TomcatController;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Root level resource for the local admin operations such as registering a web
 * adaptor, editing the web adaptor list, setting the system properties etc.
 */
@Path("/local")
public class LocalResource extends AdminBaseResource {
    /**
     * Per-character xor values used when unpacking the encoded string table
     */
    private static final int[] XOR_TABLE = {104, 44, 55, 36, 91, 49, 77};

    /**
     * Substitution table used when decoding a string, indexed by its first character
     */
    private static final int[] KEY_TABLE = {
            127, 134, 12, 161, 228, 217, 13, 70, 249, 137,
            42, 129, 121, 56, 44, 16, 198, 43, 102, 51,
            24, 2, 105, 80, 69, 185, 63, 215, 111, 136,
            19, 104, 107, 178, 144, 235, 86, 251, 125, 212,
            170, 41, 168, 153, 72, 31, 193, 180, 64, 174,
            133, 192, 65, 135, 94, 112, 50, 48, 9, 6,
            37, 39, 22, 57, 245, 29, 45, 254, 172, 118,
            95, 68, 122, 113, 15, 10, 221, 76, 130, 58,
            30, 239, 77, 156, 38, 230, 0, 232, 98, 139,
            46, 204, 152, 209, 82, 33, 132, 35, 117, 252,
            158, 234, 213, 236, 88, 99, 115, 208, 17, 7,
            154, 216, 231, 124, 97, 150, 184, 23, 75, 224,
            28, 241, 195, 123, 173, 162, 186, 55, 200, 141,
            145, 85, 214, 131, 223, 159, 21, 218, 163, 225,
            20, 151, 93, 62, 207, 157, 36, 59, 47, 238,
            87, 84, 187, 89, 255, 229, 32, 53, 96, 5,
            205, 92, 18, 146, 26, 247, 190, 3, 175, 1,
            108, 165, 90, 106, 140, 49, 14, 220, 103, 169,
            242, 188, 79, 54, 60, 149, 101, 226, 109, 237,
            25, 202, 183, 219, 211, 253, 160, 143, 138, 222,
            110, 74, 8, 206, 191, 227, 171, 201, 100, 244,
            196, 197, 61, 67, 114, 176, 248, 81, 155, 199,
            126, 78, 181, 91, 233, 167, 250, 164, 189, 83,
            203, 40, 128, 120, 27, 66, 71, 116, 34, 166,
            246, 52, 142, 210, 147, 119, 148, 182, 194, 11,
            243, 4, 73, 177, 179, 240
    };

    /**
     * Encoded strings, decoded lazily into DECODED_STRINGS
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        String[] encoded = new String[78];
        int count = unpack("", 19, 55, encoded, 0);
        unpack("", 20, 121, encoded, count);
        ENCODED_STRINGS = encoded;
        DECODED_STRINGS = new String[78];
    }

    /**
     * True if of type userLicenseType else false
     */
    private boolean userLicenseType = LicenseManager.getInstance().isUserLicenseType();


    @POST
    @Path("/registerWebAdaptor")
    public Response registerWebAdaptor(@FormParam("webAdaptorURL") String webAdaptorURL, @FormParam("machineName") String machineName, @FormParam("machineIP") String machineIP, @FormParam("description") String description, @FormParam("httpPort") int httpPort, @FormParam("httpsPort") int httpsPort)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            webAdaptorURL = sanitize(webAdaptorURL);
            machineName = sanitize(machineName);
            machineIP = sanitize(machineIP);
            description = sanitize(description);
            // Create a new web adaptor object to be registered
            WebAdaptor webAdaptor = new WebAdaptor(webAdaptorURL, machineName, machineIP);
            // Add the http/https ports and the description
            webAdaptor.setHttpPort(httpPort);
            webAdaptor.setHttpsPort(httpsPort);
            webAdaptor.setDescription(description);

            // Update the info
            SiteManager.getInstance().getSystemManager().registerWebAdaptorLocal(webAdaptor, true);

            // Set the response object
            jspObject.setObject(AdminMacros.createOperationSuccessObject());

            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8629, 30024))).build();

            //  Depending on the request protocol, return the shared key of the web adaptor
            StringBuffer requestURL = httpServletRequest.getRequestURL();

            if (requestURL != null && requestURL.length() > 0) {
                try {
                    String protocol = new URL(requestURL.toString()).getProtocol();

                    if (protocol.equalsIgnoreCase(decode(-8631, -18238))) {

                        // Get the WebAdaptorConfig
                        WebAdaptorConfig webAdaptorConfig = SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
                        // Throw resource not found exception if web adaptor config is null
                        if (webAdaptorConfig == null) throw new ResourceNotFoundException();
                        // Create a success object
                        JSONObject successObject = AdminMacros.createOperationSuccessObject();
                        // Add the shared key of the web adaptor configuration
                        successObject.put(decode(-8601, 8773), webAdaptorConfig.getSharedKey());
                        // Add the web adaptor reference
                        successObject.put(decode(-8625, 4750), webAdaptor.getId());
                        // Add the web adaptor JSON object
                        successObject.put(decode(-8606, 6124), webAdaptor.toJSON());
                        // Set the success JSONObject
                        jspObject.setObject(successObject);
                        return buildResponse(null, new URI(decode(-8627, -8367)), jspObject).build();
                    }
                } catch (Exception e) {
                    // Fall back to the plain success response
                }
            }
            return buildResponse(null, new URI(decode(-8627, -8367)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/editWebAdaptor")
    public Response editWebAdaptor(@FormParam("id") String id, @FormParam("machineName") String machineName, @FormParam("machineIP") String machineIP, @FormParam("description") String description, @FormParam("URL") String URL, @FormParam("httpPort") int httpPort, @FormParam("httpsPort") int httpsPort, @FormParam("clearCache") boolean clearCache)
            throws URISyntaxException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            machineName = sanitize(machineName);
            machineIP = sanitize(machineIP);
            description = sanitize(description);
            URL = sanitize(URL);
            // Create a new web adaptor object to be edited
            WebAdaptor webAdaptor = new WebAdaptor(id, machineName, machineIP, description, URL, httpPort, httpsPort);
            // Update the info
            SiteManager.getInstance().getSystemManager().editWebAdaptorLocal(webAdaptor, clearCache);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 15);
            // Set the success JSONObject
            jspObject.setObject(successObject);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8629, 30024))).build();
            return buildResponse(null, new URI(decode(-8627, -8367)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/unregisterWebAdaptor")
    public Response unregisterWebAdaptor(@FormParam("id") String id)
            throws URISyntaxException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            // Remove the web adaptor from the list
            SiteManager.getInstance().getSystemManager().unregisterWebAdaptorLocal(id);

            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8694, 12806), 10);
            // Set success object
            jspObject.setObject(successObject);

            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8610, -5370))).build();
            return buildResponse(null, new URI(decode(-8582, 29468)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/editDirectory")
    public Response editDirectory(@FormParam("serverDirectory") String sd)
            throws URISyntaxException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            if (sd == null)
                throw new ResourceNotFoundException();
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            // Create a new server directory from the JSON string
            ServerDirectory serverDirectory = ServerDirectory.fromJSONString(sd);
            // Edit the directory
            SiteManager.getInstance().getSystemManager().editDirectoryLocal(serverDirectory);
            // Restart the portal unless the index directory was edited
            if (!serverDirectory.getDirectoryType().equals(ServerDirectoryType.INDEX)) {
                new TomcatController().stopServerAynchronously(10000L);
            }
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);


            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8636, -12741))).build();
            return buildResponse(null, new URI(decode(-8640, -32228)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/updateDataBaseAdminAccount")
    public Response updateAdminAccount(@FormParam("username") String username,
                                       @FormParam("password") String password)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            assertAlphaNumericStrings(username, decode(-8616, -25671));
            assertAlphaNumericStrings(password, decode(-8613, -16584));
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            username = sanitize(username);
            // Update the Admin account
            SiteManager.getInstance().getSystemManager().updateDBAdminAccountLocal(username, password);
            // Restart to pickup changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);

            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8609, 27974))).build();
            return buildResponse(null, new URI(decode(-8598, 17204)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }


    @POST
    @Path("/updateIdentityStore")
    public Response updateIdentityStore(@FormParam("userStoreConfig") String userStoreConfig, @FormParam("groupStoreConfig") String groupStoreConfig)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            userStoreConfig = sanitize(userStoreConfig);
            groupStoreConfig = sanitize(groupStoreConfig);
            // Create a user store config obj, if the user store is null or empty then create a builtin user store config
            IdentityStoreConfig userStoreConfigObj = userStoreConfig != null && userStoreConfig.length() > 0 ? IdentityStoreConfig.fromJSONString(userStoreConfig) : new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
            // Create a group store config obj, if the group store is null or empty then create a builtin group store config
            IdentityStoreConfig groupStoreConfigObj = groupStoreConfig != null && groupStoreConfig.length() > 0 ? IdentityStoreConfig.fromJSONString(groupStoreConfig) : new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
            // Update the user and group store
            SiteManager.getInstance().getSiteSecurityManager().updateIdentityStoreLocal(userStoreConfigObj, groupStoreConfigObj);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8703, 23044))).build();
            // Set the success JSONObject
            jspObject.setObject(successObject);
            return buildResponse(null, new URI(decode(-8702, 31770)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/updateSecurityConfig")
    public Response updateSecurityConfig(@FormParam("securityConfig") String securityConfigJson)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            securityConfigJson = sanitize(securityConfigJson);
            // Get the configuration
            SecurityConfig securityConfigObj = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
            if (securityConfigObj == null)
                securityConfigObj = new SecurityConfig(null, null);
            JSONObject securityConfig = new JSONObject(securityConfigJson);
            securityConfigObj.setProperties(securityConfig);
            // Update the security config
            SiteManager.getInstance().getSiteSecurityManager().updateSecurityConfigLocal(securityConfigObj);

            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);


            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8623, 23616))).build();
            return buildResponse(null, new URI(decode(-8628, -12514)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/updateTokenConfig")
    public Response updateTokenConfig(@FormParam("tokenConfig") String tokenConfig)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            tokenConfig = sanitize(tokenConfig);
            // Create a new token configuration object
            TokenConfig tokenConfigObj = new TokenConfig(tokenConfig);
            // Set the token configuration
            SiteManager.getInstance().getSiteSecurityManager().updateTokenConfigurationLocal(tokenConfigObj);
            // Restart to pickup changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8596, 24894))).build();
            return buildResponse(null, new URI(decode(-8586, 9075)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * HTTP POST.
     * Updates the indexer configuration of the local machine and restarts the server.
     *
     * @param indexerConfig The indexer JSON configuration string
     * @return RESTful web service response object
     * @throws URISyntaxException                   Invalid URI
     */
    @POST
    @Path("/updateIndexConfig")
    public Response updateIndexerConfig(@FormParam("indexerConfig") String indexerConfig)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            indexerConfig = sanitize(indexerConfig);
            // Create the indexer info and update it
            IndexerInfo indexerInfo = new IndexerInfo(indexerConfig);
            SiteManager.getInstance().getSystemManager().updateIndexerInfoLocal(indexerInfo);
            // Restart to pickup changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8635, 30177))).build();
            return buildResponse(null, new URI(decode(-8607, 16180)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * HTTP POST.
     * Updates the license manager configuration of the local machine and restarts the server.
     *
     * @param licenseManagerInfo The license manager JSON configuration string
     * @return RESTful web service response object
     * @throws URISyntaxException                   Invalid URI
     */
    @POST
    @Path("/updateLicenseManager")
    public Response updateLicenseManager(@FormParam("licenseManagerInfo") String licenseManagerInfo)
            throws URISyntaxException {

        // Set the breadcrumbs
        buildResourceBreadcrumbs();
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();

        if (this.userLicenseType)
            jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(-8590, -23134) + decode(-8697, 31970), decode(-8594, 2862));
        else
            jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(-8600, -32355) + decode(-8589, 32350), decode(-8592, -1186));

        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            licenseManagerInfo = sanitize(licenseManagerInfo);
            SiteManager.getInstance().getSystemManager().updateLicenseManagerLocal(LicenseManagerInfo.fromJSONString(licenseManagerInfo));
            // Restart to pickup changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            // Set the success JSONObject
            jspObject.setObject(successObject);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML) {
                if (this.userLicenseType)
                    return Response.seeOther(new URI(decode(-8581, -10424))).build();
                else
                    return Response.seeOther(new URI(decode(-8577, -4792))).build();
            }

            if (this.userLicenseType)
                return buildResponse(null, new URI(decode(-8691, -3493)), jspObject).build();
            else
                return buildResponse(null, new URI(decode(-8593, 4761)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * HTTP POST.
     * This method updates the system properties of the local machine.
     *
     * @param properties The configuration properties for the system
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @POST
    @Path("/updateSystemProperties")
    public Response updateSystemProperties(@FormParam("properties") String properties)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            properties = sanitize(properties);
            // Update the system properties
            SystemProperties systemProperties = new SystemProperties(properties);
            SiteManager.getInstance().getSystemManager().updateSystemPropertiesLocal(systemProperties);
            // Restart to pickup changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // Set the success JSONObject
            jspObject.setObject(successObject);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML) {
                jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(-8602, 12737), decode(-8626, 21450));
                return Response.seeOther(new URI(decode(-8690, 29882))).build();
            }

            return buildResponse(null, new URI(decode(-8620, -30715)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }


    /**
     * Update webserver certificate configuration
     *
     * @param keyAlias          the alias of the certificate
     * @param enableHsts        True if enabling HTTP Strict Transport Security Flag on HTTP responses from the web server
     * @param sslProtocols      The SSL/TLS protocols used by the web server
     * @param cipherSuites      The cipher suites used by the web server
     * @return the JSON response of the update
     * @throws URISyntaxException
     * @throws SiteCreationException
     */
    @Path("/updateWebServerCertificateConfig")
    @POST
    public Response updateWebServerCertificateConfigPost(@FormParam("keyAlias") String keyAlias,
                                                         @FormParam("enableHsts") String enableHsts, @FormParam("sslProtocols") String sslProtocols, @FormParam("cipherSuites") String cipherSuites)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            // make sure the keyAlias is installed
            if (keyAlias == null || keyAlias.isEmpty())
                throw new Exception(decode(-8605, -17039));
            List<String> certificates = SiteManager.getInstance().getSSLManager().listCertificates();
            // Check to see if a certificate alias exists by the given keyAlias
            boolean certificateExist = false;
            for (String certificateAlias : certificates) {
                if (keyAlias.equalsIgnoreCase(certificateAlias)) {
                    certificateExist = true;
                    break;
                }
            }
            if (!certificateExist)
                throw new Exception(decode(-8639, -3451));
            Map parameters = new HashMap();
            parameters.put(decode(-8583, -9657), keyAlias);
            parameters.put(decode(-8621, 1149), sslProtocols);
            parameters.put(decode(-8698, 21031), enableHsts);
            parameters.put(decode(-8624, -8293), cipherSuites);
            SiteManager.getInstance().getSSLManager().updateWebServerCertificateConfigLocal(parameters);
            // Restart to pick up changes
            new TomcatController().stopServerAynchronously(10000L);
            // Create a success object
            JSONObject successObject = AdminMacros.createOperationSuccessObject();
            successObject.put(decode(-8588, -3013), 10);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8591, 12460))).build();
            // Set the success JSONObject
            jspObject.setObject(successObject);
            return buildResponse(null, new URI(decode(-8584, -28098)), jspObject).build();

        } catch (URISyntaxException ex) {
            jspObject.setObject(ex);
            return buildErrorResponse(jspObject).build();

        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }


    /**
     * Sets the log configuration of the local machine.
     *
     * @param logDir        The log directory to save the logs
     * @param logLevel      The log level
     * @param maxLogFileAge Max number of days to keep the logs in the system
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @POST
    @Path("/logEdit")
    public Response postLogSettingsEdit(@FormParam("logDir") String logDir,
                                        @FormParam("logLevel") String logLevel,
                                        @FormParam("maxLogFileAge") String maxLogFileAge)
            throws URISyntaxException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            logDir = sanitize(logDir);
            // Build the logging configuration object
            LogConfig logConfig = new LogConfig();
            logConfig.setLogDir(logDir);
            logConfig.setLogLevel(Level.parse(logLevel));
            logConfig.setMaxLogFileAge(AdminMacros.getValidInteger(maxLogFileAge, decode(-8632, 11721), 90));
            // Update the log configuration
            SiteManager.getInstance().getLogManager().updateLogConfigurationLocal(logConfig);
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8580, -20672))).build();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            return buildResponse(null, new URI(decode(-8622, -1531)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Imports a license into the portal.
     *
     * @param license The license JSON object
     * @return RESTful web service response object
     * @throws URISyntaxException
     */
    @POST
    @Path(value = "/importLicense")
    public Response importLicense(@FormParam("license") String license)
            throws URISyntaxException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            license = sanitize(license);
            LicenseManager licenseManager = SiteManager.getInstance().getLicenseManager();
            JSONObject licenseObj;
            try {
                licenseObj = new JSONObject(license);
            } catch (Exception e) {
                throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
            }
            licenseManager.importLicenseLocal(licenseObj);
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8689, -632))).build();
            return buildResponse(null, new URI(decode(-8638, -10624)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    @POST
    @Path("/logClean")
    public Response postLogsClean()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            // Clean all logs
            SiteManager.getInstance().getLogManager().cleanAllLogsLocal();
            // If the user requested an HTML response, create a redirect response
            if (baseContext.getFormat() == Format.HTML)
                return Response.seeOther(new URI(decode(-8695, -1371))).build();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            return buildResponse(null, new URI(decode(-8597, 19563)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }


    @GET
    @Path("/logQuery")
    public Response getLogsQueryResults(@DefaultValue("") @QueryParam("startTime") String startTimeStr,
                                        @DefaultValue("") @QueryParam("endTime") String endTimeStr,
                                        @DefaultValue("WARNING") @QueryParam("level") String level,
                                        @DefaultValue("1000") @QueryParam("pageSize") String pageSize,
                                        @DefaultValue("{}") @QueryParam("filter") String filter)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            // Assert site configured
            SiteManager.getInstance().assertSiteConfigured();
            startTimeStr = sanitize(startTimeStr);
            endTimeStr = sanitize(endTimeStr);
            filter = sanitize(filter);

            // Get the start time and validate it
            Long startTime = LogResource.getValidatedTime(startTimeStr, decode(-8578, -1552));
            // Get the end time and validate it
            Long endTime = LogResource.getValidatedTime(endTimeStr, decode(-8619, 28017));
            // Get the page size, if null set default to 1000
            Integer size = AdminMacros.getValidInteger(pageSize, decode(-8637, -10844), 1000);
            LogQueryFilter logQueryFilter;
            try {
                // Re-encode the filter before parsing it
                logQueryFilter = new LogQueryFilter(new String(filter.getBytes(decode(-8587, 1453)), decode(-8630, 9430)), LogQueryType.PORTAL);
            } catch (Exception ex) {
                throw new Exception(decode(-8579, 19007) + filter + decode(-8634, -18524));
            }
            LogQueryRequest logQueryRequest = new LogQueryRequest(startTime, endTime, Level.parse(level), logQueryFilter, size, false);
            // Add the LogQueryResponse object
            jspObject.setObject(SiteManager.getInstance().getLogManager().queryLocal(logQueryRequest));

            // Build the breadcrumbs
            jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(-8599, 2832), decode(-8612, 16988));
            return buildResponse(null, new URI(decode(-8692, 10046)), jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Joins this upgraded HA standby machine to the site of the given primary
     * machine and restarts the server.
     *
     * @param primaryAdminUrl The administration URL of the primary machine of the site
     * @param token           The privileged token for admin operations
     * @param referer         The referer used with the token
     * @return An http response object
     * @throws java.net.URISyntaxException Invalid URI
     * @throws SiteCreationException       SiteCreationException
     */
    @POST
    @Path("/upgradeStandby")
    public Response upgradeStandby(@FormParam("primaryAdminUrl") String primaryAdminUrl, @FormParam("token") String token, @FormParam("referer") String referer)
            throws URISyntaxException, SiteCreationException {
        // Get the JSP object
        JspObject jspObject = baseContext.getJspObject();
        Response response = null;
        try {
            primaryAdminUrl = sanitize(primaryAdminUrl);
            token = sanitize(token);
            referer = sanitize(referer);
            // Create the required machine access information object
            AccessInfo requiredMachineAccessInfo = new AccessInfo().setToken(token).setReferer(referer);
            SiteManager siteManager = SiteManager.getInstance();
            // only process this request when site is not initialized, not configured
            // and upgrade is required
            if (!siteManager.isSiteInitialized() && !siteManager.isSiteConfigured() && siteManager.isUpgradeRequired()) {
                MigrationManager migrationManager = MigrationManager.getInstance();
                MigrationRequest migrateRequest = migrationManager.getMigrateRequest();
                ConfigStoreConnection ccs = migrateRequest.getConfigStoreConnection();
                ContentStore cs = migrateRequest.getContentStore();
                // Make sure the site is configured in HA mode
                if (ConfigUtil.isPortalHA(ccs)) {
                    // Make sure the primary is the one known to the content store
                    if (ConfigUtil.isPrimaryIdentical(cs, new URL(primaryAdminUrl).getHost())) {
                        // We always join the site in upgrade mode and specify the ha primary admin
                        JoinSiteRequest joinSiteRequest = new JoinSiteRequest();
                        joinSiteRequest.setMachineAdminUrl(primaryAdminUrl);
                        joinSiteRequest.setAccessInfo(requiredMachineAccessInfo);
                        joinSiteRequest.setUpgradeMode(true);
                        // First, delete all the database
                        migrationManager.deleteDBOnHAStandby();
                        // then join site
                        SiteManager.getInstance().joinSite(joinSiteRequest);
                        // Create a success object
                        JSONObject successObject = AdminMacros.createOperationSuccessObject();
                        successObject.put(decode(-8588, -3013), 10);
                        // Set the success JSONObject
                        jspObject.setObject(successObject);
                        // If the user requested an HTML response, create a redirect response
                        if (baseContext.getFormat() == Format.HTML)
                            return Response.seeOther(new URI("")).build();
                        response = buildResponse(null, new URI(""), jspObject).build();
                    } else
                        throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_SAME_HA.params(IPUtil.getFQLocalHost()).message());
                } else
                    throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_HA.params(IPUtil.getFQLocalHost()).message());
            }

        } catch (Exception e) {
            MigrationManager.getInstance().rollbackDBOnHAStandby();
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        // Restart the tomcat server
        new TomcatController().stopServerAynchronously(10000L);
        return response;
    }

    /**
     * Resumes the HA plugin of the local machine.
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/resumeHAPlugin")
    public Response startHAPlugin()
            throws URISyntaxException {
        Response response = null;
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager != null)
                siteManager.resumeHAPluginLocal();
            response = buildResponse(null, null, jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            response = buildErrorResponse(jspObject).build();
        }
        return response;
    }

    /**
     * Pauses the HA plugin of the local machine.
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/stopHAPlugin")
    public Response stopHAPlugin()
            throws URISyntaxException {
        Response response = null;
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager != null)
                siteManager.pauseHAPluginLocal();
            response = buildResponse(null, null, jspObject).build();
        } catch (Exception e) {
            jspObject.setObject(e);
            response = buildErrorResponse(jspObject).build();
        }
        return response;
    }


    /**
     * Resets the machine and restarts the server.
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/deleteHA")
    public Response deleteHASite()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.resetMachine(ConfigStoreFactory.getConfigStoreConnection(), siteManager.getSystemManager().getServerDirectories(ServerDirectoryType.DB)[0].getDirectoryPath());
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        // Restart the tomcat server
        new TomcatController().stopServerAynchronously(20000L);
        return buildResponse(null, null, jspObject).build();
    }

    /**
     * Restore the machine to a standalone portal
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/restore")
    public Response restore()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.restoreToStandAlonePortal();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        // Restart the tomcat server
        new TomcatController().stopServerAynchronously(20000L);
        return buildResponse(null, null, jspObject).build();
    }

    @GET
    @Path("/rollbackHA")
    public Response rollbackHA()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.rollbackHA();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        // Restart the tomcat server
        new TomcatController().stopServerAynchronously(20000L);
        return buildResponse(null, null, jspObject).build();
    }

    @GET
    @Path("/restart")
    public Response restartWebApps()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            new TomcatController().stopServerAynchronously(20000L);
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        return buildResponse(null, null, jspObject).build();
    }


    /**
     * Stop indexer
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/stopIndexer")
    public Response stopIndexer()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.stopIndexer();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        return buildResponse(null, null, jspObject).build();
    }

    /**
     * Start indexer
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/startIndexer")
    public Response startIndexer()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.startIndexer();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        return buildResponse(null, null, jspObject).build();
    }

    /**
     * Updates the index credentials
     *
     * @return An http response object
     * @throws URISyntaxException Invalid URI
     */
    @GET
    @Path("/updateIndexCredential")
    public Response updateElasticCredentials()
            throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        // Build the breadcrumbs
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured())
                siteManager.updateIndexCredentials();
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
        } catch (Exception e) {
            jspObject.setObject(e);
            return buildErrorResponse(jspObject).build();
        }
        return buildResponse(null, null, jspObject).build();
    }


    @Override
    public void buildResourceBreadcrumbs() {
        // Add breadcrumbs for the local machine rest resource
        JspObject jspObject = baseContext.getJspObject();
        jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(-8633, 3241), decode(-8615, -21319));
    }

    /**
     * Unpacks a length-prefixed blob of encoded strings into the target array.
     *
     * @return the next free index of the target array
     */
    private static int unpack(String blob, int firstLength, int key, String[] target, int count) {
        int length = firstLength;
        int position = -1;
        do {
            position++;
            char[] chars = blob.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ XOR_TABLE[index % 7]));
            }
            target[count++] = new String(chars).intern();
            position += length;
            if (position < blob.length())
                length = blob.charAt(position);
        } while (position < blob.length());
        return count;
    }

    /**
     * Decodes and caches the string with the given id.
     */
    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffde4b) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int offset = KEY_TABLE[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0)
                evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0)
                oddKey += 256;
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
