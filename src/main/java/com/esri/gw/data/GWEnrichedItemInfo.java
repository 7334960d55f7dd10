/*
 * Holds a list of sublayer objects and an image info JSON string, read through two getters.
 */
package com.esri.gw.data;

import java.util.List;

public class GWEnrichedItemInfo {

  private List<Object> sublayerListObject;
  private String imageInfoJsonStr;

  public List<Object> getSublayerListObject() {
    return sublayerListObject;
  }

  public String getImageInfoJsonStr() {
    return imageInfoJsonStr;
  }
}
