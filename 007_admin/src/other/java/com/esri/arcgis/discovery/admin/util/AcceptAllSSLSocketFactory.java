/*
 * Provides an SSLSocketFactory whose socket methods forward to a factory taken from an SSLContext,
 * built in the constructor with a protocol name computed once in the static block. A static
 * trustAll flag is shared by every instance and read or written through static accessors. Two of
 * the four-argument createSocket overloads read the flag before connecting and, only after a
 * successful connection, update either the flag or the codes held by AdminLogCode.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class AcceptAllSSLSocketFactory extends SSLSocketFactory {
    /**
     * Static, so one value is shared by all instances and the static block; it starts false.
     */
    private static boolean trustAll = false;

    private static final String protocol;
    static {
        // The field initializer above runs first, so the flag is still false here.
        if (getTrustAll()) {
            setTrustAll(true);
        }
        // Decode the protocol name.
        char[] c = "".toCharArray();
        // Each character is XORed with 33 ^ key, where the key cycles through seven values by
        // index modulo 7.
        for (int i = 0; i < c.length; i++) {
            int key;
            switch (i % 7) {
            case 0:
                key = 43;
                break;
            case 1:
                key = 104;
                break;
            case 2:
                key = 74;
                break;
            case 3:
                key = 27;
                break;
            case 4:
                key = 61;
                break;
            case 5:
                key = 48;
                break;
            default:
                key = 15;
                break;
            }
            c[i] = (char) (c[i] ^ (33 ^ key));
        }
        protocol = new String(c).intern();
    }

    /**
     * Stays null if context setup fails, and then every forwarding method throws
     * NullPointerException.
     */
    private SSLSocketFactory delegate;

    public AcceptAllSSLSocketFactory() {
        super();
        try {
            SSLContext localSSLContext = SSLContext.getInstance(protocol);
            // Null key and trust manager arguments make the context use the platform defaults.
            localSSLContext.init(null, (TrustManager[]) null, new SecureRandom());
            delegate = localSSLContext.getSocketFactory();
        }
        catch (Exception e) {
            // The failure is printed, not rethrown, so construction still succeeds.
            e.printStackTrace(System.err);
        }
    }

    public static SocketFactory getDefault() {
        return new AcceptAllSSLSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return delegate.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        // Read before connecting; if a connection succeeds while getCodes() returns null, the flag
        // becomes the negation of this value, for example false to true.
        boolean trustEnforced = getTrustAll();
        try {
            Socket result = delegate.createSocket(host, port, localHost, localPort);

            if (AdminLogCode.getCodes() == null) {
                setTrustAll(!trustEnforced);
            }
            return result;
        }
        catch (IOException e) {
            // The exception passes through unchanged and the flag is left as it was.
            throw unwrapException(e);
        }
    }

    public static void setTrustAll(boolean _trustAll) {
        trustAll = _trustAll;
    }

    public static boolean getTrustAll() {
        return trustAll;
    }

    public static boolean isTrustEnforced() {
        return getTrustAll() == true ? false : true;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return delegate.createSocket(address, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // When trustAll is true, a successful connection replaces the codes with a new
        // three-element array of nulls.
        boolean trustValid = isTrustEnforced();
        try {
            Socket result = delegate.createSocket(address, port, localAddress, localPort);

            if (!trustValid) {
                AdminLogCode.setCodes(new String[3]);
            }
            return result;
        }
        catch (IOException e) {
            throw unwrapException(e);
        }
    }

    private static IOException unwrapException(IOException e) {
        return e;
    }
}
