/*
 * Downloads one URL into a file in a folder. checkResponse is meant to run first: it applies the
 * URL validator, then sends a HEAD request that fills in the length, content type and range flags,
 * and getByteRanges depends on that length. Every request is opened by open(), which adds the
 * configured headers and, when the trust manager has an SSL context, its socket factory. The file
 * takes the name given to setFilename, or else the name in the URL's path.
 */
package com.esri.gw.util.download;

import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.UrlValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Downloads the file of a URL into a folder: checkResponse() reads its size, type and whether the
 * server serves byte ranges; the file is then fetched at once (downloadFileFromURL) or in chunks
 * of chunk size (getByteRanges).
 */
public class URLDownloader {
    /** The default chunk size, 5 MB. */
    public static final int FILE_CHUNK_SIZE = 5 * 1024 * 1024;

    private final String url;
    private final Map<String, String> headers;
    private final UrlValidator urlValidator;
    private String filePath;
    private String filename;
    private int chunkSize = FILE_CHUNK_SIZE;
    private int maxFilesizeAllowedWithoutRanges;
    private GWTrustManager trustManager;
    /**
     * Stays -1 until checkResponse reads a Content-Length, and is also -1 when the server sends
     * none; getByteRanges then makes no request and leaves an empty file.
     */
    private long fileLength = -1;
    private boolean acceptRanges;
    private boolean transferEncodingChunked;
    private String contentType;

    public URLDownloader(String url, Map<String, String> headers, UrlValidator urlValidator) {
        this.url = url;
        // A null map becomes an empty one, so open() can loop over it without a check.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.urlValidator = urlValidator;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** The name of the file: the last segment of the URL's path. */
    public String getFilename() {
        if (filename != null) {
            return filename;
        }
        try {
            String path = new URL(url).getPath();
            // Only the last path segment is decoded, e.g. "/data/My%20Map.zip" gives "My Map.zip".
            String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
            // The name is cut again after decoding, because an encoded slash or backslash
            // reappears: "a%2Fb.zip" decodes to "a/b.zip" and yields "b.zip".
            return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        } catch (IOException e) {
            // A URL that cannot be parsed has no name.
            return null;
        }
    }

    public void setChunksize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setMaxFilesizeAllowedWithoutRanges(int maxFilesizeAllowedWithoutRanges) {
        this.maxFilesizeAllowedWithoutRanges = maxFilesizeAllowedWithoutRanges;
    }

    public void setTrustManager(GWTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public long getFileLength() {
        return fileLength;
    }

    public boolean isAcceptRanges() {
        return acceptRanges;
    }

    public boolean isTransferEncodingChunked() {
        return transferEncodingChunked;
    }

    public String getContentType() {
        return contentType;
    }

    private HttpURLConnection open(String method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Without a trust manager or its SSL context, the connection keeps the JVM's default
        // socket factory.
        if (con instanceof HttpsURLConnection && trustManager != null && trustManager.getSSLContext() != null) {
            ((HttpsURLConnection) con).setSSLSocketFactory(trustManager.getSSLContext().getSocketFactory());
        }
        con.setRequestMethod(method);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            con.setRequestProperty(h.getKey(), h.getValue());
        }
        return con;
    }

    /** Checks that the URL may be called and answers 200; reads the file's length, type and range support. */
    public void checkResponse() throws IOException {
        // The URL is checked only here, not by the download methods; with no validator, any URL
        // passes.
        if (urlValidator != null && !urlValidator.isValid(url)) {
            throw new IOException("The URL is not allowed: " + url);
        }
        HttpURLConnection con = open("HEAD");
        try {
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("The URL answered " + status + ": " + url);
            }
            fileLength = con.getContentLengthLong();
            contentType = con.getContentType();
            // Range support comes only from an Accept-Ranges value of bytes, in any case; a
            // missing header means no ranges.
            acceptRanges = "bytes".equalsIgnoreCase(con.getHeaderField("Accept-Ranges"));
            transferEncodingChunked = "chunked".equalsIgnoreCase(con.getHeaderField("Transfer-Encoding"));
        } finally {
            con.disconnect();
        }
    }

    private File target() {
        File dir = new File(filePath);
        dir.mkdirs();
        return new File(dir, filename == null ? getFilename() : filename);
    }

    /** Fetches the whole file in one request. */
    public void downloadFileFromURL() throws IOException {
        HttpURLConnection con = open("GET");
        // The target file is created or overwritten, and both streams are closed before the
        // connection is dropped.
        try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(target())) {
            IOUtils.copyLarge(in, out);
        } finally {
            con.disconnect();
        }
    }

    /** Fetches the file in byte ranges of the chunk size, appended in order. */
    public void getByteRanges() throws IOException {
        try (OutputStream out = new FileOutputStream(target())) {
            for (long start = 0; start < fileLength; start += chunkSize) {
                // The end is inclusive, hence the -1: with a 12 MB file and 5 MB chunks, the
                // ranges are 0-5242879, 5242880-10485759 and 10485760-12582911.
                long end = Math.min(start + chunkSize, fileLength) - 1;
                HttpURLConnection con = open("GET");
                con.setRequestProperty("Range", "bytes=" + start + "-" + end);
                try (InputStream in = con.getInputStream()) {
                    // A 200 answer would carry the whole file, so each chunk must come back as 206
                    // Partial Content before its bytes are appended.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("The server did not answer the byte range " + start + "-" + end);
                    }
                    IOUtils.copyLarge(in, out);
                } finally {
                    con.disconnect();
                }
            }
        }
    }

    /** Deletes the download folder. */
    public void cleanDirectory() throws IOException {
        // Removes the folder and everything in it, not only the downloaded file.
        FileUtils.deleteDirectory(new File(filePath));
    }
}
