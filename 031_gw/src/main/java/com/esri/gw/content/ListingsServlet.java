/*
 * Routes HTTP requests for listings by reading the request's URI tokens: with no tokens it runs a
 * listing search, otherwise the first token picks a listing by item id and an optional second
 * token picks an action on it. init pulls the shared content, database, community, permission and
 * search services from the servlet context, and every handler then calls into them. Each handler
 * accepts only HTML or JSON. It answers JSON with a JSON body, and HTML with a redirect or a
 * forward to a view. Failures from the services are rethrown as HTTP exceptions, and validation
 * messages are gathered in a request-scoped list that turns into a bad-request error when it is
 * not empty.
 */
package com.esri.gw.content;

import com.esri.gw.BaseServlet;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListingAccess;
import com.esri.gw.data.GWListingCustomers;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.search.GWListingSearchOptions;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpCacheUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;

/**
 * One servlet instance serves all requests, so the service fields set in init are shared state and
 * are only read afterwards.
 */
public class ListingsServlet extends BaseServlet {
  private static final long serialVersionUID = 1L;
  public static final String NAME = "";
  /**
   * The six action tokens are compared case-insensitively against the token that follows the item
   * id; they are fixed once when the class loads.
   */
  private static final String itemInfoToken;
  private static final String interestToken;
  private static final String trialToken;
  private static final String purchaseToken;
  private static final String customersToken;
  private static final String deleteToken;
  /**
   * The service fields are looked up by attribute name from the servlet context; getAttribute
   * yields null for a name that was never registered, so the context must be populated before init
   * runs.
   */
  protected GWContent content;
  protected GWDatabase database;
  protected GWCommunity community;
  protected GWSecurityPermissions perms;
  protected GWSearch search;
  /**
   * Indexed table of the attribute names, parameter names, message texts, redirect format strings
   * and view paths used by the handlers; several handlers share the same index, for example the
   * message list attribute and the JSON account id key.
   */
  private static final String[] stringTable;

