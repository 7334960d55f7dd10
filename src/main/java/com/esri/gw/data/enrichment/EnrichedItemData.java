/*
 * Declares an empty class in the enrichment package.
 */
package com.esri.gw.data.enrichment;

public class EnrichedItemData {
}
