/*
 * Checked exception that carries no message or cause, since only its default constructor exists.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

public class ImportSiteException extends Exception {

    private static final long serialVersionUID = 1L;
}
