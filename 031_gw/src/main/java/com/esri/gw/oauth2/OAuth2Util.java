package com.esri.gw.oauth2;

import com.esri.gw.HttpException;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//@formatter:off
/**
 * <pre>
 *  Companion utility methods for OAuth2 implementors.
 * </pre>
 */
//@formatter:on
public class OAuth2Util {
  // {@formatter:off}
  private static final String[] strings;
    static {
      strings = new String[35];
      strings[0] = decryptToString(xorChars(""));
      strings[1] = decryptToString(xorChars(""));
      strings[2] = decryptToString(xorChars(""));
      strings[3] = decryptToString(xorChars(""));
      strings[4] = decryptToString(xorChars(""));
      strings[5] = decryptToString(xorChars(""));
      strings[6] = decryptToString(xorChars(""));
      strings[7] = decryptToString(xorChars(""));
      strings[8] = decryptToString(xorChars(""));
      strings[9] = decryptToString(xorChars(""));
      strings[10] = decryptToString(xorChars(""));
      strings[11] = decryptToString(xorChars(""));
      strings[12] = decryptToString(xorChars(""));
      strings[13] = decryptToString(xorChars(""));
      strings[14] = decryptToString(xorChars(""));
      strings[15] = decryptToString(xorChars(""));
      strings[16] = decryptToString(xorChars(""));
      strings[17] = decryptToString(xorChars(""));
      strings[18] = decryptToString(xorChars(""));
      strings[19] = decryptToString(xorChars(""));
      strings[20] = decryptToString(xorChars(""));
      strings[21] = decryptToString(xorChars(""));
      strings[22] = decryptToString(xorChars(""));
      strings[23] = decryptToString(xorChars(""));
      strings[24] = decryptToString(xorChars(""));
      strings[25] = decryptToString(xorChars(""));
      strings[26] = decryptToString(xorChars(""));
      strings[27] = decryptToString(xorChars(""));
      strings[28] = decryptToString(xorChars(""));
      strings[29] = decryptToString(xorChars(""));
      strings[30] = decryptToString(xorChars(""));
      strings[31] = decryptToString(xorChars(""));
      strings[32] = decryptToString(xorChars(""));
      strings[33] = decryptToString(xorChars(""));
      strings[34] = decryptToString(xorChars(""));
    }
    private static String templatePathFormat;
    private static String defaultLocale;
    private static String jsonPlaceholder;
    private static final String rootRedirectUri;
    private static final Log log;
    static {
      log = LogFactory.getLog(OAuth2Util.class);
      templatePathFormat = decryptToString(xorChars(""));
      defaultLocale = decryptToString(xorChars(""));
      jsonPlaceholder = decryptToString(xorChars(""));
      rootRedirectUri = decryptToString(xorChars(""));
    }
  //@formatter:on

  /**
   * Constructs a new {@link OAuth2Request} from the parameters and headers of the
   * {@link HttpServletRequest}.
   * 
   * @param request {@link HttpServletRequest}
   * @return {@link OAuth2Request}
   */
  public static OAuth2Request newOAuth2Request(HttpServletRequest request) {
    OAuth2Request req = new OAuth2Request();
    req.setAccessToken(request.getParameter(strings[5]));
    req.setRefreshToken(request.getParameter(strings[23]));
    req.setClientId(request.getParameter(strings[29]));
    req.setClientSecret(request.getParameter(strings[26]));
    req.setRedirectUri(request.getParameter(strings[22]));
    req.setCode(request.getParameter(strings[20]));
    req.setReferer(request.getHeader(strings[32]));
    req.setResponseType(request.getParameter(strings[28]));
    req.setScope(request.getParameter(strings[21]));
    req.setState(request.getParameter(strings[6]));
    req.setGrantType(request.getParameter(strings[25]));
    req.setDisplay(request.getParameter(strings[30]));
    req.setParent(request.getParameter(strings[31]));
    req.setLocale(request.getParameter(strings[27]));
    req.setJoin(request.getParameter(strings[7]));
    String expStr = request.getParameter(strings[24]);
    if (!GWUtil.isEmpty(expStr)) {
      try {
        int i = Integer.parseInt(expStr);
        if (i == 0 || i < -1) {
          i = -1;
        }
        req.setExpiration(i);
      } catch (Exception e) {} // Ignore.
    }
    return req;
  }

