/*
 * A checked exception that declares only its serial version id.
 */
package com.esri.arcgis.portal.admin.core.site;

public class SiteCreationException extends Exception {

    private static final long serialVersionUID = 1L;
}
