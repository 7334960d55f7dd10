/*
 * Holds one user account as a mutable, serializable record whose setters mostly return the same
 * object so calls can be chained; setAccountId and setIdpUsername return nothing and cannot sit
 * inside such a chain. A few members derive values from other fields: the deprecated privacy
 * methods translate to and from the access field, getDomain parses the email field, and canPublish
 * combines the account id with the role. Fields have package access, so classes in the same
 * package can read and write them without going through the setters.
 */
package com.esri.gw.data;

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
	/**
	 * Both storage counters are plain longs with no unit or bound enforced here, and no method in
	 * this class reads them.
	 */
	long storageQuota;
	long storageUsage;
	String accountId;
	GWUserRole role;
	/**
	 * Defaults to Public, so a new user reads as public through both getAccess and the deprecated
	 * getPrivacy until set otherwise.
	 */
	GWUserAccess access = GWUserAccess.Public;
	String provider;
	boolean disabled = false;
	/**
	 * Starts at -1 until a question index is set; the setter stores any int without a range check.
	 */
	int securityQuestionIdx = -1;
	String securityAnswer;
	String culture;
	String region;
	int sessionGeneration;
	public static int instanceCount;

	public String getUsername() {
		return username;
	}

	public GWUser setUsername(String username) {
		this.username = username;
		return this;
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

	/**
	 * @deprecated use {@link #getAccess()}
	 */
	@Deprecated
	public GWPrivacy getPrivacy() {
		// Only Public maps to Public; any other access value, including null, reports Private.
		return access == GWUserAccess.Public? GWPrivacy.Public: GWPrivacy.Private;
	}

	/**
	 * @deprecated use {@link #setAccess(GWUserAccess)}
	 */
	@Deprecated
	public GWUser setPrivacy(GWPrivacy privacy) {
		// Only Public maps to Public here as well, so passing null stores Private access.
		this.access = privacy == GWPrivacy.Public? GWUserAccess.Public: GWUserAccess.Private;
		return this;
	}

	public Date getCreated() {
		return created;
	}

	public GWUser setCreated(Date created) {
		// A java.sql.Timestamp is copied into a plain Date with the same millisecond value, so
		// getCreated never returns a Timestamp; setModified keeps whatever it is given.
		this.created = created instanceof Timestamp? new Date(created.getTime()): created;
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

	public void setAccountId(String accountId) {
		this.accountId = accountId;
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
	 * gets the domain portion of the email address
	 * @return domain portion of email address
	 */
	public String getDomain() {
		String domain = null;
		if (email != null) {
			String[] emailParts = email.split("@"); //$NON-NLS-1$
			if ((emailParts != null) && (emailParts.length == 2)) {
				domain = emailParts[1];
			}
		}
		return domain;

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

	@Override
	public String toString() {
		// Joins five fields with commas and leaves out the password; null fields print as the text
		// null, and created uses Date's own formatting.
		return username+ "," + email + "," + organization +  "," + fullName + "," + created;
	}

	/**
	 * indicates if this user belongs to an account and can publish items (site admin, org admin, or publisher)
	 * @return true if this user can publish items (site admin, org admin, or publisher)
	 */
	public boolean canPublish() {
		// Both conditions must hold: a user with one of the three roles but no account id cannot
		// publish, and neither can a user with an account id and any other role, including a null
		// role.
		if ((accountId != null) && (
		    role == GWUserRole.site_admin  ||
		    role == GWUserRole.account_admin ||
		    role == GWUserRole.account_publisher)) {
			return true;
		}
		return false;
	}

	/**
	 * the user name as it was sent to the identity provider
	 * @return username as it was sent to identity provider
	 */
	public String getIdpUsername() {
		return idpUsername;
	}

	/**
	 * the user name as it was sent to the identity provider
	 * @param idpUsername as it was sent to identity provider
	 */
	public void setIdpUsername(String idpUsername) {
		this.idpUsername = idpUsername;
	}

	/**
	 * the session sign-out generation counter
	 * @return session sign-out generation counter
	 */
	public int getSessionGeneration() {
		return sessionGeneration;
	}

	/**
	 * the session sign-out generation counter
	 * @param sessionGeneration as the session sign-out generation counter
	 * @return user
	 */
	public GWUser setSessionGeneration(int sessionGeneration) {
		this.sessionGeneration = sessionGeneration;
		return this;
	}
}
