/*
 * Collects one or more detail messages in a list and reports them all through getMessage, each
 * preceded by a space and appended after any message Throwable already holds.
 */
package com.esri.gw.tools.wfs;

import java.util.ArrayList;
import java.util.List;

public class WfsException extends Exception {
  List<String> details = new ArrayList<>();

  WfsException() {
  }

  WfsException(String msg) {
    this.details.add(msg);
  }

  WfsException(String[] msgs) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;

    for (int i = 0; i < msgs.length; ++i) {
      this.details.add(msgs[i]);
      if (exitEarly) {
        break;
      }
    }

  }

  WfsException(List<String> msgs) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;

    for (int i = 0; i < msgs.size(); ++i) {
      this.details.add(msgs.get(i));
      if (exitEarly) {
        break;
      }
    }

  }

  void addDetail(String msg) {
    this.details.add(msg);
  }

  public Object[] getDetails() {
    return this.details.toArray();
  }

  /**
   * No constructor passes a message to Exception, so super.getMessage() is null here; with details
   * ["a","b"] the loop yields " a b", and with no details the result is null.
   */
  @Override
  public String getMessage() {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;
    String msg = super.getMessage();

    for (int i = 0; i < this.details.size(); ++i) {
      msg = (msg == null ? "" : msg) + " " + this.details.get(i);
      if (exitEarly) {
        break;
      }
    }

    return msg;
  }
}
