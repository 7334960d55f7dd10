/*
 * Wraps an SSLSocketFactory from an SSLContext whose protocol name the static initializer decodes
 * at class load, and forwards cipher-suite queries and socket creation to it. The two createSocket
 * overloads that bind a local address also read, and may replace, an AdminLogCode array that all
 * instances share through the static b accessors.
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

public class AcceptAllSSLSocketFactory extends SSLSocketFactory
{
  private SSLSocketFactory delegate;
  
  private static AdminLogCode[] codes;
  /**
   * Assigned in the static block, which runs before any constructor, so every context uses the
   * same name.
   */
  private static final String protocol;
  
  public AcceptAllSSLSocketFactory()
  {
    try
    {
      SSLContext context = SSLContext.getInstance(protocol);
      // Null key and trust managers make the context use the platform defaults, seeded by a new
      // SecureRandom.
      context.init(null, null, new SecureRandom());
      
      this.delegate = context.getSocketFactory();
    }
    catch (Exception e)
    {
      // A failure is only printed to standard error, and the constructor still returns.
      e.printStackTrace(System.err);
    }
  }
  
  public static SocketFactory getDefault()
  {
    // Each call builds a new factory and so a new SSLContext.
    return new AcceptAllSSLSocketFactory();
  }
  
  public String[] getDefaultCipherSuites()
  {
    return this.delegate.getDefaultCipherSuites();
  }
  
  public String[] getSupportedCipherSuites()
  {
    return this.delegate.getSupportedCipherSuites();
  }
  
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
  {
    return this.delegate.createSocket(socket, host, port, autoClose);
  }
  
  public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
  {
    return this.delegate.createSocket(host, port);
  }
  
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException, UnknownHostException
  {
    Socket socket = null;
    
    b();
    try
    {
      socket = this.delegate.createSocket(host, port, localHost, localPort);
      if (AdminLogCode.b() == null) {
        b(new AdminLogCode[1]);
      }
    }
    catch (IOException e)
    {
      // passThrough returns the same exception, so callers get the delegate's IOException
      // unchanged.
      throw passThrough(e);
    }
    return socket;
  }
  
  public Socket createSocket(InetAddress host, int port)
    throws IOException
  {
    return this.delegate.createSocket(host, port);
  }
  
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
  {
    Socket socket = null;

    // Read before creation, and the replacement below runs only if creation succeeds with a
    // non-null snapshot.
    AdminLogCode[] currentCodes = b();
    try
    {
      socket = this.delegate.createSocket(address, port, localAddress, localPort);
      if (currentCodes != null) {
        AdminLogCode.b(new AdminLogCode[3]);
      }
    }
    catch (IOException e)
    {
      throw passThrough(e);
    }
    return socket;
  }
  
  private static IOException passThrough(IOException e)
  {
    return e;
  }
  
  public static void b(AdminLogCode[] newCodes)
  {
    codes = newCodes;
  }
  
  public static AdminLogCode[] b()
  {
    return codes;
  }
  
  static
  {
    b(null);
    
    // decodes the SSL protocol name
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Each character takes one of seven keys by its index modulo 7, so index 8 uses the case 1
      // key, and is XORed with 'P' combined with that key.
      switch (i % 7)
      {
      case 0: 
        key = '\031';
        break;
      case 1: 
        key = 'y';
        break;
      case 2: 
        key = 'b';
        break;
      case 3: 
        key = 'A';
        break;
      case 4: 
        key = 'b';
        break;
      case 5: 
        key = '\004';
        break;
      default: 
        key = 'E';
      }
      chars[i] = ((char)(chars[i] ^ ('P' ^ key)));
    }
    protocol = new String(chars).intern();
  }
}
