/*
 * Serves an HTTP endpoint, usable as a servlet or a filter, that fetches a remote feed by URL,
 * parses it with SAX into a RootNode and returns it as JSON through RssWriter, optionally preceded
 * by an encoded callback and followed by a closing string. init reads shared services (object
 * store, downloader, environment, trust manager) from servlet context attributes and reads size,
 * time and expiry limits from init parameters. service then takes one of four paths: write a
 * stored image, write bytes stored under a cache key, download and convert a URL, or write a help
 * page. Downloaded bytes go into a Cache keyed by URL and are reused unless the refresh parameter
 * is set. Parameter names, attribute names and messages are looked up through decode, which lazily
 * builds strings from a static table.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWFormat;
import com.esri.gw.GWPortalType;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.tools.kml.Cache;
import com.esri.gw.tools.kml.GWDownloader;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.BytesExceededException;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONWriter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RssServlet extends HttpServlet implements Filter {

    private static final long serialVersionUID = 1L;
    /**
     * A single Cache shared by every request this object serves. service resets its servlet URL,
     * expiration time, contents and refresh flag on each call, and init switches its useCache flag
     * off.
     */
    private final com.esri.gw.tools.kml.Cache    cache = new com.esri.gw.tools.kml.Cache();
    /**
     * These defaults match the fallback values init assigns when an init parameter is missing or
     * not a number, so a failed parse leaves the same limits as no configuration at all.
     */
    private int                                  expirationTime = 1;
    /**
     * Size cap in bytes. It is passed to the downloader, and convertFeedToJson compares it with
     * the reported feed size.
     */
    private int                                  maxBytes = 2000000;
    private long                                 downloadTimeout = 30000L;
    private final Log                            log = LogFactory.getLog(RssServlet.class);
    /**
     * Image bytes loaded from a classpath resource in init. The field stays null if loading fails,
     * and the image-writing paths then write no body.
     */
    private byte[]                               fallbackImageBytes = null;
    private byte[]                               defaultImageBytes = null;
    /**
     * Base64 text of defaultImageBytes, handed to RssWriter for every converted feed. It stays
     * null when the default image could not be read.
     */
    private String                               defaultImageBASE64 = null;
    private GWDownloader                         downloader;
    private IObjectStore                         objectStore;
    /**
     * Set in init from the environment's portal type. When true, isUrlValid accepts only URLs the
     * trust manager reports as trusted.
     */
    private boolean                              onPremises = false;
    private GWEnvironment                        environment;
    private GWTrustManager                       trustManager;
    /**
     * Both values are passed to GWUtil.addCacheControlHeadersForUtilityServerRequests on every
     * request. cacheMaxAge keeps 30 unless the context attribute parses as an integer.
     */
    private String                               cacheControl = null;
    private int                                  cacheMaxAge = 30;
    // encoded string table, entries are decoded on first use by decode(int, int)
    private static final String[]                encodedStrings;
    /**
     * Memo for decode. It has the same 87 slots as encodedStrings, and each slot is filled the
     * first time that index is requested.
     */
    private static final String[]                decodedStrings;

    static {
        // Builds the encoded table. It reads chunks from a data string, XORs each character with a
        // key, interns the result and stores it in the next slot, so a string's slot is its
        // position in the chunk sequence.
        String[] table = new String[87];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk is 6 characters long. After that, each chunk's length is read from the
        // character that follows the previous chunk.
        int chunkLength = 6;
        int mask = 15;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int offset;
                switch (k % 7) {
                    case 0: offset = 105; break;
                    case 1: offset = 31; break;
                    case 2: offset = 50; break;
                    case 3: offset = 71; break;
                    case 4: offset = 94; break;
                    case 5: offset = 125; break;
                    default: offset = 112; break;
                }
                // The key for position k is mask XOR one of seven offsets, chosen by k modulo 7.
                // For example, with mask 15 at k = 0 the key is 15 ^ 105 = 102, and k = 7 uses the
                // same offset 105 again.
                chars[k] = (char) (chars[k] ^ (mask ^ offset));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            // Skips past the chunk. pos then points at the length character for the next chunk, or
            // at the end of the data.
            pos += chunkLength;
            if (pos < dataLength) {
                // the character after each chunk holds the length of the next one
                chunkLength = data.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                // When the first data string is used up, the loop switches once to a second block
                // with mask 107 and an initial chunk length of 2. pos is reset to -1 so the pos++
                // at the top of the loop starts at 0. The lastBlock flag makes the next end of
                // data leave the loop.
                data = "";
                dataLength = "".length();
                chunkLength = 2;
                mask = 107;
                lastBlock = true;
                pos = -1;
            }
        }
        // Both arrays are sized 87, so every slot that decode computes must fall in 0 to 86.
        encodedStrings = table;
        decodedStrings = new String[87];
    }



    /* (non-Javadoc)
     * @see jakarta.servlet.Filter#doFilter(jakarta.servlet.ServletRequest, jakarta.servlet.ServletResponse, jakarta.servlet.FilterChain)
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Handles the request directly and never calls chain.doFilter, so a request matched by
        // this filter goes no further down the chain.
        service((HttpServletRequest) request, (HttpServletResponse) response);
    }



    /* (non-Javadoc)
     * @see jakarta.servlet.Filter#init(jakarta.servlet.FilterConfig)
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
    }



    /* (non-Javadoc)
     * @see jakarta.servlet.GenericServlet#init(jakarta.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        // The object store and the downloader are shared objects placed in the servlet context
        // under names from the string table. The cache is given the object store before any
        // request uses it.
        objectStore = (IObjectStore) config.getServletContext().getAttribute(decode(-2110, -10016));
        cache.setObjectStore(objectStore);
        cache.setUseCache(false);
        downloader = (GWDownloader) config.getServletContext().getAttribute(decode(-2056, 25078));
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing init parameter
            // also lands in the catch and restores the default.
            expirationTime = Integer.parseInt(config.getInitParameter(decode(-2059, 21247)));
        } catch (Exception e) {
            expirationTime = 1;
        }
        try {
            maxBytes = Integer.parseInt(config.getInitParameter(decode(-2074, -9176)));
        } catch (Exception e) {
            maxBytes = 2000000;
        }
        try {
            downloadTimeout = Long.parseLong(config.getInitParameter(decode(-2111, -16573)));
        } catch (Exception e) {
            downloadTimeout = 30000L;
        }
        try {
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(decode(-2080, -12003));
                // Each image is read fully into memory once at startup. Any failure, including a
                // missing resource, is logged as a warning and leaves the field null instead of
                // stopping init.
                fallbackImageBytes = IOUtils.toByteArray(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            log.warn(decode(-2099, 24005), e);
        }
        try {
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(decode(-2061, 22367));
                defaultImageBytes = IOUtils.toByteArray(is);
                if (defaultImageBytes != null) {
                    // The Base64 form is computed only once, here, and is reused for every feed
                    // conversion.
                    defaultImageBASE64 = new String(new Base64().encode(defaultImageBytes));
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            log.warn(decode(-2068, 28793), e);
        }
        cacheControl = (String) config.getServletContext().getAttribute(decode(-2118, 10705));
        String maxAgeParam = (String) config.getServletContext().getAttribute(decode(-2096, -16854));
        // The max-age attribute is optional. An empty or non-numeric value keeps the default of
        // 30.
        if (!GWUtil.isEmpty(maxAgeParam)) {
            try {
                cacheMaxAge = Integer.parseInt(maxAgeParam);
            } catch (NumberFormatException nfex) {
            }
        }
        environment = (GWEnvironment) config.getServletContext().getAttribute(decode(-2127, 10014));
        trustManager = (GWTrustManager) config.getServletContext().getAttribute(decode(-2126, 16009));
        // A missing environment counts as not on premises. Note that service still reads the
        // environment on every request.
        onPremises = environment != null && environment.getPortalType() == GWPortalType.ONPREMISES;
    }



    /* (non-Javadoc)
     * @see jakarta.servlet.http.HttpServlet#service(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse)
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        boolean enabled = true;
        // Tools are enabled by default. A non-empty system property switches them off unless it
        // reads "true" ignoring case; for example, "yes" gives Boolean.valueOf false and the
        // request is rejected as unavailable.
        String utilityToolsEnabled = environment.getSystemProperty(decode(-2114, 14150));
        if (utilityToolsEnabled != null && !utilityToolsEnabled.isEmpty()) {
            enabled = Boolean.valueOf(utilityToolsEnabled);
        }
        if (!enabled) {
            GWMacros.throwServiceUnavailable(decode(-2092, -19900), Messages.getString(decode(-2120, -13159)));
        }
        log.info(decode(-2051, -14672) + req.getQueryString() + decode(-2135, -17977));
        // If the request carries a particular header, a response header is set with an empty
        // value. Both header names come from the string table.
        if (req.getHeader(decode(-2065, 22164)) != null) {
            resp.setHeader(decode(-2116, 15185), "");
        }
        String outSR = GWUtil.getParamIgnoreCase(decode(-2054, 895), req);
        if (outSR == null) {
            outSR = "";
        }
        String callback = GWUtil.getParamIgnoreCase(decode(-2103, -26233), req);
        if (callback == null) {
            callback = "";
        }
        String f = GWUtil.getParamIgnoreCase("", req);
        if (f == null) {
            f = "";
        }
        String cachekey = GWUtil.getParamIgnoreCase(decode(-2119, 5300), req);
        if (cachekey == null) {
            cachekey = "";
        }
        String url = GWUtil.getParamIgnoreCase(decode(-2104, 5639), req);
        if (url == null) {
            url = "";
        }
        boolean refresh = false;
        String doNotUseCache = GWUtil.getParamIgnoreCase(decode(-2129, -17966), req);
        // The refresh flag turns on only for one specific parameter value, compared ignoring case.
        // With refresh on, the cache lookup for a URL is skipped and the download always happens.
        if ((doNotUseCache != null) && doNotUseCache.equalsIgnoreCase(decode(-2076, -29586))) {
            refresh = true;
        }
        boolean isFallbackImageRequest = false;
        String fallbackImagePrm = GWUtil.getParamIgnoreCase(decode(-2113, 29651), req);
        if ((fallbackImagePrm != null) && fallbackImagePrm.equalsIgnoreCase(decode(-2117, 15245))) {
            isFallbackImageRequest = true;
        }
        String requestAsString = req.getRequestURL().toString();
        // Per-request cache setup. It records the current request URL, reapplies the configured
        // expiration time and refresh flag, and clears the cache before any lookup.
        cache.setServletUrl(requestAsString);
        cache.setExpirationTime(expirationTime);
        cache.clearCache();
        cache.setRefresh(refresh);
        GWFormat format = GWFormat.getFormat(f);
        // The callback is dropped for JSON format, or when the format text contains a given
        // substring. In those cases the response body is written without the callback prefix and
        // suffix.
        if (format == GWFormat.json || f.indexOf(decode(-2075, 22749)) != -1) {
            callback = "";
        }
        // With the service directory disabled, an html format is forced to json. The help-page
        // branch below then reaches throwInvalidFormatHE instead of writing HTML.
        if (environment.isServiceDirectoryDisabled() && (f == null || format == GWFormat.html)) {
            format = GWFormat.json;
        }
        // Cache-control headers are added before any branch writes a body, because headers set
        // after the response is committed would be ignored.
        GWUtil.addCacheControlHeadersForUtilityServerRequests(req, resp, cacheControl, cacheMaxAge);
        // Image request: the default image is preferred over the fallback image. If neither loaded
        // in init, only the content type is sent.
        if (isFallbackImageRequest) {
            try {
                OutputStream main = null;
                try {
                    resp.setContentType(decode(-2079, 26921));
                    main = resp.getOutputStream();
                    if (defaultImageBytes != null) {
                        main.write(defaultImageBytes, 0, defaultImageBytes.length);
                    } else if (fallbackImageBytes != null) {
                        main.write(fallbackImageBytes, 0, fallbackImageBytes.length);
                    }
                } finally {
                    main.close();
                }
            } catch (IOException e1) {
            }
        } else {
            // A supplied cache key takes priority over a url parameter. The stored bytes are
            // written as they are, or the fallback image is written if nothing is stored under
            // that key.
            if (!cachekey.isEmpty()) {
                byte[] cachedRSS = (byte[]) cache.getObject(cachekey);
                try {
                    OutputStream main = null;
                    try {
                        resp.setContentType(decode(-2123, -3815));
                        main = resp.getOutputStream();
                        if (cachedRSS != null) {
                            main.write(cachedRSS, 0, cachedRSS.length);
                        } else if (fallbackImageBytes != null) {
                            main.write(fallbackImageBytes, 0, fallbackImageBytes.length);
                        }
                    } finally {
                        main.close();
                    }
                } catch (IOException e1) {
                }
            } else if (!url.isEmpty()) {
                // An unparsable URL, or an untrusted one on premises, gets a 400 status and a
                // fixed message. The method returns before the cache or the downloader is touched.
                if (!isUrlValid(url)) {
                    log.info(decode(-2053, 12904) + url);
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    try {
                        resp.getWriter().write(decode(-2131, 8726));
                    } catch (Exception ex) {
                        log.debug(ex);
                    }
                    return;
                }
                // Cache entries for feeds are keyed by URL, so repeated requests for the same feed
                // share one stored download until refresh is requested.
                String cachekeyTemp = cache.createKey(url); // create cachekey based on url
                Writer out = null;
                int maxBytesExceeded = -1;
                String[] details = new String[1];
                byte[] inputRSS = null;
                // details is a one-element array whose entry is null. It is passed as the detail
                // list only when no feed was obtained.
                if (!refresh) {
                    inputRSS = (byte[]) cache.getObject(cachekeyTemp);
                }
                if (inputRSS == null) { // no cached items
                    try {
                        // The downloader enforces downloadTimeout and maxBytes. Only a successful
                        // non-null result is stored in the cache, so failed downloads are retried
                        // on the next request.
                        inputRSS = downloader.urlToByteArray(url, downloadTimeout, maxBytes);
                    } catch (BytesExceededException bytesEx) {
                        inputRSS = null;
                        // maxBytes + 1 marks an oversize download. With the default cap of 2000000
                        // this gives 2000001, which convertFeedToJson detects as greater than the
                        // cap.
                        maxBytesExceeded = maxBytes + 1;
                    }
                    if (inputRSS != null) {
                        cache.putObject(cachekeyTemp, inputRSS);
                    }
                }
                try {
                    StringWriter rssJson = null;
                    // A null feed with no size marker means the download produced nothing. This
                    // builds a 400 error JSON directly, without attempting any parsing.
                    if (inputRSS == null && maxBytesExceeded == -1) {
                        rssJson = buildErrorJson(HttpServletResponse.SC_BAD_REQUEST, decode(-2078, -11174), details);
                    } else {
                        if (maxBytesExceeded == -1 && inputRSS != null) {
                            // For a real feed, the marker becomes the actual byte count. For
                            // example, a 1500-byte feed passes 1500, which is not above maxBytes,
                            // so conversion proceeds.
                            maxBytesExceeded = inputRSS.length;
                        }
                        rssJson = renderFeed(inputRSS, maxBytesExceeded, requestAsString, url, outSR, callback, refresh);
                    }
                    resp.setContentType(decode(-2050, -21054));
                    out = resp.getWriter();
                    // When a callback remains, the JSON is written between the encoded callback
                    // text and a closing string from the table.
                    if (!callback.isEmpty()) {
                        out.write(GWUtil.encodeCallback(callback) + "");
                    }
                    out.write(rssJson.toString());
                    if (!callback.isEmpty()) {
                        out.write(decode(-2088, -8941));
                    }
                    out.close();
                    rssJson.close();
                } catch (Exception e) {
                }
            } else {
                // With no cache key and no url, a help page is written. This happens only when the
                // service directory is enabled and the format is not json; otherwise an
                // invalid-format error is thrown.
                if (!environment.isServiceDirectoryDisabled() && format != GWFormat.json) {
                    writeHelpPage(req, resp);
                } else {
                    GWMacros.throwInvalidFormatHE(GWFormat.html, format);
                }
            }
        }
        log.info(decode(-2081, -9620));
    }



    /** Check whether input URL is valid or not.
     * 
     * @param url URL string to check. 
     * @return true if it is a valid URL, false otherwise.
     */
    public boolean isUrlValid(String url) {
        // A string that the URL constructor rejects, for example one with no protocol, makes the
        // method return false right away.
        URL urlAux = null;
        try {
            urlAux = new URL(url);
        } catch (Exception e) {
            return false; //URL is not valid
        }
        // Off premises, any parsable URL is accepted. On premises, the trust manager has the final
        // say, and a URL it does not trust falls through to false.
        if (onPremises) {
            if (trustManager.isTrustedUrl(urlAux)) {
                return true; //URL is valid
            }
        } else {
            return true; //URL is valid
        }
        return false; //URL is not valid
    }



    /**
     * Turns any exception from conversion, including a failed second parse attempt, into a 400
     * error JSON. The exception message becomes the single detail entry, or a fixed text is used
     * when the message is null.
     */
    @SuppressWarnings("unused")
    private StringWriter renderFeed(byte[] inputFeed, int maxBytesExceeded, String servletUrl, String url, String outSR, String callback, boolean refresh) throws Exception {
        try {
            return convertFeedToJson(inputFeed, maxBytesExceeded, servletUrl, url, outSR);
        } catch (Exception e) {
            String errrorMessage = null;
            String errMessage = e.getMessage();
            if (errMessage != null) {
                errrorMessage = errMessage;
            } else {
                errrorMessage = decode(-2112, -10326);
            }
            return buildErrorJson(HttpServletResponse.SC_BAD_REQUEST, decode(-2066, 18517), new String[]{errrorMessage});
        }
    }



    /**
     * Checks run in this order before parsing: size, then a missing feed, then output spatial
     * reference. Each check returns an error JSON instead of throwing. Parsing fills a RootNode,
     * which RssWriter then serialises through a JSONWriter into the returned StringWriter.
     */
    private StringWriter convertFeedToJson(byte[] inputFeed, int maxBytesExceeded, String servletUrl, String url, String outSR) throws Exception {
        //convert feed to json
        if (maxBytesExceeded > maxBytes) {
            // The error message includes both numbers, for example 2000001 and 2000000 for an
            // oversize download with the default cap.
            return buildErrorJson(HttpServletResponse.SC_BAD_REQUEST, decode(-2100, -2725) + maxBytesExceeded + decode(-2106, -32540) + maxBytes + decode(-2087, -2099), null);
        }
        if (inputFeed == null) {
            return buildErrorJson(HttpServletResponse.SC_BAD_REQUEST, decode(-2125, -18645), null);
        }
        SRTransformations srTransform = new SRTransformations();
        // SRTransformations rejects an unknown outSR here, before any parsing happens. The same
        // instance is later given to RssWriter to transform output coordinates.
        boolean okOutSR = srTransform.setOutSR(outSR);
        if (!okOutSR) {
            return buildErrorJson(HttpServletResponse.SC_BAD_REQUEST, decode(-2062, 15080) + outSR + decode(-2084, -22981), null);
        }
        InputStream inputStream = null;
        RootNode root = null;
        SAXParserFactory factory;
        SAXParser parser;
        // First attempt: parse the raw bytes as they are. The factory is set up with four features
        // from the string table, with validation and XInclude turned off.
        try { // FIRST: try to parse as is
            root = new RootNode();
            inputStream = new ByteArrayInputStream(inputFeed);
            factory = SAXParserFactory.newInstance();
            factory.setFeature(decode(-2122, 13176), false);
            factory.setFeature(decode(-2049, -9327), false);
            factory.setValidating(false);
            factory.setXIncludeAware(false);
            factory.setFeature(decode(-2105, -18496), true);
            factory.setFeature(decode(-2089, -9928), false);
            parser = factory.newSAXParser();
            parser.parse(inputStream, root);
        } catch (Exception e) { // SECOND: rewrite the input and parse again
            root = new RootNode();
            // Second attempt, made on any first-attempt failure: the bytes are decoded with the
            // platform default charset, the first match of a pattern is replaced, and the text is
            // re-encoded with a named charset. A fresh RootNode is used so nothing from the failed
            // parse carries over.
            String inputStringXML = new String(inputFeed).replaceFirst(decode(-2082, 31068), decode(-2060, -15025));
            inputStream = new ByteArrayInputStream(inputStringXML.getBytes(decode(-2095, 13561)));
            factory = SAXParserFactory.newInstance();
            factory.setFeature(decode(-2128, 6860), false);
            factory.setFeature(decode(-2063, -24942), false);
            factory.setValidating(false);
            factory.setXIncludeAware(false);
            factory.setFeature(decode(-2109, -24466), true);
            factory.setFeature(decode(-2091, -22637), false);
            parser = factory.newSAXParser();
            parser.parse(inputStream, root);
        } finally {
            // Closes whichever stream was created last. A failure in the second attempt still
            // propagates to renderFeed after this close.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        StringWriter outStr = new StringWriter();
        JSONWriter jw = new JSONWriter(outStr);
        RssWriter writer = new RssWriter();
        // RssWriter receives the feed URL, this servlet's request URL, the default image and the
        // coordinate transformation before it serialises the parsed tree.
        writer.setUrl(url);
        writer.setRequestUrl(servletUrl);
        writer.setDefaultRssImageBASE64(defaultImageBASE64);
        writer.setTransformation(srTransform);
        writer.toJson(jw, root);
        return outStr;
    }



    /**
     * Writes a fixed HTML-style page made up only of table strings, some of them written more than
     * once. A write failure is ignored, leaving a partial page.
     */
    private void writeHelpPage(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType(decode(-2098, -4972));
            Writer out = resp.getWriter();
            out.write(decode(-2130, -10795));
            out.write(decode(-2052, -28944));
            out.write(decode(-2102, -9489));
            out.write(decode(-2101, -19122));
            out.write(decode(-2108, 21619));
            out.write(decode(-2132, 5120));
            out.write(decode(-2124, 21891));
            out.write(decode(-2069, -8019));
            out.write(decode(-2077, 22710));
            out.write(decode(-2090, -22032));
            out.write(decode(-2067, -21609));
            out.write(decode(-2069, -8019));
            out.write(decode(-2136, -18769));
            out.write(decode(-2073, 11565));
            out.write(decode(-2071, 13087));
            out.write(decode(-2069, -8019));
            out.write(decode(-2058, -9397));
            out.write(decode(-2093, 30700));
            out.write(decode(-2071, 13087));
            out.write(decode(-2115, -1834));
            out.write(decode(-2070, 19684));
            out.write(decode(-2071, 13087));
            out.write(decode(-2071, 13087));
            out.write(decode(-2107, 18006));
            out.write(decode(-2094, 5612));
            out.write(decode(-2071, 13087));
            out.write(decode(-2069, -8019));
            out.write(decode(-2097, -949));
            out.write(decode(-2072, -14081));
            out.write(decode(-2071, 13087));
            out.write(decode(-2086, 25468));
            out.write(decode(-2057, 7101));
            out.write(decode(-2134, 3539));
            out.write(decode(-2121, 7132));
            out.close();
        } catch (IOException e) {
        }
    }



    /**
     * Produces one outer object holding a nested object with three keys: the numeric code, the
     * message and an array of details. A null details value gives an empty array, while a null
     * entry is passed to JSONWriter as it is.
     */
    private StringWriter buildErrorJson(int code, String errMsg, String[] details) {
        StringWriter outStr = new StringWriter();
        JSONWriter jw = new JSONWriter(outStr);
        jw.object();
        jw.key(decode(-2055, 9764));
        jw.object();
        jw.key(decode(-2083, 27475));
        jw.value(code);
        jw.key(decode(-2085, 26116));
        jw.value(errMsg);
        jw.key(decode(-2064, -14808));
        jw.array();
        if (details != null) {
            for (String item : details) {
                jw.value(item);
            }
        }
        jw.endArray();
        jw.endObject();
        jw.endObject();
        return outStr;
    }



    public IObjectStore getObjectStore() {
        return objectStore;
    }



    /**
     * Replaces only this field. The cache keeps the object store it was given in init.
     */
    public void setObjectStore(IObjectStore objectStore) {
        this.objectStore = objectStore;
    }



    /**
     * Maps an index to a table slot, decodes that entry on first use with a key derived from the
     * second argument, and returns the interned string stored for later calls.
     */
    private static String decode(int index, int key) {
        // The index is XORed with a fixed mask and only the low 16 bits are kept. For example,
        // -2110 is 0xFFFFF7C2, which XOR 0xFFFFF7FC gives 0x3E, so slot 62.
        int slot = (index ^ 0xfffff7fc) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int base;
            // The low byte of the entry's first character selects a base value from a 256-case
            // lookup. The same base is subtracted from both key bytes.
            switch (chars[0] & 0xff) {
                case 0: base = 251; break;
                case 1: base = 238; break;
                case 2: base = 29; break;
                case 3: base = 2; break;
                case 4: base = 76; break;
                case 5: base = 78; break;
                case 6: base = 8; break;
                case 7: base = 161; break;
                case 8: base = 192; break;
                case 9: base = 195; break;
                case 10: base = 65; break;
                case 11: base = 170; break;
                case 12: base = 52; break;
                case 13: base = 196; break;
                case 14: base = 213; break;
                case 15: base = 42; break;
                case 16: base = 252; break;
                case 17: base = 3; break;
                case 18: base = 164; break;
                case 19: base = 180; break;
                case 20: base = 99; break;
                case 21: base = 71; break;
                case 22: base = 5; break;
                case 23: base = 60; break;
                case 24: base = 231; break;
                case 25: base = 154; break;
                case 26: base = 112; break;
                case 27: base = 242; break;
                case 28: base = 169; break;
                case 29: base = 162; break;
                case 30: base = 166; break;
                case 31: base = 77; break;
                case 32: base = 132; break;
                case 33: base = 189; break;
                case 34: base = 181; break;
                case 35: base = 225; break;
                case 36: base = 203; break;
                case 37: base = 20; break;
                case 38: base = 253; break;
                case 39: base = 117; break;
                case 40: base = 156; break;
                case 41: base = 69; break;
                case 42: base = 94; break;
                case 43: base = 208; break;
                case 44: base = 206; break;
                case 45: base = 173; break;
                case 46: base = 38; break;
                case 47: base = 57; break;
                case 48: base = 104; break;
                case 49: base = 102; break;
                case 50: base = 153; break;
                case 51: base = 121; break;
                case 52: base = 190; break;
                case 53: base = 142; break;
                case 54: base = 75; break;
                case 55: base = 67; break;
                case 56: base = 138; break;
                case 57: base = 39; break;
                case 58: base = 127; break;
                case 59: base = 150; break;
                case 60: base = 209; break;
                case 61: base = 220; break;
                case 62: base = 26; break;
                case 63: base = 160; break;
                case 64: base = 23; break;
                case 65: base = 88; break;
                case 66: base = 83; break;
                case 67: base = 10; break;
                case 68: base = 66; break;
                case 69: base = 31; break;
                case 70: base = 240; break;
                case 71: base = 151; break;
                case 72: base = 25; break;
                case 73: base = 125; break;
                case 74: base = 97; break;
                case 75: base = 211; break;
                case 76: base = 12; break;
                case 77: base = 70; break;
                case 78: base = 54; break;
                case 79: base = 239; break;
                case 80: base = 246; break;
                case 81: base = 243; break;
                case 82: base = 82; break;
                case 83: base = 107; break;
                case 84: base = 137; break;
                case 85: base = 84; break;
                case 86: base = 44; break;
                case 87: base = 85; break;
                case 88: base = 187; break;
                case 89: base = 234; break;
                case 90: base = 4; break;
                case 91: base = 1; break;
                case 92: base = 73; break;
                case 93: base = 236; break;
                case 94: base = 172; break;
                case 95: base = 118; break;
                case 96: base = 53; break;
                case 97: base = 17; break;
                case 98: base = 21; break;
                case 99: base = 247; break;
                case 100: base = 188; break;
                case 101: base = 120; break;
                case 102: base = 171; break;
                case 103: base = 62; break;
                case 104: base = 157; break;
                case 105: base = 30; break;
                case 106: base = 218; break;
                case 107: base = 222; break;
                case 108: base = 200; break;
                case 109: base = 185; break;
                case 110: base = 217; break;
                case 111: base = 114; break;
                case 112: base = 68; break;
                case 113: base = 50; break;
                case 114: base = 79; break;
                case 115: base = 241; break;
                case 116: base = 191; break;
                case 117: base = 0; break;
                case 118: base = 36; break;
                case 119: base = 128; break;
                case 120: base = 33; break;
                case 121: base = 86; break;
                case 122: base = 224; break;
                case 123: base = 133; break;
                case 124: base = 108; break;
                case 125: base = 103; break;
                case 126: base = 139; break;
                case 127: base = 48; break;
                case 128: base = 134; break;
                case 129: base = 51; break;
                case 130: base = 61; break;
                case 131: base = 167; break;
                case 132: base = 81; break;
                case 133: base = 219; break;
                case 134: base = 64; break;
                case 135: base = 216; break;
                case 136: base = 183; break;
                case 137: base = 55; break;
                case 138: base = 230; break;
                case 139: base = 115; break;
                case 140: base = 226; break;
                case 141: base = 141; break;
                case 142: base = 155; break;
                case 143: base = 131; break;
                case 144: base = 207; break;
                case 145: base = 35; break;
                case 146: base = 250; break;
                case 147: base = 113; break;
                case 148: base = 135; break;
                case 149: base = 163; break;
                case 150: base = 159; break;
                case 151: base = 210; break;
                case 152: base = 92; break;
                case 153: base = 89; break;
                case 154: base = 235; break;
                case 155: base = 126; break;
                case 156: base = 111; break;
                case 157: base = 74; break;
                case 158: base = 93; break;
                case 159: base = 95; break;
                case 160: base = 146; break;
                case 161: base = 110; break;
                case 162: base = 58; break;
                case 163: base = 9; break;
                case 164: base = 122; break;
                case 165: base = 168; break;
                case 166: base = 90; break;
                case 167: base = 80; break;
                case 168: base = 152; break;
                case 169: base = 194; break;
                case 170: base = 144; break;
                case 171: base = 214; break;
                case 172: base = 91; break;
                case 173: base = 106; break;
                case 174: base = 56; break;
                case 175: base = 32; break;
                case 176: base = 96; break;
                case 177: base = 119; break;
                case 178: base = 149; break;
                case 179: base = 184; break;
                case 180: base = 124; break;
                case 181: base = 130; break;
                case 182: base = 7; break;
                case 183: base = 197; break;
                case 184: base = 165; break;
                case 185: base = 63; break;
                case 186: base = 101; break;
                case 187: base = 175; break;
                case 188: base = 59; break;
                case 189: base = 158; break;
                case 190: base = 227; break;
                case 191: base = 201; break;
                case 192: base = 223; break;
                case 193: base = 46; break;
                case 194: base = 11; break;
                case 195: base = 221; break;
                case 196: base = 13; break;
                case 197: base = 204; break;
                case 198: base = 199; break;
                case 199: base = 178; break;
                case 200: base = 136; break;
                case 201: base = 105; break;
                case 202: base = 245; break;
                case 203: base = 19; break;
                case 204: base = 40; break;
                case 205: base = 255; break;
                case 206: base = 145; break;
                case 207: base = 43; break;
                case 208: base = 198; break;
                case 209: base = 186; break;
                case 210: base = 109; break;
                case 211: base = 228; break;
                case 212: base = 248; break;
                case 213: base = 24; break;
                case 214: base = 28; break;
                case 215: base = 254; break;
                case 216: base = 229; break;
                case 217: base = 27; break;
                case 218: base = 14; break;
                case 219: base = 41; break;
                case 220: base = 116; break;
                case 221: base = 72; break;
                case 222: base = 193; break;
                case 223: base = 123; break;
                case 224: base = 129; break;
                case 225: base = 233; break;
                case 226: base = 45; break;
                case 227: base = 6; break;
                case 228: base = 237; break;
                case 229: base = 205; break;
                case 230: base = 212; break;
                case 231: base = 147; break;
                case 232: base = 249; break;
                case 233: base = 232; break;
                case 234: base = 16; break;
                case 235: base = 182; break;
                case 236: base = 100; break;
                case 237: base = 202; break;
                case 238: base = 22; break;
                case 239: base = 49; break;
                case 240: base = 176; break;
                case 241: base = 34; break;
                case 242: base = 37; break;
                case 243: base = 174; break;
                case 244: base = 143; break;
                case 245: base = 177; break;
                case 246: base = 140; break;
                case 247: base = 148; break;
                case 248: base = 18; break;
                case 249: base = 244; break;
                case 250: base = 98; break;
                case 251: base = 47; break;
                case 252: base = 179; break;
                case 253: base = 87; break;
                case 254: base = 15; break;
                default: base = 215; break;
            }
            // Each key byte minus the base is wrapped into the range 0 to 255. For key -10016, the
            // low 16 bits are 0xD8E0, giving a low byte of 224 and a high byte of 216; with a base
            // of 240, low becomes 224 - 240 + 256 = 240.
            int low = (key & 0xff) - base;
            if (low < 0) {
                low += 256;
            }
            int high = ((key & 0xffff) >>> 8) - base;
            if (high < 0) {
                high += 256;
            }
            // even positions use the low key byte, odd positions the high one
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ low);
                    // The rolling key is rotated right by 3 bits within 8 bits and then XORed with
                    // the character just decoded. Each output character therefore depends on every
                    // earlier character at the same parity.
                    low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interning and memoising mean that later calls with the same index return this stored
            // string without decoding it again.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
