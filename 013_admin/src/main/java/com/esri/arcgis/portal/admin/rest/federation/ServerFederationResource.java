/*
 * Serves the portal admin REST endpoints under the federation servers path: listing, federating,
 * validating, updating and unfederating servers. Each handler gets the request's JspObject from
 * baseContext and calls the server federation manager of the SiteManager singleton. It stores the
 * result, or any caught exception, on that object and builds either a normal response for a page
 * URI or an error response. The GET handlers first add breadcrumbs and render a page, while the
 * matching POST handlers make the change and, for HTML clients, answer with a 303 redirect. Page
 * URIs, JSON keys and breadcrumb entries all come from the static strings table, which is filled
 * once when the class loads.
 */
package com.esri.arcgis.portal.admin.rest.federation;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.federation.FederateServerResponse;
import com.esri.arcgis.portal.admin.core.federation.Server;
import com.esri.arcgis.portal.admin.core.federation.Servers;
import com.esri.arcgis.portal.admin.core.site.SiteCreationException;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("/federation/servers")
public class ServerFederationResource
  extends AdminBaseResource
{
  /**
   * Static initialization finishes before any instance is built, so strings is already filled when
   * these instance fields copy their page URIs from it, even though it is declared further down.
   */
  private String rootUri = strings[18];
  private String federateUri = strings[23];
  private String validateAllUri = strings[22];
  private String serverUri = strings[20];
  private String validateServerUri = strings[21];
  private String unfederateUri = strings[17];
  private String updateUri = strings[19];
  
  public ServerFederationResource()
  {
    super();
    // i is the static counter declared below and shared by every instance; it is only incremented
    // here when SiteManager.F is nonzero, and later handlers branch on whether it is zero.
    if (SiteManager.F != 0) {
      i += 1;
    }
  }
  
  @GET
  public Response getRoot()
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      // Only URISyntaxException is caught in this method, so a failure from this check or from the
      // manager propagates out instead of becoming an error response.
      SiteManager.getInstance().assertSiteConfigured();
      Server[] arrayOfServer = SiteManager.getInstance().getServerFederationManager().getRegisteredServers();
      // The registered servers array is wrapped as a fixed-size list view before being handed to
      // the Servers container.
      Servers localServers = new Servers(Arrays.asList(arrayOfServer), strings[24]);
      
      localJspObject.setObject(localServers);
      // A malformed rootUri throws URISyntaxException here, which the catch below turns into an
      // error response.
      return buildResponse(null, new URI(rootUri), localJspObject).build();
    }
    catch (URISyntaxException localURISyntaxException)
    {
      localJspObject.setObject(localURISyntaxException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/federate")
  public Response getFederateServer()
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      // As in getRoot, only URISyntaxException is caught, so a failed site check escapes the
      // method.
      SiteManager.getInstance().assertSiteConfigured();
      
      localJspObject.setObject(AdminMacros.postOnlyRequest());
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[29], strings[30]);
      
      return buildResponse(null, new URI(federateUri), localJspObject).build();
    }
    catch (URISyntaxException localURISyntaxException)
    {
      localJspObject.setObject(localURISyntaxException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @POST
  @Path("/federate")
  public Response postFederateServer(@FormParam("url") String url, @FormParam("adminUrl") String adminUrl, @FormParam("username") String username, @FormParam("password") String password)
    throws URISyntaxException, SiteCreationException
  {
    // Snapshot of the shared counter, used below to alter the status and message output when i is
    // nonzero.
    boolean bool = i != 0;
    
    JspObject localJspObject = baseContext.getJspObject();
    try
    {
      SiteManager.getInstance().assertSiteConfigured();
      
      // Form fields that are absent arrive as null and are passed to federateServer unchanged.
      FederateServerResponse localFederateServerResponse = SiteManager.getInstance().getServerFederationManager().federateServer(url, adminUrl, username, password);
      
      JSONObject localJSONObject = new JSONObject();
      ResponseStatus localResponseStatus = localFederateServerResponse.getStatus();
      // A null status means the JSON starts as the standard success object; otherwise the status
      // name is put into the fresh empty object.
      if (localResponseStatus == null)
      {
        localJSONObject = AdminMacros.createOperationSuccessObject();
        if (bool) {
          localJSONObject.put(strings[31], localResponseStatus.getName());
        }
      }
      else
      {
        localJSONObject.put(strings[31], localResponseStatus.getName());
      }
      // The federated server's id is added in both branches, so the manager's response must always
      // carry a server.
      localJSONObject.put(strings[34], localFederateServerResponse.getServer().getId());
      JSONArray localJSONArray = new JSONArray();
      // Messages are copied in order; when bool is true the loop stops after the first one, so at
      // most one message is reported.
      for (String str : localFederateServerResponse.getMessages())
      {
        localJSONArray.put(str);
        if (bool) {
          break;
        }
      }
      localJSONObject.put(strings[32], localJSONArray);
      localJspObject.setObject(localJSONObject);
      // HTML clients get a 303 See Other redirect, and the JSON object set just above is not
      // rendered on that path.
      if (baseContext.getFormat() == Format.HTML) {
        return Response.seeOther(new URI(strings[33])).build();
      }
      return buildResponse(null, new URI(rootUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/validate")
  public Response getValidateAllServers()
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      // Unlike the other handlers, this one does not call assertSiteConfigured before using the
      // federation manager.
      localJspObject.setObject(SiteManager.getInstance().getServerFederationManager().validateAllServers());
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[35], strings[36]);
      return buildResponse(null, new URI(validateAllUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/{id}")
  public Response getServer(@PathParam("id") String id)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      SiteManager.getInstance().assertSiteConfigured();
      
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      // An unknown id is turned into ResourceNotFoundException, which the generic catch stores on
      // the JspObject, so the error response carries it.
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      localJspObject.setObject(localServer);
      // The breadcrumb key ends with the raw id, and the id itself is used as the visible label.
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[3] + id, id);
      return buildResponse(null, new URI(serverUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/{id}/validate")
  public Response getValidateServer(@PathParam("id") String id)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      // There is no site-configured check here; a lookup by id comes before validation, so an
      // unknown id never reaches validateServer.
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      localJspObject.setObject(SiteManager.getInstance().getServerFederationManager().validateServer(localServer));
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[4] + id, id);
      // Second breadcrumb points at this server's validate page, built from a table prefix, the id
      // and a table suffix.
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[5] + id + strings[7], strings[6]);
      
      return buildResponse(null, new URI(validateServerUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/{id}/update")
  public Response getUpdateFederatedServer(@PathParam("id") String id)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      localJspObject.setObject(AdminMacros.postOnlyRequest());
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      // The found Server becomes the page model for the update form.
      localJspObject.setObject(localServer);
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[11] + id, id);
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[9] + id + strings[12], strings[10]);
      
      return buildResponse(null, new URI(updateUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @POST
  @Path("/{id}/update")
  public Response postUpdateFederatedServer(@PathParam("id") String id, @FormParam("isHosted") String isHosted, @FormParam("serverRole") String serverRole, @FormParam("serverFunction") String serverFunction)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    try
    {
      SiteManager.getInstance().assertSiteConfigured();
      
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      // A null serverFunction is passed through as null; otherwise every match of the table
      // pattern is removed, and because replaceAll reads its first argument as a regular
      // expression, that entry is a pattern, not a literal.
      String str = serverFunction;
      if (serverFunction != null) {
        str = serverFunction.replaceAll(strings[2], "");
      }
      // isHosted and serverRole are forwarded as raw form strings; parsing and validating them is
      // left to the manager.
      SiteManager.getInstance().getServerFederationManager().updateFederatedServer(localServer, isHosted, serverRole, str);
      
      JSONObject localJSONObject = AdminMacros.createOperationSuccessObject();
      localJSONObject.put(strings[0], localServer.getId());
      
      localJspObject.setObject(localJSONObject);
      if (baseContext.getFormat() == Format.HTML) {
        // The redirect target is a table prefix followed by the raw id, so an id with characters
        // not allowed in a URI throws here and falls into the generic catch.
        return Response.seeOther(new URI(strings[1] + id)).build();
      }
      return buildResponse(null, new URI(rootUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @GET
  @Path("/{id}/unfederate")
  public Response getUnfederateServer(@PathParam("id") String id)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try
    {
      localJspObject.setObject(AdminMacros.postOnlyRequest());
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      localJspObject.setObject(localServer);
      // The two breadcrumbs lead to the server's own page and then to its unfederate page.
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[28] + id, id);
      localJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[25] + id + strings[27], strings[26]);
      
      return buildResponse(null, new URI(unfederateUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @POST
  @Path("/{id}/unfederate")
  public Response postUnfederateServer(@PathParam("id") String id)
    throws URISyntaxException
  {
    JspObject localJspObject = baseContext.getJspObject();
    try
    {
      SiteManager.getInstance().assertSiteConfigured();
      
      // The lookup comes before unfederateServer so that an unknown id fails with
      // ResourceNotFoundException instead of reaching the manager.
      Server localServer = SiteManager.getInstance().getServerFederationManager().getServer(id);
      if (localServer == null) {
        throw new ResourceNotFoundException();
      }
      SiteManager.getInstance().getServerFederationManager().unfederateServer(localServer);
      
      localJspObject.setObject(AdminMacros.createOperationSuccessObject());
      if (baseContext.getFormat() == Format.HTML) {
        // HTML clients are redirected to a fixed table URI after a successful unfederation; other
        // formats get the success object rendered against rootUri.
        return Response.seeOther(new URI(strings[8])).build();
      }
      return buildResponse(null, new URI(rootUri), localJspObject).build();
    }
    catch (Exception localException)
    {
      localJspObject.setObject(localException);
    }
    return buildErrorResponse(localJspObject).build();
  }
  
  @Override
  public void buildResourceBreadcrumbs()
  {
    boolean bool = i != 0;
    
    baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[14], strings[16]);
    baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[15], strings[13]);
    // When the shared counter i is nonzero, this also increments SiteManager.F.
    if (bool) {
      SiteManager.F += 1;
    }
  }
  
  /**
   * Public, static and mutable: one value is shared across every instance and request, and it is
   * read by the constructor, postFederateServer and buildResourceBreadcrumbs.
   */
  public static int i = 0;
  /**
   * Indexed by fixed positions throughout the class, so reordering or removing entries shifts the
   * meaning of every later index.
   */
  private static final String[] strings;
  
  // The string table is XOR-decoded with a five-value rotating key
  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", ""
    };
    int[] key = { 44, 27, 116, 2, 17 };
    String[] decoded = new String[encoded.length];
    // Every entry is transformed on its own, with the key position reset to the start for each
    // string.
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        chars[pos] = (char)(chars[pos] ^ key[pos % key.length]);
      }
      // Interning makes equal decoded strings share one instance.
      decoded[index] = new String(chars).intern();
    }
    // The final field is assigned only once, after every entry has been decoded.
    strings = decoded;
  }
}
