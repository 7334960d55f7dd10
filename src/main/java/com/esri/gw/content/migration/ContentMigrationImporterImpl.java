package com.esri.gw.content.migration;

public class ContentMigrationImporterImpl {

  public ImportContentMigrationPackageResponse importPackage(ImportContentMigrationPackageRequest v0) {
    return null;
  }

  public Object getPreviewJsonForItem(String v0) {
    return null;
  }
}
