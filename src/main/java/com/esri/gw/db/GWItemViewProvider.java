package com.esri.gw.db;

import java.util.Collection;
import java.util.Map;

public interface GWItemViewProvider {

  Map<String, Integer> getViewCounts(Collection<String> itemIds);

  int getViewCount(String itemId);

  void increment(String itemId, int addNbViews);

  void setViewCounts(Map<String, Integer> itemViewMap);

  void increment(Map<String, Integer> itemViewAddMap);
}
