/*
 * Models a user account as a serializable bean, with chainable setters for profile, role, storage,
 * locale and security data. It also derives answers from several fields: privacy from access,
 * publishing rights from account and role, the email domain, and layered disabled-state checks
 * that build on one another. The constructor fixes the defaults other code sees before any setter
 * runs. fromUser produces a trimmed copy that keeps only identity and two disabled flags.
 */
package com.esri.gw.data;

import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.util.GWUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class GWUser implements Serializable {
	private static final long serialVersionUID = 1L;
	String username;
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
	String accountId;

	/**
	 * Quota and usage both start at 0 until they are set.
	 */
	long storageQuota;
	long storageUsage;

	GWUserRole role;
	/**
	 * Starts as Public. getPrivacy reads this field, and fromUser sets it to null.
	 */
	GWUserAccess access = GWUserAccess.Public;

	String provider;
	boolean disabled = false;

	/**
	 * Starts at -1 instead of the int default 0; the setter accepts any value without checks.
	 */
	int securityQuestionIdx = -1;
	String securityAnswer;

	String culture;
	String region;

	int sessionGeneration;

	String favGroupId;

	Date lastLogin;

	String units;

	String firstName;
	String lastName;

	GWUserType userType;
	/**
	 * fromUser copies this flag, and both isAccountAdminOrCSDisabled and isAnyDisabled read it.
	 */
	boolean accountAdminDisabled;

	DpStatus deniedPartyStatus;

	Date deniedPartyDate;

	boolean customerServiceDisabled;

	boolean wasBoth;

	boolean conflict;

	boolean mfaEnabled;

	/**
	 * The constructor sets all three credit values to NaN, not 0. NaN never equals anything,
	 * itself included, so test these values with Double.isNaN.
	 */
	double availableCredits;
	double assignedCredits;
	double usableCredits;

	GWUserLevel level;

	String linkId;

	/**
	 * When GWUtil.isPortal returns true, every new user starts with userType arcgisonly; otherwise
	 * userType stays null until it is set.
	 */
	public GWUser() {
		this.accountAdminDisabled = false;
		this.customerServiceDisabled = false;
		this.wasBoth = false;
		this.conflict = false;
		this.availableCredits = (0.0D / 0.0D);
		this.assignedCredits = (0.0D / 0.0D);
		this.usableCredits = (0.0D / 0.0D);

		if (GWUtil.isPortal()) {
			this.userType = GWUserType.arcgisonly;
		}
	}

	/**
	 * Copies only the username, disabled flag and account-admin-disabled flag from the source, and
	 * every other field keeps its constructor default. A null source throws a NullPointerException
	 * at the first getter.
	 */
	public static GWUser fromUser(GWUser copy) {
		GWUser user = new GWUser();

		user.setUsername(copy.getUsername());
		user.setDisabled(copy.isDisabled());
		user.setAccountAdminDisabled(copy.isAccountAdminDisabled());

		// Replaces the Public default from the constructor with null, which getPrivacy then
		// reports as Private.
		user.setAccess(null);

		return user;
	}

	public String getUsername() {
		return this.username;
	}

	public GWUser setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return this.password;
	}

	public GWUser setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getEmail() {
		return this.email;
	}

	public GWUser setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getOrganization() {
		return this.organization;
	}

	public GWUser setOrganization(String organization) {
		this.organization = organization;
		return this;
	}

	public String getFullName() {
		return this.fullName;
	}

	public GWUser setFullName(String fullName) {
		this.fullName = fullName;
		return this;
	}

	@Deprecated
	public GWPrivacy getPrivacy() {
		// Any access other than Public, null included, reads as Private.
		return this.access == GWUserAccess.Public ? GWPrivacy.Public
				: GWPrivacy.Private;
	}

	@Deprecated
	public GWUser setPrivacy(GWPrivacy privacy) {
		// Any privacy other than Public, null included, is stored as Private.
		this.access = (privacy == GWPrivacy.Public ? GWUserAccess.Public
				: GWUserAccess.Private);
		return this;
	}

	public Date getCreated() {
		return this.created;
	}

	public GWUser setCreated(Date created) {
		// A java.sql.Timestamp is turned into a plain Date with the same millisecond value, so the
		// stored date drops nanoseconds and compares through Date.equals. Any other value, null
		// included, is stored as given.
		this.created = ((created instanceof Timestamp) ? new Date(created
				.getTime()) : created);
		return this;
	}

	public Date getModified() {
		return this.modified;
	}

	public GWUser setModified(Date modified) {
		// Unlike setCreated, this setter keeps a Timestamp argument unchanged.
		this.modified = modified;
		return this;
	}

	public String getDescription() {
		return this.description;
	}

	public GWUser setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getClientApps() {
		return this.clientApps;
	}

	public GWUser setClientApps(String clientApps) {
		this.clientApps = clientApps;
		return this;
	}

	public String getDefaultGroupId() {
		return this.defaultGroupId;
	}

	public GWUser setDefaultGroupId(String defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
		return this;
	}

	public String getPreferredView() {
		return this.preferredView;
	}

	public GWUser setPreferredView(String preferredView) {
		this.preferredView = preferredView;
		return this;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public GWUser setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}

	public String getTags() {
		return this.tags;
	}

	public GWUser setTags(String tags) {
		this.tags = tags;
		return this;
	}

	public GWUserRole getRole() {
		return this.role;
	}

	public GWUser setRole(GWUserRole role) {
		this.role = role;
		return this;
	}

	public long getStorageQuota() {
		return this.storageQuota;
	}

	public GWUser setStorageQuota(long storageQuota) {
		this.storageQuota = storageQuota;
		return this;
	}

	public long getStorageUsage() {
		return this.storageUsage;
	}

	public GWUser setStorageUsage(long storageUsage) {
		this.storageUsage = storageUsage;
		return this;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Returns void, so this setter cannot be chained like most of the others here.
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public GWUserAccess getAccess() {
		return this.access;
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
		return this.disabled;
	}

	public GWUser setDisabled(boolean disabled) {
		this.disabled = disabled;
		return this;
	}

	public int getSecurityQuestionIdx() {
		return this.securityQuestionIdx;
	}

	public GWUser setSecurityQuestionIdx(int securityQuestionIdx) {
		this.securityQuestionIdx = securityQuestionIdx;
		return this;
	}

	public String getSecurityAnswer() {
		return this.securityAnswer;
	}

	public GWUser setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
		return this;
	}

	public String getDomain() {
		if (this.email == null) {
			return null;
		}

		String[] parts = this.email.split("");
		// A domain comes back only when the split gives exactly two parts, and it is the second
		// part; zero, one, or three or more parts give null.
		if ((parts == null) || (parts.length != 2)) {
			return null;
		}

		return parts[1];
	}

	public String getCulture() {
		return this.culture;
	}

	public GWUser setCulture(String culture) {
		this.culture = culture;
		return this;
	}

	public String getRegion() {
		return this.region;
	}

	public GWUser setRegion(String region) {
		this.region = region;
		return this;
	}

	public boolean canPublish() {
		// A user with no account id or no role can never publish, whatever else is set.
		if ((this.accountId == null) || (this.role == null)) {
			return false;
		}

		// Only these three roles grant publishing; any other role returns false.
		if ((this.role.equals(GWUserRole.site_admin))
				|| (this.role.equals(GWUserRole.account_admin))
				|| (this.role.equals(GWUserRole.account_publisher))) {
			return true;
		}

		return false;
	}

	public String getIdpUsername() {
		return this.idpUsername;
	}

	public void setIdpUsername(String idpUsername) {
		this.idpUsername = idpUsername;
	}

	public int getSessionGeneration() {
		return this.sessionGeneration;
	}

	public GWUser setSessionGeneration(int sessionGeneration) {
		this.sessionGeneration = sessionGeneration;
		return this;
	}

	public String getFavGroupId() {
		return this.favGroupId;
	}

	public GWUser setFavGroupId(String favGroupId) {
		this.favGroupId = favGroupId;
		return this;
	}

	public Date getLastLogin() {
		return this.lastLogin;
	}

	public GWUser setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
		return this;
	}

	public String getUnits() {
		return this.units;
	}

	public GWUser setUnits(String units) {
		this.units = units;
		return this;
	}

	public boolean isAccountAdminDisabled() {
		return this.accountAdminDisabled;
	}

	public GWUser setAccountAdminDisabled(boolean accountAdminDisabled) {
		this.accountAdminDisabled = accountAdminDisabled;
		return this;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public GWUser setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public String getLastName() {
		return this.lastName;
	}

	public GWUser setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public DpStatus getDeniedPartyStatus() {
		return this.deniedPartyStatus;
	}

	public GWUser setDeniedPartyStatus(DpStatus deniedPartyStatus) {
		this.deniedPartyStatus = deniedPartyStatus;
		return this;
	}

	public Date getDeniedPartyDate() {
		return this.deniedPartyDate;
	}

	public GWUser setDeniedPartyDate(Date deniedPartyDate) {
		this.deniedPartyDate = deniedPartyDate;
		return this;
	}

	public boolean isCustomerServiceDisabled() {
		return this.customerServiceDisabled;
	}

	public GWUser setCustomerServiceDisabled(boolean customerServiceDisabled) {
		this.customerServiceDisabled = customerServiceDisabled;
		return this;
	}

	public GWUserType getUserType() {
		return this.userType;
	}

	public GWUser setUserType(GWUserType userType) {
		this.userType = userType;
		return this;
	}

	public boolean isCustomerServiceDenied() {
		// Treats a Suspect status the same as Denied; null or any other status counts as not
		// denied.
		return (this.deniedPartyStatus == DpStatus.Denied)
				|| (this.deniedPartyStatus == DpStatus.Suspect);
	}

	public boolean isAccountAdminOrCSDisabled() {
		// Leaves out the user's own disabled flag, which isAnyDisabled adds.
		return (isAccountAdminDisabled()) || (isCustomerServiceDisabled())
				|| (isCustomerServiceDenied());
	}

	public boolean isAnyDisabled() {
		// For example, all three flags false with status Suspect still returns true, through
		// isCustomerServiceDenied.
		return (isDisabled()) || (isAccountAdminDisabled())
				|| (isCustomerServiceDisabled()) || (isCustomerServiceDenied());
	}

	public boolean isWasBoth() {
		return this.wasBoth;
	}

	public void setWasBoth(boolean wasBoth) {
		this.wasBoth = wasBoth;
	}

	public boolean isConflict() {
		return this.conflict;
	}

	public void setConflict(boolean conflict) {
		this.conflict = conflict;
	}

	public double getAvailableCredits() {
		return this.availableCredits;
	}

	public void setAvailableCredits(double availableCredits) {
		this.availableCredits = availableCredits;
	}

	public double getAssignedCredits() {
		return this.assignedCredits;
	}

	public void setAssignedCredits(double assignedCredits) {
		this.assignedCredits = assignedCredits;
	}

	public double getUsableCredits() {
		return this.usableCredits;
	}

	public void setUsableCredits(double usableCredits) {
		this.usableCredits = usableCredits;
	}

	public String toString() {
		// Joins the username, separator constant and full name; a null field prints as the text
		// null.
		return "" + this.username + "" + separator + this.fullName
				+ "";
	}

	public boolean isMfaEnabled() {
		return this.mfaEnabled;
	}

	public void setMfaEnabled(boolean mfaEnabled) {
		this.mfaEnabled = mfaEnabled;
	}

	public GWUserLevel getLevel() {
		return this.level;
	}

	public void setLevel(GWUserLevel level) {
		this.level = level;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkId() {
		return linkId;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 22;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 96;
				break;
			default:
				key = 64;
				break;
			}
			// The key repeats every 5 characters: index 0 and index 5 both use 22, and index 6
			// uses 28.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Being static, it holds one value shared by every GWUser instance and is not part of a user's
	 * serialized state.
	 */
	public static int sharedCounter = 0;
	/**
	 * Set once when the class loads, so decode runs a single time and toString reuses the interned
	 * result.
	 */
	private static final String separator = decode("");
}
