/*
 * Handles sign-in, sign-out and token issuance: service picks a handler from the request type that
 * GWRequest parses, after an optional secure-connection check. doLogin checks credentials against
 * the security store under a per-username rate limiter, applies custom-URL and license rules, sets
 * a token cookie and redirects. doLogout deletes that cookie and forwards to a page.
 * doGenerateToken issues an encrypted token for a server federation key, an existing session or
 * posted credentials, and hands it to a view through request attributes. Collaborators come from
 * servlet context attributes read once in init, so init must run before any request; keys,
 * parameter names and view paths all come from the static string table.
 */
package com.esri.gw;

import com.esri.gw.cache.RateLimiter;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.AccessTokenValidator;
import com.esri.gw.security.AuthenticatedUser;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWServerFederation;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fields are filled once in init and then read by every request thread that this servlet instance
 * serves.
 */
public class LoginLogoutServlet extends BaseServlet {
  private static final long serialVersionUID = 1L;

  public final static String NAME = "";

  /**
   * Looked up by username and by account id to apply custom-URL, SSL and disabled rules after
   * credentials pass.
   */
  protected GWDatabase database;

  /**
   * For custom URLs feature
   */
  protected String customUrlBase;

  /**
   * True to force SSL for requests handled by this servlet.
   */
  protected boolean enableSSL = false;

  /**
   * Login rate limiter.
   */
  protected RateLimiter loginRateLimiter;

  /**
   * Used only when a server key parameter is present; its accounts' isPortal decides whether
   * cookie and fallback-token handling applies.
   */
  protected GWServerFederation serverFederation;

  protected AccessTokenValidator validator;

  /**
   * Decoded string table.
   */
  private static final String[] STRINGS;

