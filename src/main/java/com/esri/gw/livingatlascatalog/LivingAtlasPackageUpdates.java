/*
 * Gathers the state of Living Atlas package updates into one object: installed imported-package
 * infos, installed and available export-package infos, flags for server connection, new content
 * and an install that is in progress or scheduled, and a schedule JSON. Each setter stores its
 * value and returns this, so a caller fills the object in one chain. The class declares no
 * getters, and unset fields stay null or false.
 */
package com.esri.gw.livingatlascatalog;

import com.esri.gw.data.GWExportPackageInfo;
import com.esri.gw.data.GWImportedPackageInfo;
import com.esri.gw.util.json.JSONObject;
import java.util.List;

public class LivingAtlasPackageUpdates {

  /**
   * The lists and the schedule JSON are kept by reference, not copied, so a caller's later edits
   * to them show here.
   */
  private List<GWImportedPackageInfo> installedPackages;
  private List<GWExportPackageInfo> installedExportPackageInfos;
  private boolean connectServer;
  private List<GWExportPackageInfo> availablePackages;
  private boolean newContentAvailable;
  private boolean installInProgress;
  private boolean installScheduled;
  private JSONObject scheduleInfo;

  public LivingAtlasPackageUpdates setInstalledPackages(List<GWImportedPackageInfo> installedPackages) {
    this.installedPackages = installedPackages;
    return this;
  }

  public LivingAtlasPackageUpdates setInstalledExportPackageInfos(List<GWExportPackageInfo> installedExportPackageInfos) {
    this.installedExportPackageInfos = installedExportPackageInfos;
    return this;
  }

  public LivingAtlasPackageUpdates setConnectServer(boolean connectServer) {
    this.connectServer = connectServer;
    return this;
  }

  public LivingAtlasPackageUpdates setAvailablePackages(List<GWExportPackageInfo> availablePackages) {
    this.availablePackages = availablePackages;
    return this;
  }

  /**
   * Stored as given; it is not worked out from availablePackages or installedPackages.
   */
  public LivingAtlasPackageUpdates setNewContentAvailable(boolean newContentAvailable) {
    this.newContentAvailable = newContentAvailable;
    return this;
  }

  public LivingAtlasPackageUpdates setInstallInProgress(boolean installInProgress) {
    this.installInProgress = installInProgress;
    return this;
  }

  public LivingAtlasPackageUpdates setInstallScheduled(boolean installScheduled) {
    this.installScheduled = installScheduled;
    return this;
  }

  public LivingAtlasPackageUpdates setScheduleInfo(JSONObject scheduleInfo) {
    this.scheduleInfo = scheduleInfo;
    return this;
  }
}
