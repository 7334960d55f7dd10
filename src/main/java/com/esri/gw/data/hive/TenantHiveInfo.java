/*
 * Declares an empty class; GWDatabaseImpl.retrieveAllTenantsToDelete returns a list of it.
 */
package com.esri.gw.data.hive;

public class TenantHiveInfo {
}
