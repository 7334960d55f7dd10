/*
 * Serves the admin pages under /system/languages: the language configuration view, the update
 * form, and a POST that replaces the configured language list. Each handler asks the SystemManager
 * from the SiteManager singleton whether external content is enabled. When it is, the handler
 * fills request attributes and the shared JspObject; when it is not, it renders a warning object
 * instead. The POST sanitizes each submitted language, stores the list, then reindexes in search
 * mode. Attribute names, page paths and breadcrumb entries all come from the static constants
 * array, which the static initializer fills during class loading, before any handler can run.
 */
package com.esri.arcgis.portal.admin.rest.system;

import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.IndexOptions;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.admin.rest.util.RequestUtil;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * LanguagesResource is the class for getting language information.
 */
@Path("/system/languages")
public class LanguagesResource extends AdminBaseResource {

  /**
   * Gets the root of this resource.
   * @return The response to the request.
   * @throws URISyntaxException Thrown if a URI syntax exception occurs.
   */
  @GET
  public Response getRoot() throws URISyntaxException {
    // Fetched before the try so the catch block can still attach the exception to the same object.
    final JspObject jspObject = this.baseContext.getJspObject();
    try {
      // Adds the two shared breadcrumb entries before any other work, so they are present even on
      // the error path.
      this.buildResourceBreadcrumbs();
      final SystemManager systemManager = SiteManager.getInstance().getSystemManager();
      // Determine whether external content has been enabled.
      final boolean isExternalContentEnabled = systemManager.getContentConfig().isExternalContentEnabled();
      URI jsp = null;
      if (isExternalContentEnabled) {
        // External content is enabled, so set the page variables.
        this.httpServletRequest.setAttribute(constants[9], systemManager
          .getAllLanguages().entrySet());
        // The enabled branch sets this flag to false under one attribute name; the disabled branch
        // sets a different name (constants[11]) to true.
        this.httpServletRequest
          .setAttribute(constants[8], new Boolean(false));

        // In the enabled branch the page renders the languages configuration object itself.
        jspObject.setObject(SiteManager.getInstance().getSystemManager()
          .getLanguagesConfig());
        jsp = new URI(constants[10]);
      } else {
        // External content is not enabled, so mark the response as a warning.
        this.httpServletRequest
          .setAttribute(constants[11], new Boolean(true));
        // The second argument is passed as null. Both branches use the same page (constants[10]),
        // so only the attributes and the page object differ.
        jspObject
          .setObject(AdminMacros.createJSONWarningObject(AdminLogCode.LANGUAGE_CONFIG_DISABLED
            .message(), null));
        jsp = new URI(constants[10]);
      }
      return this.buildResponse(null, jsp, jspObject).build();
    } catch (final Exception e) {
      // A URISyntaxException from building the page URI happens inside the try, so it also ends up
      // here as an error response.
      jspObject.setObject(e);
      return this.buildErrorResponse(jspObject).build();
    }
  }
  
  /**
   * Gets the page for updating the languages.
   * @return The response to the request.
   * @throws URISyntaxException Thrown if a URI syntax exception occurs.
   */
  @GET
  @Path("/update")
  public Response getUpdateLanguages() throws URISyntaxException {
    final JspObject jspObject = this.baseContext.getJspObject();
    try {
      this.buildResourceBreadcrumbs();
      // Unlike getRoot, this page requires a configured site; whatever this check throws is
      // handled by the catch below.
      SiteManager.getInstance().assertSiteConfigured();
      URI jsp = null;

      final SystemManager systemManager = SiteManager.getInstance().getSystemManager();
      // Determine whether external content has been enabled.
      final boolean isExternalContentEnabled = systemManager.getContentConfig().isExternalContentEnabled();
      if (isExternalContentEnabled) {
        // Only HTML clients get the editable form. Other formats get a post-only notice on the
        // same page (constants[5]), because changes are made through the POST handler.
        if (this.baseContext.getFormat() == Format.HTML) {
          // External content is enabled, so set the page variables.
          this.httpServletRequest.setAttribute(constants[1], systemManager
            .getAllLanguages().entrySet());
          this.httpServletRequest.setAttribute(constants[2], new Boolean(false));

          jspObject.setObject(systemManager.getLanguagesConfig());
          // Adds a third breadcrumb for the update page on top of the two from
          // buildResourceBreadcrumbs; its key is the context path plus two constant segments.
          jspObject.getBreadcrumbs().put(this.httpServletRequest.getContextPath() + constants[3]
                + constants[0], constants[7]);
          jsp = new URI(constants[5]);
        } else {
          jspObject.setObject(AdminMacros.postOnlyRequest());
          jsp = new URI(constants[5]);
        }
      } else {
        // External content is not enabled, so mark the response as a warning.
        this.httpServletRequest.setAttribute(constants[6], new Boolean(true));
        jspObject.setObject(AdminMacros.createJSONWarningObject(AdminLogCode.LANGUAGE_CONFIG_DISABLED
          .message(), null));
        // The disabled branch renders a different page (constants[4]) from the enabled branch
        // (constants[5]).
        jsp = new URI(constants[4]);
      }
      return this.buildResponse(null, jsp, jspObject).build();
    } catch (final Exception e) {
      jspObject.setObject(e);
      return this.buildErrorResponse(jspObject).build();
    }
  }

