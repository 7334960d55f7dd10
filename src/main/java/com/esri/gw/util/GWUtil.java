/*
 * Gathers static helpers the sharing API handlers call: reading request parameters in any case,
 * splitting and joining lists, validating names, emails, JSON and URLs, making ids and keys,
 * converting dates, shaping JSON replies and checking licences. Two pieces of state are shared
 * across all requests: the licence manager and the portal flag. Each is set through a static
 * setter and read by later calls, so the setter has to run before enforceLicenses or isPortal give
 * the configured answer. Many string helpers return null for null input instead of throwing.
 */
package com.esri.gw.util;

import com.esri.gw.GWLicenseManager;
import com.esri.gw.GWApiVersion;
import com.esri.gw.HttpException;
import com.esri.gw.data.GWUser;
import com.esri.gw.logging.ThreadContext;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers shared by the sharing API: request parameters, strings, ids, dates, URLs and JSON replies.
 */
public final class GWUtil {

    /** The request attribute and header that carry the id of the current request. */
    public static final String REQUEST_ID = "requestId";
    /**
     * createHeadersWithRequestId sends the id under this header name.
     */
    public static final String REQUEST_ID_HEADER = "X-Esri-Request-Id";

    public static boolean controlFlag;

    /** The licence manager that login and sign-up are checked against. */
    private static GWLicenseManager licenseManager;

    /** When a user's licence is checked. */
    public enum LicenseMode { LOGIN, SIGNUP }

    /**
     * One shared SecureRandom backs generateRandomAESKey; SecureRandom is thread-safe, so
     * concurrent requests can use it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * Letters and digits of any script plus underscore, dot, @ and hyphen, at least one character;
     * spaces fail.
     */
    private static final Pattern USER_GIVEN_NAME = Pattern.compile("^[\\p{L}\\p{N}_.@\\-]+$");

    private GWUtil() {
    }

