/*
 * Offers packageItem over an HTTP request, a response and four untyped arguments; as shown, a call
 * throws UnsupportedOperationException naming the method.
 */
package com.esri.gw.content;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GWItemPackager {

  public void packageItem(HttpServletRequest req, HttpServletResponse res, Object argument1, Object argument2, Object argument3, Object argument4) {
    throw new UnsupportedOperationException("packageItem");
  }
}
