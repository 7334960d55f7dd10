package com.esri.arcgis.portal.admin.core.site;

/**
 * The state of a stage of creating or upgrading a site.
 */
public enum StageState {
    in_progress, completed, failed;

    public String getStageStateName() {
        return name();
    }
}
