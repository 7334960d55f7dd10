/*
 * Its one static method throws UnsupportedOperationException named generateChecksum whenever
 * called.
 */
package com.esri.gw.collaboration.common;

import java.io.InputStream;

public class ChecksumUtil {

  public static String generateChecksum(InputStream is) {
    throw new UnsupportedOperationException("generateChecksum");
  }
}
