package com.esri.gw.account.security;

import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestHandler;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWCustomSSLCertificate;
import com.esri.gw.data.GWUser;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.GWSecurityBlocker;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWRequestHelper;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWAccountSecurityHandler implements GWRequestHandler {
  
  private static final Log log;

  public static final String NAME = "";

  protected GWAccounts accounts;

  protected GWSecurityPermissions perms;

  protected GWAccountSecurityManager accountSecurityManager;

  protected GWRequestHelper requestHelper;

  protected int maxCustomSSLCertificates = 5;

  protected GWSecurityBlocker blocker;

  private static final String keypairGroupToken;
  private static final String unregisterCertificateToken;
  private static final String updateCertificateToken;
  private static final String listCertificatesToken;
  private static final String accountSecurityToken;
  private static final String deleteKeypairToken;
  private static final String showKeypairToken;
  private static final String handleKeypairToken;
  private static final String registerCertificateToken;

  private static final String[] decryptedStrings;
  private static final String[] decryptedCache;

  static {
    String[] seedStrings = new String[90];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '2';
    int pos = -1;
    int xorKey = 34;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chunk = encoded.substring(pos, Math.min(pos + chunkLength, encodedLength)).toCharArray();
      int idx = 0;
      while (idx < chunk.length) {
        int mask;
        switch (idx % 7) {
          case 0:
            mask = 83;
            break;
          case 1:
            mask = 49;
            break;
          case 2:
            mask = 43;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 7;
            break;
          case 5:
            mask = 25;
            break;
          default:
            mask = 110;
            break;
        }
        chunk[idx] = (char) (chunk[idx] ^ (xorKey ^ mask));
        idx++;
      }
      seedStrings[count++] = new String(chunk).intern();
      if ((pos += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // the second block has its own xor key and first chunk length
      lastBlock = true;
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '\u0004';
      pos = -1;
      xorKey = 124;
    }

    decryptedStrings = seedStrings;
    decryptedCache = new String[90];
    listCertificatesToken = decryptString(19957, 6253);
    registerCertificateToken = decryptString(19933, 7924);
    unregisterCertificateToken = decryptString(19896, 297);
    updateCertificateToken = decryptString(19891, 29092);
    accountSecurityToken = decryptString(19879, -28645);
    keypairGroupToken = decryptString(19902, 14658);
    handleKeypairToken = decryptString(19939, -10025);
    showKeypairToken = decryptString(19909, -28023);
    deleteKeypairToken = decryptString(19962, 30576);
    log = LogFactory.getLog(GWAccountSecurityHandler.class);
  }

  // CTOR

  public GWAccountSecurityHandler() {
  }

  // GWRequestHandler

  @Override
  public void init() {
  }

  @Override
  @SuppressWarnings("unchecked")
  public void service(HttpServletRequest req, HttpServletResponse res, GWRequest greq)
      throws ServletException, IOException {
    List<String> toks = greq.getUriTokens();
    GWAccount account = requestHelper.getRequestUserAccount(req);
    blocker.throwHEIfDisabled(req, greq);
    if (toks.isEmpty()) {
      toks.add(decryptString(19945, -6687));
    }
    if (!toks.isEmpty()) {
      String tok = toks.remove(0);
      if (decryptString(19945, -6687).equalsIgnoreCase(tok)) {
        String certTok = null;
        if (toks.isEmpty()) {
          greq.addBreadcrumb(decryptString(19945, -6687));
          listCustomCertificates(req, res, greq, account);
          return;
        }

        certTok = toks.remove(0);
        if (decryptString(19888, 8382).equalsIgnoreCase(certTok)) {
          greq.addBreadcrumb(decryptString(19961, -30449));
          registerCustomCertificate(req, res, greq, account);
          return;
        }

        String certId = certTok;
        if (!toks.isEmpty()) {
          certTok = toks.remove(0);
          if (decryptString(19929, -29341).equalsIgnoreCase(certTok)) {
            greq.addBreadcrumb(decryptString(19943, 26750));
            unregisterCustomCertificate(req, res, greq, account, certId);
            return;
          }

          if (decryptString(19924, -30685).equalsIgnoreCase(certTok)) {
            greq.addBreadcrumb(decryptString(19959, 203));
            updateCustomCertificate(req, res, greq, account, certId);
            return;
          }
        }

        showCustomCertificate(req, res, greq, account, certId);
        return;
      }

      if (decryptString(19967, -4861).equalsIgnoreCase(tok) && !toks.isEmpty()) {
        tok = toks.remove(0);
        if (decryptString(19958, 29948).equalsIgnoreCase(tok) && !toks.isEmpty()) {
          tok = toks.remove(0);
          if (decryptString(19881, 5351).equalsIgnoreCase(tok)) {
            greq.addBreadcrumb(decryptString(19936, 22974));
            handleKeypair(req, res, greq, account);
            return;
          }

          if (decryptString(19965, 7164).equalsIgnoreCase(tok)) {
            if (!toks.isEmpty()) {
              tok = toks.remove(0);
              if (decryptString(19956, -1336).equalsIgnoreCase(tok)) {
                greq.addBreadcrumb(decryptString(19954, 17243));
                deleteKeypair(req, res, greq, account);
                return;
              }
            }

            greq.addBreadcrumb(decryptString(19930, 12140));
            showKeypair(req, res, greq, account);
            return;
          }
        }
      }
    }
  }

  // REST HANDLERS

  // Returns the stored keypair, generating and storing one when none exists
  @SuppressWarnings("unchecked")
  private void handleKeypair(HttpServletRequest req, HttpServletResponse res, GWRequest greq,
      GWAccount account) throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = decryptString(19955, 24573);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    if (account == null) {
      GWMacros.throwBadRequestHE(true, decryptString(19948, -8473),
          Messages.getString(decryptString(19948, -8473)));
    }

    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19942, 8233), errors);
    JSONObject output = null;
    String username = requestUser.getUsername();
    GWKeypairAndCertificate generated = accountSecurityManager
        .getKeypairAndCertificate(account);
    if (generated == null) {
      generated = accountSecurityManager.generateAndStoreKeypairAndCertificate(account,
          username);
      req.setAttribute(decryptString(19914, -18425), generated);
      output = GWUtil.successJson(true, Messages.getString(decryptString(19890, 3125)));
    } else {
      req.setAttribute(decryptString(19919, 4265), generated);
      output = GWUtil.successJson(false, Messages.getString(decryptString(19926, -12102)));
    }
    if (format == GWFormat.json) {
      JSONUtil.jsonObjectResponse(output, req, res);
      return;
    }

    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  private void showKeypair(HttpServletRequest req, HttpServletResponse res, GWRequest greq,
      GWAccount account) throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = decryptString(19955, 24573);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    if (account == null) {
      GWMacros.throwBadRequestHE(true, decryptString(19948, -8473),
          Messages.getString(decryptString(19948, -8473)));
    }
    req.setAttribute(decryptString(19932, 24588), account);
    req.setAttribute(decryptString(19898, 19279), requestUser);
    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19942, 8233), errors);
    GWKeypairAndCertificate found = accountSecurityManager
        .getKeypairAndCertificate(account);
    if (found == null) {
      GWMacros.throwBadRequestHE(true, decryptString(19877, 15854),
          Messages.getString(decryptString(19904, 965)));
    }
    if (format == GWFormat.json) {
      JSONUtil.jsonObjectResponse(found.toJson(), req, res);
      return;
    }

    req.setAttribute(decryptString(19919, 4265), found);
    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  @SuppressWarnings("unchecked")
  private void deleteKeypair(HttpServletRequest req, HttpServletResponse res,
      GWRequest greq, GWAccount account)
          throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = decryptString(19955, 24573);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    if (account == null) {
      GWMacros.throwBadRequestHE(true, decryptString(19938, 26796),
          Messages.getString(decryptString(19948, -8473)));
    }
    GWMacros.throwHEIfNotPost(req.getMethod());
    GWMacros.throwHEIfNotSecure(req);

    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19942, 8233), errors);
    accountSecurityManager.deleteKeypairAndCertificate(account);
    if (format == GWFormat.json) {
      JSONUtil
          .jsonObjectResponse(GWUtil.successJson(true,
              Messages.getString(decryptString(19916, -15481))), req, res);
      return;
    }

    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  @SuppressWarnings("unchecked")
  private void listCustomCertificates(HttpServletRequest req,
      HttpServletResponse res, GWRequest greq, GWAccount account)
          throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = decryptString(19923, -26880) + format + decryptString(19947, -4689);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAccess(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    List<GWCustomSSLCertificate> certificates = accounts
        .getCustomSSLCertificates(account.getId());
    req.setAttribute(decryptString(19966, 30815), account);
    req.setAttribute(decryptString(19898, 19279), requestUser);
    req.setAttribute(decryptString(19906, 6004), certificates);
    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  private void showCustomCertificate(HttpServletRequest req, HttpServletResponse res,
      GWRequest greq, GWAccount account, String certificateId)
          throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    String forwardPath = decryptString(19899, 10834);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAccess(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));
    GWCustomSSLCertificate certificate = accounts.getCustomSSLCertificate(account.getId(),
        certificateId);
    req.setAttribute(decryptString(19932, 24588), account);
    req.setAttribute(decryptString(19898, 19279), requestUser);
    req.setAttribute(decryptString(19944, 12465), certificate);
    if (format == GWFormat.json) {
      JSONObject output = (certificate != null) ? certificate.toJSON()
          : new JSONObject();
      JSONUtil.jsonObjectResponse(output, req, res);
      return;
    }

    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  private void registerCustomCertificate(HttpServletRequest req,
      HttpServletResponse res, GWRequest greq, GWAccount account)
          throws ServletException, IOException {

    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    if (accounts.isTrialAccount(account)) {
      String msg = Messages.getString(decryptString(19911, -31481));
      throw new HttpException(decryptString(19910, 10009), msg);
    }

    List<GWCustomSSLCertificate> allCerts = accounts.getCustomSSLCertificates(account
        .getId());
    if ((allCerts != null) && (allCerts.size() >= maxCustomSSLCertificates)) {
      String msg = Messages.getString(decryptString(19872, -11200));
      throw new HttpException(decryptString(19946, -9979), msg);
    }

    String forwardPath = decryptString(19953, -28951) + format + decryptString(19947, -4689);
    if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardPath)) {
      return;
    }

    GWMacros.throwHEIfNotPost(req.getMethod());
    GWMacros.throwHEIfNotSecure(req);

    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19942, 8233), errors);
    String name = GWUtil.getParamIgnoreCase(decryptString(19960, -22687), req);
    if (GWUtil.isEmpty(name)) {
      errors.add(Messages.getString(decryptString(19931, -24771)));
    }

    String domain = GWUtil.getParamIgnoreCase(decryptString(19908, -15493), req);
    if (GWUtil.isEmpty(domain)) {
      errors.add(Messages.getString(decryptString(19873, -21471)));
    }

    String certificate = GWUtil.getParamIgnoreCase(decryptString(19944, 12465), req);
    if (GWUtil.isEmpty(certificate)) {
      errors.add(Messages.getString(decryptString(19893, -27771)));
    }

    if (GWMacros.nonEmptyMessages(req, res, errors,
        Messages.getString(decryptString(19922, 17138)), format, forwardPath)) {
      return;
    }

    GWCustomSSLCertificate certificateObj = new GWCustomSSLCertificate();
    certificateObj.setId(GWUtil.getShortUniqueId());
    certificateObj.setAccountId(account.getId());
    certificateObj.setName(name);
    certificateObj.setDomain(domain);
    certificateObj.setSslCertificate(certificate);
    if (log.isTraceEnabled()) {
      log.trace(decryptString(19876, -26547) + certificateObj.getName()
          + decryptString(19912, -25375) + certificateObj.getDomain()
          + decryptString(19927, 19393));
    }

    boolean registerCustomCertificate = accounts.registerCustomCertificate(certificateObj);
    req.setAttribute(decryptString(19898, 19279), requestUser);
    req.setAttribute(decryptString(19928, 5955), certificateObj.getId());
    req.setAttribute(decryptString(19944, 12465), certificateObj);
    req.setAttribute(decryptString(19921, 15458), String.valueOf(registerCustomCertificate));
    if (format == GWFormat.json) {
      JSONUtil.jsonObjectResponse(new JSONObject(Map.ofEntries(
          Map.entry(decryptString(19921, 15458), registerCustomCertificate),
          Map.entry(decryptString(19928, 5955), certificateObj.getId())
      )), req, res);
      return;
    }

    req.getRequestDispatcher(forwardPath).forward(req, res);

    if (log.isInfoEnabled()) {
      if (registerCustomCertificate) {
        log.info(decryptString(19940, 14864) + certificateObj.getName()
            + decryptString(19912, -25375)
            + certificateObj.getDomain() + decryptString(19927, 19393));
      } else {
        log.info(decryptString(19913, -5698));
      }
    }
  }

  private void updateCustomCertificate(HttpServletRequest req, HttpServletResponse res,
      GWRequest greq, GWAccount account, String certificateId)
          throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));
    String forwardPath = decryptString(19949, -15019) + format + decryptString(19880, -17140);
    GWCustomSSLCertificate existingCertificate = accounts
        .getCustomSSLCertificate(account.getId(), certificateId);
    req.setAttribute(decryptString(19878, -29781), existingCertificate);

    if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardPath)) {
      return;
    }

    GWMacros.throwHEIfNotPost(req.getMethod());
    GWMacros.throwHEIfNotSecure(req);

    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19951, 25474), errors);
    if (log.isTraceEnabled()) {
      if (existingCertificate != null) {
        log.trace(decryptString(19900, -12812) + existingCertificate.getName()
            + decryptString(19917, -15015)
            + existingCertificate.getDomain() + decryptString(19897, 19264));
      } else {
        log.warn(decryptString(19935, 10662) + certificateId + decryptString(19892, 3968));
      }
    }
    if (existingCertificate == null) {
      errors.add(decryptString(19952, 28843));
    } else {
      String name = GWUtil.getParamIgnoreCase(decryptString(19905, -2744), req);
      if (!GWUtil.isEmpty(name)) {
        existingCertificate.setName(name);
      } else {
        existingCertificate.setName(null);
      }
      String domain = GWUtil.getParamIgnoreCase(decryptString(19889, 31835), req);
      if (!GWUtil.isEmpty(domain)) {
        existingCertificate.setDomain(domain);
      } else {
        existingCertificate.setDomain(null);
      }
      String certificate = GWUtil.getParamIgnoreCase(decryptString(19944, 12465), req);
      if (!GWUtil.isEmpty(certificate)) {
        existingCertificate.setSslCertificate(certificate);
      } else {
        existingCertificate.setSslCertificate(null);
      }
    }
    if (GWMacros.nonEmptyMessages(req, res, errors,
        Messages.getMessage(decryptString(19907, 7508), certificateId), format,
        forwardPath)) {
      return;
    }
    if (log.isTraceEnabled()) {
      log.trace(decryptString(19925, -9441) + existingCertificate.getName()
          + decryptString(19912, -25375)
          + existingCertificate.getId() + decryptString(19927, 19393));
    }
    boolean updateCustomCertificate = accounts.updateCustomCertificate(existingCertificate);
    req.setAttribute(decryptString(19874, 4624), requestUser);
    req.setAttribute(decryptString(19920, -15568), certificateId);
    req.setAttribute(decryptString(19903, 21266), String.valueOf(updateCustomCertificate));
    if (log.isInfoEnabled()) {
      if (updateCustomCertificate) {
        log.info(decryptString(19950, 27789) + existingCertificate.getName()
            + decryptString(19912, -25375)
            + existingCertificate.getDomain() + decryptString(19927, 19393));
      } else {
        log.info(decryptString(19915, -22636));
      }
    }
    if (format == GWFormat.json) {
      JSONUtil.jsonObjectResponse(new JSONObject(Map.ofEntries(
          Map.entry(decryptString(19921, 15458), updateCustomCertificate),
          Map.entry(decryptString(19928, 5955), certificateId)
      )), req, res);
      return;
    }
    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  @SuppressWarnings("unchecked")
  private void unregisterCustomCertificate(HttpServletRequest req,
      HttpServletResponse res, GWRequest greq, GWAccount account,
      String certificateId) throws ServletException, IOException {
    GWFormat format = greq.getFormat();
    GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
    GWUser requestUser = requestHelper.getRequestUser(req, greq);
    GWMacros.throwForbiddenHE(!perms.canAdminister(requestUser, account,
        greq == null ? null : greq.getScopedPrivs()));

    String forwardPath = decryptString(19941, -6520) + format + decryptString(19947, -4689);
    if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardPath)) {
      return;
    }
    GWMacros.throwHEIfNotPost(req.getMethod());

    List<String> errors = new ArrayList<String>();
    req.setAttribute(decryptString(19942, 8233), errors);
    if (GWMacros.nonEmptyMessages(req, res, errors,
        Messages.getMessage(decryptString(19901, 10960), certificateId), format,
        forwardPath)) {
      return;
    }
    GWCustomSSLCertificate certificate = accounts.getCustomSSLCertificate(account.getId(),
        certificateId);
    if (log.isTraceEnabled()) {
      if (certificate != null) {
        log.trace(decryptString(19937, -18526) + certificate.getName()
            + decryptString(19912, -25375)
            + certificate.getDomain() + decryptString(19927, 19393));
      } else {
        log.warn(decryptString(19934, 6063) + certificateId + decryptString(19964, -32747));
      }
    }
    boolean unRegisterCustomCertificate = accounts.unRegisterCustomCertificate(account
        .getId(), certificateId);

    req.setAttribute(decryptString(19928, 5955), certificateId);
    req.setAttribute(decryptString(19921, 15458), String.valueOf(unRegisterCustomCertificate));
    if (log.isInfoEnabled()) {
      if (certificate != null) {
        log.info(decryptString(19963, -20523) + certificate.getName()
            + decryptString(19912, -25375)
            + certificate.getDomain() + decryptString(19927, 19393));
      } else {
        log.info(decryptString(19875, 24166) + certificateId + decryptString(19918, -3416));
      }
    }
    if (format == GWFormat.json) {
      JSONUtil.jsonObjectResponse(
          GWUtil.successJson(unRegisterCustomCertificate, null), req,
          res);
      return;
    }
    req.getRequestDispatcher(forwardPath).forward(req, res);
  }

  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }

  public void setRequestHelper(GWRequestHelper requestHelper) {
    this.requestHelper = requestHelper;
  }

  public void setSecurityPermissions(GWSecurityPermissions securityPermissions) {
    this.perms = securityPermissions;
  }

  public void setMaxCustomSSLCertificates(int maxCustomSSLCertificates) {
    this.maxCustomSSLCertificates = maxCustomSSLCertificates;
  }

  public void setAccountSecurityManager(
      GWAccountSecurityManager accountSecurityManager) {
    this.accountSecurityManager = accountSecurityManager;
  }

  public void setBlocker(GWSecurityBlocker blocker) {
    this.blocker = blocker;
  }

  private static String decryptString(int index, int seed) {
    int slot = (index ^ 0x4DF0) & 0xFFFF;
    if (decryptedCache[slot] == null) {
      char[] chars = java.util.Objects.toString(decryptedStrings[slot], "").toCharArray();
      if (chars.length == 0) {
          return "";
      }
      int key = 184;

      switch (chars[0] & 0xFF) {
        case 0x00: key = 131; break;
        case 0x01: key = 109; break;
        case 0x02: key = 199; break;
        case 0x03: key = 190; break;
        case 0x04: key = 242; break;
        case 0x05: key = 67; break;
        case 0x06: key = 194; break;
        case 0x07: key = 193; break;
        case 0x08: key = 208; break;
        case 0x09: key = 235; break;
        case 0x0A: key = 35; break;
        case 0x0B: key = 74; break;
        case 0x0C: key = 60; break;
        case 0x0D: key = 47; break;
        case 0x0E: key = 83; break;
        case 0x0F: key = 32; break;
        case 0x10: key = 227; break;
        case 0x11: key = 244; break;
        case 0x12: key = 232; break;
        case 0x13: key = 33; break;
        case 0x14: key = 111; break;
        case 0x15: key = 43; break;
        case 0x16: key = 165; break;
        case 0x17: key = 202; break;
        case 0x18: key = 241; break;
        case 0x19: key = 174; break;
        case 0x1A: key = 205; break;
        case 0x1B: key = 216; break;
        case 0x1C: key = 118; break;
        case 0x1D: key = 160; break;
        case 0x1E: key = 215; break;
        case 0x1F: key = 170; break;
        case 0x20: key = 59; break;
        case 0x21: key = 230; break;
        case 0x22: key = 87; break;
        case 0x23: key = 225; break;
        case 0x24: key = 186; break;
        case 0x25: key = 23; break;
        case 0x26: key = 78; break;
        case 0x27: key = 57; break;
        case 0x28: key = 6; break;
        case 0x29: key = 159; break;
        case 0x2A: key = 16; break;
        case 0x2B: key = 99; break;
        case 0x2C: key = 179; break;
        case 0x2D: key = 69; break;
        case 0x2E: key = 86; break;
        case 0x2F: key = 106; break;
        case 0x30: key = 11; break;
        case 0x31: key = 200; break;
        case 0x32: key = 55; break;
        case 0x33: key = 73; break;
        case 0x34: key = 142; break;
        case 0x35: key = 8; break;
        case 0x36: key = 21; break;
        case 0x37: key = 93; break;
        case 0x38: key = 95; break;
        case 0x39: key = 48; break;
        case 0x3A: key = 144; break;
        case 0x3B: key = 115; break;
        case 0x3C: key = 195; break;
        case 0x3D: key = 233; break;
        case 0x3E: key = 38; break;
        case 0x3F: key = 34; break;
        case 0x40: key = 1; break;
        case 0x41: key = 96; break;
        case 0x42: key = 250; break;
        case 0x43: key = 245; break;
        case 0x44: key = 176; break;
        case 0x45: key = 243; break;
        case 0x46: key = 80; break;
        case 0x47: key = 22; break;
        case 0x48: key = 114; break;
        case 0x49: key = 56; break;
        case 0x4A: key = 147; break;
        case 0x4B: key = 10; break;
        case 0x4C: key = 41; break;
        case 0x4D: key = 249; break;
        case 0x4E: key = 112; break;
        case 0x4F: key = 167; break;
        case 0x50: key = 76; break;
        case 0x51: key = 42; break;
        case 0x52: key = 17; break;
        case 0x53: key = 206; break;
        case 0x54: key = 240; break;
        case 0x55: key = 251; break;
        case 0x56: key = 90; break;
        case 0x57: key = 155; break;
        case 0x58: key = 104; break;
        case 0x59: key = 2; break;
        case 0x5A: key = 198; break;
        case 0x5B: key = 140; break;
        case 0x5C: key = 133; break;
        case 0x5D: key = 183; break;
        case 0x5E: key = 54; break;
        case 0x5F: key = 138; break;
        case 0x60: key = 246; break;
        case 0x61: key = 152; break;
        case 0x62: key = 68; break;
        case 0x63: key = 46; break;
        case 0x64: key = 130; break;
        case 0x65: key = 185; break;
        case 0x66: key = 234; break;
        case 0x67: key = 63; break;
        case 0x68: key = 127; break;
        case 0x69: key = 223; break;
        case 0x6A: key = 172; break;
        case 0x6B: key = 222; break;
        case 0x6C: key = 53; break;
        case 0x6D: key = 30; break;
        case 0x6E: key = 156; break;
        case 0x6F: key = 207; break;
        case 0x70: key = 5; break;
        case 0x71: key = 238; break;
        case 0x72: key = 40; break;
        case 0x73: key = 150; break;
        case 0x74: key = 151; break;
        case 0x75: key = 189; break;
        case 0x76: key = 25; break;
        case 0x77: key = 12; break;
        case 0x78: key = 20; break;
        case 0x79: key = 39; break;
        case 0x7A: key = 64; break;
        case 0x7B: key = 136; break;
        case 0x7C: key = 89; break;
        case 0x7D: key = 117; break;
        case 0x7E: key = 81; break;
        case 0x7F: key = 113; break;
        case 0x80: key = 102; break;
        case 0x81: key = 79; break;
        case 0x82: key = 14; break;
        case 0x83: key = 116; break;
        case 0x84: key = 29; break;
        case 0x85: key = 120; break;
        case 0x86: key = 218; break;
        case 0x87: key = 187; break;
        case 0x88: key = 137; break;
        case 0x89: key = 91; break;
        case 0x8A: key = 85; break;
        case 0x8B: key = 37; break;
        case 0x8C: key = 9; break;
        case 0x8D: key = 161; break;
        case 0x8E: key = 45; break;
        case 0x8F: key = 0; break;
        case 0x90: key = 62; break;
        case 0x91: key = 13; break;
        case 0x92: key = 148; break;
        case 0x93: key = 173; break;
        case 0x94: key = 51; break;
        case 0x95: key = 24; break;
        case 0x96: key = 219; break;
        case 0x97: key = 171; break;
        case 0x98: key = 204; break;
        case 0x99: key = 254; break;
        case 0x9A: key = 52; break;
        case 0x9B: key = 236; break;
        case 0x9C: key = 226; break;
        case 0x9D: key = 252; break;
        case 0x9E: key = 107; break;
        case 0x9F: key = 126; break;
        case 0xA0: key = 221; break;
        case 0xA1: key = 119; break;
        case 0xA2: key = 134; break;
        case 0xA3: key = 58; break;
        case 0xA4: key = 66; break;
        case 0xA5: key = 212; break;
        case 0xA6: key = 239; break;
        case 0xA7: key = 49; break;
        case 0xA8: key = 169; break;
        case 0xA9: key = 121; break;
        case 0xAA: key = 203; break;
        case 0xAB: key = 197; break;
        case 0xAC: key = 97; break;
        case 0xAD: key = 149; break;
        case 0xAE: key = 201; break;
        case 0xAF: key = 145; break;
        case 0xB0: key = 105; break;
        case 0xB1: key = 108; break;
        case 0xB2: key = 7; break;
        case 0xB3: key = 122; break;
        case 0xB4: key = 213; break;
        case 0xB5: key = 65; break;
        case 0xB6: key = 123; break;
        case 0xB7: key = 92; break;
        case 0xB8: key = 19; break;
        case 0xB9: key = 4; break;
        case 0xBA: key = 153; break;
        case 0xBB: key = 77; break;
        case 0xBC: key = 163; break;
        case 0xBD: key = 162; break;
        case 0xBE: key = 180; break;
        case 0xBF: key = 157; break;
        case 0xC0: key = 71; break;
        case 0xC1: key = 88; break;
        case 0xC2: key = 214; break;
        case 0xC3: key = 210; break;
        case 0xC4: key = 82; break;
        case 0xC5: key = 166; break;
        case 0xC6: key = 98; break;
        case 0xC7: key = 72; break;
        case 0xC8: key = 70; break;
        case 0xC9: key = 26; break;
        case 0xCA: key = 36; break;
        case 0xCB: key = 247; break;
        case 0xCC: key = 15; break;
        case 0xCD: key = 110; break;
        case 0xCE: key = 28; break;
        case 0xCF: key = 220; break;
        case 0xD0: key = 27; break;
        case 0xD1: key = 44; break;
        case 0xD2: key = 168; break;
        case 0xD3: key = 178; break;
        case 0xD4: key = 182; break;
        case 0xD5: key = 188; break;
        case 0xD6: key = 248; break;
        case 0xD7: key = 18; break;
        case 0xD8: key = 196; break;
        case 0xD9: key = 175; break;
        case 0xDA: key = 181; break;
        case 0xDB: key = 135; break;
        case 0xDC: key = 3; break;
        case 0xDD: key = 154; break;
        case 0xDE: key = 101; break;
        case 0xDF: key = 31; break;
        case 0xE0: key = 103; break;
        case 0xE1: key = 50; break;
        case 0xE2: key = 191; break;
        case 0xE3: key = 177; break;
        case 0xE4: key = 100; break;
        case 0xE5: key = 139; break;
        case 0xE6: key = 209; break;
        case 0xE7: key = 84; break;
        case 0xE8: key = 255; break;
        case 0xE9: key = 132; break;
        case 0xEA: key = 224; break;
        case 0xEB: key = 124; break;
        case 0xEC: key = 217; break;
        case 0xED: key = 253; break;
        case 0xEE: key = 94; break;
        case 0xEF: key = 146; break;
        case 0xF0: key = 237; break;
        case 0xF1: key = 231; break;
        case 0xF2: key = 141; break;
        case 0xF3: key = 61; break;
        case 0xF4: key = 129; break;
        case 0xF5: key = 125; break;
        case 0xF6: key = 158; break;
        case 0xF7: key = 164; break;
        case 0xF8: key = 229; break;
        case 0xF9: key = 75; break;
        case 0xFA: key = 192; break;
        case 0xFB: key = 211; break;
        case 0xFC: key = 228; break;
        case 0xFD: key = 128; break;
        case 0xFE: key = 143; break;
      }

      int evenKey = (seed & 0xFF) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((seed & 0xFFFF) >>> 8) - key;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xFF;
        } else {
          chars[pos] = (char) (chars[pos] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xFF;
        }
      }

      decryptedCache[slot] = new String(chars).intern();
    }

    return decryptedCache[slot];
  }
}
