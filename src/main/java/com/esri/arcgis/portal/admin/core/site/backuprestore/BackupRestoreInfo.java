package com.esri.arcgis.portal.admin.core.site.backuprestore;

public class BackupRestoreInfo {
}
