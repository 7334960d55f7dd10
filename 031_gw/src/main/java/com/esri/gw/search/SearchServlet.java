/*
 * Handles a search request: it resolves the GWRequest, checks the output format and derives the
 * page to forward to, then reads and normalizes the query, extent, paging, owner and
 * spatial-relation parameters. Problems found while reading them are collected in a message list
 * stored on the request. If none are found, the configured GWSearch runs and its results are
 * stored as a request attribute before forwarding to the format-specific page. A failing search
 * that GWMacros.throwIfHE does not rethrow is logged and replaced by an empty result, so the page
 * still renders.
 */
package com.esri.gw.search;

import com.esri.gw.BaseServlet;
import com.esri.gw.GWConfig;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.SpatialRelationType;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Handles the search results page.
 * 
 */
public class SearchServlet extends BaseServlet
{

  private static final long serialVersionUID = 1L;

  /** Encoded text values used by this servlet, decoded once on class load. */
  private static final String[] STRINGS = decode(new String[] {
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
  });

  private static final Logger logger = Logger
      .getLogger(SearchServlet.class.getName());

  public static final String NAME = "";

  /** Restores each value by applying a repeating XOR key to its characters. */
  private static String[] decode(String[] encoded)
  {
    // Each character at position i is XORed with key[i % 5], so the sixth character reuses the
    // first key entry; interning lets equal decoded values share one instance.
    final int[] key = {29, 23, 92, 37, 31};
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  /**
   * Overriding service means every HTTP method, GET or POST alike, takes the same search path.
   */
  @Override
  protected void service(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    GWRequest request = GWRequest.getGWRequest(req, res, getServletContext());
    handleSearch(req, res, request);
  }

  @SuppressWarnings("unchecked")
  private void handleSearch(final HttpServletRequest request,
      final HttpServletResponse response, final GWRequest gwRequest)
      throws ServletException, IOException
  {
	  // format
	    GWFormat fmt = gwRequest.getFormat();
	    GWMacros.throwInvalidFormatHE(fmt, GWFormat.html, GWFormat.json, GWFormat.rss);
	    // The format is placed between two fixed pieces, so each accepted format maps to its own
	    // page.
	    String pageName = STRINGS[2] + fmt + STRINGS[7];
	    // When the helper returns true, it has already produced the response, so nothing below
	    // runs.
	    if (GWMacros.emptyQueryStringHtmlForward(request, response, fmt, pageName)){return;}
	    
	    List<String> messages = new ArrayList<String>();
	    // The list is attached before it is filled; later additions are visible through the same
	    // reference.
	    request.setAttribute(STRINGS[5], messages);
	    
	    // parameters
	    String q = GWUtil.getParamIgnoreCase("", request);
	    String extentString = GWUtil.getParamIgnoreCase(STRINGS[4], request);
	    // At least one of a query or an extent is required, otherwise a message is queued and
	    // reported at the nonEmptyMessages check.
	    if (GWUtil.isEmpty(q) && GWUtil.isEmpty(extentString)) {
	      messages.add(STRINGS[11]);
	    }
	    
	    // extent
	    Extent extent = null;
	    if (!GWUtil.isEmpty(extentString)) {
	      // The limit of 4 caps the parts at four; with fewer parts the trailing ords stay 0.0,
	      // and a non-numeric part throws NumberFormatException out of this method.
	      String[] split = extentString.split("", 4);
	      double[] ords = new double[4];
	      for (int i = 0; i < split.length; i++) {
	        ords[i] = Double.parseDouble(split[i]);
	      }
	      // The last parsed value is passed first, followed by the first three in their original
	      // order.
	      extent = new Extent(ords[3], ords[0], ords[1], ords[2]);
	    }

	    // start
	    int start = 1;
	    String startString = GWUtil.getParamIgnoreCase(STRINGS[16], request);
	    if (!GWUtil.isEmpty(startString)) {
	      // An unparseable value keeps the default 1, and values below 1 are raised to 1, so "-5"
	      // becomes 1.
	      try {start = Integer.parseInt(startString);} catch (Exception e) {}
	      if (start < 1) {start = 1;}
	    }
	    // hitsPerPage
	    int hitsPerPage = 10;
	    String numString = GWUtil.getParamIgnoreCase(STRINGS[8], request);
	    if (!GWUtil.isEmpty(numString)) {
	      try {hitsPerPage = Integer.parseInt(numString);} catch (Exception e) {}
	      // Clamps to 1..100 with 10 for too-small values: "0" gives 10, "250" gives 100, "25"
	      // stays 25, and "abc" keeps 10.
	      hitsPerPage = hitsPerPage < 1 ? 10 : hitsPerPage > 100 ? 100 : hitsPerPage;
	      }
	    // owner
	    String owner = GWUtil.getParamIgnoreCase(STRINGS[12], request);
	    String searchOwner = null;
	    if (!GWUtil.isEmpty(owner)) {
	      // searchOwner is read only when owner is present; otherwise it stays null.
	      searchOwner = GWUtil.getParamIgnoreCase(STRINGS[9], request);
	    }
	    // relation
	    String relation = GWUtil.getParamIgnoreCase(STRINGS[15], request);
	    SpatialRelationType relationType = null;
	    if (!GWUtil.isEmpty(relation)) {
	      relationType = SpatialRelationType.fromString(relation.toLowerCase());
	    }
	    
	    if (GWMacros.nonEmptyMessages(request, response, messages, STRINGS[10], fmt, pageName)){return;}
	    
	    try {
	      GWSearch search = GWConfig.getGWConfig().getSearch();

	      // The two regex replacements apply in order, and only for requests that GWUtil.isV0
	      // rejects.
	      if(!GWUtil.isV0(request)) {
	        q = q.replaceAll(STRINGS[14], STRINGS[6]) // .
	            .replaceAll(STRINGS[13], STRINGS[1]);
	      }
	      GWSearchResults results = search.search(q, start, hitsPerPage, gwRequest.getUsername(), owner, searchOwner, 
	    		  extent, relationType);
	      request.setAttribute(STRINGS[3], results);

	    } catch (Exception e) {
	      // Exceptions that throwIfHE selects propagate; the rest are logged at SEVERE and an
	      // empty result with total 0 is stored under the same attribute.
	      GWMacros.throwIfHE(e);
	      String emsg = STRINGS[0];
	      logger.log(Level.SEVERE, emsg, e);
	      GWSearchResults results = new GWSearchResults();
	      results.setTotal(0);
	      request.setAttribute(STRINGS[3], results);
	    }
	    // Both the success and the failure path reach this forward.
	    request.getRequestDispatcher(pageName).forward(request, response); // with filled request object

  }

}