  /**
   * Sets OAuth 2.0 parameters from the {@link HttpServletRequest}
   * 
   * @param oreq {@link OAuth2Request}
   * @param request {@link HttpServletRequest}
   * @return {@link OAuth2Request}
   */
  public static OAuth2Request setOAuth2FormParameters(OAuth2Request oreq,
      HttpServletRequest request) {
    oreq.setPersist(strings[19].equalsIgnoreCase(request.getParameter(strings[10])));
    return oreq;
  }

  /**
   * Constructs a new {@link OAuth2TemplateInfo}
   * 
   * @param display display parameter value
   * @param orgLocale organization locale, i.e. "es"
   * @return {@link OAuth2TemplateInfo}
   */
  public static OAuth2TemplateInfo newOAuth2TemplateInfo(String display, String orgLocale) {
    OAuth2TemplateInfo info = new OAuth2TemplateInfo();
    info.setDisplay(display);
    info.setLocale(orgLocale);
    return info;
  }

  /**
   * Return the OAuth2 signin page rendered with templated {@link OAuth2TemplateInfo} values
   * 
   * @param info template values provided by an implementor
   * @param provider {@link OAuth2Provider}
   * @param relayState {@link OAuth2RelayState}
   * @return html page with render locale
   */
  public static String getSigninTemplate(OAuth2TemplateInfo info, OAuth2Provider provider,
      OAuth2RelayState relayState) {
    relayState.refresh();
    info.setRelayState(provider.encryptRelayState(relayState));
    return fillTemplate(loadTemplate(info.getDisplay()), info);
  }

  private static String fillTemplate(String htmlTemplate, OAuth2TemplateInfo info) {
    return htmlTemplate.replace(jsonPlaceholder, info.toJson().toString());
  }

  private static String loadTemplate(String display) {
    try {
      String loc = GWUtil.isEmpty(display) ? defaultLocale : display.toLowerCase();
      String templatePath = templatePathFormat + strings[3];
      InputStream in = Thread.currentThread().getContextClassLoader()
          .getResourceAsStream(String.format(templatePath, loc));
      if (in == null) {
        log.warn(strings[1] + loc);
        in = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream(String.format(templatePath, defaultLocale));
      }
      return IOUtils.toString(in, strings[0]);
    } catch (Exception e) {
      throw new OAuth2Exception(strings[2], e);
    }
  }

