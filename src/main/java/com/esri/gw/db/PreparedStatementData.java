package com.esri.gw.db;

import java.util.ArrayList;

/**
 * An SQL statement with the values of its parameters, bound by DBUtil in index order.
 */
public class PreparedStatementData {

  public enum ParameterType {
    STRING, INTEGER, LONG, FLOAT, DOUBLE, BOOLEAN, DATE, TIMESTAMP, OBJECT, BYTEA
  }

  /** One parameter: its 0-based index, its type and its value. */
  public static class PreparedStatementParameter {
    private final int index;
    private final ParameterType type;
    private final Object value;

    public PreparedStatementParameter(int index, ParameterType type, Object value) {
      this.index = index;
      this.type = type;
      this.value = value;
    }

    public int getIndex() {
      return index;
    }

    public ParameterType getType() {
      return type;
    }

    public Object getValue() {
      return value;
    }
  }

  private String queryStr;
  private final ArrayList<PreparedStatementParameter> parameters;

  public PreparedStatementData() {
    this(0);
  }

  public PreparedStatementData(int numParameters) {
    parameters = new ArrayList<PreparedStatementParameter>(numParameters);
  }

  public String getQueryStr() {
    return queryStr;
  }

  public void setQueryStr(String queryStr) {
    this.queryStr = queryStr;
  }

  public ArrayList<PreparedStatementParameter> getParameters() {
    return parameters;
  }

  public void addParameter(int index, String value) {
    addParameter(index, ParameterType.STRING, value);
  }

  public void addParameter(int index, ParameterType type, Object value) {
    parameters.add(new PreparedStatementParameter(index, type, value));
  }
}
