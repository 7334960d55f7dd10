package com.esri.gw.db;

import com.esri.gw.data.GWDependenciesRebuildStatus;
import com.esri.gw.data.GWDependencyItem;

public class GWDependencyStore {

  public GWDependenciesRebuildStatus getDependenciesRebuildStatus(String v0) {
    return null;
  }

  public GWDependenciesRebuildStatus getDependenciesRebuildStatusForRun(String v0) {
    return null;
  }

  public GWDependenciesRebuildStatus addDependenciesRebuildStatus(GWDependenciesRebuildStatus v0) {
    return null;
  }

  public void updateDependenciesRebuildStatus(GWDependenciesRebuildStatus v0) {
  }

  public void deleteAllDependencyFor(GWDependencyItem v0) {
  }

  public void deleteDependenciesRebuildStatus(GWDependenciesRebuildStatus v0) {
  }

  public void addDependencies(String v0) {
  }
}
