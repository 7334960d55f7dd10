/*
 * Declares two audit operations: saving a GWAuditEvent, and reading GWSearchResults of events for
 * an id type and id, bounded by two dates, a start key, page size, order and filter terms.
 */
package com.esri.gw.db;

import com.esri.gw.data.GWAuditEvent;
import com.esri.gw.search.GWSearchResults;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DBAudit {

  GWSearchResults<GWAuditEvent> getHistory(String idType, String id, Date startTime, Date endTime, String startKey, int pageSize, boolean reverseOrder, Map<String, List<String>> filterTerms);

  void saveEvent(GWAuditEvent e);
}
