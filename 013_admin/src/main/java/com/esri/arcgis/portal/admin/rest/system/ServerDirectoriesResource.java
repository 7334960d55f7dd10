/*
 * Serves the site's server directories over REST under /system/directories: a list, a single
 * entry, registration and editing, each read or changed through the SiteManager singleton's system
 * manager. Every handler takes the request's JspObject, stores either its result or the caught
 * exception in it, and hands it to the inherited buildResponse or buildErrorResponse helpers. The
 * GET handlers add breadcrumbs first. For HTML clients, the two POST handlers answer with a 303
 * redirect instead of a rendered body. All literal paths and labels are looked up by index in a
 * string table that the static initializer fills when the class loads.
 */
package com.esri.arcgis.portal.admin.rest.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.site.SiteCreationException;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryInfos;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryType;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.ResourceNotFoundException;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.util.TomcatController;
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
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Response;

/**
 * Lists, registers and edits the server directories of the site.
 */
@Path("/system/directories")
public class ServerDirectoriesResource extends AdminBaseResource {

	/**
	 * These four URIs are taken from the string table in the constructor, and the handlers pass
	 * them to buildResponse as the response location.
	 */
	private String listUri;
	private String registerUri;
	private String directoryUri;
	private String editUri;

	public ServerDirectoriesResource() {
		super();
		listUri = strings[10];
		registerUri = strings[7];
		directoryUri = strings[9];
		editUri = strings[8];
	}

	@GET
	public Response getRoot() throws URISyntaxException {
		JspObject jspObject = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		java.net.URI u;
		// Only URISyntaxException is turned into an error response here, so a failure from
		// assertSiteConfigured or the directory lookup leaves the method uncaught.
		try {
			SiteManager.getInstance().assertSiteConfigured();

			ServerDirectory[] sds = SiteManager.getInstance().getSystemManager().getAllServerDirectories();

			// The full array is wrapped as a list together with a table string and becomes the
			// page's model object.
			ServerDirectoryInfos sdis = new ServerDirectoryInfos(Arrays.asList(sds), strings[0]);
			jspObject.setObject(sdis);
			u = new java.net.URI(listUri);
			return buildResponse(null, u, jspObject).build();
		} catch (URISyntaxException e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}
	}

