/*
 * Serves JAX-RS endpoints under /local that read or change this machine's settings: web adaptors,
 * server directories, the database account, identity, security, token, indexer, license and system
 * settings, SSL certificates, logs, the sharing cache, HA standby and reset, and the indexer. Most
 * handlers take the request's JspObject, call assertSiteConfigured, sanitize string inputs and
 * call a manager method whose name ends in Local. HTML requests then get a 303 redirect, other
 * formats go through buildResponse, and any exception goes to buildErrorResponse. Literal text
 * comes from decodeString, backed by tables the static block fills. A static stringTable, set by
 * buildResourceBreadcrumbs, makes several loops stop early.
 */
package com.esri.arcgis.portal.admin.rest.local;

import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.discovery.json.JSONArray;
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
import com.esri.arcgis.portal.admin.core.security.SSLConfig;
import com.esri.arcgis.portal.admin.core.security.SSLManager;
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
import com.esri.arcgis.portal.util.TomcatUtil;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

/**
 * Every handler works on the one JspObject that baseContext returns for the current request.
 * Handlers that call buildResourceBreadcrumbs may change the static stringTable, so whether a
 * handler reads getStringTable before or after that call decides which table state it sees.
 */
@Path("/local")
public class LocalResource extends AdminBaseResource {

    
    /**
     * Read from the LicenseManager singleton when this resource instance is constructed. Only
     * updateLicenseManager uses it, to choose breadcrumbs and its response target, so a license
     * type change is seen only by instances created after the change.
     */
    private boolean userLicensed = LicenseManager.getInstance().isUserLicenseType();
	// Decoded once while the class initializes.
	private static final String firstPreloaded;
	/**
	 * These constants are assigned at the end of the static block from decodeString calls. Each
	 * call also stores its result in decodedStrings, so any later call with the same first
	 * argument gets the cached text.
	 */
	private static final String seventhPreloaded;
	private static final String secondPreloaded;
	private static final String thirdPreloaded;
	private static final String ninthPreloaded;
	private static final String eleventhPreloaded;
	private static final String thirteenthPreloaded;
	private static final String twelfthPreloaded;
	private static final String eighthPreloaded;
	private static final String tenthPreloaded;
	private static final String fifthPreloaded;
	private static final String sixthPreloaded;
	private static final String fourthPreloaded;

	/**
	 * Shared by every instance and every request thread. It is null after class initialization and
	 * becomes a five-slot array when buildResourceBreadcrumbs sees
	 * AdminLogCode.isResetRequested(). Handlers in this class test only whether it is null and
	 * never read its contents.
	 */
	private static String[] stringTable = null;
	
	/**
	 * Holds the masked segments the static block cuts out, indexed by the slot number decodeString
	 * derives from its first argument. Slots past the last segment stay null.
	 */
	private static final String[] encodedStrings;
	
	/**
	 * Cache with the same 100 slots as encodedStrings. decodeString fills a slot the first time
	 * that index is requested and returns the slot's value on every later request for it.
	 */
	private static final String[] decodedStrings;
	
	/**
	 * Builds encodedStrings by cutting two source strings into length-prefixed segments and
	 * XOR-masking every character, then creates the empty cache and fills the thirteen preloaded
	 * constants. The preload calls must come after encodedStrings and decodedStrings are assigned,
	 * because decodeString reads both arrays and would throw NullPointerException before that.
	 */
	static
	{
		// At most 100 segments fit. A 101st would throw ArrayIndexOutOfBoundsException inside the
		// static initializer, and the class would then fail to initialize.
		String[] list = new String[100];
		int indx = 0;
		String str = "";
		int strLength = str.length();
		// The first source starts with a segment of length 6 and is masked around key 117. The
		// second source restarts with length 24 and key 7.
		int segmentLength = 6;
		int xorKey = 117;
		boolean secondPart = false;
		// Starting with a null table means loops that test it run to the end until a reset request
		// is first seen.
		setStringTable(null);
		// Starts at -1 because the loop increments j before it reads. Each later increment steps
		// over the length character that comes before a segment.
		int j = -1;
		while (true) {
			j++;
			// Math.min clips a segment at the end of the source, so a length that runs past the
			// end yields a shorter segment instead of a StringIndexOutOfBoundsException.
			char[] enc = str.substring(j, Math.min(j + segmentLength, strLength)).toCharArray();
			int i = 0;
			// Each segment is XOR-decoded with a mask that cycles over seven positions
			while (i < enc.length) {
				// i % 7 selects one of seven positions. Position 6 falls to the default, which
				// reuses the mask of position 0.
				int mask;
				switch (i % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 26;
						break;
				}
				// The effective key is xorKey XOR mask. With xorKey 117 and mask 26, each such
				// char is XORed with 111 (0x75 ^ 0x1A = 0x6F). In the second source, xorKey 7 with
				// mask 26 gives 29. XOR undoes itself, so applying the same key twice gives back
				// the input.
				enc[i] = (char) (enc[i] ^ (xorKey ^ mask));
				i++;
			}
			// Interning makes equal segments share one String instance.
			list[indx++] = new String(enc).intern();

			// The char after a segment holds the length of the next one
			j += segmentLength;
			// Example: a segment at index 0 with length 6 covers chars 0 to 5. j becomes 6,
			// charAt(6) becomes the next length L, and after the loop's j++ the next segment is
			// substring(7, 7 + L). Because a char is read as the length, one segment can be up to
			// 65535 chars long.
			if (j < strLength) {
				segmentLength = str.charAt(j);
				continue;
			}
			// When the first source runs out, the loop switches to the second source. When the
			// second runs out, the loop ends, so the loop makes exactly two passes.
			if (secondPart) {
				break;
			}
			str = "";
			strLength = str.length();
			segmentLength = 24;
			xorKey = 7;
			secondPart = true;
			j = -1;
		}
		// The whole 100-slot list is kept, including the trailing null slots, which decodeString
		// reads as empty input.
		encodedStrings = list;
		decodedStrings = new String[100];
		// Each preload decodes and caches one slot. The first argument of each call must map to an
		// index below 100.
		firstPreloaded = decodeString(20557, 9190);
		secondPreloaded = decodeString(20533, 10440);
		thirdPreloaded = decodeString(20554, 24669);
		fourthPreloaded = decodeString(20577, 28912);
		fifthPreloaded = decodeString(20537, 26609);
		sixthPreloaded = decodeString(20597, 9944);
		seventhPreloaded = decodeString(20521, -27945);
		eighthPreloaded = decodeString(20552, 16380);
		ninthPreloaded = decodeString(20605, -3745);
		tenthPreloaded = decodeString(20603, 10459);
		eleventhPreloaded = decodeString(20606, 31758);
		twelfthPreloaded = decodeString(20582, -18467);
		thirteenthPreloaded = decodeString(20588, -5295);
	}
	
	/**
	 * Registers a web adaptor built from the form values. It returns a redirect, a plain success
	 * object, or, when the request URL's protocol matches a decoded protocol name, a success
	 * object that also holds the web adaptor config's shared key, the adaptor id and the adaptor's
	 * JSON. httpPort and httpsPort bind to ints. id and reindex are passed on without sanitize.
	 */
	@POST
	@Path("/registerWebAdaptor")
   public Response registerWebAdaptor(
		  @FormParam("webAdaptorURL")  String webAdaptorURL, 
		  @FormParam("machineName")  String machineName,  
		  @FormParam("machineIP")  String machineIP,  
		  @FormParam("description")   String description,  
		  @FormParam("httpPort")   int httpPort,  
		  @FormParam("httpsPort")   int httpsPort,
	      @FormParam("id")   String id,
	      @FormParam("reindex")   boolean reindex)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
						
			// Sanitizing happens only after the site check, so an unconfigured site is rejected
			// before any input is processed.
			webAdaptorURL = sanitize(webAdaptorURL);
			machineName = sanitize(machineName);
			machineIP = sanitize(machineIP);
			description = sanitize(description);
			
			// Only the URL, machine name and IP go through the constructor. Ports, description, id
			// and the reindex flag are set afterwards through setters.
			WebAdaptor webAdaptor = new WebAdaptor(
					webAdaptorURL, 
					machineName, 
					machineIP);

			webAdaptor.setHttpPort(httpPort);
			webAdaptor.setHttpsPort(httpsPort);
			webAdaptor.setDescription(description);
			webAdaptor.setId(id);
			webAdaptor.setReindex(reindex);
			
	        // registerWebAdaptorLocal receives true as its second argument. Registration finishes
	        // before any response is chosen, so a later failure while building the URI still
	        // leaves the adaptor registered.
	        SiteManager.getInstance().getSystemManager().registerWebAdaptorLocal(webAdaptor, true);