  static {
    // Each entry is decoded once at class load, so request-time lookups are plain array reads by
    // position.
    String[] encoded = new String[] {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "" };
    STRINGS = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      STRINGS[index] = decode(encoded[index]);
    }
  }

  /**
   * Decodes an entry of the string table.
   */
  private static String decode(String encoded) {
    // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
    // repeats every five characters; for example position 7 uses the case-2 key because 7 % 5 = 2.
    // The result is interned, so equal entries share one instance.
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int key;
      switch (index % 5) {
      case 0:
        key = 30;
        break;
      case 1:
        key = 5;
        break;
      case 2:
        key = 127;
        break;
      case 3:
        key = 9;
        break;
      default:
        key = 14;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars).intern();
  }

  @Override
  public void init() throws ServletException {
    // The SSL flag attribute and the security manager attribute are dereferenced directly, so both
    // must be set on the context before init or it fails with a NullPointerException.
    ServletContext context = getServletContext();
    database = (GWDatabase) context.getAttribute(STRINGS[6]);
    customUrlBase = (String) context.getAttribute(STRINGS[2]);
    // SSL is enforced only when the attribute matches the table entry ignoring case; any other
    // value leaves it off.
    enableSSL = ((String) context.getAttribute(STRINGS[5])).equalsIgnoreCase(STRINGS[4]);
    loginRateLimiter = (RateLimiter) context.getAttribute(STRINGS[0]);
    serverFederation = (GWServerFederation) context.getAttribute(STRINGS[3]);
    validator = ((GWSecurityManager) context.getAttribute(STRINGS[1])).getAccessTokenValidator();
  }

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    GWRequest gwRequest = GWRequest.getGWRequest(request, response, getServletContext());
    GWRequestType requestType = gwRequest.getType();

    // The secure-connection check runs before dispatch, so when enabled no handler runs for an
    // insecure request.
    if(enableSSL) {
      GWMacros.throwHEIfNotSecure(request);
    }

    switch (requestType) {
    case login:
      doLogin(request, response, gwRequest);
      return;
    case logout:
      doLogout(request, response, gwRequest);
      return;
    case generatetoken:
      doGenerateToken(request, response, gwRequest);
      return;
    default:
      GWMacros.throwInvalidUrlHE(true);
    }

    // Reached only if the default branch's call returns normally; the same invalid-URL error is
    // raised.
    GWMacros.throwInvalidUrlHE(true);
  }

  /**
   * Accepts only html format. A request with no query string, or with neither credential, just
   * shows the login form; otherwise the credentials are validated before a cookie is set and the
   * browser is redirected.
   */
  private void doLogin(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
    GWFormat format = gwRequest.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html);
    // The view path is a table prefix, the format name and a table suffix.
    String forwardPath = STRINGS[20] + format + STRINGS[14];
    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, forwardPath)) {
      return;
    }

    String username = GWUtil.getParamIgnoreCase(STRINGS[19], request);
    String password = GWUtil.getParamIgnoreCase(STRINGS[11], request);
    // When only one credential is present, the method goes on to validation so the missing one is
    // reported.
    if (username == null && password == null) {
      request.getRequestDispatcher(forwardPath).forward(request, response);

      return;
    }

    // Non-v0 requests must be POSTs; v0 requests may use any method.
    if (!GWUtil.isV0(request)) {
      GWMacros.throwHEIfNotPost(request.getMethod());
    }

    if (STRINGS[12].equalsIgnoreCase(request.getMethod())
        && GWFormat.html == format && username == null && password == null) {
      // v0 login page
      request.getRequestDispatcher(forwardPath).forward(request, response);

      return;
    }

    // messages to render
    List<String> messages = new ArrayList<String>();
    // Exposed as a request attribute so the forwarded view can render whatever the checks below
    // append.
    request.setAttribute(STRINGS[10], messages);

    // validate everything first
    if (GWUtil.isEmpty(username)) {
      messages.add(STRINGS[13]);
    }
    if (GWUtil.isEmpty(password)) {
      messages.add(STRINGS[21]);
    }
    // The limit is checked before the store, so a name at its limit never reaches password
    // validation. Only a failed store check calls hit, so successes and empty input do not count
    // toward the limit.
    if (loginRateLimiter.hasReachedLimit(username)) {
      messages.add(STRINGS[17]);
    }
    // only check if user/password combination if username/password are not empty
    if (messages.isEmpty() && !SecurityUtil.validateAndUpdateUser(username, password, GWConfig.getGWConfig().getSecurityManager().getSecurityStore(), GWConfig.getGWConfig().getCommunity())) {
      messages.add(STRINGS[7]);
      loginRateLimiter.hit(username);
    }

    // Any collected message ends the method here, and the helper takes care of the response.
    if (GWMacros.nonEmptyMessages(request, response, messages, STRINGS[18], format, forwardPath)) {
      return;
    }

    // An empty target means the default page. A target with the table prefix becomes the base URL.
    // Any other target must pass isSameServerRedirect or it is dropped, and a null target falls
    // back to the user's page under the context path.
    String redirectUrl = GWUtil.getParamIgnoreCase(STRINGS[16], request);
    if (GWUtil.isEmpty(redirectUrl)) {
      redirectUrl = null;
    } else if (redirectUrl.startsWith(STRINGS[8])) {
      redirectUrl = GWUtil.getBaseUrl(request);
    } else if (!isSameServerRedirect(redirectUrl, request)) {
      redirectUrl = null;
    }

    // check if custom URL
    String customUrlKey = null;
    // The key is the server name with the base removed; for example host team.example.org with
    // base .example.org gives team.
    if (request.getServerName().endsWith(customUrlBase)) {
      customUrlKey = request.getServerName().replace("" + customUrlBase, "");
    }
    // check if user is in an account with forced SSL
    boolean isSSLForced = false;

    // A user with no account is refused with 403 on a custom host, as is a user whose account has
    // a different non-empty key; an account with an empty key is allowed.
    GWUser user = database.getUser(username);
    if (user != null) {
      // check for custom URLs
      if (GWUtil.isEmpty(user.getAccountId()) && !GWUtil.isEmpty(customUrlKey)) {
        // if no account
        throw new HttpException(HttpServletResponse.SC_FORBIDDEN, STRINGS[15], Messages.getString(STRINGS[15]));
      }

      // check license
      GWUtil.enforceLicenses(user, GWUtil.LicenseMode.LOGIN);

      // check account as well
      if (!GWUtil.isEmpty(user.getAccountId())) {
        GWAccount account = database.getAccount(user.getAccountId());
        if (account != null) {
          if (!GWUtil.isEmpty(customUrlKey)
              && !GWUtil.isEmpty(account.getUrlKey())
              && !account.getUrlKey().equalsIgnoreCase(customUrlKey)) {
            // user belongs to an account with another custom URL
            throw new HttpException(HttpServletResponse.SC_FORBIDDEN, STRINGS[15], Messages.getString(STRINGS[15]));
          }
          // An account marked all-SSL makes the issued token SSL-only.
          if (account.isAllSSL()) {
            isSSLForced = true;
          }
        }
      }
    }

    // if we're here, user/password combination is good
    AccessToken token = AccessToken.newClassicAccessToken(username, STRINGS[22] + GWUtil.getBaseUrl(request), user.getSessionGeneration());
    token.setSsl(isSSLForced);
    SecurityUtil.addTokenCookie(token, request, response, GWConfig.getGWConfig().getCrypto());

    response.sendRedirect(redirectUrl != null ? redirectUrl : GWUtil.getContextPath(request) + STRINGS[9] + GWUtil.encode(username));
  }

  /**
   * Deletes the token cookie and clears the username on the GWRequest, so later code in this
   * request sees no user, then forwards to the logout view.
   */
  private void doLogout(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
    GWFormat format = gwRequest.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html);

    SecurityUtil.deleteTokenCookie(request, response);
    gwRequest.setUsername(null);
    request.getRequestDispatcher(STRINGS[23] + format + STRINGS[14]).forward(request, response);
  }

  /**
   * Tries three sources in order: a server federation key, an existing session, then posted
   * credentials. The first that applies builds the token and ends the method.
   */
  private void doGenerateToken(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest) throws ServletException, IOException {
    GWFormat format = gwRequest.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = STRINGS[45] + format + STRINGS[14];
    // With the services directory disabled, only json keeps the format-specific view; html goes to
    // a fixed view.
    if (GWConfig.getGWConfig().isServicesDirectoryDisabled() && format != GWFormat.json) {
      forwardPath = STRINGS[41];
    }
    if (GWMacros.emptyQueryStringHtmlForward(request, response, format, forwardPath)) {
      return;
    }

    if (!GWUtil.isV0(request)) {
      GWMacros.throwHEIfNotPost(request.getMethod());
    }

    // messages to render
    List<String> messages = new ArrayList<String>();
    request.setAttribute(STRINGS[10], messages);

    // check for explicit server key parameter first
    String serverKey = GWUtil.getParamIgnoreCase(STRINGS[33], request);
    boolean isServerToken = false;
    // In portal mode a missing token parameter is filled first from a field of the URL-decoded
    // auth cookie JSON. Failing that, it is filled with a token built for the current user with
    // generation -1.
    if (!GWUtil.isEmpty(serverKey)) {
      // we have server federation key
      String token = GWUtil.getParamIgnoreCase(STRINGS[38], request);
      if (serverFederation.getAccounts().isPortal()) {
        if (GWUtil.isEmpty(token)) {
          Cookie authCookie = GWSecurityRequestHandlerPortalImpl.getAuthCookie(request);
          if (authCookie != null) {
            JSONObject jsonObject = new JSONObject(GWUtil.decodeUrl(authCookie.getValue()));
            token = jsonObject != null ? jsonObject.optString(STRINGS[38]) : null;
            // isServerToken is set only for cookie-derived or synthesized tokens, never for one
            // passed as a parameter; only those get the longer minimum lifetime below.
            isServerToken = true;
          }
        }

        if (GWUtil.isEmpty(token) && gwRequest.getUsername() != null) {
          String referer = GWSecurityRequestHandlerPortalImpl.getReferer(request);
          // use fake token, this is portal
          token = AccessToken
              .newClassicAccessToken(gwRequest.getUsername(), STRINGS[22] + referer, -1)
              .encrypt(GWConfig.getGWConfig().getCrypto());
          isServerToken = true;
        }
      }

      // validate everything first
      if (GWUtil.isEmpty(token)) {
        // The missing-token message differs between portal and non-portal federation.
        if (serverFederation.getAccounts().isPortal()) {
          messages.add(STRINGS[46]);
        } else {
          messages.add(STRINGS[35]);
        }
      }

      if (GWMacros.nonEmptyMessages(request, response, messages, STRINGS[42], format, forwardPath)) {
        return;
      }

      AccessToken serverToken = serverFederation.generateServerToken(request, response, serverKey, token);
      // A null result from the federation becomes an error message instead of a
      // NullPointerException further on.
      if (serverToken == null) {
        messages.add(STRINGS[48]);
      }

      if (GWMacros.nonEmptyMessages(request, response, messages, STRINGS[44], format, forwardPath)) {
        return;
      }

      if (isServerToken) {
        // increase expiration to at least 2 hours
        if ((serverToken.getExpiresInSeconds() / 60) < 120) {
          serverToken.setExpiresInMinutes(120);
        }
      }

      request.setAttribute(STRINGS[34], serverToken.encrypt(GWConfig.getGWConfig().getCrypto()));
      request.setAttribute(STRINGS[47], serverToken.getExpires());

      request.getRequestDispatcher(forwardPath).forward(request, response);

      return;
    }

    // check if we have session
    try {
      // The session is tried only when the first header is present and the second is non-empty;
      // the == false negates the combined condition.
      if ((request.getHeader(STRINGS[40]) == null ||
          GWUtil.isEmpty(request.getHeader(STRINGS[49]))) == false) {
        AuthenticatedUser au = GWConfig.getGWConfig().getSecurityManager().getSecurityRequestHandler()
            .extractUserFromRequest(request, response);
        if (au != null) {
          // active session, generate token for this user
          GWUser sessionUser = database.getUser(au.getUsername());
          GWAccount sessionAccount = database.getAccount(sessionUser.getAccountId());
          // With useHeader true, a missing referer parameter can fall back to a request header
          // without adding a message.
          String referer = resolveReferer(request, response, gwRequest, messages, true);
          AccessToken token = AccessToken.newClassicAccessToken(au.getUsername(), referer, sessionUser.getSessionGeneration());
          if (sessionAccount.isAllSSL()) {
            token.setSsl(true);
          }
          request.setAttribute(STRINGS[34], token.encrypt(GWConfig.getGWConfig().getCrypto()));
          request.setAttribute(STRINGS[47], token.getExpires());
          request.setAttribute(STRINGS[37], token.isSsl());
          request.setAttribute(STRINGS[36], sessionAccount.isDisabled());
          request.getRequestDispatcher(forwardPath).forward(request, response);

          return;
        }
      }
    } catch (Exception e) {
      // we failed session but just try to generate token
    }

    // Without a federation key or session, posted credentials are required, just as in doLogin.
    String username = GWUtil.getParamIgnoreCase(STRINGS[19], request);
    // validate everything first
    if (GWUtil.isEmpty(username)) {
      messages.add(STRINGS[13]);
    }
    String password = GWUtil.getParamIgnoreCase(STRINGS[11], request);
    if (GWUtil.isEmpty(password)) {
      messages.add(STRINGS[21]);
    }
    // A client value wins and is used verbatim as the referer, marking browser mode. Otherwise the
    // referer parameter selects one of three modes, and empty or unknown values default to the
    // third.
    String client = GWUtil.getParamIgnoreCase(STRINGS[28], request);
    String referer = GWUtil.getParamIgnoreCase(STRINGS[26], request);
    boolean browser = false;
    if (!GWUtil.isEmpty(client)) {
      referer = client;
      browser = true;
    } else {
      if (GWUtil.isEmpty(referer)
          || !(referer.equalsIgnoreCase(STRINGS[32]) || referer.equalsIgnoreCase(STRINGS[30]) || referer.equalsIgnoreCase(STRINGS[27]))) {
        referer = STRINGS[27];
      }

      // The first mode reads a parameter named like the mode and prefixes it. The second uses the
      // caller's remote address with the same prefix. The third reads its own parameter and uses
      // the other prefix; a missing value adds a message.
      if (STRINGS[32].equalsIgnoreCase(referer)) {
        referer = GWUtil.getParamIgnoreCase(STRINGS[32], request);
        if (GWUtil.isEmpty(referer)) {
          messages.add(STRINGS[31]);
        } else {
          referer = STRINGS[29] + referer;
        }
      } else if (STRINGS[30].equalsIgnoreCase(referer)) {
        referer = STRINGS[29] + request.getRemoteAddr();
      } else {
        referer = GWUtil.getParamIgnoreCase(STRINGS[27], request);
        if (GWUtil.isEmpty(referer)) {
          messages.add(STRINGS[25]);
        } else {
          referer = STRINGS[22] + referer;
        }
      }
    }

    // Same limiter as doLogin, so failures on either endpoint count toward one per-username limit.
    if (loginRateLimiter.hasReachedLimit(username)) {
      messages.add(STRINGS[17]);
    }
    // only check if user/password combination if username/password are not empty
    if (messages.isEmpty() && !SecurityUtil.validateAndUpdateUser(username, password, GWConfig.getGWConfig().getSecurityManager().getSecurityStore(), GWConfig.getGWConfig().getCommunity())) {
      messages.add(STRINGS[7]);
      loginRateLimiter.hit(username);
    }

    // In browser mode a non-json failure becomes a 401 error instead of rendering the messages.
    if (browser && format != GWFormat.json && !messages.isEmpty()) {
      throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, STRINGS[39]);
    }

    if (GWMacros.nonEmptyMessages(request, response, messages, STRINGS[42], format, forwardPath)) {
      return;
    }

    // check if custom URL
    String customUrlKey = null;
    if (request.getServerName().endsWith(customUrlBase)) {
      customUrlKey = request.getServerName().replace("" + customUrlBase, "");
    }
    // check if user is in an account with forced SSL
    boolean isSSLForced = false;
    // check if user or account is disabled
    boolean isDisabled = false;

    // The custom-URL and license checks match doLogin. Disabled users and accounts are not refused
    // here; the state is only reported to the view.
    GWUser user = database.getUser(username);
    if (user != null) {
      // check for custom URLs
      if (GWUtil.isEmpty(user.getAccountId()) && !GWUtil.isEmpty(customUrlKey)) {
        // if no account
        throw new HttpException(HttpServletResponse.SC_FORBIDDEN, STRINGS[15], Messages.getString(STRINGS[15]));
      }

      // check license
      GWUtil.enforceLicenses(user, GWUtil.LicenseMode.LOGIN);

      // check account as well
      if (!GWUtil.isEmpty(user.getAccountId())) {
        GWAccount account = database.getAccount(user.getAccountId());
        if (account != null) {
          if (!GWUtil.isEmpty(customUrlKey)
              && !GWUtil.isEmpty(account.getUrlKey())
              && !account.getUrlKey().equalsIgnoreCase(customUrlKey)) {
            // user belongs to an account with another custom URL
            throw new HttpException(HttpServletResponse.SC_FORBIDDEN, STRINGS[15], Messages.getString(STRINGS[15]));
          }
          if (account.isAllSSL()) {
            isSSLForced = true;
          }
          if (account.isDisabled()) {
            isDisabled = true;
          }
        }
      }

      if (user.isDisabled()) {
        // user is disabled
        isDisabled = true;
      }
    }

    // Generation -1 is passed instead of the user's session generation, unlike doLogin and the
    // session path.
    AccessToken token = AccessToken.newClassicAccessToken(username, referer, -1);

    // The value is in minutes, and anything above getMaxExpirationMinutes is lowered to it, so a
    // request one minute over the maximum becomes the maximum. A non-numeric value makes
    // Integer.parseInt throw NumberFormatException.
    String expiration = GWUtil.getParamIgnoreCase(STRINGS[43], request);
    if (!GWUtil.isEmpty(expiration)) {
      int customExpiration = Integer.parseInt(expiration);
      if (customExpiration > AccessToken.getMaxExpirationMinutes()) {
        customExpiration = AccessToken.getMaxExpirationMinutes();
      }
      token.setExpiresInMinutes(customExpiration);
    }

    token.setSsl(isSSLForced);

    // Browser mode writes only the encrypted token as the response body and skips the view.
    if (browser && format != GWFormat.json) {
      PrintWriter writer = response.getWriter();
      writer.print(token.encrypt(GWConfig.getGWConfig().getCrypto()));
      writer.close();

      return;
    }

    // whether it's html or json
    request.setAttribute(STRINGS[34], token.encrypt(GWConfig.getGWConfig().getCrypto()));
    request.setAttribute(STRINGS[47], token.getExpires());
    request.setAttribute(STRINGS[37], isSSLForced);
    request.setAttribute(STRINGS[36], isDisabled);
    request.getRequestDispatcher(forwardPath).forward(request, response);
  }

  public RateLimiter getLoginRateLimiter() {
    return loginRateLimiter;
  }

  /**
   * Accepts relative URLs with neither scheme nor authority, such as /home. Absolute URLs need
   * http or https and a host equal to the request's server name ignoring case. //other.host/x has
   * an authority but no scheme and is rejected, and an unparsable URL is rejected.
   */
  private static boolean isSameServerRedirect(String url, HttpServletRequest request) {
    try {
      URI uri = new URI(url);
      if (uri.getScheme() == null && uri.getRawAuthority() == null) {
        return true;
      }
      String scheme = uri.getScheme();
      return scheme != null
          && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && uri.getHost() != null
          && uri.getHost().equalsIgnoreCase(request.getServerName());
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * doLogin and doGenerateToken read this field on each request, so a replacement applies to later
   * requests.
   */
  public void setLoginRateLimiter(RateLimiter loginRateLimiter) {
    this.loginRateLimiter = loginRateLimiter;
  }

  /**
   * Follows the same mode selection as the credential path in doGenerateToken but returns as soon
   * as a mode resolves. A client value is returned without a prefix. When useHeader is true and
   * the third mode's parameter is empty, the header value is returned unprefixed and no message is
   * added.
   */
  private String resolveReferer(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, List<String> messages, boolean useHeader) {
    String client = GWUtil.getParamIgnoreCase(STRINGS[28], request);
    String referer = GWUtil.getParamIgnoreCase(STRINGS[26], request);
    if (!GWUtil.isEmpty(client)) {
      referer = client;
      return referer;
    }
    if (GWUtil.isEmpty(referer)
        || !(referer.equalsIgnoreCase(STRINGS[32]) || referer.equalsIgnoreCase(STRINGS[30]) || referer.equalsIgnoreCase(STRINGS[27]))) {
      referer = STRINGS[27];
    }

    if (STRINGS[32].equalsIgnoreCase(referer)) {
      referer = GWUtil.getParamIgnoreCase(STRINGS[32], request);
      if (GWUtil.isEmpty(referer)) {
        messages.add(STRINGS[31]);
        return referer;
      }
      referer = STRINGS[29] + referer;
      return referer;
    }

    if (STRINGS[30].equalsIgnoreCase(referer)) {
      referer = STRINGS[29] + request.getRemoteAddr();
      return referer;
    }

    referer = GWUtil.getParamIgnoreCase(STRINGS[27], request);
    if (GWUtil.isEmpty(referer) && useHeader) {
      // fall back to a request header
      referer = request.getHeader(STRINGS[24]);
      return referer;
    }
    if (GWUtil.isEmpty(referer)) {
      messages.add(STRINGS[25]);
      return referer;
    }
    referer = STRINGS[22] + referer;

    return referer;
  }
}
