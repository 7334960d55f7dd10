/*
 * Turns one item into its list of dependencies.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemDependencyList;

public interface GWItemDependencyParser {

  GWItemDependencyList parse(GWItem v0);
}
