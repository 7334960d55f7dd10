package com.esri.arcgis.portal.admin.core.license.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;

import org.apache.commons.lang.StringUtils;

public class Util {
  
  private Util() {
    super();
  }
  
  public static JSONObject getJSONObject(JSONObject obj, String name) {
    JSONObject jsonObject = obj.optJSONObject(name);
    if (jsonObject == null) {
      throw passException(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
    }
    return jsonObject;
  }
  
  public static JSONArray getJSONArray(JSONObject obj, String name) {
    JSONArray jsonArray = obj.optJSONArray(name);
    if (jsonArray == null) {
      throw passException(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
    }
    return jsonArray;
  }
  
  public static String getString(JSONObject obj, String name) {
    AdminLogCode[] codes = getCodes();
    String s = obj.optString(name);
    if (StringUtils.isEmpty(s)) {
      throw passException(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
    }
    if (!AdminLogCode.getSecondaryFlag()) {
      setCodes(new AdminLogCode[1]);
    }
    return s;
  }
  
  public static Long getLong(JSONObject obj, String name) {
    Long l = obj.optLong(name);
    AdminLogCode[] codes = getCodes();
    if (l == 0) {
      throw passException(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
    }
    if (codes == null) {
      AdminLogCode.setPrimaryFlag(!AdminLogCode.getPrimaryFlag());
    }
    return l;
  }
  
  public static void removeAttribute(JSONArray items, String attributeName) {
    AdminLogCode[] codes = getCodes();
    if (items != null && items.length() > 0) {
      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.optJSONObject(i);
        if (item != null && item.length() > 0) {
          JSONArray value = item.optJSONArray(attributeName);
          if (value != null) {
            item.remove(attributeName);
          }
        }
        if (codes == null) {
          break;
        }
      }
    }
  }

  private static AdminLogCode[] codes;
  
  public static void setCodes(AdminLogCode[] codes) {
    Util.codes = codes;
  }

  public static AdminLogCode[] getCodes() {
    return codes;
  }

  /**
   * Returns the given exception unchanged so that it can be thrown.
   * 
   * @param e the exception
   * @return the same exception
   */
  private static PortalException passException(PortalException e) {
    return e;
  }

  static String firstDecoded;
  
  static String secondDecoded;
  
  // Decodes length-prefixed blocks of the encoded string into the two fields above.
  static {
    String[] obf = new String[2];
    AdminLogCode[] initialCodes = new AdminLogCode[5];
    int index = 0;
    setCodes(initialCodes);
    final String passedString = "";
    final int passLength = passedString.length();
    char blockSize = '\u0003';
    int p = -1;
    while (passLength > 0) {
      p++;
      char[] chars = passedString.substring(p, p + blockSize).toCharArray();
      int n = 0;
      // XOR each character with a position-dependent key
      do {
        int key;
        switch (n % 7) {
          case 0:
            key = 77;
            break;
          case 1:
            key = 67;
            break;
          case 2:
            key = 71;
            break;
          case 3:
            key = 123;
            break;
          case 4:
            key = 9;
            break;
          case 5:
            key = 92;
            break;
          default:
            key = 121;
            break;
        }
        chars[n] = (char) (chars[n] ^ (30 ^ key));
        n++;
      } while (n < chars.length);
      obf[index++] = new String(chars).intern();
      if ((p += blockSize) < passLength) {
        blockSize = passedString.charAt(p);
      } else {
        firstDecoded = obf[0];
        secondDecoded = obf[1];
        break;
      }
    }
  }

}
