package com.esri.gw.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Defines some IO utility methods.
 */
public final class ReadWriteUtil {

    private static final String exceededMessage = decode("");

    // XORs each char with a key that repeats every five chars
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Reads bytes from the provided InputStream and outputs them on the
     * OutputStream within the ServletResponse.
     *
     * @param sIns The InputStream to read from.
     * @param res  The ServletResponse to write to.
     * @throws IOException If an I/O error occurs.
     */
    public static void writeResponse(InputStream sIns, ServletResponse res) throws IOException {
        ServletOutputStream sOut = res.getOutputStream();
        InputStream ins = sIns;

        try {
            int bufSize = 65536;
            byte[] buffer = new byte[bufSize];
            int nBytes = 0;
            BufferedInputStream bInsR = new BufferedInputStream(ins, bufSize);
            BufferedOutputStream bInsW = new BufferedOutputStream(sOut, bufSize);

            while ((nBytes = bInsR.read(buffer, 0, bufSize)) != -1) {
                bInsW.write(buffer, 0, nBytes);
            }
            bInsW.close();
        } finally {
            try {
                ins.close();
            }
            catch (Exception e) {
                // ignore
            }
            ins = null;
        }
    }

    /**
     * Writes the byte array into the provided local file path.
     *
     * @param buf  The byte array to write into the file.
     * @param path The file to be written to.
     * @throws IOException If there is an error writing to the file.
     */
    public static void writeToFile(byte[] buf, String path) throws IOException {
        FileOutputStream fo = new FileOutputStream(path);

        try {
            fo.write(buf);
        } finally {
            try {
                fo.close();
            }
            catch (Exception e) {
                // ignore
            }
            fo = null;
        }
    }

