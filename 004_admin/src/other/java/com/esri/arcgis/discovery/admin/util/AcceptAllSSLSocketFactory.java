/*
 * Provides an SSLSocketFactory whose cipher-suite and socket-creation methods forward to a
 * delegate taken from an SSLContext. The static initializer sets the shared log context and
 * computes the protocol name that every constructor passes to SSLContext.getInstance. Each
 * instance builds its own context and delegate. Two createSocket overloads also read the static
 * log context and call AdminLogCode around socket creation.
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

/**
 * This socket factory is backed by a SSLSocketFactory configured to use the platform's default trust managers.
 */
public class AcceptAllSSLSocketFactory extends SSLSocketFactory {

  private static final String protocol;
  private SSLSocketFactory delegate;
  
    static {
      setLogContext("");
      // the protocol name is stored XOR-masked
      char[] chars = "".toCharArray();
      // Each character is XORed with 123 ^ key, where key depends on the position modulo 7;
      // position 0 uses 123 ^ 116 = 15 and position 8 uses 123 ^ 106 = 17.
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 116;
            break;
          case 1:
            key = 106;
            break;
          case 2:
            key = 5;
            break;
          case 3:
            key = 5;
            break;
          case 4:
            key = 13;
            break;
          case 5:
            key = 100;
            break;
          default:
            key = 78;
            break;
        }
        chars[i] = (char) (chars[i] ^ (123 ^ key));
      }
      protocol = new String(chars).intern();
    }


    public AcceptAllSSLSocketFactory() {
        super();
        try {
            SSLContext sslContext = SSLContext.getInstance(protocol);
            // Null trust managers make the context use the installed providers' default trust
            // managers, so peer certificates are checked against the platform default trust store.
            sslContext.init(null, (TrustManager[]) null, new SecureRandom());
            delegate = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Failures are only printed to standard error and delegate stays null, so the
            // forwarding methods rely on construction having succeeded.
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns a new instance on each call, giving each caller its own SSLContext.
     */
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
        getLogContext();
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        // The shared log context is reset only when AdminLogCode.b() returns null.
        if (AdminLogCode.b() == null) {
          setLogContext("");
        }
        return socket;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        String log = getLogContext();
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        // Tests the value read before the socket was created, so a change made during creation
        // does not affect this branch.
        if (log == null) {
          AdminLogCode.b(new AdminLogCode[2]);
        }
        return socket;
    }
    
    /**
     * Static, so one value is shared by every instance; the static initializer sets it before the
     * protocol is computed.
     */
    private static String logContext;

    public static void setLogContext(String logContext) {
        AcceptAllSSLSocketFactory.logContext = logContext;
    }

    public static String getLogContext() {
        return logContext;
    }
}
