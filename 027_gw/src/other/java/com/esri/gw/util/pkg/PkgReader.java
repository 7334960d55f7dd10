package com.esri.gw.util.pkg;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.pkg.PkgCallbacks.PkgEntryPattern;
import com.esri.gw.util.zip.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PkgReader {

    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final Log log = LogFactory.getLog(PkgReader.class);

    private final File tempDir;
    private final String execPath;
    private final long timeoutMillis;
    private final PkgReaderMode mode;

    private final boolean inprocEnabled;
    private final long inprocMaxBytes;

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Constructor for the package reader
     *
     * @param szExec candidate 7-Zip executable paths
     * @param tempDir          temporary directory to use
     * @param timeoutInSeconds timeout for 7zip in seconds
     */
    public PkgReader(String szExec, File tempDir, long timeoutInSeconds, PkgReaderMode mode, boolean isInproc7zipEnabled, long inproc7zipMaxInputFileSize) {
        //Split the input into candidate paths of 7-Zip, then check through the array
        // and use the last path that exists
        String[] execs = szExec.split("");
        String foundExec = null;
        for (String szCurrExec : execs) {
            File currExec = new File(szCurrExec);
            if (currExec.exists()) {
                foundExec = szCurrExec;
            }
        }
        execPath = foundExec;
        //Provides for an error handler in case there is no 7-Zip executable found in the full list of paths
        if (execPath == null) {
            log.error(messages[1]);
            throw new RuntimeException(messages[2]);
        }
        this.tempDir = tempDir;
        this.timeoutMillis = timeoutInSeconds > 0 ? timeoutInSeconds * 1000L : -1;
        this.mode = mode;

        this.inprocEnabled = isInproc7zipEnabled;

        // A positive `inproc7zipMaxInputFileSize` is given in megabytes and converted to bytes
        if(inproc7zipMaxInputFileSize > 0) {
            this.inprocMaxBytes = inproc7zipMaxInputFileSize * 1024L * 1024L;
        } else { // Else set it to -1 (no limit)
            this.inprocMaxBytes = -1;
        }
    }

    /**
     * Decompresses the package and passes matching entries to the registered callbacks
     *
     * @param pkg      package file
     * @param callback the to-be-implemented callback interface
     * @throws IOException
     * @see #is7Zip(InputStream)
     * @see PkgCallbacks
     */
    @SuppressWarnings("resource")
    public void decompress(File pkg, PkgCallbacks callback) throws IOException {
        InputStream is = null;
        try {
            //bypass 7-zip detection if mode is set to 'ziponly'
            if (mode == PkgReaderMode.ziponly) {
                is = new BufferedInputStream(new FileInputStream(pkg));
                if (is7Zip(is)) {
                    throw new IOException(messages[0]);
                }
                decompressZip(is, callback);
                return;
            }

            if (mode == PkgReaderMode.sevenziponly) {
                decompress7Zip(pkg, callback);
                return;
            }

            //attempt to detect 7-zip compressed files, and use java zip checker if needed
            if (mode == PkgReaderMode.auto) {
                is = new BufferedInputStream(new FileInputStream(pkg));
                if (is7Zip(is)) {
                    is.close();
                    decompress7Zip(pkg, callback);
                    return;
                }
                decompressZip(is, callback);
                return;
            }
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Checks the stream header for the 7-zip signature
     *
     * @param is input stream
     * @return boolean true if the stream starts with the 7-zip signature, false otherwise
     * @throws IOException
     * @see #decompress(File, PkgCallbacks)
     */
    protected boolean is7Zip(InputStream is) throws IOException {

        final byte[] sig = new byte[2];
        is.mark(2);
        is.read(sig);
        is.reset();

        if (sig[0] != '7') return false;
        if (sig[1] != 'z') return false;

        return true;
    }

    /**
     * Decompress function for the zipped file
     *
     * @param is             input stream
     * @param pkgCallbackObj the to-be-implemented callback interface
     * @throws IOException
     */
    protected void decompressZip(InputStream is, PkgCallbacks pkgCallbackObj) throws IOException {

        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry zEntry = null;
        PkgEntryCallback callback = null;
        List<PkgEntryPattern> fileCallbacks = pkgCallbackObj.getFileCallbacks();
        List<PkgEntryPattern> directoryCallbacks = pkgCallbackObj.getDirectoryCallbacks();

        //Finds if there is a following ZipEntry and then processes
        // the ZipEntry entry depending on it is a file or directory
        while ((zEntry = zis.getNextEntry()) != null) {
            String entryPath = zEntry.getName();
            if (zEntry.isDirectory()) {
                continue;
            }

            boolean callbackInvoked = false;
            for (PkgEntryPattern entry : fileCallbacks) {
                if (entryPath.toLowerCase().matches(
                        entry.getPattern().replaceAll("", messages[10]))) {
                    callback = entry.getCallback();
                    callback.processEntry(entryPath.replaceAll(messages[11], ""), zis);
                    callbackInvoked = true;
                    break;
                }
            }
            if (!callbackInvoked) {
                for (PkgEntryPattern entry : directoryCallbacks) {
                    if (entryPath.toLowerCase().matches(
                            entry.getPattern().replaceAll("", messages[8])
                                    + messages[9])) {
                        callback = entry.getCallback();
                        callback.processEntry(entryPath.replaceAll(messages[12], ""), zis);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extracts the matched file patterns from the 7-zip archive to a temp directory.
     * Processes matched files with the corresponding callback processor.
     *
     * @param pkg      package file
     * @param callback the to-be-implemented callback interface
     * @throws IOException
     * @see #is7Zip(InputStream)
     * @see PkgCallbacks
     */
    protected void decompress7Zip(File pkg, PkgCallbacks callback) throws IOException {

        try {

            List<PkgEntryPattern> fileCallbacks = callback.getFileCallbacks();
            List<PkgEntryPattern> directoryCallbacks = callback.getDirectoryCallbacks();

            File tmpDir = new File(tempDir, GWUtil.getUniqueId());
            tmpDir.mkdirs();

            List<String> patterns = new ArrayList<String>();

            for (PkgEntryPattern entry : fileCallbacks) {
                patterns.add(entry.getPattern());
            }

            for (PkgEntryPattern entry : directoryCallbacks) {
                patterns.add(entry.getPattern());
            }

            final String[] matches = patterns.toArray(new String[patterns.size()]);

            if( this.inprocEnabled && (this.inprocMaxBytes == -1 || pkg.length() < this.inprocMaxBytes)){
                ZipUtil.extract7Zip(pkg.getAbsolutePath(), tmpDir.getAbsolutePath(), matches);
            }
            else {
                ZipUtil.extract7ZipUsingApacheCommons(pkg.getAbsolutePath(), tmpDir.getAbsolutePath(), matches);
            }
            processCallbacksInDir(tmpDir, callback, tmpDir);
            tmpDir.delete();

        } catch (Exception e) {
            log.warn(messages[6], e);
            throw new IOException(messages[7], e);
        }

    }

    /**
     * Traverse 7-zip extracted directory recursively to identify any files and directories that need to be processed.
     *
     * @param currentDir root extracted directory
     * @param callback   the to-be-implemented callback interface
     * @throws IOException
     */
    protected void processCallbacksInDir(File currentDir, PkgCallbacks callback, File tmpDirRoot) throws IOException {
        final File[] files = currentDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                processCallbacksInDir(files[i], callback, tmpDirRoot);
                files[i].delete();
                continue;
            }
            dispatchCallbacks(files[i], callback, tmpDirRoot);
            files[i].delete();
        }

    }

    /**
     * Match a file or directory with its corresponding callback processor
     *
     * @param file
     * @param callback
     * @param tmpDirRoot
     * @throws IOException
     */
    private void dispatchCallbacks(File file, PkgCallbacks callback, File tmpDirRoot) throws IOException {
        List<PkgEntryPattern> fileCallbacks = callback.getFileCallbacks();
        List<PkgEntryPattern> directoryCallbacks = callback.getDirectoryCallbacks();
        boolean callbackInvoked = false;
        String entryPath = file.getAbsolutePath().replace(tmpDirRoot.getAbsolutePath(), "")
                .substring(1);

        for (PkgEntryPattern entry : fileCallbacks) {
            if (entryPath.matches(entry.getPattern().replaceAll("", messages[5]))) {
                invokeCallback(entry.getCallback(), file, entryPath);
                callbackInvoked = true;
                break;
            }
        }

        if (!callbackInvoked) {
            for (PkgEntryPattern entry : directoryCallbacks) {
                if (entryPath.matches(entry.getPattern().replaceAll("", messages[3])
                        + messages[4])) {
                    invokeCallback(entry.getCallback(), file, entryPath);
                    break;
                }
            }
        }
    }

    protected void invokeCallback(PkgEntryCallback callback, File file, String entryPath) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            callback.processEntry(entryPath.replaceAll(messages[15], ""), is);
        } catch (Exception e) {
            log.error(messages[13], e);
            throw new IOException(messages[14], e);
        }finally {
            IOUtils.closeQuietly(is);
        }
    }


}
