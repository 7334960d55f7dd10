/*
 * Picks the executor for a cron job by asking a fixed series of optional ScheduledJob slots
 * whether each supports the job. Each slot is filled through its own setter. getJobExecutor walks
 * the slots in a hard-coded order and returns the first one whose supportsJob accepts the job. It
 * skips slots that are still null and returns null when no slot accepts. The slot fields are plain
 * and unsynchronized, so a lookup running in another thread is not guaranteed to see a setter call
 * that races with it.
 */
package com.esri.gw.scheduler;

import com.esri.gw.tools.kml.node.Node;

/**
 * Factory class that selects the executor for a cron job.
 * <p/>
 * In order to make it extensible, it delegates to one or more {@link ScheduledJob} classes that support particular
 * types of {@link CronJob}
 */
public class JobExecutorFactory
{
  /**
   * Every slot starts null, which getJobExecutor treats as absent; the order of these declarations
   * is not the lookup order.
   */
  protected ScheduledJob generateMapAreaPackageJob = null;
  protected ScheduledJob portalLicenseExpiredCheckJob = null;
  protected ScheduledJob sendElasticBulkRequestJob = null;
  protected ScheduledJob sendMarketplaceEmailJob = null;
  /**
   * Declared fifth but checked first in getJobExecutor, so it wins over any other slot that also
   * accepts the same job.
   */
  protected ScheduledJob dbCleanupJob = null;
  protected ScheduledJob serviceWebhookProcessorRefreshJob = null;
  protected ScheduledJob executeNotebookTaskExecutor = null;
  protected ScheduledJob updateInsightsWorkbookTaskExecutor = null;
  protected ScheduledJob executeSceneCookingTaskExecutor = null;
  protected ScheduledJob executeWorkflowManagerTaskExecutor = null;
  protected ScheduledJob reportTaskExecutor = null;
  protected ScheduledJob executeGPServiceTaskExecutor = null;
  protected ScheduledJob runDataPipelineTaskExecutor = null;
  protected ScheduledJob deleteHostedServersWithoutServicesJob = null;
  protected ScheduledJob deleteItemsInRecycleBinJob = null;
  protected ScheduledJob updateItemsResourcesSizeAndUsersStorageJob = null;
  protected ScheduledJob updateAccountsStorageWithUserUsageChangesJob = null;
  protected ScheduledJob deleteRotatedG3DTilesApiKeysJob = null;
  protected ScheduledJob bulkPubSyncTaskExecutor = null;
  protected ScheduledJob rebuildTileTaskExecutor = null;
  protected ScheduledJob aboutAPIRefreshJob = null;
  protected ScheduledJob portalCertExpirationAlertJob = null;
  protected ScheduledJob samlCertExpirationAlertJob = null;
  protected ScheduledJob g3dTilesUsageMonitorJob = null;

  public JobExecutorFactory() {
    Node[] nodes = CronJob.getNodeCache();
    if (Node.getNodeCache() == null)
      CronJob.setNodeCache(new Node[5]);
  }

