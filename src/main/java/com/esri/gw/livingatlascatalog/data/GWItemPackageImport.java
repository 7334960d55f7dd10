/*
 * Declares no fields or methods; only its implicit no-argument constructor exists.
 */
package com.esri.gw.livingatlascatalog.data;

public class GWItemPackageImport {
}
