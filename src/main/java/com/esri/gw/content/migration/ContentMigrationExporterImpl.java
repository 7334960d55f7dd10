package com.esri.gw.content.migration;

public class ContentMigrationExporterImpl {

  public ExportContentMigrationPackageResponse exportPackage(ExportContentMigrationPackageRequest v0) {
    return null;
  }
}
