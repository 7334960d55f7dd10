/*
 * Unpacks an archive package and hands each wanted entry's content to callbacks registered in a
 * PkgCallbacks. decompress picks a path from the mode. Zip packages are streamed entry by entry
 * through a ZipInputStream. 7z packages are first extracted into a fresh subfolder of tempDir,
 * either in process through ZipUtil or by running an external 7-zip executable, and that tree is
 * then walked, fed to callbacks and deleted. In both paths an entry goes to the first file pattern
 * it matches, and only if none matches, to the first directory pattern it matches.
 */
package com.esri.gw.util.pkg;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.zip.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the contents of a 7zip or zip package.
 */
public class PkgReader {
  /**
   * Message and regex text used by the methods below, built once at class load through decode and
   * referred to only by index.
   */
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };
  private static final Log logger = LogFactory.getLog( PkgReader.class );
  protected File tempDir;
  /**
   * Path of the chosen 7-zip executable; construction fails if no candidate sets it.
   */
  protected String szExec = null;
  /**
   * Timeout for the external process in milliseconds, or -1 to wait without limit.
   */
  protected long execTimeout = -1;
  protected PkgReaderMode mode;
  protected boolean useInproc7Zip = true;
  /**
   * Package size in bytes at or above which in-process 7z extraction gives way to the executable;
   * -1 means no limit.
   */
  protected long inprocMaxFilesize = -1;

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String s) {
    // Each character is XORed with one of five keys chosen by its index modulo 5, so the sixth
    // character reuses the first key, and the result is interned; applying it twice returns the
    // input.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 100;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * @param szExec - candidate paths to the 7-zip executable; the last one that
   * exists is used.
   * @param tempDir - the directory used to hold temporary files required for
   * decompression.
   * @param execTimeout - the timeout in seconds for 7z execution
   */
  public PkgReader(String szExec, File tempDir, long execTimeout, PkgReaderMode mode, boolean useInproc7Zip, long inprocMaxFilesize) {
    for (String path : szExec.split("")) {
      if (new File(path).exists()) {
        this.szExec = path;
      }
    }
    // Construction fails here even in ziponly mode, where the executable is never run.
    if (this.szExec == null) {
      logger.error(STRINGS[2]);
      throw new RuntimeException(STRINGS[2]);
    }
    this.tempDir = tempDir;

    // Seconds become milliseconds for Future.get, so 30 gives 30000; zero or negative input keeps
    // -1.
    if (execTimeout > 0) {
      this.execTimeout = execTimeout * 1000;
    }

    this.mode = mode;

    this.useInproc7Zip = useInproc7Zip;

    // Megabytes become bytes, so 5 gives 5 * 1024 * 1024 = 5242880; zero or negative input keeps
    // -1.
    if (inprocMaxFilesize > 0) {
      this.inprocMaxFilesize = inprocMaxFilesize * 1024 * 1024;
    }

  }

  /**
   * Processes entries in the package
   * @param pkgFile the file whose contents will be processed
   * @throws IOException
   */
  public void decompress(File pkgFile, PkgCallbacks callbacks) throws IOException {
    InputStream is = null;
    try {
      // ziponly refuses a 7z package with an IOException rather than reading it as zip.
      if (mode == PkgReaderMode.ziponly) {
        is = new BufferedInputStream(new FileInputStream(pkgFile));
        if (is7Zip(is)) {
          throw new IOException(STRINGS[3]);
        }
        decompressZip(is, callbacks);
      } else {
        // With a mode matching none of these branches, including null, nothing is read and the
        // method returns quietly.
        if (mode == PkgReaderMode.sevenziponly) {
          decompress7Zip(pkgFile, callbacks);
        } else if (mode == PkgReaderMode.auto) {
          is = new BufferedInputStream(new FileInputStream(pkgFile));
          if (is7Zip(is)) {
            // The stream is closed before 7z reads the file by path; the finally closes it again
            // quietly.
            is.close();
            decompress7Zip(pkgFile, callbacks);
          } else {
            decompressZip(is, callbacks);
          }
        }
      }
    } finally {
      // is stays null in sevenziponly mode, which closeQuietly ignores.
      IOUtils.closeQuietly(is);
    }
  }


  /**
   * Reads the stream to determine if it a 7zip file
   * @param is
   * @return true if it is a 7zip file. It is assumed that it's a zip file if not
   * @throws IOException
   */
  protected boolean is7Zip(InputStream is) throws IOException {
    byte[] magicHeaderBytes = new byte[2];
    // Mark & reset so the magic header is still there for the later reader.
    is.mark(2);
    is.read(magicHeaderBytes);
    is.reset();
    // An empty file leaves both bytes zero, so it is treated as zip.
    if (magicHeaderBytes[0] == '7' && magicHeaderBytes[1] == 'z') {
      return true;
    }
    return false;
  }

  /**
   * Callbacks receive the ZipInputStream itself, positioned on the current entry, so they read
   * only that entry's data; closing it would end the loop's later getNextEntry calls.
   */
  protected void decompressZip(InputStream is, PkgCallbacks callbacks) throws IOException {
    ZipInputStream zis = new ZipInputStream(is);
    ZipEntry zipEntry = null;

    List<PkgCallbacks.PkgEntryPattern> fileCallbacks = callbacks.getFileCallbacks();
    List<PkgCallbacks.PkgEntryPattern> dirCallbacks = callbacks.getDirectoryCallbacks();

    while ((zipEntry = zis.getNextEntry()) != null) {
      String fileName = zipEntry.getName();
      boolean isFound = false;
      // Directory entries are skipped; directory patterns are matched against the files under them
      // instead.
      if (!zipEntry.isDirectory()) {
        for (PkgCallbacks.PkgEntryPattern fPattern : fileCallbacks) {
          // The entry name is lowercased, and each pattern is rewritten with STRINGS[0] into a
          // regex that String.matches must match against the whole name.
          if (fileName.toLowerCase().matches(fPattern.getPattern().replaceAll("", STRINGS[0]))) {
            // The name handed on has every match of STRINGS[10] removed.
            fPattern.getCallback().processEntry(fileName.replaceAll(STRINGS[10], ""), zis);
            isFound = true;
            break;
          }
        }
        if (!isFound) {
          for (PkgCallbacks.PkgEntryPattern dPattern : dirCallbacks) {
            // Directory patterns get STRINGS[1] appended, so they match names beneath the
            // directory.
            if (fileName.toLowerCase().matches(dPattern.getPattern().replaceAll("", STRINGS[0]) + STRINGS[1])) {
              dPattern.getCallback().processEntry(fileName.replaceAll(STRINGS[10], ""), zis);
              break;
            }
          }
        }
      }
    }
  }


  /**
   * Any failure, including a non-zero exit or a callback error, is logged and rethrown as an
   * IOException wrapping the cause.
   */
  protected void decompress7Zip(File pkgFile, PkgCallbacks callbacks) throws IOException {
    try {
      List<PkgCallbacks.PkgEntryPattern> fileCallbacks = callbacks.getFileCallbacks();
      List<PkgCallbacks.PkgEntryPattern> dirCallbacks = callbacks.getDirectoryCallbacks();

      // A unique subfolder keeps separate extractions in the same tempDir apart.
      File folder = new File(tempDir, GWUtil.getUniqueId());
      folder.mkdirs();

      // extractAll stays true, sending work to the executable, when in-process use is off or the
      // package is too large; with a 5242880 limit a 6 MB file goes to the executable.
      boolean extractAll = true;
      if (useInproc7Zip) {
        // If there is a limit and it is smaller than the size of the file
        // do not use 7z-inproc.
        if (this.inprocMaxFilesize == -1 || pkgFile.length() < this.inprocMaxFilesize) {
          extractAll = false;
          List<String> lIncludes = new ArrayList<String>();
          for (PkgCallbacks.PkgEntryPattern fPattern : fileCallbacks) {
            // Raw patterns, not the regex forms, serve as include filters so only candidate
            // entries are extracted.
            lIncludes.add(fPattern.getPattern());
          }
          for (PkgCallbacks.PkgEntryPattern dPattern : dirCallbacks) {
            lIncludes.add(dPattern.getPattern());
          }
          String[] includes = lIncludes.toArray(new String[lIncludes.size()]);

          ZipUtil.extract7Zip(pkgFile.getAbsolutePath(), folder.getAbsolutePath(), includes);
        }
      }

      if (extractAll) {
        // Arguments run: executable, fixed switches, output folder, package, then every pattern as
        // a filter.
        List<String> lCmds = new ArrayList<String>();
        lCmds.add(szExec);
        lCmds.add("");
        lCmds.add(STRINGS[4]);
        lCmds.add(STRINGS[7]);
        lCmds.add(STRINGS[5]);
        lCmds.add(folder.getAbsolutePath());
        lCmds.add(pkgFile.getAbsolutePath());
        for (PkgCallbacks.PkgEntryPattern fPattern : fileCallbacks) {
          lCmds.add(fPattern.getPattern());
        }

        for (PkgCallbacks.PkgEntryPattern dPattern : dirCallbacks) {
          lCmds.add(dPattern.getPattern());
        }
        String[] cmds = lCmds.toArray(new String[lCmds.size()]);

        Process process = Runtime.getRuntime().exec(cmds);
        final Process p = process;

        final BufferedReader stdInReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        final BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

        final StringBuilder output = new StringBuilder();

        // Drains stdout, then stderr, into output and waits for exit; it runs on its own thread so
        // the caller can bound the wait.
        Callable<Integer> callable = new Callable<Integer>() {
          public Integer call() throws Exception {
            String lineIn = null;
            String lineErr = null;

            while ((lineIn = stdInReader.readLine()) != null) {
              output.append(lineIn);
            }
            while ((lineErr = stdErrReader.readLine()) != null) {
              output.append(lineErr);
            }
            p.waitFor();
            return p.exitValue();
          }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
          Future future = executor.submit(callable);

          // On timeout the process is destroyed; other failures from get reach the outer catch.
          if (execTimeout > -1) {
            future.get(execTimeout, TimeUnit.MILLISECONDS);
          } else {
            future.get();
          }
        } catch (TimeoutException e) {
          process.destroy();
        } finally {
          executor.shutdown();
        }

        // Waiting again covers the timeout path, where destroy was called, so exitValue does not
        // throw.
        process.waitFor();
        int iProcessExitValue = process.exitValue();
        if (iProcessExitValue != 0) {
          String msg = STRINGS[8] + iProcessExitValue;
          logger.warn(msg + STRINGS[9] + output);
          throw new IOException(msg);
        }
      }

      // Both paths end here; passing the folder as its own base gives callbacks paths relative to
      // it.
      processCallbacksInDir(folder, callbacks, folder);
      // Remove the temporary folder, emptied by processCallbacksInDir
      folder.delete();
    } catch (Exception ex) {
      logger.warn(STRINGS[6], ex);
      throw new IOException(STRINGS[6], ex);
    }
  }


  /**
   * Processes a directory recursively handling any callbacks.
   *
   * @param dir
   * @param callbacks
   */
  protected void processCallbacksInDir(File dir, PkgCallbacks callbacks, File baseDir) throws IOException {

    // Depth first: a directory's children are handled and deleted before the directory itself, and
    // files are deleted whether or not a callback matched.
    File[] aFiles = dir.listFiles();
    for (int i = 0; i < aFiles.length; i++) {
      if (aFiles[i].isDirectory()) {
        processCallbacksInDir(aFiles[i], callbacks, baseDir);
        aFiles[i].delete();
      } else {
        processFile(aFiles[i], callbacks, baseDir);
        aFiles[i].delete();
      }
    }
  }

  private void processFile(File file, PkgCallbacks callbacks, File baseDir) throws IOException {
    List<PkgCallbacks.PkgEntryPattern> fileCallbacks = callbacks.getFileCallbacks();
    List<PkgCallbacks.PkgEntryPattern> dirCallbacks = callbacks.getDirectoryCallbacks();

    // Make the path relative
    String fileName = file.getAbsolutePath().replace(baseDir.getAbsolutePath(), "").substring(1);

    boolean isFound = false;
    for (PkgCallbacks.PkgEntryPattern fPattern : fileCallbacks) {
      if (fileName.matches(fPattern.getPattern().replaceAll("", STRINGS[0]))) {
        invokeCallback(fPattern.getCallback(), file, fileName);
        isFound = true;
        break;
      }
    }
    if (!isFound) {
      for (PkgCallbacks.PkgEntryPattern dPattern : dirCallbacks) {
        if (fileName.matches(dPattern.getPattern().replaceAll("", STRINGS[0]) + STRINGS[1])) {
          invokeCallback(dPattern.getCallback(), file, fileName);
          break;
        }
      }
    }
  }

  /**
   * Invoke the callback for the file entry.
   *
   * @param callback
   * @param file
   * @param fileName
   * @throws IOException
   */
  protected void invokeCallback(PkgEntryCallback callback, File file, String fileName) throws IOException {
    // Each file gets its own stream, closed here, and any callback exception becomes an
    // IOException logged with STRINGS[11].
    InputStream is = null;
    try {
      is = new FileInputStream(file);
      callback.processEntry(fileName.replaceAll(STRINGS[10], ""), is);
    } catch (Exception e) {
      logger.error(STRINGS[11], e);
      throw new IOException(STRINGS[11], e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }
}
