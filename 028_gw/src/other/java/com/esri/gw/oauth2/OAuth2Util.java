/*
 * Turns incoming servlet requests into OAuth2Request objects, renders OAuth2 HTML pages from
 * classpath templates, and sends OAuth2 results back as redirects or JSON. Every parameter name,
 * header name, path, format pattern and message comes from decodeString, which decodes entries of
 * a string table that the static initializer unpacks. Those table arrays must be filled before any
 * call, which is why the other static fields are assigned after them. Page methods refresh and
 * encrypt the relay state into the template info, then load a template for the chosen display and
 * substitute the density, context path and template-info JSON placeholders. Redirect helpers
 * encrypt relay state into a URL, and any failure falls through to returnAuthorizationError, which
 * either throws an HttpException or redirects back to the client with error parameters.
 */
package com.esri.gw.oauth2;

import com.esri.gw.HttpException;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static, and the class holds no per-request state: only template settings and
 * lookup values built once when the class loads.
 */
public class OAuth2Util {

   private static final Log LOG;
   /**
    * Classpath prefix for templates; loadTemplate appends the page name and uses the result as a
    * String.format pattern.
    */
   private static String templateBasePath;
   /**
    * Fallback display, used when a requested display is empty or unknown, or has no template
    * resource.
    */
   public static String DEFAULT_TEMPLATE_DISPLAY;
   public static String CLASSIC_TEMPATE_DISPLAY;
   public static String NEW_TEMPLATE_DISPLAY;
   public static String IFRAME_TEMPATE_DISPLAY;
   /**
    * Placeholder text that every rendered page has replaced with the template info's JSON.
    */
   private static String templateInfoPlaceholder;
   /**
    * Placeholder replaced with the request's context path in every rendered page.
    */
   private static String contextPathPlaceholder;
   private static final String resourceKey;
   /**
    * Placeholder replaced with the target density; pages rendered without that substitution keep
    * it in their text.
    */
   private static String targetDensityPlaceholder;
   /**
    * Accepted display names, matched ignoring case by getTemplateDisplay.
    */
   private static final Set<String> templateDisplays;
   /**
    * Tested against the whole User-Agent header by isUserAgentIOS.
    */
   private static final Pattern iosUserAgentPattern;