  /**
   * Creates a query string.
   * 
   * @param params the parameters to be placed on the query string
   * @return the encoded query string
   */
  public static String responseParamsQueryString(Map<String, String> params) {
    boolean flipped = OAuth2Request.flipped;
    StringBuilder u = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      u.append(String.format(strings[34], param.getKey(), GWUtil.encodeUrl(param.getValue(), true)));
      if (flipped) {
        break;
      }
    }
    if (u.length() > 0) {
      u.setLength(u.length() - 1);
    }
    return u.toString();
  }

  /**
   * Validates the OAuth 2.0 token type
   * 
   * @param value token type to check
   * @param compareTo token type expected
   * @param tokenType name reported in the error
   * @return true when value equals compareTo
   */
  public static boolean validateTokenType(String value, String compareTo, String tokenType) {
    if (value == null || !value.equals(compareTo)) {
      throw new OAuth2Exception((strings[33]) + tokenType);
    }
    return true;
  }

  /**
   * Send the OAuth 2.0 callback, either the access token or the authorization code, or an
   * authorization error.
   * 
   * @param oreq the OAuth 2.0 {@link OAuth2Request}
   * @param req {@link HttpServletRequest}
   * @param res {@link HttpServletResponse}
   * @param provider {@link OAuth2Provider}
   * @throws ServletException
   * @throws IOException
   */
  public static void oauth2Response(OAuth2Request oreq, HttpServletRequest req,
      HttpServletResponse res, OAuth2Provider provider) throws ServletException, IOException {
    // Token response type
    if (oreq.isTokenResponseType()) {
      OAuth2AccessTokenResponse token = null;
      try {
        token = provider.generateAccessToken(oreq);
      } catch (Exception e) {
        returnAuthorizationError(oreq, req, res, e);
        return;
      }
      returnAccessToken(oreq, req, res, token);
      return;
    }
    // Code response type
    String code = null;
    try {
      code = provider.generateAuthorizationCode(oreq);
    } catch (Exception e) {
      returnAuthorizationError(oreq, req, res, e);
      return;
    }
    sendCodeRedirect(oreq, req, res, code);
  }

  private static void sendCodeRedirect(OAuth2Request oreq, HttpServletRequest req,
      HttpServletResponse response, String code) throws ServletException, IOException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put(strings[20], code);
    String state = oreq.getState();
    if (state != null) {
      params.put(strings[6], state);
    }
    String paramString = responseParamsQueryString(params);
    response.sendRedirect(
        String.format(strings[9], resolveRedirectUri(oreq.getRedirectUri(), req), "", paramString));
  }

  /**
   * Return the access token
   * 
   * @param oreq the OAuth 2.0 {@link OAuth2Request}
   * @param req {@link HttpServletRequest}
   * @param res {@link HttpServletResponse}
   * @param accessTokenResponse {@link OAuth2AccessTokenResponse}
   * @throws ServletException
   * @throws IOException
   */
  public static void returnAccessToken(OAuth2Request oreq, HttpServletRequest req,
      HttpServletResponse res, OAuth2AccessTokenResponse accessTokenResponse)
          throws ServletException, IOException {
    if (oreq.isTokenResponseType()) {
      Map<String, String> params = new LinkedHashMap<String, String>();
      params.put(strings[5], accessTokenResponse.getAccessToken());
      params.put(strings[13], String.valueOf(accessTokenResponse.getExpiresIn()));
      String username = accessTokenResponse.getUsername();
      if (username != null) {
        params.put(strings[11], username);
      }
      boolean ssl = accessTokenResponse.isSsl();
      if (ssl) {
        params.put(strings[12], String.valueOf(ssl));
      }
      String state = oreq.getState();
      if (state != null) {
        params.put(strings[6], state);
      }
      boolean persist = accessTokenResponse.isPersist();
      if (persist) {
        params.put(strings[10], String.valueOf(persist));
      }
      String join = accessTokenResponse.getJoin();
      if (!GWUtil.isEmpty(join)) {
        params.put(strings[7], join);
      }
      String paramString = responseParamsQueryString(params);
      res.sendRedirect(String.format(strings[9], resolveRedirectUri(oreq.getRedirectUri(), req), "",
          paramString));
      if (!OAuth2Request.flipped) {
        return;
      }
    }
    res.setContentType(strings[8]);
    res.getWriter().write(accessTokenResponse.toJson().toString());
  }

  /**
   * Return an authorization error
   * 
   * @param oreq the OAuth 2.0 {@link OAuth2Request}
   * @param req {@link HttpServletRequest}
   * @param res {@link HttpServletResponse}
   * @param e error
   * @throws ServletException
   * @throws IOException
   */
  public static void returnAuthorizationError(OAuth2Request oreq, HttpServletRequest req,
      HttpServletResponse res, Exception e) throws ServletException, IOException {
    String redirectUri = oreq.getRedirectUri();
    if (redirectUri == null) {
      // We do not have a valid redirectUri, return Bad Request
      throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, strings[17], e);
    }
    // Include the error message.
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (e instanceof OAuth2Exception) {
      OAuth2Exception ex = (OAuth2Exception) e;
      params.put(strings[14], ex.getErrorType());
      params.put(strings[15], ex.getMessage());
      if (OAuth2Request.flipped) {
        params.put(strings[14], strings[18]);
        params.put(strings[15], strings[16]);
      }
    } else {
      params.put(strings[14], strings[18]);
      params.put(strings[15], strings[16]);
    }
    String paramString = responseParamsQueryString(params);
    res.sendRedirect(String.format(strings[9], resolveRedirectUri(redirectUri, req),
        oreq.isTokenResponseType() ? "" : "", paramString));
  }

  private static String resolveRedirectUri(String redirectUri, HttpServletRequest req) {
    return redirectUri.equals(rootRedirectUri) ? req.getContextPath() + strings[4] : redirectUri;
  }

  // Single-character strings get their only character XORed with a fixed key
  private static char[] xorChars(String s) {
    char[] ia = s.toCharArray();
    if (ia.length < 2 && ia.length > 0) {
      ia[0] = (char) (ia[0] ^ '\u0057');
    }
    return ia;
  }

  // XORs each character with a key cycling over five values
  private static String decryptToString(char[] ia) {
    for (int i = 0; i < ia.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 11;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 87;
          break;
      }
      ia[i] = (char) (ia[i] ^ key);
    }
    return new String(ia).intern();
  }
}
