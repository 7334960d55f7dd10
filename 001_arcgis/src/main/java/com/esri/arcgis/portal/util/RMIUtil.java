package com.esri.arcgis.portal.util;

import java.rmi.Naming;

public class RMIUtil
{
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
      if (IPUtil.isPortAvailable(port)) {
        return false;
      }
      Naming.list(NAME_PREFIX + port + "");
      return true;
    } catch (Exception e) {}
    return false;
  }
}
