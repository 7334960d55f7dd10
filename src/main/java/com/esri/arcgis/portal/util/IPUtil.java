package com.esri.arcgis.portal.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host name helpers of the portal.
 */
public final class IPUtil {
    private IPUtil() {
    }

    /** The fully qualified name of this machine, in lower case. */
    public static String getFQLocalHost() {
        return com.esri.arcgis.discovery.util.IPUtil.getFQLocalHost();
    }

    /** The fully qualified name of the given host; the name itself when it cannot be resolved. */
    public static String getFQHostName(String host) {
        try {
            return InetAddress.getByName(host).getCanonicalHostName();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    /** The IP address of the given host; null when it cannot be resolved. */
    public static String getIPFromHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** Whether the two names (or addresses) stand for the same machine. */
    public static boolean isHostIdentical(String host1, String host2) {
        if (host1 == null || host2 == null) {
            return false;
        }
        if (host1.equalsIgnoreCase(host2)) {
            return true;
        }
        try {
            InetAddress[] a = InetAddress.getAllByName(host1);
            InetAddress[] b = InetAddress.getAllByName(host2);
            for (InetAddress x : a) {
                for (InetAddress y : b) {
                    if (x.equals(y)) {
                        return true;
                    }
                }
            }
        } catch (UnknownHostException e) {
            return false;
        }
        return false;
    }

    public static boolean isPortAvailable(int port) {
        return com.esri.arcgis.discovery.util.IPUtil.isPortAvailable(port);
    }

    /** Whether the text is an IPv4 address in dotted form. */
    public static boolean isIpV4Address(String ip) {
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Whether the text is an IPv6 address. */
    public static boolean isIpV6Address(String ip) {
        if (ip == null || ip.indexOf(':') < 0 || !ip.matches("[0-9a-fA-F:.%\\[\\]]+")) {
            return false;
        }
        try {
            return InetAddress.getByName(ip) instanceof java.net.Inet6Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
