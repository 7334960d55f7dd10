package com.esri.gw.content.datastore.adaptors;

import com.esri.gw.util.json.JSONObject;

public class IDSInfoForAdmin {

  public Object getAdminEncryptedAttributes(JSONObject v0) {
    return null;
  }
}
