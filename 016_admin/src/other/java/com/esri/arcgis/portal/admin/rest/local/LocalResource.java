/*
 * Serves JAX-RS endpoints under /local that change or query settings on this one portal machine:
 * web adaptors, directories, accounts, security and token settings, indexer, license, system
 * properties, certificates, logs and HA state. Most POST handlers follow one sequence: take the
 * request's JspObject, require a configured site through SiteManager, sanitize form input, call a
 * SiteManager sub-manager's *Local method, then redirect with 303 for HTML or build a formatted
 * response. An exception anywhere in that sequence is stored on the JspObject and rendered by
 * buildErrorResponse. Several handlers request an asynchronous server stop only after their update
 * has gone through. Literal keys, redirect targets and breadcrumb labels come from decode, which
 * reads a table filled by the static initializer. A static int state, read through getState, also
 * steers breadcrumbs, certificate matching and upgradeStandby.
 */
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
 * Relies on members it does not declare and so inherits: baseContext, httpServletRequest,
 * sanitize, buildResponse, buildErrorResponse and assertAlphaNumericStrings. Each handler keeps
 * its result on the per-request JspObject rather than in fields, apart from the shared static
 * state.
 */
@Path("/local")
public class LocalResource extends AdminBaseResource {
  /**
   * Thirteen constants are assigned at class initialization by calling decode. Those calls run
   * only after both string table arrays are in place, so the text is known only at run time.
   */
  private static final String stringA;
  private static final String stringC;
  private static final String stringD;
  private static final String stringE;
  private static final String stringF;
  private static final String stringG;
  private static final String stringH;
  private static final String stringI;
  private static final String stringJ;
  private static final String stringK;
  private static final String stringL;
  private static final String stringM;
  private static final String stringN;

  /**
   * Evaluated once, when each resource instance is constructed, from the LicenseManager singleton.
   * updateLicenseManager reads it to pick breadcrumbs and the redirect target. Nothing in this
   * class refreshes it afterwards.
   */
  private boolean userLicense = LicenseManager.getInstance().isUserLicenseType();
  /**
   * Static, so one value is shared by every instance and request. Class initialization sets it to
   * 124, and upgradeStandby may raise it by one. Zero is the value that makes computeFlag return
   * 49 and makes buildResourceBreadcrumbs take its extra branch.
   */
  private static int state;