    // strings and collections

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty, so a string of spaces is empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmptyCollection(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmptyList(List<?> l) {
        return l == null || l.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static <T> List<T> emptyIfNull(List<T> l) {
        // Null gives the shared immutable empty list, so callers must not add to the result.
        return l == null ? Collections.<T>emptyList() : l;
    }

    /**
     * A null collection gives null and an empty one the empty string; each element is appended
     * with its toString, a null element as the text null.
     */
    public static String join(Collection<?> values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /**
     * A null element becomes the text null; a null separator throws.
     */
    public static String join(String[] values, String separator) {
        return values == null ? null : String.join(separator, values);
    }

    /**
     * Values are joined with bare commas; commas inside a value are not quoted or escaped.
     */
    public static String commasep(List<String> values) {
        return join(values, ",");
    }

    public static String convertToCSV(List<String> values) {
        return join(values, ",");
    }

    public static Set<String> csvToSet(String csv) {
        return csvToSet(csv, false);
    }

    /** The trimmed, non-empty values of a comma separated list, lower-cased if asked. */
    public static Set<String> csvToSet(String csv, boolean lowerCase) {
        // LinkedHashSet keeps first-seen order and drops repeats, so b, a, b gives [b, a].
        Set<String> set = new LinkedHashSet<String>();
        if (csv != null) {
            // Blank pieces, as from two commas in a row or a trailing comma, are dropped.
            for (String s : csv.split(",")) {
                s = s.trim();
                if (!s.isEmpty()) {
                    // The English locale keeps lower-casing independent of the server's default
                    // locale; with it, A,a collapses to the single entry a.
                    set.add(lowerCase ? s.toLowerCase(Locale.ENGLISH) : s);
                }
            }
        }
        return set;
    }

    /** The distinct values of a comma separated list, in order; null gives an empty list. */
    public static List<String> getUniqueList(String csv, boolean lowerCase) {
        return new ArrayList<String>(csvToSet(csv, lowerCase));
    }

    /**
     * values must not be null; blank and null entries are dropped and the rest trimmed, so { a ,
     * empty, null } gives {a}.
     */
    public static String[] cleanStringArray(String[] values) {
        List<String> out = new ArrayList<String>();
        for (String s : values) {
            if (!isEmpty(s)) {
                out.add(s.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    /** The sum of the numbers written in the strings, written as a string. */
    public static String sumStringsLong(List<String> values) {
        long sum = 0;
        for (String s : values) {
            if (!isEmpty(s)) {
                // Blank strings count as zero, so [2,  3 , blank] gives 5; any other non-number
                // throws NumberFormatException, and sums past Long.MAX_VALUE wrap around.
                sum += Long.parseLong(s.trim());
            }
        }
        return Long.toString(sum);
    }

    public static List<Pattern> toRegexPatterns(String[] regexes) {
        List<Pattern> patterns = new ArrayList<Pattern>();
        for (String r : regexes) {
            if (!isEmpty(r)) {
                // Patterns match case-insensitively; a malformed expression throws
                // PatternSyntaxException.
                patterns.add(Pattern.compile(r.trim(), Pattern.CASE_INSENSITIVE));
            }
        }
        return patterns;
    }

    public static String removeCRLF(String s) {
        // Removes CR and LF anywhere in the string, not only at the ends.
        return s == null ? null : s.replace("\r", "").replace("\n", "");
    }

    public static String encodeHtml(String s) {
        return s == null ? null : StringEscapeUtils.escapeHtml4(s);
    }

    /** A jsonp callback with only the characters of a script function name (letters, digits, _ $ . [ ]) kept. */
    public static String encodeCallback(String callback) {
        // Every other character is removed, so cb(alert) becomes cbalert.
        return callback == null ? null : callback.replaceAll("[^\\p{L}\\p{N}_$.\\[\\]]", "");
    }

    public static String fixCulture(String culture) {
        return LocaleResolver.fixCulture(culture);
    }

    /** A region code is upper case; an empty one is null. */
    public static String fixRegion(String region) {
        // Surrounding spaces are trimmed before upper-casing, so  us  gives US.
        return isEmpty(region) ? null : region.trim().toUpperCase(Locale.ENGLISH);
    }

    public static boolean isValidEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces are allowed.
        return !isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidUserGivenName(String name) {
        // Unlike isValidEmail, the name is not trimmed, so a leading or trailing space fails.
        return !isEmpty(name) && USER_GIVEN_NAME.matcher(name).matches();
    }

    public static boolean isValidUserGivenName(String name, int minChars, int maxChars) {
        // Bounds are inclusive and counted in UTF-16 chars.
        return isValidUserGivenName(name) && name.length() >= minChars && name.length() <= maxChars;
    }

    /** The user name with the characters a portal user name cannot hold replaced by the given text. */
    public static String sanitizeUsernameForPortal(String username, String replacement) {
        // Each disallowed character is replaced separately, so a b!c with _ gives a_b_c;
        // replacement is a regex replacement string, so $ and \ in it have special meaning.
        return username == null ? null : username.replaceAll("[^\\p{L}\\p{N}_.@\\-]", replacement);
    }

    public static boolean isValidJson(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            String t = s.trim();
            // Text starting with [ is parsed as an array, anything else as an object.
            if (t.startsWith("[")) {
                new JSONArray(t);
            } else {
                new JSONObject(t);
            }
            return true;
        } catch (RuntimeException e) {
            // Any runtime exception from parsing counts as invalid.
            return false;
        }
    }

    /** The JSON text of an array holding the given values. */
    public static String jsonarray(Collection<String> values) {
        // Null gives [].
        return new JSONArray(values == null ? Collections.<String>emptyList() : values).toString();
    }

    // ids and keys

    public static String getUniqueId() {
        // A 32-character lower-case hex string: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUniqueId(String prefix) {
        // A null prefix is treated as none.
        return (prefix == null ? "" : prefix) + getUniqueId();
    }

    /** A 16 character id. */
    public static String getShortUniqueId() {
        // The first 16 hex characters hold 64 bits, but index 12 is the UUID's fixed version
        // digit, so only 60 of them are random.
        return getUniqueId().substring(0, 16);
    }

    /** A random 128 bit AES key, base64 encoded. */
    public static String generateRandomAESKey() {
        // 16 random bytes give the 128 bits, which base64 writes as 24 characters ending in ==.
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    public static String decodeBase64(String s) {
        // Uses the URL-safe alphabet (- and _) so it pairs with encodeBase64URLSafe; the decoder
        // accepts input with or without padding, and bad input throws IllegalArgumentException.
        return s == null ? null : new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public static String encodeBase64URLSafe(String s) {
        // The = padding is dropped, so a encodes to YQ rather than YQ==.
        return s == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // dates

    /** Milliseconds of a date; -1 for none. */
    public static long datemillis(Date d) {
        return d == null ? -1 : d.getTime();
    }

    public static Date millisToDate(Long millis) {
        // A null Long maps to null instead of throwing while unboxing.
        return millis == null ? null : new Date(millis.longValue());
    }

    /** Rejects a start date (milliseconds) older than two years. */
    public static void validateStartIfOlderThan2Years(String start) {
        if (isEmpty(start)) {
            return;
        }
        // The limit is now moved back two calendar years in the JVM's default time zone.
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -2);
        long millis;
        try {
            millis = Long.parseLong(start.trim());
        } catch (NumberFormatException e) {
            // A start that is not a plain integer becomes a 400 instead of a parse error.
            throw new HttpException(400, "Invalid start date: " + start);
        }
        // A start exactly at the limit passes; only strictly older starts are refused.
        if (millis < limit.getTimeInMillis()) {
            throw new HttpException(400, "The start date may not be more than two years ago.");
        }
    }

    // requests

    /** The parameter of the request whose name matches, in any case; null if none. */
    public static String getParamIgnoreCase(String name, ServletRequest request) {
        return getParamIgnoreCase(name, request, true);
    }

    /** As above; an empty value is returned as null when emptyAsNull is set. */
    public static String getParamIgnoreCase(String name, ServletRequest request, boolean emptyAsNull) {
        if (name == null || request == null) {
            return null;
        }
        // An exact-case match is tried first; the scan over all names runs only when it misses.
        String value = request.getParameter(name);
        if (value == null) {
            Enumeration<String> names = request.getParameterNames();
            while (names != null && names.hasMoreElements()) {
                String n = names.nextElement();
                // The first name matching in any case wins; if both Foo and FOO are present, which
                // one is found depends on the container's name order.
                if (n.equalsIgnoreCase(name)) {
                    value = request.getParameter(n);
                    break;
                }
            }
        }
        // Values are never trimmed here; only wholly blank ones become null.
        if (emptyAsNull && value != null && value.trim().isEmpty()) {
            return null;
        }
        return value;
    }

    public static boolean getBooleanParam(HttpServletRequest request, String name, boolean defaultValue) {
        String v = getParamIgnoreCase(name, request);
        // A blank parameter falls back to the default, but any other value except true in any
        // case, such as yes or 1, reads as false.
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    /** A date parameter given in milliseconds; the default (milliseconds, -1 for none) if absent. */
    public static Date getDateParam(HttpServletRequest request, String name, long defaultValue) {
        String v = getParamIgnoreCase(name, request);
        long millis = defaultValue;
        if (v != null) {
            try {
                millis = Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                // The error names the parameter, not its value.
                throw new HttpException(400, "Invalid date: " + name);
            }
        }
        // A negative value, given or default, yields null, so -1 as the default means no date.
        return millis < 0 ? null : new Date(millis);
    }

    /** The 1-based "start" parameter; 1 if absent. */
    public static int getPageStart(HttpServletRequest request) {
        String v = getParamIgnoreCase("start", request);
        try {
            // Values below 1 are raised to 1, so start=0 or start=-3 gives 1; a non-number also
            // gives 1.
            return v == null ? 1 : Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The "num" parameter: the default if absent or bad, never above max. */
    public static int getPageNumItems(HttpServletRequest request, int defaultNum, int defaultIfBad, int max) {
        String v = getParamIgnoreCase("num", request);
        if (v == null) {
            return defaultNum;
        }
        try {
            int n = Integer.parseInt(v.trim());
            // Only negatives count as bad: 0 is returned as is, and 500 with a max of 100 gives
            // 100.
            return n < 0 ? defaultIfBad : Math.min(n, max);
        } catch (NumberFormatException e) {
            return defaultIfBad;
        }
    }

    /** True when the "sortOrder" parameter asks for descending order. */
    public static boolean getSortOrder(HttpServletRequest request) {
        // An absent parameter or any other value means ascending, returned as false.
        return "desc".equalsIgnoreCase(getParamIgnoreCase("sortOrder", request));
    }

    public static String getContextPath(HttpServletRequest request) {
        return request.getContextPath();
    }

    /** scheme://host[:port]/context of the request. */
    public static String getBaseUrl(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder();
        // getServerName follows the Host header the client sent.
        sb.append(request.getScheme()).append("://").append(request.getServerName());
        int port = request.getServerPort();
        if (port > 0 && !("http".equals(request.getScheme()) && port == 80)
                && !("https".equals(request.getScheme()) && port == 443)) {
            sb.append(':').append(port);
        }
        // The context path is empty for the root context and otherwise starts with /, so no slash
        // is added here.
        return sb.append(request.getContextPath()).toString();
    }

    public static GWApiVersion getApiVersion(HttpServletRequest request) {
        return isV0(request) ? GWApiVersion.V0 : GWApiVersion.V1;
    }

    /** True unless the request's URI was given an API version. */
    public static boolean isV0(HttpServletRequest request) {
        // Every request attribute is compared by identity with the V1 constant, whatever its name,
        // so any attribute holding V1 makes the result false.
        for (Enumeration<String> e = request.getAttributeNames(); e != null && e.hasMoreElements();) {
            if (request.getAttribute(e.nextElement()) == GWApiVersion.V1) {
                return false;
            }
        }
        return true;
    }

    /** True for requests from the desktop (non-browser) clients. */
    public static boolean isDesktopClient(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent");
        // Both checks are case-sensitive substring tests; an agent naming both ArcGIS and Mozilla
        // counts as a browser.
        return agent != null && agent.contains("ArcGIS") && !agent.contains("Mozilla");
    }

    /** Headers carrying the id of the current request on calls to other services. */
    public static Map<String, String> createHeadersWithRequestId() {
        Map<String, String> headers = new HashMap<String, String>();
        // ThreadContext supplies the id of the request served on this thread; without one, a fresh
        // id is made for this call only and is not stored.
        String id = ThreadContext.get(REQUEST_ID);
        headers.put(REQUEST_ID_HEADER, id == null ? getUniqueId() : id);
        return headers;
    }

    /**
     * volatile makes a value set on one thread visible to requests on other threads without
     * locking.
     */
    private static volatile boolean portal;

    /** Set by GWConfig when it reads its settings (the portal mode flag). */
    public static void setPortal(boolean isPortal) {
        portal = isPortal;
    }

    public static boolean isPortal() {
        return portal;
    }

    // URLs and files

    public static String encode(String s) {
        // Spaces become +, as in form encoding.
        return encodeUrl(s, false);
    }

    /** URL-encodes a value; with spacesAsPercent, spaces become %20 instead of +. */
    public static String encodeUrl(String s, boolean spacesAsPercent) {
        if (s == null) {
            return null;
        }
        try {
            // URLEncoder also encodes slashes, so a b/c gives a+b%2Fc, or a%20b%2Fc with
            // spacesAsPercent.
            String e = URLEncoder.encode(s, "UTF-8");
            return spacesAsPercent ? e.replace("+", "%20") : e;
        } catch (UnsupportedEncodingException e) {
            // Java always provides UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeUrlIgnoreSlashes(String s) {
        // Slashes are restored after encoding, so my folder/a b.txt gives my%20folder/a%20b.txt.
        return s == null ? null : encodeUrl(s, true).replace("%2F", "/");
    }

    public static String decodeUrl(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Plus signs are kept as literal + instead of turning into spaces, so a+b decodes to
            // a+b while a%20b decodes to a b.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as %zz returns the input unchanged instead of throwing.
            return s;
        }
    }

    public static boolean isUrlValid(String url) {
        if (isEmpty(url)) {
            return false;
        }
        try {
            URI u = new URI(url.trim());
            return u.getScheme() != null && u.getHost() != null
                    && ("http".equalsIgnoreCase(u.getScheme()) || "https".equalsIgnoreCase(u.getScheme()));
        } catch (Exception e) {
            return false;
        }
    }

    public static String removeTrailingSlash(String s) {
        // Strips every trailing slash, so a// gives a and a lone / gives the empty string.
        while (s != null && s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** Collapses repeated slashes in the path of a URL, leaving the scheme's "//" alone. */
    public static String removeDoubleSlashFromURL(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        // Without a scheme the whole string is collapsed, so //host/x gives /host/x.
        start = start < 0 ? 0 : start + 3;
        return url.substring(0, start) + url.substring(start).replaceAll("/{2,}", "/");
    }

    public static String getURLWithoutQueryParams(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        // Everything from the first ? on is dropped, including any fragment after it.
        return q < 0 ? url : url.substring(0, q);
    }

    /** Item URLs on http are served over https. */
    public static String swizzleAgolUrlToHttps(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    public static boolean isRootFolder(String folder) {
        // Null, blank and a lone slash, even with surrounding spaces, all mean the root.
        return isEmpty(folder) || "/".equals(folder.trim());
    }

    public static String getFileExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so a.b/c gives the empty string,
        // x.tar.gz gives gz and a name ending in a dot gives the empty string.
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    public static String getFileNameWithoutPath(String name) {
        if (name == null) {
            return null;
        }
        // Both / and \ count as separators, so C:\dir\f.txt and dir/f.txt both give f.txt.
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    public static String guessContentTypeFromName(String name) {
        // The JDK's name table is tried first, then .json is checked in any case; anything still
        // unknown falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null && name != null && name.toLowerCase(Locale.ENGLISH).endsWith(".json")) {
            type = "application/json";
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** The file's stream; a missing file is an unchecked error, so callers can use it in suppliers. */
    public static InputStream newFileInputStream(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void deleteDirectory(File dir) throws IOException {
        // Commons IO deletes the directory and everything under it, and an IOException on any
        // entry ends the call.
        FileUtils.deleteDirectory(dir);
    }

    /** A DocumentBuilderFactory that reads no external entities or DTDs. */
    public static DocumentBuilderFactory getSecureDocumentBuilderFactory(boolean namespaceAware) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(namespaceAware);
        // A feature the parser does not support throws here, and that exception is rethrown as
        // IllegalStateException, so a partly configured factory is never returned.
        try {
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // With this feature on, any document carrying a DOCTYPE fails to parse.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    // replies

    /** {"success": true|false} with an optional "message". */
    public static JSONObject successJson(boolean success, String message) {
        JSONObject json = new JSONObject();
        // success is always present; message is added whenever it is non-null, so an empty string
        // still appears.
        json.put("success", success);
        if (message != null) {
            json.put("message", message);
        }
        return json;
    }

    public static JSONObject getJsonSuccessWithMessage(String message) {
        return successJson(true, message);
    }

    /** {"error": {"code", "messageCode", "message", "details"}} of an HttpException. */
    public static JSONObject httpExceptionToJson(HttpException e, List<String> details) {
        JSONObject error = new JSONObject();
        error.put("code", e.getErrorCode());
        if (e.getMessageCode() != null) {
            error.put("messageCode", e.getMessageCode());
        }
        // A null message becomes the empty string and null details an empty array, so the reply
        // always holds code, message and details, with messageCode only when set.
        error.put("message", e.getMessage() == null ? "" : e.getMessage());
        error.put("details", new JSONArray(details == null ? Collections.<String>emptyList() : details));
        return new JSONObject().put("error", error);
    }

    /** The user of the online account service's user info (username, email, fullName). */
    public static GWUser gwUserFromAgolUser(Map<String, String> info) {
        // Only username, email and full name are copied; a missing key leaves that field null.
        GWUser user = new GWUser();
        user.setUsername(info.get("username"));
        user.setEmail(info.get("email"));
        user.setFullName(info.get("fullName"));
        return user;
    }

    // licences

    public static void setLicenseManager(GWLicenseManager manager) {
        licenseManager = manager;
    }

    /**
     * Refuses a user whose licence does not allow the login or sign-up; with no licence manager
     * known, every user is refused.
     */
    public static void enforceLicenses(GWUser user, LicenseMode mode) {
        // The manager is read once into a local, so one check sees a single manager even if
        // setLicenseManager runs meanwhile.
        GWLicenseManager lm = licenseManager;
        // The licence as a whole must be valid, and then SIGNUP checks whether the user may create
        // an account while LOGIN checks whether the user may log in.
        boolean allowed = lm != null && lm.isLicenseValid()
                && (mode == LicenseMode.SIGNUP ? lm.canCreateNewAccount(user) : lm.canAccountLogin(user));
        if (!allowed) {
            // Refusal is a 403 whose message names sign up or sign in by mode.
            throw new HttpException(HttpServletResponse.SC_FORBIDDEN, "The portal's licence does not allow this user to "
                    + (mode == LicenseMode.SIGNUP ? "sign up." : "sign in."));
        }
    }
}