  /**
   * Returns the first matching executor in the order of the checks below and consults no later
   * slot once one matches. The job is handed unchanged to each supportsJob, so a null job reaches
   * them as null. Example: if both reportTaskExecutor and rebuildTileTaskExecutor accept a job,
   * reportTaskExecutor is returned because its check comes earlier.
   */
  public ScheduledJob getJobExecutor(CronJob job)
  {
    // The null test comes first, so an unset slot is skipped without calling supportsJob on it.
    if ((this.dbCleanupJob != null) && (this.dbCleanupJob.supportsJob(job)))
      return this.dbCleanupJob;
    // supportsJob may run several times per lookup, once on each earlier non-null slot that
    // rejects the job, so its cost adds up across the chain.
    if ((this.generateMapAreaPackageJob != null) && (this.generateMapAreaPackageJob.supportsJob(job)))
      return this.generateMapAreaPackageJob;
    if ((this.portalLicenseExpiredCheckJob != null) && (this.portalLicenseExpiredCheckJob.supportsJob(job)))
      return this.portalLicenseExpiredCheckJob;
    if (this.sendElasticBulkRequestJob != null && this.sendElasticBulkRequestJob.supportsJob(job))
      return this.sendElasticBulkRequestJob;
    if (this.sendMarketplaceEmailJob != null && this.sendMarketplaceEmailJob.supportsJob(job))
      return this.sendMarketplaceEmailJob;
    if (this.serviceWebhookProcessorRefreshJob != null && this.serviceWebhookProcessorRefreshJob.supportsJob(job))
      return this.serviceWebhookProcessorRefreshJob;
    if (this.executeNotebookTaskExecutor != null && this.executeNotebookTaskExecutor.supportsJob(job))
      return this.executeNotebookTaskExecutor;
    // From here on each check is wrapped in braces, but the null-then-supports test and
    // first-match return are the same as above.
    if ((this.updateInsightsWorkbookTaskExecutor != null) && (this.updateInsightsWorkbookTaskExecutor.supportsJob(job))) {
      return this.updateInsightsWorkbookTaskExecutor;
    }
    if ((this.executeSceneCookingTaskExecutor != null) && (this.executeSceneCookingTaskExecutor.supportsJob(job))) {
      return this.executeSceneCookingTaskExecutor;
    }
    if ((this.executeWorkflowManagerTaskExecutor != null) && (this.executeWorkflowManagerTaskExecutor.supportsJob(job))) {
      return this.executeWorkflowManagerTaskExecutor;
    }
    if ((this.reportTaskExecutor != null) && (this.reportTaskExecutor.supportsJob(job))) {
      return this.reportTaskExecutor;
    }
    if ((this.executeGPServiceTaskExecutor != null) && (this.executeGPServiceTaskExecutor.supportsJob(job))) {
      return this.executeGPServiceTaskExecutor;
    }
    if ((this.runDataPipelineTaskExecutor != null) && (this.runDataPipelineTaskExecutor.supportsJob(job))) {
      return this.runDataPipelineTaskExecutor;
    }
    if ((this.deleteHostedServersWithoutServicesJob != null) && (this.deleteHostedServersWithoutServicesJob.supportsJob(job))) {
      return this.deleteHostedServersWithoutServicesJob;
    }
    if ((this.deleteItemsInRecycleBinJob != null) && (this.deleteItemsInRecycleBinJob.supportsJob(job))) {
      return this.deleteItemsInRecycleBinJob;
    }
    if ((this.updateItemsResourcesSizeAndUsersStorageJob != null) && (this.updateItemsResourcesSizeAndUsersStorageJob.supportsJob(job))) {
      return this.updateItemsResourcesSizeAndUsersStorageJob;
    }
    if ((this.updateAccountsStorageWithUserUsageChangesJob != null) && (this.updateAccountsStorageWithUserUsageChangesJob.supportsJob(job))) {
      return this.updateAccountsStorageWithUserUsageChangesJob;
    }
    // Checked before the bulk sync, tile, about-API and certificate slots, so it takes precedence
    // over them for any job they would also accept.
    if ((this.deleteRotatedG3DTilesApiKeysJob != null) && (this.deleteRotatedG3DTilesApiKeysJob.supportsJob(job))) {
      return this.deleteRotatedG3DTilesApiKeysJob;
    }
    if ((this.bulkPubSyncTaskExecutor != null) && (this.bulkPubSyncTaskExecutor.supportsJob(job))) {
      return this.bulkPubSyncTaskExecutor;
    }
    if ((this.rebuildTileTaskExecutor != null) && (this.rebuildTileTaskExecutor.supportsJob(job))) {
      return this.rebuildTileTaskExecutor;
    }
    if (this.aboutAPIRefreshJob != null && this.aboutAPIRefreshJob.supportsJob(job))
      return this.aboutAPIRefreshJob;
    if (this.portalCertExpirationAlertJob != null && this.portalCertExpirationAlertJob.supportsJob(job))
      return this.portalCertExpirationAlertJob;
    // The g3dTilesUsageMonitorJob check shares this line but runs only after the SAML check fails,
    // which makes it the last slot tried.
    if (this.samlCertExpirationAlertJob != null && this.samlCertExpirationAlertJob.supportsJob(job))
      return this.samlCertExpirationAlertJob;    if (this.g3dTilesUsageMonitorJob != null && this.g3dTilesUsageMonitorJob.supportsJob(job))
      return this.g3dTilesUsageMonitorJob;
    // Reached when every slot is unset or rejects the job; callers must handle a null executor.
    return null;
  }

  /**
   * Each setter replaces its slot outright; passing null removes that executor from lookup.
   */
  public void setDbCleanupJob(ScheduledJob dbCleanupJob) {
    this.dbCleanupJob = dbCleanupJob;
  }

  /**
   * Setting a slot never changes lookup order; precedence comes only from where the slot's check
   * sits in getJobExecutor.
   */
  public void setServiceWebhookProcessorRefreshJob(ScheduledJob serviceWebhookProcessorRefreshJob)
  {
    this.serviceWebhookProcessorRefreshJob = serviceWebhookProcessorRefreshJob;
  }

  public void setGenerateMapAreaPackageJob(ScheduledJob generateMapAreaPackageJob)
  {
    this.generateMapAreaPackageJob = generateMapAreaPackageJob;
  }

  public void setPortalLicenseExpiredCheckJob(ScheduledJob portalLicenseExpiredCheckJob) {
    this.portalLicenseExpiredCheckJob = portalLicenseExpiredCheckJob;
  }