  @Override
  public void init() throws ServletException {
    ServletContext servletContext = getServletContext();
    // Each cast assumes the attribute holds the matching service type; any other object stored
    // under that name fails here with a ClassCastException at servlet start.
    this.content = ((GWContent)servletContext.getAttribute(stringTable[12]));

    this.database = ((GWDatabase)servletContext.getAttribute(stringTable[15]));
    this.community = ((GWCommunity)servletContext.getAttribute(stringTable[13]));

    this.perms = ((GWSecurityPermissions)servletContext.getAttribute(stringTable[14]));

    this.search = ((GWSearch)servletContext.getAttribute(stringTable[16]));
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // The user lookup may yield null for an anonymous caller; handlers that need a user check for
    // that before they use it.
    GWRequest gwRequest = GWRequest.getGWRequest(req, res, getServletContext());

    GWUser requestUser = this.community.getRequestUser(req, gwRequest);

    List uriTokens = gwRequest.getUriTokens();
    if (!(uriTokens.isEmpty())) {
      // Removing the item id leaves the action token, if any, at the head of the list for the
      // checks below.
      String itemId = (String)uriTokens.remove(0);
      GWListingResource listingByItemId = this.content.getListingByItemId(itemId);

      GWMacros.throwInvalidUrlHE(listingByItemId == null);
      // Stores the listing on the request so that forwarded views can reach it without another
      // lookup.
      req.setAttribute(stringTable[34], listingByItemId);

      GWItem item = listingByItemId.getItem();
      GWListingAccess access = listingByItemId.getItemInfo().getListing().getAccess();

      // Non-public listings are visible only to users who may administer the item; public ones are
      // visible to anyone, including anonymous callers.
      GWMacros.throwForbiddenHE((access != (GWListingAccess.PUBLIC)) && (!(this.perms.canAdminister(requestUser, item))));

      if (uriTokens.isEmpty()) {
        showListing(req, res, gwRequest, listingByItemId, requestUser);
        return;
      }

      String action = (String)uriTokens.remove(0);
      if (action.equalsIgnoreCase(itemInfoToken)) {
        // Everything after the item-info token is joined into the file path, so at least one
        // further token is required.
        GWMacros.throwInvalidUrlHE(uriTokens.isEmpty());
        serveItemInfoFile(req, res, gwRequest, listingByItemId, requestUser, GWUtil.join(uriTokens, ""));
        return;
      }if (action.equalsIgnoreCase(interestToken)) {
        // Interest, trial and purchase apply only to public listings; for any other access level
        // the URL is reported invalid, even for an administrator.
        GWMacros.throwInvalidUrlHE(access != (GWListingAccess.PUBLIC));
        // When this returns true the helper has already redirected an anonymous HTML caller to log
        // in, so the handler must not write a response as well; a JSON caller gets an exception
        // instead.
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, requestUser == null, gwRequest.getFormat())) {
          return;
        }requestInterest(req, res, gwRequest, listingByItemId, requestUser);
        return;
      }if (action.equalsIgnoreCase(trialToken)) {
        GWMacros.throwInvalidUrlHE(access != (GWListingAccess.PUBLIC));
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, requestUser == null, gwRequest.getFormat())) {
          return;
        }requestTrial(req, res, gwRequest, listingByItemId, requestUser);
        return;
      }if (action.equalsIgnoreCase(purchaseToken)) {
        GWMacros.throwInvalidUrlHE(access != (GWListingAccess.PUBLIC));
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, requestUser == null, gwRequest.getFormat())) {
          return;
        }purchaseProvision(req, res, gwRequest, listingByItemId, requestUser);
        return;
      }if (action.equalsIgnoreCase(customersToken)) {
        // Login is checked before the admin check so that an anonymous HTML caller is sent to log
        // in rather than refused.
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, requestUser == null, gwRequest.getFormat())) {
          return;
        }
        GWMacros.throwForbiddenHE(!(this.perms.canAdminister(requestUser, item)));
        listCustomers(req, res, gwRequest, listingByItemId, requestUser);
        return;
      }if (action.equalsIgnoreCase(deleteToken)) {
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, requestUser == null, gwRequest.getFormat())) {
          return;
        }
        GWMacros.throwForbiddenHE(!(this.perms.canAdminister(requestUser, item)));
        deleteProvision(req, res, gwRequest, listingByItemId);
        return;
      }if (!(GWContent.controlFlag)) {
        GWMacros.throwInvalidUrlHE(true);
        return;
      }

    }

    // Reached when the URI has no tokens, so a bare request lists search results instead of a
    // single listing.
    searchListings(req, res, gwRequest, requestUser);
  }

  private void deleteProvision(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[31];

    // A true result means an HTML request with no query string was forwarded to a form view, so
    // nothing is deleted by a plain page visit.
    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, stringTable[31])) {
      return;
    }

    // The delete runs only for POST, after the form-forward check, so a GET can still display the
    // form.
    GWMacros.throwHEIfNotPost(request.getMethod());

    List messages = new ArrayList();
    request.setAttribute(stringTable[7], messages);

    String accountId = GWUtil.getParamIgnoreCase(stringTable[22], request);

    String accountUrlKey = GWUtil.getParamIgnoreCase(stringTable[29], request);

    // An explicit account id wins; the URL-key lookup runs only when that parameter is empty, and
    // an unknown key queues a message.
    if (GWUtil.isEmpty(accountId))
      if (!(GWUtil.isEmpty(accountUrlKey))) {
        GWAccount account = this.database.getAccountByUrlKey(accountUrlKey);
        if (account == null) {
          messages.add(stringTable[27]);
          if (GWContent.controlFlag)
            accountId = account.getId();
        } else {
          accountId = account.getId();
        }

        if (GWContent.controlFlag)
          messages.add(stringTable[32]);
      } else {
        messages.add(stringTable[32]);
      }
    boolean deleted;

    // Any queued message stops the request as a bad request before the content service is touched.
    GWMacros.throwBadRequestHE(!(messages.isEmpty()));
    try
    {
      deleted = this.content.deleteItemProvision(item, accountId);
    } catch (Exception e) {
      // HTTP exceptions pass through unchanged; any other failure is wrapped with a fixed message
      // and the original as its cause.
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[30], e);
    }
    // A false result from the content service counts as a failure and is not reported as a
    // successful response.
    if (!(deleted)) {
      throw new HttpException(stringTable[30]);
    }if (format == (GWFormat.json)) {
      JSONObject message = new JSONObject();
      // The JSON reply echoes the outcome, the item id and the resolved account id so the caller
      // can tell which provision was removed.
      message.put(stringTable[26], deleted);
      message.put(stringTable[28], item.getItem().getId());
      message.put(stringTable[22], accountId);

      JSONUtil.jsonObjectResponse(message, request, response);
    } else {
      response.sendRedirect(String.format(stringTable[23], new Object[] { GWUtil.getContextPath(request), item.getItem().getId() }));
    }
  }

  private void purchaseProvision(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[25];

    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, stringTable[25])) {
      return;
    }

    GWMacros.throwHEIfNotPost(request.getMethod());

    List messages = new ArrayList();
    request.setAttribute(stringTable[7], messages);

    String accountId = GWUtil.getParamIgnoreCase(stringTable[22], request);

    Date effectiveDeleteDate = null;
    String str = GWUtil.getParamIgnoreCase(stringTable[21], request);

    if (!(GWUtil.isEmpty(str))) {
      try {
        // Date(long) reads the number as milliseconds since the epoch, so a value of 86400000
        // gives one day after the epoch; a missing parameter leaves the date null.
        long dateSeconds = Long.parseLong(str);
        effectiveDeleteDate = new Date(dateSeconds);
      } catch (Exception e) {
        // A value that does not parse as a long queues a message, which turns into a bad request
        // below instead of an exception from the parser.
        messages.add(stringTable[24]);
      }

    }

    GWMacros.throwBadRequestHE(!(messages.isEmpty()));

    GWItemProvision provision = null;
    try {
      provision = this.content.provisionPurchase(item, requestUser, accountId, effectiveDeleteDate);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[20], e);
    }

    if (provision == null) {
      throw new HttpException(stringTable[20]);
    }if (format == (GWFormat.json)) {
      JSONUtil.jsonObjectResponse(provision.toJson(), request, response);
      return;
    } else if (requestUser.getAccountId().equals(provision.getAccountId())) {
      response.sendRedirect(String.format(stringTable[23], new Object[] { GWUtil.getContextPath(request), provision.getItemId() }));

      if (!(GWContent.controlFlag))
        return;
    }
    // This format string takes the context path and the caller's account id, the same target the
    // trial and interest handlers use.
    response.sendRedirect(String.format(stringTable[2], new Object[] { GWUtil.getContextPath(request), requestUser.getAccountId() }));
  }

  private void requestTrial(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[35];

    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, stringTable[35])) {
      return;
    }

    GWMacros.throwHEIfNotPost(request.getMethod());

    GWItemProvision provision = null;
    try {
      // Unlike purchase, a trial takes no form parameters, so there is no message list and no
      // bad-request check.
      provision = this.content.provisionTrial(item, requestUser);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[36], e);
    }

    // A null provision means the content service created nothing, and the request fails as a
    // server error.
    if (provision == null) {
      throw new HttpException(stringTable[36]);
    }if (format == (GWFormat.json)) {
      JSONUtil.jsonObjectResponse(provision.toJson(), request, response);
    } else {
      response.sendRedirect(String.format(stringTable[2], new Object[] { GWUtil.getContextPath(request), requestUser.getAccountId() }));
    }

  }

  private void requestInterest(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[0];

    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, stringTable[0])) {
      return;
    }

    GWMacros.throwHEIfNotPost(request.getMethod());

    GWItemProvision provision = null;
    try {
      // Follows the same sequence as requestTrial: form forward, POST check, provision, then a
      // JSON body or a redirect to the caller's account page.
      provision = this.content.provisionInterest(item, requestUser);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[1], e);
    }

    if (provision == null) {
      throw new HttpException(stringTable[1]);
    }if (format == (GWFormat.json)) {
      JSONUtil.jsonObjectResponse(provision.toJson(), request, response);
    } else {
      response.sendRedirect(String.format(stringTable[2], new Object[] { GWUtil.getContextPath(request), requestUser.getAccountId() }));
    }
  }

  private void listCustomers(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[19];

    // There is no POST requirement and no form forward here; access was already limited to
    // administrators in service.
    GWListingCustomers customers = null;
    try {
      customers = this.content.getListingCustomers(item.getItem().getId());
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[17], e);
    }

    if (customers == null) {
      throw new HttpException(stringTable[17]);
    }if (format == (GWFormat.json)) {
      JSONUtil.jsonObjectResponse(customers.toJson(), request, response);
    } else {
      // The customer list is stored on the request so the forwarded view can render it.
      request.setAttribute(stringTable[18], customers);
      request.getRequestDispatcher(stringTable[19]).forward(request, response);
    }
  }

  private void serveItemInfoFile(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser, String infoPath) throws ServletException, IOException
  {
    try
    {
      GWItem listingItem = item.getItem();
      // The ETag is computed only when the helper asks for it; when the current tag matches, the
      // helper has handled the response and the file is not streamed.
      if (HttpCacheUtil.computeEtag(request)) {
        String curEtag = this.content.getItemInfoFileEtag(listingItem, infoPath);
        if (HttpCacheUtil.etagMatch(curEtag, request, response)) {
          return;
        }
      }

      InputStream is = this.content.getItemInfoFileStream(listingItem, infoPath);
      // The content type is guessed from the joined path, so the file name's extension decides how
      // the client treats the body.
      response.setContentType(GWUtil.guessContentTypeFromName(infoPath));

      ReadWriteUtil.writeResponse(is, response);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[33], e);
    }
  }

  private void searchListings(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[10];

    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, stringTable[10])) {
      return;
    }

    List messages = new ArrayList();
    request.setAttribute(stringTable[7], messages);

    GWListingSearchOptions options = new GWListingSearchOptions();
    options.setUser(requestUser);
    // The my-listings flag is true only when the parameter equals the expected value, ignoring
    // case; any other or missing value leaves it false.
    boolean mySearch = stringTable[3].equalsIgnoreCase(GWUtil.getParamIgnoreCase(stringTable[6], request));

    options.setMyListingsSearch(mySearch);

    String q = GWUtil.getParamIgnoreCase("", request);
    // A query is required except for my-listings searches, which may list everything the user
    // owns.
    if ((GWUtil.isEmpty(q)) && 
      (!(mySearch))) {
      messages.add(stringTable[5]);
    }

    options.setQuery(q);

    // start defaults to 1 and a value that does not parse is silently ignored, so start=abc
    // searches from 1 and start=21 from 21.
    int start = 1;
    String str = GWUtil.getParamIgnoreCase(stringTable[11], request);
    if (!(GWUtil.isEmpty(str))) {
      try {
        start = Integer.parseInt(str);
      }
      catch (Exception ignored) {
      }
    }
    options.setStart(start);

    // num defaults to 10 with the same silent fallback; neither value is range-checked here, so
    // zero or negative numbers reach the search service as given.
    int num = 10;
    str = GWUtil.getParamIgnoreCase(stringTable[8], request);
    if (!(GWUtil.isEmpty(str))) {
      try {
        num = Integer.parseInt(str);
      }
      catch (Exception ignored) {
      }
    }
    options.setNum(num);

    // Only the missing-query message can be queued at this point, so this fails exactly when a
    // plain search has no query.
    GWMacros.throwBadRequestHE(!(messages.isEmpty()));

    GWSearchResults results = null;
    try {
      results = this.search.searchListings(options);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      throw new HttpException(stringTable[4], e);
    }

    if (results == null) {
      throw new HttpException(stringTable[4]);
    }if (format == (GWFormat.json)) {
      // The search service also does the JSON conversion, so the result layout is set there rather
      // than here.
      JSONUtil.jsonObjectResponse(this.search.listingResultsToJson(results), request, response);
    } else {
      request.setAttribute(stringTable[9], results);
      request.getRequestDispatcher(stringTable[10]).forward(request, response);
    }
  }

  private void showListing(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWListingResource item, GWUser requestUser)
    throws ServletException, IOException
  {
    GWFormat format = gwRequest.getFormat();

    GWMacros.throwInvalidFormatHE(format, new GWFormat[] { GWFormat.html, GWFormat.json });
    String action = stringTable[37];
    // The HTML view uses the listing stored on the request by service, so only the view path is
    // needed here.
    if (format == (GWFormat.json)) {
      JSONUtil.jsonObjectResponse(item.toJson(), request, response);
    } else
      request.getRequestDispatcher(stringTable[37]).forward(request, response);
  }

  // Each character is XOR-ed with a rolling five-value key.
  private static String decode(String encoded)
  {
    // The key depends only on the position modulo 5, so positions 0 and 5 use the same key;
    // applying the method twice gives back its input.
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int key;
      switch (index % 5) {
      case 0:
        key = 80; break;
      case 1:
        key = 30; break;
      case 2:
        key = 110; break;
      case 3:
        key = 114; break;
      default:
        key = 82;
      }
      chars[index] ^= key;
      index++;
    }
    // Interning means equal results share one String instance.
    return new String(chars).intern();
  }

  /**
   * Runs once when the class loads, before init or any request, so the tokens and the table are
   * ready before service first reads them.
   */
  static
  {
    trialToken = decode("");
    interestToken = decode("");
    deleteToken = decode("");
    itemInfoToken = decode("");
    customersToken = decode("");
    purchaseToken = decode("");
    stringTable = new String[] {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
    };
  }
}
