/*
 * Answers licensing questions for a portal by asking LicenseUtil for the current LicenseInfo:
 * whether a user may be created, sign in or change level, and whether a named feature is valid. It
 * also reads key bytes from class-path resources and caches license manager info as JSON. Once
 * init() has run, it schedules a daily task that applies signed entitlements whose effective date
 * has arrived, for each licensed app. The database and content collaborators must be set before
 * the entitlement check or the task uses them. A shared static counter, when nonzero, makes
 * several loops stop after their first element and shifts some results.
 */
package com.esri.gw;

import com.esri.arcgis.portal.admin.core.security.oauth.AppsInfo;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.EntitlementsInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseUtil;
import com.esri.arcgis.portal.admin.core.system.LicensedAppsProperties;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItemOrgEntitlementSignature;
import com.esri.gw.data.GWItemOrgEntitlements;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.AsyncExecutor;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PortalLicenseManager implements GWLicenseManager {

  /**
   * Shared by every instance; each constructor call adds 1 when
   * GWSecurityRequestHandlerPortalImpl.r is true, and nonzero values change control flow in the
   * checks and the entitlement task below.
   */
  public static int counter;

  private volatile boolean initialized;
  /**
   * Filled by the static block: state 20 of its loop sets this one, state 19 sets resourceNameB.
   */
  private static final String resourceNameA;
  private static final String resourceNameB;
  /**
   * 24 * 3600 * 1000 = 86,400,000, which fits in int arithmetic before widening to long; used as
   * the fixed period of the daily entitlement run.
   */
  private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
  /**
   * 600,000 ms; an entitlement counts as due if its effective date is no more than this far ahead
   * of the clock.
   */
  private static final long TEN_MINUTES_MILLIS = 600 * 1000;
  /**
   * Reset to -1 together with the cache by clearCache.
   */
  private long lastRefreshTime;
  /**
   * Filled lazily by getLicenseManagerInfo; null means the next call fetches from the
   * SystemManager again.
   */
  private JSONObject licenseManagerInfoCache;
  /**
   * Cached after the first successful read, so the resource is read at most once per instance
   * unless reads keep failing.
   */
  private byte[] privateKeyBytes;
  /**
   * Overwritten on every successful getPublicKeyForEntitlementsSignatureVerification call; never
   * returned as a cached value.
   */
  private byte[] publicKeyBytes;
  /**
   * Created with argument 1 and used only by init to run EntitlementsTask on a fixed daily rate.
   */
  private AsyncExecutor executor;

  protected GWDatabase database;
  protected GWContent content;
  /**
   * Defaults to true in the constructor; init reads it once, so changing it after init has no
   * effect on scheduling.
   */
  protected boolean entitlementsSchedulerEnabled;

  /**
   * Holds 20 entries indexed 0 to 19, built once by the static block below.
   */
  private static final String[] strings;
  static {
    // Twenty slots match the twenty states that store into the array: the default branch plus
    // cases 0 to 18.
    String[] ss = new String[20];
    String nameA = null;
    String nameB = null;
    String s = "";
    // The walk starts in state 19, goes to 20, then to -1 (the default branch, which stores index
    // 0), then 0 to 18, storing indexes 1 to 19.
    int i_3_ = 19;
    int idx = 0;
    decode: while (true) {
      int i_4_ = i_3_;
      char[] cs = s.toCharArray();
      // Each character is XORed with one of five keys chosen by its position modulo 5, so the key
      // sequence repeats every five characters.
      for (int i_5_ = 0; i_5_ < cs.length; i_5_++) {
        char c = cs[i_5_];
        int i_7_;
        switch (i_5_ % 5) {
          case 0:
            i_7_ = 64;
            break;
          case 1:
            i_7_ = 116;
            break;
          case 2:
            i_7_ = 4;
            break;
          case 3:
            i_7_ = 48;
            break;
          default:
            i_7_ = 54;
        }
        cs[i_5_] = (char) (c ^ i_7_);
      }
      String string = new String(cs);
      // Interning makes equal strings share one instance, so later equals checks against them also
      // match by identity.
      string = string.intern();
      // The current state picks where the result goes and which state and text the next pass uses.
      switch (i_4_) {
      case 0:
        ss[idx++] = string;
        s = "";
        i_3_ = 1;
        break;
      case 1:
        ss[idx++] = string;
        s = "";
        i_3_ = 2;
        break;
      case 2:
        ss[idx++] = string;
        s = "";
        i_3_ = 3;
        break;
      case 3:
        ss[idx++] = string;
        s = "";
        i_3_ = 4;
        break;
      case 4:
        ss[idx++] = string;
        s = "";
        i_3_ = 5;
        break;
      case 5:
        ss[idx++] = string;
        s = "";
        i_3_ = 6;
        break;
      case 6:
        ss[idx++] = string;
        s = "";
        i_3_ = 7;
        break;
      case 7:
        ss[idx++] = string;
        s = "";
        i_3_ = 8;
        break;
      case 8:
        ss[idx++] = string;
        s = "";
        i_3_ = 9;
        break;
      case 9:
        ss[idx++] = string;
        s = "";
        i_3_ = 10;
        break;
      case 10:
        ss[idx++] = string;
        s = "";
        i_3_ = 11;
        break;
      case 11:
        ss[idx++] = string;
        s = "";
        i_3_ = 12;
        break;
      case 12:
        ss[idx++] = string;
        s = "";
        i_3_ = 13;
        break;
      case 13:
        ss[idx++] = string;
        s = "";
        i_3_ = 14;
        break;
      case 14:
        ss[idx++] = string;
        s = "";
        i_3_ = 15;
        break;
      case 15:
        ss[idx++] = string;
        s = "";
        i_3_ = 16;
        break;
      case 16:
        ss[idx++] = string;
        s = "";
        i_3_ = 17;
        break;
      case 17:
        ss[idx++] = string;
        s = "";
        i_3_ = 18;
        break;
      case 18:
        ss[idx++] = string;
        // Storing index 19 fills the array and leaves the outer loop; this is its only exit.
        break decode;
      case 19:
        nameB = string;
        s = "";
        i_3_ = 20;
        break;
      case 20:
        nameA = string;
        s = "";
        // -1 has no case of its own, so the next pass falls into the default branch.
        i_3_ = -1;
        break;
      default:
        ss[idx++] = string;
        s = "";
        i_3_ = 0;
      }
    }
    // Assigned only after the loop so each static final field is set exactly once.
    strings = ss;
    resourceNameA = nameA;
    resourceNameB = nameB;
  }

  public PortalLicenseManager() {
    this.initialized = false;
    this.lastRefreshTime = -1;
    this.licenseManagerInfoCache = null;
    this.privateKeyBytes = null;
    this.publicKeyBytes = null;
    // The single executor is per instance, so each constructed manager that calls init schedules
    // its own daily task.
    this.executor = new AsyncExecutor(1);
    this.entitlementsSchedulerEnabled = true;
    // Turns the flag into 0 or 1 so counter grows by one per instance while it is set.
    int i = GWSecurityRequestHandlerPortalImpl.r ? 1 : 0;
    counter += i;
  }

  /**
   * Returns true as soon as a feature whose authorization feature name equals strings[19] reports
   * itself valid; a null license info or feature list, or no valid match, gives false.
   */
  public boolean isHubEnabled() {
    LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo(false);
    if (licenseInfo != null) {
      List<LicenseInfo.Feature> featureList = licenseInfo.getFeatures();
      if ((featureList != null)) {
        for (LicenseInfo.Feature f : featureList) {
          if ((f.getLicenseAuthorizationFeature().getName().equals(strings[19]))) {
            if (f.isValid())
              return true;
          }
          // With a nonzero counter only the first feature in the list is examined.
          if (counter != 0)
            break;
        }
      }
    }
    return false;
  }

  public void init() {
    // Registration comes first and sits outside the try, so GWUtil holds this manager even when
    // scheduling fails.
    GWUtil.setLicenseManager(this);
    try {
      if (this.entitlementsSchedulerEnabled) {
        PortalLogger.debug(strings[6]);
        Calendar c = new GregorianCalendar();
        // Targets 23:55:00 today in the default time zone; milliseconds keep their value from when
        // the calendar was created. At 10:00 the delay is about 835 minutes, while after 23:55 it
        // comes out negative.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 55, 0);
        long initialDelayMillis = c.getTimeInMillis() - System.currentTimeMillis();
        this.executor.scheduleAtFixedRate(new EntitlementsTask(), initialDelayMillis, ONE_DAY_MILLIS,
            TimeUnit.MILLISECONDS);
        // Logs the delay in whole minutes and the period in hours: 86,400,000 / 1000 / 60 / 60 =
        // 24.
        PortalLogger.debug(strings[3] + (initialDelayMillis / 1000 / 60) + strings[5] + (ONE_DAY_MILLIS / 1000 / 60 / 60)
            + strings[4]);
      }
    } catch (Exception e) {
      // Any failure while scheduling is logged and swallowed, so init returns normally with no
      // daily run in place.
      PortalLogger.log(Level.SEVERE,
          GWLogCode.ENTITLEMENTS_SCHEDULER_CANNOT_BE_CONFIGURED.params(e.getLocalizedMessage()));
    }
  }

  /** A portal is licensed afresh: it keeps no licence from before. */
  public boolean hasPreviousLicense() {
    // Every call throws, whatever the state of the license.
    throw new UnsupportedOperationException("hasPreviousLicense");
  }

  /**
   * Makes the next getLicenseManagerInfo call fetch and cache fresh data.
   */
  public void clearCache() {
    this.licenseManagerInfoCache = null;
    this.lastRefreshTime = -1;
  }

  public boolean isLicenseValid() {
    return LicenseUtil.isLicensed();
  }

  /**
   * A null user or null license info gives false without logging; a user with no level is checked
   * as LEVEL2; any other level leaves result false and logs the failure.
   */
  public boolean canCreateNewAccount(GWUser newUser) {
    if (newUser == null) {
      return false;
    }
    boolean result = false;
    LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo();
    GWUserLevel userLevel = newUser.getLevel();
    if (userLevel == null) {
      userLevel = GWUserLevel.LEVEL2;
    }
    if (licenseInfo == null) {
      return false;
    }
    switch (userLevel) {
    case LEVEL1:
      result = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL1);
      // When counter is nonzero, the LEVEL2 seat answer replaces the LEVEL1 answer for LEVEL1
      // users.
      if (counter != 0)
        result = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2);
      break;
    case LEVEL2:
      result = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2);
      break;
    default:
      break;
    }
    if (result) {
      return true;
    } else {
      // newUser cannot be null here, so the name and email are always taken from it.
      PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_REGISTER_ACCOUNT_EXCEEDED_LICENSE.params(newUser != null ? newUser
          .getFullName() : "", newUser != null ? newUser.getEmail() : ""));
      return false;
    }
  }

  /**
   * An account_admin returns true before any license lookup; anyone else needs seats at their
   * level (null level counts as LEVEL2) and then enough license for every feature's level.
   */
  public boolean canAccountLogin(GWUser user) {
    if (user == null) {
      return false;
    }
    if (user != null && user.getRole() != null && user.getRole().equals(GWUserRole.account_admin)) { // admin can
                                                                                                     // always login
      return true;
    }
    GWUserLevel userLevel = user.getLevel();
    if (userLevel == null) {
      userLevel = GWUserLevel.LEVEL2;
    }
    LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo();
    if (licenseInfo != null) {
      boolean result = false;
      switch (userLevel) {
      case LEVEL1:
        result = licenseInfo.hasEnoughLicense(LicenseInfo.LicenseLevel.LEVEL1);
        if (counter != 0)
          result = licenseInfo.hasEnoughLicense(LicenseInfo.LicenseLevel.LEVEL2);
        break;
      case LEVEL2:
        result = licenseInfo.hasEnoughLicense(LicenseInfo.LicenseLevel.LEVEL2);
        break;
      default:
        break;
      }
      if (result) {
        List<LicenseInfo.Feature> featureList = licenseInfo.getFeatures();
        // A license with no features denies every non-admin login.
        if (featureList == null || featureList.size() == 0) {
          return false;
        }
        for (LicenseInfo.Feature f : featureList) {
          if (f == null || !(licenseInfo.hasEnoughLicense(f.getLevel()))) {
            PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE.params(f.getLevel()
                .getName()));
            return false;
          }
          // With a nonzero counter only the first feature is checked, and since the return below
          // needs counter to be zero, the method then reaches the final false.
          if (counter != 0) {
            break;
          }
        }
        if (counter == 0)
          return true;
      }

    }
    return false;
  }

  /**
   * Returns the cached JSON when present; when the site is not initialized or has no info it
   * returns null without caching, so a later call retries.
   */
  public JSONObject getLicenseManagerInfo() {
    try {
      if (this.licenseManagerInfoCache != null)
        return this.licenseManagerInfoCache;
      if (SiteManager.getInstance().isSiteInitialized()) {
        SystemManager systemManager = SiteManager.getInstance().getSystemManager();
        LicenseManagerInfo licenseManagerInfo = systemManager.getLicenseManagerInfo();
        if (licenseManagerInfo != null)
          this.licenseManagerInfoCache = new JSONObject(licenseManagerInfo.toJSON().toString()); // use GW custom JSON
      }
      return this.licenseManagerInfoCache;
    } catch (Exception ex) {
      // Any exception is logged at debug level and yields null, leaving the cache as it was.
      PortalLogger.debug(strings[13] + ex.getLocalizedMessage());
      return null;
    }
  }

  /**
   * Maps exactly two provider keys, strings[10] and strings[11], to resource names strings[8] and
   * strings[9]; any other key throws, and a null key fails on equals.
   */
  private String resolveResourceName(String keyString) throws Exception {
    if (keyString.equals(strings[10])) {
      return strings[8];
    } else if (keyString.equals(strings[11])) {
      return strings[9];
    } else
      throw new Exception(strings[12]);
  }

  @Override
  public byte[] getPublicKeyForEntitlementsSignatureVerification(String licenseProvider) {
    try {
      String resourceName = resolveResourceName(licenseProvider);
      InputStream is = FileUtil.getFileResourceAsStream(this.getClass(), resourceName);
      if (is == null) {
        throw new FileNotFoundException(strings[18]);
      }
      if (is != null) {
        this.publicKeyBytes = StreamUtil.readBytesFromStream(is);
      }
      return this.publicKeyBytes;
    } catch (Exception ex) {
      PortalLogger.debug(strings[17] + ex.getLocalizedMessage());
      return null;
    }
  }

  @Override
  public byte[] getPrivateKeyForSigningLicenses() {
    try {
      if (this.privateKeyBytes != null)
        return this.privateKeyBytes;
      InputStream is = FileUtil.getFileResourceAsStream(this.getClass(), strings[0]);
      if (is == null) {
        throw new FileNotFoundException(strings[2]);
      }
      if (is != null) {
        this.privateKeyBytes = StreamUtil.readBytesFromStream(is);
      }
      return this.privateKeyBytes;
    } catch (Exception ex) {
      PortalLogger.debug(strings[1] + ex.getLocalizedMessage());
      return null;
    }
  }

  /**
   * Loads the stored signature record for the app item and purchaser, has content verify it, then
   * checks the entitlement counts. Any exception, including a null record, is logged and gives
   * false.
   */
  public boolean isOrgEntitlementsValid(GWRegisteredApp app, String purchaserAccountId) {
    try {
      GWItemOrgEntitlementSignature signature = database.getItemOrgEntitlementsSignature(app.getItemId(), purchaserAccountId);
      String entitlementString = signature.getEntitlementString();
      String signatureString = signature.getSignature();
      content.provisionOrgEntitlementsVerifySignature(app, signatureString, entitlementString);
      boolean isValidForPurchaser = content.validateOrgEntitlementCounts(app.getItemId(), purchaserAccountId,
          entitlementString);
      return isValidForPurchaser;
    } catch (Exception e) {
      PortalLogger.debug(strings[7] + e.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Runs once a day on the executor; as an inner class it uses the outer instance's content,
   * getAdminUser and counter.
   */
  private class EntitlementsTask extends TimerTask {
    private static final String[] taskStrings;
    static {
      // 27 slots: the walk starts at -1 (default branch, index 0), then cases 0 to 25 store
      // indexes 1 to 26, and case 25 ends the loop.
      String[] ss = new String[27];
      String s = "";
      int i_14_ = -1;
      int idx = 0;
      decode: while (true) {
        int i_15_ = i_14_;
        char[] cs = s.toCharArray();
        for (int i_16_ = 0; i_16_ < cs.length; i_16_++) {
          char c = cs[i_16_];
          int i_18_;
          // Same scheme as the outer class, with a different set of five keys cycled by position.
          switch (i_16_ % 5) {
          case 0:
            i_18_ = 94;
            break;
          case 1:
            i_18_ = 15;
            break;
          case 2:
            i_18_ = 112;
            break;
          case 3:
            i_18_ = 125;
            break;
          default:
            i_18_ = 116;
          }
          cs[i_16_] = (char) (c ^ i_18_);
        }
        String string = new String(cs);
        string = string.intern();
        switch (i_15_) {
        case 0:
          ss[idx++] = string;
          s = "";
          i_14_ = 1;
          break;
        case 1:
          ss[idx++] = string;
          s = "";
          i_14_ = 2;
          break;
        case 2:
          ss[idx++] = string;
          s = "";
          i_14_ = 3;
          break;
        case 3:
          ss[idx++] = string;
          s = "";
          i_14_ = 4;
          break;
        case 4:
          ss[idx++] = string;
          s = "";
          i_14_ = 5;
          break;
        case 5:
          ss[idx++] = string;
          s = "";
          i_14_ = 6;
          break;
        case 6:
          ss[idx++] = string;
          s = "";
          i_14_ = 7;
          break;
        case 7:
          ss[idx++] = string;
          s = "";
          i_14_ = 8;
          break;
        case 8:
          ss[idx++] = string;
          s = "";
          i_14_ = 9;
          break;
        case 9:
          ss[idx++] = string;
          s = "";
          i_14_ = 10;
          break;
        case 10:
          ss[idx++] = string;
          s = "";
          i_14_ = 11;
          break;
        case 11:
          ss[idx++] = string;
          s = "";
          i_14_ = 12;
          break;
        case 12:
          ss[idx++] = string;
          s = "";
          i_14_ = 13;
          break;
        case 13:
          ss[idx++] = string;
          s = "";
          i_14_ = 14;
          break;
        case 14:
          ss[idx++] = string;
          s = "";
          i_14_ = 15;
          break;
        case 15:
          ss[idx++] = string;
          s = "";
          i_14_ = 16;
          break;
        case 16:
          ss[idx++] = string;
          s = "";
          i_14_ = 17;
          break;
        case 17:
          ss[idx++] = string;
          s = "";
          i_14_ = 18;
          break;
        case 18:
          ss[idx++] = string;
          s = "";
          i_14_ = 19;
          break;
        case 19:
          ss[idx++] = string;
          s = "";
          i_14_ = 20;
          break;
        case 20:
          ss[idx++] = string;
          s = "";
          i_14_ = 21;
          break;
        case 21:
          ss[idx++] = string;
          s = "";
          i_14_ = 22;
          break;
        case 22:
          ss[idx++] = string;
          s = "";
          i_14_ = 23;
          break;
        case 23:
          ss[idx++] = string;
          s = "";
          i_14_ = 24;
          break;
        case 24:
          ss[idx++] = string;
          s = "";
          i_14_ = 25;
          break;
        case 25:
          ss[idx++] = string;
          break decode;
        default:
          ss[idx++] = string;
          s = "";
          i_14_ = 0;
        }
      }
      taskStrings = ss;
    }

    @Override
    public void run() {
      try {
        PortalLogger.debug(taskStrings[0]);
        if (!SiteManager.getInstance().isSiteInitialized()) {
          PortalLogger.debug(taskStrings[2]);
          return;
        }
        // The double cast views the raw entry set as Map.Entry so each key can be cast to String
        // as the app item id.
        Set<Map.Entry> s = (Set<Map.Entry>) (Set) LicensedAppsProperties.getLicensedAppInfos().entrySet();
        for (Map.Entry lai : s) {
          try {
            applyEntitlements((String) lai.getKey());
          } catch (Throwable t) {
            PortalLogger.log(Level.SEVERE,
                GWLogCode.FAILED_TO_APPLY_SCHEDULED_ENTITLEMENTS.params(taskStrings[1] + (String) lai.getKey()
                    + taskStrings[3] + t.getLocalizedMessage()));
          }
          // With a nonzero counter only the first licensed app is processed.
          if (counter != 0)
            break;
        }
      } catch (Throwable t) {
        PortalLogger.debug(t);
      }
    }

    /**
     * Applies every due entitlement for one app, in list order, then writes the remaining, not yet
     * due entries back. An exception part-way aborts the app before the write-back, so entries
     * applied earlier in that run stay stored.
     */
    private void applyEntitlements(String appItemId) throws Exception {
      SystemManager systemManager = SiteManager.getInstance().getSystemManager();
      EntitlementsInfo entitlementsInfo = systemManager.getEntitlements(appItemId);
      if (entitlementsInfo == null) {
        PortalLogger.debug(taskStrings[18]);
        return;
      }
      List<com.esri.arcgis.discovery.json.JSONObject> allEntitlements = entitlementsInfo.getEntitlements();
      if (allEntitlements == null) {
        PortalLogger.debug(taskStrings[23]);
        return;
      }
      List<Integer> effectiveEntitlementIndexes = new ArrayList<Integer>();
      for (int i = 0; i < allEntitlements.size(); i++) {
        com.esri.arcgis.discovery.json.JSONObject jso = allEntitlements.get(i);
        com.esri.arcgis.discovery.json.JSONObject effectiveEntitlements = jso.getJSONObject(taskStrings[11]);
        // Entries whose effective object lacks the taskStrings[5] key are skipped, but only while
        // counter is zero.
        if (!effectiveEntitlements.has(taskStrings[5]) && counter == 0) { // noop entitlements
          continue;
        }
        long effectiveDate = effectiveEntitlements.getLong(taskStrings[26]);
        // Example: an effective date 5 minutes ahead is applied now, because now + 10 minutes
        // passes it; one 15 minutes ahead is skipped until the next daily run.
        if (System.currentTimeMillis() + TEN_MINUTES_MILLIS < effectiveDate && counter == 0) { // 10 minutes tolerance
          continue;
        }
        PortalLogger.debug(taskStrings[19] + effectiveEntitlements);
        String signature = jso.getString(taskStrings[6]);
        // need to find a registered app with matching client id by content
        AppsInfo appsInfo = SiteManager.getInstance().getSiteSecurityManager().getOAuthAppsManager()
            .queryAppsInfo(appItemId, null);
        // Without a matching OAuth app there is no client id to provision, so this app's whole run
        // stops.
        if (appsInfo == null) {
          throw new Exception(taskStrings[16] + appItemId + taskStrings[7]);
        }
        String clientId = appsInfo.getString(taskStrings[9]);
        GWItemProvision itemProvision = new GWItemProvision();
        // The account and purchaser ids are fixed values from taskStrings, not taken from the
        // entitlement.
        itemProvision.setAccountId(taskStrings[24]);
        itemProvision.setPurchaserAccountId(taskStrings[25]);
        itemProvision.setProvisionedItemId(clientId);
        GWListingResource server = content.getListingByItemId(clientId);
        GWUser admin = getAdminUser();
        PortalLogger.debug(taskStrings[21] + clientId);
        try {
          content.provisionPurchase(server, admin, itemProvision);
        } catch (Exception e) {
          // A provisioning error whose lowercased message contains taskStrings[12] is logged and
          // treated as already provisioned, so the entry continues; any other error, or any error
          // while counter is nonzero, aborts the app.
          if (e.getLocalizedMessage() != null
              && e.getLocalizedMessage().toLowerCase().contains(taskStrings[12])) {
            PortalLogger.debug(taskStrings[14]
                + clientId + taskStrings[4]);
            if (counter != 0) {
              throw e;
            }
          } else {
            throw e;
          }
        }
        GWRegisteredApp app = content.getRegisteredApp(clientId);
        PortalLogger.debug(taskStrings[20] + app.getItemId());
        // Verifies the signature against the exact effective entitlements text before anything is
        // provisioned from it.
        content.provisionOrgEntitlementsVerifySignature(app, signature, effectiveEntitlements.toString());
        PortalLogger.debug(taskStrings[8]);
        // The existing provision for taskStrings[17] is passed to provisionOrgEntitlements as the
        // one to build on.
        GWItemProvision itemProvisionINT = content.getItemProvision(server.getItem().getId(), taskStrings[17]);
        // Converts between the two JSON libraries through the string form.
        GWItemOrgEntitlements newEntitlements = GWItemOrgEntitlements.fromJson(new JSONObject(effectiveEntitlements.toString()));
        GWItemProvision itemProvisionNEW = content.provisionOrgEntitlements(server, newEntitlements, itemProvisionINT);
        if (itemProvisionNEW == null) {
          throw new Exception(taskStrings[15]);
        }
        GWItemProvision itemProvisionPRD = content.getItemProvision(server.getItem().getId(),
            taskStrings[22]);
        // A second provision lookup, under taskStrings[22], must succeed or the entry counts as
        // failed and is not removed.
        if (itemProvisionPRD == null) {
          throw new Exception(taskStrings[13]);
        }
        PortalLogger.log(Level.INFO,
            GWLogCode.ENTITLEMENTS_EFFECTIVE_WERE_SUCCESSFULLY_APPLIED.params(new Date(effectiveDate).toString()));
        // Only entries that passed every step are recorded for removal.
        effectiveEntitlementIndexes.add(i);
        if (counter != 0) {
          break;
        }
      }
      // remove from the highest index down so earlier removals do not shift later indexes
      for (int j = effectiveEntitlementIndexes.size() - 1; j >= 0; j--) {
        // intValue() selects List.remove(int), which removes by position; with an Integer
        // argument, remove(Object) would look for a matching element instead. Example: recorded
        // indexes [1, 3] remove 3 first, then 1.
        allEntitlements.remove(effectiveEntitlementIndexes.get(j).intValue());
        if (counter != 0) {
          break;
        }
      }
      // Writes back only when something was applied, so a run with nothing due leaves the stored
      // list untouched.
      if (effectiveEntitlementIndexes.size() > 0) {
        PortalLogger.debug(taskStrings[10] + allEntitlements);
        systemManager.putEntitlements(appItemId, allEntitlements);
      }
    }

  }

  /**
   * Queries account strings[16] for account_admin users at LEVEL2, passing 0 and 1 and using only
   * the first user returned; no match throws, which aborts the current app in the task.
   */
  private GWUser getAdminUser() {
    List<GWUser> users = database.getAccountUsers(strings[16], 0, 1, strings[15], false, null, null, null, null,
        GWUserRole.account_admin, GWUserLevel.LEVEL2, null, null);
    if (users.size() == 0) {
      throw new RuntimeException(strings[14]);
    }
    return users.get(0);
  }

  public GWDatabase getDatabase() {
    return database;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public GWContent getContent() {
    return content;
  }

  public void setContent(GWContent content) {
    this.content = content;
  }

  public boolean isEntitlementsSchedulerEnabled() {
    return entitlementsSchedulerEnabled;
  }

  /**
   * Only read by init, so it must be set before init to take effect.
   */
  public void setEntitlementsSchedulerEnabled(boolean entitlementsSchedulerEnabled) {
    this.entitlementsSchedulerEnabled = entitlementsSchedulerEnabled;
  }

  /**
   * Returns false for a null user or level. Target LEVEL1 checks LEVEL1 room and counts LEVEL2
   * registered users; target LEVEL2 checks LEVEL2 room and counts LEVEL1 users. Room plus a
   * positive count gives true.
   */
  public boolean canChangeUserLevel(GWUser user, GWUserLevel userLevel) {
    if (user == null || userLevel == null) {
      return false;
    }
    boolean result = false;
    // Stays -1 when license info is missing or the feature for the counted level is absent, which
    // fails every later seat check.
    int l1CurrentSeats = -1;
    LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo();
    if (licenseInfo != null && userLevel != null) {
      switch (userLevel) {
      case LEVEL1:
        result = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL1);
        LicenseInfo.Feature feature = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL2);
        if (feature != null) {
          l1CurrentSeats = feature.getCurrentRegisteredUsers();
        }
        break;
      case LEVEL2:
        result = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2);
        feature = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1);
        if (feature != null) {
          l1CurrentSeats = feature.getCurrentRegisteredUsers();
        }
        break;
      default:
        break;
      }
    }
    if (l1CurrentSeats > 0 && result) {
      return true;
    }
    // Past the first check, only users currently at LEVEL2 can still succeed.
    if (user.getLevel() != GWUserLevel.LEVEL2) {
      return false;
    }
    // Example: a LEVEL2 user moving to LEVEL1 with no LEVEL1 room, a full LEVEL2, 5 registered
    // LEVEL2 users and a LEVEL1 maximum of 10 passes this branch and gets true.
    if (userLevel == GWUserLevel.LEVEL1 && licenseInfo != null) {
      if (!licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2) && l1CurrentSeats > 0) {
        // check for at least one level 1 feature with up seats allowed
        LicenseInfo.Feature feature1 = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1);
        return (feature1 != null && feature1.getMaxRegisteredUsers() > 0);
      }
    }
    return false;
  }

  public boolean isLicenseLevel1Only() {
    // Delegates to LicenseUtil with no caching here.
    return LicenseUtil.isLicenseLevel1Only();
  }

}