    /**
     * Writes from buffer stream into a file.
     *
     * @param in   The stream which will be written to a file.
     * @param path File path to add the stream to.
     * @throws IOException If there is an error writing to the file.
     */
    public static void writeToFile(InputStream in, String path) throws IOException {
        OutputStream out = null;

        try {
            out = new FileOutputStream(path);
            IOUtils.copy(in, out);
        }
        finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
    
    /**
     * This method is same as writeToFile(InputStream in, String path) method, except Apache IOUtils close is not called
     * for the input stream.
     * @param in The stream which will be written to a file.
     * @param path File path to add the stream to.
     * @throws IOException If there is an error writing to the file.
     */
    public static void writeToFileNoInputStreamClose(InputStream in, String path) throws IOException {
        OutputStream out = null;

        try {
            out = new FileOutputStream(path);
            IOUtils.copy(in, out);
        }
        finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Reads bytes from a file into a byte array.
     *
     * @param path The path to the file to read.
     * @return byte[] A byte array containing the data in the file.
     * @throws IOException If there is an error reading from the file.
     */
    public static byte[] readFromFile(String path) throws IOException {
        byte[] b = null;
        FileInputStream fIns = null;

        try {
            fIns = new FileInputStream(path);
            b = readFromStream(fIns);
        }
        finally {
            if (fIns != null) {
                try {
                    fIns.close();
                }
                catch (Exception e) {
                    // ignore
                }
            }
        }
        return b;
    }

    /**
     * Reads bytes from an InputStream into a byte array.
     *
     * @param contentLength The length provided in the Content-Length header,
     *                      use -1 if no length is known.
     * @param sIns          The InputStream to read from.
     * @return byte[] An array containing the read bytes.
     * @throws IOException If an I/O error occurs.
     */
    public static byte[] readFromStream(InputStream sIns, int contentLength) throws IOException {
        byte[] b = null;

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try {
            InputStream ins = sIns;
            int bufSize = (contentLength > 0 && contentLength <= 65536 ? contentLength : 65536);
            byte[] buffer = new byte[bufSize];
            int nBytes = 0;
            BufferedInputStream bInsR = new BufferedInputStream(ins, bufSize);
            BufferedOutputStream bInsW = new BufferedOutputStream(bOut, bufSize);

            while ((nBytes = bInsR.read(buffer, 0, bufSize)) != -1) {
                bInsW.write(buffer, 0, nBytes);
            }

            bInsW.flush();
            b = bOut.toByteArray();
        }
        finally {
            try {
                bOut.close();
            }
            catch (Exception e) {
                // ignore
            }
        }
        return b;
    }

    /**
     * Reads bytes from an InputStream into a byte array and leaves the stream open.
     *
     * @param sIns The InputStream to read from.
     * @return byte[] An array containing the bytes from the stream.
     * @throws IOException If an I/O error occurs.
     */
    public static byte[] readFromStream(InputStream sIns) throws IOException {
        return readFromStream(sIns, -1);
    }

    /**
     * Reads bytes from a URL at the given location.
     *
     * @param loc The URL to read from.
     * @return byte[] An array containing the bytes from the URL.
     * @throws IOException If an I/O error occurs.
     */
    public static byte[] readFromURL(String loc) throws IOException {
        byte[] b = null;
        URL url = null;
        url = new URL(loc);

        URLConnection urlConn = null;
        InputStream sIns = null;

        try {
            urlConn = url.openConnection();
            sIns = urlConn.getInputStream();
            b = readFromStream(sIns, urlConn.getContentLength());
        }
        finally {
            if (sIns != null) {
                try {
                    sIns.close();
                }
                catch (Exception e) {
                    // ignore
                }
            }
        }
        return b;
    }

    /**
     * Reads bytes from the InputStream, but no more than the provided max number
     * of bytes.
     *
     * @param iStream The InputStream to read from.
     * @param max     The max number of bytes to read.
     * @return byte[] An array containing the bytes read.
     * @throws IOException      If an I/O error occurs.
     * @throws BytesExceededException If the stream has more bytes than the provided max.
     */
    public static byte[] readMaxBytesFromStream(InputStream iStream, int max) throws IOException, BytesExceededException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            int bufferSize = 1024;
            int bufferCount = max;
            byte[] buffer = new byte[bufferSize];
            int nBytes = 0;
            BufferedInputStream bInsR = new BufferedInputStream(iStream, bufferSize);
            BufferedOutputStream bInsW = new BufferedOutputStream(output, bufferSize);

            while ((nBytes = bInsR.read(buffer, 0, bufferSize)) != -1) {
                bufferCount = bufferCount - nBytes;
                if (bufferCount >= 0) {
                    bInsW.write(buffer, 0, nBytes);
                }
                else {
                    throw new BytesExceededException(exceededMessage);
                }
            }
            bInsW.flush();

            return output.toByteArray();

        } finally {
            try {
                IOUtils.closeQuietly(output);
            }
            catch (Exception e) {
                //ignore
            }
        }

    }

    /**
     * Reads from the InputStream until more than x bytes have been read or the
     * stream ends.
     *
     * @param iStream The InputStream to read from.
     * @param x       The number of bytes to read.
     * @return byte[] An array containing the bytes read.
     * @throws IOException If an I/O error occurs.
     */
    public static byte[] readXBytesFromStream(InputStream iStream, int x) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            int bufferSize = 1024;
            int bufferCount = x;
            byte[] buffer = new byte[bufferSize];
            int nBytes = 0;
            BufferedInputStream bInsR = new BufferedInputStream(iStream, bufferSize);
            BufferedOutputStream bInsW = new BufferedOutputStream(output, bufferSize);

            while (nBytes != -1) {
                nBytes = bInsR.read(buffer, 0, bufferSize);
                if (nBytes == -1) {
                    break;
                }
                bInsW.write(buffer, 0, nBytes);
                bufferCount = bufferCount - nBytes;
                if (bufferCount < 0) {
                    nBytes = -1;
                }
            }
            bInsW.flush();

            return output.toByteArray();

        } finally {
            try {
                IOUtils.closeQuietly(output);
            }
            catch (Exception e) {
                //ignore
            }
        }
    }

}
