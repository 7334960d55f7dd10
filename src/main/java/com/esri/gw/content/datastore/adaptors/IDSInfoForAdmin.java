package com.esri.gw.content.datastore.adaptors;

import com.esri.gw.util.json.JSONObject;
import java.util.List;

public class IDSInfoForAdmin {

  public List<String> getAdminEncryptedAttributes(JSONObject v0) {
    return null;
  }
}
