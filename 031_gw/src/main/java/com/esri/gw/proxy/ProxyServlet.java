/*
 * Relays an HTTP request from a client to a target URL named in the request and streams the
 * target's reply back, usable both as a servlet and as a filter. Either init method builds the
 * shared referer list from init parameters and, when a gateway property turns on portal support,
 * from web-adaptor host names, then creates an AuthProxy with that list and reads a read-timeout
 * setting. Each request goes through service: requests whose GWProxyParams attribute carries a
 * username and password go to AuthProxy, and the rest pass a referer check, isUrlValid, header
 * copying and an optional body upload before status, headers and body are copied back. Constant
 * strings come from a table built once in the static initializer by prepareChars and decodeString.
 */
package com.esri.gw.proxy;

import com.esri.gw.GWConfig;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PortalWebAdaptorUtil;
import com.esri.gw.util.PortalX509TrustManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet and filter that forwards a request to the URL given in the request after checking the referer,
 * and copies the response back to the client.
 */
public class ProxyServlet extends HttpServlet implements Filter {

  private static final long serialVersionUID = 1L;

  /**
   * Commons Logging log for init failures, referer rejections and request errors; the
   * java.util.logging logger below carries the FINER and SEVERE request messages.
   */
  private static final Log log = LogFactory.getLog(ProxyServlet.class.getName());
  /**
   * Assigned at the end of the static initializer, after stringTable is filled, because its name
   * also goes through decodeString.
   */
  private static final Logger logger;

  public static final String SERVLET_NAME = "";
  public static final String CAPTURED_REQUEST_ATTR_NAME = "";
  public static final String READ_TIMEOUT_PROP = "";

  /**
   * Lowercased regex prefixes for allowed referers; while it stays null, service skips the referer
   * check and lets every request through that step.
   */
  protected List<String> referers = null;
  /**
   * Lets a request with no referer header pass, but only when referers is non-null.
   */
  protected boolean allowNullReferer = false;

  /**
   * Built at the end of either init from referers and allowNullReferer, so it sees the list only
   * as it stood at that moment.
   */
  AuthProxy authProxy = null; // use this class to proxy traffic if client sends credentials

