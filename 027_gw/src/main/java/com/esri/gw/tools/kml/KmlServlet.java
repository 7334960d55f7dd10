/*
 * Converts KML or KMZ documents into JSON, optionally wrapped in a callback. The document is
 * either downloaded from docUrl or passed inline in f. The class also serves cached KMZ entries, a
 * debug page and a help page. init reads limits, a fallback image and portal settings from the
 * servlet configuration. service then reads the request parameters, picks one branch, and either
 * answers from the shared Cache or runs parseDocument, which leads to parseKmz or parseKml and
 * then KmlService.makeSimpleJson. writeParsedDocument stores the unwrapped JSON under a key hashed
 * from the request parameters, while raw downloads and non-KML KMZ entries are cached under hashes
 * of their URLs.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.GWEnvironment;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.tools.kml.node.KmlNode;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.BytesExceededException;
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
    private static final long   serialVersionUID         = 1L;
    /**
     * One cache instance is shared by every request this servlet handles; service writes its
     * servlet URL, expiration and refresh settings and calls clearCache on it at the start of each
     * request before any lookup.
     */
    private final Cache        cache                    = new Cache();
	/**
	 * These defaults match the fallbacks init applies when a parameter is missing or not a number,
	 * so both places must change together.
	 */
	private int                 expirationTime           = 1;
	/**
	 * Upper bound in bytes for a download, for each KMZ entry read and for the KML handed to the
	 * parser; larger sizes produce a 400 error JSON.
	 */
	private int                 maxSize                  = 2000000;
	/**
	 * Passed to Downloader for document downloads and to KmlService; writeDebugInfo uses a fixed
	 * 30000 instead.
	 */
	private long                connectionTimeout        = 30000;
	/**
	 * Limit KmlService is given while building JSON; once it reports a timeout, the partial JSON
	 * is replaced by an error.
	 */
	private long                executionTimeLimit       = 50000;
	private final Log          log                      = LogFactory.getLog( KmlServlet.class );
	/**
	 * Bytes sent in place of a missing KMZ entry and given to KmlService; stays null if init could
	 * not read the resource.
	 */
	private byte[]              wrongImage               = null;
	private String              imageLibraryUrl          = null;
	
	private IObjectStore objectStore;
    /**
     * When true, isUrlValid requires trustManager to accept each document URL, and downloads
     * receive the environment.
     */
    private boolean             portal                   = false;
    private GWEnvironment       environment              = null;
    protected GWTrustManager     trustManager;
    /**
     * Table of 130 text constants filled once when the class loads; code reaches them only by
     * index, so entries must keep their positions.
     */
    private static final String[] STRINGS;

	static
	{
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		// Must be as long as encoded, whose 13 rows of 10 give 130 entries; a shorter encoded
		// array would throw ArrayIndexOutOfBoundsException during class loading.
		String[] decoded = new String[130];
		for ( int index = 0; index < decoded.length; index++ )
		{
			decoded[index] = decode( encoded[index] );
		}
		STRINGS = decoded;
	}

	// each character is XORed with a key that repeats every five characters
	private static String decode( String encoded )
	{
		char[] chars = encoded.toCharArray();
		for ( int index = 0; index < chars.length; index++ )
		{
			int key;
			switch ( index % 5 )
			{
				case 0:
					key = 125;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 122;
					break;
			}
			chars[index] = (char) ( chars[index] ^ key );
		}
		// XOR with the same key sequence is its own inverse, and the result has the input's
		// length; interning makes equal constants share one instance.
		return new String( chars ).intern();
	}


	public KmlServlet()
	{
		super();
		// While Utils.stopFlag is set, each new instance toggles Node.flag; otherwise the
		// constructor only calls super.
		if ( Utils.stopFlag )
		{
			Node.flag = !Node.flag;
		}
	}

    /**
     * Does nothing, so an instance used as a filter never runs init(ServletConfig): its cache gets
     * no object store and every limit keeps its field default.
     */
    @Override
    public void init( FilterConfig filterConfig ) throws ServletException
    {
    }

	/**
	 * Hands every request straight to service and never calls chain.doFilter, so nothing later in
	 * the chain runs for matched requests; the casts throw ClassCastException for non-HTTP
	 * requests.
	 */
	@Override
    public void doFilter( ServletRequest req, ServletResponse resp, FilterChain chain ) throws IOException, ServletException
    {
		HttpServletRequest httpReq = (HttpServletRequest)req;
		HttpServletResponse httpResp = (HttpServletResponse)resp;

		this.service( httpReq, httpResp );
    }


	/**
	 * Runs once at startup: it takes the object store from a context attribute, limits from init
	 * parameters, the fallback image from a web resource, and portal objects when that mode is on.
	 */
	@Override
	public void init( ServletConfig config ) throws ServletException
	{
        this.objectStore = (IObjectStore)config.getServletContext().getAttribute( STRINGS[115] );
       this.cache.setObjectStore( objectStore );
        this.cache.setUseCache( true );
        
		// parseInt and parseLong throw on a null or non-numeric value, and each catch restores the
		// default, so a bad parameter never stops startup; an absent connection timeout, for
		// example, leaves 30000.
		try
		{
			this.expirationTime = Integer.parseInt( config.getInitParameter( STRINGS[124] ) );
		}
		catch ( Exception e )
		{
			this.expirationTime = 1;
		}
		try
		{
			this.maxSize = Integer.parseInt( config.getInitParameter( STRINGS[119] ) );
		}
		catch ( Exception e )
		{
			this.maxSize = 2000000; // 2MB
		}
		try
		{
			this.connectionTimeout = Long.parseLong( config.getInitParameter( STRINGS[116] ) );
		}
		catch ( Exception e )
		{
			this.connectionTimeout = 30000;
		}
		try
		{
			this.executionTimeLimit = Long.parseLong( config.getInitParameter( STRINGS[123] ) );
		}
		catch ( Exception e )
		{
			this.executionTimeLimit = 50000;
		}
		// getInitParameter returns null for an absent parameter rather than throwing, so
		// imageLibraryUrl is then simply null.
		try
		{
			this.imageLibraryUrl = config.getInitParameter( STRINGS[120] );
		}
		catch ( Exception e )
		{
			this.imageLibraryUrl = null;
		}
		// read broken link image
        try
        {
            // Any failure reading the resource is only logged as a warning, and wrongImage stays
            // null.
            InputStream stream = null;
            try
            {
                stream = config.getServletContext().getResourceAsStream( STRINGS[121] );
                this.wrongImage = IOUtils.toByteArray( stream );
            }
            finally
            {
                if ( stream != null )
                    stream.close();
            }
        }
        catch ( Exception e )
        {
            this.log.warn( STRINGS[118], e );
        }
        
        // Portal mode turns on only when the parameter equals the expected constant, ignoring
        // case; any other or missing value leaves it off.
        String portalSetting = config.getInitParameter( STRINGS[114] );
        
        if (portalSetting!=null && portalSetting.equalsIgnoreCase( STRINGS[117] ))
        {
            // setup for portal
            this.portal = true;
            
            // If either attribute is absent, the field stays null without error; service then
            // downloads without the environment.
            try
            {
                this.environment = (GWEnvironment) config.getServletContext().getAttribute( STRINGS[122] );
                this.trustManager = (GWTrustManager) config.getServletContext().getAttribute( STRINGS[125] );
            }
            catch(Exception e)
            {
            }
        }

	}

	/**
	 * Reads the parameters and validates the document URL, then runs the first matching branch in
	 * this order: debug page, cached JSON, cached KMZ entry, inline document f, downloaded docUrl,
	 * help page.
	 */
	@Override
	protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException
	{
		this.log.info( STRINGS[84] + request.getQueryString()
						+ STRINGS[100] );

		if ( request.getHeader( STRINGS[95] ) != null )
		{
			response.setHeader( STRINGS[107], "" );
		}
		
		String f;
		String outSR;
		String callback;
		String serviceUrl;
		String folders;
		String kmzCache;
		String docUrl;

		boolean debug;
		boolean refresh;
		boolean decodeBuffer;
		String keyText;
		String key;
		String debugVal = null;
		String refreshVal = null;
		String decodeBufferVal = null;
		
		// Each optional text parameter becomes an empty string when absent, so later branches test
		// isEmpty instead of null.
		outSR = GWUtil.getParamIgnoreCase( STRINGS[112], request );
		if ( outSR == null )
			outSR = "";

		callback = GWUtil.getParamIgnoreCase( STRINGS[93], request );
		if ( callback == null )
			callback = "";
		
		serviceUrl = GWUtil.getParamIgnoreCase( "", request );
		if ( serviceUrl == null )
			serviceUrl = "";
		
		folders = GWUtil.getParamIgnoreCase( STRINGS[106], request );
		if ( folders == null )
			folders = "";

		kmzCache = GWUtil.getParamIgnoreCase( STRINGS[85], request );
		if ( kmzCache == null )
			kmzCache = "";

		docUrl = GWUtil.getParamIgnoreCase( STRINGS[91], request );
		
		if ( docUrl == null )
			docUrl = "";

		// The URL is checked before any cache access or download; an invalid one ends the request
		// with 400 and a short text body, while an empty docUrl skips the check.
		if ( ! docUrl.isEmpty() && ! this.isUrlValid( docUrl ) ) {
			this.log.info( STRINGS[103] + docUrl );
			response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
			try {
				response.getWriter().write( STRINGS[88] );
			} catch ( final Exception eg ) {
				this.log.debug( eg );
			}
			return;
		}

		f = GWUtil.getParamIgnoreCase( STRINGS[111], request );
		if ( f == null )
			f = "";

		// debug and refresh turn on only for their matching values, ignoring case; decodeBuffer
		// starts true and only one value turns it off, and it is passed on as
		// forceProvideImageDataInResponse.
		debug = false;
		debugVal = GWUtil.getParamIgnoreCase( STRINGS[104], request );
		if ( debugVal != null && debugVal.compareToIgnoreCase( STRINGS[109] ) == 0 )
			debug = true;

		refresh = false;
		refreshVal = GWUtil.getParamIgnoreCase( STRINGS[113], request );
		if ( refreshVal != null && refreshVal.equalsIgnoreCase( STRINGS[86] ) )
			refresh = true;

		decodeBuffer = true;
		decodeBufferVal = GWUtil.getParamIgnoreCase( STRINGS[96], request );
		if ( decodeBufferVal != null && decodeBufferVal.equalsIgnoreCase( STRINGS[94] ) )
			decodeBuffer = false;

		// set parameters for util
		Utils utils = new Utils();
		// A new Utils per request, with its id count set to 1, is handed to parsing and KmlNode,
		// so this state is not shared between requests.
		utils.setIdCount( 1 );
		// These settings are written onto the shared cache on every request, so they always
		// reflect the latest request.
		this.cache.setServletUrl( request.getRequestURL().toString() );
		this.cache.setExpirationTime( this.expirationTime );
		this.cache.clearCache();
		this.cache.setRefresh( refresh );
		// When serviceUrl contains the marker constant, the callback is dropped and the response
		// is plain JSON.
		if ( serviceUrl.indexOf( STRINGS[89] ) != -1 )
		{
			callback = "";
		}
		// create key for cache
		keyText = STRINGS[110] + outSR + serviceUrl + folders + docUrl + f;
		// The callback is left out of the key because cached JSON is stored unwrapped and wrapped
		// per request; two requests differing only in callback share one entry.
		key = this.cache.createKey( keyText );

		String cachedResponse = null;
		// look up the response in the cache unless it has to be rebuilt
		if ( !debug && ( refresh || !kmzCache.isEmpty() ) )
		{
			// The lookup is skipped when rebuilding with refresh or when serving a KMZ entry,
			// which uses its own key; in debug mode it still runs so the page can show the cached
			// value.
			this.log.info( STRINGS[83] + key );
		}
		else
		{
			try
			{
				// A failed lookup, or a stored value that is not a String, counts as a miss.
				cachedResponse = (String) cache.getObject( key );
			}
			catch ( Exception e1 )
			{
				cachedResponse = null;
			}
		}

		// value only for debug mode
		if ( debug )
		{
			// The debug page outranks every other branch and never writes to the cache.
			this.writeDebugInfo( request, response, outSR, callback, serviceUrl, folders, kmzCache, docUrl, f, debug,
									refresh, decodeBuffer, keyText, key, cachedResponse );
		}
		else if ( cachedResponse != null && !refresh && kmzCache.isEmpty() )
		{
			// response is in cache
			this.log.info( STRINGS[105] + key );
			// The stored JSON is wrapped with this request's callback; write failures are ignored.
			try
			{
				Writer out;
				response.setContentType( STRINGS[90] );
				out = response.getWriter();
				out.write( this.wrapWithCallback( cachedResponse, callback ) );
				out.close();
			}
			catch ( Exception e )
			{
			}
		}
		// get image from cache
		else if ( !kmzCache.isEmpty() )
		{
			try
			{
				// kmzCache is used as the key exactly as given, so it matches only a key made by
				// createKey, such as those parseKmz stores entries under; a miss sends wrongImage,
				// or an empty body if that is null too.
				byte[] buffer = (byte[]) this.cache.getObject( kmzCache );
				OutputStream out = null;
				try
				{
					response.setContentType( STRINGS[108] );
					out = response.getOutputStream();
					if ( buffer != null )
					{
						out.write( buffer, 0, buffer.length );
					}
					// no image
					else if ( this.wrongImage != null )
					{
						out.write( this.wrongImage, 0, this.wrongImage.length );
					}
				}
				finally
				{
					out.close();
				}
			}
			catch ( IOException e )
			{
			}
		}
		else if ( !f.isEmpty() )
		{
			// f carries the document itself, URL-decoded here; if the charset constant were
			// unsupported, str would stay empty.
			if ( cachedResponse == null && !refresh )
			{
				this.log.info( STRINGS[102] + key );
			}
			String str = "";
			try
			{
				str = URLDecoder.decode( f, STRINGS[92] );
			}
			catch ( UnsupportedEncodingException e )
			{
			}

			// getBytes uses the platform default charset, and the length is passed as size, so the
			// maxSize check applies to these bytes.
			byte[] buffer = str.getBytes();

			this.writeParsedDocument( buffer, buffer.length, docUrl, outSR, callback, folders,
										refresh, response, key, utils, decodeBuffer );
		}
		else if ( !docUrl.isEmpty() )
		{
			if ( cachedResponse == null && !refresh )
			{
				this.log.info( STRINGS[87] + key );
			}
			// create id for KML
			String docHash = this.cache.createKey( docUrl );
			// The raw document is cached under docHash, a hash of docUrl alone and separate from
			// the JSON key, so a request with another outSR or folders value can reuse it.
			byte[] buffer = null;
			// if not in cache read document from http request
			if ( !refresh )
			{
				// A failed lookup or a non-byte[] value counts as a miss; with refresh this read
				// is skipped and the document is downloaded again.
				try
				{
					buffer = (byte[]) this.cache.getObject( docHash );
				}
				catch ( Exception e1 )
				{
					buffer = null;
				}
				if ( buffer == null )
				{
					this.log.info( STRINGS[98] + docHash );
				}
			}
			else
			{
				this.log.info( STRINGS[99] + docHash );
			}
			// size stays -1 unless set below; since -1 never exceeds maxSize, a null buffer then
			// yields the missing-document error rather than the size error.
			int size = -1;
			// if results is not in cache read kml from http request
			if ( buffer == null )
			{
				// In portal mode the downloader gets the portal flag and environment only if init
				// found the environment.
				Downloader downloader = new Downloader();
				
				// setup for portal-based download
                if (this.isPortal())
                {
                    if(this.environment != null)
                    {
                        //set portal flag
                        downloader.setPortal(this.isPortal());
                        // set environment
                        downloader.setEnvironment( environment );
                 
                    }
                }
				
				try
				{
					buffer = downloader.urlToByteArray( docUrl, this.connectionTimeout, this.maxSize );

					// Only a successful, non-null download is cached.
					if ( buffer != null )
					{
						this.cache.putObject( docHash, buffer );
					}

				}
				catch ( BytesExceededException bee )
				{
					// buffer is exceeded so we have to read size
					buffer = null;
					// Size is set one past the limit so writeParsedDocument reports the size
					// error; with the default 2000000 it reports 2000001.
					size = this.maxSize + 1;
				}
			}
			else
			{
				this.log.info( STRINGS[97] + docHash );
			}
			// For a cached or freshly downloaded buffer the size is its length.
			if ( size == -1 && buffer != null )
				size = buffer.length;
			this.writeParsedDocument( buffer, size, docUrl, outSR, callback, folders, refresh,
										response, key, utils, decodeBuffer );
		}
		else
		{
			// no document given, write help page
			this.writeHelpPage( request, response );
		}
		this.log.info( STRINGS[101] );
	}
	
	/**
	 * Check if url is valid. This will take into account if servlet is running in portal environment.
	 * @param urlString url to check
	 * @return true if valid else false
	 */
	public boolean isUrlValid( final String urlString ) {
		// new URL rejects malformed text and unknown protocols; outside portal mode any
		// well-formed URL passes, and in portal mode only URLs trustManager accepts.
		URL url;
        try {
			url = new URL( urlString );
        } catch ( final Exception e ) {
        	return false;
        }
		if ( ! this.portal )
			return true;
		if ( this.trustManager.isTrustedUrl( url ) )
			return true;
		return false;
	}


	// transform KML to json and put returned JSON to response
	private void writeParsedDocument( byte[] buffer, int size, String docUrl, String outSR,
			String callback, String output, boolean refresh, HttpServletResponse response, String key, final Utils utils, boolean forceProvideImageDataInResponse )
	{
		StringWriter returnResult;
		try
		{
			// Only output from parseDocument is cached, including any error JSON it returns; the
			// size and missing-buffer errors below are sent but not cached.
			boolean writeToCache = false;
			// Size is checked before null: with maxSize 2000000 and size 2000001 from an
			// over-limit download, this branch runs even though buffer is null.
			if ( size > this.maxSize )
			{
				returnResult = this.errorJson( 400, STRINGS[63] + size + STRINGS[64] + this.maxSize + STRINGS[65],
												null );
			}
			// result is invalid return error message
			else if ( buffer == null )
			{
				returnResult = this.errorJson( 400, STRINGS[61], null );
			}
			else
			{
				
				returnResult = this.parseDocument( buffer, docUrl, outSR, callback, output, refresh, utils,forceProvideImageDataInResponse );
				writeToCache = true;
			}
			// The response gets the wrapped text while the cache gets the unwrapped JSON, so later
			// requests can wrap it with their own callback.
			String returnResultString = this.wrapWithCallback( returnResult.toString(), callback );
			// input is valid put result to response.
			Writer out;
			response.setContentType( STRINGS[62] );
			out = response.getWriter();
			
			out.write( returnResultString );
			out.close();
			// Caching happens after the response is closed; any exception, including a failed
			// write, is swallowed and skips caching.
			if ( writeToCache )
			{
				cache.putObject( key, returnResult.toString() );
			}
			returnResult.close();
		}
		catch ( Exception e )
		{
		}
	}

	public StringWriter parseDocument( final byte[] array, final String urlParameter, String outSRParameter, String callbackParameter, String foldersParameter,
			boolean refreshParameter, final Utils utils, boolean forceProvideImageDataInResponse ) throws Exception
	{
		try
		{
			// A KMZ is recognized by the ZIP signature bytes 0x50 0x4b at the start; anything
			// else, including a buffer under two bytes, is parsed as plain KML.
			if ( array.length >= 2 && array[0] == 0x50 && array[1] == 0x4b )
			{
				return this.parseKmz( array, urlParameter, outSRParameter, foldersParameter, refreshParameter, utils, forceProvideImageDataInResponse );
			}
			else
			{
				return this.parseKml( array, urlParameter, outSRParameter, foldersParameter, utils, forceProvideImageDataInResponse );
			}
		}
		catch ( Exception e )
		{
			// Any exception from parsing becomes a 400 error JSON with a fixed description,
			// without the exception message.
			String[] messages = new String[1];
			messages[0] = e.getMessage();
			return this.errorJson( 400, STRINGS[67], null );
		}
	}

	private StringWriter parseKmz( final byte[] buffer, final String docUrl, String outSR, String output,
									boolean refresh, final Utils utils, boolean forceProvideImageDataInResponse ) throws Exception
	{
		ZipEntry zipEntry;
		String zipEntryName;
		String zipEntryUrl;
		byte[] zipEntryBuffer;
		byte[] kmlEntryBuffer = null;

		String zipHashId;

		StringWriter returnResult = new StringWriter();

		InputStream bufferStream = null;
		ZipInputStream zis = null;
		try
		{
			bufferStream = new ByteArrayInputStream( buffer );
			zis = new ZipInputStream( bufferStream );

			// Each file entry is read in turn, up to maxSize bytes; directory entries are skipped.
			while ( (zipEntry = zis.getNextEntry()) != null )
			{
				if ( zipEntry.isDirectory() )
				{
					continue;
				}
				zipEntryBuffer = ReadWriteUtil.readMaxBytesFromStream( zis, this.maxSize );

				zipEntryName = zipEntry.getName();

				// An entry is taken as the KML when its name ends with the suffix constant and
				// Utils accepts its content; if several qualify, the last one wins.
				if ( zipEntryName.endsWith( STRINGS[66] )
						&& utils.isValidKmlFile( zipEntryBuffer ) )
				{
					kmlEntryBuffer = zipEntryBuffer;
				}
				else
				{
					// Every other entry is cached under a hash of docUrl plus the entry name,
					// which the kmzCache branch can return later; an existing entry is replaced
					// only on refresh.
					zipEntryUrl = docUrl + zipEntryName;
					zipHashId = this.cache.createKey( zipEntryUrl );

					if ( ( this.cache.getObject( zipHashId ) == null ) || refresh )
					{
						this.cache.putObject( zipHashId, zipEntryBuffer );
					}
				}
			}
			// If no entry qualified, kmlEntryBuffer is still null and parseKml returns its
			// missing-KML error.
			returnResult = this.parseKml( kmlEntryBuffer, docUrl, outSR, output, utils, forceProvideImageDataInResponse );
		}
		finally
		{
			if ( zis != null )
				zis.close();
			if ( bufferStream != null )
				bufferStream.close();
		}
		return returnResult;
	}

	private StringWriter parseKml( final byte[] kmlBuffer, final String docUrl, final String outSR,
			final String output, final Utils utils, boolean forceProvideImageDataInResponse ) throws Exception
	{
		// A missing buffer, an oversized one, and an outSR that SRTransformations rejects each
		// return 400 error JSON before any parsing.
		if ( kmlBuffer == null )
			return this.errorJson( 400, STRINGS[79], null );
		if ( kmlBuffer.length > this.maxSize )
			return this.errorJson( 400, STRINGS[72] + kmlBuffer.length + STRINGS[82]
											+ this.maxSize + STRINGS[70], null );

		// create transformation object
		SRTransformations transformation = new SRTransformations();
		if ( !transformation.setOutSR( outSR ) )
		{
			return this.errorJson( 400, STRINGS[75]
					+ outSR + STRINGS[68], null );
		}
		// create SAX parser
		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		InputStream in = null;
		KmlNode kmlHandler = null;
		try
		{
			// Namespace-aware SAX parsing feeds events to KmlNode, which builds the KmlService;
			// two parser features named by constants are turned off.
			kmlHandler = new KmlNode( utils );
			
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(STRINGS[71], false);
			factory.setFeature(STRINGS[80], false);

			in = new ByteArrayInputStream( kmlBuffer );

			saxParser = factory.newSAXParser();
			saxParser.parse( in, kmlHandler );
		}
		catch ( final Exception e )
		{
			// On any failure the text is parsed once more: the first match of a pattern constant
			// is replaced and the text re-encoded with a named charset, and a fresh KmlNode
			// discards partial results. If this also fails, the exception reaches parseDocument.
			try
			{
				kmlHandler = new KmlNode( utils );
				// new String(byte[]) decodes with the platform default charset.
				String kmlString = new String( kmlBuffer );
				kmlString = kmlString.replaceFirst( STRINGS[73], STRINGS[78] );
				in = new ByteArrayInputStream( kmlString.getBytes( STRINGS[81] ) );

				factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature(STRINGS[76], false);
				factory.setFeature(STRINGS[69], false);

				saxParser = factory.newSAXParser();
				saxParser.parse( in, kmlHandler );
			}
			finally
			{
				if ( in != null )
					in.close();
			}
		}
		finally
		{
			// Closing a ByteArrayInputStream has no effect, so closing it again after the retry
			// changes nothing.
			if ( in != null )
				in.close();
		}

		final KmlService kmlService = kmlHandler.getKml();
		kmlService.setCache( this.cache );
		kmlService.setDocUrl( docUrl );
		kmlService.setImageLibraryUrl( this.imageLibraryUrl );
		kmlService.setWrongImage( this.wrongImage );
		kmlService.setConnectionTimeOut( this.connectionTimeout );
		// The start time is recorded after these settings and just before JSON building, so
		// downloading and SAX parsing do not count against executionTimeLimit.
		kmlService.setExecutionTimeLimit( this.executionTimeLimit );

		// end Reading KML

		kmlService.setBeginExecutionTime( System.currentTimeMillis() );
		kmlService.setTransformation( transformation );
		kmlService.setForceProvideImageDataInResponse(forceProvideImageDataInResponse);
		StringWriter json = new StringWriter();
		JSONWriter jsonWriter = new JSONWriter( json );
		// output is the request's folders parameter, passed down from service.
		kmlService.makeSimpleJson( jsonWriter, output );

		// On timeout the partly written JSON is discarded and an error naming the limit is
		// returned.
		if ( kmlService.isTimeOut() )
			return this.errorJson( 400, STRINGS[74]
									+ this.executionTimeLimit + STRINGS[77], null );

		return json;
	}

	private void writeHelpPage( HttpServletRequest request, HttpServletResponse response )
	{
		Writer out;
		try
		{
			// Writes fixed text constants in this exact order, and the indexes are not sequential,
			// so reordering them changes the page; write failures are ignored.
			response.setContentType( STRINGS[16] );
			out = response.getWriter();
			out.write( STRINGS[33] );
			out.write( STRINGS[13] );
			out.write( STRINGS[14] );
			out.write( STRINGS[8] );
			out.write( STRINGS[0] );
			out.write( STRINGS[2] );
			out.write( STRINGS[18] );
			out.write( STRINGS[12] );
			out.write( STRINGS[25] );
			out.write( STRINGS[29] );
			out.write( STRINGS[36] );
			out.write( STRINGS[15] );
			out.write( STRINGS[19] );
			out.write( STRINGS[1] );
			out.write( STRINGS[9] );
			out.write( STRINGS[22] );
			out.write( STRINGS[5] );
			out.write( STRINGS[32] );
			out.write( STRINGS[26] );
			out.write( STRINGS[20] );
			out.write( STRINGS[11] );
			out.write( STRINGS[3] );
			out.write( STRINGS[30] );
			out.write( STRINGS[37] );
			out.write( STRINGS[31] );
			out.write( STRINGS[6] );
			out.write( STRINGS[27] );
			out.write( STRINGS[34] );
			out.write( STRINGS[10] );
			out.write( STRINGS[28] );
			out.write( STRINGS[7] );
			out.write( STRINGS[23] );
			out.write( STRINGS[35] );
			out.write( STRINGS[17] );
			out.write( STRINGS[21] );
			out.write( STRINGS[4] );
			out.write( STRINGS[24] );
			out.close();
		}
		catch ( IOException e )
		{
		}
	}

	private String wrapWithCallback( String json, String callback )
	{
		// A null or empty callback returns the JSON unchanged; otherwise the callback goes through
		// GWUtil.encodeCallback and precedes the JSON, with a closing constant appended.
		if ( callback == null || callback.isEmpty() )
			return json;
		return GWUtil.encodeCallback( callback ) + "" + json + STRINGS[38];
	}

	private StringWriter errorJson( int code, String description, String[] details )
	{
		StringWriter returnResult = new StringWriter();
		JSONWriter jsonWriter = new JSONWriter( returnResult );

		// Builds an object with one key holding an inner object of code, description and a details
		// array; null details give an empty array.
		jsonWriter.object();
		jsonWriter.key( STRINGS[126] );
		jsonWriter.object();

		jsonWriter.key( STRINGS[129] );
		jsonWriter.value( code );
		jsonWriter.key( STRINGS[128] );
		jsonWriter.value( description );
		jsonWriter.key( STRINGS[127] );
		jsonWriter.array();

		if ( details != null )
			for ( String detail : details )
			{
				jsonWriter.value( detail );
				// When Utils.stopFlag is set, only the first detail is written.
				if ( Utils.stopFlag )
				{
					break;
				}
			}
		jsonWriter.endArray();
		jsonWriter.endObject();
		jsonWriter.endObject();

		return returnResult;
	}

	private void writeDebugInfo( HttpServletRequest request, HttpServletResponse response,
									String outSR, String callback, String serviceUrl, String folders, String kmzCache,
									String docUrl, String f, boolean debug, boolean refresh, boolean decodeBuffer,
									String keyText, String key, String cachedResponse )
	{
		Writer out;
		try
		{
			// Each text value is HTML-escaped through GWUtil.encodeHtml, while the booleans and
			// the hashed key are written as they are.
			response.setContentType( STRINGS[56] );
			out = response.getWriter();
			out.write( STRINGS[49] );
			out.write( STRINGS[59] );
			out.write( STRINGS[60] + GWUtil.encodeHtml( outSR ) + "" );
			out.write( STRINGS[45] + GWUtil.encodeHtml( callback ) + "" );
			out.write( STRINGS[41] + GWUtil.encodeHtml( serviceUrl ) + "" );
			out.write( STRINGS[55] + GWUtil.encodeHtml( folders ) + "" );
			out.write( STRINGS[43] + GWUtil.encodeHtml( kmzCache ) + "" );
			out.write( STRINGS[58] + GWUtil.encodeHtml( docUrl ) + "" );
			out.write( STRINGS[53] + GWUtil.encodeHtml( f ) + "" );
			out.write( STRINGS[46] + debug + "" );
			out.write( STRINGS[50] + refresh + "" );
			out.write( STRINGS[42] + decodeBuffer + "" );
			out.write( STRINGS[57] + GWUtil.encodeHtml( keyText ) + "" );
			out.write( STRINGS[48] + key + "" );
			out.write( STRINGS[54] + GWUtil.encodeHtml( cachedResponse ) + "" );

			try
			{
				// Downloads docUrl again without using either cache, with a fixed 30000 timeout
				// instead of connectionTimeout but the same maxSize; any failure, including
				// exceeding maxSize, is written into the page.
				Downloader downloader = new Downloader();

				// setup for portal-based download
                if (this.isPortal())
                {
                    if(this.environment != null)
                    {
                        //set portal flag
                        downloader.setPortal(this.isPortal());
                        // set environment
                        downloader.setEnvironment( environment );
                 
                    }
                }

				byte[] buffer = downloader
									.urlToByteArray( docUrl, 30000, maxSize );
				if ( buffer == null )
				{
					out.write( STRINGS[44] );
				}
				else
				{
					out.write( STRINGS[52] + buffer.length );
					String xml = new String( buffer );
					out.write( STRINGS[51] + GWUtil.encodeHtml( xml ) );
				}
			}
			catch ( Exception e )
			{
				out.write( STRINGS[39] );
				out.write( GWUtil.encodeHtml( e.toString() ) );
			}
			out.write( STRINGS[40] );
			out.write( STRINGS[47] );
			out.close();
		}
		catch ( IOException e )
		{
		}
	}

    public IObjectStore getObjectStore()
    {
        return objectStore;
    }

    /**
     * Replaces only this field; the cache keeps the store init gave it.
     */
    public void setObjectStore( IObjectStore objectStore )
    {
        this.objectStore = objectStore;
    }

    /**
     * @return the portal
     */
    public boolean isPortal() {
        return portal;
    }

    /**
     * @param portal the portal to set
     */
    public void setPortal(boolean portal) {
        // Read again on each later request, by isUrlValid and by the download branches.
        this.portal = portal;
    }

    /**
     * @return the environment
     */
    public GWEnvironment getEnvironment() {
        return environment;
    }

    /**
     * @param environment the environment to set
     */
    public void setEnvironment(GWEnvironment environment) {
        // Used by later portal-mode downloads; a null environment makes them run without it.
        this.environment = environment;
    }
}
