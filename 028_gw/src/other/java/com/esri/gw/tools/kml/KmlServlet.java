/*
 * Serves KML and KMZ documents as JSON over HTTP, both as a servlet and as a filter whose doFilter
 * passes straight to service. init(ServletConfig) takes the object store, downloader, environment
 * and trust manager from the servlet context and reads size and time limits from init parameters.
 * service reads the request parameters, builds a cache key and tries, in order: debug output, a
 * cached JSON answer, a cached binary object, KML text sent in the request, a document fetched
 * from a URL, and a help page. Bytes go through parseDocument, which picks parseKmz or parseKml
 * from the first two bytes; parseKml runs a SAX parse into a KmlNode and has the resulting
 * KmlService write JSON. One Cache instance holds downloaded documents, KMZ entries and rendered
 * JSON between requests, and most constant strings come from decode, which reads a table built
 * once in the static initializer.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWFormat;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.tools.kml.node.KmlNode;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.BytesExceededException;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmlServlet extends HttpServlet implements Filter
{

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every request this instance serves; service sets its servlet URL, expiration time
     * and refresh flag on each call before any entry is read or written.
     */
    private final Cache cache = new Cache();

    /**
     * Passed to the cache on every request; init replaces it from an init parameter and falls back
     * to 1 when that parameter is missing or not an integer.
     */
    private int expirationTime = 1;

    /**
     * Upper bound in bytes for any downloaded document, inline document or zip entry; a larger
     * document becomes an error JSON that quotes both sizes instead of being parsed.
     */
    private int maxBytes = 2000000;

    /**
     * Fetches URL content as a byte array under a timeout and this servlet's byte limit; taken
     * from the servlet context in init or supplied through setDownloader.
     */
    private GWDownloader downloader;

    /**
     * Handed to the downloader for document fetches and to every KmlService; falls back to 30000
     * when the init parameter is absent or malformed.
     */
    private long connectionTimeOut = 30000;

    /**
     * Handed to each KmlService together with a start time; when the service reports a timeout,
     * the JSON is replaced by an error that quotes this value.
     */
    private long executionTimeLimit = 50000;

    private final Log log = LogFactory.getLog( KmlServlet.class );

    /**
     * Bytes of an image read from a class resource in init; stays null when that read fails, and
     * then the binary branch of service writes no fallback bytes.
     */
    private byte[] wrongImage = null;

    /**
     * Read from an init parameter and passed unchanged to every KmlService; null when not
     * configured.
     */
    private String imageLibraryUrl = null;

    /**
     * Given to the cache once in init; setObjectStore later changes only this field, while the
     * cache keeps the store it was handed.
     */
    private IObjectStore objectStore;

    /**
     * When true, isUrlValid also asks the trust manager; it becomes true only when one init
     * parameter equals a fixed value, ignoring case.
     */
    private boolean checkTrustedUrls = false;

    /**
     * Supplies the enable switch and the service-directory flag; service reads it on every
     * request, so init(ServletConfig) must have stored it first.
     */
    private GWEnvironment environment = null;

    /**
     * Consulted by isUrlValid only while checkTrustedUrls is true.
     */
    private GWTrustManager trustManager;

    /**
     * Filled once by the static initializer; decode picks its entry by slot number.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Same length as the encoded table; each slot is filled by decode the first time that slot is
     * requested and reused afterwards.
     */
    private static final String[] DECODED_STRINGS;

    static
    {
        // builds the table of encoded strings read by decode
        String[] strings = new String[ 128 ];
        // Number of entries stored so far, which is also the next free slot.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; every later chunk length is read from the single character
        // stored just before that chunk.
        char chunkLength = '(';
        int position = -1;
        // Applied to every character of the first block; the second block gets its own key when it
        // is loaded.
        int key = 26;
        // Two blocks are processed: when the first block's data runs out it is replaced by the
        // second, and this flag ends the loop once the second is exhausted.
        boolean lastBlock = false;
        while ( true )
        {
            // Steps over the length character; at the start it moves from -1 to the first
            // character of the data.
            position++;
            char[] chars = data.substring( position, position + chunkLength ).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven fixed values by character position, so positions 0
                // and 7 of a chunk share the same mask.
                switch ( index % 7 )
                {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                // Each character is XORed with the block key combined with its position mask.
                chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
                index++;
            }
            while ( index < chars.length );
            // Interning makes equal table entries share one String instance.
            strings[ count++ ] = new String( chars ).intern();
            // For example, a chunk starting at position 4 with length 3 covers positions 4 to 6,
            // position becomes 7 and holds the next length, and the increment at the top of the
            // loop starts the next chunk at 8.
            position += chunkLength;
            if ( position < dataLength )
            {
                chunkLength = data.charAt( position );
                continue;
            }
            // Reached when a block's data is exhausted; the second time through, the table is
            // complete.
            if ( lastBlock )
            {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0015';
            position = -1;
            key = 49;
            lastBlock = true;
        }
        ENCODED_STRINGS = strings;
        // Empty until decode fills slots on demand.
        DECODED_STRINGS = new String[ 128 ];
    }

    /**
     * Reads nothing from the filter configuration; the fields service depends on are filled only
     * by init(ServletConfig).
     */
    @Override
    public void init( FilterConfig filterConfig ) throws ServletException
    {

    }
    
    /**
     * Never calls chain.doFilter, so a matched request is answered here and goes no further down
     * the chain; both casts require HTTP request and response objects.
     */
    @Override
    public void doFilter( ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain ) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        service( request, response );
    }

    /**
     * Runs before either init method; it changes Node's flag only when Utils.getFlag returns null.
     */
    public KmlServlet()
    {
        String flag = Utils.getFlag();
        if ( flag == null )
        {
            Node.setFlag( "" ); //$NON-NLS-1$
        }
    }

    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        // Context attributes missing from the servlet context leave these fields null; the cache
        // receives whatever store is found.
        objectStore = (IObjectStore) config.getServletContext().getAttribute( decode( -22776, -30331 ) );
        cache.setObjectStore( objectStore );
        cache.setUseCache( true );

        downloader = (GWDownloader) config.getServletContext().getAttribute( decode( -22777, 5721 ) );

        try
        {
            // A missing parameter arrives as null, which parseInt rejects with
            // NumberFormatException, so both a missing and a malformed value fall back to the
            // default.
            expirationTime = Integer.parseInt( config.getInitParameter( decode( -22689, 3580 ) ) );
        }
        catch ( Exception e )
        {
            expirationTime = 1;
        }

        try
        {
            maxBytes = Integer.parseInt( config.getInitParameter( decode( -22718, 12871 ) ) );
        }
        catch ( Exception e )
        {
            maxBytes = 2000000;
        }

        try
        {
            connectionTimeOut = Long.parseLong( config.getInitParameter( decode( -22767, -11355 ) ) );
        }
        catch ( Exception e )
        {
            connectionTimeOut = 30000;
        }

        try
        {
            executionTimeLimit = Long.parseLong( config.getInitParameter( decode( -22729, -12092 ) ) );
        }
        catch ( Exception e )
        {
            executionTimeLimit = 50000;
        }

        try
        {
            // getInitParameter returns null when the parameter is absent, so the catch only guards
            // against unexpected failures.
            imageLibraryUrl = config.getInitParameter( decode( -22695, 26516 ) );
        }
        catch ( Exception e )
        {
            imageLibraryUrl = null;
        }

        try
        {
            // Any exception while opening or reading the resource is logged as a warning below and
            // leaves wrongImage null; the stream is closed whether or not the read succeeds.
            InputStream is = null;
            try
            {
                is = this.getClass().getResourceAsStream( decode( -22738, 502 ) );
                wrongImage = IOUtils.toByteArray( is );
            }
            finally
            {
                if ( is != null )
                {
                    is.close();
                }
            }
        }
        catch ( Exception e )
        {
            log.warn( decode( -22686, 5476 ), e );
        }

        // Any value other than the expected one, or no value at all, leaves trusted-URL checking
        // off.
        String u = config.getInitParameter( decode( -22723, -1294 ) );
        if ( u != null && u.equalsIgnoreCase( decode( -22779, 18586 ) ) )
        {
            checkTrustedUrls = true;
        }

        // Both fields are read from the servlet context and stay null if the attribute is missing.
        environment = (GWEnvironment) config.getServletContext().getAttribute( decode( -22759, -25962 ) );
        trustManager = (GWTrustManager) config.getServletContext().getAttribute( decode( -22764, -23327 ) );
    }

    /**
     * Handles one request from start to finish: enable check, parameters, URL validation, cache
     * setup, cache lookup, then the dispatch block. Any Throwable, checked or not, escapes through
     * sneakyThrow unchanged.
     */
    @Override
    protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException
    {
        try
        {
            String flag = Utils.getFlag();
            boolean serviceEnabled = true;
            // A missing or empty property keeps the service enabled; otherwise Boolean.valueOf is
            // true only for "true" in any case, so a value such as "yes" disables it.
            final String isEnabledStr = environment.getSystemProperty( decode( -22683, -10664 ) );
            if ( isEnabledStr != null && !isEnabledStr.isEmpty() )
            {
                serviceEnabled = Boolean.valueOf( isEnabledStr );
            }

            if ( !serviceEnabled )
            {
                // The disabled check runs before any request parameter is read, with a localized
                // message taken from Messages.
                GWMacros.throwServiceUnavailable( decode( -22658, -19450 ),
                        Messages.getString( decode( -22703, -28613 ) ) );
            }

            log.info( decode( -22782, -32444 ) + request.getQueryString() + decode( -22781, -1856 ) );

            if ( request.getHeader( decode( -22740, -32768 ) ) != null )
            {
                response.setHeader( decode( -22675, 27793 ), "" ); //$NON-NLS-1$
            }

            // Every parameter is looked up ignoring case and a missing one becomes an empty
            // string, so the later isEmpty tests and key concatenation need no null checks.
            String f = GWUtil.getParamIgnoreCase( decode( -22715, -32740 ), request );
            if ( f == null )
            {
                f = ""; //$NON-NLS-1$
            }
            String o = GWUtil.getParamIgnoreCase( decode( -22697, 15122 ), request );
            if ( o == null )
            {
                o = ""; //$NON-NLS-1$
            }
            String format = GWUtil.getParamIgnoreCase( "", request ); //$NON-NLS-1$
            if ( format == null )
            {
                format = ""; //$NON-NLS-1$
            }
            String callback = GWUtil.getParamIgnoreCase( decode( -22685, 15527 ), request );
            if ( callback == null )
            {
                callback = ""; //$NON-NLS-1$
            }
            String k = GWUtil.getParamIgnoreCase( decode( -22752, -6820 ), request );
            if ( k == null )
            {
                k = ""; //$NON-NLS-1$
            }
            String url = GWUtil.getParamIgnoreCase( decode( -22681, 3039 ), request );
            if ( url == null )
            {
                url = ""; //$NON-NLS-1$
            }
            // An empty url is allowed because other branches may answer the request; a non-empty
            // one must pass isUrlValid or the request ends here with status 400 before the cache
            // is touched.
            if ( !( url.isEmpty() || isUrlValid( url ) ) )
            {
                log.info( decode( -22669, 17180 ) + url );
                response.setStatus( 400 );
                try
                {
                    // Failing to write the body is only logged at debug level; the 400 status set
                    // above is kept.
                    response.getWriter().write( decode( -22691, 27811 ) );
                }
                catch ( Exception e )
                {
                    log.debug( e );
                }
                return;
            }
            String d = GWUtil.getParamIgnoreCase( decode( -22734, 12062 ), request );
            if ( d == null )
            {
                d = ""; //$NON-NLS-1$
            }

            // when set, debug information is written instead of the KML result
            boolean noCache = false;
            final String noCacheParam = GWUtil.getParamIgnoreCase( decode( -22724, -14348 ), request );
            // compareToIgnoreCase returning 0 means equal ignoring case, and the value is compared
            // with the same constant the refresh check uses below.
            if ( noCacheParam != null && noCacheParam.compareToIgnoreCase( decode( -22747, 15912 ) ) == 0 )
            {
                noCache = true;
            }

            // If refresh is true always download data from the url
            boolean refresh = false;
            final String refreshParam = GWUtil.getParamIgnoreCase( decode( -22663, 24015 ), request );
            if ( refreshParam != null && refreshParam.equalsIgnoreCase( decode( -22747, 15912 ) ) )
            {
                refresh = true;
            }

            // whether image data should be provided within the response
            boolean provideImageData = true;
            final String imageDataParam = GWUtil.getParamIgnoreCase( decode( -22771, -21816 ), request );
            // Image data stays on unless the parameter matches one specific value, ignoring case.
            if ( imageDataParam != null && imageDataParam.equalsIgnoreCase( decode( -22753, -15236 ) ) )
            {
                provideImageData = false;
            }

            // A fresh Utils per request restarts its id count at 1, and it is passed down to every
            // parse done for this request.
            Utils x2jUtil = new Utils();
            x2jUtil.setIdCount( 1 );

            // The cache is reconfigured with this request's URL, the expiration time and the
            // refresh flag before the key is built and looked up.
            cache.setServletUrl( request.getRequestURL().toString() );
            cache.setExpirationTime( expirationTime );
            cache.clearCache();
            cache.setRefresh( refresh );

            // json formats are returned without wrapping them in o
            GWFormat format2 = GWFormat.getFormat( format );
            // Clearing o makes wrapParam return the JSON unchanged for json output or for a format
            // containing a fixed substring.
            if ( format2 == GWFormat.json || format.indexOf( decode( -22709, -19837 ) ) != -1 )
            {
                o = ""; //$NON-NLS-1$
            }

            // html is not offered when the service directory is disabled
            if ( environment.isServiceDirectoryDisabled() && ( format == null || format2 == GWFormat.html ) )
            {
                // Forcing json here also makes the last dispatch step compare the requested format
                // against json rather than html.
                format2 = GWFormat.json;
            }

            // the request parameters form the cache key
            String sKey = decode( -22673, -26424 ) + f + format + callback + url + d;
            // o, k, refresh, noCache and provideImageData are not part of sKey, so requests that
            // differ only in those share one cached entry; o is applied later, when the response
            // is written.
            String key = cache.createKey( sKey );
            String val = null;
            // && binds before ||, so the cache is read when debug output is requested, or when
            // refresh is off and k is empty. Any exception from getObject, including a
            // ClassCastException for a non-String value, leaves val null.
            if ( noCache || !refresh && k.isEmpty() )
            {
                // read value from cache
                try
                {
                    val = (String) cache.getObject( key );
                }
                catch ( Exception e )
                {
                    val = null;
                    if ( flag == null )
                    {
                        log.info( decode( -22758, -17947 ) + key );
                    }
                }
            }
            else
            {
                log.info( decode( -22758, -17947 ) + key );
            }

            // Breaking out of this labeled block jumps to the closing log call. Several branches
            // leave it only when Utils.getFlag returned a non-null value; with null, control
            // continues into the next branch.
            dispatch:
            {
                if ( noCache )
                {
                    // writeDebugInfo writes a complete HTML page and closes the writer; with flag
                    // null, execution then continues into the branches below.
                    writeDebugInfo( request, response, f, o, format, callback, k, url, d, noCache, refresh,
                            provideImageData, sKey, key, val );
                    if ( flag != null )
                    {
                        break dispatch;
                    }
                }

                // The cached JSON is used only when refresh is off and k is empty, and o is
                // applied at write time, so one cached entry serves requests that differ only in
                // o.
                if ( val != null && !refresh && k.isEmpty() )
                {
                    // write response from cache
                    log.info( decode( -22730, 31314 ) + key );
                    try
                    {
                        // On success this branch always leaves the dispatch block; a write failure
                        // does so only when flag is non-null.
                        response.setContentType( decode( -22773, 30826 ) );
                        Writer writer = response.getWriter();
                        writer.write( wrapParam( val, o ) );
                        writer.close();
                        break dispatch;
                    }
                    catch ( Exception e )
                    {
                        // the response could not be written
                        if ( flag != null )
                        {
                            break dispatch;
                        }
                    }
                }

                // k is used as a cache key exactly as given, without passing through createKey,
                // and the stored value must be a byte array.
                if ( !k.isEmpty() )
                {
                    try
                    {
                        // read cached object
                        byte[] cachedObject = (byte[]) cache.getObject( k );
                        OutputStream outputStream = null;
                        try
                        {
                            response.setContentType( decode( -22769, -18122 ) );
                            outputStream = response.getOutputStream();

                            if ( cachedObject != null )
                            {
                                // Return from cache
                                outputStream.write( cachedObject, 0, cachedObject.length );
                            }
                            // When nothing is cached under k the fallback image is written
                            // instead; with flag null it is written after the cached bytes as
                            // well.
                            if ( cachedObject == null || flag == null )
                            {
                                // write the default image
                                if ( wrongImage != null )
                                {
                                    outputStream.write( wrongImage, 0, wrongImage.length );
                                }
                            }
                        }
                        finally
                        {
                            outputStream.close();
                        }
                        // Reached after the output stream is closed, so this branch always ends
                        // dispatch once writing succeeds.
                        break dispatch;
                    }
                    catch ( IOException ioe )
                    {
                        // the response could not be written
                        if ( flag != null )
                        {
                            break dispatch;
                        }
                    }
                }

                // d carries KML text in the request itself; the result is written by
                // writeKmlResponse and cached under key like a downloaded document.
                if ( !d.isEmpty() )
                {
                    if ( val == null && !refresh )
                    {
                        log.info( decode( -22692, 28768 ) + key );
                    }
                    // using d param to process the KML data
                    String dClean = ""; //$NON-NLS-1$
                    try
                    {
                        // A charset the JVM does not support leaves dClean empty, which is then
                        // parsed as a zero-length document.
                        dClean = URLDecoder.decode( d, decode( -22694, 12688 ) );
                    }
                    catch ( UnsupportedEncodingException e )
                    {
                        // keep the empty value
                    }
                    // getBytes without a charset encodes with the platform default, so non-ASCII
                    // KML text depends on the JVM's default encoding.
                    byte[] kmlBytes = dClean.getBytes();
                    writeKmlResponse( kmlBytes, kmlBytes.length, url, f, o, callback, refresh, response, key, x2jUtil,
                            provideImageData );
                    if ( flag != null )
                    {
                        break dispatch;
                    }
                }

                // Two cache entries are involved here: the raw document bytes under
                // createKey(url), and the rendered JSON under key, written by writeKmlResponse.
                if ( !url.isEmpty() )
                {
                    if ( val == null && !refresh )
                    {
                        log.info( decode( -22684, -2898 ) + key );
                    }
                    // using url param to process the KML data
                    // use cached kml document if exists
                    String urlKey = cache.createKey( url );
                    byte[] urlObject = null;
                    // With refresh on, the raw-byte cache is skipped, so the document is
                    // downloaded again and the new bytes replace the cached copy.
                    if ( !refresh )
                    {
                        try
                        {
                            urlObject = (byte[]) cache.getObject( urlKey );
                        }
                        catch ( Exception e )
                        {
                            urlObject = null;
                        }
                        if ( urlObject == null )
                        {
                            log.info( decode( -22737, 25242 ) + urlKey );
                        }
                    }
                    else
                    {
                        log.info( decode( -22702, -7012 ) + urlKey );
                    }

                    // If urlObject is null download from net
                    int length = -1;
                    if ( urlObject == null )
                    {
                        try
                        {
                            // Exceptions other than BytesExceededException propagate to the outer
                            // catch and sneakyThrow.
                            urlObject = downloader.urlToByteArray( url, connectionTimeOut, maxBytes );
                        }
                        catch ( BytesExceededException bEE )
                        {
                            urlObject = null;
                            length = maxBytes + 1;
                        }

                        // Only add to cache if downloaded url exists
                        if ( urlObject != null )
                        {
                            //store the url object only
                            cache.putObject( urlKey, urlObject );
                            if ( flag == null )
                            {
                                log.info( decode( -22690, -27031 ) + urlKey );
                            }
                        }
                    }
                    else
                    {
                        log.info( decode( -22690, -27031 ) + urlKey );
                    }
                    if ( length == -1 && urlObject != null ) // no problem downloading the URL
                    {
                        length = urlObject.length;
                    }
                    writeKmlResponse( urlObject, length, url, f, o, callback, refresh, response, key, x2jUtil,
                            provideImageData );
                    if ( flag != null )
                    {
                        break dispatch;
                    }
                }

                // The help page is offered only while the service directory is enabled and the
                // chosen format is not json.
                if ( !environment.isServiceDirectoryDisabled() && format2 != GWFormat.json )
                {
                    // Write help html page
                    writeHelpPage( request, response );
                    if ( flag != null )
                    {
                        break dispatch;
                    }
                }

                // Reached only when no earlier branch left the dispatch block.
                GWMacros.throwInvalidFormatHE( GWFormat.html, format2 );
            }

            // Runs after every break out of dispatch, but not when an exception escapes.
            log.info( decode( -22717, 10883 ) );
        }
        catch ( Throwable t )
        {
            // sneakyThrow's type argument is inferred as RuntimeException here, so checked
            // exceptions are rethrown unwrapped; the throw keyword only ends the catch block for
            // Java's reachability rules, since the call itself always throws.
            throw sneakyThrow( t );
        }
    }

    /*
     * Validate the input URL
     */
    public boolean isUrlValid( String urlString )
    {
        URL url = null;
        try
        {
            // The URL constructor rejects any string without a known protocol, such as a bare host
            // name, and that alone makes the URL invalid.
            url = new URL( urlString );
        }
        catch ( Exception e )
        {
            // malformed
            return false;
        }

        // With trusted-URL checking off, any URL that parses is accepted.
        if ( !checkTrustedUrls )
        {
            return true;
        }

        // With checking on, the trust manager alone decides whether the parsed URL is accepted.
        if ( trustManager.isTrustedUrl( url ) )
        {
            return true;
        }

        return false;
    }

    private String wrapParam( String val, String o )
    {
        // An empty or null o returns the JSON unchanged; otherwise o is placed in front and a
        // fixed suffix after it.
        if ( o == null || o.isEmpty() )
        {
            return val;
        }
        return o + "" + val + decode( -22735, 27896 ); //$NON-NLS-1$
    }

    /**
     * Picks a size error, a missing-input error or a parse, writes the result wrapped by o, then
     * caches the unwrapped JSON. Given the positional parameters, the request's o reaches
     * parseDocument as callbackParameter and its callback value reaches foldersParameter, which
     * becomes the folders string handed to makeSimpleJson.
     */
    private void writeKmlResponse( byte[] inputBytes, int length, String url, String f, String o, String callback,
            boolean refresh, HttpServletResponse response, String key, Utils x2jUtil, boolean provideImageData )
    {
        try
        {
            boolean storeInCache = false;
            StringWriter sw = null;
            // A length of -1, used when nothing was downloaded, is not above maxBytes, so such
            // input falls through to the null-input error.
            if ( length > maxBytes )
            {
                sw = buildErrorJson( 400, decode( -22783, -29583 ) + length + decode( -22671, -15178 ) + maxBytes
                        + decode( -22674, -1425 ), null );
            }
            else
            {
                if ( inputBytes == null )
                {
                    sw = buildErrorJson( 400, decode( -22757, 10657 ), null );
                }
                else
                {
                    // parseDocument turns its own failures into error JSON, so sw is never null
                    // here, and error output from a failed parse is also cached because
                    // storeInCache is set.
                    sw = parseDocument( inputBytes, url, f, o, callback, refresh, x2jUtil, provideImageData );
                    storeInCache = true;
                }
            }

            String response2 = wrapParam( sw.toString(), o );
            response.setContentType( decode( -22699, -14344 ) );
            Writer writer = response.getWriter();
            writer.write( response2 );
            writer.close();
            // store the parsed data in the cache
            if ( storeInCache && cache.isUseCache() )
            {
                // The cached value is unwrapped; each later request applies its own o when the
                // entry is served from the cache.
                cache.putObject( key, sw.toString() );
            }

            sw.close();

        }
        catch ( Exception e )
        {
            // No need to write back exception error
        }
    }

    /**
     * Chooses the KMZ or KML path and converts any exception from either into a 400 error JSON, so
     * callers always receive a writer. A null array also ends up here, through the
     * NullPointerException raised by array.length.
     */
    public StringWriter parseDocument( byte[] array, String urlParameter, String outSRParameter,
            String callbackParameter, String foldersParameter, boolean refreshParameter, Utils utils,
            boolean forceProvideImageDataInResponse ) throws Exception
    {
        StringWriter sw;
        try
        {
            // Check the first 2 bytes, If it is 'PK' we have a KMZ, if not a KML
            if ( array.length >= 2 && array[0] == 0x50 && array[1] == 0x4B )
            {
                // we have start of KMZ
                sw = parseKmz( array, urlParameter, outSRParameter, foldersParameter, refreshParameter, utils,
                        forceProvideImageDataInResponse );
            }
            else
            {
                // implicit assumption is that it is a KML file
                sw = parseKml( array, urlParameter, outSRParameter, foldersParameter, utils,
                        forceProvideImageDataInResponse );
            }
        }
        catch ( Exception e )
        {
            String[] details = { e.getMessage() };
            sw = buildErrorJson( 400, decode( -22661, -30333 ), null );
        }

        return sw;
    }

    /**
     * Walks the zip entries in order, reading each non-directory entry up to maxBytes. Entries
     * whose lowercased name has the expected suffix and pass isValidKmlFile become the document;
     * other entries, and KML entries too when flag is null, are cached under createKey(url + entry
     * name). With flag null the loop stops after the first non-directory entry, and if no KML
     * entry was found, parseKml reports the missing document.
     */
    private StringWriter parseKmz( byte[] buf, String url, String f, String foldersStr, boolean refresh, Utils x2jUtil,
            boolean provideImageData ) throws Exception
    {
        StringWriter sw = new StringWriter();
        String flag = Utils.getFlag();
        byte[] data = null;
        InputStream is = null;
        ZipInputStream zis = null;
        ZipEntry entry;
        try
        {
            // convert the byte[] into ZipInputStream to loop through
            is = new ByteArrayInputStream( buf );
            zis = new ZipInputStream( is );

            while ( ( entry = zis.getNextEntry() ) != null )
            {
                if ( entry.isDirectory() )
                {
                    continue;
                }
                // Read failures propagate out of this method to parseDocument, which turns them
                // into error JSON.
                byte[] buffer = ReadWriteUtil.readMaxBytesFromStream( zis, maxBytes );

                if ( entry.getName().toLowerCase().endsWith( decode( -22784, 7875 ) )
                        && x2jUtil.isValidKmlFile( buffer ) )
                {
                    // the last valid KML entry of the KMZ is processed
                    data = buffer;
                    if ( flag != null )
                    {
                        continue;
                    }
                }

                // Add image to cache
                String key = cache.createKey( url + entry.getName() );
                // check if image already exists before adding to cache
                Object obj = cache.getObject( key );

                // An entry already in the cache is kept unless refresh is on, in which case it is
                // overwritten.
                if ( obj == null || refresh )
                {
                    // Add object to cache for kmz
                    cache.putObject( key, buffer );
                }
                if ( flag == null )
                {
                    break;
                }
            }
            sw = parseKml( data, url, f, foldersStr, x2jUtil, provideImageData );
        }
        finally
        {
            // close the streams
            if ( zis != null )
            {
                zis.close();
            }

            if ( is != null )
            {
                is.close();
            }
        }

        return sw;
    }

    /**
     * Rejects null input, oversized input and an unusable output spatial reference, each with its
     * own 400 error, before parsing. The parsed KmlService is then given the cache, limits and
     * transformation and writes JSON into a new writer; a reported timeout replaces that JSON with
     * an error.
     */
    private StringWriter parseKml( byte[] data, String url, String f, String foldersStr, Utils x2jUtil,
            boolean provideImageData ) throws Exception
    {
        StringWriter sw = null;

        if ( data == null )
        {
            sw = buildErrorJson( 400, decode( -22756, -5636 ), null );
            return sw;
        }
        if ( data.length > maxBytes )
        {
            sw = buildErrorJson( 400, decode( -22705, -28736 ) + data.length + decode( -22696, -11812 ) + maxBytes
                    + decode( -22698, -21480 ), null );
            return sw;
        }

        SRTransformations transformation = new SRTransformations();
        // setOutSR returning false ends the method with an error that quotes the requested value
        // f.
        if ( !transformation.setOutSR( f ) )
        {
            sw = buildErrorJson( 400, decode( -22731, 3131 ) + f + decode( -22659, -2599 ), null );
            return sw;
        }

        InputStream is = null;
        KmlNode kmlNode = null;
        SAXParserFactory factory = null;
        try
        {
            // A fresh KmlNode serves as the SAX content handler and collects the parsed tree.
            kmlNode = new KmlNode( x2jUtil );
            is = new ByteArrayInputStream( data );
            factory = SAXParserFactory.newInstance();
            // The factory is namespace-aware, non-validating and without XInclude, and four parser
            // features are set by name before the parser is created.
            factory.setNamespaceAware( true );
            factory.setFeature( decode( -22739, -18121 ), false );
            factory.setFeature( decode( -22742, -9120 ), false );
            factory.setValidating( false );
            factory.setXIncludeAware( false );
            factory.setFeature( decode( -22749, -5470 ), true );
            factory.setFeature( decode( -22719, -17606 ), false );

            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse( is, kmlNode );
        }
        catch ( Exception e )
        {
            // retry the parse with the adjusted data
            kmlNode = new KmlNode( x2jUtil );
            String pattern = decode( -22706, 16032 );
            // Only the first match of the pattern is replaced; new String(data) decodes with the
            // platform default charset, while the rewritten text is encoded again with a named
            // charset.
            String dataStr = new String( data ).replaceFirst( pattern, decode( -22722, 4271 ) );
            is = new ByteArrayInputStream( dataStr.getBytes( decode( -22751, 30779 ) ) );
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware( true );
            factory.setFeature( decode( -22700, 11393 ), false );
            factory.setFeature( decode( -22754, 4925 ), false );
            factory.setValidating( false );
            factory.setXIncludeAware( false );
            factory.setFeature( decode( -22664, -22321 ), true );
            factory.setFeature( decode( -22680, 12929 ), false );
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse( is, kmlNode );

        }
        finally
        {
            if ( is != null )
            {
                is.close();
            }
        }
        KmlService kmlService = kmlNode.getKml();
        kmlService.setCache( cache );
        kmlService.setDocUrl( url );
        kmlService.setImageLibraryUrl( imageLibraryUrl );
        kmlService.setWrongImage( wrongImage );
        kmlService.setConnectionTimeOut( connectionTimeOut );
        kmlService.setExecutionTimeLimit( executionTimeLimit );
        // The start time is taken after parsing, so parse time does not count toward the limit
        // KmlService applies.
        kmlService.setBeginExecutionTime( System.currentTimeMillis() );

        kmlService.setTransformation( transformation );
        kmlService.setForceProvideImageDataInResponse( provideImageData );

        sw = new StringWriter();
        JSONWriter jWriter = new JSONWriter( sw );

        // build kml(document) till folder level
        kmlService.makeSimpleJson( jWriter, foldersStr );

        // When the service reports a timeout, the partly written JSON is discarded and an error
        // quoting executionTimeLimit is returned instead.
        if ( kmlService.isTimeOut() )
        {
            return buildErrorJson( 400, decode( -22687, -13077 ) + executionTimeLimit + decode( -22714, 24304 ),
                    null );
        }

        return sw;
    }

    private void writeHelpPage( HttpServletRequest req, HttpServletResponse resp )
    {
        try
        {
            // Writes a fixed sequence of constant fragments, some of them repeated, then closes
            // the writer; an IOException abandons the page without logging.
            resp.setContentType( decode( -22679, -3100 ) );
            Writer writer = resp.getWriter();
            writer.write( decode( -22710, -28086 ) );
            writer.write( decode( -22708, 29579 ) );
            writer.write( decode( -22704, -3688 ) );
            writer.write( decode( -22667, 12046 ) );
            writer.write( decode( -22666, 20836 ) );
            writer.write( decode( -22755, 3216 ) );
            writer.write( decode( -22762, -19966 ) );
            writer.write( decode( -22682, -14077 ) );
            writer.write( decode( -22662, -23950 ) );
            writer.write( decode( -22688, 27828 ) );
            writer.write( decode( -22672, 5248 ) );
            writer.write( decode( -22743, 1091 ) );
            writer.write( decode( -22668, -6757 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22672, 5248 ) );
            writer.write( decode( -22746, -19306 ) );
            writer.write( decode( -22677, 13641 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22672, 5248 ) );
            writer.write( decode( -22713, 30250 ) );
            writer.write( decode( -22748, 30235 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22672, 5248 ) );
            writer.write( decode( -22763, -27933 ) );
            writer.write( decode( -22728, 29162 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22768, -4373 ) );
            writer.write( decode( -22766, 22670 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22672, 5248 ) );
            writer.write( decode( -22736, -31866 ) );
            writer.write( decode( -22780, -32509 ) );
            writer.write( decode( -22678, 28783 ) );
            writer.write( decode( -22732, -25965 ) );
            writer.write( decode( -22727, -9483 ) );
            writer.write( decode( -22670, 27503 ) );
            writer.write( decode( -22693, -17913 ) );
            writer.close();
        }
        catch ( IOException e )
        {
            // c'est la vie NO LOGGING REQUIRED
        }
    }

    /**
     * Builds an outer object holding one inner object with the code, the message and a details
     * array, in that order. Every caller in this file passes null details, so the array is written
     * empty; when details are given and flag is null, only the first one is written.
     */
    private StringWriter buildErrorJson( int code, String message, String[] details )
    {
        StringWriter sw = new StringWriter();
        String flag = Utils.getFlag();
        JSONWriter jWriter = new JSONWriter( sw );
        jWriter.object();
        jWriter.key( decode( -22775, -32339 ) );
        jWriter.object();
        {
            jWriter.key( decode( -22657, 28844 ) );
            jWriter.value( code );

            jWriter.key( decode( -22716, 2389 ) );
            jWriter.value( message );

            jWriter.key( decode( -22778, -27045 ) );
            jWriter.array();
            {
                if ( details != null )
                {
                    for ( String d : details )
                    {
                        jWriter.value( d );
                        if ( flag == null )
                        {
                            break;
                        }
                    }
                }
            }
            jWriter.endArray();
        }
        jWriter.endObject();
        jWriter.endObject();

        return sw;
    }

    private void writeDebugInfo( HttpServletRequest request, HttpServletResponse response, String f, String o,
            String format, String callback, String k, String url, String d, boolean noCache, boolean refresh,
            boolean provideImageData, String sKey, String key, String val )
    {
        // Writes an HTML page listing every request parameter, the cache key and the cached value,
        // HTML-encoding the text values, then downloads url again with a fixed timeout of 30000
        // and this servlet's byte limit, bypassing the cache.
        String flag = Utils.getFlag();
        try
        {
            response.setContentType( decode( -22761, 26966 ) );
            Writer writer = response.getWriter();
            writer.write( decode( -22726, 2956 ) );
            writer.write( decode( -22701, -7801 ) );
            writer.write( decode( -22750, -1668 ) + GWUtil.encodeHtml( f ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22760, -22754 ) + GWUtil.encodeHtml( o ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22676, 2459 ) + GWUtil.encodeHtml( format ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22711, 17515 ) + GWUtil.encodeHtml( callback ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22765, -13597 ) + GWUtil.encodeHtml( k ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22745, 15276 ) + GWUtil.encodeHtml( url ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22720, -2486 ) + GWUtil.encodeHtml( d ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22733, 23367 ) + noCache + "" ); //$NON-NLS-1$
            writer.write( decode( -22725, 27934 ) + refresh + "" ); //$NON-NLS-1$
            writer.write( decode( -22665, -23934 ) + provideImageData + "" ); //$NON-NLS-1$
            writer.write( decode( -22774, 8596 ) + GWUtil.encodeHtml( sKey ) + "" ); //$NON-NLS-1$
            writer.write( decode( -22744, -20757 ) + key + "" ); //$NON-NLS-1$
            writer.write( decode( -22660, 30299 ) + GWUtil.encodeHtml( val ) + "" ); //$NON-NLS-1$
            try
            {
                // Any exception from this download, including one for an empty url, is caught
                // below and its text written into the page.
                byte[] ba = downloader.urlToByteArray( url, 30000, maxBytes );
                if ( ba == null )
                {
                    writer.write( decode( -22712, 4280 ) );
                }
                if ( ba != null || flag == null )
                {
                    writer.write( decode( -22721, 10565 ) + ba.length );
                    String sData = new String( ba );
                    writer.write( decode( -22772, 27945 ) + GWUtil.encodeHtml( sData ) );
                }
            }
            catch ( Exception ee )
            {
                writer.write( decode( -22770, -16835 ) );
                writer.write( GWUtil.encodeHtml( ee.toString() ) );
            }
            writer.write( decode( -22707, -11051 ) );
            writer.write( decode( -22741, 24736 ) );
            writer.close();
        }
        catch ( IOException e )
        {
            // c'est la vie NO LOGGING REQUIRED
        }
    }

    /**
     * Only replaces the field; the cache keeps the store passed to it during init.
     */
    public void setObjectStore( IObjectStore objectStore )
    {
        this.objectStore = objectStore;
    }

    /**
     * Replaces the downloader used for document fetches and for the debug page's fetch.
     */
    public void setDownloader( GWDownloader downloader )
    {
        this.downloader = downloader;
    }

    /**
     * Returns the string for one table slot, decoding it once and serving later calls from
     * DECODED_STRINGS. The seed matters only on that first call, and ids repeated in this file
     * always pass the same seed.
     */
    private static String decode( int id, int seed )
    {
        // The id is XORed with a fixed constant and its low 16 bits taken: -22696 equals
        // 0xffffa758 and gives slot 0, -22695 gives slot 1, and ids from -22784 to -22657 map onto
        // slots 0 to 127.
        int index = ( id ^ 0xffffa758 ) & 0xffff;
        if ( DECODED_STRINGS[index] == null )
        {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int offset;
            // The low byte of the first encoded character picks an offset from a fixed table that
            // covers every byte value.
            switch ( chars[0] & 0xff )
            {
                case 0: offset = 118; break;
                case 1: offset = 184; break;
                case 2: offset = 219; break;
                case 3: offset = 223; break;
                case 4: offset = 163; break;
                case 5: offset = 248; break;
                case 6: offset = 244; break;
                case 7: offset = 80; break;
                case 8: offset = 195; break;
                case 9: offset = 236; break;
                case 10: offset = 222; break;
                case 11: offset = 45; break;
                case 12: offset = 52; break;
                case 13: offset = 82; break;
                case 14: offset = 3; break;
                case 15: offset = 254; break;
                case 16: offset = 96; break;
                case 17: offset = 160; break;
                case 18: offset = 146; break;
                case 19: offset = 60; break;
                case 20: offset = 100; break;
                case 21: offset = 38; break;
                case 22: offset = 126; break;
                case 23: offset = 164; break;
                case 24: offset = 188; break;
                case 25: offset = 201; break;
                case 26: offset = 145; break;
                case 27: offset = 174; break;
                case 28: offset = 28; break;
                case 29: offset = 87; break;
                case 30: offset = 99; break;
                case 31: offset = 207; break;
                case 32: offset = 66; break;
                case 33: offset = 142; break;
                case 34: offset = 128; break;
                case 35: offset = 213; break;
                case 36: offset = 116; break;
                case 37: offset = 181; break;
                case 38: offset = 4; break;
                case 39: offset = 152; break;
                case 40: offset = 104; break;
                case 41: offset = 134; break;
                case 42: offset = 241; break;
                case 43: offset = 51; break;
                case 44: offset = 170; break;
                case 45: offset = 54; break;
                case 46: offset = 175; break;
                case 47: offset = 172; break;
                case 48: offset = 83; break;
                case 49: offset = 122; break;
                case 50: offset = 194; break;
                case 51: offset = 221; break;
                case 52: offset = 92; break;
                case 53: offset = 153; break;
                case 54: offset = 137; break;
                case 55: offset = 86; break;
                case 56: offset = 59; break;
                case 57: offset = 2; break;
                case 58: offset = 37; break;
                case 59: offset = 84; break;
                case 60: offset = 61; break;
                case 61: offset = 103; break;
                case 62: offset = 161; break;
                case 63: offset = 91; break;
                case 64: offset = 47; break;
                case 65: offset = 231; break;
                case 66: offset = 26; break;
                case 67: offset = 12; break;
                case 68: offset = 217; break;
                case 69: offset = 14; break;
                case 70: offset = 32; break;
                case 71: offset = 11; break;
                case 72: offset = 249; break;
                case 73: offset = 253; break;
                case 74: offset = 156; break;
                case 75: offset = 197; break;
                case 76: offset = 97; break;
                case 77: offset = 18; break;
                case 78: offset = 30; break;
                case 79: offset = 190; break;
                case 80: offset = 5; break;
                case 81: offset = 68; break;
                case 82: offset = 178; break;
                case 83: offset = 53; break;
                case 84: offset = 185; break;
                case 85: offset = 183; break;
                case 86: offset = 141; break;
                case 87: offset = 121; break;
                case 88: offset = 135; break;
                case 89: offset = 109; break;
                case 90: offset = 107; break;
                case 91: offset = 227; break;
                case 92: offset = 148; break;
                case 93: offset = 76; break;
                case 94: offset = 203; break;
                case 95: offset = 77; break;
                case 96: offset = 192; break;
                case 97: offset = 63; break;
                case 98: offset = 130; break;
                case 99: offset = 196; break;
                case 100: offset = 171; break;
                case 101: offset = 73; break;
                case 102: offset = 57; break;
                case 103: offset = 81; break;
                case 104: offset = 154; break;
                case 105: offset = 182; break;
                case 106: offset = 29; break;
                case 107: offset = 208; break;
                case 108: offset = 13; break;
                case 109: offset = 224; break;
                case 110: offset = 124; break;
                case 111: offset = 239; break;
                case 112: offset = 243; break;
                case 113: offset = 232; break;
                case 114: offset = 143; break;
                case 115: offset = 108; break;
                case 116: offset = 151; break;
                case 117: offset = 33; break;
                case 118: offset = 101; break;
                case 119: offset = 205; break;
                case 120: offset = 62; break;
                case 121: offset = 212; break;
                case 122: offset = 157; break;
                case 123: offset = 89; break;
                case 124: offset = 50; break;
                case 125: offset = 41; break;
                case 126: offset = 226; break;
                case 127: offset = 27; break;
                case 128: offset = 98; break;
                case 129: offset = 56; break;
                case 130: offset = 138; break;
                case 131: offset = 72; break;
                case 132: offset = 46; break;
                case 133: offset = 251; break;
                case 134: offset = 114; break;
                case 135: offset = 173; break;
                case 136: offset = 112; break;
                case 137: offset = 42; break;
                case 138: offset = 110; break;
                case 139: offset = 199; break;
                case 140: offset = 246; break;
                case 141: offset = 140; break;
                case 142: offset = 202; break;
                case 143: offset = 115; break;
                case 144: offset = 120; break;
                case 145: offset = 117; break;
                case 146: offset = 149; break;
                case 147: offset = 111; break;
                case 148: offset = 225; break;
                case 149: offset = 64; break;
                case 150: offset = 168; break;
                case 151: offset = 69; break;
                case 152: offset = 95; break;
                case 153: offset = 162; break;
                case 154: offset = 131; break;
                case 155: offset = 85; break;
                case 156: offset = 0; break;
                case 157: offset = 177; break;
                case 158: offset = 119; break;
                case 159: offset = 75; break;
                case 160: offset = 211; break;
                case 161: offset = 169; break;
                case 162: offset = 233; break;
                case 163: offset = 78; break;
                case 164: offset = 88; break;
                case 165: offset = 22; break;
                case 166: offset = 125; break;
                case 167: offset = 166; break;
                case 168: offset = 180; break;
                case 169: offset = 93; break;
                case 170: offset = 102; break;
                case 171: offset = 167; break;
                case 172: offset = 209; break;
                case 173: offset = 200; break;
                case 174: offset = 237; break;
                case 175: offset = 65; break;
                case 176: offset = 8; break;
                case 177: offset = 132; break;
                case 178: offset = 1; break;
                case 179: offset = 158; break;
                case 180: offset = 235; break;
                case 181: offset = 214; break;
                case 182: offset = 31; break;
                case 183: offset = 189; break;
                case 184: offset = 193; break;
                case 185: offset = 176; break;
                case 186: offset = 187; break;
                case 187: offset = 71; break;
                case 188: offset = 70; break;
                case 189: offset = 250; break;
                case 190: offset = 48; break;
                case 191: offset = 25; break;
                case 192: offset = 234; break;
                case 193: offset = 15; break;
                case 194: offset = 113; break;
                case 195: offset = 228; break;
                case 196: offset = 198; break;
                case 197: offset = 74; break;
                case 198: offset = 123; break;
                case 199: offset = 79; break;
                case 200: offset = 39; break;
                case 201: offset = 106; break;
                case 202: offset = 218; break;
                case 203: offset = 23; break;
                case 204: offset = 35; break;
                case 205: offset = 90; break;
                case 206: offset = 255; break;
                case 207: offset = 105; break;
                case 208: offset = 144; break;
                case 209: offset = 147; break;
                case 210: offset = 55; break;
                case 211: offset = 36; break;
                case 212: offset = 230; break;
                case 213: offset = 9; break;
                case 214: offset = 127; break;
                case 215: offset = 10; break;
                case 216: offset = 191; break;
                case 217: offset = 133; break;
                case 218: offset = 210; break;
                case 219: offset = 16; break;
                case 220: offset = 238; break;
                case 221: offset = 215; break;
                case 222: offset = 49; break;
                case 223: offset = 6; break;
                case 224: offset = 240; break;
                case 225: offset = 159; break;
                case 226: offset = 204; break;
                case 227: offset = 186; break;
                case 228: offset = 165; break;
                case 229: offset = 20; break;
                case 230: offset = 40; break;
                case 231: offset = 245; break;
                case 232: offset = 220; break;
                case 233: offset = 67; break;
                case 234: offset = 43; break;
                case 235: offset = 216; break;
                case 236: offset = 19; break;
                case 237: offset = 252; break;
                case 238: offset = 21; break;
                case 239: offset = 247; break;
                case 240: offset = 136; break;
                case 241: offset = 229; break;
                case 242: offset = 129; break;
                case 243: offset = 44; break;
                case 244: offset = 155; break;
                case 245: offset = 24; break;
                case 246: offset = 150; break;
                case 247: offset = 94; break;
                case 248: offset = 206; break;
                case 249: offset = 17; break;
                case 250: offset = 58; break;
                case 251: offset = 179; break;
                case 252: offset = 7; break;
                case 253: offset = 34; break;
                case 254: offset = 139; break;
                default: offset = 242; break;
            }
            // The low byte of the seed keys even positions and the second byte keys odd positions,
            // each reduced by the offset and wrapped into 0 to 255. For seed 5721, which is
            // 0x1659, and an offset of 30, evenKey is 89 - 30 = 59 and oddKey is 22 - 30 + 256 =
            // 248.
            int evenKey = ( seed & 0xff ) - offset;
            if ( evenKey < 0 )
            {
                evenKey += 256;
            }
            int oddKey = ( ( seed & 0xffff ) >>> 8 ) - offset;
            if ( oddKey < 0 )
            {
                oddKey += 256;
            }
            // After each character is decoded, its key is rotated right by three bits within eight
            // bits and XORed with that decoded character, so every character depends on all
            // earlier ones at the same parity and decoding must start at the first character.
            for ( int i = 0; i < chars.length; i++ )
            {
                if ( i % 2 == 0 )
                {
                    chars[i] = (char) ( chars[i] ^ evenKey );
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
                }
                else
                {
                    chars[i] = (char) ( chars[i] ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String( chars ).intern();
        }
        return DECODED_STRINGS[index];
    }

    /**
     * Unchecked generic cast: at run time the cast is erased, so any Throwable, checked or not, is
     * thrown as is without being declared or wrapped.
     */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