  /**
   * Updates the languages.
   * @param languages The languages to set.
   * @return The response to the request.
   * @throws URISyntaxException Thrown if a URI syntax exception occurs.
   */
  @POST
  public Response updateLanguages(@FormParam("languages")
  final List<String> languages) throws URISyntaxException {
    final JspObject jspObject = this.baseContext.getJspObject();
    try {
      // No breadcrumbs are built for the POST; the site must be configured before any state is
      // touched.
      SiteManager.getInstance().assertSiteConfigured();
      URI jsp = null;

      // Determine whether external content has been enabled.
      final boolean isExternalContentEnabled = SiteManager.getInstance().getSystemManager().getContentConfig().isExternalContentEnabled();
      if (isExternalContentEnabled) {
        this.httpServletRequest.setAttribute(constants[16], new Boolean(false));
        // An empty list is rejected before anything is stored. The exception reaches the catch and
        // becomes an error response, so the stored configuration is left unchanged.
        if (languages.isEmpty()) {
          throw new IllegalArgumentException(constants[14]);
        }
        // Builds a new list, sanitizing each entry in submitted order; duplicates are kept as they
        // are.
        final List<String> sanitizedLanguages = new ArrayList<String>();
        for (final String language : languages) {
          sanitizedLanguages.add(RequestUtil.xssSanitize(language));
        }
        // If this update throws, the reindex on the next line never runs. The reindex only starts
        // once the new list has been stored.
        SiteManager.getInstance().getSystemManager().updateLanguagesConfig(sanitizedLanguages);
        SiteManager.getInstance().getSystemManager().reindex(IndexOptions.SEARCH_MODE, null, null, false);
        jspObject.setObject(AdminMacros.createOperationSuccessObject());
        // HTML clients get a 303 See Other redirect to constants[13], so reloading the result does
        // not resubmit the form; the success object is rendered only for other formats, on page
        // constants[12].
        if (this.baseContext.getFormat() == Format.HTML) {
          return Response.seeOther(new URI(constants[13])).build();
        } else {
          jsp = new URI(constants[12]);
          return this.buildResponse(null, jsp, jspObject).build();
        }
      } else {
        // External content is not enabled, so mark the response as a warning.
        this.httpServletRequest.setAttribute(constants[17], new Boolean(true));
        jspObject.setObject(AdminMacros.createJSONWarningObject(AdminLogCode.LANGUAGE_CONFIG_DISABLED
          .message(), null));
        jsp = new URI(constants[15]);
        return this.buildResponse(null, jsp, jspObject).build();
      }
      
    } catch (final Exception e) {
      jspObject.setObject(e);
      return this.buildErrorResponse(jspObject).build();
    }
  }

  /**
   * Build resource breadcrumbs.
   */
  @Override
  public void buildResourceBreadcrumbs() {
    // Each breadcrumb key is the servlet context path plus a constant path segment; the value
    // comes from another constant.
    this.baseContext.getJspObject().getBreadcrumbs().put(this.httpServletRequest.getContextPath() + constants[20], constants[18]);
    this.baseContext.getJspObject().getBreadcrumbs().put(this.httpServletRequest.getContextPath() + constants[21], constants[19]);
  }

  /**
   * Both are assigned only in the static initializer, before the constants array is filled.
   */
  private static String extraConstant;
  private static String otherConstant;
  /**
   * Has 22 entries, indexed 0 to 21, matching the highest index the handlers use.
   */
  private static final String[] constants;

