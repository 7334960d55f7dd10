package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Host name and port helpers.
 */
public final class IPUtil {
    private static volatile String fqLocalHost;

    private IPUtil() {
    }

    /** The fully qualified name of this machine, in lower case. */
    public static String getFQLocalHost() {
        if (fqLocalHost == null) {
            String name;
            try {
                name = InetAddress.getLocalHost().getCanonicalHostName();
            } catch (UnknownHostException e) {
                name = "localhost";
            }
            fqLocalHost = StringUtil.normalize(name, StringUtil.LOWER);
        }
        return fqLocalHost;
    }

    /** Whether a server socket can be opened on the given port of this machine. */
    public static boolean isPortAvailable(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