  /**
   * Filter-side initialization, mirroring init() but reading FilterConfig parameters; entries are
   * appended with no de-duplication, so a repeated call adds the same patterns again.
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    try {
      String initParameter = filterConfig.getInitParameter( stringTable[8] );

      if (initParameter != null) {
        String[] refs = initParameter.toLowerCase().split("");
        if (refs != null && refs.length > 0) {
          if ( this.referers == null ) {
            this.referers = new ArrayList<String>();
          }
          for( String ref : refs ) {
            this.referers.add(ref);
          }
        }
      }

      initParameter = filterConfig.getInitParameter(stringTable[5]);
      if (initParameter != null && initParameter.equalsIgnoreCase(stringTable[6])) {
        this.allowNullReferer = true;
      }

      // portalEnabled is static, so turning it on here changes isUrlValid and service for every
      // instance in the class loader; nothing here sets it back to false.
      String enabled =  GWConfig.getGWConfig().getProperty( stringTable[4] );
      if ( enabled!=null && enabled.equalsIgnoreCase(stringTable[6]) ) {
        portalEnabled = true;
        String[] hostNames = PortalWebAdaptorUtil.getWebadaptorHosts();
        if (hostNames != null && hostNames.length > 0) {
          if ( this.referers == null ) {
            this.referers = new ArrayList<String>();
          }
          for ( String referer : hostNames ) {
            // Each web-adaptor host is stored with the stringTable[7] prefix, so the list mixes
            // configured patterns and prefixed host names.
            this.referers.add( stringTable[7] + referer );
          }
        }
        // In this method the trust manager receives the whole list whenever portal support is on,
        // even when no host names came back.
        trustManager.updateAllowedReferersList( this.referers );
      }

      // create AuthProxy instance
      authProxy = new AuthProxy( this.referers!=null ? this.referers.toArray(new String[this.referers.size()]) : null, this.allowNullReferer );

      String propValue = GWConfig.getGWConfig().getProperty( READ_TIMEOUT_PROP );
      // A non-numeric value makes Integer.valueOf throw, which the catch below turns into a
      // RuntimeException that fails initialization.
      if ( ! GWUtil.isEmpty(propValue) ) readTimeout = Integer.valueOf(propValue);

    } catch (Exception e) {
      // Any failure above is logged and rethrown unchecked, and the default authenticator below is
      // then never installed.
      log.error( stringTable[10] );
      throw new RuntimeException( stringTable[10], e );
    }
    // install a default authenticator when proxy credentials are configured
    if ( System.getProperty( stringTable[9] )!= null ) {
      // Authenticator.setDefault is JVM-wide, so it applies to every URL connection in the
      // process; it is triggered by the same system property that service reads as the user name.
      authenticator = new HttpAuthenticator();
      Authenticator.setDefault( authenticator );
    }

  }

  /**
   * Servlet-side initialization with the same steps as the filter version, except that the trust
   * manager is updated only when host names were found and no default authenticator is installed.
   */
  @Override
  public void init() throws ServletException {
    super.init();
    try {
      // getServletConfig is usable here because GenericServlet.init(ServletConfig) stores the
      // config before calling this method.
      String initParameter = getServletConfig().getInitParameter( stringTable[8] );

      if( initParameter != null ){
        String[] refs = initParameter.toLowerCase().split( "" );
        if( refs != null && refs.length > 0 ){
          if( referers == null )
            referers = new ArrayList< String >();

          for( String ref : refs ){
            referers.add( ref );
          }
        }
      }
      initParameter = getServletConfig().getInitParameter( stringTable[5] );
      if( initParameter != null ){
        if( initParameter.equalsIgnoreCase( stringTable[6] ) )
          allowNullReferer = true;
      }

      String enabled =  GWConfig.getGWConfig().getProperty( stringTable[4] );
      if ( enabled!=null && enabled.equalsIgnoreCase(stringTable[6]) ) {
        portalEnabled = true;
        String[] hostNames = PortalWebAdaptorUtil.getWebadaptorHosts();
        if (hostNames != null && hostNames.length > 0) {
          if ( referers == null )
            referers = new ArrayList<String>();

          for( String ref : hostNames ){
            referers.add( stringTable[7] + ref );
          }
          // Unlike the filter init, this update is skipped when portal support is on but no
          // web-adaptor hosts are returned.
          trustManager.updateAllowedReferersList( referers );
        }
      }
      // create AuthProxy instance
      authProxy = new AuthProxy( referers!=null ? referers.toArray(new String[referers.size()]) : null, allowNullReferer );

      String propValue = GWConfig.getGWConfig().getProperty( READ_TIMEOUT_PROP );
      if ( !GWUtil.isEmpty(propValue) ) readTimeout = Integer.valueOf(propValue);

    } catch (Exception e) {
      log.error( stringTable[10] );
      throw new RuntimeException( stringTable[10], e );
    }
  }

  /**
   * Checks run in order and the first failure returns false: protocol prefix, then three host
   * patterns, then the portal trust check. The protocol is lowercased but the host is matched as
   * given, and String.matches needs the whole host to match, not a substring.
   */
  public boolean isUrlValid( URL url ) {
    // the protocol must match the allowed prefix
    if (!url.getProtocol().toLowerCase().startsWith( stringTable[1] )) {
      return false;
    }

    // reject hosts matching any of the blocked patterns
    if ( url.getHost().matches( stringTable[0] )
        || url.getHost().matches( stringTable[2] )
        || url.getHost().matches( stringTable[3] ) ) {
      return false;
    }

    // when portal support is enabled, the url must be trusted
    if ( portalEnabled ) {
      // Reached only when the static portalEnabled flag was set by an init call.
      if ( !trustManager.isTrustedUrl( url ) ) {
        return false;
      }
    }
    return true;
  }

