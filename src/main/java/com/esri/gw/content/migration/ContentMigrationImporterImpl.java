package com.esri.gw.content.migration;

import com.esri.gw.util.json.JSONObject;

public class ContentMigrationImporterImpl {

  public ImportContentMigrationPackageResponse importPackage(ImportContentMigrationPackageRequest v0) {
    return null;
  }

  public JSONObject getPreviewJsonForItem(String v0) {
    return null;
  }
}
