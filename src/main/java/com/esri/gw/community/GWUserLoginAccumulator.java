/*
 * Keeps the latest login per key. At flush it turns the batch into a username-to-time map written
 * in one database call. Without setDatabase that write fails on a null database and is only
 * logged.
 */
package com.esri.gw.community;

import com.esri.gw.db.GWDatabase;
import com.esri.gw.util.accumulator.TimedFlushAccumulator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the latest login of each user and writes them to the database in bulk
 * (GWDatabase.updateBatchUsersLastLogin), as ViewAccumulator does for item views.
 */
public class GWUserLoginAccumulator extends TimedFlushAccumulator<GWUserLoginInfo> {

  private static final Log log = LogFactory.getLog(GWUserLoginAccumulator.class);
  private GWDatabase database;

  public GWUserLoginAccumulator(long flushInterval, long checkInterval, int maxKeys) {
    super(flushInterval, checkInterval, maxKeys);
  }

  protected GWUserLoginInfo accumulate(String key, GWUserLoginInfo curValue, GWUserLoginInfo newValue) {
    // before is strict, so an equal time keeps the stored login; stored 10:00 and new 10:05 give
    // the new one. Once a login is stored, both times must be non-null, and a message without
    // lastLogin gives a null time.
    if (curValue == null || curValue.getLastLogin().before(newValue.getLastLogin())) {
      return newValue;
    }
    return curValue;
  }

  protected void flush(Map<String, GWUserLoginInfo> column) {
    Map<String, Date> usernameLastLoginInfo = new HashMap<String, Date>();
    for (GWUserLoginInfo userLoginInfo : column.values()) {
      usernameLastLoginInfo.put(userLoginInfo.getUsername(), userLoginInfo.getLastLogin());
    }
    try {
      database.updateBatchUsersLastLogin(usernameLastLoginInfo);
    } catch (Exception e) {
      // A failed write is only logged with the usernames, and the map is cleared below either way,
      // so that batch is not retried.
      log.error(usernameLastLoginInfo.keySet(), e);
    }
    column.clear();
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }
}
