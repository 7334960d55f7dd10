/*
 * Serves the admin endpoints under /system/webadaptors: listing registered web adaptors,
 * registering one, viewing, editing and unregistering one by id, and reading or replacing the
 * shared web adaptor configuration. Each handler takes the request's JspObject and fills it with a
 * model object or an exception. It then passes that object to the inherited buildResponse or
 * buildErrorResponse, except that HTML-format writes answer with a 303 redirect. The stored work
 * is done by the system manager reached through the SiteManager singleton. Paths, breadcrumb
 * labels and JSON keys come from a string table decoded once when the class loads.
 * buildResourceBreadcrumbs, called by most GET handlers, can flip the static toggle, and the
 * toggle later decides whether the HTML edit and config-update forms render or a post-only notice
 * is returned.
 */
package com.esri.arcgis.portal.admin.rest.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.site.SiteCreationException;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorConfig;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorInfos;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Response;

/**
 *  Administration of ArcGIS Web Adaptors.
 */
@Path("/system/webadaptors")
public class WebAdaptorsResource extends AdminBaseResource {
    
    /**
     * These instance initializers can index strings because the static block runs at class
     * initialization, before any constructor. Each value here is later turned into the URI passed
     * as the second argument to buildResponse.
     */
    private String rootUrl = WebAdaptorsResource.strings[19];
    private String registerUrl = WebAdaptorsResource.strings[22];
    private String webAdaptorUrl = WebAdaptorsResource.strings[20];
    private String editUrl = WebAdaptorsResource.strings[18];
    private String unregisterUrl = WebAdaptorsResource.strings[24];
    private String configUrl = WebAdaptorsResource.strings[23];
    private String updateConfigUrl = WebAdaptorsResource.strings[21];
    /**
     * Static and public, so one value is shared by every instance and every request.
     * buildResourceBreadcrumbs flips it, and getUpdateConfig and getEditWebAdaptor read it to
     * choose between the HTML form and the post-only notice.
     */
    public static boolean toggle = false;
    private static final String[] strings;
    
    static {
        // Table of 41 entries, indexed 0 to 40 by the fields and handlers below; each entry is
        // decoded once into strings.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        // Decoding into a separate array and assigning strings only after the loop means strings
        // is never visible half filled.
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }
    
    /**
     * Reverses the per-character XOR. XOR is its own inverse, so applying decode to its own output
     * returns the original text.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            // Keys depend only on the character's index, so the same plain character at different
            // positions can produce different stored characters.
            chars[position] = (char) (chars[position] ^ xorKey(position));
            position++;
        }
        // intern makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }
    
    /**
     * Returns the XOR key for an index, cycling through five values. Indices are never negative
     * here, so position % 5 is 0 to 4 and default covers 4. Example: position 12 gives 12 % 5 = 2,
     * so the key is 54.
     */
    private static int xorKey(final int position) {
        switch (position % 5) {
            case 0:
                return 26;
            case 1:
                return 18;
            case 2:
                return 54;
            case 3:
                return 37;
            default:
                return 43;
        }
    }
    
