package com.esri.gw.content.datastore.adaptors;

import com.esri.gw.util.json.JSONObject;
import java.util.List;

/** Names the attributes of a data store's JDBC description that the portal administrator keeps encrypted. */
public interface IDSInfoForAdmin {

  List<String> getAdminEncryptedAttributes(JSONObject jdbc);
}