	@GET
	@Path("/register")
	public Response getRegisterDirectory() throws URISyntaxException {
		JspObject jspObject = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		java.net.URI u;
		try {
			SiteManager.getInstance().assertSiteConfigured();

			// For a GET on the register path, the model is the object returned by
			// AdminMacros.postOnlyRequest() rather than any directory data.
			JSONObject jo = AdminMacros.postOnlyRequest();
			jspObject.setObject(jo);
			jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[12] + strings[11], strings[13]);
			u = new java.net.URI(registerUri);
			// The entity tag is built from an empty string.
			return buildResponse(new EntityTag(""), u, jspObject).build();
		} catch (URISyntaxException e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}
	}

	@POST
	@Path("/register")
	public Response registerDirectory(@FormParam("name") String name, @FormParam("physicalPath") String physicalPath, @FormParam("directoryType") String directoryType, @FormParam("description") String description)
			throws URISyntaxException, SiteCreationException {
		JspObject jspObject = baseContext.getJspObject();
		java.net.URI u;
		try {
			SiteManager.getInstance().assertSiteConfigured();
			name = sanitize(name);
			physicalPath = sanitize(physicalPath);
			directoryType = sanitize(directoryType);
			description = sanitize(description);
			ServerDirectory sd = new ServerDirectory(name, physicalPath, ServerDirectoryType.valueOf(directoryType));
			sd.setDescription(description);
			SiteManager.getInstance().getSystemManager().registerServerDirectory(sd);
			// The asynchronous stop is requested only after registerServerDirectory has returned,
			// with 10000L as its argument.
			new TomcatController().stopServerAynchronously(10000L);

			JSONObject jo = AdminMacros.createOperationSuccessObject();
			jo.put(strings[19], 10);
			jspObject.setObject(jo);
			// HTML callers get a see-other redirect. Other formats get the success object rendered
			// at the list URI.
			if (baseContext.getFormat() == Format.HTML) {
				u = new java.net.URI(strings[20]);
				return Response.seeOther(u).build();
			}
			u = new java.net.URI(listUri);
			return buildResponse(null, u, jspObject).build();
		} catch (Exception e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}
	}

	@GET
	@Path("/{name}")
	public Response getDirectory(@PathParam("name") String name) throws URISyntaxException {
		JspObject jspObject = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		java.net.URI u;
		try {
			SiteManager.getInstance().assertSiteConfigured();
			ServerDirectory sd = SiteManager.getInstance().getSystemManager().getServerDirectory(name);
			try {
				// A missing directory becomes a ResourceNotFoundException. The inner catch
				// rethrows it, and the outer catch turns it into an error response.
				if (sd == null) {
					throw new ResourceNotFoundException();
				}
			} catch (Exception e) {
				throw e;
			}
			jspObject.setObject(sd);

			jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[18] + name, name);
			u = new java.net.URI(directoryUri);
			return buildResponse(null, u, jspObject).build();
		} catch (Exception e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}

	}

	@GET
	@Path("/{name}/edit")
	public Response getEditDirectory(@PathParam("name") String name) throws URISyntaxException {
		JspObject jspObject = baseContext.getJspObject();
		buildResourceBreadcrumbs();
		java.net.URI u;
		try {
			JSONObject jo = AdminMacros.postOnlyRequest();
			jspObject.setObject(jo);
			ServerDirectory sd = SiteManager.getInstance().getSystemManager().getServerDirectory(name);
			try {
				if (sd == null) {
					throw new ResourceNotFoundException();
				}
			} catch (Exception e) {
				throw e;
			}
			jspObject.setObject(sd);

			jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[3] + name, name);
			// This adds a second breadcrumb, for the edit page, after the one for the directory
			// itself.
			jspObject.getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[2] + name + "" + strings[4], strings[1]);
			u = new java.net.URI(editUri);
			return buildResponse(new EntityTag(""), u, jspObject).build();
		} catch (Exception e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}

	}

	@POST
	@Path("/{name}/edit")
	public Response editDirectory(@PathParam("name") String name, @FormParam("physicalPath") String directoryPath, @FormParam("description") String description) throws URISyntaxException {
		JspObject jspObject = baseContext.getJspObject();
		java.net.URI u;
		try {
			SiteManager.getInstance().assertSiteConfigured();
			directoryPath = sanitize(directoryPath);
			description = sanitize(description);
			// The looked-up directory is changed in place and then passed to editDirectory.
			ServerDirectory sd = SiteManager.getInstance().getSystemManager().getServerDirectory(name);
			try {
				if (sd == null) {
					throw new ResourceNotFoundException();
				}
				// The path is set from the sanitized form value with no check. The description is
				// replaced only when it is non-null and non-empty, so a blank field keeps the
				// stored one.
				sd.setDirectoryPath(directoryPath);
				if (description != null && !(description.isEmpty())) {
					sd.setDescription(description);
				}
			} catch (Exception e) {
				throw e;
			}
			SiteManager.getInstance().getSystemManager().editDirectory(sd);
			JSONObject jo = AdminMacros.createOperationSuccessObject();
			// As in registerDirectory, a table key is added to the success object with the value
			// 10.
			jo.put(strings[6], 10);
			jspObject.setObject(jo);
			if (baseContext.getFormat() == Format.HTML) {
				u = new java.net.URI(strings[5]);
				return Response.seeOther(u).build();
			}
			u = new java.net.URI(listUri);
			return buildResponse(null, u, jspObject).build();
		} catch (Exception e) {
			jspObject.setObject(e);
			return buildErrorResponse(jspObject).build();
		}
	}

	@Override
	public void buildResourceBreadcrumbs() {
		// This adds two fixed breadcrumbs, each keyed by the context path plus a table path.
		baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[15], strings[17]);
		baseContext.getJspObject().getBreadcrumbs().put(httpServletRequest.getContextPath() + strings[16], strings[14]);
	}

	/**
	 * The table holds 21 entries, and the handlers and constructor use indices 0 through 20.
	 */
	private static final String[] strings;

	// Decodes the string table: each character is XORed with a key chosen by its position modulo 5.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] s = new String[21];
		for (int i = 0; i < s.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int l = 0; l < chars.length; l++) {
				int key;
				// The key repeats every five characters. For example, position 7 gives 7 % 5 = 2,
				// which selects 95.
				switch (l % 5) {
				case 0:
					key = 55;
					break;

				case 1:
					key = 113;
					break;

				case 2:
					key = 95;
					break;

				case 3:
					key = 112;
					break;

				default:
					key = 71;
					break;
				}
				chars[l] = (char) (chars[l] ^ key);
			}
			// Interning makes equal decoded strings share one instance.
			s[i] = new String(chars).intern();
		}
		strings = s;
	}
}
