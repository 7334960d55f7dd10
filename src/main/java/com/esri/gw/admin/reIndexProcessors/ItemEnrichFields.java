/*
 * Holds no fields and defines no behaviour beyond the default constructor.
 */
package com.esri.gw.admin.reIndexProcessors;

public class ItemEnrichFields {
}
