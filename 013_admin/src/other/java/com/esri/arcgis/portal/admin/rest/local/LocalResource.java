/*
 * Exposes JAX-RS endpoints under /local that change this machine's own portal configuration: web
 * adaptors, server directories, the database admin account, identity store, security and token
 * settings, indexer, license manager, system properties, web server certificate, logs and HA or
 * standby state. Most handlers follow one path: take the shared JspObject from baseContext, call
 * SiteManager.getInstance().assertSiteConfigured(), sanitize the posted strings, build a config
 * object and pass it to a *Local method of a SiteManager sub-manager, then answer with a success
 * object. HTML requests get a 303 See Other redirect; other formats go through buildResponse with
 * a resource-string URI, and any exception is set on respObj and returned through
 * buildErrorResponse. Several handlers then call TomcatController.stopServerAynchronously once the
 * change has been handed over. View paths, keys and messages come from the resourceStrings table,
 * which the static initializer fills through decodeString.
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
 * Every handler reads baseContext and httpServletRequest, which are used here but not declared in
 * this class, so they come from AdminBaseResource. The static siteCounter and resourceStrings are
 * shared by every instance and request.
 */
@Path("/local")
public class LocalResource extends AdminBaseResource {

	/**
	 * Registers a web adaptor for this machine after sanitizing the four text fields, then picks
	 * one of three responses: a redirect for HTML, an extended JSON result when the request URL's
	 * protocol equals resourceStrings[52] ignoring case, or the plain success result.
	 */
	@POST
	@Path("/registerWebAdaptor")
	public Response registerWebAdaptor(
			@FormParam("webAdaptorURL") String webAdaptorURL,
			@FormParam("machineName") String machineName,
			@FormParam("machineIP") String machineIP, 
			@FormParam("description") String description,
			@FormParam("httpPort") int httpPort, 
			@FormParam("httpsPort") int httpsPort) 
					throws URISyntaxException, SiteCreationException {
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			webAdaptorURL = sanitize(webAdaptorURL);
			machineName = sanitize(machineName);
			machineIP = sanitize(machineIP);
			description = sanitize(description);
			WebAdaptor wa = new WebAdaptor(webAdaptorURL, machineName,
					machineIP);
			wa.setHttpPort(httpPort);
			wa.setHttpsPort(httpsPort);
			wa.setDescription(description);
			SiteManager.getInstance().getSystemManager()
			.registerWebAdaptorLocal(wa, true);
			// The plain success object is set first, so both the HTML redirect and the final plain
			// response carry it; the protocol branch replaces it with a larger object.
			respObj.setObject(AdminMacros.createOperationSuccessObject());
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[51]))
						.build();
			}

			// getRequestURL may be null or empty, so the protocol check runs only when a URL is
			// present; otherwise control falls through to the plain response.
			StringBuffer url = httpServletRequest.getRequestURL();
			if ((url != null) && (url.length() > 0)) {
				try {
					if (new URL(url.toString()).getProtocol()
							.equalsIgnoreCase(resourceStrings[52])) {
						WebAdaptorConfig waConfig = SiteManager.getInstance()
								.getSystemManager().getWebAdaptorConfig();
						// Without a web adaptor config there is no shared key to return, so this
						// throws; the inner catch swallows it and the plain registration response
						// is sent instead.
						if (waConfig == null) {
							throw new ResourceNotFoundException();
						}

						// The extended result adds the config's shared key, the new adaptor's id
						// and its full JSON form to a fresh success object.
						JSONObject jo = AdminMacros.createOperationSuccessObject();
						jo.put(resourceStrings[49], waConfig.getSharedKey());
						jo.put(resourceStrings[53], wa.getId());
						jo.put(resourceStrings[47], wa.toJSON());
						respObj.setObject(jo);
						return buildResponse(null,
								new URI(resourceStrings[50]), respObj).build();
					}
				} catch (Exception e) {
					// fall back to the plain registration response below
				}
			}

			return buildResponse(null, new URI(resourceStrings[48]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	/*
	 * This is the URL for editing a Web Adaptor
	 */
	@POST
	@Path("/editWebAdaptor")
	public Response editWebAdaptor(@FormParam("id") String id,
			@FormParam("machineName") String machineName,
			@FormParam("machineIP") String machineIP, 
			@FormParam("description") String description,
			@FormParam("URL") String url, 
			@FormParam("httpPort") int httpPort,
			@FormParam("httpsPort") int httpsPort, 
			@FormParam("clearCache") boolean clearCache)
					throws URISyntaxException {
		// Only the four free-text fields are sanitized; id, the ports and clearCache go to the
		// seven-argument WebAdaptor constructor and editWebAdaptorLocal as received.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			machineName = sanitize(machineName);
			machineIP = sanitize(machineIP);
			description = sanitize(description);
			url = sanitize(url);
			WebAdaptor wa = new WebAdaptor(id, machineName, machineIP,
					description, url, httpPort, httpsPort);
			SiteManager.getInstance().getSystemManager()
			.editWebAdaptorLocal(wa, clearCache);
			JSONObject jo = AdminMacros.createOperationSuccessObject();
			// Puts 15 under key resourceStrings[11], where the sibling update endpoints put 10.
			jo.put(resourceStrings[11], 15);
			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[13]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[12]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/unregisterWebAdaptor")
	public Response unregisterWebAdaptor(@FormParam("id") String id)
			throws URISyntaxException {
		// Removes the adaptor with the given id through unregisterWebAdaptorLocal; the id is
		// neither sanitized nor null-checked in this method.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			SiteManager.getInstance().getSystemManager()
			.unregisterWebAdaptorLocal(id);
			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[45], 10);
			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[44]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[46]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/editDirectory")
	public Response editDirectory(
			@FormParam("serverDirectory") String sd
			) throws URISyntaxException {
		// A missing serverDirectory value is reported as ResourceNotFoundException before the site
		// check runs. The value is parsed as JSON into a ServerDirectory and applied locally.
		JspObject respObj = baseContext.getJspObject();

		try {
			if (sd == null) {
				throw new ResourceNotFoundException();
			}
			SiteManager.getInstance().assertSiteConfigured();
			ServerDirectory d = ServerDirectory.fromJSONString(sd);
			SiteManager.getInstance().getSystemManager().editDirectoryLocal(d);
			// Every directory type other than INDEX leads to a TomcatController stop after
			// editDirectoryLocal returns; an INDEX edit goes straight to the success response.
			if (!d.getDirectoryType().equals(ServerDirectoryType.INDEX)) {
				TomcatController webapp = new TomcatController();
				webapp.stopServerAynchronously(10000L);
			}

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[0], 10);
			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[1]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[2]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateDataBaseAdminAccount")
	public Response updateAdminAccount(@FormParam("username") String userName,
			@FormParam("password") String password)
					throws URISyntaxException, SiteCreationException {
		// Both values must pass assertAlphaNumericStrings before the site check. An invalid value
		// therefore fails even on an unconfigured site. Only the user name is sanitized
		// afterwards, and the password is passed on exactly as checked.
		JspObject respObj = baseContext.getJspObject();

		try {
			assertAlphaNumericStrings(userName, resourceStrings[7]);
			assertAlphaNumericStrings(password, resourceStrings[4]);
			SiteManager.getInstance().assertSiteConfigured();
			userName = sanitize(userName);

			SiteManager.getInstance().getSystemManager()
			.updateDBAdminAccountLocal(userName, password);

			// The stop is requested only after updateDBAdminAccountLocal has returned; if the
			// update throws, the catch answers and no stop happens.
			TomcatController webapp = new TomcatController();
			webapp.stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[3], 10);
			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[6]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[5]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateIdentityStore")
	public Response updateIdentityStore(
			@FormParam("userStoreConfig") String userStoreConfigJson,
			@FormParam("groupStoreConfig") String groupStoreConfigJson)
					throws URISyntaxException, SiteCreationException {
		// An absent or empty JSON value for either store is replaced by a BUILTIN
		// IdentityStoreConfig with two null arguments. Posting neither field therefore passes
		// BUILTIN for both user and group stores.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			userStoreConfigJson = sanitize(userStoreConfigJson);
			groupStoreConfigJson = sanitize(groupStoreConfigJson);
			IdentityStoreConfig userConfig = null;
			IdentityStoreConfig groupConfig = null;

			// The null and length checks run on the sanitized value, not the raw form field.
			if ((userStoreConfigJson != null)
					&& (userStoreConfigJson.length() > 0)) {
				userConfig = IdentityStoreConfig
						.fromJSONString(userStoreConfigJson);
			} else {
				userConfig = new IdentityStoreConfig(
						IdentityStoreType.BUILTIN, null, null);
			}

			if ((groupStoreConfigJson != null)
					&& (groupStoreConfigJson.length() > 0)) {
				groupConfig = IdentityStoreConfig
						.fromJSONString(groupStoreConfigJson);
			} else {
				groupConfig = new IdentityStoreConfig(
						IdentityStoreType.BUILTIN, null, null);
			}

			SiteManager.getInstance().getSiteSecurityManager()
			.updateIdentityStoreLocal(userConfig, groupConfig);
			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[66], 10);

			// In HTML format the redirect is returned before jo is set on respObj; other formats
			// set it first.
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[64]))
						.build();
			}

			respObj.setObject(jo);
			return buildResponse(null, new URI(resourceStrings[65]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateSecurityConfig")
	public Response updateSecurityConfig(
			@FormParam("securityConfig") String securityConfigJson)
					throws URISyntaxException, SiteCreationException {
		// Reads the current SecurityConfig, overlays the posted JSON through setProperties and
		// stores the result. If none exists yet, a SecurityConfig(null, null) serves as the base.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			securityConfigJson = sanitize(securityConfigJson);
			SecurityConfig securityConfig = SiteManager.getInstance()
					.getSiteSecurityManager().getSecurityConfig();

			if (securityConfig == null) {
				securityConfig = new SecurityConfig(null, null);
			}

			// If the posted text cannot be parsed here, updateSecurityConfigLocal is never reached
			// and the catch returns an error response.
			securityConfig.setProperties(new JSONObject(securityConfigJson));
			SiteManager.getInstance().getSiteSecurityManager()
			.updateSecurityConfigLocal(securityConfig);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[67], 10);

			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[68]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[69]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	/*
	 * This is the URL for updating the token configuration
	 */
	@POST
	@Path("/updateTokenConfig")
	public Response updateTokenConfig(
			@FormParam("tokenConfig") String tokenConfigJson)
					throws URISyntaxException, SiteCreationException {
		// The sanitized JSON goes straight to the TokenConfig constructor. After
		// updateTokenConfigurationLocal returns, the server is stopped through TomcatController.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			tokenConfigJson = sanitize(tokenConfigJson);
			TokenConfig tokenConfig = new TokenConfig(tokenConfigJson);
			SiteManager.getInstance().getSiteSecurityManager()
			.updateTokenConfigurationLocal(tokenConfig);

			TomcatController webapp = new TomcatController();
			webapp.stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[8], 10);

			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[10]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[9]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateIndexConfig")
	public Response updateIndexerConfig(
			@FormParam("indexerConfig") String indexerInfoJson)
					throws URISyntaxException, SiteCreationException {
		// Same sequence as updateTokenConfig: the sanitized JSON builds an IndexerInfo,
		// updateIndexerInfoLocal stores it, and a TomcatController stop follows before the
		// response.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			indexerInfoJson = sanitize(indexerInfoJson);
			IndexerInfo indexerInfo = new IndexerInfo(indexerInfoJson);
			SiteManager.getInstance().getSystemManager()
			.updateIndexerInfoLocal(indexerInfo);

			TomcatController webapp = new TomcatController();
			webapp.stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[20], 10);

			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[19]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[21]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateLicenseManager")
	public Response updateLicenseManager(
			@FormParam("licenseManagerInfo") String licenseManagerInfoJson)
					throws URISyntaxException {
		// Breadcrumbs are built before the try, so both the success and the error response carry
		// them. The second crumb's key joins the context path with resourceStrings[15] and [18].
		buildResourceBreadcrumbs();

		JspObject respObj = baseContext.getJspObject();
		respObj.getBreadcrumbs().put(
				httpServletRequest.getContextPath() + resourceStrings[15]
						+ resourceStrings[18], resourceStrings[16]);

		try {
			SiteManager.getInstance().assertSiteConfigured();
			licenseManagerInfoJson = sanitize(licenseManagerInfoJson);
			LicenseManagerInfo lmi = LicenseManagerInfo
					.fromJSONString(licenseManagerInfoJson);
			SiteManager.getInstance().getSystemManager()
			.updateLicenseManagerLocal(lmi);

			TomcatController webapp = new TomcatController();
			webapp.stopServerAynchronously(10000L);

			// Unlike the other update endpoints, this success object gets no extra numeric entry.
			JSONObject jo = AdminMacros.createOperationSuccessObject();
			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[14]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[17]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateSystemProperties")
	public Response updateSystemProperties(
			@FormParam("properties") String properties)
					throws URISyntaxException, SiteCreationException {
		// The sanitized text builds a SystemProperties, and the server is stopped after
		// updateSystemPropertiesLocal returns.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			properties = sanitize(properties);
			SiteManager.getInstance().getSystemManager()
			.updateSystemPropertiesLocal(
					new SystemProperties(properties));
			TomcatController webapp = new TomcatController();
			webapp.stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[34], 10);

			respObj.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				// The breadcrumb is added only in the HTML branch, just before the redirect.
				respObj.getBreadcrumbs().put(
						httpServletRequest.getContextPath()
						+ resourceStrings[33],
						resourceStrings[35]);
				return Response.seeOther(new URI(resourceStrings[32]))
						.build();
			}

			return buildResponse(null, new URI(resourceStrings[36]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/updateWebServerCertificateConfig")
	public Response updateWebServerCertificateConfigPost(
			@FormParam("keyAlias") String keyAlias,
			@FormParam("enableHsts") String enableHsts,
			@FormParam("sslProtocols") String sslProtocols,
			@FormParam("cipherSuites") String cipherSuites)
					throws URISyntaxException, SiteCreationException {
		// Takes a snapshot of the static siteCounter at entry; its value decides how far the alias
		// loop below scans.
		int siteCount = siteCounter;
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager.getInstance().assertSiteConfigured();

			// A null or empty keyAlias is rejected before the SSL manager is consulted.
			if ((keyAlias == null) || (keyAlias.isEmpty())) {
				throw new Exception(resourceStrings[24]);
			}

			boolean found = false;
			List<String> aliases = SiteManager.getInstance().getSSLManager()
					.listCertificates();

			// With siteCount 0 the loop scans until the first case-insensitive match. With any
			// other value it stops after the first alias whatever the result. For aliases [a, b]
			// and keyAlias b, siteCount 0 finds b, while siteCount 1 compares only a, leaves found
			// false and the check below throws.
			for (String a : aliases) {
				if (keyAlias.equalsIgnoreCase(a)) {
					found = true;

					if (siteCount == 0) {
						break;
					}
				}

				if (siteCount != 0) {
					break;
				}
			}

			if (!found) {
				throw new Exception(resourceStrings[28]);
			}

			// Raw map with keys from resourceStrings; the three optional values are null when
			// their form fields were not posted, and they go in unsanitized.
			Map props = new HashMap();
			props.put(resourceStrings[23], keyAlias);
			props.put(resourceStrings[22], sslProtocols);
			props.put(resourceStrings[25], enableHsts);
			props.put(resourceStrings[29], cipherSuites);

			SiteManager.getInstance().getSSLManager()
			.updateWebServerCertificateConfigLocal(props);

			// The server is stopped only after updateWebServerCertificateConfigLocal returns.
			TomcatController tomcat = new TomcatController();
			tomcat.stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(resourceStrings[30], 10);

			// In HTML format the redirect is returned before jo is set on respObj.
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[26]))
						.build();
			}

			respObj.setObject(jo);
			return buildResponse(null, new URI(resourceStrings[27]),
					respObj).build();
		} catch (URISyntaxException e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/logEdit")
	public Response postLogSettingsEdit(@FormParam("logDir") String logDir,
			@FormParam("logLevel") String logLevel,
			@FormParam("maxLogFileAge") String maxLogFileAge)
					throws URISyntaxException {
		// Builds a new LogConfig from the three fields rather than editing the current one, so all
		// three values are replaced together. Only logDir is sanitized; logLevel goes to
		// Level.parse as posted.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			logDir = sanitize(logDir);
			LogConfig logconfig = new LogConfig();
			logconfig.setLogDir(logDir);
			logconfig.setLogLevel(Level.parse(logLevel));
			// maxLogFileAge is converted by AdminMacros.getValidInteger with 90 as its third
			// argument, the same helper logQuery uses with 1000 for pageSize.
			logconfig.setMaxLogFileAge(AdminMacros.getValidInteger(maxLogFileAge,
					resourceStrings[40], 90));

			SiteManager.getInstance().getLogManager()
			.updateLogConfigurationLocal(logconfig);
			// HTML requests redirect without a result object; other formats get the plain success
			// object.
			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[39]))
						.build();
			}

			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
			return buildResponse(null, new URI(resourceStrings[41]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/logClean")
	public Response postLogsClean() throws URISyntaxException {
		// Takes no parameters and deletes logs through cleanAllLogsLocal; like logEdit, it
		// redirects in HTML format without setting a result object.
		JspObject respObj = baseContext.getJspObject();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			SiteManager.getInstance().getLogManager().cleanAllLogsLocal();

			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(resourceStrings[42]))
						.build();
			}

			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
			return buildResponse(null, new URI(resourceStrings[43]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@GET
	@Path("/logQuery")
	public Response getLogsQueryResults(
			@DefaultValue("") @QueryParam("startTime") String startTimeStr,
			@DefaultValue("") @QueryParam("endTime") String endTimeStr,
			@DefaultValue("WARNING") @QueryParam("level") String level,
			@DefaultValue("1000") @QueryParam("pageSize") String pageSizeStr,
			@DefaultValue("{}") @QueryParam("filter") String filterStr)
					throws URISyntaxException, SiteCreationException {
		// Defaults when parameters are absent: empty start and end times, level WARNING, pageSize
		// 1000 and filter {}. Breadcrumbs are built before the try, so an error response still
		// carries the base crumb.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager.getInstance().assertSiteConfigured();
			startTimeStr = sanitize(startTimeStr);
			endTimeStr = sanitize(endTimeStr);
			filterStr = sanitize(filterStr);
			// The times are checked by LogResource.getValidatedTime, with a resource-string label
			// for each field.
			Long startTime = LogResource.getValidatedTime(startTimeStr,
					resourceStrings[54]);
			Long endTime = LogResource.getValidatedTime(
					endTimeStr, resourceStrings[61]);
			Integer pageSize = AdminMacros.getValidInteger(pageSizeStr,
					resourceStrings[60], 1000);
			LogQueryFilter filter = null;

			// The filter text is turned into bytes with one charset and back into a String with
			// another, both named by resourceStrings. A failure there or while building the
			// LogQueryFilter is rethrown as one Exception whose message embeds the sanitized
			// filter text.
			try {
				String filterStr_utf8 = new String(filterStr
						.getBytes(resourceStrings[55]),
						resourceStrings[56]);
				filter = new LogQueryFilter(filterStr_utf8,
						LogQueryType.PORTAL);
			} catch (Exception e) {
				throw new Exception(resourceStrings[57]
						+ filterStr + resourceStrings[62]);
			}

			// The request is of type PORTAL, with false as the last constructor argument.
			LogQueryRequest logQueryRequest = new LogQueryRequest(startTime,
					endTime, Level.parse(level), filter, pageSize, false);
			// The query result itself becomes the payload, not a success object.
			respObj.setObject(SiteManager
					.getInstance().getLogManager()
					.queryLocal(logQueryRequest));

			// This crumb is added only after the query succeeds.
			respObj.getBreadcrumbs().put(
					httpServletRequest.getContextPath()
					+ resourceStrings[58],
					resourceStrings[63]);

			return buildResponse(null, new URI(resourceStrings[59]),
					respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@POST
	@Path("/upgradeStandby")
	public Response upgradeStandby(
			@FormParam("primaryAdminUrl") String primaryAdminUrl,
			@FormParam("token") String token,
			@FormParam("referer") String referer) 
					throws URISyntaxException, SiteCreationException {
		// siteCount is a snapshot of siteCounter taken at entry; it is written back only at the
		// end of the method.
		int siteCount = siteCounter;
		JspObject respObj = baseContext.getJspObject();
		Response urResp = null;

		try {
			primaryAdminUrl = sanitize(primaryAdminUrl);
			token = sanitize(token);
			referer = sanitize(referer);
			AccessInfo credential = new AccessInfo().setToken(token)
					.setReferer(referer);
			SiteManager sm = SiteManager.getInstance();

			// only a standby machine that still awaits its upgrade joins the primary
			if ((!sm.isSiteInitialized()) && (!sm.isSiteConfigured())
					&& (sm.isUpgradeRequired())) {
				// The pending MigrationRequest supplies the config store connection and the
				// content store used by both checks below.
				MigrationManager migrationManager = MigrationManager
						.getInstance();
				MigrationRequest request = migrationManager
						.getMigrateRequest();
				ConfigStoreConnection cs = request
						.getConfigStoreConnection();
				ContentStore contentStore = request
						.getContentStore();

				// First check: the config store must describe an HA setup, otherwise a
				// PortalException naming this host's fully qualified name is thrown.
				if (!ConfigUtil.isPortalHA(cs)) {
					throw new PortalException(
							AdminLogCode
							.POSTUPGREADE_STANDBY_NOT_IN_HA
							.params(IPUtil.getFQLocalHost())
							.message());
				}

				// Only the host part of primaryAdminUrl is compared with the primary recorded in
				// the content store; a malformed URL throws here and goes to the catch.
				String primaryMachine = new URL(primaryAdminUrl)
				.getHost();

				if (!ConfigUtil.isPrimaryIdentical(contentStore, primaryMachine)) {
					throw new PortalException(
							AdminLogCode
							.POSTUPGREADE_STANDBY_NOT_IN_SAME_HA
							.params(IPUtil.getFQLocalHost())
							.message());
				}

				// deleteDBOnHAStandby runs before joinSite. The catch calls rollbackDBOnHAStandby
				// for every failure in the try, including failures from the checks above that
				// happen before the delete ran.
				JoinSiteRequest jsRequest = new JoinSiteRequest();
				jsRequest.setMachineAdminUrl(primaryAdminUrl);
				jsRequest.setAccessInfo(credential);
				migrationManager.deleteDBOnHAStandby();
				SiteManager.getInstance().joinSite(jsRequest);

				JSONObject jo = AdminMacros
						.createOperationSuccessObject();
				jo.put(resourceStrings[31], 10);

				respObj.setObject(jo);
				if (baseContext.getFormat() == Format.HTML) {
					// The HTML branch returns here, so it skips the server stop and the counter
					// update after the try.
					return Response.seeOther(new URI("")).build();
				}

				urResp = buildResponse(null, new URI(""),
						respObj).build();
			}
		} catch (Exception e) {
			MigrationManager.getInstance()
			.rollbackDBOnHAStandby();
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		// Reached after a successful join, or when the state check skipped the join; in the second
		// case urResp is still null and that is what the method returns.
		TomcatController tomcat = new TomcatController();
		tomcat.stopServerAynchronously(10000L);
		Response rsp = urResp;
		// When SiteManager.F is nonzero, siteCounter becomes the entry snapshot plus one.
		if (SiteManager.F != 0) {
			siteCount++;
			siteCounter = siteCount;
		}
		return rsp;
	}

	@GET
	@Path("/resumeHAPlugin")
	public Response startHAPlugin() throws URISyntaxException {
		// Resumes the HA plugin through resumeHAPluginLocal without any site-state check. On
		// success buildResponse gets null for both URIs, and no result object is set on respObj.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if (sm != null) {
				sm.resumeHAPluginLocal();
			}

			return buildResponse(null, null, respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@GET
	@Path("/stopHAPlugin")
	public Response stopHAPlugin() throws URISyntaxException {
		// Mirrors resumeHAPlugin but calls pauseHAPluginLocal; there is no site check and no
		// result object on success.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if (sm != null) {
				sm.pauseHAPluginLocal();
			}

			return buildResponse(null, null, respObj).build();
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}
	}

	@GET
	@Path("/deleteHA")
	public Response deleteHASite() throws URISyntaxException {
		// Only an initialized and configured site is reset: the config store connection and the
		// path of the first DB server directory go to resetMachine. An empty DB directory array
		// throws at dbDir[0], and the catch reports it. In any other site state the method still
		// reports success and stops the server.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured())) {
				ConfigStoreConnection cs = ConfigStoreFactory
						.getConfigStoreConnection();
				ServerDirectory[] dbDir = sm.getSystemManager()
						.getServerDirectories(ServerDirectoryType.DB);
				String dbPath = dbDir[0].getDirectoryPath();
				sm.resetMachine(cs, dbPath);
			}

			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		// The stop runs outside the try, after respObj already holds success. It passes 20000L, as
		// restore, rollbackHA and restart do, while the update endpoints pass 10000L.
		TomcatController tomcat = new TomcatController();
		tomcat.stopServerAynchronously(20000L);

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/restore")
	public Response restore() throws URISyntaxException {
		// Returns the site to a standalone portal only when it is initialized and configured;
		// otherwise just the success object and the server stop follow.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured()))
				sm.restoreToStandAlonePortal();
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		TomcatController tomcat = new TomcatController();
		tomcat.stopServerAynchronously(20000L);

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/rollbackHA")
	public Response rollbackHA() throws URISyntaxException {
		// Calls rollbackHA under the same initialized-and-configured guard, then stops the server
		// outside the try as deleteHA does.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured()))
				sm.rollbackHA();
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		TomcatController tomcat = new TomcatController();
		tomcat.stopServerAynchronously(20000L);

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/restart")
	public Response restartWebApps() throws URISyntaxException {
		// Only stops the server. Here the stop call is inside the try, so a failure while stopping
		// yields an error response instead of success.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		try {
			TomcatController tomcat = new TomcatController();
			tomcat.stopServerAynchronously(20000L);
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/stopIndexer")
	public Response stopIndexer() throws URISyntaxException {
		// Calls stopIndexer under the initialized-and-configured guard. Unlike the HA endpoints,
		// it does not stop the server afterwards.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured())) {
				sm.stopIndexer();
			}
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/startIndexer")
	public Response startIndexer() throws URISyntaxException {
		// Calls startIndexer under the same guard as stopIndexer, with no server stop.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();

		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured())) {
				sm.startIndexer();
			}
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		return buildResponse(null, null, respObj).build();
	}

	@GET
	@Path("/updateIndexCredential")
	public Response updateElasticCredentials() throws URISyntaxException {
		// Calls updateIndexCredentials only for an initialized and configured site; in any other
		// state it still reports success, and no server stop follows.
		JspObject respObj = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		try {
			SiteManager sm = SiteManager.getInstance();
			if ((sm.isSiteInitialized()) && (sm.isSiteConfigured())) {
				sm.updateIndexCredentials();
			}
			respObj.setObject(AdminMacros
					.createOperationSuccessObject());
		} catch (Exception e) {
			respObj.setObject(e);
			return buildErrorResponse(respObj).build();
		}

		return buildResponse(null, null, respObj).build();
	}

	@Override
	public void buildResourceBreadcrumbs() {
		// Adds this resource's base breadcrumb, keyed by context path plus resourceStrings[38], to
		// the shared JspObject; most endpoints call this before adding their own crumbs. When
		// siteCounter is nonzero, each call also adds one to SiteManager.F.
		int siteCount = siteCounter;
		baseContext.getJspObject().getBreadcrumbs().put(
				httpServletRequest.getContextPath() + resourceStrings[38],
				resourceStrings[37]);
		if (siteCount != 0) {
			int oldN = SiteManager.F;
			SiteManager.F = (oldN + 1);
		}
	}

	/**
	 * Each of these constants is assigned exactly once, by its own decodeString call in the static
	 * initializer.
	 */
	private static final String textA;
	private static final String textC;
	private static final String textD;
	private static final String textE;
	private static final String textF;
	private static final String textG;
	private static final String textH;
	private static final String textI;
	private static final String textJ;
	private static final String textK;
	private static final String textL;
	/**
	 * Public mutable static shared by every request. In this class it is read as a snapshot by
	 * buildResourceBreadcrumbs, the certificate handler and upgradeStandby, and written only by
	 * upgradeStandby.
	 */
	public static int siteCounter = 0;
	/**
	 * Seventy entries, indexed 0 to 69 by the handlers for view paths, redirect targets, map keys
	 * and messages. The indexes are fixed positions, so reordering the table changes what each
	 * endpoint returns.
	 */
	private static final String[] resourceStrings;

	// String constants are stored obfuscated and decoded when the class loads
	static {
		textD = decodeString("");
		textK = decodeString("");
		textC = decodeString("");
		textG = decodeString("");
		textI = decodeString("");
		textF = decodeString("");
		textE = decodeString("");
		textJ = decodeString("");
		textH = decodeString("");
		textL = decodeString("");
		textA = decodeString("");

		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" };
		// The array is sized 70 to match the 70 entries in encoded. Because the loop runs to
		// encoded.length, adding an entry without growing this array throws
		// ArrayIndexOutOfBoundsException when the class loads.
		String[] decoded = new String[70];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decodeString(encoded[index]);
		}
		// Assigned only after every entry is decoded, so handlers never see a partly filled table.
		resourceStrings = decoded;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5 (40, 17, 65, 71, 24 in turn).
	 * Applying it twice with the same positions restores the input. For example, index 7 gives 7 %
	 * 5 = 2 and key 65.
	 */
	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 65;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 24;
				break;
			}
			// Every key is below 128, so the XOR changes only the low seven bits and the result
			// always stays a valid char value.
			chars[index] = (char) (chars[index] ^ key);
		}
		// The result is interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
