/*
 * Its one static method throws UnsupportedOperationException named readStringFromStream whenever
 * called.
 */
package com.esri.gw.collaboration.common;

import java.io.InputStream;

public class StreamUtil {

  public static String readStringFromStream(InputStream inputStream) {
    throw new UnsupportedOperationException("readStringFromStream");
  }
}
