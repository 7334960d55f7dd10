/*
 * Resolves the LDAP address of a Windows domain from DNS and keeps it in one shared static DCInfo.
 * initialize asks the JNDI DNS provider for the domain's _ldap._tcp SRV record, takes the port and
 * target host of its first value, and builds a base DN from the domain's labels. getDCInfo returns
 * whatever the last successful initialize stored, or null before one has succeeded. Both methods
 * are synchronized on the class, so a reader sees either the earlier DCInfo or a complete new one.
 */
package com.esri.arcgis.discovery.admin.security.util;

import com.esri.arcgis.discovery.admin.security.AGSSecurityException;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

/**
 * Finds the domain controller of a Windows domain through its DNS service record
 * (_ldap._tcp.DOMAIN).
 */
public class DCUtil {
    /**
     * Replaced only at the end of a successful lookup, so a failed initialize leaves the previous
     * value in place.
     */
    private static DCInfo dcInfo;

    /** Looks up the domain's controller; an empty domain means the machine's own (USERDNSDOMAIN). */
    public static synchronized void initialize(String domain) throws AGSSecurityException {
        if (domain == null || domain.isEmpty()) {
            domain = System.getenv("USERDNSDOMAIN");
        }
        // The environment variable may also be unset, so a second check is needed before any DNS
        // query is made.
        if (domain == null || domain.isEmpty()) {
            throw new AGSSecurityException("The Windows domain is not known.");
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        InitialDirContext ctx = null;
        try {
            ctx = new InitialDirContext(env);
            Attribute srv = ctx.getAttributes("_ldap._tcp." + domain, new String[] { "SRV" }).get("SRV");
            // A domain with no SRV answer is reported through AGSSecurityException, like naming
            // failures, so callers handle a single exception type.
            if (srv == null || srv.size() == 0) {
                throw new AGSSecurityException("No domain controller found for " + domain + ".");
            }
            // SRV record: priority weight port target
            String[] parts = String.valueOf(srv.get(0)).trim().split("\\s+");
            // Only the first SRV value is used, with no sorting by priority or weight; its
            // trailing dot of a fully qualified name is dropped, and parts[2] is the port.
            String host = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
            StringBuilder baseDn = new StringBuilder();
            // Each dot-separated label becomes a DC component: corp.example.com gives
            // DC=corp,DC=example,DC=com.
            for (String label : domain.split("\\.")) {
                baseDn.append(baseDn.length() == 0 ? "" : ",").append("DC=").append(label);
            }
            DCInfo info = new DCInfo();
            info.domain = domain;
            info.ldapURL = "ldap://" + host + ":" + parts[2] + "/" + baseDn;
            dcInfo = info;
        } catch (NamingException e) {
            // Naming errors are wrapped with their message and cause kept.
            throw new AGSSecurityException(e.getMessage(), e);
        } finally {
            // A failure to close is ignored, so it cannot hide the lookup's result or its
            // exception.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ignored) {
                }
            }
        }
    }

    public static synchronized DCInfo getDCInfo() {
        return dcInfo;
    }
}
