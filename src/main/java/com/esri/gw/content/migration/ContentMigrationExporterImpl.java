package com.esri.gw.content.migration;

public class ContentMigrationExporterImpl {

  public Object exportPackage(ExportContentMigrationPackageRequest v0) {
    return null;
  }
}
