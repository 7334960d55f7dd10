/*
 * Derives a data store's JDBC description: Init takes the server client, the connection string, a
 * portal flag and a trust key, and the getters return the JDBC JSON, its encrypted attribute names
 * and the implementation name.
 */
package com.esri.gw.content.datastore.adaptors;

import com.esri.gw.publish.AgsClient;
import com.esri.gw.util.json.JSONObject;
import java.util.List;

public interface IDeriveJdbc {

  JSONObject getJdbc();

  List<String> getEncryptedAttr();

  String getImplementation();

  void Init(AgsClient agsServer, String sdeString, boolean isPortal, String webGisServerTrustKey);
}
