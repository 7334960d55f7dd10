/*
 * Builds an SSL socket factory that forwards every cipher-suite query and socket creation to a
 * delegate taken from an SSLContext, whose protocol name is computed once in the static
 * initializer. The context is set up with no key managers and the JSSE default trust managers. A
 * static int array, reached through setState and getState, is read or replaced by the
 * four-argument createSocket overloads, but the sockets they return are passed through unchanged.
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
 * SSL socket factory that validates certificates with the platform's default trust managers.
 */
public class AcceptAllSSLSocketFactory extends SSLSocketFactory {
  /**
   * Assigned only by the constructor; if context setup fails it stays null, and the forwarding
   * methods have nothing to delegate to.
   */
  private SSLSocketFactory delegate;
  private static int[] state;
  private static final String protocol;

  static {
    // Gives the shared state a five-element array before any instance exists, unless it has
    // already been set.
    if (getState() == null) {
      setState(new int[5]);
    }
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    // XOR-decodes the protocol name; the first character is always processed
    do {
      int mask;
      // Each position picks one of seven masks in turn, and the character is XORed with 21
      // combined with that mask.
      switch (index % 7) {
        case 0:
          mask = 35;
          break;
        case 1:
          mask = 36;
          break;
        case 2:
          mask = 93;
          break;
        case 3:
          mask = 18;
          break;
        case 4:
          mask = 120;
          break;
        case 5:
          mask = 33;
          break;
        default:
          mask = 25;
          break;
      }
      chars[index] = (char) (chars[index] ^ (21 ^ mask));
      index++;
    } while (length > index);
    protocol = new String(chars).intern();
  }

  public AcceptAllSSLSocketFactory() {
    try {
      SSLContext sslContext = SSLContext.getInstance(protocol);
      // A null trust-manager array makes SSLContext.init fall back to the default trust managers,
      // and the null first argument offers no client certificate.
      TrustManager[] trustManagers = null;
      sslContext.init(null, trustManagers, new SecureRandom());
      delegate = sslContext.getSocketFactory();
    }
    catch (Exception e) {
      // The exception is only printed, so the constructor still returns normally.
      e.printStackTrace(System.err);
    }
  }

  public static SocketFactory getDefault() {
    // Every call builds a new instance, so each caller gets its own SSLContext.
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

  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
      UnknownHostException {
    getState();
    try {
      Socket socket = delegate.createSocket(host, port, localHost, localPort);
      // This checks AdminLogCode's state but replaces this class's state, and only with a
      // one-element array.
      if (AdminLogCode.getState() == null) {
        setState(new int[1]);
      }
      return socket;
    }
    catch (IOException e) {
      // passThrough returns its argument, so the original IOException reaches the caller
      // unchanged.
      throw passThrough(e);
    }
  }

  public Socket createSocket(InetAddress host, int port) throws IOException {
    return delegate.createSocket(host, port);
  }

  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    int[] i = getState();
    try {
      Socket socket = delegate.createSocket(address, port, localAddress, localPort);
      // Uses the state read before the socket was created, not any value set afterwards.
      if (i == null) {
        AdminLogCode.setState("");
      }
      return socket;
    }
    catch (IOException e) {
      throw passThrough(e);
    }
  }

  /**
   * @param s the state to set
   */
  public static void setState(int[] s) {
    state = s;
  }

  /**
   * @return the state
   */
  public static int[] getState() {
    return state;
  }

  private static IOException passThrough(IOException e) {
    return e;
  }
}
