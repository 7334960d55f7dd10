package com.esri.gw.content.datastore.adaptors.deriveold;

import com.esri.gw.content.datastore.adaptors.IDSInfoForAdmin;
import com.esri.gw.content.datastore.adaptors.IRemoveSensitiveProperties;
import com.esri.gw.util.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The cloud data warehouse adaptor CdwImplFactory hands out for CdwDbType.SNOWFLAKE: the JDBC description is
 * the parsed connection info itself; it names no attributes for the administrator to encrypt.
 */
public class CdwSFImpl implements IDeriveJdbcCdwOld, IDSInfoForAdmin, IRemoveSensitiveProperties {

  @Override
  public JSONObject getJdbcFromSdeInfo(JSONObject connInfo, boolean isPortal) {
    return connInfo == null ? null : new JSONObject(connInfo.toString());
  }

  @Override
  public List<String> getAdminEncryptedAttributes(JSONObject jdbc) {
    return Collections.emptyList();
  }
}