  @Path("/registerWebAdaptor")
  @POST
  public Response registerWebAdaptor(@FormParam("webAdaptorURL") String webAdaptorURL, @FormParam("machineName") String machineName,
          @FormParam("machineIP") String machineIP, @FormParam("description") String description, @FormParam("httpPort") int httpPort,
          @FormParam("httpsPort") int httpsPort) throws URISyntaxException, SiteCreationException {
    // This per-request holder collects the success object, any caught exception and the
    // breadcrumbs. buildResponse or buildErrorResponse later renders whatever it holds.
    JspObject oJspObject = baseContext.getJspObject();
    try {
      // Throws before any input is read when the site is not configured. The outer catch stores
      // that exception, so the caller gets an error response and nothing is registered.
      SiteManager.getInstance().assertSiteConfigured();
      webAdaptorURL = sanitize(webAdaptorURL);
      machineName = sanitize(machineName);
      machineIP = sanitize(machineIP);
      description = sanitize(description);

      // The three-argument constructor takes URL, machine name and IP; ports and description are
      // set afterwards. Under JAX-RS rules an absent int form parameter without @DefaultValue
      // arrives as 0.
      WebAdaptor oWebAdaptor = new WebAdaptor(webAdaptorURL, machineName, machineIP);
      oWebAdaptor.setHttpPort(httpPort);
      oWebAdaptor.setHttpsPort(httpsPort);
      oWebAdaptor.setDescription(description);

      SiteManager.getInstance().getSystemManager().registerWebAdaptorLocal(oWebAdaptor, true);

      // The success object is stored before the format checks, so each later return path that
      // renders oJspObject carries at least this object.
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
      // HTML clients get a 303 redirect to a decoded target; the JspObject content is not rendered
      // on that path.
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32667, -17070))).build();
      else {
        // The request URL is only used to find the protocol, and a null or empty URL skips
        // straight to the plain success response.
        StringBuffer url = httpServletRequest.getRequestURL();
        if ((url != null) && url.length() > 0)
          try {
            URL urlObj = new URL(url.toString());
            // Only when the request protocol matches a decoded scheme name, ignoring case, is the
            // reply enriched with the shared key, the adaptor id and the adaptor's JSON.
            if (urlObj.getProtocol().equalsIgnoreCase(decode(32661, -15337))) {
              WebAdaptorConfig webAdaptorConfig = SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
              // A missing config throws inside the inner try, and the inner catch swallows it, so
              // the caller still receives the plain success object.
              if (webAdaptorConfig == null)
                throw new ResourceNotFoundException();
              JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
              jsonObject.put(decode(32742, -23777), webAdaptorConfig.getSharedKey());
              jsonObject.put(decode(32723, -9073), oWebAdaptor.getId());
              jsonObject.put(decode(32749, 11815), oWebAdaptor.toJSON());
              oJspObject.setObject(jsonObject);
              return buildResponse(null, new URI(decode(32735, -21712)), oJspObject).build();
            }
          } catch (Exception e) {
            // fall back to the plain response below
          }
        // Reached when the URL is empty, the protocol differs, or the enrichment block failed; it
        // returns the success object stored earlier.
        return buildResponse(null, new URI(decode(32735, -21712)), oJspObject).build();
      }
    } catch (Exception e) {
      // Any failure outside the inner block, including the site check and the registration call,
      // ends here and produces the error response below.
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Replaces a web adaptor's settings using the seven-argument constructor. The id is passed as
   * received, while the text fields are sanitized. An absent clearCache form value arrives as
   * false.
   */
  @Path("/editWebAdaptor")
  @POST
  public Response editWebAdaptor(@FormParam("id") String id, @FormParam("machineName") String machineName, @FormParam("machineIP") String machineIP,
          @FormParam("description") String description, @FormParam("URL") String URL, @FormParam("httpPort") int httpPort,
          @FormParam("httpsPort") int httpsPort, @FormParam("clearCache") boolean clearCache) throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      machineName = sanitize(machineName);
      machineIP = sanitize(machineIP);
      description = sanitize(description);
      URL = sanitize(URL);

      WebAdaptor oWebAdaptor = new WebAdaptor(id, machineName, machineIP, description, URL, httpPort, httpsPort);
      SiteManager.getInstance().getSystemManager().editWebAdaptorLocal(oWebAdaptor, clearCache);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      // Puts 15 under the same decoded key that other handlers here fill with 10. decode caches by
      // key, so the identical arguments yield the same key string each time.
      jsonObject.put(decode(32762, -19984), 15);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32667, -17070))).build();
      else
        return buildResponse(null, new URI(decode(32735, -21712)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * The id goes to unregisterWebAdaptorLocal unsanitized. The response object uses a different
   * decoded key from the one the other handlers use.
   */
  @Path("/unregisterWebAdaptor")
  @POST
  public Response unregisterWebAdaptor(@FormParam("id") String id) throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      SiteManager.getInstance().getSystemManager().unregisterWebAdaptorLocal(id);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32716, -467), 10);
      oJspObject.setObject(jsonObject);
      // The redirect and view targets differ from those of register and edit, so each operation
      // can land on its own page.
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32747, 318))).build();
      else
        return buildResponse(null, new URI(decode(32753, -2277)), oJspObject).build();

    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Takes one JSON string describing a server directory and applies it locally.
   */
  @Path("/editDirectory")
  @POST
  public Response editDirectory(@FormParam("serverDirectory") String sd) throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      // The null check comes before the site check, so an absent parameter is reported as
      // ResourceNotFoundException even when the site is not configured.
      if (sd == null)
        throw new ResourceNotFoundException();
      SiteManager.getInstance().assertSiteConfigured();
      // Malformed JSON throws here, before editDirectoryLocal runs, so nothing is changed and an
      // error response is returned.
      ServerDirectory serverDirectory = ServerDirectory.fromJSONString(sd);
      SiteManager.getInstance().getSystemManager().editDirectoryLocal(serverDirectory);
      // Only directories whose type is not INDEX trigger a server stop, and only after the edit
      // has succeeded. Editing an INDEX directory returns without a stop request.
      if (!serverDirectory.getDirectoryType().equals(ServerDirectoryType.INDEX)) {
        TomcatController oTomcatController = new TomcatController();
        oTomcatController.stopServerAynchronously(10000);
      }

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32759, 31098))).build();
      else
        return buildResponse(null, new URI(decode(32710, -6177)), oJspObject).build();

    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Changes the database admin credentials on this machine, then requests a server stop.
   */
  @Path("/updateDataBaseAdminAccount")
  @POST
  public Response updateAdminAccount(@FormParam("username") String username, @FormParam("password") String password) throws URISyntaxException,
          SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      // Both values are checked before the site check, each with its own decoded label, so invalid
      // characters are rejected even on an unconfigured site.
      assertAlphaNumericStrings(username, decode(32756, 18259));
      assertAlphaNumericStrings(password, decode(32743, -22559));

      SiteManager.getInstance().assertSiteConfigured();
      username = sanitize(username);

      // The password is passed on unsanitized.
      SiteManager.getInstance().getSystemManager().updateDBAdminAccountLocal(username, password);
      // The stop is requested only after updateDBAdminAccountLocal returns normally. A failed
      // update skips it and goes to the error response.
      TomcatController oTomcatController = new TomcatController();
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32709, -2164))).build();
      else
        return buildResponse(null, new URI(decode(32727, -13421)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Parses user and group store settings independently and sends them together in a single update
   * call.
   */
  @Path("/updateIdentityStore")
  @POST
  public Response updateIdentityStore(@FormParam("userStoreConfig") String userStoreConfig, @FormParam("groupStoreConfig") String groupStoreConfig)
          throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      userStoreConfig = sanitize(userStoreConfig);
      groupStoreConfig = sanitize(groupStoreConfig);

      IdentityStoreConfig oUser = null;
      // The emptiness test runs on the sanitized value. A null or empty setting falls back to a
      // BUILTIN store with null settings, so sending neither parameter resets both stores to
      // built-in.
      if (userStoreConfig != null && userStoreConfig.length() > 0)
        oUser = IdentityStoreConfig.fromJSONString(userStoreConfig);
      else
        oUser = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);

      IdentityStoreConfig oGroup = null;
      if (groupStoreConfig != null && groupStoreConfig.length() > 0)
        oGroup = IdentityStoreConfig.fromJSONString(groupStoreConfig);
      else
        oGroup = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);

      SiteManager.getInstance().getSiteSecurityManager().updateIdentityStoreLocal(oUser, oGroup);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      // The HTML path redirects before jsonObject is put on the JspObject, so only non-HTML
      // replies carry the success object.
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32729, 6321))).build();
      oJspObject.setObject(jsonObject);
      return buildResponse(null, new URI(decode(32746, 25701)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Performs a read-modify-write of the current security config; no server stop is requested here.
   */
  @Path("/updateSecurityConfig")
  @POST
  public Response updateSecurityConfig(@FormParam("securityConfig") String securityConfigJson) throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      securityConfigJson = sanitize(securityConfigJson);

      // With no stored config, a fresh SecurityConfig with null arguments is used, so the
      // properties below are applied to an empty starting point.
      SecurityConfig config = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
      if (config == null)
        config = new SecurityConfig(null, null);
      // An unparseable JSON string throws here, before updateSecurityConfigLocal is reached.
      config.setProperties(new JSONObject(securityConfigJson));

      SiteManager.getInstance().getSiteSecurityManager().updateSecurityConfigLocal(config);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32666, -23712))).build();
      else
        return buildResponse(null, new URI(decode(32758, -7263)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Builds a TokenConfig straight from the sanitized string. A constructor failure ends in the
   * error response before any stop is requested.
   */
  @Path("/updateTokenConfig")
  @POST
  public Response updateTokenConfig(@FormParam("tokenConfig") String tokenConfig) throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      tokenConfig = sanitize(tokenConfig);

      TokenConfig config = new TokenConfig(tokenConfig);

      SiteManager.getInstance().getSiteSecurityManager().updateTokenConfigurationLocal(config);
      TomcatController oTomcatController = new TomcatController();
      // Requested only after updateTokenConfigurationLocal succeeded, with the same 10000 argument
      // used by the other single-setting updates.
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32662, -19600))).build();
      else
        return buildResponse(null, new URI(decode(32660, 28139)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * The indexer settings string is wrapped in IndexerInfo and applied; a stop follows only on
   * success.
   */
  @Path("/updateIndexConfig")
  @POST
  public Response updateIndexerConfig(@FormParam("indexerConfig") String indexerConfig) throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      indexerConfig = sanitize(indexerConfig);

      SiteManager.getInstance().getSystemManager().updateIndexerInfoLocal(new IndexerInfo(indexerConfig));
      TomcatController oTomcatController = new TomcatController();
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32739, 30799))).build();
      else
        return buildResponse(null, new URI(decode(32671, -3564)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Unlike most handlers here, this one builds breadcrumbs before the try. A failure therefore
   * still returns the breadcrumbs added in these first lines.
   */
  @Path("/updateLicenseManager")
  @POST
  public Response updateLicenseManager(@FormParam("licenseManagerInfo") String licenseManagerInfo) throws URISyntaxException {
    buildResourceBreadcrumbs();
    // computeFlag gives 49 only while state is 0. With the value 124 left by class initialization
    // it gives 0, so the second breadcrumb then depends on userLicense alone.
    int flag = computeFlag();
    JspObject oJspObject = baseContext.getJspObject();
    // The first extra breadcrumb is added only for a user license type.
    if (userLicense) {
      oJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(32656, -15074) + decode(32757, -14725), decode(32755, -18899));
    }
    // The second breadcrumb is added when the license is not a user type or when computeFlag is
    // nonzero.
    if (!userLicense || flag != 0) {
      oJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(32734, 300) + decode(32664, 18853), decode(32726, -2253));
    }
    try {
      SiteManager.getInstance().assertSiteConfigured();
      licenseManagerInfo = sanitize(licenseManagerInfo);

      // fromJSONString parses the sanitized text. A parse failure skips both the update and the
      // stop.
      SiteManager.getInstance().getSystemManager().updateLicenseManagerLocal(LicenseManagerInfo.fromJSONString(licenseManagerInfo));

      TomcatController oTomcatController = new TomcatController();
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      oJspObject.setObject(jsonObject);

      // Format and userLicense together choose one of four destinations: two redirects for HTML
      // and two views otherwise.
      if (baseContext.getFormat() == Format.HTML)
        if (userLicense)
          return Response.seeOther(new URI(decode(32721, -29413))).build();
        else
          return Response.seeOther(new URI(decode(32741, -26435))).build();
      else if (userLicense)
        return buildResponse(null, new URI(decode(32732, 32156)), oJspObject).build();
      else
        return buildResponse(null, new URI(decode(32670, -28772)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Replaces system properties from one sanitized string, then requests a server stop.
   */
  @Path("/updateSystemProperties")
  @POST
  public Response updateSystemProperties(@FormParam("properties") String properties) throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      properties = sanitize(properties);

      SiteManager.getInstance().getSystemManager().updateSystemPropertiesLocal(new SystemProperties(properties));

      TomcatController oTomcatController = new TomcatController();
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);
      oJspObject.setObject(jsonObject);

      // Only the HTML path adds this breadcrumb, just before redirecting. JSON replies carry only
      // the base crumbs set elsewhere.
      if (baseContext.getFormat() == Format.HTML) {
        oJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(32728, -14635), decode(32738, -6991));
        return Response.seeOther(new URI(decode(32720, 31200))).build();
      } else
        return buildResponse(null, new URI(decode(32754, -1014)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Applies a certificate alias plus HSTS, protocol and cipher settings to the web server, but
   * only if the alias names a listed certificate.
   */
  @Path("/updateWebServerCertificateConfig")
  @POST
  public Response updateWebServerCertificateConfigPost(@FormParam("keyAlias") String keyAlias, @FormParam("enableHsts") String enableHsts,
          @FormParam("sslProtocols") String sslProtocols, @FormParam("cipherSuites") String cipherSuites) throws URISyntaxException,
          SiteCreationException {
    // Captures the shared state once, so a concurrent change during this request does not alter
    // the loop below.
    int flag = getState();
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      // check if site is configured and certificate is added
      SiteManager.getInstance().assertSiteConfigured();
      // A null or empty alias fails before the certificate list is fetched.
      if ((keyAlias == null) || (keyAlias.isEmpty()))
        throw new Exception(decode(32665, 29479));
      List<String> certNames = SiteManager.getInstance().getSSLManager().listCertificates();
      boolean found = false;
      // When the captured state is nonzero, as after class initialization, the loop scans until a
      // name equals the alias ignoring case. For example, alias "Web" against ["a", "web"] is
      // found on the second name.
      for (String name : certNames) {
        if (keyAlias.equalsIgnoreCase(name)) {
          found = true;
          if (flag != 0)
            break;
        }
        if (flag == 0)
          break;
      }
      if (!found)
        throw new Exception(decode(32708, -2181));

      // The four decoded keys are filled even when a parameter was absent; HashMap stores those as
      // null values.
      Map<String, String> config = new HashMap<String, String>();
      config.put(decode(32740, -13002), keyAlias);
      config.put(decode(32717, -26190), sslProtocols);
      config.put(decode(32657, 25719), enableHsts);
      config.put(decode(32668, 24847), cipherSuites);
      SiteManager.getInstance().getSSLManager().updateWebServerCertificateConfigLocal(config);

      TomcatController oTomcatController = new TomcatController();
      // Requested only after updateWebServerCertificateConfigLocal returns normally.
      oTomcatController.stopServerAynchronously(10000);

      JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
      jsonObject.put(decode(32762, -19984), 10);

      // As in updateIdentityStore, the HTML redirect does not put jsonObject on the JspObject.
      if (baseContext.getFormat() == Format.HTML) {
        return Response.seeOther(new URI(decode(32761, 9049))).build();
      } else {
        oJspObject.setObject(jsonObject);
        return buildResponse(null, new URI(decode(32733, -4952)), oJspObject).build();
      }
    } catch (URISyntaxException e) {
      oJspObject.setObject(e);
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Updates the log directory, level and maximum file age together in one LogConfig.
   */
  @Path("/logEdit")
  @POST
  public Response postLogSettingsEdit(@FormParam("logDir") String logDir, @FormParam("logLevel") String logLevel, @FormParam("maxLogFileAge") String maxLogFileAge)
          throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      // Only logDir is sanitized. logLevel goes straight to Level.parse, and an unrecognized level
      // throws and yields the error response.
      logDir = sanitize(logDir);
      LogConfig oLC = new LogConfig();
      oLC.setLogDir(logDir);
      oLC.setLogLevel(Level.parse(logLevel));
      // getValidInteger gets a decoded label and 90. The query handler calls it the same way, with
      // 1000 to match its @DefaultValue.
      oLC.setMaxLogFileAge(AdminMacros.getValidInteger(maxLogFileAge, decode(32724, 22819), 90));

      SiteManager.getInstance().getLogManager().updateLogConfigurationLocal(oLC);

      // The HTML path sets nothing on the JspObject; only the non-HTML path stores the success
      // object.
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32730, -11166))).build();
      else {
        oJspObject.setObject(AdminMacros.createOperationSuccessObject());
        return buildResponse(null, new URI(decode(32750, 8380)), oJspObject).build();
      }
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Imports a license given as a JSON string.
   */
  @Path("/importLicense")
  @POST
  public Response importLicense(@FormParam("license") String license) throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      license = sanitize(license);
      LicenseManager licenseManager = SiteManager.getInstance().getLicenseManager();

      JSONObject licenseJson = null;
      // Any parse failure is replaced by PortalException with LICENSE_JSON_FORMAT_ERROR, so the
      // client sees that code rather than the parser's own exception.
      try {
        licenseJson = new JSONObject(license);
      } catch (Exception e) {
        throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
      }

      licenseManager.importLicenseLocal(licenseJson);

      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32707, -26557))).build();
      return buildResponse(null, new URI(decode(32663, -6989)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Takes no input; after the site check it asks the log manager to clean all local logs.
   */
  @Path("/logClean")
  @POST
  public Response postLogsClean() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      SiteManager.getInstance().getLogManager().cleanAllLogsLocal();

      if (baseContext.getFormat() == Format.HTML)
        return Response.seeOther(new URI(decode(32745, -26608))).build();
      else {
        oJspObject.setObject(AdminMacros.createOperationSuccessObject());
        return buildResponse(null, new URI(decode(32706, -6074)), oJspObject).build();
      }
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  @Path("/logQuery")
  @GET
  public Response getLogsQueryResults(@DefaultValue("") @QueryParam("startTime") String startTime, @DefaultValue("") @QueryParam("endTime") String endTime,
          @DefaultValue("WARNING") @QueryParam("level") String level, @DefaultValue("1000") @QueryParam("pageSize") String pageSize,
          @DefaultValue("{}") @QueryParam("filter") String filter) throws URISyntaxException, SiteCreationException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager.getInstance().assertSiteConfigured();
      // Times and filter are sanitized, while level and pageSize are not; they go to Level.parse
      // and getValidInteger instead.
      startTime = sanitize(startTime);
      endTime = sanitize(endTime);
      filter = sanitize(filter);
      // The two calls pass different decoded labels, so a validation error can name which bound
      // was bad.
      Long lStartTime = LogResource.getValidatedTime(startTime, decode(32719, 16634));
      Long lEndTime = LogResource.getValidatedTime(endTime, decode(32767, 150));
      Integer pgSize = AdminMacros.getValidInteger(pageSize, decode(32713, 8719), 1000);

      LogQueryFilter oFilter = null;
      try {
        // The filter is re-encoded by reading its bytes in one decoded charset and building a
        // String in another. An unknown charset name or a filter LogQueryFilter rejects both land
        // in the catch.
        String sFilter = new String(filter.getBytes(decode(32731, 7753)), decode(32744, -16457));
        oFilter = new LogQueryFilter(sFilter, LogQueryType.PORTAL);
      } catch (Exception e) {
        // The rethrown message embeds the sanitized filter between two decoded fragments, and the
        // original cause is not attached.
        throw new Exception(decode(32765, 12054) + filter + decode(32763, -13415));
      }

      LogQueryRequest oQ = new LogQueryRequest(lStartTime, lEndTime, Level.parse(level), oFilter, pgSize, false);
      oJspObject.setObject(SiteManager.getInstance().getLogManager().queryLocal(oQ));
      // This breadcrumb is added only after a successful query. On failure only the base crumb
      // from buildResourceBreadcrumbs remains.
      oJspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(32760, -3189), decode(32725, 130));
      return buildResponse(null, new URI(decode(32714, 1248)), oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Joins this machine, as an HA standby, to an already upgraded primary. Unlike most handlers it
   * requires the site to be neither initialized nor configured.
   */
  @Path("/upgradeStandby")
  @POST
  public Response upgradeStandby(@FormParam("primaryAdminUrl") String primaryAdminUrl, @FormParam("token") String token, @FormParam("referer") String referer)
          throws URISyntaxException, SiteCreationException {
    // Captures the shared state before any work; the same value is the base for the increment at
    // the end.
    int flag = getState();
    JspObject oJspObject = baseContext.getJspObject();
    Response response = null;
    try {
      primaryAdminUrl = sanitize(primaryAdminUrl);
      token = sanitize(token);
      referer = sanitize(referer);

      // Builds the credentials for the join from the sanitized token and referer.
      AccessInfo accessInfo = new AccessInfo().setToken(token).setReferer(referer);

      SiteManager oSM = SiteManager.getInstance();
      // The whole join runs only during a pending upgrade, and response is assigned only inside
      // this branch.
      if (!oSM.isSiteInitialized() && !oSM.isSiteConfigured() && oSM.isUpgradeRequired()) {
        // get migration manager
        MigrationManager oMigrationManager = MigrationManager.getInstance();
        // get the migration request from the MigrationManager
        MigrationRequest oMigrationRequest = oMigrationManager.getMigrateRequest();
        // get the database connection from the migration request
        ConfigStoreConnection oConfigStoreConnection = oMigrationRequest.getConfigStoreConnection();
        // get the content store from the migration request
        ContentStore oContentStore = oMigrationRequest.getContentStore();

        // this machine must be in HA with the given primary
        if (!ConfigUtil.isPortalHA(oConfigStoreConnection))
          throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_HA.params(IPUtil.getFQLocalHost()).message());

        // A malformed primaryAdminUrl throws MalformedURLException here, which the catch turns
        // into a rollback and an error response.
        String primaryMachine = new URL(primaryAdminUrl).getHost();
        // The primary host must match what the content store records before any local data is
        // touched.
        if (!ConfigUtil.isPrimaryIdentical(oContentStore, primaryMachine))
          throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_SAME_HA.params(IPUtil.getFQLocalHost()).message());

        // construct the request to join site
        JoinSiteRequest joinSiteRequest = new JoinSiteRequest();
        joinSiteRequest.setMachineAdminUrl(primaryAdminUrl);
        joinSiteRequest.setAccessInfo(accessInfo);
        joinSiteRequest.setUpgradeMode(true);
        // The standby's database is deleted before joinSite. The catch below calls the rollback
        // after any failure, including failures raised before this deletion.
        oMigrationManager.deleteDBOnHAStandby();
        SiteManager.getInstance().joinSite(joinSiteRequest);

        JSONObject jsonObject = AdminMacros.createOperationSuccessObject();
        jsonObject.put(decode(32762, -19984), 10);
        oJspObject.setObject(jsonObject);
        // The HTML redirect returns immediately. The non-HTML response is held and returned only
        // after the stop request and state update below.
        if (baseContext.getFormat() == Format.HTML)
          return Response.seeOther(new URI("")).build();
        response = buildResponse(null, new URI(""), oJspObject).build();
      }
    } catch (Exception e) {
      // The rollback runs first, then the exception is stored and an error response returned,
      // skipping the server stop.
      MigrationManager.getInstance().rollbackDBOnHAStandby();
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    TomcatController oTomcatController = new TomcatController();
    oTomcatController.stopServerAynchronously(10000);
    // The shared state rises by one when AdminLogCode.b() returns null; for example 124 becomes
    // 125. Because state is static, this changes what later requests on every instance see.
    if ((AdminLogCode.b() == null))
      setState(flag + 1);
    return response;
  }

  /**
   * A GET that resumes the HA plugin on this machine. It does not check whether the site is
   * configured, only that the SiteManager singleton is not null.
   */
  @Path("/resumeHAPlugin")
  @GET
  public Response startHAPlugin() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager != null)
        oSiteManager.resumeHAPluginLocal();
      return buildResponse(null, null, oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Mirrors startHAPlugin but pauses the plugin; the success response carries no object set here.
   */
  @Path("/stopHAPlugin")
  @GET
  public Response stopHAPlugin() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager != null)
        oSiteManager.pauseHAPluginLocal();
      return buildResponse(null, null, oJspObject).build();
    } catch (Exception e) {
      oJspObject.setObject(e);
    }
    return buildErrorResponse(oJspObject).build();
  }

  /**
   * Resets this machine when the site is both initialized and configured. Otherwise it just
   * reports success and still requests a stop.
   */
  @Path("/deleteHA")
  @GET
  public Response deleteHASite() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        // Uses the first DB server directory's path; an empty array throws here, which returns the
        // error response and skips the stop.
        oSiteManager.resetMachine(ConfigStoreFactory.getConfigStoreConnection(), oSiteManager.getSystemManager()
                .getServerDirectories(ServerDirectoryType.DB)[0].getDirectoryPath());
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    TomcatController oTomcatController = new TomcatController();
    // Passes 20000 rather than the 10000 used after configuration edits, and runs only after the
    // success object is stored.
    oTomcatController.stopServerAynchronously(20000);
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Converts the machine back to a stand-alone portal under the same initialized-and-configured
   * guard, then requests a stop.
   */
  @Path("/restore")
  @GET
  public Response restore() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        oSiteManager.restoreToStandAlonePortal();
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    TomcatController oTomcatController = new TomcatController();
    oTomcatController.stopServerAynchronously(20000);
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Rolls back HA under the same guard. A failure returns an error before the stop is requested.
   */
  @Path("/rollbackHA")
  @GET
  public Response rollbackHA() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        oSiteManager.rollbackHA();
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    TomcatController oTomcatController = new TomcatController();
    oTomcatController.stopServerAynchronously(20000);
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Performs no site checks and makes no configuration change; it only requests a stop and reports
   * success.
   */
  @Path("/restart")
  @GET
  public Response restartWebApps() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      TomcatController oTomcatController = new TomcatController();
      oTomcatController.stopServerAynchronously(20000);
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Stops the indexer under the guard. No server stop follows, and success is reported even when
   * the guard was false.
   */
  @Path("/stopIndexer")
  @GET
  public Response stopIndexer() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        oSiteManager.stopIndexer();
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Counterpart of stopIndexer with the same guard and the same success reply when the guard
   * fails.
   */
  @Path("/startIndexer")
  @GET
  public Response startIndexer() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        oSiteManager.startIndexer();
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Asks SiteManager to update index credentials under the same guard; no parameters are read from
   * the request.
   */
  @Path("/updateIndexCredential")
  @GET
  public Response updateElasticCredentials() throws URISyntaxException {
    JspObject oJspObject = baseContext.getJspObject();
    buildResourceBreadcrumbs();
    try {
      SiteManager oSiteManager = SiteManager.getInstance();
      if (oSiteManager.isSiteInitialized() && oSiteManager.isSiteConfigured()) {
        oSiteManager.updateIndexCredentials();
      }
      oJspObject.setObject(AdminMacros.createOperationSuccessObject());
    } catch (Exception e) {
      oJspObject.setObject(e);
      return buildErrorResponse(oJspObject).build();
    }
    return buildResponse(null, null, oJspObject).build();
  }

  /**
   * Several handlers call this before or at the start of their try block.
   */
  @Override
  public void buildResourceBreadcrumbs() {
    int flag = getState();
    // Adds the base crumb keyed by context path plus a decoded suffix. Later puts on the same map
    // add deeper crumbs.
    baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + decode(32766, 31232), decode(32712, 11163));
    // With a zero state it also passes a new five-element AdminLogCode array to AdminLogCode.b.
    if (flag == 0)
      AdminLogCode.b(new AdminLogCode[5]);
  }

  /**
   * Public and static, so code outside this class can change what getState returns to every
   * instance.
   */
  public static void setState(int i) {
    state = i;
  }

  public static int getState() {
    return state;
  }

  /**
   * Maps state 0 to 49 and any other state to 0. For example, after class initialization state is
   * 124, so this returns 0.
   */
  public static int computeFlag() {
    return getState() == 0 ? 49 : 0;
  }

  /**
   * Holds 78 encoded entries in the order the static initializer produced them. decode indexes it
   * with its first argument XORed with 32733.
   */
  private static final String[] encodedStrings;
  /**
   * A lazily filled cache with the same indexing. A null slot means that entry has not been
   * decoded yet.
   */
  private static final String[] decodedStrings;

  // Unpacks the encoded string table from two length-prefixed blocks.
  static {
    // Room for 78 segments; a seventy-ninth would throw during class initialization and leave the
    // class unusable.
    String[] array = new String[78];
    int ptr = 0;

    String src = "";
    int le = src.length();
    // Sets the starting state at class load, before any handler can read it.
    setState(124);
    // The first segment's length is fixed at 26. Every later segment's length is read from the
    // single character that precedes it.
    char bc = 26;
    // Starting at -1 means the first increment points at index 0. Later increments step over the
    // length character.
    int rix = -1;
    int sk = 48;
    boolean secondPart = false;

    while (true) {
      rix++;
      String segment = src.substring(rix, rix + bc);
      char[] arr = segment.toCharArray();
      int ki = 0;
      do {
        int mask;
        // The mask cycles with period seven by position within the segment and is combined with
        // the block key sk, which is 48 here and 107 in the second block.
        switch (ki % 7) {
          case 0:
            mask = 37;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 28;
            break;
          case 3:
            mask = 4;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 58;
            break;
          default:
            mask = 61;
            break;
        }
        // XOR with the same value twice restores the original, so this loop reverses whatever
        // produced the stored characters.
        arr[ki] = (char) (arr[ki] ^ (sk ^ mask));
        ki++;
      } while (ki < arr.length);
      array[ptr++] = new String(arr).intern();

      // Moves the index to the character after the segment; while that is inside the block, it
      // gives the next segment's length.
      rix += bc;
      if (rix < le) {
        bc = src.charAt(rix);
        continue;
      }
      // The second time a block runs out, the loop ends; the first time, it switches to the second
      // block.
      if (secondPart)
        break;

      // switch over to the second block
      src = "";
      le = src.length();
      // The second block starts with a fixed length of 10 and its own key, and keeps filling the
      // same array at ptr.
      bc = 10;
      rix = -1;
      sk = 107;
      secondPart = true;
    }

    // Both arrays must be assigned before the decode calls below, because decode reads each of
    // them.
    encodedStrings = array;
    decodedStrings = new String[78];

    stringH = decode(32704, 19327);
    stringE = decode(32764, -19719);
    stringA = decode(32737, 1632);
    stringD = decode(32715, -762);
    stringI = decode(32748, -16363);
    stringM = decode(32705, 19055);
    stringN = decode(32669, -24784);
    stringK = decode(32736, 7799);
    stringJ = decode(32752, 9181);
    stringL = decode(32711, -362);
    stringC = decode(32722, -29774);
    stringG = decode(32751, -27822);
    stringF = decode(32718, -12871);
  }

  // Decodes and caches the string table entry selected by hash.
  private static String decode(int hash, int seed) {
    int lo, hi;
    int i, a;

    // For example, hash 32667 is 0x7F9B, and XOR with 0x7FDD gives 0x0046, index 70. The result
    // must stay below 78, the table size.
    hash = 32733 ^ hash;
    hash &= 0xFFFF;

    if (decodedStrings[hash] != null)
      return decodedStrings[hash];

    char[] chars = encodedStrings[hash].toCharArray();

    // The first character's low byte selects a value a in 0..255, or 159 for the default case.
    // That value is subtracted from both seed bytes.
    switch (chars[0] & 0xFF) {
      case 0:
        a = 172;
        break;
      case 1:
        a = 128;
        break;
      case 2:
        a = 61;
        break;
      case 3:
        a = 58;
        break;
      case 4:
        a = 36;
        break;
      case 5:
        a = 230;
        break;
      case 6:
        a = 91;
        break;
      case 7:
        a = 190;
        break;
      case 8:
        a = 185;
        break;
      case 9:
        a = 48;
        break;
      case 10:
        a = 212;
        break;
      case 11:
        a = 83;
        break;
      case 12:
        a = 131;
        break;
      case 13:
        a = 88;
        break;
      case 14:
        a = 135;
        break;
      case 15:
        a = 144;
        break;
      case 16:
        a = 248;
        break;
      case 17:
        a = 34;
        break;
      case 18:
        a = 164;
        break;
      case 19:
        a = 126;
        break;
      case 20:
        a = 199;
        break;
      case 21:
        a = 66;
        break;
      case 22:
        a = 111;
        break;
      case 23:
        a = 217;
        break;
      case 24:
        a = 143;
        break;
      case 25:
        a = 198;
        break;
      case 26:
        a = 180;
        break;
      case 27:
        a = 192;
        break;
      case 28:
        a = 24;
        break;
      case 29:
        a = 161;
        break;
      case 30:
        a = 139;
        break;
      case 31:
        a = 30;
        break;
      case 32:
        a = 52;
        break;
      case 33:
        a = 56;
        break;
      case 34:
        a = 110;
        break;
      case 35:
        a = 70;
        break;
      case 36:
        a = 11;
        break;
      case 37:
        a = 20;
        break;
      case 38:
        a = 9;
        break;
      case 39:
        a = 229;
        break;
      case 40:
        a = 124;
        break;
      case 41:
        a = 60;
        break;
      case 42:
        a = 40;
        break;
      case 43:
        a = 249;
        break;
      case 44:
        a = 215;
        break;
      case 45:
        a = 213;
        break;
      case 46:
        a = 112;
        break;
      case 47:
        a = 45;
        break;
      case 48:
        a = 137;
        break;
      case 49:
        a = 90;
        break;
      case 50:
        a = 101;
        break;
      case 51:
        a = 155;
        break;
      case 52:
        a = 100;
        break;
      case 53:
        a = 203;
        break;
      case 54:
        a = 238;
        break;
      case 55:
        a = 209;
        break;
      case 56:
        a = 162;
        break;
      case 57:
        a = 201;
        break;
      case 58:
        a = 6;
        break;
      case 59:
        a = 169;
        break;
      case 60:
        a = 246;
        break;
      case 61:
        a = 219;
        break;
      case 62:
        a = 214;
        break;
      case 63:
        a = 19;
        break;
      case 64:
        a = 241;
        break;
      case 65:
        a = 114;
        break;
      case 66:
        a = 197;
        break;
      case 67:
        a = 245;
        break;
      case 68:
        a = 218;
        break;
      case 69:
        a = 160;
        break;
      case 70:
        a = 205;
        break;
      case 71:
        a = 250;
        break;
      case 72:
        a = 232;
        break;
      case 73:
        a = 119;
        break;
      case 74:
        a = 94;
        break;
      case 75:
        a = 38;
        break;
      case 76:
        a = 178;
        break;
      case 77:
        a = 47;
        break;
      case 78:
        a = 50;
        break;
      case 79:
        a = 211;
        break;
      case 80:
        a = 0;
        break;
      case 81:
        a = 225;
        break;
      case 82:
        a = 182;
        break;
      case 83:
        a = 173;
        break;
      case 84:
        a = 82;
        break;
      case 85:
        a = 235;
        break;
      case 86:
        a = 35;
        break;
      case 87:
        a = 253;
        break;
      case 88:
        a = 18;
        break;
      case 89:
        a = 17;
        break;
      case 90:
        a = 195;
        break;
      case 91:
        a = 62;
        break;
      case 92:
        a = 106;
        break;
      case 93:
        a = 142;
        break;
      case 94:
        a = 163;
        break;
      case 95:
        a = 188;
        break;
      case 96:
        a = 167;
        break;
      case 97:
        a = 96;
        break;
      case 98:
        a = 243;
        break;
      case 99:
        a = 141;
        break;
      case 100:
        a = 194;
        break;
      case 101:
        a = 23;
        break;
      case 102:
        a = 216;
        break;
      case 103:
        a = 226;
        break;
      case 104:
        a = 103;
        break;
      case 105:
        a = 32;
        break;
      case 106:
        a = 71;
        break;
      case 107:
        a = 189;
        break;
      case 108:
        a = 148;
        break;
      case 109:
        a = 75;
        break;
      case 110:
        a = 13;
        break;
      case 111:
        a = 3;
        break;
      case 112:
        a = 92;
        break;
      case 113:
        a = 130;
        break;
      case 114:
        a = 145;
        break;
      case 115:
        a = 65;
        break;
      case 116:
        a = 25;
        break;
      case 117:
        a = 149;
        break;
      case 118:
        a = 179;
        break;
      case 119:
        a = 26;
        break;
      case 120:
        a = 177;
        break;
      case 121:
        a = 157;
        break;
      case 122:
        a = 72;
        break;
      case 123:
        a = 220;
        break;
      case 124:
        a = 10;
        break;
      case 125:
        a = 63;
        break;
      case 126:
        a = 206;
        break;
      case 127:
        a = 166;
        break;
      case 128:
        a = 181;
        break;
      case 129:
        a = 39;
        break;
      case 130:
        a = 102;
        break;
      case 131:
        a = 210;
        break;
      case 132:
        a = 118;
        break;
      case 133:
        a = 7;
        break;
      case 134:
        a = 200;
        break;
      case 135:
        a = 109;
        break;
      case 136:
        a = 95;
        break;
      case 137:
        a = 85;
        break;
      case 138:
        a = 5;
        break;
      case 139:
        a = 170;
        break;
      case 140:
        a = 204;
        break;
      case 141:
        a = 234;
        break;
      case 142:
        a = 140;
        break;
      case 143:
        a = 79;
        break;
      case 144:
        a = 27;
        break;
      case 145:
        a = 122;
        break;
      case 146:
        a = 136;
        break;
      case 147:
        a = 74;
        break;
      case 148:
        a = 46;
        break;
      case 149:
        a = 165;
        break;
      case 150:
        a = 120;
        break;
      case 151:
        a = 51;
        break;
      case 152:
        a = 233;
        break;
      case 153:
        a = 152;
        break;
      case 154:
        a = 125;
        break;
      case 155:
        a = 202;
        break;
      case 156:
        a = 41;
        break;
      case 157:
        a = 174;
        break;
      case 158:
        a = 123;
        break;
      case 159:
        a = 49;
        break;
      case 160:
        a = 138;
        break;
      case 161:
        a = 76;
        break;
      case 162:
        a = 54;
        break;
      case 163:
        a = 183;
        break;
      case 164:
        a = 187;
        break;
      case 165:
        a = 247;
        break;
      case 166:
        a = 151;
        break;
      case 167:
        a = 147;
        break;
      case 168:
        a = 21;
        break;
      case 169:
        a = 244;
        break;
      case 170:
        a = 28;
        break;
      case 171:
        a = 191;
        break;
      case 172:
        a = 2;
        break;
      case 173:
        a = 59;
        break;
      case 174:
        a = 81;
        break;
      case 175:
        a = 186;
        break;
      case 176:
        a = 171;
        break;
      case 177:
        a = 84;
        break;
      case 178:
        a = 37;
        break;
      case 179:
        a = 223;
        break;
      case 180:
        a = 158;
        break;
      case 181:
        a = 127;
        break;
      case 182:
        a = 236;
        break;
      case 183:
        a = 132;
        break;
      case 184:
        a = 8;
        break;
      case 185:
        a = 237;
        break;
      case 186:
        a = 86;
        break;
      case 187:
        a = 57;
        break;
      case 188:
        a = 99;
        break;
      case 189:
        a = 222;
        break;
      case 190:
        a = 252;
        break;
      case 191:
        a = 67;
        break;
      case 192:
        a = 207;
        break;
      case 193:
        a = 231;
        break;
      case 194:
        a = 73;
        break;
      case 195:
        a = 14;
        break;
      case 196:
        a = 116;
        break;
      case 197:
        a = 228;
        break;
      case 198:
        a = 31;
        break;
      case 199:
        a = 156;
        break;
      case 200:
        a = 227;
        break;
      case 201:
        a = 97;
        break;
      case 202:
        a = 12;
        break;
      case 203:
        a = 117;
        break;
      case 204:
        a = 115;
        break;
      case 205:
        a = 89;
        break;
      case 206:
        a = 153;
        break;
      case 207:
        a = 55;
        break;
      case 208:
        a = 64;
        break;
      case 209:
        a = 93;
        break;
      case 210:
        a = 104;
        break;
      case 211:
        a = 154;
        break;
      case 212:
        a = 175;
        break;
      case 213:
        a = 68;
        break;
      case 214:
        a = 196;
        break;
      case 215:
        a = 29;
        break;
      case 216:
        a = 242;
        break;
      case 217:
        a = 108;
        break;
      case 218:
        a = 33;
        break;
      case 219:
        a = 22;
        break;
      case 220:
        a = 150;
        break;
      case 221:
        a = 193;
        break;
      case 222:
        a = 134;
        break;
      case 223:
        a = 176;
        break;
      case 224:
        a = 77;
        break;
      case 225:
        a = 1;
        break;
      case 226:
        a = 16;
        break;
      case 227:
        a = 113;
        break;
      case 228:
        a = 53;
        break;
      case 229:
        a = 43;
        break;
      case 230:
        a = 4;
        break;
      case 231:
        a = 78;
        break;
      case 232:
        a = 255;
        break;
      case 233:
        a = 240;
        break;
      case 234:
        a = 221;
        break;
      case 235:
        a = 69;
        break;
      case 236:
        a = 168;
        break;
      case 237:
        a = 146;
        break;
      case 238:
        a = 224;
        break;
      case 239:
        a = 107;
        break;
      case 240:
        a = 239;
        break;
      case 241:
        a = 251;
        break;
      case 242:
        a = 121;
        break;
      case 243:
        a = 44;
        break;
      case 244:
        a = 105;
        break;
      case 245:
        a = 15;
        break;
      case 246:
        a = 208;
        break;
      case 247:
        a = 254;
        break;
      case 248:
        a = 133;
        break;
      case 249:
        a = 98;
        break;
      case 250:
        a = 42;
        break;
      case 251:
        a = 87;
        break;
      case 252:
        a = 184;
        break;
      case 253:
        a = 80;
        break;
      case 254:
        a = 129;
        break;
      default:
        a = 159;
        break;
    }

    // The low seed byte minus a, wrapped into 0..255. For seed -17070, the 16-bit value is 0xBD52,
    // so the low byte is 82; with a = 100 that gives -18, wrapped to 238.
    lo = (seed & 0xFF) - a;
    lo = (lo < 0) ? (lo + 256) : (lo);

    // The high byte works the same way: 0xBD is 189, and 189 - 100 = 89. Masking with 0xFFFF first
    // keeps a negative seed's sign bits out of the shift.
    hi = ((seed & 0xFFFF) >>> 8) - a;
    hi = (hi < 0) ? (hi + 256) : (hi);

    // Even positions use the lo key and odd positions the hi key; the selector character at
    // position 0 is decoded too and becomes part of the result.
    for (i = 0; i < chars.length; i++) {
      if (i % 2 == 0) {
        chars[i] = (char) (chars[i] ^ lo);
        // Rotates the key right by three within eight bits, then mixes in the character just
        // decoded, so each key depends on earlier output. For example, 0x52 rotates to 0x4A before
        // that XOR.
        lo = ((lo >>> 3 | lo << 5) ^ chars[i]) & 0xFF;
      } else {
        chars[i] = (char) (chars[i] ^ hi);
        hi = ((hi >>> 3 | hi << 5) ^ chars[i]) & 0xFF;
      }
    }

    // Interned and cached, so later calls with the same hash return the same instance without
    // recomputing.
    decodedStrings[hash] = new String(chars).intern();

    return decodedStrings[hash];
  }

}
