/*
 * Imports a content migration package and previews single items. importPackage maps an
 * ImportContentMigrationPackageRequest to a response, and getPreviewJsonForItem returns JSON for
 * an item id.
 */
package com.esri.gw.content.migration;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWAccount;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.json.JSONObject;

public class ContentMigrationImporterImpl {

  private GWContent content;
  private ItemFileResourceManager itemFileResourceManager;
  private GWDatabase database;
  private GWAccount account;
  private GWJobManager jobManager;
  private String tempDir;
  private boolean portal;
  private ContentMigrationManager contentMigrationManager;
  private ServerServicesExportImportAgent serverServicesAgent;
  private GWSecurityPermissions securityPermissions;
  private GWAccounts accounts;

  /**
   * Leaves every collaborator null and portal false.
   */
  public ContentMigrationImporterImpl() {
  }

  /**
   * Stores its eleven arguments as given. The order differs from the exporter's constructor:
   * tempDir and portal come before contentMigrationManager and serverServicesAgent, and there is
   * no PackageLimits, so check argument positions when wiring both.
   */
  public ContentMigrationImporterImpl(GWContent content, ItemFileResourceManager itemFileResourceManager, GWDatabase database, GWAccount account, GWJobManager jobManager, String tempDir, boolean portal, ContentMigrationManager contentMigrationManager, ServerServicesExportImportAgent serverServicesAgent, GWSecurityPermissions securityPermissions, GWAccounts accounts) {
    this.content = content;
    this.itemFileResourceManager = itemFileResourceManager;
    this.database = database;
    this.account = account;
    this.jobManager = jobManager;
    this.tempDir = tempDir;
    this.portal = portal;
    this.contentMigrationManager = contentMigrationManager;
    this.serverServicesAgent = serverServicesAgent;
    this.securityPermissions = securityPermissions;
    this.accounts = accounts;
  }

  /**
   * As shown, this call and getPreviewJsonForItem throw UnsupportedOperationException naming the
   * method.
   */
  public ImportContentMigrationPackageResponse importPackage(ImportContentMigrationPackageRequest importRequest) {
    throw new UnsupportedOperationException("importPackage");
  }

  public JSONObject getPreviewJsonForItem(String itemId) {
    throw new UnsupportedOperationException("getPreviewJsonForItem");
  }
}