  public void destroy() {
  }

  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
    // The casts throw ClassCastException for non-HTTP requests, and filterChain is never invoked,
    // so the request ends here and later filters and the target resource do not run.
    service( (HttpServletRequest)servletRequest, (HttpServletResponse)servletResponse );
  }

  /**
   * Forwards the client request to the target URL and copies the response back to the client.
   * @param request this is User Agent request
   * @param response this is resp back to user agent
   * @throws ServletException
   * @throws IOException
   */
  @Override
  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    // Declared outside the try so the finally block closes whichever streams were assigned last;
    // they are reassigned after a body upload.
    InputStream pis = null;
    OutputStream oos = null;
    String url = null;
    boolean status = false;
    // check if the proxy params are provided as attributes in the HTTP request
    GWProxyParams proxyParams = ((GWProxyParams) request.getAttribute( stringTable[22] ));
    // Credentialed requests return before any header echo or referer check in this method;
    // AuthProxy was built with the same referer list.
    if ( proxyParams != null  && proxyParams.getUsername()!=null && proxyParams.getPassword()!=null  ) {
      // requests carrying credentials are handled by AuthProxy
      authProxy.handleRequest( request, response, proxyParams );
      return;
    }
    try {
      // reflect this request header back in the response headers
      if ( request.getHeader(stringTable[27]) != null ) {
        // When the client sends stringTable[27], its value is echoed under stringTable[29] and
        // stringTable[35] is set; this happens before the referer check, so rejected requests
        // carry these headers too.
        response.setHeader( stringTable[29], GWUtil.removeCRLF(request.getHeader(stringTable[27])));
        response.setHeader( stringTable[35], stringTable[6] );
      }

      // check the referer
      String referer = request.getHeader( stringTable[34] );
      // A params attribute without credentials supplies the referer itself and bypasses the
      // pattern check entirely.
      if ( proxyParams != null ) {
        referer = proxyParams.getReferrer();
        status = true;
      } else {
        // Each stored pattern, with stringTable[18] appended, must match the whole referer as a
        // regex, and the first hit ends the loop; a missing referer passes only with
        // allowNullReferer, and a null list passes everything.
        if ( referers != null ) {
          if ( referer != null ) {
            for( String ref : referers ) {
              if ( referer.matches( "" + ref + stringTable[18] ) ) {
                status = true; break;
              }
            }
          } else if ( allowNullReferer ) {
            status = true;
          }
        } else {
          status = true;
        }
      }

      if ( ! status )  {
        // Rejected requests get 403 with an empty body.
        log.info( stringTable[28] + referer );

        response.setStatus( HttpServletResponse.SC_FORBIDDEN );
        return;
      }

      // make sure the URL is valid
      if (proxyParams != null) url = proxyParams.getRequestUrl();
      else  url = request.getQueryString();

      if ( url == null ) {
        // A missing URL goes to the catch below and ends as 500, not 400.
        throw new Exception( stringTable[23] );
      }
      String uri = request.getRequestURI();
      // The query string is URL-decoded only when the request URI ends with stringTable[42];
      // otherwise it is used as received.
      if ( uri!=null && uri.endsWith(stringTable[42]) ) url = URLDecoder.decode( url, stringTable[32] );

      // A malformed URL throws MalformedURLException and also ends as 500.
      URL u = new URL( url );
      if ( !isUrlValid(u) ) {
        log.info( stringTable[24] + u.toString() );

        // Only URLs that fail isUrlValid get 400, with stringTable[37] as the body.
        response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
        response.getWriter().write( stringTable[37] );
        return;
      }

      if ( logger.isLoggable(Level.FINER)) {
        logger.log( Level.FINER, stringTable[13] + u.toString() );
      }

      // The cast to HttpURLConnection depends on isUrlValid having limited the protocol.
      HttpURLConnection connection = (HttpURLConnection) u.openConnection();

      // use the portal trust manager for secure connections
      if ( portalEnabled ) {
        // The portal socket factory is used only for the stringTable[20] protocol; if setting it
        // fails, the error is logged at debug level and the connection keeps its default factory.
        if ( u.getProtocol().toLowerCase().equals(stringTable[20]) ) {
          try {
            ((HttpsURLConnection) connection).setSSLSocketFactory( trustManager.getSSLContext().getSocketFactory() );
          } catch (Exception e) {
            //if debug, display root cause stacktrace
            log.debug( stringTable[15], e );
          }
        }
      }

      // HttpURLConnection rejects methods it does not support with ProtocolException, which ends
      // as 500.
      connection.setRequestMethod( request.getMethod() );
      // Milliseconds, so the default of 30000 waits 30 seconds between reads; no connect timeout
      // is set.
      connection.setReadTimeout( readTimeout );

      // The copy loop below skips stringTable[34], so this referer, taken from the header or the
      // params, is the only one sent.
      if ( referer != null )
        connection.setRequestProperty( stringTable[34], referer );

      // copy headers
      Enumeration< String > names = request.getHeaderNames();
      // stringTable[46] is rewritten to the target host, six names are skipped because they are
      // set separately, and the rest are copied with getHeader, which gives only the first value
      // of a repeated header.
      while( names.hasMoreElements() ){
        String name = names.nextElement();
        if( name.equalsIgnoreCase( stringTable[46] ) ){
          connection.setRequestProperty( name, u.getHost() );
          continue;
        }
        if( name.equalsIgnoreCase( stringTable[14] )
            || name.equalsIgnoreCase( stringTable[48] )
            || name.equalsIgnoreCase( stringTable[39] )
            || name.equalsIgnoreCase( stringTable[47] )
            || name.equalsIgnoreCase( stringTable[44] )
            || name.equalsIgnoreCase( stringTable[34] ) )
          continue;
        connection.setRequestProperty( name, request.getHeader( name ) );
      }
      // The forwarded value joins the incoming stringTable[14] header with the client's remote
      // address, or uses whichever one exists.
      String clientIP = request.getHeader( stringTable[14] );
      String remotAddr = request.getRemoteAddr();
      if( clientIP != null && remotAddr != null )
        connection.setRequestProperty( stringTable[14], clientIP + "" + remotAddr );
      else if( clientIP != null )
        connection.setRequestProperty( stringTable[14], clientIP );
      else if( remotAddr != null )
        connection.setRequestProperty( stringTable[14], remotAddr );
      // An existing stringTable[44] value gets stringTable[41] appended; without one,
      // stringTable[19] is sent.
      String existingValue = request.getHeader( stringTable[44] );
      if( existingValue != null )
        connection.setRequestProperty( stringTable[44], existingValue + stringTable[41] );
      else
        connection.setRequestProperty( stringTable[44], stringTable[19] );
      // add credentials from system properties when configured
      if ( System.getProperty( stringTable[26] )!= null ) {
        // Only when stringTable[26] is set and a user name exists, the name and password are
        // Base64-encoded with the platform charset and added under stringTable[36] behind
        // stringTable[40].
        String uname = System.getProperty( stringTable[9] );
        String pword = System.getProperty( stringTable[43] );
        if( uname != null ) {
          String encoding = Base64.encodeBase64String( (uname + "" + pword).getBytes() );
          connection.addRequestProperty( stringTable[36], stringTable[40] + encoding );
        }
      }
      // for this method, copy any posted content
      if ( stringTable[17].equals(request.getMethod()) ) {
        // For stringTable[17] only, caching and redirect following are turned off and output is
        // enabled; the body comes from the byte-array request attribute when present, otherwise
        // from the request stream.
        connection.setUseCaches(false);
        connection.setDoOutput( true );
        connection.setRequestMethod( stringTable[17] );
        connection.setInstanceFollowRedirects( false );
        // write content to server
        byte[] bytes = (byte[]) request.getAttribute( "" );
        if ( bytes != null ) {
          pis = new ByteArrayInputStream(bytes);
        } else {
          pis = request.getInputStream();
        }
        oos = connection.getOutputStream();
        IOUtils.copy( pis, oos );
        // Upload streams are closed at once so the two variables can be reused for the response
        // copy.
        IOUtils.closeQuietly(pis);
        IOUtils.closeQuietly(oos);
      }

      // read server input
      pis = connection.getInputStream();
      // The getInputStream call above sends the request; HttpURLConnection throws IOException for
      // 4xx and 5xx statuses, so those responses land in the catch as 500 instead of being
      // relayed.
      oos = response.getOutputStream();

      // copy proxy response back to client
     if (connection.getContentType() != null &&  connection.getContentType().contains( stringTable[45] )) {
       // A content type containing stringTable[45] is replaced by stringTable[11]; any other,
       // including null, is passed through.
       response.setContentType( stringTable[11] );
     } else
       response.setContentType( connection.getContentType() );
      // Status and headers are set before the body copy starts, while the response can still take
      // them.
      response.setStatus( connection.getResponseCode() );

      // add response header
      Map< String, List< String >> headerFileds = connection.getHeaderFields();
      Set< String > headerNames = headerFileds.keySet();
      for( String headerName : headerNames ){
        // The null key holds the status line in HttpURLConnection's map; setHeader replaces
        // earlier values, so with two values for one header only the second reaches the client.
        if( headerName == null
            || headerName.equalsIgnoreCase( stringTable[38] )
            || headerName.equalsIgnoreCase( stringTable[31] )
            || headerName.equalsIgnoreCase( stringTable[12] )
            || headerName.equals( "" )
            || headerName.equalsIgnoreCase( stringTable[21] ) )
          continue;
        List< String > headers = headerFileds.get( headerName );
        if( headers == null )
          continue;
        for( String h : headers ){
          response.setHeader( headerName, h );
        }
      }

      // return proxy response
      IOUtils.copy( pis, oos );
    } catch (Exception e) {
      // At FINEST the full stack trace is logged at SEVERE; otherwise only the message is logged.
      if ( logger.isLoggable( Level.FINEST)) {
        logger.log( Level.SEVERE, stringTable[13] + url + stringTable[25], e );
      } else {
        logger.log( Level.SEVERE, stringTable[13] + url + stringTable[30] + e.getLocalizedMessage() );
      }

      log.error(
          stringTable[33] + url + stringTable[16] + e.getMessage() );
      response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
    } finally {
      // closeQuietly ignores null, so this works whether the failure came before or after the
      // streams opened.
      IOUtils.closeQuietly(pis);
      IOUtils.closeQuietly(oos);

    }
  }

  /**
   * Per instance, while portalEnabled, readTimeout and authenticator are static and shared by all
   * instances.
   */
  private PortalX509TrustManager trustManager = new PortalX509TrustManager();
  private static boolean portalEnabled = false;
  /**
   * Default read timeout in milliseconds, replaced by READ_TIMEOUT_PROP when that property is
   * non-empty.
   */
  private static int readTimeout = 30000;
  private static HttpAuthenticator authenticator = null;

  /**
   * Indexed constants used by every method, filled once during class initialization.
   */
  private static final String[] stringTable;



  static {
    // Each of the 49 entries is built by prepareChars followed by decodeString.
    String[] strings = new String[49];

    strings[0] = decodeString(prepareChars( "" ));
    strings[1] = decodeString(prepareChars( "" ));
    strings[2] = decodeString(prepareChars( "" ));
    strings[3] = decodeString(prepareChars( "" ));
    strings[4] = decodeString(prepareChars( "" ));
    strings[5] = decodeString(prepareChars( "" ));
    strings[6] = decodeString(prepareChars( "" ));
    strings[7] = decodeString(prepareChars( "" ));
    strings[8] = decodeString(prepareChars( "" ));
    strings[9] = decodeString(prepareChars( "" ));
    strings[10] = decodeString(prepareChars( "" ));
    strings[11] = decodeString(prepareChars( "" ));
    strings[12] = decodeString(prepareChars( "" ));
    strings[13] = decodeString(prepareChars( "" ));
    strings[14] = decodeString(prepareChars( "" ));
    strings[15] = decodeString(prepareChars( "" ));
    strings[16] = decodeString(prepareChars( "" ));
    strings[17] = decodeString(prepareChars( "" ));
    strings[18] = decodeString(prepareChars( "" ));
    strings[19] = decodeString(prepareChars( "" ));
    strings[20] = decodeString(prepareChars( "" ));
    strings[21] = decodeString(prepareChars( "" ));
    strings[22] = decodeString(prepareChars( "" ));
    strings[23] = decodeString(prepareChars( "" ));
    strings[24] = decodeString(prepareChars( "" ));
    strings[25] = decodeString(prepareChars( "" ));
    strings[26] = decodeString(prepareChars( "" ));
    strings[27] = decodeString(prepareChars( "" ));
    strings[28] = decodeString(prepareChars( "" ));
    strings[29] = decodeString(prepareChars( "" ));
    strings[30] = decodeString(prepareChars( "" ));
    strings[31] = decodeString(prepareChars( "" ));
    strings[32] = decodeString(prepareChars( "" ));
    strings[33] = decodeString(prepareChars( "" ));
    strings[34] = decodeString(prepareChars( "" ));
    strings[35] = decodeString(prepareChars( "" ));
    strings[36] = decodeString(prepareChars( "" ));
    strings[37] = decodeString(prepareChars( "" ));
    strings[38] = decodeString(prepareChars( "" ));
    strings[39] = decodeString(prepareChars( "" ));
    strings[40] = decodeString(prepareChars( "" ));
    strings[41] = decodeString(prepareChars( "" ));
    strings[42] = decodeString(prepareChars( "" ));
    strings[43] = decodeString(prepareChars( "" ));
    strings[44] = decodeString(prepareChars( "" ));
    strings[45] = decodeString(prepareChars( "" ));
    strings[46] = decodeString(prepareChars( "" ));
    strings[47] = decodeString(prepareChars( "" ));
    strings[48] = decodeString(prepareChars( "" ));

    stringTable = strings;
    logger = Logger.getLogger( decodeString(prepareChars( "" )) );
  }

  /**
   * XORs each char in place with a key chosen by index modulo 5, in the order 34, 18, 26, 25, 107;
   * indexes 0, 5 and 10 use 34 and index 4 uses 107. The result is interned, and the input array
   * is changed.
   */
  private static String decodeString ( char[] encStr)
  {int i;
    for ( i = 0; i < encStr.length; i++)
    {
      encStr[i] ^=
        i % 5 == 0 ? 34 :
          i % 5 == 1 ? 18 :
            i % 5 == 2 ? 26 :
              i % 5 == 3 ? 25 :
                107;
    }
    return new String(encStr).intern();
  }

  /**
   * Returns the array unchanged unless it holds exactly one char, which is first XORed with 0x6b;
   * decodeString then applies 34 at index 0, so a single char ends up XORed with 107 ^ 34 = 73.
   */
  private static char[] prepareChars( String value)
  {
    char[] charArray = value.toCharArray();
    int length;
    do {
      length = charArray.length;
      if (length != 1) {
        return charArray;
      }
    } while (length == 0);
    // a single character gets an extra mask
    charArray[0] ^= 0x6b;
    return charArray;
  }}
