package com.esri.arcgis.portal.admin.core.disasterrecovery;

public class BackupRestoreMode {
}
