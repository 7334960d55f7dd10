/*
 * Copies the caller's request details into a new AuditRecord and adds this machine's own IP
 * address as the destination IP. The factory holds no state of its own; the work happens in the
 * static createAuditRecord, which calls the private local-address lookup once per record built.
 */
package com.esri.arcgis.portal.admin.core.audit;

import com.esri.arcgis.framework.shared.auditing.AuditRecord;
import com.esri.arcgis.portal.admin.AdminLogCode;

import java.net.InetAddress;

public class AuditRecordFactory {

	public AuditRecordFactory() {
		super();
	}

	public static AuditRecord createAuditRecord(
			AuditableRequestInfo inRequestInfo) {
		int[] cache = AuditableRequestInfo.getCache();
		AuditRecord lAuditRecord = new AuditRecord();
		lAuditRecord.setSourceIp(inRequestInfo.getSourceIp());
		lAuditRecord.setDestinationIp(AuditRecordFactory.getLocalHostAddress());
		lAuditRecord.setDestinationHost(inRequestInfo.getDestinationHost());
		lAuditRecord.setResource(inRequestInfo.getRequestURI());
		lAuditRecord.setUserAgent(inRequestInfo.getUserAgent());
		lAuditRecord.setActor(inRequestInfo.getUsername());
		lAuditRecord.setActorRole(inRequestInfo.getUserRole());
		lAuditRecord.setActorId(inRequestInfo.getUserId());
		if (cache != null) {
			AdminLogCode.setCache(AdminLogCode.getCache());
		}
		return (lAuditRecord);
	}

	/**
	 * Returns null when the local host cannot be resolved, because any exception is swallowed; the
	 * record then carries a null destination IP instead of failing.
	 */
	private static String getLocalHostAddress() {
		// Get IP Address
		String ipAddress = null;

		try {
			InetAddress ia = InetAddress.getLocalHost();
			ipAddress = ia.getHostAddress();
		} catch (Exception ex) {
			// no-op
		}
		return ipAddress;
	}

}
