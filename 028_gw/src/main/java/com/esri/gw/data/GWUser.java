/*
 * Holds one user account's profile, role, access level, status flags, credit figures and group
 * data as a serializable record that callers fill through setters, most of which return this so
 * calls can be chained. A few read methods work out an answer instead of returning a field. The
 * disabled checks combine the flag fields with the denied-party status, canPublish combines
 * accountId with role, and getPrivacy and getEmailStatus map or default their fields. fromUser
 * builds a reduced copy that carries only identity and disable flags. The key array and the
 * toString separator are static, so every instance shares them.
 */
package com.esri.gw.data;

import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.notification.EmailStatus;
import com.esri.gw.util.GWUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class GWUser implements Serializable {
  private static final long serialVersionUID = 1L;
  String username;
  String id;
  String password;
  String email;
  String organization;
  String fullName;
  String idpUsername;
  String description;
  String clientApps;
  String defaultGroupId;
  String preferredView;
  String thumbnail;
  String tags;
  Date created;
  Date modified;
  long storageQuota;
  long storageUsage;
  String accountId;
  GWUserRole role;
  /**
   * access starts as Public, so getPrivacy reports Public for a freshly built object until
   * setAccess or setPrivacy changes it.
   */
  GWUserAccess access = GWUserAccess.Public;
  String provider;
  boolean disabled = false;
  /**
   * Starts at -1, which is outside any valid array index, and keeps that value until
   * setSecurityQuestionIdx runs.
   */
  int securityQuestionIdx = -1;
  String securityAnswer;
  String culture;
  String region;
  int sessionGeneration;
  String favGroupId;
  Date lastLogin;
  String units;
  boolean accountAdminDisabled = false;
  GWUserType userType;
  String firstName;
  String lastName;
  DpStatus deniedPartyStatus;
  Date deniedPartyDate;
  boolean customerServiceDisabled = false;
  boolean wasBoth = false;
  boolean conflict = false;
  boolean mfaEnabled;
  /**
   * The credit fields start as NaN rather than 0, so an unset value can be told apart from a real
   * zero. Any comparison against NaN, such as availableCredits > 0, is false, so callers should
   * test Double.isNaN first.
   */
  double availableCredits = Double.NaN;
  double assignedCredits = Double.NaN;
  double usableCredits = Double.NaN;
  GWUserLevel level;
  String linkId;
  String cultureFormat;
  String userLicenseTypeId;
  /**
   * userGroups and categories hold whatever reference the setter was given, and the getters hand
   * back that same object, so later changes made through either reference are seen by both sides.
   */
  List<String> userGroups;
  String joinedGroupsOrgIds;
  String userDefinedName;
  EmailStatus emailStatus;
  Date emailStatusDate;
  Set<String> categories;

  /**
   * When GWUtil.isPortal() returns false, userType stays null until setUserType is called.
   */
  public GWUser(){
    //By default, all new users will be the new type = arcgisonly
    if(GWUtil.isPortal())
      userType = GWUserType.arcgisonly;
  }

  /**
   * Returns a new GWUser object with the minimal fields supplied
   */
  public static GWUser fromUser(GWUser orig){
    // The copy goes through the constructor, so its userType follows the same isPortal rule as any
    // new object instead of being taken from orig. Fields not copied here, such as email, role and
    // accountId, stay at their defaults, so canPublish on the copy returns false.
    GWUser user = new GWUser();
    user.setUsername(orig.getUsername());
    user.setUserDefinedName(orig.getUserDefinedName());
    user.setId(orig.getId());
    user.setDisabled(orig.isDisabled());
    user.setAccountAdminDisabled(orig.isAccountAdminDisabled());
    user.setCustomerServiceDisabled(orig.isCustomerServiceDisabled());
    // Clearing access drops the Public default. With access null, getPrivacy on the copy returns
    // Private, because only an exact Public value maps to Public.
    user.setAccess(null);
    return user;
  }

  public String getUsername() {
    return username;
  }
  public GWUser setUsername(String username) {
    this.username = username;
    return this;
  }

  public String getId(){
    return id;
  }

  /**
   * setId returns void, unlike most setters here, so it cannot be used inside a chain of setter
   * calls.
   */
  public void setId(String id){
    this.id = id;
  }
  
  public String getPassword() {
    return password;
  }
  public GWUser setPassword(String password) {
    this.password = password;
    return this;
  }
  public String getEmail() {
    return email;
  }
  public GWUser setEmail(String email) {
    this.email = email;
    return this;
  }
  public String getOrganization() {
    return organization;
  }
  public GWUser setOrganization(String organization) {
    this.organization = organization;
    return this;
  }
  public String getFullName() {
    return fullName;
  }
  public GWUser setFullName(String fullName) {
    this.fullName = fullName;
    return this;
  }
  @Deprecated
  public GWPrivacy getPrivacy() {
    // Any access value other than Public, including null, maps to Private.
    return access==GWUserAccess.Public?GWPrivacy.Public:GWPrivacy.Private;
  }
  @Deprecated
  public GWUser setPrivacy(GWPrivacy privacy) {
    //should no longer use this call
    this.access = privacy == GWPrivacy.Public? GWUserAccess.Public: GWUserAccess.Private;
    return this;
  }
  public Date getCreated() {
    return created;
  }
  public GWUser setCreated(Date created) {
    this.created = created;
    return this;
  }
  public Date getModified() {
    return modified;
  }
  public GWUser setModified(Date modified) {
    this.modified = modified;
    return this;
  }
  public String getDescription() {
    return description;
  }
  public GWUser setDescription(String description) {
    this.description = description;
    return this;
  }
  public String getClientApps() {
    return clientApps;
  }
  public GWUser setClientApps(String clientApps) {
    this.clientApps = clientApps;
    return this;
  }
  public String getDefaultGroupId() {
    return defaultGroupId;
  }
  public GWUser setDefaultGroupId(String defaultGroupId) {
    this.defaultGroupId = defaultGroupId;
    return this;
  }
  public String getPreferredView() {
    return preferredView;
  }
  public GWUser setPreferredView(String preferredView) {
    this.preferredView = preferredView;
    return this;
  }
  public String getThumbnail() {
    return thumbnail;
  }
  public GWUser setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
    return this;
  }
  public String getTags() {
    return tags;
  }
  public GWUser setTags(String tags) {
    this.tags = tags;
    return this;
  }
  public GWUserRole getRole() {
    return role;
  }
  public GWUser setRole(GWUserRole role) {
    this.role = role;
    return this;
  }
  public long getStorageQuota() {
    return storageQuota;
  }
  public GWUser setStorageQuota(long storageQuota) {
    this.storageQuota = storageQuota;
    return this;
  }
  public long getStorageUsage() {
    return storageUsage;
  }
  public GWUser setStorageUsage(long storageUsage) {
    this.storageUsage = storageUsage;
    return this;
  }
  public String getAccountId() {
    return accountId;
  }
  public GWUser setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }
  public GWUserAccess getAccess() {
    return access;
  }
  public GWUser setAccess(GWUserAccess access) {
    this.access = access;
    return this;
  }

  public String getProvider() {
    return provider;
  }

  public GWUser setProvider(String provider) {
    this.provider = provider;
    return this;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public GWUser setDisabled(boolean disabled) {
    this.disabled = disabled;
    return this;
  }

  public int getSecurityQuestionIdx() {
    return securityQuestionIdx;
  }

  public GWUser setSecurityQuestionIdx(int securityQuestionIdx) {
    this.securityQuestionIdx = securityQuestionIdx;
    return this;
  }

  public String getSecurityAnswer() {
    return securityAnswer;
  }

  public GWUser setSecurityAnswer(String securityAnswer) {
    this.securityAnswer = securityAnswer;
    return this;
  }

  /**
   * Returns null when email is null or when splitting it does not give exactly two parts;
   * otherwise it returns the part at index 1.
   */
  public String getDomain() {
    if(email!=null){
      String[] ss = email.split("");
      if(ss!=null && ss.length==2){
        return ss[1];
      }
    }
    return null;
  }

  public String getCulture() {
    return culture;
  }

  public GWUser setCulture(String culture) {
    this.culture = culture;
    return this;
  }

  public String getRegion() {
    return region;
  }

  public GWUser setRegion(String region) {
    this.region = region;
    return this;
  }

  public boolean canPublish() {
    // All three conditions must hold: a non-null accountId, a non-null role and one of the three
    // listed roles. For example, a site_admin with a null accountId gets false. The null check on
    // role comes first so that role.equals is never called on null.
    if(accountId!=null && role!=null && (role.equals(GWUserRole.site_admin) || role.equals(GWUserRole.account_admin) || role.equals(GWUserRole.account_publisher))){
      return true;
    }
    return false;
  }

  public String getIdpUsername() {
    return idpUsername;
  }

  public void setIdpUsername(String idpUsername) {
    this.idpUsername = idpUsername;
  }

  public int getSessionGeneration() {
    return sessionGeneration;
  }

  public GWUser setSessionGeneration(int sessionGeneration) {
    this.sessionGeneration = sessionGeneration;
    return this;
  }

  public String getFavGroupId() {
    return favGroupId;
  }

  public GWUser setFavGroupId(String favGroupId) {
    this.favGroupId = favGroupId;
    return this;
  }

  public Date getLastLogin(){
    return lastLogin;
  }

  public GWUser setLastLogin(Date lastLogin) {
    this.lastLogin = lastLogin;
    return this;
  }

  public String getUnits() {
    return units;
  }

  public GWUser setUnits(String units) {
    this.units = units;
    return this;
  }

  public boolean isAccountAdminDisabled(){
    return accountAdminDisabled;
  }

  public GWUser setAccountAdminDisabled(boolean b){
    accountAdminDisabled = b;
    return this;
  }

  public String getFirstName() {
    return firstName;
  }

  public GWUser setFirstName(String v) {
    firstName = v;
    return this;
  }

  public String getLastName() {
    return lastName;
  }

  public GWUser setLastName(String v) {
    lastName = v;
    return this;
  }

  public DpStatus getDeniedPartyStatus() {
    return deniedPartyStatus;
  }

  public GWUser setDeniedPartyStatus(DpStatus v) {
    deniedPartyStatus = v;
    return this;
  }

  public Date getDeniedPartyDate() {
    return deniedPartyDate;
  }

  public GWUser setDeniedPartyDate(Date v) {
    deniedPartyDate = v;
    return this;
  }

  public boolean isCustomerServiceDisabled() {
    return customerServiceDisabled;
  }

  public GWUser setCustomerServiceDisabled(boolean customerServiceDisabled) {
    this.customerServiceDisabled = customerServiceDisabled;
    return this;
  }     

  public GWUserType getUserType() {
    return userType;
  }
  
  public GWUser setUserType(GWUserType type){
    this.userType = type;
    return this;
  }

  public boolean isCustomerServiceDenied() {
    // A null deniedPartyStatus counts as not denied; only Denied and Suspect return true.
    return deniedPartyStatus == DpStatus.Denied || deniedPartyStatus == DpStatus.Suspect;
  }

  public boolean isAccountAdminOrCSDisabled() {
    // Covers the account admin flag, the customer service flag and the denied-party status, but
    // not the plain disabled flag, which isAnyDisabled adds.
    return isAccountAdminDisabled() || isCustomerServiceDisabled() || isCustomerServiceDenied();
  }

  public boolean isAnyDisabled() {
    // True when any one of the four checks holds. For example, a user whose flags are all false
    // but whose deniedPartyStatus is Suspect is still reported as disabled.
    return isDisabled() || isAccountAdminDisabled() || isCustomerServiceDisabled()
            || isCustomerServiceDenied();
  }

  public boolean isWasBoth() {
    return wasBoth;
  }

  public void setWasBoth(boolean wasBoth) {
    this.wasBoth = wasBoth;
  }

  public boolean isConflict() {
    return conflict;
  }

  public void setConflict(boolean conflict) {
    this.conflict = conflict;
  }

  public double getAvailableCredits() {
    return availableCredits;
  }

  /**
   * The credit setters accept NaN, so passing Double.NaN returns a field to its unset state.
   */
  public void setAvailableCredits(double availableCredits) {
    this.availableCredits = availableCredits;
  }

  public double getAssignedCredits() {
    return assignedCredits;
  }

  public void setAssignedCredits(double assignedCredits) {
    this.assignedCredits = assignedCredits;
  }

  public double getUsableCredits() {
    return usableCredits;
  }

  public void setUsableCredits(double usableCredits) {
    this.usableCredits = usableCredits;
  }

  @Override
  public String toString() {
    // String concatenation turns a null username or fullName into the text null instead of
    // throwing.
    return ""+username+separator+fullName+"";
  }     
  /**
   * key is static, so setting it changes the value seen through every GWUser and by every caller
   * of getKey.
   */
  public static void setKey(int[] key) {
    GWUser.key = key;
  }

  private static int[] key;
  public static int[] getKey() {
    return key;
  }

  private static final String separator;
  private static final char[] ENC_VALS = new char[]{99,41,73,110,63,76,20};   

  // Decodes the separator used by toString
  static {
    // Runs once when the class loads, before any instance exists, and leaves key null until setKey
    // is called.
    setKey(null);
    String p = "";

    int j = 0;
    int ks = 82;
    char[] chars = p.toCharArray();
    // Each char is XORed with ks and with the ENC_VALS entry at position j.
    for(int i=0; i<chars.length; i++){
      chars[i] = (char)(chars[i] ^ ks ^ ENC_VALS[j]);
      j++;
      // j wraps back to 0, so ENC_VALS is reused in order when the input is longer than its seven
      // entries.
      if(j>=ENC_VALS.length)
        j=0;
    }
    // Assigned only here; because separator is final, its value cannot change after the class has
    // loaded.
    separator = new String(chars).intern();
  } 
  
  public boolean isMfaEnabled() {
    return mfaEnabled;
  }
  
  /**
   * mfaEnabled has no initializer, so it reads false until this setter is called.
   */
  public void setMfaEnabled(boolean v) {
    this.mfaEnabled = v;
  }
  
  public GWUserLevel getLevel() {
    return level;
  }
  
  public GWUser setLevel(GWUserLevel v) {
    this.level = v;
    return this;
  }

  public String getLinkId() {
    return linkId;
  }

  public void setLinkId(String linkId) {
    this.linkId = linkId;
  }

  public String getCultureFormat() {
    return cultureFormat;
  }

  public void setCultureFormat(String cultureFormat) {
    this.cultureFormat = cultureFormat;
  }

  public String getUserLicenseTypeId() {
    return userLicenseTypeId;
  }

  public GWUser setUserLicenseTypeId(String userLicenseTypeId) {
    this.userLicenseTypeId = userLicenseTypeId;
    return this;
  }

  public List<String> getUserGroups() {
    return userGroups;
  }

  public void setUserGroups(List<String> userGroups) {
    this.userGroups = userGroups;
  }

    public String getJoinedGroupsOrgIds() {
        return joinedGroupsOrgIds;
    }

    public void setJoinedGroupsOrgIds(String joinedGroupsOrgIds) {
        this.joinedGroupsOrgIds = joinedGroupsOrgIds;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(final String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public EmailStatus getEmailStatus() {
        // A null field is reported as NotVerified, so this getter never returns null even though
        // setEmailStatus stores null as given.
        return (emailStatus==null?EmailStatus.NotVerified:emailStatus);
    }

    public GWUser setEmailStatus(EmailStatus emailStatus) {
        this.emailStatus =emailStatus;
        return this;
    }

    public Date getEmailStatusDate() {
        return emailStatusDate;
    }

    public GWUser setEmailStatusDate(final Date emailStatusDate) {
        this.emailStatusDate = emailStatusDate;
        return this;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public GWUser setCategories(final Set<String> categories) {
        this.categories = categories;
        return this;
    }

  public static boolean alternateFlow;
  public static boolean controlFlag;
  public static int sharedCounter;
}
