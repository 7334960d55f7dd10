/*
 * Describes a report to produce: its type and subtype, the source fields to fetch, the sort
 * fields, a count and a filter string. Every field is exposed only through a getter, so values
 * reach it from outside this class.
 */
package com.esri.gw.report;

import com.esri.gw.data.GWSortField;
import com.esri.gw.search.SearchFetchSourceContext;
import java.util.List;

public class GWReportDescriptor {

  private String type;
  private GWReportSubType subtype;
  private SearchFetchSourceContext source;
  private List<GWSortField> sorts;
  private int num;
  private String filter;

  public String getType() {
    return type;
  }

  public GWReportSubType getSubtype() {
    return subtype;
  }

  public SearchFetchSourceContext getSource() {
    return source;
  }

  public List<GWSortField> getSorts() {
    return sorts;
  }

  public int getNum() {
    return num;
  }

  public String getFilter() {
    return filter;
  }
}
