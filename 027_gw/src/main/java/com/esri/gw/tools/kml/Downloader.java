/*
 * Fetches the bytes behind a URL, choosing an HTTP path or an FTP path by the URL's lowercased
 * prefix; a null URL or any other prefix gives null. The HTTP path can rewrite the URL through
 * toPortalUrl in portal mode, sets the SSL socket factory through configureSsl, follows one
 * 301/302 redirect and reads the body, optionally capped in size. The FTP path logs in with
 * credentials from the URL's user info or fallback values and reads the file in ASCII passive
 * mode. IOExceptions end in a null result. Portal mode depends on setEnvironment having supplied
 * the environment used for the host mapping and the trust manager.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.GWEnvironment;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.BytesExceededException;
import com.esri.gw.util.ReadWriteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Downloader {

    /**
     * When true, HTTP fetches go through toPortalUrl and configureSsl; when false, both return
     * without changing anything.
     */
    private boolean portal = false;

    private GWEnvironment environment = null;

    /**
     * @param maxBytes -1 for no maximum size
     */
    public byte[] urlToByteArray(String fileURL, long timeOut, int maxBytes) throws BytesExceededException {
        byte[] fileData = null;
        if (fileURL == null) {
            return null;
        }

        // The prefix test runs on the lowercased URL, so the case of the scheme does not matter.
        if (fileURL.toLowerCase().startsWith(strings[3])) {
            fileData = fetchHttp(fileURL, timeOut, maxBytes);
        } else if (fileURL.toLowerCase().startsWith(strings[2])) {
            fileData = fetchFtp(fileURL, timeOut, maxBytes);
        }

        return fileData;
    }

    private byte[] fetchHttp(String fileURL, long timeOut, int maxBytes) throws BytesExceededException {
        byte[] fileData = null;

        HttpURLConnection hconnect = null;
        try {
            InputStream is = null;
            try {
                // follows max of 1 redirects
                URL url;
                // The rewrite happens before HTML unescaping, so toPortalUrl parses the URL while
                // it is still escaped.
                if (isPortal()) {
                    fileURL = toPortalUrl(fileURL);
                }
                //unescape any html
                fileURL = StringEscapeUtils.unescapeHtml4(fileURL);

                url = new URL(fileURL);
                hconnect = (HttpURLConnection) url.openConnection();

                // Set SSLContext on (required when using Portal auth)
                configureSsl(hconnect);

                // The long timeout is cast to int milliseconds and used for both connect and read.
                hconnect.setConnectTimeout((int) timeOut);
                hconnect.setReadTimeout((int) timeOut);
                hconnect.addRequestProperty(strings[4], strings[7]);

                // getResponseCode sends the request, so the SSL factory and the request header
                // must be set before this line.
                int responseCode = hconnect.getResponseCode();

                // handle various redirects possible from 302 codes
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Only one hop is followed. The URL in the header named by strings[6] is
                    // opened once with the same timeouts and SSL setup, and any further redirect
                    // response is read as it is.
                    String newURLFromHeader = hconnect.getHeaderField(strings[6]);

                    URL newURL = new URL(newURLFromHeader);
                    hconnect.disconnect();
                    hconnect = (HttpURLConnection) newURL.openConnection();

                    // Set SSLContext on (required when using Portal auth)
                    configureSsl(hconnect);

                    hconnect.setConnectTimeout((int) timeOut);
                    hconnect.setReadTimeout((int) timeOut);
                    hconnect.addRequestProperty(strings[8], strings[5]);
                }

                is = hconnect.getInputStream();
                // A positive maxBytes caps the read through readMaxBytesFromStream, while zero or
                // any negative value reads the whole stream.
                if (maxBytes > 0) {
                    fileData = ReadWriteUtil.readMaxBytesFromStream(is, maxBytes);
                } else {
                    fileData = ReadWriteUtil.readFromStream(is);
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                if (hconnect != null) {
                    hconnect.getResponseCode();
                    hconnect.disconnect();
                }
            }
        } catch (IOException e) {
            // Any IOException from connecting, redirecting or reading turns into a null result.
            fileData = null;
        }
        return fileData;
    }

    /**
     * Only acts in portal mode and only on HTTPS connections, so plain HTTP connections are left
     * unchanged.
     */
    private void configureSsl(HttpURLConnection hconnect) {
        if (!isPortal()) {
            return;
        }
        if (hconnect instanceof HttpsURLConnection) {
            HttpsURLConnection connection = (HttpsURLConnection) hconnect;
            SSLContext sslContext = null;

            // The environment's trust manager context is preferred; without a trust manager, the
            // JVM default SSLContext is used.
            GWTrustManager trustManager = environment.getTrustManager();
            if (trustManager != null) {
                // Get SSLContext with default
                sslContext = trustManager.getSSLContext();
            } else {
                try {
                    sslContext = SSLContext.getDefault();
                } catch (Exception e) {
                }
            }
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    private byte[] fetchFtp(String fileURL, long timeOut, int maxBytes) throws BytesExceededException {
        byte[] fileData = null;

        try {
            URL ftpURL = new URL(fileURL);
            String host = ftpURL.getHost();
            // These fallbacks apply when the URL has no user info, or when the user info yields
            // too few tokens.
            String username = strings[0];
            String password = strings[1];
            String userinfo = ftpURL.getUserInfo();

            if (userinfo != null) {
                // The first token becomes the username and the second, if present, the password;
                // any further tokens are ignored.
                String[] tokens = userinfo.split("");
                if (tokens.length > 0) {
                    username = tokens[0];
                }
                if (tokens.length > 1) {
                    password = tokens[1];
                }
            }
            // getFile returns the path plus any query, and this whole string is passed as the
            // remote file name.
            String filePath = ftpURL.getFile();

            FTPClient ftpClient = new FTPClient();
            // Only the data-transfer timeout is set from timeOut.
            ftpClient.setDataTimeout((int) timeOut);
            InputStream inputStream = null;

            try {
                ftpClient.connect(host);
                int replyCode = ftpClient.getReplyCode();

                // A greeting reply that is not a positive completion leads straight to a
                // disconnect and leaves fileData null.
                if (FTPReply.isPositiveCompletion(replyCode)) {
                    if (!ftpClient.login(username, password)) {
                        return null;
                    }
                    // The transfer type and passive mode are set after login and before retrieval.
                    // In passive mode, the client opens the data connection.
                    ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
                    ftpClient.enterLocalPassiveMode();
                    inputStream = ftpClient.retrieveFileStream(filePath);

                    // A null stream means the retrieval could not start; the finally block still
                    // closes the connection.
                    if (inputStream == null) {
                        return null;
                    }
                    if (maxBytes > 0) {
                        fileData = ReadWriteUtil.readMaxBytesFromStream(inputStream, maxBytes);
                    } else {
                        fileData = ReadWriteUtil.readFromStream(inputStream);
                    }

                } else {
                    ftpClient.disconnect();
                }
            } finally {
                // The early returns above also pass through this block, so the client is
                // disconnected on those paths too.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (ftpClient.isConnected()) {
                    try {
                        ftpClient.disconnect();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileData;
    }

    public boolean isPortal() {
        return portal;
    }

    public void setPortal(boolean portal) {
        this.portal = portal;
    }

    public GWEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(GWEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Maps a URL addressed to the environment's hostname onto the local host and port. URLs for
     * other hosts, or calls made outside portal mode or with no environment, come back unchanged.
     */
    private String toPortalUrl(String fileUrl) throws IOException {
        if (!isPortal() || environment == null) {
            return fileUrl;
        }

        URL url = new URL(fileUrl);

        if (!url.getHost().equalsIgnoreCase(environment.getHostname())) {
            return fileUrl;
        }

        // The result is built as protocol, strings[11], local hostname, port, strings[9], the path
        // minus its first segment, then the query. For example, the path /ctx/rest/items has its
        // second slash at index 4, so "/rest/items" is appended.
        StringBuilder sb = new StringBuilder(url.getProtocol() + strings[11] + environment.getLocalHostname());

        // The local HTTPS port is used when the protocol equals strings[10], ignoring case;
        // otherwise the local HTTP port is used.
        if (url.getProtocol().equalsIgnoreCase(strings[10])) {
            sb.append("" + environment.getLocalHTTPSPort());
        } else {
            sb.append("" + environment.getLocalHTTPPort());
        }
        sb.append(strings[9]);
        String path = url.getPath();
        String first = path.substring(path.indexOf('/', 1));
        sb.append(first);

        // The query is appended only when it is present and non-empty.
        if (url.getQuery() != null) {
            if (!url.getQuery().isEmpty()) {
                sb.append("" + url.getQuery());
            }
        }
        return sb.toString();
    }

    /**
     * Filled once at class load, and the indexes used above refer into it.
     */
    private static final String[] strings;
    static {
        String[] temp = new String[12];

        temp[0] = decode("");
        temp[1] = decode("");
        temp[2] = decode("");
        temp[3] = decode("");
        temp[4] = decode("");
        temp[5] = decode("");
        temp[6] = decode("");
        temp[7] = decode("");
        temp[8] = decode("");
        temp[9] = decode("");
        temp[10] = decode("");
        temp[11] = decode("");
        strings = temp;
    }

    // XOR-decodes an embedded string with a five-value rolling key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
