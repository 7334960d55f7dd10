/*
 * Serves the portal admin REST endpoints under /security/config, which show and change the site's
 * security settings and its user and group identity stores. Each GET handler first checks that the
 * site is configured, then puts the current SecurityConfig (or a blank one) into the shared
 * JspObject for HTML views, or a post-only notice for other formats. The POST handlers sanitize
 * the submitted JSON, apply it through the SiteSecurityManager and either redirect HTML clients or
 * render a success object. Every string constant used for keys, paths and labels comes from
 * STRINGS, which the static initializer fills once at class load through decode.
 */
package com.esri.arcgis.portal.admin.rest.security;

import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteCreationException;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/security/config")
public class SecurityConfigResource extends AdminBaseResource {
    /**
     * The four URI fields are the resource URIs handed to buildResponse for each view. They can
     * read STRINGS safely because instance initializers run only after the static initializer has
     * filled the array.
     */
    private String rootUri = STRINGS[36];
    private String updateIdentityStoreUri = STRINGS[34];
    private String testIdentityStoreUri = STRINGS[33];
    private String updateUri = STRINGS[35];
    private static final String[] STRINGS;

    // literals are stored encoded and decoded once when the class is loaded
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // STRINGS has the same length as the encoded array, so index N in STRINGS always holds the
        // decoded form of encoded entry N.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, so the key
     * pattern repeats every five characters. For example, the character at index 7 uses 7 % 5 = 2,
     * key 113. XOR undoes itself, so encoding uses the same routine, and an empty input returns an
     * empty string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Adds the two base breadcrumb entries, each keyed by the request's context path plus a
     * suffix. Each GET handler calls this first, so the extra crumb it puts later comes after
     * these two.
     */
    @Override
    public void buildResourceBreadcrumbs() {
        baseContext.getJspObject().getBreadcrumbs().put(
            httpServletRequest.getContextPath() + STRINGS[30],
            STRINGS[31]);
        baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + STRINGS[29],
                STRINGS[32]);
    }

    /**
     * Renders the current security configuration at rootUri.
     */
    @GET
    public Response getRoot() throws URISyntaxException {

        JspObject jspObject = baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            // A site with no stored config still renders: a SecurityConfig with null user and
            // group stores stands in, so the view never receives null.
            SecurityConfig securityConfig = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
            if (securityConfig == null) {
                securityConfig = new SecurityConfig(null, null);
            }
            jspObject.setObject(securityConfig);

            return this.buildResponse(null, new URI(rootUri), jspObject).build();

        } catch (URISyntaxException e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Serves the update form. Only HTML clients get the live config to edit, because the operation
     * itself is POST-only.
     */
    @GET
    @Path("/update")
    public Response getUpdateSecurityConfig() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();

            if (baseContext.getFormat() == Format.HTML) {
                SecurityConfig securityConfig = SiteManager.getInstance()
                    .getSiteSecurityManager()
                    .getSecurityConfig();
                if (securityConfig == null) {
                    securityConfig = new SecurityConfig(null, null);
                }
                jspObject.setObject(securityConfig);
            } else {
                jspObject.setObject(AdminMacros.postOnlyRequest());
            }

            // Adds a third crumb for this page on top of the two put by buildResourceBreadcrumbs.
            jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + STRINGS[19] + STRINGS[20],
                STRINGS[21]);

            return this.buildResponse(null, new URI(updateUri), jspObject).build();
        } catch (URISyntaxException e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Merges the submitted JSON into the stored config and saves it. The catch covers every
     * Exception, so malformed JSON, a site that is not configured or a failed save all become an
     * error response instead of propagating.
     */
    @POST
    @Path("/update")
    public Response updateSecurityConfig(@FormParam("securityConfig") String securityConfigJson) throws URISyntaxException,
        SiteCreationException {
        JspObject jspObject = baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            // Sanitizing happens before parsing, so the JSONObject built below only ever sees the
            // cleaned text.
            securityConfigJson = sanitize(securityConfigJson);
            SecurityConfig securityConfig = SiteManager.getInstance()
                .getSiteSecurityManager()
                .getSecurityConfig();
            if (securityConfig == null) {
                securityConfig = new SecurityConfig(null, null);
            }
            JSONObject json = new JSONObject(securityConfigJson);
            // setProperties is applied to the existing config object (or a blank one when none is
            // stored), so what is sent merges with the current settings rather than replacing them
            // wholesale.
            securityConfig.setProperties(json);
            SiteManager.getInstance().getSiteSecurityManager().updateSecurityConfig(securityConfig);
            JSONObject responseJSON = AdminMacros.createOperationSuccessObject();
            // Adds a numeric value of 10 to the success object under a constant key.
            responseJSON.put(STRINGS[2], 10);
            jspObject.setObject(responseJSON);
            // HTML clients get a 303 See Other redirect, so the success object set above is not
            // rendered for them. Other formats receive it through rootUri.
            if (baseContext.getFormat() == Format.HTML) {
                URI returnURI = new URI(STRINGS[3]);
                return Response.seeOther(returnURI).build();
            } else {
                return this.buildResponse(null,
                    new URI(rootUri),
                    jspObject).build();
            }
        } catch (Exception e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Serves the identity-store update form. It follows the same HTML-versus-other-format split as
     * getUpdateSecurityConfig.
     */
    @GET
    @Path("/updateIdentityStore")
    public Response getUpdateIdentityStore() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();

            if (baseContext.getFormat() == Format.HTML) {
                SecurityConfig securityConfig = SiteManager.getInstance()
                    .getSiteSecurityManager()
                    .getSecurityConfig();
                if (securityConfig == null) {
                    securityConfig = new SecurityConfig(null, null);
                }
                jspObject.setObject(securityConfig);
            } else {
                jspObject.setObject(AdminMacros.postOnlyRequest());
            }

            jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + STRINGS[13] + STRINGS[14],
                STRINGS[15]);

            return this.buildResponse(null, new URI(updateIdentityStoreUri), jspObject).build();
        } catch (URISyntaxException e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Replaces both identity stores at once. A store whose JSON is missing or normalizes to an
     * empty string falls back to a BUILTIN store with null settings, so updateIdentityStore always
     * receives two non-null configs.
     */
    @POST
    @Path("/updateIdentityStore")
    public Response updateIdentityStore(@FormParam("userStoreConfig") String userStoreConfigJSON, @FormParam("groupStoreConfig") String groupStoreConfigJSON) throws URISyntaxException,
        SiteCreationException {
        JspObject jspObject = baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            userStoreConfigJSON = normalizeStoreConfig(userStoreConfigJSON);
            groupStoreConfigJSON = normalizeStoreConfig(groupStoreConfigJSON);
            SiteSecurityManager securityManager = SiteManager.getInstance().getSiteSecurityManager();
            IdentityStoreConfig userStore = null;
            IdentityStoreConfig groupStore = null;
            // Both normalized strings are validated before either is parsed, so an invalid group
            // config stops the update even when the user config is fine.
            securityManager.validateIdentityConfig(userStoreConfigJSON);
            securityManager.validateIdentityConfig(groupStoreConfigJSON);

            if (userStoreConfigJSON != null && userStoreConfigJSON.length() > 0) {
                userStore = IdentityStoreConfig.fromJSONString(userStoreConfigJSON);
            } else {
                userStore = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
            }

            if (groupStoreConfigJSON != null && groupStoreConfigJSON.length() > 0) {
                groupStore = IdentityStoreConfig.fromJSONString(groupStoreConfigJSON);
            } else {
                groupStore = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
            }
            securityManager.updateIdentityStore(userStore, groupStore);
            JSONObject responseJSON = AdminMacros.createOperationSuccessObject();
            // Unlike updateSecurityConfig, the success object is only handed to the JspObject in
            // the non-HTML branch.
            responseJSON.put(STRINGS[0], 10);
            if (baseContext.getFormat() == Format.HTML) {
                URI returnURI = new URI(STRINGS[1]);
                return Response.seeOther(returnURI).build();
            } else {
                jspObject.setObject(responseJSON);
                return this.buildResponse(null,
                    new URI(rootUri),
                    jspObject).build();
            }
        } catch (Exception e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Turns raw store JSON into the string that updateIdentityStore parses. Null or empty input is
     * sanitized as is. A config whose serialized form equals a fixed constant becomes an empty
     * string, which the caller treats as BUILTIN. A config whose nested object lacks a given key
     * is sanitized whole. Otherwise it takes the special path below. Input that is not valid JSON
     * makes the JSONObject constructor throw, which the caller's catch turns into an error
     * response.
     */
    private String normalizeStoreConfig(String storeConfigJSON) {
        String normalizedStoreConfigJSON;
        if (storeConfigJSON == null || storeConfigJSON.isEmpty()) {
            normalizedStoreConfigJSON = sanitize(storeConfigJSON);
        } else {
            JSONObject storeConfig = new JSONObject(storeConfigJSON);
            // The comparison is against the JSONObject's re-serialized text, not the raw input, so
            // whitespace differences in the request do not affect the match.
            if (storeConfig.toString().equals(STRINGS[10])) {
                normalizedStoreConfigJSON = "";
            } else {
                // getJSONObject requires this nested object to exist, so a non-empty config
                // without it throws at this point.
                if (!storeConfig.getJSONObject(STRINGS[11]).has(STRINGS[12])) {
                    normalizedStoreConfigJSON = sanitize(storeConfigJSON);
                } else {
                    // one value is taken out before sanitizing and put back unchanged afterwards
                    String adminUserDN = storeConfig.getJSONObject(STRINGS[6])
                        .getString(STRINGS[4]);
                    JSONObject propertiesStore = storeConfig.getJSONObject(STRINGS[9]);
                    // This entry is removed from the parsed object before it is serialized for
                    // sanitizing, so it is not part of the sanitized text.
                    propertiesStore.remove(STRINGS[8]);
                    
                    storeConfigJSON = sanitize(storeConfig.toString());
                    // The sanitized text is parsed again so the held value can be put back into
                    // the cleaned structure, and the result is serialized once more.
                    JSONObject normalizedStoreConfig = new JSONObject(storeConfigJSON);
                    JSONObject securityProps = normalizedStoreConfig.getJSONObject(STRINGS[7]);
                    securityProps.put(STRINGS[5], adminUserDN);
                    normalizedStoreConfigJSON = normalizedStoreConfig.toString();
                }
            }
        }

        return normalizedStoreConfigJSON;
    }

    /**
     * Serves the identity-store test form, using the same pattern as the other GET form handlers.
     */
    @GET
    @Path("/testIdentityStore")
    public Response getTestIdentityStore() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();

            if (baseContext.getFormat() == Format.HTML) {
                SecurityConfig securityConfig = SiteManager.getInstance()
                    .getSiteSecurityManager()
                    .getSecurityConfig();
                if (securityConfig == null) {
                    securityConfig = new SecurityConfig(null, null);
                }
                jspObject.setObject(securityConfig);
            } else {
                jspObject.setObject(AdminMacros.postOnlyRequest());
            }

            jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + STRINGS[16] + STRINGS[18],
                STRINGS[17]);

            return this.buildResponse(null, new URI(testIdentityStoreUri), jspObject).build();
        } catch (URISyntaxException e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Tests the submitted store configs without saving them. Blank input leaves the matching
     * config null instead of defaulting to BUILTIN, and no normalization runs here, only plain
     * sanitizing.
     */
    @POST
    @Path("/testIdentityStore")
    public Response testIdentityStore(@FormParam("userStoreConfig") String userStoreConfigJSON, @FormParam("groupStoreConfig") String groupStoreConfigJSON) throws URISyntaxException,
            SiteCreationException {
        JspObject jspObject = baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            userStoreConfigJSON = sanitize(userStoreConfigJSON);
            groupStoreConfigJSON = sanitize(groupStoreConfigJSON);
            IdentityStoreConfig userStoreConfig = null;
            IdentityStoreConfig groupStoreConfig = null;
            if (userStoreConfigJSON != null && userStoreConfigJSON.length() > 0) {
                userStoreConfig = IdentityStoreConfig.fromJSONString(userStoreConfigJSON);
            }
            if (groupStoreConfigJSON != null && groupStoreConfigJSON.length() > 0) {
                groupStoreConfig = IdentityStoreConfig.fromJSONString(groupStoreConfigJSON);
            }
            // The group config is passed first and the user config second, matching this call's
            // parameter order.
            SiteManager.getInstance()
                .getSiteSecurityManager()
                .testIdentityStore(groupStoreConfig, userStoreConfig);
            JSONObject responseJSON = AdminMacros.createOperationSuccessObject();
            jspObject.setObject(responseJSON);

            // For HTML, the success object is replaced by a SecurityConfig built from the tested
            // stores, so the form redisplays what was submitted. Two request attributes are also
            // set for the view. Both branches render at testIdentityStoreUri.
            if (baseContext.getFormat() == Format.HTML) {
                this.buildResourceBreadcrumbs();
                jspObject.getBreadcrumbs().put(
                    httpServletRequest.getContextPath() + STRINGS[22] + STRINGS[27],
                    STRINGS[26]);

                jspObject.setObject(new SecurityConfig(userStoreConfig, groupStoreConfig));

                httpServletRequest.setAttribute(STRINGS[28], STRINGS[23]);
                httpServletRequest.setAttribute(STRINGS[24], STRINGS[25]);

                return buildResponse(null, new URI(testIdentityStoreUri), jspObject).build();
            }

            return buildResponse(null, new URI(testIdentityStoreUri), jspObject).build();

        } catch (Exception e) {
            jspObject.setObject(e);
            return this.buildErrorResponse(jspObject).build();
        }
    }
}
