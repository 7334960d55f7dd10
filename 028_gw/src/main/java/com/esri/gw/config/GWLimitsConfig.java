/*
 * Stores numeric ceilings for a gateway configuration, namely text sizes, per-app privilege and
 * referrer counts, API keys, OIDC providers and blocked apps, as settable ints. No method here
 * checks or enforces a limit; it only keeps values that other code reads through the getters.
 */
package com.esri.gw.config;

/**
 * Being final, the class cannot be subclassed, so the protected fields below are reachable only
 * from code in the same package.
 */
public final class GWLimitsConfig {
	
	/**
	 * Fields without an initializer start at 0 until a setter runs, so a caller reading them
	 * before configuration gets a limit of zero.
	 */
	private int accessNoticeSizeLimit;
	private int informationalBannerSizeLimit;
	private int registeredAppPrivilegesLimit;
	private int registeredAppHttpReferrersLimit;
	private int orgApiKeysLimit;
	/**
	 * These two are the only limits with built-in defaults, 4096 for a notification and 512 for
	 * its subject, kept unless a setter replaces them.
	 */
	private int maxNotificationSize = 4096;
	private int maxNotificationSubjectSize = 512;
	/**
	 * Unlike the other fields these are protected rather than private, so package code can change
	 * them without going through the setters.
	 */
	protected int maxAllowedOidcProviders;
	protected int maxAllowedBlockedApps;
		
	public int getAccessNoticeSizeLimit() {
		return accessNoticeSizeLimit;
	}

	public void setAccessNoticeSizeLimit(int accessNoticeSizeLimit) {
		this.accessNoticeSizeLimit = accessNoticeSizeLimit;
	}

	public int getInformationalBannerSizeLimit() {
		return informationalBannerSizeLimit;
	}

	public void setInformationalBannerSizeLimit(int informationalBannerSizeLimit) {
		this.informationalBannerSizeLimit = informationalBannerSizeLimit;
	}

	public int getRegisteredAppPrivilegesLimit() {
		return registeredAppPrivilegesLimit;
	}

	public void setRegisteredAppPrivilegesLimit(int registeredAppPrivilegesLimit) {
		this.registeredAppPrivilegesLimit = registeredAppPrivilegesLimit;
	}

	public int getRegisteredAppHttpReferrersLimit() {
		return registeredAppHttpReferrersLimit;
	}

	public void setRegisteredAppHttpReferrersLimit(
			int registeredAppHttpReferrersLimit) {
		this.registeredAppHttpReferrersLimit = registeredAppHttpReferrersLimit;
	}

	public int getOrgApiKeysLimit() {
		return orgApiKeysLimit;
	}

	public void setOrgApiKeysLimit(int orgApiKeysLimit) {
		this.orgApiKeysLimit = orgApiKeysLimit;
	}

	public int getMaxNotificationSize() {
		return maxNotificationSize;
	}

	public void setMaxNotificationSize(int maxNotificationSize) {
		this.maxNotificationSize = maxNotificationSize;
	}

	public int getMaxNotificationSubjectSize() {
		return maxNotificationSubjectSize;
	}

	public void setMaxNotificationSubjectSize(int maxNotificationSubjectSize) {
		this.maxNotificationSubjectSize = maxNotificationSubjectSize;
	}

	public int getMaxAllowedOidcProviders() {
		return maxAllowedOidcProviders;
	}

	public void setMaxAllowedOidcProviders(int maxAllowedOidcProviders) {
		this.maxAllowedOidcProviders = maxAllowedOidcProviders;
	}

	public int getMaxAllowedBlockedApps() {
		return maxAllowedBlockedApps;
	}

	public void setMaxAllowedBlockedApps(int maxAllowedBlockedApps) {
		this.maxAllowedBlockedApps = maxAllowedBlockedApps;
	}

}
