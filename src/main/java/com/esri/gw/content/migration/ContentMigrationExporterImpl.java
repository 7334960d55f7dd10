/*
 * Exports a content migration package. exportPackage maps an ExportContentMigrationPackageRequest
 * to a response, using collaborators supplied through the twelve-argument constructor.
 */
package com.esri.gw.content.migration;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.collaboration.common.PackageLimits;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWAccount;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.security.GWSecurityPermissions;

public class ContentMigrationExporterImpl {

  private GWContent content;
  private ItemFileResourceManager itemFileResourceManager;
  private GWDatabase database;
  private GWAccount account;
  private GWJobManager jobManager;
  private ServerServicesExportImportAgent serverServicesAgent;
  private String tempDir;
  private ContentMigrationManager contentMigrationManager;
  private boolean portal;
  private GWSecurityPermissions securityPermissions;
  private GWAccounts accounts;
  private PackageLimits packageLimits;

  /**
   * Leaves every collaborator null and portal false; only the full constructor sets them.
   */
  public ContentMigrationExporterImpl() {
  }

  /**
   * Stores each argument in the field of the same name and does nothing else. No argument is
   * checked for null, so a missing collaborator shows only when code uses it.
   */
  public ContentMigrationExporterImpl(GWContent content, ItemFileResourceManager itemFileResourceManager, GWDatabase database, GWAccount account, GWJobManager jobManager, ServerServicesExportImportAgent serverServicesAgent, String tempDir, ContentMigrationManager contentMigrationManager, boolean portal, GWSecurityPermissions securityPermissions, GWAccounts accounts, PackageLimits packageLimits) {
    this.content = content;
    this.itemFileResourceManager = itemFileResourceManager;
    this.database = database;
    this.account = account;
    this.jobManager = jobManager;
    this.serverServicesAgent = serverServicesAgent;
    this.tempDir = tempDir;
    this.contentMigrationManager = contentMigrationManager;
    this.portal = portal;
    this.securityPermissions = securityPermissions;
    this.accounts = accounts;
    this.packageLimits = packageLimits;
  }

  /**
   * As shown, any request ends in UnsupportedOperationException naming the method.
   */
  public ExportContentMigrationPackageResponse exportPackage(ExportContentMigrationPackageRequest req) {
    throw new UnsupportedOperationException("exportPackage");
  }
}
