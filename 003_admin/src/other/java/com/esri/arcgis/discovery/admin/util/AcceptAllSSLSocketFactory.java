/*
 * Wraps an SSLSocketFactory taken from an SSLContext built with the default key and trust
 * managers, and forwards every socket and cipher-suite request to it. Two createSocket overloads
 * that take a local address also use a static flag shared by all instances. The host-name form
 * flips the flag when AdminLogCode.b() returns false. The InetAddress form calls AdminLogCode.b
 * with AdminLogCode.c() when the flag is true.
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

/**
 * A javax.net.ssl.SSLSocketFactory that checks certificates with the platform's default trust managers.
 *
 */
public class AcceptAllSSLSocketFactory extends SSLSocketFactory
{
  private static final String protocol = decode("");
  private SSLSocketFactory delegate;
  /**
   * Static, so one value is shared by every instance; it starts false.
   */
  private static boolean flag;
  
  public AcceptAllSSLSocketFactory()
  {
    try
    {
      SSLContext instance = SSLContext.getInstance(protocol);
      // Null key and trust managers make the context use the installed defaults, and the
      // SecureRandom supplies its randomness.
      instance.init(null, null, new SecureRandom());
      this.delegate = instance.getSocketFactory();
    }
    catch (Exception e)
    {
      // A failure while creating or initializing the context is only printed to standard error,
      // and construction still returns normally.
      e.printStackTrace(System.err);
    }
  }

  /**
   * Each call builds a new instance and therefore a new SSLContext.
   */
  public static SocketFactory getDefault()
  {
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

  public Socket createSocket(Socket socket, String string, int i, boolean flag) throws IOException
  {
    return this.delegate.createSocket(socket, string, i, flag);
  }

  public Socket createSocket(String host, int port) throws IOException, UnknownHostException
  {
    return this.delegate.createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localhost, int localPort) throws IOException, UnknownHostException
  {
	  // The flag is read before the socket is created, so a toggle is based on the value seen on
	  // entry: false becomes true and true becomes false.
	  boolean flag = getFlag();
	  Socket sock =  this.delegate.createSocket(host,port,localhost,localPort);
	  if(!AdminLogCode.b()){
		  setFlag(!flag);
	  }
	  return sock;
  }

  public Socket createSocket(InetAddress address, int i) throws IOException
  {
    return this.delegate.createSocket(address, i);
  }

  public Socket createSocket(InetAddress inetaddress, int i, InetAddress inetaddress1, int j) throws IOException
  {
	 // isFlagCleared is the negation of getFlag, so the AdminLogCode call below runs only while
	 // the static flag is true.
	 boolean flag = isFlagCleared();
	 Socket sock = this.delegate.createSocket(inetaddress,i,inetaddress1,j);
	 if (!flag)
	 {
		 AdminLogCode.b(AdminLogCode.c());
	 }
	 return sock;
  }
  
  public static void setFlag(boolean flag){
	  AcceptAllSSLSocketFactory.flag = flag;
  }
  
  public static boolean getFlag(){
	  return flag;
  }
  
  public static boolean isFlagCleared(){
	  if(getFlag()==false){
		  return true;
	  }
	  else{
		  return false;
	  }
  }
  
  // Decodes an obfuscated string literal by XOR with a position-dependent key
  private static String decode(String s)
  {
      char ac[] = s.toCharArray();
      int k = 0;
      do
      {
          char c = ac[k];
          int l = 46;
          switch(k % 7)
          {
          case 0:
              l = 27;
              break;

          case 1:
              l = 96;
              break;

          case 2:
              l = 24;
              break;

          case 3:
              l = 113;
              break;

          case 4:
              l = 48;
              break;

          case 5:
              l = 56;
              break;
          }
          ac[k] = (char)(c ^ (0x6a ^ l));
          k++;
      }
      while (k < ac.length);

      // Interning makes equal decoded results share one String instance.
      String s1 = (new String(ac)).intern();
      return s1;
  }

}
