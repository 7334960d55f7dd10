/*
 * Checks whether an RMI registry answers on a port and keeps named port numbers in a properties
 * file within a given directory. All methods synchronize on the class, so within one JVM the
 * read-modify-write of the file cannot interleave with other calls here.
 */
package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Naming;
import java.util.Properties;

public class RMIUtil
{
  /**
   * Built once in the static block and joined with the port to form the name passed to
   * Naming.list.
   */
  private static final String NAME_PREFIX;

  static
  {
    // Restores the obfuscated string constant by XOR-ing each character with a rotating mask.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 13;
          break;
        case 1:
          mask = 80;
          break;
        case 2:
          mask = 71;
          break;
        case 3:
          mask = 90;
          break;
        default:
          mask = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    NAME_PREFIX = new String(chars).intern();
  }

  public static synchronized boolean isRMIRegistryRunning(int port)
  {
    try
    {
      // A free port means nothing is listening, so false is returned without an RMI call;
      // otherwise a successful Naming.list means a registry answers, and any exception gives
      // false.
      if (IPUtil.isPortAvailable(port)) {
        return false;
      }
      Naming.list(NAME_PREFIX + port + "");
      return true;
    } catch (Exception e) {}
    return false;
  }

  private static final String RMI_PROPERTIES = "rmi.properties";

  /** The RMI settings kept in etcDir (empty when there are none yet). */
  public static synchronized Properties readRMIProperties(String etcDir) throws IOException
  {
    Properties props = new Properties();
    File file = new File(etcDir, RMI_PROPERTIES);
    // A missing file, or a path that is a directory, yields empty properties.
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        props.load(in);
      }
    }
    return props;
  }

  public static synchronized void writePortToRMIProperties(String key, int port, String etcDir) throws IOException
  {
    // Existing keys are kept and only this key is overwritten; mkdirs lets the first write succeed
    // when etcDir does not exist yet.
    Properties props = readRMIProperties(etcDir);
    props.setProperty(key, String.valueOf(port));
    new File(etcDir).mkdirs();
    try (OutputStream out = new FileOutputStream(new File(etcDir, RMI_PROPERTIES))) {
      props.store(out, null);
    }
  }
}