   /**
    * Reads each field from a request parameter whose name comes from the string table, matched
    * case-insensitively by GWUtil.getParamIgnoreCase; the referer is the only value taken from a
    * header instead. Nothing is validated here, so an absent parameter reaches the OAuth2Request
    * as whatever getParamIgnoreCase returns for it.
    */
   public static OAuth2Request newOAuth2Request(HttpServletRequest req) {
      OAuth2Request oreq = new OAuth2Request();
      oreq.setAccessToken(GWUtil.getParamIgnoreCase(decodeString(-31664, 3656), req));
      oreq.setRefreshToken(GWUtil.getParamIgnoreCase(decodeString(-31669, 31856), req));
      oreq.setClientId(GWUtil.getParamIgnoreCase(decodeString(-31703, 7859), req));
      oreq.setClientSecret(GWUtil.getParamIgnoreCase(decodeString(-31654, -10975), req));
      oreq.setRedirectUri(GWUtil.getParamIgnoreCase(decodeString(-31649, -18740), req));
      oreq.setCode(GWUtil.getParamIgnoreCase(decodeString(-31709, 12750), req));
      oreq.setReferer(req.getHeader(decodeString(-31631, 26764)));
      oreq.setResponseType(GWUtil.getParamIgnoreCase(decodeString(-31691, -23702), req));
      oreq.setScope(GWUtil.getParamIgnoreCase(decodeString(-31679, -28319), req));
      oreq.setState(GWUtil.getParamIgnoreCase(decodeString(-31731, -8495), req));
      oreq.setGrantType(GWUtil.getParamIgnoreCase(decodeString(-31730, -22174), req));
      oreq.setDisplay(GWUtil.getParamIgnoreCase(decodeString(-31658, -4920), req));
      oreq.setParent(GWUtil.getParamIgnoreCase(decodeString(-31640, -3159), req));
      oreq.setLocale(GWUtil.getParamIgnoreCase(decodeString(-31695, -53), req));
      oreq.setJoin(GWUtil.getParamIgnoreCase(decodeString(-31744, -14063), req));
      // A flag is true only when the parameter equals one fixed table value ignoring case.
      // equalsIgnoreCase returns false for a null argument, so a missing parameter yields false
      // rather than an exception. The boolean lines after this one follow the same rule.
      oreq.setHideCancel(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31644, 6770), req)));
      oreq.setHideLinks(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31700, -23520), req)));
      oreq.setDeviceId(GWUtil.getParamIgnoreCase(decodeString(-31643, 30412), req));
      oreq.setRegisterDevice(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31662, 2848), req)));
      oreq.setForceLogin(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31652, -13543), req)));
      oreq.setResetPassword(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31651, 17878), req)));
      String sessionName = GWUtil.getParamIgnoreCase(decodeString(-31698, -3751), req);
      // An empty or missing session name is replaced by a fresh GWUtil.getShortUniqueId value, so
      // every OAuth2Request leaves this method with a session name set.
      if (GWUtil.isEmpty(sessionName)) {
         sessionName = GWUtil.getShortUniqueId();
      }

      oreq.setSessionName(sessionName);
      oreq.setEnableMfa(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31628, -32077), req)));
      String expiration = GWUtil.getParamIgnoreCase(decodeString(-31635, 11974), req);
      if (!GWUtil.isEmpty(expiration)) {
         try {
            int exp = Integer.parseInt(expiration);
            // Zero and every value below -1 collapse to -1. For example, "0" and "-5" both store
            // -1, while "-1" and "30" pass through unchanged. A non-numeric value throws
            // NumberFormatException and leaves the expiration unset.
            if (exp == 0 || exp < -1) {
               exp = -1;
            }

            oreq.setExpiration(exp);
         } catch (Exception ignored) {
            // an unparsable expiration is ignored
         }
      }

      String disconnectedUntil = GWUtil.getParamIgnoreCase(decodeString(-31629, -21834), req);
      if (!GWUtil.isEmpty(disconnectedUntil)) {
         try {
            // The parameter is read as epoch milliseconds; anything Long.parseLong rejects leaves
            // disconnectedUntil unset.
            oreq.setDisconnectedUntil(new Date(Long.parseLong(disconnectedUntil)));
         } catch (Exception ignored) {
            // an unparsable timestamp is ignored
         }
      }

      oreq.setStyle(GWUtil.getParamIgnoreCase(decodeString(-31740, 29368), req));
      oreq.setHideEnterpriseLogins(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31737, -11222), req)));
      oreq.setLinkUserRequest(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31655, 19367), req)));
      oreq.setPrePopulatedUsername(GWUtil.getParamIgnoreCase(decodeString(-31670, -7347), req));
      oreq.setActivationCode(GWUtil.getParamIgnoreCase(decodeString(-31645, -11861), req));
      oreq.setShowSignupOption(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31647, -10488), req)));
      // The signup type is parsed only when the signup option is shown; otherwise it keeps
      // whatever value OAuth2Request starts with.
      if (oreq.isShowSignupOption()) {
         oreq.setSignupType(OAuth2SignupType.getSignupType(GWUtil.getParamIgnoreCase(decodeString(-31736, -10250), req)));
      }

      oreq.setResourceItemId(GWUtil.getParamIgnoreCase(decodeString(-31682, -18960), req));
      oreq.setCanHandleCrossOrgSignIn(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31697, -16515), req)));
      oreq.setRedirectToUserOrgUrl(decodeString(-31742, 31875).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31683, 11886), req)));
      oreq.setCodeChallenge(GWUtil.getParamIgnoreCase(decodeString(-31696, -22918), req));
      oreq.setCodeChallengeMethod(GWUtil.getParamIgnoreCase(decodeString(-31687, -9434), req));
      oreq.setCodeChallengeVerifier(GWUtil.getParamIgnoreCase(decodeString(-31671, 8119), req));
      return oreq;
   }

   /**
    * Sets only the persist flag, from its own parameter compared against its own table value. It
    * returns the same OAuth2Request it was given, so calls can be chained.
    */
   public static OAuth2Request setOAuth2FormParameters(OAuth2Request oreq, HttpServletRequest req) {
      oreq.setPersist(decodeString(-31704, -6885).equalsIgnoreCase(GWUtil.getParamIgnoreCase(decodeString(-31630, 19604), req)));
      return oreq;
   }

   /**
    * crs.refresh() runs before encryption, so the encrypted relay state is taken after the
    * refresh; the template info is changed in place. The template-info JSON is substituted last,
    * so placeholder text inside that JSON is never itself replaced. A null crs or p throws
    * NullPointerException.
    */
   public static String getSigninTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31694, 25041)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   /**
    * Same flow as getSigninTemplate with a different page name from the string table; most of the
    * page methods below differ from it only in that name.
    */
   public static String getApproveTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31620, -1360)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getResetPasswordTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31625, 20984)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getUpdateUserProfileTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31741, -23933)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getEnableMfaTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31619, -31091)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getMfaTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31666, -24626)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   /**
    * Renders without relay state, so the template info must already hold the display, target
    * density and context path. A null target density or context path makes String.replace throw
    * NullPointerException.
    */
   public static String getSignoutTemplate(OAuth2TemplateInfo templateInfo) {
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31622, 1415)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getTroubleshootTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31637, 6548)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getSecurityQuestionTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31636, 26747)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getResetForgottenPasswordTemplate(OAuth2TemplateInfo templateInfo) {
      // Always uses the default display and takes no relay state. It skips the target-density
      // substitution, so that placeholder stays in the returned text.
      return injectTemplateInfo(replaceContextPath(loadTemplate(DEFAULT_TEMPLATE_DISPLAY, decodeString(-31663, -7102)), templateInfo.getContextPath()), templateInfo);
   }

   public static String getTermsAndConditionsTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31712, -32537)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getSelectUserTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31641, 19579)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getSignupTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      // Unlike the other page methods, crs may be null here; in that case no relay state is set
      // and the template info keeps its existing value.
      if (crs != null) {
         crs.refresh();
         templateInfo.setRelayState(p.encryptRelayState(crs));
      }

      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31743, -24209)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getJoinOrgTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31675, -10296)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   public static String getJoinOrgNoticeTemplate(OAuth2TemplateInfo templateInfo, OAuth2Provider p, OAuth2RelayState crs) {
      crs.refresh();
      templateInfo.setRelayState(p.encryptRelayState(crs));
      return injectTemplateInfo(replaceContextPath(replaceTargetDensity(loadTemplate(templateInfo.getDisplay(), decodeString(-31638, 26781)), templateInfo.getTargetDensity()), templateInfo.getContextPath()), templateInfo);
   }

   private static String injectTemplateInfo(String template, OAuth2TemplateInfo templateInfo) {
      // String.replace swaps every occurrence of the placeholder, not just the first.
      return template.replace(templateInfoPlaceholder, templateInfo.toJson().toString());
   }

   private static String replaceContextPath(String template, String contextPath) {
      return template.replace(contextPathPlaceholder, contextPath);
   }

   private static String replaceTargetDensity(String template, String targetDensity) {
      return template.replace(targetDensityPlaceholder, targetDensity);
   }

   /**
    * page is appended to the base path, and the result is used as a String.format pattern with the
    * resolved display as its argument. Resources are looked up through the current thread's
    * context class loader, so templates must be visible to that loader.
    */
   private static String loadTemplate(String displayType, String page) {
      String templateName = null;

      try {
         String template = getTemplateDisplay(displayType);
         String pathFormat = templateBasePath + "" + page;
         templateName = String.format(pathFormat, new Object[]{template});
         InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(templateName);
         // If the default display's resource is also missing, IOUtils.toString receives null and
         // throws, and the catch turns that into an OAuth2Exception.
         if (is == null) {
            // fall back to the default display's template
            LOG.warn(decodeString(-31710, -11628) + template);
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(String.format(pathFormat, new Object[]{DEFAULT_TEMPLATE_DISPLAY}));
         }

         return IOUtils.toString(is, decodeString(-31661, -20060));
      } catch (Exception e) {
         // Every failure, including format errors and unreadable resources, is wrapped in an
         // unchecked OAuth2Exception naming the template. templateName is still null in the
         // message if the failure happened before it was built.
         throw new OAuth2Exception(decodeString(-31617, -32422) + templateName + decodeString(-31646, -12592), e);
      }
   }

   public static String getTemplateDisplay(String templateDisplay) {
      // Accepts a display only if it equals one of the four registered display constants ignoring
      // case, and then returns the StringUtil.normalize form of the caller's text. Null, empty or
      // unknown values fall back to DEFAULT_TEMPLATE_DISPLAY.
      return !GWUtil.isEmpty(templateDisplay) && templateDisplays.stream().anyMatch(templateDisplay::equalsIgnoreCase) ? StringUtil.normalize(templateDisplay) : DEFAULT_TEMPLATE_DISPLAY;
   }

   /**
    * Each entry is rendered through one table format pattern, using its raw key and a URL-encoded
    * value, so keys must already be URL-safe. The output follows the map's iteration order, and
    * callers pass a LinkedHashMap to keep insertion order. An empty map gives an empty string.
    */
   public static String responseParamsQueryString(Map<String, String> params) {
      StringBuilder sb = new StringBuilder();

      for (Map.Entry<String, String> p : params.entrySet()) {
         sb.append(String.format(decodeString(-31705, 19370), new Object[]{p.getKey(), GWUtil.encodeUrl(p.getValue(), true)}));
      }

      // drop the trailing separator
      if (sb.length() > 0) {
         sb.setLength(sb.length() - 1);
      }

      return sb.toString();
   }

   public static boolean validateTokenType(String value, String compareTo, String tokenType) {
      // Returns true or throws, never false. A null value is rejected the same way as a mismatch,
      // and compareTo may be null without error because equals is called on value.
      if (value == null || !value.equals(compareTo)) {
         throw new OAuth2Exception(decodeString(-31623, 12559) + tokenType);
      }

      return true;
   }

   /**
    * Builds relay state from the request, encrypts it with c, and redirects to a URL formatted
    * from the context path, a table segment and the encrypted state. Any failure, including
    * sendRedirect on a committed response, goes to returnAuthorizationError, which may throw an
    * HttpException instead of redirecting.
    */
   public static void appApprovalRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31729, -7818), new Object[]{req.getContextPath(), decodeString(-31689, -16941), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   /**
    * Same flow as appApprovalRequest, but with its own format pattern and a middle segment it
    * shares with the request methods that follow.
    */
   public static void resetPasswordRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31735, -29884), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void updateUserProfileRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31734, 12525), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void enableMfaRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31621, -27836), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void mfaRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31624, -22021), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void acceptTermsAndConditionsRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c, String redirectURL) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         // An empty or null redirectURL falls back to the context path; otherwise redirectURL is
         // used as given, with no checks here.
         String path = GWUtil.isEmpty(redirectURL) ? req.getContextPath() : redirectURL;
         resp.sendRedirect(String.format(decodeString(-31678, 21095), new Object[]{path, decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void acceptJoinOrgNoticeRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31681, -15457), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void selectUserRequest(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, GWCryptographer c) throws ServletException, IOException {
      try {
         OAuth2RelayState state = OAuth2RelayState.fromOAuth2Request(oreq);
         resp.sendRedirect(String.format(decodeString(-31653, -20528), new Object[]{req.getContextPath(), decodeString(-31618, -25664), state.encrypt(c)}));
      } catch (Exception e) {
         returnAuthorizationError(oreq, req, resp, e);
      }

   }

   public static void returnAuthorizationCode(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, String code) throws ServletException, IOException {
      // The code is added first and the state only when non-null; the LinkedHashMap keeps that
      // order in the query string.
      Map params = new LinkedHashMap();
      params.put(decodeString(-31659, 14030), code);
      String state = oreq.getState();
      if (state != null) {
         params.put(decodeString(-31731, -8495), state);
      }

      String qs = responseParamsQueryString(params);
      // getFinalRedirectUri throws NullPointerException if the request carried no redirect URI.
      String finalRedirect = getFinalRedirectUri(oreq.getRedirectUri(), req);
      resp.sendRedirect(String.format(decodeString(-31711, -5935), new Object[]{finalRedirect, resolveRedirectSuffix(finalRedirect, ""), qs}));
   }

   public static void returnAccessToken(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, OAuth2AccessTokenResponse responseToken) throws ServletException, IOException {
      // Token response types receive the token in the redirect query string; every other response
      // type gets the token JSON written to the response body under a table content type.
      if (oreq.isTokenResponseType()) {
         Map params = new LinkedHashMap();
         params.put(decodeString(-31707, 22112), responseToken.getAccessToken());
         // The expiry is sent as its decimal text.
         params.put(decodeString(-31650, 29167), String.valueOf(responseToken.getExpiresIn()));
         String username = responseToken.getUsername();
         if (username != null) {
            params.put(decodeString(-31660, -27929), username);
         }

         // The ssl and persist entries are added only when true, so a missing entry tells the
         // receiver the value is false.
         boolean ssl = responseToken.isSsl();
         if (ssl) {
            params.put(decodeString(-31665, -28598), String.valueOf(ssl));
         }

         String state = oreq.getState();
         if (state != null) {
            params.put(decodeString(-31731, -8495), state);
         }

         boolean persist = responseToken.isPersist();
         if (persist) {
            params.put(decodeString(-31701, 22032), String.valueOf(persist));
         }

         // The join value is forwarded only when non-empty.
         String join = responseToken.getJoin();
         if (!GWUtil.isEmpty(join)) {
            params.put(decodeString(-31673, 4756), join);
         }

         AccessToken accessTokenObj = responseToken.getAccessTokenObj();
         if (accessTokenObj != null) {
            String message = accessTokenObj.getMessage();
            String messageCode = accessTokenObj.getMessageCode();
            // Message code and message are sent only as a pair; if either is empty, both are left
            // out.
            if (!GWUtil.isEmpty(messageCode) && !GWUtil.isEmpty(message)) {
               params.put(decodeString(-31657, -25053), messageCode);
               params.put(decodeString(-31627, 10035), message);
            }
         }

         String qs = responseParamsQueryString(params);
         String finalRedirect = getFinalRedirectUri(oreq.getRedirectUri(), req);
         String redirectURI = String.format(decodeString(-31711, -5935), new Object[]{finalRedirect, resolveRedirectSuffix(finalRedirect, ""), qs});
         resp.sendRedirect(redirectURI);
      } else {
         resp.setContentType(decodeString(-31676, -14724));
         resp.getWriter().write(responseToken.toJson().toString());
      }

   }

   public static void returnAuthorizationError(OAuth2Request oreq, HttpServletRequest req, HttpServletResponse resp, Exception e) throws ServletException, IOException {
      // The exception is logged at debug level first, so it is recorded even when this method
      // throws.
      PortalLogger.debug(e);
      // Without a redirect URI or client ID there is nowhere to send the error, so a 400
      // HttpException is thrown instead; the redirect URI is checked before the client ID.
      if (oreq.getRedirectUri() == null) {
         throw new HttpException(400, decodeString(-31672, -27430), e);
      } else if (oreq.getClientId() == null) {
         throw new HttpException(400, decodeString(-31688, -10504), e);
      } else {
         Map params = new LinkedHashMap();
         if (e instanceof OAuth2Exception) {
            OAuth2Exception oae = (OAuth2Exception)e;
            // these errors must not be sent to an unverified redirect target
            if (OAuth2Exception.INVALID_REDIRECT_URI_ERROR_TYPE.equals(oae.getErrorType())) {
               throw new HttpException(oae.getErrorCode(), oae.getMessage(), oae);
            }

            if (OAuth2Exception.INVALID_CLIENT_ID_ERROR_TYPE.equals(oae.getErrorType())) {
               throw new HttpException(oae.getErrorCode(), oae.getMessage(), oae);
            }

            // The OAuth2Exception's own type and message go back to the client, plus its message
            // code when non-empty.
            params.put(decodeString(-31634, -31090), oae.getErrorType());
            params.put(decodeString(-31738, -21146), oae.getMessage());
            if (!GWUtil.isEmpty(oae.getMessageCode())) {
               params.put(decodeString(-31680, 26559), oae.getMessageCode());
            }
         } else {
            // Unexpected exceptions are logged at error level, and the client receives only fixed
            // table values, so no exception detail is put in the redirect.
            LOG.error(decodeString(-31668, -23739), e);
            params.put(decodeString(-31639, -24575), decodeString(-31667, 9965));
            params.put(decodeString(-31633, 16818), decodeString(-31674, 31569));
         }

         String state = oreq.getState();
         // State is echoed back only when the request carried one.
         if (state != null) {
            params.put(decodeString(-31692, 25392), state);
         }

         String qs = responseParamsQueryString(params);
         String finalRedirect = getFinalRedirectUri(oreq.getRedirectUri(), req);
         resp.sendRedirect(String.format(decodeString(-31642, -9815), new Object[]{finalRedirect, resolveRedirectSuffix(finalRedirect, oreq.isTokenResponseType() ? "" : ""), qs}));
      }
   }

   private static String resolveRedirectSuffix(String redirect, String responseType) {
      // Returns the suffix unless the redirect already contains it; a null or empty redirect gets
      // the suffix unchanged.
      if (GWUtil.isEmpty(redirect)) {
         return responseType;
      }

      return redirect.contains(responseType) ? "" : responseType;
   }

   public static String getFinalRedirectUri(String redirectURI, HttpServletRequest req) {
      // A redirect URI equal to one fixed table value is mapped to a path under this application's
      // context path, and any other value passes through. A null redirectURI throws
      // NullPointerException because equals is called on it.
      return redirectURI.equals(decodeString(-31632, 14683)) ? req.getContextPath() + decodeString(-31699, 5481) : redirectURI;
   }

   public static boolean isUserAgentIOS(HttpServletRequest req) {
      String userAgent = req.getHeader(decodeString(-31656, 22146));
      // matches() requires the pattern to cover the whole User-Agent header, not just part of it;
      // a missing header returns false.
      return userAgent != null && iosUserAgentPattern.matcher(userAgent).matches();
   }

   /**
    * Guard helper that throws a 400 OAuth2Exception with the given message code and message, and
    * no cause, only when condition is true.
    */
   public static void throwBadRequestOAuthE(boolean condition, String messageCode, String message) {
      if (condition) {
         throw new OAuth2Exception(400, messageCode, message, null);
      }
   }

   public static void handleSignoutRedirectRequest(HttpServletRequest req, HttpServletResponse resp, String redirectUrl, String clientId, OAuth2Provider provider) throws IOException {
      // Redirects only when the URL is non-empty and the provider approves it for this client ID
      // and request; otherwise it renders the signout page directly into the response.
      if (!GWUtil.isEmpty(redirectUrl) && provider.canRedirectOnSignout(redirectUrl, clientId, req)) {
         resp.sendRedirect(redirectUrl);
      } else {
         OAuth2TemplateInfo info = new OAuth2TemplateInfo();
         info.setContextPath(req.getContextPath());
         // iOS clients get a fixed density value. Others get an empty string, so the placeholder
         // is removed and String.replace never receives null.
         if (isUserAgentIOS(req)) {
            info.setTargetDensity(decodeString(-31684, -6622));
         } else {
            info.setTargetDensity("");
         }

         resp.setContentType(decodeString(-31626, -9365));
         resp.getWriter().write(getSignoutTemplate(info));
      }
   }

   /**
    * Returns the first cookie whose name equals a fixed table value, or null when none matches or
    * the request has no cookies.
    */
   public static Cookie getRelayStateFromCookie(HttpServletRequest req) {
      Cookie[] cookies = req.getCookies();
      if (cookies == null) {
         return null;
      }

      for (Cookie c : cookies) {
         if (decodeString(-31677, -20215).equals(c.getName())) {
            return c;
         }
      }

      return null;
   }

   // Decodes the string table entry for the given id and caches the result.
   private static String decodeString(int id, int seed) {
      // The id is XORed with a fixed constant and cut to 16 bits to give the table slot, and an
      // out-of-range slot throws ArrayIndexOutOfBoundsException. The seed is used only the first
      // time a slot is decoded, because later calls return the cached string, so every call site
      // must pair an id with the seed that decodes it.
      int index = (id ^ 0xffff8464) & 0xffff;
      if (decodedStringCache[index] == null) {
         char[] chars = encodedStrings[index].toCharArray();
         int base;
         // The low byte of the first encoded character selects a base from this fixed table; the
         // value 255 falls to the default branch.
         switch (chars[0] & 0xff) {
         case 0: base = 138; break;
         case 1: base = 252; break;
         case 2: base = 3; break;
         case 3: base = 11; break;
         case 4: base = 186; break;
         case 5: base = 86; break;
         case 6: base = 92; break;
         case 7: base = 22; break;
         case 8: base = 123; break;
         case 9: base = 82; break;
         case 10: base = 107; break;
         case 11: base = 201; break;
         case 12: base = 237; break;
         case 13: base = 170; break;
         case 14: base = 70; break;
         case 15: base = 229; break;
         case 16: base = 53; break;
         case 17: base = 51; break;
         case 18: base = 119; break;
         case 19: base = 45; break;
         case 20: base = 98; break;
         case 21: base = 106; break;
         case 22: base = 167; break;
         case 23: base = 6; break;
         case 24: base = 14; break;
         case 25: base = 174; break;
         case 26: base = 236; break;
         case 27: base = 213; break;
         case 28: base = 238; break;
         case 29: base = 1; break;
         case 30: base = 19; break;
         case 31: base = 253; break;
         case 32: base = 57; break;
         case 33: base = 55; break;
         case 34: base = 41; break;
         case 35: base = 146; break;
         case 36: base = 234; break;
         case 37: base = 50; break;
         case 38: base = 149; break;
         case 39: base = 248; break;
         case 40: base = 72; break;
         case 41: base = 157; break;
         case 42: base = 205; break;
         case 43: base = 29; break;
         case 44: base = 141; break;
         case 45: base = 36; break;
         case 46: base = 27; break;
         case 47: base = 49; break;
         case 48: base = 208; break;
         case 49: base = 25; break;
         case 50: base = 209; break;
         case 51: base = 247; break;
         case 52: base = 144; break;
         case 53: base = 88; break;
         case 54: base = 195; break;
         case 55: base = 204; break;
         case 56: base = 217; break;
         case 57: base = 187; break;
         case 58: base = 122; break;
         case 59: base = 54; break;
         case 60: base = 185; break;
         case 61: base = 171; break;
         case 62: base = 97; break;
         case 63: base = 133; break;
         case 64: base = 169; break;
         case 65: base = 115; break;
         case 66: base = 140; break;
         case 67: base = 62; break;
         case 68: base = 127; break;
         case 69: base = 110; break;
         case 70: base = 230; break;
         case 71: base = 61; break;
         case 72: base = 52; break;
         case 73: base = 28; break;
         case 74: base = 142; break;
         case 75: base = 153; break;
         case 76: base = 231; break;
         case 77: base = 91; break;
         case 78: base = 235; break;
         case 79: base = 63; break;
         case 80: base = 206; break;
         case 81: base = 128; break;
         case 82: base = 240; break;
         case 83: base = 69; break;
         case 84: base = 134; break;
         case 85: base = 130; break;
         case 86: base = 75; break;
         case 87: base = 210; break;
         case 88: base = 166; break;
         case 89: base = 181; break;
         case 90: base = 143; break;
         case 91: base = 145; break;
         case 92: base = 125; break;
         case 93: base = 214; break;
         case 94: base = 126; break;
         case 95: base = 211; break;
         case 96: base = 255; break;
         case 97: base = 233; break;
         case 98: base = 212; break;
         case 99: base = 251; break;
         case 100: base = 32; break;
         case 101: base = 26; break;
         case 102: base = 17; break;
         case 103: base = 179; break;
         case 104: base = 192; break;
         case 105: base = 132; break;
         case 106: base = 103; break;
         case 107: base = 147; break;
         case 108: base = 12; break;
         case 109: base = 84; break;
         case 110: base = 4; break;
         case 111: base = 164; break;
         case 112: base = 94; break;
         case 113: base = 23; break;
         case 114: base = 39; break;
         case 115: base = 137; break;
         case 116: base = 104; break;
         case 117: base = 112; break;
         case 118: base = 245; break;
         case 119: base = 228; break;
         case 120: base = 136; break;
         case 121: base = 155; break;
         case 122: base = 117; break;
         case 123: base = 66; break;
         case 124: base = 71; break;
         case 125: base = 44; break;
         case 126: base = 60; break;
         case 127: base = 156; break;
         case 128: base = 223; break;
         case 129: base = 80; break;
         case 130: base = 116; break;
         case 131: base = 178; break;
         case 132: base = 250; break;
         case 133: base = 93; break;
         case 134: base = 95; break;
         case 135: base = 35; break;
         case 136: base = 150; break;
         case 137: base = 101; break;
         case 138: base = 202; break;
         case 139: base = 226; break;
         case 140: base = 224; break;
         case 141: base = 243; break;
         case 142: base = 37; break;
         case 143: base = 175; break;
         case 144: base = 219; break;
         case 145: base = 159; break;
         case 146: base = 0; break;
         case 147: base = 161; break;
         case 148: base = 58; break;
         case 149: base = 216; break;
         case 150: base = 218; break;
         case 151: base = 30; break;
         case 152: base = 168; break;
         case 153: base = 87; break;
         case 154: base = 163; break;
         case 155: base = 38; break;
         case 156: base = 176; break;
         case 157: base = 152; break;
         case 158: base = 111; break;
         case 159: base = 197; break;
         case 160: base = 173; break;
         case 161: base = 2; break;
         case 162: base = 96; break;
         case 163: base = 74; break;
         case 164: base = 246; break;
         case 165: base = 254; break;
         case 166: base = 220; break;
         case 167: base = 5; break;
         case 168: base = 40; break;
         case 169: base = 76; break;
         case 170: base = 47; break;
         case 171: base = 239; break;
         case 172: base = 78; break;
         case 173: base = 148; break;
         case 174: base = 8; break;
         case 175: base = 81; break;
         case 176: base = 190; break;
         case 177: base = 131; break;
         case 178: base = 120; break;
         case 179: base = 10; break;
         case 180: base = 151; break;
         case 181: base = 46; break;
         case 182: base = 182; break;
         case 183: base = 165; break;
         case 184: base = 184; break;
         case 185: base = 194; break;
         case 186: base = 79; break;
         case 187: base = 77; break;
         case 188: base = 16; break;
         case 189: base = 18; break;
         case 190: base = 139; break;
         case 191: base = 188; break;
         case 192: base = 105; break;
         case 193: base = 183; break;
         case 194: base = 15; break;
         case 195: base = 21; break;
         case 196: base = 113; break;
         case 197: base = 20; break;
         case 198: base = 135; break;
         case 199: base = 89; break;
         case 200: base = 158; break;
         case 201: base = 65; break;
         case 202: base = 222; break;
         case 203: base = 227; break;
         case 204: base = 189; break;
         case 205: base = 207; break;
         case 206: base = 232; break;
         case 207: base = 42; break;
         case 208: base = 191; break;
         case 209: base = 73; break;
         case 210: base = 172; break;
         case 211: base = 118; break;
         case 212: base = 100; break;
         case 213: base = 83; break;
         case 214: base = 124; break;
         case 215: base = 121; break;
         case 216: base = 203; break;
         case 217: base = 241; break;
         case 218: base = 67; break;
         case 219: base = 108; break;
         case 220: base = 215; break;
         case 221: base = 33; break;
         case 222: base = 193; break;
         case 223: base = 114; break;
         case 224: base = 244; break;
         case 225: base = 24; break;
         case 226: base = 180; break;
         case 227: base = 68; break;
         case 228: base = 34; break;
         case 229: base = 154; break;
         case 230: base = 200; break;
         case 231: base = 99; break;
         case 232: base = 177; break;
         case 233: base = 221; break;
         case 234: base = 56; break;
         case 235: base = 162; break;
         case 236: base = 59; break;
         case 237: base = 31; break;
         case 238: base = 102; break;
         case 239: base = 249; break;
         case 240: base = 160; break;
         case 241: base = 90; break;
         case 242: base = 109; break;
         case 243: base = 85; break;
         case 244: base = 9; break;
         case 245: base = 64; break;
         case 246: base = 199; break;
         case 247: base = 196; break;
         case 248: base = 7; break;
         case 249: base = 225; break;
         case 250: base = 242; break;
         case 251: base = 48; break;
         case 252: base = 198; break;
         case 253: base = 129; break;
         case 254: base = 43; break;
         default: base = 13; break;
         }

         // The start key for even positions is the seed's low byte minus base, wrapped into
         // 0..255. For example, a low byte of 10 with a base of 20 gives -10, which wraps to 246.
         int evenKey = (seed & 0xff) - base;
         if (evenKey < 0) {
            evenKey += 256;
         }

         // The seed's second byte gives the odd-position key the same way; the mask to 16 bits
         // means seed bits above that are ignored.
         int oddKey = ((seed & 0xffff) >>> 8) - base;
         if (oddKey < 0) {
            oddKey += 256;
         }

         // even and odd positions use separate rolling keys
         for (int k = 0; k < chars.length; k++) {
            if (k % 2 == 0) {
               chars[k] = (char)(chars[k] ^ evenKey);
               // After each XOR the key is rotated right by three bits within one byte and mixed
               // with the just-decoded character, so each output character depends on all earlier
               // characters of the same parity.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
            } else {
               chars[k] = (char)(chars[k] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
            }
         }

         // The interned result is stored in the slot and returned unchanged on every later call
         // that maps to it.
         decodedStringCache[index] = new String(chars).intern();
      }

      return decodedStringCache[index];
   }

   /**
    * Raw table entries filled by the static initializer; decodeString reads from it and fails if
    * called before it is assigned.
    */
   private static final String[] encodedStrings;
   /**
    * Decoded strings filled on first use, one slot per table entry; a null slot means that entry
    * has not been decoded yet.
    */
   private static final String[] decodedStringCache;

   static {
      // Unpacks the string table from length-prefixed chunks, each XOR-decoded.
      String[] strings = new String[111];
      // count is the next free slot in strings, and each chunk fills one slot.
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\n';
      int pos = -1;
      int key = 62;
      boolean lastSegment = false;
      // Walks the packed text as chunks, each followed by a character holding the next chunk's
      // length. When the first segment ends, a second segment with its own key and starting length
      // is processed, and then the loop stops.
      while (true) {
         ++pos;
         // The pre-increment skips the length character before each later chunk; the first chunk's
         // length comes from chunkLength's initial value rather than from the text.
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         // The first pass always runs, so the loop acts like a do-while; a one-character chunk is
         // processed exactly once.
         boolean checkLength = chars.length > 1;
         while (!checkLength || index < chars.length) {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 51;
               break;
            case 1:
               mask = 114;
               break;
            case 2:
               mask = 49;
               break;
            case 3:
               mask = 67;
               break;
            case 4:
               mask = 59;
               break;
            case 5:
               mask = 46;
               break;
            default:
               mask = 46;
               break;
            }

            // Each character is XORed with the segment key combined with a mask that cycles over
            // seven positions, where positions 5 and 6 share the same mask.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
            checkLength = true;
         }

         strings[count++] = new String(chars).intern();
         pos += chunkLength;
         // Reaching the end of the text switches to the second segment once; reaching the end
         // again exits.
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
         } else if (!lastSegment) {
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001d';
            pos = -1;
            key = 50;
            lastSegment = true;
         } else {
            break;
         }
      }

      // The arrays are assigned before any other static field because every initializer after this
      // line calls decodeString.
      encodedStrings = strings;
      decodedStringCache = new String[111];
      resourceKey = decodeString(-31648, 19172);
      LOG = LogFactory.getLog(OAuth2Util.class);
      templateBasePath = decodeString(-31686, 8349);
      DEFAULT_TEMPLATE_DISPLAY = decodeString(-31685, 12826);
      CLASSIC_TEMPATE_DISPLAY = decodeString(-31693, 28892);
      NEW_TEMPLATE_DISPLAY = decodeString(-31739, 23771);
      IFRAME_TEMPATE_DISPLAY = decodeString(-31708, 5247);
      templateInfoPlaceholder = decodeString(-31702, 7784);
      contextPathPlaceholder = decodeString(-31706, -29451);
      targetDensityPlaceholder = decodeString(-31732, -21040);
      // The set is built after the four display constants, so its instance initializer adds their
      // decoded values rather than nulls; getTemplateDisplay checks requested displays against
      // this set.
      templateDisplays = new HashSet<String>() {
         private static final long serialVersionUID = 1L;


         {
            this.add(OAuth2Util.IFRAME_TEMPATE_DISPLAY);
            this.add(OAuth2Util.DEFAULT_TEMPLATE_DISPLAY);
            this.add(OAuth2Util.NEW_TEMPLATE_DISPLAY);
            this.add(OAuth2Util.CLASSIC_TEMPATE_DISPLAY);
         }
      };
      // Compiled once and shared by all requests; Pattern instances can be used by many threads at
      // once.
      iosUserAgentPattern = Pattern.compile(decodeString(-31690, 21700));
   }


}