			// This is the default body. The protocol branch below replaces it with a fresh, larger
			// success object.
			jsp.setObject(AdminMacros.createOperationSuccessObject());
		
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20545, 15435));
				return Response.seeOther(uri).build();
			} else {
				// getRequestURL rebuilds the URL this request arrived on, so the protocol tested
				// below belongs to this request and not to the adaptor being registered.
				StringBuffer sb = httpServletRequest.getRequestURL();
				
				// Every exception in this block is caught and dropped, including the
				// ResourceNotFoundException for an absent WebAdaptorConfig and a malformed request
				// URL. Those cases fall through to the plain success response below.
				try {
				   if (sb != null && sb.length() > 0) {
						URL url = new URL(sb.toString());			
						
						if (url.getProtocol().equalsIgnoreCase(decodeString(20591, 7413))) {
							WebAdaptorConfig wac = 	SiteManager.getInstance().getSystemManager().getWebAdaptorConfig();
							if (wac == null) {
								throw new ResourceNotFoundException();
							}
							JSONObject json = AdminMacros.createOperationSuccessObject();
							// Only this branch puts the shared key into the reply.
							json.put(decodeString(20579, -20560), wac.getSharedKey());
							json.put(decodeString(20560, -21774), webAdaptor.getId());
							json.put(decodeString(20517, 27631), webAdaptor.toJSON());
							jsp.setObject(json);
							
							return buildResponse(null, new URI(decodeString(20551, 21146)), jsp).build();
						}
					}
				} catch (Exception e) {
					// Ignore
				}
				
				URI uri = new URI(decodeString(20515, -10683));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			// Any failure before a response is returned ends here, including a failed site check.
			// The exception itself becomes the JspObject's content for buildErrorResponse.
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
   }

	/**
	 * Replaces a registered adaptor's settings. It builds a WebAdaptor from the id and the form
	 * values and passes it, with clearCache, to editWebAdaptorLocal. The id is not sanitized, but
	 * the other strings are. The success object also carries the number 15 under a decoded key,
	 * where the sibling handlers store 10.
	 */
	@POST
	@Path("/editWebAdaptor")
   public Response editWebAdaptor(
		  @FormParam("id")  String id, 
		  @FormParam("machineName")  String machineName,  
		  @FormParam("machineIP")  String machineIP,  
		  @FormParam("description")   String description,  
		  @FormParam("URL")   String URL,  
		  @FormParam("httpPort")   int httpPort,  
		  @FormParam("httpsPort")   int httpsPort,
	      @FormParam("clearCache")   boolean clearCache)
			throws URISyntaxException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			machineName = sanitize(machineName);
			machineIP = sanitize(machineIP);
			description = sanitize(description);
			URL = sanitize(URL);

			WebAdaptor webAdaptor = new WebAdaptor(
					id,
					machineName, 
					machineIP, 
					description, 
					URL, 
					httpPort, 
					httpsPort);

            SiteManager.getInstance().getSystemManager().editWebAdaptorLocal(webAdaptor, clearCache);
				
			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 15);
			jsp.setObject(json);

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20525, 20197));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20515, -10683));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
   }



	/**
	 * Removes the adaptor with the posted id, which goes to unregisterWebAdaptorLocal as received.
	 * Its redirect target and render template come from the same decodeString calls that
	 * editWebAdaptor uses, so both methods land on the same pages.
	 */
	@POST
	@Path("/unregisterWebAdaptor")
   public Response unregisterWebAdaptor(
		   @FormParam("id")   String id)
			throws URISyntaxException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			SiteManager.getInstance().getSystemManager().unregisterWebAdaptorLocal(id);

			JSONObject json = AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			jsp.setObject(json);

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20525, 20197));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20515, -10683));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}		

   }
	
	/**
	 * Applies a server directory change sent as JSON through editDirectoryLocal. It then calls
	 * stopServerAynchronously unless the directory's type is INDEX.
	 */
	@POST
	@Path("/editDirectory")
	public Response editDirectory(@FormParam("serverDirectory") String sd)
			throws URISyntaxException {
		
		JspObject jsp = baseContext.getJspObject();

		try {

			// An absent form value is rejected before the site check, so this case returns an
			// error even on an unconfigured site.
			if (sd == null) {
				throw new ResourceNotFoundException();
			}

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			ServerDirectory directory = ServerDirectory.fromJSONString(sd);
			
			SiteManager.getInstance().getSystemManager().editDirectoryLocal(directory);

			// The stop is requested only after editDirectoryLocal returns, so a failed edit never
			// triggers it.
			if (!directory.getDirectoryType().equals(ServerDirectoryType.INDEX)) {
				TomcatController tc = new TomcatController();
				tc.stopServerAynchronously(10000L);
			}
	
			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			jsp.setObject(json);

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20594, 23121));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20586, -3110));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		
	}


	/**
	 * Changes the database admin credentials. Both values must pass assertAlphaNumericStrings
	 * before anything else. Then the site is checked, the username alone is sanitized,
	 * updateDBAdminAccountLocal runs, and a server stop is requested. The route says
	 * updateDataBaseAdminAccount while the Java method is updateAdminAccount.
	 */
	@POST
	@Path("/updateDataBaseAdminAccount")
	public Response updateAdminAccount(@FormParam("username") String username, 
	                                   @FormParam("password") String password)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			/* Validate username and password */
			assertAlphaNumericStrings(username, decodeString(20567, -16659));
			// Each check receives the value together with decoded text. A value that fails throws
			// before the site check runs, so bad input is reported even on an unconfigured site.
			assertAlphaNumericStrings(password, decodeString(20530, -7139));

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			// The password reaches updateDBAdminAccountLocal exactly as received; only the
			// username goes through sanitize.
			username = sanitize(username);
			
            SiteManager.getInstance().getSystemManager().updateDBAdminAccountLocal(username, password);

			// The stop is requested before the response is built, so the reply is produced after
			// the stop has been requested.
			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			jsp.setObject(json);

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20600, -2083));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20516, 29457));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Replaces the user and group identity store settings in a single call to
	 * updateIdentityStoreLocal. Each side is parsed from its JSON string when that string is
	 * non-empty. A null or empty side is sent as a BUILTIN store with null second and third
	 * arguments.
	 */
	@POST
	@Path("/updateIdentityStore")
	public Response updateIdentityStore(@FormParam("userStoreConfig") String userStoreConfig, 
	                                    @FormParam("groupStoreConfig") String groupStoreConfig)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			userStoreConfig = sanitize(userStoreConfig);
			groupStoreConfig = sanitize(groupStoreConfig);
			
			IdentityStoreConfig userStore = null;
			IdentityStoreConfig groupStore = null;
			if (userStoreConfig != null && userStoreConfig.length() > 0) {
				userStore = IdentityStoreConfig.fromJSONString(userStoreConfig);
			} else {
				userStore = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
			}

			if (groupStoreConfig != null && groupStoreConfig.length() > 0) {
				groupStore = IdentityStoreConfig.fromJSONString(groupStoreConfig);
			} else {
				groupStore = new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null);
			}
			
			SiteManager.getInstance().getSiteSecurityManager().updateIdentityStoreLocal(userStore, groupStore);
			
			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			// Only the non-HTML branch stores the success object on the JspObject, because the
			// HTML branch answers with a bare redirect.
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20568, -12015));
				return Response.seeOther(uri).build();
			} else {
				jsp.setObject(json);
				URI uri = new URI(decodeString(20544, -23504));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Applies posted properties to the current security config. It loads the existing
	 * SecurityConfig, or creates one with two null arguments when none exists, calls setProperties
	 * with the parsed JSON, and saves through updateSecurityConfigLocal. Malformed JSON throws
	 * from the JSONObject constructor and ends as an error response. No server stop is requested
	 * here.
	 */
	@POST
	@Path("/updateSecurityConfig")
	public Response updateSecurityConfig(@FormParam("securityConfig") String securityConfigJson)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			securityConfigJson = sanitize(securityConfigJson);
			
			SecurityConfig securityConfig = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
			if (securityConfig == null) {
				securityConfig = new SecurityConfig(null, null);
			}
			securityConfig.setProperties(new JSONObject(securityConfigJson));
			
			SiteManager.getInstance().getSiteSecurityManager().updateSecurityConfigLocal(securityConfig);
			
			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);

			jsp.setObject(json);
			
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20519, -28086));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20581, -18871));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Builds a TokenConfig directly from the sanitized string, saves it with
	 * updateTokenConfigurationLocal and requests a server stop. The key for the extra success
	 * value comes from a different decodeString call than the one most neighboring handlers use.
	 */
	@POST
	@Path("/updateTokenConfig")
	public Response updateTokenConfig(@FormParam("tokenConfig") String tokenConfig)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			tokenConfig = sanitize(tokenConfig);
			
			// If this constructor throws, nothing is saved and no stop is requested.
			TokenConfig tc = new TokenConfig(tokenConfig);
			
			SiteManager.getInstance().getSiteSecurityManager().updateTokenConfigurationLocal(tc);
			
			TomcatController tomcat = new TomcatController();
			tomcat.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20592, 13293), 10);
			jsp.setObject(json);
			
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20539, 650));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20556, -13926));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Wraps the sanitized string in an IndexerInfo, saves it through updateIndexerInfoLocal and
	 * requests a server stop. The route is updateIndexConfig.
	 */
	@POST
	@Path("/updateIndexConfig")
	public Response updateIndexerConfig(@FormParam("indexerConfig") String indexerConfig)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			indexerConfig = sanitize(indexerConfig);
			
			SiteManager.getInstance().getSystemManager().updateIndexerInfoLocal(new IndexerInfo(indexerConfig));

			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			jsp.setObject(json);

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20596, 19416));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20527, 22648));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Saves new license manager settings parsed from JSON and requests a server stop. Unlike the
	 * other update handlers, it builds breadcrumbs first. Both the extra breadcrumbs and the
	 * response target depend on userLicensed. The success object has no extra numeric value.
	 */
	@POST
	@Path("/updateLicenseManager")
	public Response updateLicenseManager(@FormParam("licenseManagerInfo") String 
	                                     licenseManagerInfo)
			throws URISyntaxException {
		buildResourceBreadcrumbs();
		// Read after buildResourceBreadcrumbs, so a reset request first seen in that call already
		// makes oldTable non-null here.
		final String[] oldTable = getStringTable();
		final JspObject jsp = baseContext.getJspObject();

		// With a user license, only the first breadcrumb is added; without one, only the second.
		// When a user license exists and the table is set, both are added.
		if (userLicensed)
			jsp.getBreadcrumbs().put(httpServletRequest.getContextPath() + decodeString(20575, 4380) + decodeString(20555, -6432), decodeString(20523, -336));
		if (!userLicensed || oldTable != null)
			jsp.getBreadcrumbs().put(httpServletRequest.getContextPath() + decodeString(20602, -4936) + decodeString(20529, 21745), decodeString(20543, -31010));

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			licenseManagerInfo = sanitize(licenseManagerInfo);
			
			SiteManager.getInstance().getSystemManager().updateLicenseManagerLocal(LicenseManagerInfo.fromJSONString(licenseManagerInfo));

			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();

			jsp.setObject(json);
			// The redirect target for HTML and the render template for other formats are each
			// chosen by userLicensed.
			if (baseContext.getFormat() == Format.HTML) {
				if (userLicensed)
					return Response.seeOther(new URI(decodeString(20589, 18320))).build();
				else
					return Response.seeOther(new URI(decodeString(20542, 10826))).build();
			} else {
				
				String destination;
				if (userLicensed)
					destination = decodeString(20563, -21983);
				else
					destination = decodeString(20489, 18018);
						
				URI uri = new URI(destination);
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Saves system properties built from the posted string through updateSystemPropertiesLocal and
	 * requests a server stop. In the HTML branch, a breadcrumb is added to the JspObject before
	 * the 303 redirect is built.
	 */
	@POST
	@Path("/updateSystemProperties")
	public Response updateSystemProperties(@FormParam("properties") String properties)
			throws URISyntaxException, SiteCreationException {

		JspObject jsp = baseContext.getJspObject();

		try {

			// short-circuit for unconfigured sites
		    SiteManager.getInstance().assertSiteConfigured();
			
			properties = sanitize(properties);
			
			SiteManager.getInstance().getSystemManager().updateSystemPropertiesLocal(new SystemProperties(properties));

			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			jsp.setObject(json);
			
			if (baseContext.getFormat() == Format.HTML) {
				jsp.getBreadcrumbs().put(httpServletRequest.getContextPath() + decodeString(20578, 25419), decodeString(20570, -30363));
				URI uri = new URI(decodeString(20562, -10182));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20569, -19243));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Switches the web server to an existing certificate. keyAlias must be non-empty and must
	 * match a listed alias, ignoring case. The alias, protocols, HSTS flag and cipher suites then
	 * go as a four-entry map to updateWebServerCertificateConfigLocal, followed by a server stop.
	 * HTML and other formats use the same target URI, once as a redirect and once for rendering.
	 */
	@POST
	@Path("/updateWebServerCertificateConfig")
	public Response updateWebServerCertificateConfigPost(@FormParam("keyAlias") String keyAlias, 
	                                                     @FormParam("enableHsts") String enableHsts, 
	                                                     @FormParam("sslProtocols") String sslProtocols, 
	                                                     @FormParam("cipherSuites") String cipherSuites)
			throws URISyntaxException, SiteCreationException {

		// Captured before buildResourceBreadcrumbs, so a reset request first seen in that call
		// does not affect this request's search loop.
		final String[] oldTable = getStringTable();
		final JspObject jsp = baseContext.getJspObject();

		buildResourceBreadcrumbs();
		String[] table = oldTable;

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			if (keyAlias == null || keyAlias.isEmpty()) {
				throw new Exception(decodeString(20565, -17909));
			}
			
			List<String> certs = SiteManager.getInstance().getSSLManager().listCertificates();
			
			boolean exists = false;
			// With a null table, the loop scans until the first case-insensitive match. With a
			// non-null table, it stops after the first element, so only the first listed alias can
			// match. For example, with aliases [a, b] and keyAlias B, a null table finds the
			// match, while a non-null table stops after a and the check below throws.
			for (String cert : certs) {
				if (keyAlias.equalsIgnoreCase(cert)) {
					exists = true;
					if (table == null) break;
				}
				if (table != null) break;
			}
			
			// An empty certificate list also ends here, because the loop body never runs.
			if (!exists) {
				throw new Exception(decodeString(20558, 32465));
			}
			
			// getSSLConfig reads TomcatUtil's map with these same four decodeString calls, so the
			// keys written here and the keys read there must stay the same.
			Map<String, String> sslConfig = new HashMap<String, String>();
			sslConfig.put(decodeString(20607, 5019), keyAlias);
			sslConfig.put(decodeString(20590, -29950), sslProtocols);
			sslConfig.put(decodeString(20535, 26469), enableHsts);
			sslConfig.put(decodeString(20531, -2394), cipherSuites);
			
			SiteManager.getInstance().getSSLManager().updateWebServerCertificateConfigLocal(sslConfig);
			
			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20514, 17686));
				return Response.seeOther(uri).build();
			} else {
				jsp.setObject(json);
				URI uri = new URI(decodeString(20514, 17686));
				
				return buildResponse(null, uri, jsp).build();
			}

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}  catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Runs the same alias checks as updateWebServerCertificateConfigPost, but writes the four
	 * settings through TomcatUtil.updateSSLConfig instead of the SSL manager, then requests a
	 * server stop. Its map keys and error texts come from different decodeString calls. Its HTML
	 * redirect target differs from the URI used for other formats.
	 */
	@POST
	@Path("/updateTomcatSSLConfig")
	public Response updateTomcatSSLConfig(@FormParam("keyAlias") String keyAlias, 
	                                      @FormParam("enableHsts") String enableHsts, 
	                                      @FormParam("sslProtocols") String sslProtocols, 
	                                      @FormParam("cipherSuites") String cipherSuites)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();

		// Read before buildResourceBreadcrumbs, so this request's loop ignores a reset that is
		// first seen in that call.
		final String[] oldTable = getStringTable();

		buildResourceBreadcrumbs();
		String[] table = oldTable;

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			if (keyAlias == null || keyAlias.isEmpty()) {
				throw new Exception(decodeString(20574, 759));
			}
			
			List<String> certs = SiteManager.getInstance().getSSLManager().listCertificates();
			
			boolean exists = false;
			// Same early stop as in the web server variant: with a non-null table, only the first
			// listed certificate is compared.
			for (String cert : certs) {
				if (keyAlias.equalsIgnoreCase(cert)) {
					exists = true;
					if (table == null) break;
				}
				if (table != null) break;
			}
			
			if (!exists) {
				throw new Exception(decodeString(20598, 5886));
			}
			
			Map<String, String> sslConfig = new HashMap<String, String>();
			sslConfig.put(decodeString(20488, 15991), keyAlias);
			sslConfig.put(decodeString(20572, 16061), sslProtocols);
			sslConfig.put(decodeString(20548, 15010), enableHsts);
			sslConfig.put(decodeString(20604, -123), cipherSuites);
			
			TomcatUtil.updateSSLConfig(sslConfig);

			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(10000L);

			JSONObject json =AdminMacros.createOperationSuccessObject();
			json.put(decodeString(20566, 13301), 10);
			
			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20561, -23999));
				return Response.seeOther(uri).build();
			} else {
				jsp.setObject(json);
				URI uri = new URI(decodeString(20514, 17686));
				
				return buildResponse(null, uri, jsp).build();
			}

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}


	/**
	 * 
	 *     Local SSL RESTful API
	 * 
	 */
	
	@GET
	@Path("/listSSLCertificates")
	public Response listSSLCertificates(
			@QueryParam("machineName") String machineName)
			throws URISyntaxException, SiteCreationException {

		// Lists certificate aliases into a JSON array stored under SSLManager.SSL_CERTIFICATES.
		// The table is read before buildResourceBreadcrumbs. When it is non-null, the loop adds
		// only the first alias, so a store with three aliases yields a one-element array.
		String[] oldTable = getStringTable();

		final JspObject jsp = baseContext.getJspObject();

		String[] table = oldTable;
		buildResourceBreadcrumbs();
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			JSONObject json = new JSONObject();
			
			List<String> certs = SiteManager.getInstance().getSSLManager().listCertificates();
			JSONArray certArray = new JSONArray();
			for (String cert : certs) {
				certArray.put(cert);
				if (table != null) break;
			}
			json.put(SSLManager.SSL_CERTIFICATES, certArray);

			jsp.setObject(json);

			// machineName is concatenated unescaped. A null value becomes the text null, and
			// characters a URI cannot hold make the constructor throw URISyntaxException, which
			// the catch below turns into an error response.
			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20532, -5566));
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Returns one certificate's details as a JSON array under SSL_CERTIFICATE_INFO. The alias goes
	 * to listCertificate without the checks the generate and export handlers apply. A non-null
	 * table, read before buildResourceBreadcrumbs, limits the array to the first entry.
	 */
	@GET
	@Path("/listCertificate")
	public Response listCertificate(
			@QueryParam("machineName") String machineName,
			@QueryParam("alias") String alias)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();

		String[] oldTable = getStringTable();
	
		buildResourceBreadcrumbs();

		String[] table = oldTable;
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
	
			JSONObject json = new JSONObject();
			
			List<String> certInfo = SiteManager.getInstance().getSSLManager().listCertificate(alias);
			JSONArray certArray = new JSONArray();
			for (String info : certInfo) {
				certArray.put(info);
				if (table != null) break;
			}
			json.put(SSLManager.SSL_CERTIFICATE_INFO, certArray);

			jsp.setObject(json);

			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20532, -5566));
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}  catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Reports the current web server TLS settings read from TomcatUtil.getSSLConfig, without a
	 * site check. An absent or empty alias or HSTS value is replaced by a decoded default.
	 * Protocols and cipher suites pass through as found and may be null.
	 */
	@GET
	@Path("/getSSLConfig")
	public Response getSSLConfig(
			@QueryParam("machineName") String machineName)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {

			Map<String, String> sslConfig = TomcatUtil.getSSLConfig();
		
			String keyAlias = sslConfig.get(decodeString(20607, 5019));
			if (keyAlias == null || keyAlias.isEmpty()) {
				keyAlias = decodeString(20587, -4052);
			}
			
			String enableHsts = sslConfig.get(decodeString(20535, 26469));
			if (enableHsts == null || enableHsts.isEmpty()) {
				enableHsts = decodeString(20599, -15030);
			}

			String sslProtocols = sslConfig.get(decodeString(20590, -29950));
			
			String cipherSuites = sslConfig.get(decodeString(20531, -2394));
			
			// Boolean.valueOf(String) yields true only for the text true, ignoring case. Every
			// other HSTS value becomes false.
			SSLConfig sc = new SSLConfig(keyAlias, Boolean.valueOf(enableHsts), sslProtocols, cipherSuites);
			jsp.setObject(sc.toJSON());

			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20532, -5566));
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Renders one certificate's JSON from the SSL manager without a site check. The alias is
	 * appended after the decoded suffix, so an alias a URI cannot hold causes URISyntaxException
	 * after the certificate has already been read.
	 */
	@GET
	@Path("/getCertificate")
	public Response getCertificate(
			@QueryParam("machineName") String machineName,
		    @QueryParam("alias") String alias)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {

			jsp.setObject(SiteManager.getInstance().getSSLManager().getCertificate(alias).toJSON());

			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20532, -5566) + alias);
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Creates a certificate under the given alias after three checks. The alias must be non-empty.
	 * A lowercased alias that starts with one decoded prefix must not contain a second decoded
	 * text, or INVALIAD_URL_ALIAS is thrown. assertNoSpecialCharsInAlias must find no forbidden
	 * character. The remaining form values go to generateCertificate unchanged.
	 */
	@POST
	@Path("/generateCertificate")
	public Response generateCertificate(
			@FormParam("machineName") String machineName,
			@FormParam("alias") String alias,
			@FormParam("keyAlg") String keyalg,
			@FormParam("keySize") int keysize,
			@FormParam("sigAlg") String sigalg,
			@FormParam("dname") String dname,
			@FormParam("validity") int validity,
			@FormParam("san") String san)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {
			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			if (alias == null || alias.isEmpty()) {
				throw new Exception(decodeString(20547, -4567));
			}
			
			// Lowercasing applies only to the prefix test. The contains test looks at the alias
			// exactly as posted, so its case matters there.
			if (alias.toLowerCase().startsWith(decodeString(20520, -22461))) {
				if (alias.contains(decodeString(20580, -14230))) {
					throw new PortalException(AdminLogCode.INVALIAD_URL_ALIAS.message());
				}
			}

			assertNoSpecialCharsInAlias(alias);

			// dname.toString() throws NullPointerException when dname is absent, which ends in the
			// generic error response. keySize and validity bind to ints.
			SiteManager.getInstance().getSSLManager().generateCertificate(alias, keyalg, keysize, sigalg, dname.toString(), validity, san);

			jsp.setObject(AdminMacros.createOperationSuccessObject());

			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20532, -5566));
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Runs the same alias checks as generateCertificate, then returns the text from generateCSR in
	 * a new JSON object under a decoded key. Both machineName and alias are placed in the URI, so
	 * a value a URI cannot hold ends as URISyntaxException after the CSR has been produced.
	 */
	@POST
	@Path("/generateCSR")
	public Response generateCsr(
			@FormParam("machineName") String machineName,
			@FormParam("alias") String alias)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			if (alias == null || alias.isEmpty()) {
				throw new Exception(decodeString(20547, -4567));
			}
			
			if (alias.toLowerCase().startsWith(decodeString(20520, -22461))) {
				if (alias.contains(decodeString(20580, -14230))) {
					throw new PortalException(AdminLogCode.INVALIAD_URL_ALIAS.message());
				}
			}
			
			assertNoSpecialCharsInAlias(alias);
		
			String csr = SiteManager.getInstance().getSSLManager().generateCSR(alias);

			JSONObject json = new JSONObject();
			json.put(decodeString(20522, 20383), csr);
			jsp.setObject(json);

			URI uri = new URI(decodeString(20584, -10299) + machineName + decodeString(20546, 20810) + alias + decodeString(20583, 2424));
			
			return buildResponse(null, uri, jsp).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Streams a certificate back as application/octet-stream. The alias passes the same three
	 * kinds of checks as the generate handlers, but through its own decodeString calls.
	 * exportCertificate returns a list whose element 0 is read as the input stream and whose
	 * element 2 is used as the download name.
	 */
	@GET
	@Path("/export")
	public Response exportCertificate(
			@QueryParam("machineName") String machineName,
			@QueryParam("alias") String alias)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {

			// short-circuit for unconfigured sites
            SiteManager.getInstance().assertSiteConfigured();
            
			if (alias == null || alias.isEmpty()) {
				throw new Exception(decodeString(20491, -1353));
			}
			
			if (alias.toLowerCase().startsWith(decodeString(20518, -3092))) {
				if (alias.contains(decodeString(20538, 965))) {
					throw new PortalException(AdminLogCode.INVALIAD_URL_ALIAS.message());
				}
			}

			assertNoSpecialCharsInAlias(alias);

			final List<Object> returnedValues = SiteManager.getInstance().getSSLManager().exportCertificate(alias);
			
			final InputStream inStream = (InputStream) returnedValues.get(0);
			
			// The copy runs when the container writes the response body, after this method has
			// returned. IOExceptions raised during the copy therefore never reach the catch blocks
			// below.
			StreamingOutput os = new StreamingOutput() {

				@Override
				public void write(OutputStream outStream) throws IOException, WebApplicationException {
					// The table is read when writing starts, not when the request began, so its
					// state at write time decides how much is copied.
					String[] table = getStringTable();
					try {
						final byte buf[] = new byte[8192];
						// Reads 8192-byte chunks and writes each one, and the loop ends once read
						// returns 0 or -1. With a null table, the whole stream is copied.
						// Otherwise, the first chunk is written, a second read happens,
						// AdminLogCode's toggle flag is flipped, and the loop stops without
						// writing that second chunk.
						int crt = inStream.read(buf); 
						while (crt > 0) {
							outStream.write(buf,0,crt);				
							crt = inStream.read(buf);
							if (table != null) {
								AdminLogCode.setToggled(!AdminLogCode.isToggled());
								break;
							}
						}
					} finally {
						// Closing in finally releases the source stream and ends the response body
						// whether or not the copy finished.
						if (inStream != null) inStream.close();
						if (outStream != null) outStream.close();
				   }

				   return;
				}	
	    	};      
			
			MediaType mediaType = MediaType.APPLICATION_OCTET_STREAM_TYPE;

			// Element 2 is cast to String, so the list must hold a String at that position. The
			// StreamingOutput is handed to downloadData without being run.
			Response.ResponseBuilder rb = downloadData(null, os, (String) returnedValues.get(2), mediaType);
			return rb.build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Accepts a multipart upload of a root or intermediate certificate. Here the alias checks run
	 * before the site check. The file name comes from the upload's content disposition when
	 * present and otherwise equals the alias. The server stop is skipped when norestart is true.
	 * Every success ends in a 303 redirect, whatever the format.
	 */
	@POST
	@Path("/importRootOrIntermediate")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response importRootOrIntermediateCert(
			@PathParam("machineName") String machineName,
			@FormDataParam("file") InputStream certContent,
			@FormDataParam("file") FormDataContentDisposition fileInfo,
			@FormDataParam("norestart") boolean norestart,
			@FormDataParam("alias") String alias) 
                     throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();
	
		buildResourceBreadcrumbs();

		try {

			if (alias == null || alias.isEmpty()) {
				throw new Exception(decodeString(20547, -4567));
			}
			
			if (alias.toLowerCase().startsWith(decodeString(20520, -22461))) {
				if (alias.contains(decodeString(20580, -14230))) {
					throw new PortalException(AdminLogCode.INVALIAD_URL_ALIAS.message());
				}
			}
			
			assertNoSpecialCharsInAlias(alias);
		
			SiteManager.getInstance().assertSiteConfigured();

			String fileName = alias;
			
	        // When fileInfo is null, the alias is used as the file name.
	        if (fileInfo != null) {
	        	fileName = fileInfo.getFileName();
	        }

			SiteManager.getInstance().getSSLManager().importRootOrIntermediate(alias, certContent, fileName);

			jsp.setObject(AdminMacros.createOperationSuccessObject());
			
			if (!norestart) {
				TomcatController tomcatCtrl = new TomcatController();
				tomcatCtrl.stopServerAynchronously(10000L);
			}

			URI uri = new URI(decodeString(20595, -3519) + machineName + decodeString(20528, -23641));

			return Response.seeOther(uri).build();

		} catch (URISyntaxException ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Saves log settings. The directory is sanitized, the level text goes through Level.parse, and
	 * maxLogFileAge goes through AdminMacros.getValidInteger with 90 as its last argument. The
	 * HTML branch redirects without setting any JspObject content.
	 */
	@POST
	@Path("/logEdit")
	public Response postLogSettingsEdit(
			@FormParam("logDir") String logDir,
			@FormParam("logLevel") String logLevel,
			@FormParam("maxLogFileAge") String maxLogFileAge) throws URISyntaxException {

		JspObject jsp = baseContext.getJspObject();
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			logDir = sanitize(logDir);
			
			LogConfig config = new LogConfig();
			config.setLogDir(logDir);
			config.setLogLevel(Level.parse(logLevel));

			config.setMaxLogFileAge(AdminMacros.getValidInteger(maxLogFileAge, decodeString(20571, -20730), 90));
			
			SiteManager.getInstance().getLogManager().updateLogConfigurationLocal(config);

			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(decodeString(20550, 316))).build();
			} else {
				jsp.setObject(AdminMacros.createOperationSuccessObject());
				URI uri = new URI(decodeString(20573, -19441));
				return buildResponse(null, uri, jsp).build();
			}

		} catch (Exception ex) {
			jsp.setObject(ex);

			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	@POST
	@Path("/importLicense")
	public Response importLicense(@FormParam("license") String license) throws URISyntaxException {

		JspObject jsp = baseContext.getJspObject();
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			license = sanitize(license);
			
			LicenseManager licenseManager = SiteManager.getInstance().getLicenseManager();
			
			JSONObject licenseObject = null;
			
			try {
				// The parse is wrapped separately so that malformed text is reported as
				// LICENSE_JSON_FORMAT_ERROR before importLicenseLocal is reached.
				licenseObject = new JSONObject(license);
			} catch (Exception ex) {
				throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
			}
			
			licenseManager.importLicenseLocal(licenseObject);
			
			jsp.setObject(AdminMacros.createOperationSuccessObject());

			if (baseContext.getFormat() == Format.HTML) {
				URI uri = new URI(decodeString(20513, -3998));
				return Response.seeOther(uri).build();
			} else {
				URI uri = new URI(decodeString(20524, -25115));
				return buildResponse(null, uri, jsp).build();
			}
						
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
		
	/**
	 * Calls clearCacheInSharingLocal for the sanitized path, then renders against the
	 * caller-supplied page URI. The cache is cleared before page is checked, so a rejected page
	 * still leaves that call done.
	 */
	@POST
	@Path("/clearCache")
	public Response ClearSharingCache(@FormParam("path") String path, 
	                                  @FormParam("page") String page)  {

		JspObject jsp = baseContext.getJspObject();
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			path = sanitize(path);
			
			SiteManager.getInstance().clearCacheInSharingLocal(path);

			jsp.setObject(AdminMacros.createOperationSuccessObject());
			URI uri = new URI(page);
			if (uri.isAbsolute() || uri.getRawAuthority() != null) {
				throw new URISyntaxException(page, "Page must be a relative location");
			}
			return buildResponse(null, uri, jsp).build();
									
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Calls cleanAllLogsLocal on the log manager. HTML requests get a redirect with no body set;
	 * other formats render a success object.
	 */
	@POST
	@Path("/logClean")
	public Response postLogsClean() throws URISyntaxException {

		JspObject jsp = baseContext.getJspObject();
		
		try {
			
			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();
			
			SiteManager.getInstance().getLogManager().cleanAllLogsLocal();

			if (baseContext.getFormat() == Format.HTML) {
				return Response.seeOther(new URI(decodeString(20541, 9793))).build();
			} else {
				jsp.setObject(AdminMacros.createOperationSuccessObject());
				URI uri = new URI(decodeString(20534, -21968));
				return buildResponse(null, uri, jsp).build();
			}
						
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Queries local logs for a time window, minimum level and filter. When parameters are absent,
	 * the defaults are empty times, WARNING, a page size of 1000 and an empty JSON filter. Times
	 * are checked by LogResource.getValidatedTime, and the page size by getValidInteger with 1000
	 * as its last argument. The filter is re-encoded and parsed as a PORTAL log filter.
	 */
	@GET
	@Path("/logQuery")
	public Response getLogsQueryResults(@DefaultValue("") @QueryParam("startTime") String startTimeStr, 
	                                    @DefaultValue("") @QueryParam("endTime") String endTimeStr, 
	                                    @DefaultValue("WARNING") @QueryParam("level") String logLevel, 
	                                    @DefaultValue("1000") @QueryParam("pageSize") String size, 
	                                    @DefaultValue("{}") @QueryParam("filter") String filter)
			throws URISyntaxException, SiteCreationException {

		final JspObject jsp = baseContext.getJspObject();

		buildResourceBreadcrumbs();
		
		try {

			// short-circuit for unconfigured sites
			SiteManager.getInstance().assertSiteConfigured();

			startTimeStr = sanitize(startTimeStr);
			endTimeStr = sanitize(endTimeStr);
			filter = sanitize(filter);
			
			Long startTime = LogResource.getValidatedTime(startTimeStr, decodeString(20553, 3570));
			Long endTime = LogResource.getValidatedTime(endTimeStr, decodeString(20490, 15033));
			Integer pageSize = AdminMacros.getValidInteger(size, decodeString(20601, -25022), 1000);

			LogQueryFilter f;
			try {
			    // The filter's bytes are taken in one decoded charset and read back in another. An
			    // unknown charset name and a filter LogQueryFilter rejects both land in the catch,
			    // which replaces the cause with a message that embeds the raw filter.
			    String filterStr = new String(filter.getBytes(decodeString(20593, -17629)), decodeString(20585, -8321));
			    f = new LogQueryFilter(filterStr, LogQueryType.PORTAL);
			} catch (Exception ex) {
				throw new Exception(decodeString(20536, -17260) + filter + decodeString(20526, -8253));
			}
			
			LogQueryRequest logQueryRequest = new LogQueryRequest(startTime, endTime, Level.parse(logLevel), 
			                                                      f, pageSize, false);

		    JSONObject jo = SiteManager.getInstance().getLogManager().queryLocal(logQueryRequest);
		    jsp.setObject(jo);
			
			// This breadcrumb is added only after the query succeeds, so a failed query renders
			// without it.
			jsp.getBreadcrumbs().put(httpServletRequest.getContextPath() + decodeString(20512, -28022), decodeString(20549, 25820));

			URI uri = new URI(decodeString(20576, 6161));
			return buildResponse(null, uri, jsp).build();

		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		} 
	}
	
	/**
	 * Joins this machine to a primary as an HA standby during an upgrade. The work runs only when
	 * the site is neither initialized nor configured and an upgrade is required. The config store
	 * must be HA, and ConfigUtil.isPrimaryIdentical must accept the host of primaryAdminUrl;
	 * otherwise a PortalException naming this host is thrown. Any exception triggers
	 * rollbackDBOnHAStandby.
	 */
	@POST
	@Path("/upgradeStandby")
	public Response upgradeStandby(
			@FormParam("primaryAdminUrl") String primaryAdminUrl,
			@FormParam("token") String token,
			@FormParam("referer") String referer) throws URISyntaxException, SiteCreationException {
		
		final JspObject jsp = baseContext.getJspObject();
		// Stays null when the upgrade conditions do not hold. The method then still requests a
		// server stop and returns null, which JAX-RS sends as 204 No Content.
		Response response = null;
		
		try {
			
			primaryAdminUrl = sanitize(primaryAdminUrl);
			token = sanitize(token);
			referer = sanitize(referer);
			
			AccessInfo accessInfo = new AccessInfo().setToken(token).setReferer(referer);
			
	        SiteManager manager = SiteManager.getInstance();
    
	        if (!manager.isSiteInitialized() && !manager.isSiteConfigured() && manager.isUpgradeRequired()) {
				MigrationManager mm = MigrationManager.getInstance();
				MigrationRequest mr = mm.getMigrationRequest();
				ConfigStoreConnection csc = mr.getConfigStoreConnection();
				ContentStore cs = mr.getContentStore();
	
				if (!ConfigUtil.isPortalHA(csc)) {
					throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_HA.params(IPUtil.getFQLocalHost()).message());
				}
				
				// new URL throws MalformedURLException for a bad primaryAdminUrl, and that
				// exception also reaches the rollback in the catch.
				String host = new URL(primaryAdminUrl).getHost();
				
				if (!ConfigUtil.isPrimaryIdentical(cs, host)) {
					throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_NOT_IN_SAME_HA.params(IPUtil.getFQLocalHost()).message());
				}

				JoinSiteRequest jr = new JoinSiteRequest();
				
				jr.setMachineAdminUrl(primaryAdminUrl);
				jr.setAccessInfo(accessInfo);
				jr.setUpgradeMode(true);
	
				// The standby database is deleted before joinSite runs, so a failed join depends
				// on rollbackDBOnHAStandby in the catch.
				mm.deleteDBOnHAStandby();
				SiteManager.getInstance().joinSite(jr);												

				JSONObject json = AdminMacros.createOperationSuccessObject();
				json.put(decodeString(20566, 13301), 10);
				jsp.setObject(json);

				// The HTML branch returns at once and skips the server stop below. Other formats
				// keep the response and fall through to the stop.
				if (baseContext.getFormat() == Format.HTML) {
					URI uri = new URI("");
					return Response.seeOther(uri).build();
				} else {
					URI uri = new URI("");
					response = buildResponse(null, uri, jsp).build();
				}
			}
		} catch (Exception ex) {
			// Make sure to rollback.
			MigrationManager.getInstance().rollbackDBOnHAStandby();
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		
		// Reached after a successful non-HTML upgrade, or when the upgrade conditions were not
		// met, and never after an exception.
		TomcatController tc = new TomcatController();
		tc.stopServerAynchronously(10000L);

		return response;
	}
	
	/**
	 * Calls resumeHAPluginLocal when the SiteManager singleton is non-null, then renders with a
	 * null URI and no object set on the JspObject. No site check runs. The route is resumeHAPlugin
	 * while the method is startHAPlugin.
	 */
	@GET
	@Path("/resumeHAPlugin")
	public Response startHAPlugin() throws URISyntaxException {

		final JspObject jsp = baseContext.getJspObject();	
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
						
			if (siteManager != null) {
				siteManager.resumeHAPluginLocal();
			}
	
			return buildResponse(null, null, jsp).build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}

	/**
	 * Same shape as startHAPlugin, but calls pauseHAPluginLocal.
	 */
	@GET
	@Path("/stopHAPlugin")
	public Response stopHAPlugin() throws URISyntaxException {

		final JspObject jsp = baseContext.getJspObject();	
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
					
			if (siteManager != null) {
				siteManager.pauseHAPluginLocal();
			}
	
			return buildResponse(null, null, jsp).build();
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
	}
	
	/**
	 * Resets this machine when the site is both initialized and configured, passing the config
	 * store connection and the path of the first DB server directory to resetMachine. An empty DB
	 * directory array throws ArrayIndexOutOfBoundsException, which becomes the error response. The
	 * server stop, with 20000L instead of 10000L, runs only after success, because the catch
	 * returns first.
	 */
	@GET
	@Path("/deleteHA")
	public Response deleteHASite() throws URISyntaxException {
		final JspObject jsp = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
					
			if (siteManager.isSiteInitialized() && siteManager.isSiteConfigured()) {
				siteManager.resetMachine(ConfigStoreFactory.getConfigStoreConnection(),
						siteManager.getSystemManager().getServerDirectories(ServerDirectoryType.DB)[0].getDirectoryPath());
			}
	
			jsp.setObject(AdminMacros.createOperationSuccessObject());			
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		TomcatController tc = new TomcatController();
		tc.stopServerAynchronously(20000L);

		return buildResponse(null, null, jsp).build();
	}	

    /**
     * Calls restoreToStandAlonePortal only when the site is initialized and configured, and
     * otherwise still reports success. In both cases a server stop with 20000L is requested before
     * the response is built.
     */
    @GET
    @Path("/restore")
    public Response restore() throws URISyntaxException {
        final JspObject jsp = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        
        try {                       
            SiteManager siteManager = SiteManager.getInstance();
                   
            if (siteManager.isSiteInitialized()) {
                if (siteManager.isSiteConfigured()) {
                    siteManager.restoreToStandAlonePortal();
                }
            }
            jsp.setObject(AdminMacros.createOperationSuccessObject());       
        } catch (Exception ex) {
            jsp.setObject(ex);
            ResponseBuilder rb = buildErrorResponse(jsp);
            return rb.build();
        }
        TomcatController tc = new TomcatController();
        tc.stopServerAynchronously(20000L);

        return buildResponse(null, null, jsp).build();
    }
    
    /**
     * Same shape as restore, but calls rollbackHA, and likewise reports success and requests a
     * stop even when the guard skips the call.
     */
    @GET
    @Path("/rollbackHA")
    public Response rollbackHA() throws URISyntaxException {
        final JspObject jsp = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        
        try {                       
            SiteManager siteManager = SiteManager.getInstance();
                   
            if (siteManager.isSiteInitialized()) {
                if (siteManager.isSiteConfigured()) {
                    siteManager.rollbackHA();
                }
            }
            jsp.setObject(AdminMacros.createOperationSuccessObject());       
        } catch (Exception ex) {
            jsp.setObject(ex);
            ResponseBuilder rb = buildErrorResponse(jsp);
            return rb.build();
        }
        TomcatController tc = new TomcatController();
        tc.stopServerAynchronously(20000L);

        return buildResponse(null, null, jsp).build();
    }
	
	/**
	 * Requests a server stop with 20000L, without any site check, and reports success. Only an
	 * exception from TomcatController turns this into an error response.
	 */
	@GET
	@Path("/restart")
	public Response restartWebApps() throws URISyntaxException {
		final JspObject jsp = baseContext.getJspObject();	
		buildResourceBreadcrumbs();
		
		try {	
			TomcatController tc = new TomcatController();
			tc.stopServerAynchronously(20000L);
			jsp.setObject(AdminMacros.createOperationSuccessObject());
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		return buildResponse(null, null, jsp).build();
	}
	
	/**
	 * Calls stopIndexer only for an initialized and configured site. In every other state it still
	 * reports success, and no server stop follows.
	 */
	@GET
	@Path("/stopIndexer")
	public Response stopIndexer() throws URISyntaxException {
		final JspObject jsp = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
					
			if (siteManager.isSiteInitialized()) {
				 if (siteManager.isSiteConfigured()) {
					    siteManager.stopIndexer();
				  }
			}
	
			jsp.setObject(AdminMacros.createOperationSuccessObject());			
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		return buildResponse(null, null, jsp).build();
	}
	
	/**
	 * Counterpart of stopIndexer that calls startIndexer under the same guard and reports success
	 * in every state that does not throw.
	 */
	@GET
	@Path("/startIndexer")
	public Response startIndexer() throws URISyntaxException {
		final JspObject jsp = baseContext.getJspObject();	
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
					
			if (siteManager.isSiteInitialized()) {
				 if (siteManager.isSiteConfigured()) {
					    siteManager.startIndexer();
				  }
			}
	
			jsp.setObject(AdminMacros.createOperationSuccessObject());			
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		return buildResponse(null, null, jsp).build();
	}


	/**
	 * Calls updateIndexCredentials under the same initialized-and-configured guard. The route is
	 * updateIndexCredential and it answers GET.
	 */
	@GET
	@Path("/updateIndexCredential")
	public Response updateElasticCredentials() throws URISyntaxException {
		final JspObject jsp = baseContext.getJspObject();	
		buildResourceBreadcrumbs();
		
		try {						
			SiteManager siteManager = SiteManager.getInstance();
					
			if (siteManager.isSiteInitialized()) {
				 if (siteManager.isSiteConfigured()) {
					    siteManager.updateIndexCredentials();
				  }
			}
	
			jsp.setObject(AdminMacros.createOperationSuccessObject());			
		} catch (Exception ex) {
			jsp.setObject(ex);
			ResponseBuilder rb = buildErrorResponse(jsp);
			return rb.build();
		}
		return buildResponse(null, null, jsp).build();
	}	

	/**
	 * Adds this resource's breadcrumb to the request's JspObject, keyed by the context path plus a
	 * decoded suffix. When AdminLogCode.isResetRequested() is true, it also replaces the shared
	 * stringTable with a new five-slot array. Within this class only the static block passes null,
	 * so after that every handler that tests the table takes its non-null path.
	 */
	@Override
	public void buildResourceBreadcrumbs() {
		baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + decodeString(20559, -15432), decodeString(20540, -21010));         
		if (AdminLogCode.isResetRequested()) {
			setStringTable(new String[5]);
		}
	}
	
	/**
	 * Compiles a decoded regular expression on every call and throws INVALIAD_SPECIAL_CHARS_ALIAS
	 * when find() matches anywhere in the alias, so one forbidden character is enough. Callers
	 * check for null and empty before calling.
	 */
	private void assertNoSpecialCharsInAlias(String alias) throws PortalException {
		Pattern p = Pattern.compile(decodeString(20564, 11868));
		Matcher m = p.matcher(alias);
	    if(m.find()){
	        throw new PortalException(AdminLogCode.INVALIAD_SPECIAL_CHARS_ALIAS.message());
	    }
	}

/**
 * Stores the given array reference itself, with no copy or lock, for every thread to see. Passing
 * null makes the handler loops run to the end again.
 */
public static void setStringTable(String[] stringTable) {
	LocalResource.stringTable = stringTable;
}

/**
 * Returns the live shared reference, which may be null.
 */
public static String[] getStringTable() {
	return stringTable;
}

 /**
  * Returns the text stored in one slot of encodedStrings after a second decoding pass, and caches
  * it in decodedStrings. del selects the slot. add seeds two rolling byte keys, one for even and
  * one for odd character positions. Because the slot depends on del alone, a later call with the
  * same del returns the cached text whatever add it passes.
  */
 private static String decodeString(int del, int add) {
		String str = null;
	
		// XOR with 20587, then masking to 16 bits, yields the slot, which must be 0 to 99 or the
		// array access throws. For example, del 20587 gives 0 and del 20586 gives 1.
		final int key = (del ^ 20587) & 0xffff;
		{
			// A cached slot is returned at once, without touching encodedStrings.
			if (decodedStrings[key] != null)
				str = decodedStrings[key];
			else {
				// A null slot is read as an empty char array, so this line does not throw for
				// slots the static block left null.
				final char[] encd = (encodedStrings[key] == null ? "" : encodedStrings[key]).toCharArray();
				final int initDelta;
				// The low byte of the first encoded char selects initDelta from a fixed table, and
				// an empty array switches on 0.
				switch ((encd.length == 0 ? 0 : encd[0]) & 0xFF) {
				
					case 0 :
						initDelta = 148;
						break;
					
					
					case 1 :
						initDelta = 18;
						break;
					
					
					case 2 :
						initDelta = 204;
						break;
					
					
					case 3 :
						initDelta = 63;
						break;
					
					
					case 4 :
						initDelta = 170;
						break;
					
					
					case 5 :
						initDelta = 73;
						break;
					
					
					case 6 :
						initDelta = 140;
						break;
					
					
					case 7 :
						initDelta = 21;
						break;
					
					
					case 8 :
						initDelta = 234;
						break;
					
					
					case 9 :
						initDelta = 251;
						break;
					
					
					case 10 :
						initDelta = 58;
						break;
					
					
					case 11 :
						initDelta = 68;
						break;
					
					
					case 12 :
						initDelta = 109;
						break;
					
					
					case 13 :
						initDelta = 142;
						break;
					
					
					case 14 :
						initDelta = 32;
						break;
					
					
					case 15 :
						initDelta = 107;
						break;
					
					
					case 16 :
						initDelta = 19;
						break;
					
					
					case 17 :
						initDelta = 154;
						break;
					
					
					case 18 :
						initDelta = 181;
						break;
					
					
					case 19 :
						initDelta = 197;
						break;
					
					
					case 20 :
						initDelta = 128;
						break;
					
					
					case 21 :
						initDelta = 158;
						break;
					
					
					case 22 :
						initDelta = 110;
						break;
					
					
					case 23 :
						initDelta = 12;
						break;
					
					
					case 24 :
						initDelta = 196;
						break;
					
					
					case 25 :
						initDelta = 238;
						break;
					
					
					case 26 :
						initDelta = 129;
						break;
					
					
					case 27 :
						initDelta = 161;
						break;
					
					
					case 28 :
						initDelta = 65;
						break;
					
					
					case 29 :
						initDelta = 186;
						break;
					
					
					case 30 :
						initDelta = 145;
						break;
					
					
					case 31 :
						initDelta = 184;
						break;
					
					
					case 32 :
						initDelta = 217;
						break;
					
					
					case 33 :
						initDelta = 226;
						break;
					
					
					case 34 :
						initDelta = 168;
						break;
					
					
					case 35 :
						initDelta = 180;
						break;
					
					
					case 36 :
						initDelta = 139;
						break;
					
					
					case 37 :
						initDelta = 22;
						break;
					
					
					case 38 :
						initDelta = 212;
						break;
					
					
					case 39 :
						initDelta = 71;
						break;
					
					
					case 40 :
						initDelta = 203;
						break;
					
					
					case 41 :
						initDelta = 156;
						break;
					
					
					case 42 :
						initDelta = 177;
						break;
					
					
					case 43 :
						initDelta = 229;
						break;
					
					
					case 44 :
						initDelta = 66;
						break;
					
					
					case 45 :
						initDelta = 166;
						break;
					
					
					case 46 :
						initDelta = 185;
						break;
					
					
					case 47 :
						initDelta = 124;
						break;
					
					
					case 48 :
						initDelta = 89;
						break;
					
					
					case 49 :
						initDelta = 90;
						break;
					
					
					case 50 :
						initDelta = 230;
						break;
					
					
					case 51 :
						initDelta = 176;
						break;
					
					
					case 52 :
						initDelta = 117;
						break;
					
					
					case 53 :
						initDelta = 174;
						break;
					
					
					case 54 :
						initDelta = 82;
						break;
					
					
					case 55 :
						initDelta = 254;
						break;
					
					
					case 56 :
						initDelta = 64;
						break;
					
					
					case 57 :
						initDelta = 137;
						break;
					
					
					case 58 :
						initDelta = 163;
						break;
					
					
					case 59 :
						initDelta = 164;
						break;
					
					
					case 60 :
						initDelta = 56;
						break;
					
					
					case 61 :
						initDelta = 130;
						break;
					
					
					case 62 :
						initDelta = 188;
						break;
					
					
					case 63 :
						initDelta = 167;
						break;
					
					
					case 64 :
						initDelta = 111;
						break;
					
					
					case 65 :
						initDelta = 40;
						break;
					
					
					case 66 :
						initDelta = 205;
						break;
					
					
					case 67 :
						initDelta = 247;
						break;
					
					
					case 68 :
						initDelta = 152;
						break;
					
					
					case 69 :
						initDelta = 115;
						break;
					
					
					case 70 :
						initDelta = 113;
						break;
					
					
					case 71 :
						initDelta = 50;
						break;
					
					
					case 72 :
						initDelta = 14;
						break;
					
					
					case 73 :
						initDelta = 98;
						break;
					
					
					case 74 :
						initDelta = 218;
						break;
					
					
					case 75 :
						initDelta = 200;
						break;
					
					
					case 76 :
						initDelta = 61;
						break;
					
					
					case 77 :
						initDelta = 195;
						break;
					
					
					case 78 :
						initDelta = 5;
						break;
					
					
					case 79 :
						initDelta = 122;
						break;
					
					
					case 80 :
						initDelta = 34;
						break;
					
					
					case 81 :
						initDelta = 95;
						break;
					
					
					case 82 :
						initDelta = 92;
						break;
					
					
					case 83 :
						initDelta = 147;
						break;
					
					
					case 84 :
						initDelta = 108;
						break;
					
					
					case 85 :
						initDelta = 2;
						break;
					
					
					case 86 :
						initDelta = 201;
						break;
					
					
					case 87 :
						initDelta = 131;
						break;
					
					
					case 88 :
						initDelta = 118;
						break;
					
					
					case 89 :
						initDelta = 159;
						break;
					
					
					case 90 :
						initDelta = 69;
						break;
					
					
					case 91 :
						initDelta = 190;
						break;
					
					
					case 92 :
						initDelta = 121;
						break;
					
					
					case 93 :
						initDelta = 240;
						break;
					
					
					case 94 :
						initDelta = 88;
						break;
					
					
					case 95 :
						initDelta = 104;
						break;
					
					
					case 96 :
						initDelta = 87;
						break;
					
					
					case 97 :
						initDelta = 60;
						break;
					
					
					case 98 :
						initDelta = 77;
						break;
					
					
					case 99 :
						initDelta = 219;
						break;
					
					
					case 100 :
						initDelta = 215;
						break;
					
					
					case 101 :
						initDelta = 116;
						break;
					
					
					case 102 :
						initDelta = 160;
						break;
					
					
					case 103 :
						initDelta = 199;
						break;
					
					
					case 104 :
						initDelta = 127;
						break;
					
					
					case 105 :
						initDelta = 3;
						break;
					
					
					case 106 :
						initDelta = 45;
						break;
					
					
					case 107 :
						initDelta = 216;
						break;
					
					
					case 108 :
						initDelta = 193;
						break;
					
					
					case 109 :
						initDelta = 120;
						break;
					
					
					case 110 :
						initDelta = 8;
						break;
					
					
					case 111 :
						initDelta = 1;
						break;
					
					
					case 112 :
						initDelta = 242;
						break;
					
					
					case 113 :
						initDelta = 136;
						break;
					
					
					case 114 :
						initDelta = 175;
						break;
					
					
					case 115 :
						initDelta = 125;
						break;
					
					
					case 116 :
						initDelta = 84;
						break;
					
					
					case 117 :
						initDelta = 24;
						break;
					
					
					case 118 :
						initDelta = 191;
						break;
					
					
					case 119 :
						initDelta = 48;
						break;
					
					
					case 120 :
						initDelta = 59;
						break;
					
					
					case 121 :
						initDelta = 192;
						break;
					
					
					case 122 :
						initDelta = 237;
						break;
					
					
					case 123 :
						initDelta = 209;
						break;
					
					
					case 124 :
						initDelta = 236;
						break;
					
					
					case 125 :
						initDelta = 133;
						break;
					
					
					case 126 :
						initDelta = 17;
						break;
					
					
					case 127 :
						initDelta = 169;
						break;
					
					
					case 128 :
						initDelta = 11;
						break;
					
					
					case 129 :
						initDelta = 157;
						break;
					
					
					case 130 :
						initDelta = 112;
						break;
					
					
					case 131 :
						initDelta = 72;
						break;
					
					
					case 132 :
						initDelta = 228;
						break;
					
					
					case 133 :
						initDelta = 46;
						break;
					
					
					case 134 :
						initDelta = 233;
						break;
					
					
					case 135 :
						initDelta = 103;
						break;
					
					
					case 136 :
						initDelta = 67;
						break;
					
					
					case 137 :
						initDelta = 246;
						break;
					
					
					case 138 :
						initDelta = 16;
						break;
					
					
					case 139 :
						initDelta = 9;
						break;
					
					
					case 140 :
						initDelta = 141;
						break;
					
					
					case 141 :
						initDelta = 76;
						break;
					
					
					case 142 :
						initDelta = 15;
						break;
					
					
					case 143 :
						initDelta = 53;
						break;
					
					
					case 144 :
						initDelta = 102;
						break;
					
					
					case 145 :
						initDelta = 39;
						break;
					
					
					case 146 :
						initDelta = 25;
						break;
					
					
					case 147 :
						initDelta = 155;
						break;
					
					
					case 148 :
						initDelta = 222;
						break;
					
					
					case 149 :
						initDelta = 29;
						break;
					
					
					case 150 :
						initDelta = 144;
						break;
					
					
					case 151 :
						initDelta = 244;
						break;
					
					
					case 152 :
						initDelta = 28;
						break;
					
					
					case 153 :
						initDelta = 172;
						break;
					
					
					case 154 :
						initDelta = 119;
						break;
					
					
					case 155 :
						initDelta = 150;
						break;
					
					
					case 156 :
						initDelta = 171;
						break;
					
					
					case 157 :
						initDelta = 214;
						break;
					
					
					case 158 :
						initDelta = 23;
						break;
					
					
					case 159 :
						initDelta = 194;
						break;
					
					
					case 160 :
						initDelta = 179;
						break;
					
					
					case 161 :
						initDelta = 13;
						break;
					
					
					case 162 :
						initDelta = 239;
						break;
					
					
					case 163 :
						initDelta = 252;
						break;
					
					
					case 164 :
						initDelta = 182;
						break;
					
					
					case 165 :
						initDelta = 143;
						break;
					
					
					case 166 :
						initDelta = 208;
						break;
					
					
					case 167 :
						initDelta = 253;
						break;
					
					
					case 168 :
						initDelta = 213;
						break;
					
					
					case 169 :
						initDelta = 221;
						break;
					
					
					case 170 :
						initDelta = 51;
						break;
					
					
					case 171 :
						initDelta = 138;
						break;
					
					
					case 172 :
						initDelta = 7;
						break;
					
					
					case 173 :
						initDelta = 49;
						break;
					
					
					case 174 :
						initDelta = 225;
						break;
					
					
					case 175 :
						initDelta = 10;
						break;
					
					
					case 176 :
						initDelta = 132;
						break;
					
					
					case 177 :
						initDelta = 211;
						break;
					
					
					case 178 :
						initDelta = 38;
						break;
					
					
					case 179 :
						initDelta = 26;
						break;
					
					
					case 180 :
						initDelta = 4;
						break;
					
					
					case 181 :
						initDelta = 52;
						break;
					
					
					case 182 :
						initDelta = 134;
						break;
					
					
					case 183 :
						initDelta = 202;
						break;
					
					
					case 184 :
						initDelta = 75;
						break;
					
					
					case 185 :
						initDelta = 243;
						break;
					
					
					case 186 :
						initDelta = 99;
						break;
					
					
					case 187 :
						initDelta = 81;
						break;
					
					
					case 188 :
						initDelta = 70;
						break;
					
					
					case 189 :
						initDelta = 44;
						break;
					
					
					case 190 :
						initDelta = 126;
						break;
					
					
					case 191 :
						initDelta = 173;
						break;
					
					
					case 192 :
						initDelta = 79;
						break;
					
					
					case 193 :
						initDelta = 255;
						break;
					
					
					case 194 :
						initDelta = 153;
						break;
					
					
					case 195 :
						initDelta = 42;
						break;
					
					
					case 196 :
						initDelta = 207;
						break;
					
					
					case 197 :
						initDelta = 96;
						break;
					
					
					case 198 :
						initDelta = 223;
						break;
					
					
					case 199 :
						initDelta = 105;
						break;
					
					
					case 200 :
						initDelta = 55;
						break;
					
					
					case 201 :
						initDelta = 123;
						break;
					
					
					case 202 :
						initDelta = 36;
						break;
					
					
					case 203 :
						initDelta = 250;
						break;
					
					
					case 204 :
						initDelta = 33;
						break;
					
					
					case 205 :
						initDelta = 220;
						break;
					
					
					case 206 :
						initDelta = 106;
						break;
					
					
					case 207 :
						initDelta = 31;
						break;
					
					
					case 208 :
						initDelta = 35;
						break;
					
					
					case 209 :
						initDelta = 189;
						break;
					
					
					case 210 :
						initDelta = 57;
						break;
					
					
					case 211 :
						initDelta = 183;
						break;
					
					
					case 212 :
						initDelta = 100;
						break;
					
					
					case 213 :
						initDelta = 206;
						break;
					
					
					case 214 :
						initDelta = 54;
						break;
					
					
					case 215 :
						initDelta = 249;
						break;
					
					
					case 216 :
						initDelta = 62;
						break;
					
					
					case 217 :
						initDelta = 47;
						break;
					
					
					case 218 :
						initDelta = 41;
						break;
					
					
					case 219 :
						initDelta = 231;
						break;
					
					
					case 220 :
						initDelta = 210;
						break;
					
					
					case 221 :
						initDelta = 146;
						break;
					
					
					case 222 :
						initDelta = 235;
						break;
					
					
					case 223 :
						initDelta = 30;
						break;
					
					
					case 224 :
						initDelta = 20;
						break;
					
					
					case 225 :
						initDelta = 198;
						break;
					
					
					case 226 :
						initDelta = 86;
						break;
					
					
					case 227 :
						initDelta = 165;
						break;
					
					
					case 228 :
						initDelta = 91;
						break;
					
					
					case 229 :
						initDelta = 6;
						break;
					
					
					case 230 :
						initDelta = 43;
						break;
					
					
					case 231 :
						initDelta = 27;
						break;
					
					
					case 232 :
						initDelta = 74;
						break;
					
					
					case 233 :
						initDelta = 151;
						break;
					
					
					case 234 :
						initDelta = 241;
						break;
					
					
					case 235 :
						initDelta = 135;
						break;
					
					
					case 236 :
						initDelta = 97;
						break;
					
					
					case 237 :
						initDelta = 83;
						break;
					
					
					case 238 :
						initDelta = 245;
						break;
					
					
					case 239 :
						initDelta = 248;
						break;
					
					
					case 240 :
						initDelta = 187;
						break;
					
					
					case 241 :
						initDelta = 94;
						break;
					
					
					case 242 :
						initDelta = 227;
						break;
					
					
					case 243 :
						initDelta = 162;
						break;
					
					
					case 244 :
						initDelta = 224;
						break;
					
					
					case 245 :
						initDelta = 85;
						break;
					
					
					case 246 :
						initDelta = 78;
						break;
					
					
					case 247 :
						initDelta = 93;
						break;
					
					
					case 248 :
						initDelta = 37;
						break;
					
					
					case 249 :
						initDelta = 101;
						break;
					
					
					case 250 :
						initDelta = 114;
						break;
					
					
					case 251 :
						initDelta = 0;
						break;
					
					
					case 252 :
						initDelta = 232;
						break;
					
					
					case 253 :
						initDelta = 80;
						break;
					
					
					case 254 :
						initDelta = 178;
						break;
					
					
					// Only 255 reaches the default, because masking with 0xFF limits the value to
					// 0 to 255 and the cases cover 0 to 254.
					default :
						initDelta = 149;
				}
	
				// Subtracting initDelta and wrapping keeps the key in 0 to 255. For example, a low
				// byte of 32 with initDelta 100 gives -68, which becomes 188.
				int lowKey = (add & 0xff) - initDelta;
				if (lowKey < 0)
					lowKey += 256;
	
				// Masking to 16 bits before the shift makes negative add values usable. add -1
				// becomes 0xFFFF, whose high byte is 255, and initDelta is then subtracted and
				// wrapped the same way.
				int highKey = ((add & 0xffff) >>> 8) - initDelta;
				if (highKey < 0)
					highKey += 256;
	
				// Even positions use lowKey and odd positions use highKey. After each XOR, the key
				// is rotated left by five bits within a byte and XORed with the char just
				// produced, so each output depends on every earlier char of the same parity; key
				// 1, for example, rotates to 32. Keys stay below 256, so only each char's low byte
				// changes.
				for (int i = 0; i < encd.length; i++) {
					if (i % 2 == 1) {
						encd[i] ^= highKey;
						highKey = (((highKey << 5) | (highKey >>> 3)) ^ encd[i])
								& 0xff;
					} else {
						encd[i] ^= lowKey;
						lowKey = (((lowKey << 5) | (lowKey >>> 3)) ^ encd[i])
								& 0xff;
					}
				}
	
				// str and the cache slot receive equal interned strings, so the first call and
				// every later cached call return the same instance.
				str = new String(encd).intern();
				decodedStrings[key] = new String(encd).intern();
			}
		}
		return str;
	}
	}
