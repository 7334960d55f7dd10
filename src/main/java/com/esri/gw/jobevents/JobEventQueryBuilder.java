/*
 * Collects the settings of a job-event search into one JobEventQuery through chained calls; each
 * call writes one field and returns the builder. build hands back that same query object, not a
 * copy. A setter called after build therefore changes the query already returned, and two calls to
 * build return one shared instance.
 */
package com.esri.gw.jobevents;

public class JobEventQueryBuilder {

  /**
   * Created once per builder; every setter writes into this one object.
   */
  private final JobEventQuery query = new JobEventQuery();

  public JobEventQueryBuilder accountId(String v) { query.accountId = v; return this; }
  public JobEventQueryBuilder username(String v) { query.username = v; return this; }
  public JobEventQueryBuilder type(String v) { query.type = v; return this; }
  public JobEventQueryBuilder status(String v) { query.status = v; return this; }
  public JobEventQueryBuilder itemId(String v) { query.itemId = v; return this; }
  /**
   * Dates and the filters map are kept by reference, so later changes to the passed object show in
   * the query.
   */
  public JobEventQueryBuilder fromDate(java.util.Date v) { query.fromDate = v; return this; }
  public JobEventQueryBuilder toDate(java.util.Date v) { query.toDate = v; return this; }
  public JobEventQueryBuilder start(int v) { query.start = v; return this; }
  public JobEventQueryBuilder num(int v) { query.num = v; return this; }
  public JobEventQueryBuilder sortField(String v) { query.sortField = v; return this; }
  public JobEventQueryBuilder desc(boolean v) { query.desc = v; return this; }
  public JobEventQueryBuilder filters(java.util.Map<String, Object> v) { query.filters = v; return this; }
  public JobEventQueryBuilder nextKey(String v) { query.nextKey = v; return this; }

  public JobEventQuery build() {
    return query;
  }

  /** The search a job-events request asks for. */
  public static class JobEventQuery {
    /**
     * These fields are package-private, so only code in this package can write them. A field that
     * is never set keeps its Java default: null for the texts, dates and map, 0 for start and num,
     * and false for desc.
     */
    String accountId, username, type, status, itemId, sortField, nextKey;
    java.util.Date fromDate, toDate;
    int start, num;
    boolean desc;
    java.util.Map<String, Object> filters;

    public String getAccountId() { return accountId; }
    public String getUsername() { return username; }
    public String getType() { return type; }
    public String getStatus() { return status; }
    public String getItemId() { return itemId; }
    public java.util.Date getFromDate() { return fromDate; }
    public java.util.Date getToDate() { return toDate; }
    public int getStart() { return start; }
    public int getNum() { return num; }
    public String getSortField() { return sortField; }
    public boolean isDesc() { return desc; }
    public java.util.Map<String, Object> getFilters() { return filters; }
    public String getNextKey() { return nextKey; }
  }
}
