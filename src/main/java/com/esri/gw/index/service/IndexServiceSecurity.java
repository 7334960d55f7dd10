package com.esri.gw.index.service;

/**
 * Refreshes what a user may find in the index after the user's groups or licences change.
 */
public interface IndexServiceSecurity {
  void updateSecurity(String userName);

  void updateSecurity(String userName, boolean deleteUser);
}