  // Decodes the XOR-encoded string constants.
  static {
    // Entries are written through the alias target; they become visible through constants only
    // when the last entry is stored.
    String[] decoded = new String[22];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    // The dispatch order starts at 21: cases 21 and 22 fill the two single fields, then -1
    // (default) fills slot 0.
    int next = 21;
    // Each pass turns one encoded string into one value.
    outer: while (true) {
      int current = next;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      // A one-character string goes straight to the character step. Empty or longer strings first
      // check whether the end has been reached.
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        // Each visit to this state transforms exactly one character and then returns to the end
        // check.
        if (state == 0) {
          char[] work = buffer;
          int slot = position;
          while (true) {
            char ch = work[slot];
            int key;
            // The key depends on the character's position modulo 5. For example, position 7 gives
            // 7 % 5 = 2, which selects case 2, so the five keys repeat every five characters.
            switch (position % 5) {
            case 0:
              key = 4;
              break;
            case 1:
              key = 49;
              break;
            case 2:
              key = 92;
              break;
            case 3:
              key = 95;
              break;
            default:
              key = 96;
              break;
            }
            work[slot] = (char) (ch ^ key);
            position++;
            // The break is taken whenever the string is non-empty, which limits this step to one
            // character.
            if ((limit = limit) != 0) {
              break;
            }
            work = buffer;
            slot = limit;
          }
          state = 1;
          continue;
        }
        // Once every character has been processed, the buffer is turned into an interned string
        // and stored according to current.
        if ((limit = limit) <= position) {
          String value = new String(buffer).intern();
          int slot = limit;
          // Case k stores into slot k + 1 and moves on to k + 1. For example, current 0 writes
          // slot 1 and sets next to 1, continuing up to case 20, which writes slot 21.
          switch (current) {
          case 0:
            target[index] = value;
            target = decoded;
            index = 2;
            encoded = "";
            next = 1;
            continue outer;
          case 1:
            target[index] = value;
            target = decoded;
            index = 3;
            encoded = "";
            next = 2;
            continue outer;
          case 2:
            target[index] = value;
            target = decoded;
            index = 4;
            encoded = "";
            next = 3;
            continue outer;
          case 3:
            target[index] = value;
            target = decoded;
            index = 5;
            encoded = "";
            next = 4;
            continue outer;
          case 4:
            target[index] = value;
            target = decoded;
            index = 6;
            encoded = "";
            next = 5;
            continue outer;
          case 5:
            target[index] = value;
            target = decoded;
            index = 7;
            encoded = "";
            next = 6;
            continue outer;
          case 6:
            target[index] = value;
            target = decoded;
            index = 8;
            encoded = "";
            next = 7;
            continue outer;
          case 7:
            target[index] = value;
            target = decoded;
            index = 9;
            encoded = "";
            next = 8;
            continue outer;
          case 8:
            target[index] = value;
            target = decoded;
            index = 10;
            encoded = "";
            next = 9;
            continue outer;
          case 9:
            target[index] = value;
            target = decoded;
            index = 11;
            encoded = "";
            next = 10;
            continue outer;
          case 10:
            target[index] = value;
            target = decoded;
            index = 12;
            encoded = "";
            next = 11;
            continue outer;
          case 11:
            target[index] = value;
            target = decoded;
            index = 13;
            encoded = "";
            next = 12;
            continue outer;
          case 12:
            target[index] = value;
            target = decoded;
            index = 14;
            encoded = "";
            next = 13;
            continue outer;
          case 13:
            target[index] = value;
            target = decoded;
            index = 15;
            encoded = "";
            next = 14;
            continue outer;
          case 14:
            target[index] = value;
            target = decoded;
            index = 16;
            encoded = "";
            next = 15;
            continue outer;
          case 15:
            target[index] = value;
            target = decoded;
            index = 17;
            encoded = "";
            next = 16;
            continue outer;
          case 16:
            target[index] = value;
            target = decoded;
            index = 18;
            encoded = "";
            next = 17;
            continue outer;
          case 17:
            target[index] = value;
            target = decoded;
            index = 19;
            encoded = "";
            next = 18;
            continue outer;
          case 18:
            target[index] = value;
            target = decoded;
            index = 20;
            encoded = "";
            next = 19;
            continue outer;
          case 19:
            target[index] = value;
            target = decoded;
            index = 21;
            encoded = "";
            next = 20;
            continue outer;
          case 20:
            target[index] = value;
            // The array is published only here, after all 22 slots are written, and the outer loop
            // ends.
            constants = decoded;
            break outer;
          case 21:
            // Case 22 then sets next to -1, which sends the following pass to the default branch.
            extraConstant = value;
            encoded = "";
            next = 22;
            continue outer;
          case 22:
            otherConstant = value;
            encoded = "";
            next = -1;
            continue outer;
          default:
            // Fills slot 0 and starts the run of numbered cases at 0.
            target[index] = value;
            target = decoded;
            index = 1;
            encoded = "";
            next = 0;
            continue outer;
          }
        }
        // More characters remain, so control goes back to transform the character at the current
        // position.
        state = 0;
      }
    }
  }
}
