/*
 * Builds an in-memory jar from name-to-text entries under a manifest parsed from a fixed string,
 * and adds a jar plus the jars named in its manifest Class-Path to the system class loader at
 * runtime. createEJBJarFile calls createManifest before writing any entry, while loadJar works on
 * its own through reflection. Both draw entry prefixes, charset names, manifest text, the
 * reflected method name and the jar URL parts from the lookupStrings table.
 */
package com.esri.arcgis.discovery.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUtil {

  /**
   * Indexed constants used by the methods: 0 entry-name prefix, 1 and 2 charset names, 3 manifest
   * text, 4 reflected method name, 5 and 6 jar URL suffix and prefix.
   */
  private static final String[] lookupStrings = new String[]

    {"", "", "", "", "", "", ""};
  /**
   * Creates EJB Jar File
   */
  public static byte[] createEJBJarFile(Map<String, String> filesToBeJarred) throws Exception{
    // jar stays null until the stream opens, so the finally block closes only a stream that
    // exists; the bytes are taken from the backing buffer before that close.
    JarOutputStream jar = null;
    try {
      // Creating jar manifest file
      Manifest manifest = createManifest();

      ByteArrayOutputStream internalStream = new ByteArrayOutputStream();
      jar = new JarOutputStream(internalStream, manifest);

      // One entry per map key in the map's iteration order, named by the lookupStrings[0] prefix
      // plus the key and holding the value encoded with the charset named by lookupStrings[1]; a
      // null value throws NullPointerException.
      for(Iterator<String> itr = filesToBeJarred.keySet().iterator(); itr.hasNext() ; ){
        //name of the file used as a key and content as a value with file name
        String key = itr.next();
        jar.putNextEntry(new JarEntry(lookupStrings[0] + key));
        byte[] bytearray = filesToBeJarred.get(key).getBytes(Charset.forName(lookupStrings[1]));
        jar.write(bytearray,0, bytearray.length);
        jar.closeEntry();
      }

      jar.flush();
      // finish writes the archive's central directory into the buffer, so toByteArray returns a
      // complete jar rather than a truncated one.
      jar.finish();

      byte[] b = internalStream.toByteArray();
      return b;

    }finally{
      try{
        if(jar != null) jar.close();
      }catch(Exception ex2){ throw ex2; }
    }
  }


  /**
   * Parses the manifest from the lookupStrings[3] text, encoded with the charset named by
   * lookupStrings[2], through an in-memory stream.
   */
  private static Manifest createManifest() throws Exception {
    InputStream in = null;
    try {
      StringBuffer manifestStr = new StringBuffer();
      manifestStr.append(lookupStrings[3]);
      in = new ByteArrayInputStream(manifestStr.toString().getBytes(lookupStrings[2]));

      Manifest manifest = new Manifest(in);
      return manifest;
    }
    finally {
      try {
        if (in != null) in.close();
      }
      catch (Exception exp) {
        throw exp;
      }
    }
  }

  /**
   * Requires the system class loader to be a URLClassLoader, otherwise the cast throws
   * ClassCastException. The main jar is added first; its manifest is then read through a jar URL
   * made from lookupStrings[6], the file URL and lookupStrings[5], and each space-separated
   * Class-Path token is added the same way.
   */
  public static void loadJar(String jarFilePath) throws NoSuchMethodException, IOException, InvocationTargetException, IllegalAccessException {
    File jarFile = new File(jarFilePath);
    URLClassLoader sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
    Method sysMethod = URLClassLoader.class.getDeclaredMethod(lookupStrings[4], URL.class);
    // Lets invoke call the reflected method even when it is not public.
    sysMethod.setAccessible(true);
    sysMethod.invoke(sysLoader, new Object[]{jarFile.toURI().toURL()});

    //read the main jar, and for each classpath entry defined in its manifest, add the corresponding jar
    URL jarurl = new URL(lookupStrings[6] + jarFile.toURI().toURL() + lookupStrings[5]);
    JarURLConnection connection = (JarURLConnection) jarurl.openConnection();
    Attributes mainMF = connection.getMainAttributes();
    String classpath = mainMF != null ? mainMF.getValue(Attributes.Name.CLASS_PATH) : null;
    if (classpath != null) {
      StringTokenizer st = new StringTokenizer(classpath, " ");
      while (st.hasMoreTokens()) {
        String libJarFilePath = st.nextToken();
        if (libJarFilePath.contains("")) {
          libJarFilePath = libJarFilePath.replace("", File.separator);
        } else if (libJarFilePath.contains("")) {
          libJarFilePath = libJarFilePath.replace("", File.separator);
        }
        File libJarFile = null;
        // A relative entry is resolved against the main jar's directory, so /opt/app/main.jar with
        // token lib/a.jar gives /opt/app/lib/a.jar, then canonicalized; if jarFilePath has no
        // separator, the prefix is empty and the entry resolves against the working directory.
        boolean isAbsolute = new File(libJarFilePath).isAbsolute();
        if (!isAbsolute) {
          //classpath entries are relative to the main jar being loaded, so first
          //get the directory of the main jar and then append the classpath entry to it
          String libjarfn = jarFilePath.substring(0, jarFilePath.lastIndexOf(File.separator)+1) + libJarFilePath;
          libJarFile = new File(libjarfn).getCanonicalFile();
        } else {
          libJarFile = new File(libJarFilePath);
        }
        // Library jars are added in the order they appear in the manifest Class-Path.
        sysMethod.invoke(sysLoader, new Object[]{libJarFile.toURI().toURL()});
      }
    }
  }

}
