package com.esri.gw.content;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GWItemPackager {

  public void packageItem(HttpServletRequest v0, HttpServletResponse v1, Object v2, Object v3, Object v4, Object v5) {
  }
}
