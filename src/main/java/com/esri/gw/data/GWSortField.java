package com.esri.gw.data;

/**
 * One field of a search's sort: the field's name and whether it sorts ascending.
 */
public class GWSortField {

  private final String field;
  private final GWSortOrder order;

  public GWSortField(String field, GWSortOrder order) {
    this.field = field;
    this.order = order;
  }

  public String getField() {
    return field;
  }

  public GWSortOrder getOrder() {
    return order;
  }
}
