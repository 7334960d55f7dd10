package com.esri.gw.content.datastore.adaptors.deriveold;

import com.esri.gw.util.json.JSONObject;

/** Derives the JDBC description of a cloud data warehouse from its parsed geodatabase connection info. */
public interface IDeriveJdbcCdwOld {

  JSONObject getJdbcFromSdeInfo(JSONObject connInfo, boolean isPortal);
}