    /**
     * Lists every registered web adaptor. Only URISyntaxException becomes an error response here;
     * any other exception, including a failure from assertSiteConfigured, leaves the method.
     */
    @GET
    public Response getRoot() throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            final String rootUrl = this.rootUrl;
            final WebAdaptor[] allWebAdaptors = SiteManager.getInstance().getSystemManager().getAllWebAdaptors();
            // Wraps the adaptor array in a list view together with one decoded string, so the
            // response model carries both.
            jspObject.setObject(new WebAdaptorInfos(Arrays.asList(allWebAdaptors), WebAdaptorsResource.strings[4]));
            final URI r = new URI(rootUrl);
            return this.buildResponse(null, r, jspObject).build();
        }
        catch (URISyntaxException ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @POST
    public Response getRootForm() throws URISyntaxException {
        // A POST to the root returns exactly what the GET handler produces.
        return this.getRoot();
    }
    
    @Path("/register")
    @GET
    public Response getRegisterWebAdaptor() throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            jspObject.setObject(AdminMacros.postOnlyRequest());
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[2] + WebAdaptorsResource.strings[0], WebAdaptorsResource.strings[1]);
            final URI r = new URI(this.registerUrl);
            // Unlike the read-only views, this response is built with an empty-string entity tag
            // instead of null.
            return this.buildResponse(new EntityTag(""), r, jspObject).build();
        }
        catch (URISyntaxException ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    /**
     * The int ports come from form fields; under JAX-RS an absent primitive form parameter arrives
     * as 0, so 0 is then stored as the port.
     */
    @Path("/register")
    @POST
    public Response registerWebAdaptor(@FormParam("webAdaptorURL") String webAdaptorURL, @FormParam("machineName") String machineName, @FormParam("machineIP") String machineIP, @FormParam("description") String description, @FormParam("httpPort") final int httpPort, @FormParam("httpsPort") final int httpsPort) throws URISyntaxException, SiteCreationException {
        final JspObject jspObject = this.baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            // Each text field passes through the inherited sanitize before it reaches WebAdaptor,
            // so the stored values are the sanitized ones.
            webAdaptorURL = this.sanitize(webAdaptorURL);
            machineName = this.sanitize(machineName);
            machineIP = this.sanitize(machineIP);
            description = this.sanitize(description);
            final WebAdaptor adaptor = new WebAdaptor(webAdaptorURL, machineName, machineIP);
            adaptor.setHttpPort(httpPort);
            adaptor.setHttpsPort(httpsPort);
            adaptor.setDescription(description);
            // Registration must succeed before any success object is built; a failure jumps to the
            // outer catch and yields an error response.
            SiteManager.getInstance().getSystemManager().registerWebAdaptor(adaptor, true);
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            // HTML clients get a 303 See Other to a fixed path, so a browser reload does not
            // repost the form.
            if (this.baseContext.getFormat() == Format.HTML) {
                final URI r = new URI(WebAdaptorsResource.strings[7]);
                return Response.seeOther(r).build();
            }
            // getRequestURL rebuilds the URL the client used, and its protocol decides whether the
            // richer reply below is sent. A null or empty URL skips straight to the plain success
            // response.
            final StringBuffer requestURL = this.httpServletRequest.getRequestURL();
            if (requestURL != null && requestURL.length() > 0) {
                try {
                    final URL requestedURL = new URL(requestURL.toString());
                    final String protocol = requestedURL.getProtocol();
                    // Only when the protocol matches the decoded string does the reply include the
                    // shared key, the new adaptor's id and its full JSON.
                    if (protocol.equalsIgnoreCase(WebAdaptorsResource.strings[10])) {
                        final WebAdaptorConfig webAdaptorConfig = SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
                        if (webAdaptorConfig == null) {
                            // This exception, like any failure in this block, is swallowed by the
                            // inner catch, and the plain success object from earlier is returned
                            // instead.
                            throw new ResourceNotFoundException();
                        }
                        final JSONObject operationSuccessObject = AdminMacros.createOperationSuccessObject();
                        operationSuccessObject.put(WebAdaptorsResource.strings[9], webAdaptorConfig.getSharedKey());
                        operationSuccessObject.put(WebAdaptorsResource.strings[8], adaptor.getId());
                        operationSuccessObject.put(WebAdaptorsResource.strings[11], adaptor.toJSON());
                        jspObject.setObject(operationSuccessObject);
                        final URI r2 = new URI(this.rootUrl);
                        return this.buildResponse(null, r2, jspObject).build();
                    }
                }
                catch (Exception ex) {
                    // fall back to the plain success response below
                }
            }
            // Reached when the protocol did not match or the extended reply failed. The adaptor is
            // already registered by this point either way.
            final URI r2 = new URI(this.rootUrl);
            return this.buildResponse(null, r2, jspObject).build();
        }
        catch (Exception ex2) {
            jspObject.setObject(ex2);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/config")
    @GET
    public Response getWebAdaptorConfig() throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            final WebAdaptorConfig webAdaptorConfig = SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
            if (webAdaptorConfig == null) {
                throw new ResourceNotFoundException();
            }
            jspObject.setObject(webAdaptorConfig);
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[16], WebAdaptorsResource.strings[17]);
            final URI r = new URI(this.configUrl);
            return this.buildResponse(null, r, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}")
    @GET
    public Response webAdaptor(@PathParam("id") final String id) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            final WebAdaptor webAdaptor = SiteManager.getInstance().getSystemManager().getWebAdaptor(id);
            if (webAdaptor == null) {
                throw new ResourceNotFoundException();
            }
            jspObject.setObject(webAdaptor);
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[25] + id, id);
            final URI r = new URI(this.webAdaptorUrl);
            return this.buildResponse(null, r, jspObject).build();
        }
        catch (Exception ex) {
            // For JSON clients, any exception, not only a missing id, is reported as a 404 error
            // object through the normal buildResponse path. Other formats use buildErrorResponse.
            if (this.baseContext.getFormat() == Format.JSON) {
                final String message = ex.getMessage();
                jspObject.setObject(AdminMacros.createJSONErrorObject(message, 404, null));
                final URI r2 = new URI(this.webAdaptorUrl);
                return this.buildResponse(null, r2, jspObject).build();
            }
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}")
    @POST
    public Response getWebAdaptor(@PathParam("id") final String id) throws URISyntaxException {
        // A POST on an adaptor id returns the same view as the GET.
        return this.webAdaptor(id);
    }
    
    @Path("/config/update")
    @GET
    public Response getUpdateConfig() throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            if (this.baseContext.getFormat() == Format.HTML) {
                final WebAdaptorConfig webAdaptorConfig = SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
                jspObject.setObject(webAdaptorConfig);
                // buildResourceBreadcrumbs has already run at this point, so toggle here reflects
                // any flip made during this request.
                if (!WebAdaptorsResource.toggle) {
                    jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[26], WebAdaptorsResource.strings[30]);
                    jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[28] + WebAdaptorsResource.strings[27], WebAdaptorsResource.strings[29]);
                    final URI r = new URI(this.updateConfigUrl);
                    return this.buildResponse(null, r, jspObject).build();
                }
            }
            // Reached by non-HTML formats, and by HTML when toggle is true; the configuration set
            // above is replaced by the post-only notice.
            jspObject.setObject(AdminMacros.postOnlyRequest());
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[26], WebAdaptorsResource.strings[30]);
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[28] + WebAdaptorsResource.strings[27], WebAdaptorsResource.strings[29]);
            final URI r = new URI(this.updateConfigUrl);
            return this.buildResponse(null, r, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/config/update")
    @POST
    public Response updateConfig(@FormParam("webAdaptorsConfig") final String jsonCfgStr) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            final String updateConfigStr = this.sanitize(jsonCfgStr);
            final WebAdaptorConfig cfg = WebAdaptorConfig.fromJSONString(updateConfigStr);
            SiteManager.getInstance().getSystemManager().updateWebAdaptorConfig(cfg);
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            if (this.baseContext.getFormat() == Format.HTML) {
                // HTML clients are redirected with 303; others get the success object rendered
                // with the config URI.
                final URI r = new URI(WebAdaptorsResource.strings[3]);
                return Response.seeOther(r).build();
            }
            final URI r2 = new URI(this.configUrl);
            return this.buildResponse(null, r2, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}/edit")
    @GET
    public Response getEditWebAdaptor(@PathParam("id") final String webAdaptorId) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            if (this.baseContext.getFormat() == Format.HTML) {
                final WebAdaptor webAdaptor = SiteManager.getInstance().getSystemManager().getWebAdaptor(webAdaptorId);
                // Only the HTML branch looks up the adaptor, so a missing id raises an error only
                // for HTML requests.
                if (webAdaptor == null) {
                    throw new ResourceNotFoundException();
                }
                jspObject.setObject(webAdaptor);
                jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[35] + webAdaptorId, webAdaptorId);
                jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[33] + webAdaptorId + "" + WebAdaptorsResource.strings[34], WebAdaptorsResource.strings[36]);
                if (!WebAdaptorsResource.toggle) {
                    final URI r = new URI(this.editUrl);
                    return this.buildResponse(new EntityTag(""), r, jspObject).build();
                }
            }
            jspObject.setObject(AdminMacros.postOnlyRequest());
            final URI r = new URI(this.editUrl);
            return this.buildResponse(new EntityTag(""), r, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}/edit")
    @POST
    public Response editWebAdaptor(@PathParam("id") final String id, @FormParam("machineName") String machineName, @FormParam("machineIP") String machineIP, @FormParam("description") String description, @FormParam("URL") String url, @FormParam("httpPort") final int httpPort, @FormParam("httpsPort") final int httpsPort) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            machineName = this.sanitize(machineName);
            machineIP = this.sanitize(machineIP);
            description = this.sanitize(description);
            url = this.sanitize(url);
            final WebAdaptor editWebAdaptor = new WebAdaptor(id, machineName, machineIP, description, url, httpPort, httpsPort);
            SiteManager.getInstance().getSystemManager().editWebAdaptor(editWebAdaptor, true);
            final JSONObject result = AdminMacros.createOperationSuccessObject();
            // Adds a fixed numeric entry to the success object under a decoded key before it is
            // stored on the JspObject.
            result.put(WebAdaptorsResource.strings[5], 15);
            jspObject.setObject(result);
            // Same 303 redirect pattern as the other write handlers, to a different decoded path.
            if (this.baseContext.getFormat() == Format.HTML) {
                final URI r = new URI(WebAdaptorsResource.strings[6]);
                return Response.seeOther(r).build();
            }
            final URI r2 = new URI(this.rootUrl);
            return this.buildResponse(null, r2, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}/unregister")
    @GET
    public Response getUnregisterWebAdaptor(@PathParam("id") final String id) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        this.buildResourceBreadcrumbs();
        try {
            jspObject.setObject(AdminMacros.postOnlyRequest());
            final WebAdaptor webAdaptor = SiteManager.getInstance().getSystemManager().getWebAdaptor(id);
            if (webAdaptor == null) {
                throw new ResourceNotFoundException();
            }
            jspObject.setObject(webAdaptor);
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[39] + id, id);
            jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[38] + id + "" + WebAdaptorsResource.strings[37], WebAdaptorsResource.strings[40]);
            final URI r = new URI(this.unregisterUrl);
            return this.buildResponse(new EntityTag(""), r, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Path("/{id}/unregister")
    @POST
    public Response unregisterWebAdaptor(@PathParam("id") final String id) throws URISyntaxException {
        final JspObject jspObject = this.baseContext.getJspObject();
        try {
            SiteManager.getInstance().assertSiteConfigured();
            SiteManager.getInstance().getSystemManager().unregisterWebAdaptor(id);
            final JSONObject result = AdminMacros.createOperationSuccessObject();
            // As in the edit handler, a fixed number is attached under a decoded key.
            result.put(WebAdaptorsResource.strings[32], 10);
            jspObject.setObject(result);
            if (this.baseContext.getFormat() == Format.HTML) {
                final URI r = new URI(WebAdaptorsResource.strings[31]);
                return Response.seeOther(r).build();
            }
            final URI r2 = new URI(this.rootUrl);
            return this.buildResponse(null, r2, jspObject).build();
        }
        catch (Exception ex) {
            jspObject.setObject(ex);
            return this.buildErrorResponse(jspObject).build();
        }
    }
    
    @Override
    public void buildResourceBreadcrumbs() {
        // toggle is captured before the breadcrumbs are added, so the flip below is based on the
        // value at entry.
        final boolean wasToggled = WebAdaptorsResource.toggle;
        try {
            this.baseContext.getJspObject().getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[14], WebAdaptorsResource.strings[13]);
            this.baseContext.getJspObject().getBreadcrumbs().put(this.httpServletRequest.getContextPath() + WebAdaptorsResource.strings[12], WebAdaptorsResource.strings[15]);
            if (SiteManager.F == 0) {
                return;
            }
        }
        catch (ResourceNotFoundException ex) {
            // A ResourceNotFoundException is rethrown unchanged, so it skips the toggle flip and
            // reaches the calling handler's catch.
            throw ex;
        }
        WebAdaptorsResource.toggle = !wasToggled;
    }
}