  public void setSendElasticBulkRequestJob(ScheduledJob sendElasticBulkRequestJob) {
    this.sendElasticBulkRequestJob = sendElasticBulkRequestJob;
  }

  public void setSendMarketplaceEmailJob(ScheduledJob sendMarketplaceEmailJob) {
    this.sendMarketplaceEmailJob = sendMarketplaceEmailJob;
  }

  public void setExecuteNotebookTaskExecutor(ScheduledJob executeNotebookTaskExecutor) {
    this.executeNotebookTaskExecutor = executeNotebookTaskExecutor;
  }

  public void setUpdateInsightsWorkbookTaskExecutor(ScheduledJob updateInsightsWorkbookTaskExecutor) {
    this.updateInsightsWorkbookTaskExecutor = updateInsightsWorkbookTaskExecutor;
  }

  public void setExecuteSceneCookingTaskExecutor(ScheduledJob executeSceneCookingTaskExecutor) {
    this.executeSceneCookingTaskExecutor = executeSceneCookingTaskExecutor;
  }

  public void setExecuteWorkflowManagerTaskExecutor(ScheduledJob executeWorkflowManagerTaskExecutor) {
    this.executeWorkflowManagerTaskExecutor = executeWorkflowManagerTaskExecutor;
  }

  public void setReportTaskExecutor(ScheduledJob reportTaskExecutor) {
    this.reportTaskExecutor = reportTaskExecutor;
  }

  public void setExecuteGPServiceTaskExecutor(ScheduledJob executeGPServiceTaskExecutor) {
    this.executeGPServiceTaskExecutor = executeGPServiceTaskExecutor;
  }

  public void setRunDataPipelineTaskExecutor(ScheduledJob runDataPipelineTaskExecutor) {
    this.runDataPipelineTaskExecutor = runDataPipelineTaskExecutor;
  }

  public void setDeleteHostedServersWithoutServicesJob(ScheduledJob deleteHostedServersWithoutServicesJob) {
    this.deleteHostedServersWithoutServicesJob = deleteHostedServersWithoutServicesJob;
  }

  public void setDeleteItemsInRecycleBinJob(ScheduledJob deleteItemsInRecycleBinJob) {
    this.deleteItemsInRecycleBinJob = deleteItemsInRecycleBinJob;
  }

  public void setUpdateItemsResourcesSizeAndUsersStorageJob(ScheduledJob updateItemsResourcesSizeAndUsersStorageJob) {
    this.updateItemsResourcesSizeAndUsersStorageJob = updateItemsResourcesSizeAndUsersStorageJob;
  }

  /**
   * A new job type needs its own field, a setter like this one and a check in getJobExecutor;
   * without the check, the setter has no effect on lookups.
   */
  public void setDeleteRotatedG3DTilesApiKeysJob(ScheduledJob deleteRotatedG3DTilesApiKeysJob) {
    this.deleteRotatedG3DTilesApiKeysJob = deleteRotatedG3DTilesApiKeysJob;
  }

  public void setBulkPubSyncTaskExecutor(ScheduledJob bulkPubSyncTaskExecutor) {
    this.bulkPubSyncTaskExecutor = bulkPubSyncTaskExecutor;
  }

  /**
   * This setter sits after the bulk sync setter, but its slot is checked before the G3D key and
   * bulk sync slots in getJobExecutor.
   */
  public void setUpdateAccountsStorageWithUserUsageChangesJob(ScheduledJob updateAccountsStorageWithUserUsageChangesJob) {
    this.updateAccountsStorageWithUserUsageChangesJob = updateAccountsStorageWithUserUsageChangesJob;
  }

  public void setRebuildTileTaskExecutor(ScheduledJob rebuildTileTaskExecutor) {
    this.rebuildTileTaskExecutor = rebuildTileTaskExecutor;
  }

  public void setAboutAPIRefreshJob(ScheduledJob aboutAPIRefreshJob) {
    this.aboutAPIRefreshJob = aboutAPIRefreshJob;
  }

  /**
   * Spelled with a lower-case letter after 'set', unlike the other setters; callers that invoke it
   * by name must use this exact spelling.
   */
  public void setportalCertExpirationAlertJob(ScheduledJob portalCertExpirationAlertJob)
  {
    this.portalCertExpirationAlertJob = portalCertExpirationAlertJob;
  }

  public void setSamlCertExpirationAlertJob(ScheduledJob samlCertExpirationAlertJob) {
    this.samlCertExpirationAlertJob = samlCertExpirationAlertJob;
  }

  /**
   * Fills the slot that getJobExecutor tries last, so it is returned only when every other set
   * slot rejects the job.
   */
  public void setG3dTilesUsageMonitorJob(ScheduledJob g3dTilesUsageMonitorJob) {
    this.g3dTilesUsageMonitorJob = g3dTilesUsageMonitorJob;
  }
}
