package com.esri.gw.report;

import com.esri.gw.search.SearchFetchSourceContext;
import java.util.List;

public class GWReportDescriptor {

  private String type;
  private String subtype;
  private SearchFetchSourceContext source;
  private List<String> sorts;
  private int num;
  private String filter;

  public String getType() {
    return type;
  }

  public String getSubtype() {
    return subtype;
  }

  public SearchFetchSourceContext getSource() {
    return source;
  }

  public List<String> getSorts() {
    return sorts;
  }

  public int getNum() {
    return num;
  }

  public String getFilter() {
    return filter;
  }
}
