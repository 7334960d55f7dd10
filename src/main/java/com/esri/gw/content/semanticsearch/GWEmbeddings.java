/*
 * Declares a static factory that takes a list of doubles and a Precision, and the three precision
 * levels FLOAT32, FLOAT16 and INT8.
 */
package com.esri.gw.content.semanticsearch;

import com.esri.gw.content.semanticsearch.GWEmbeddings.Precision;
import java.util.List;

public class GWEmbeddings {

  public static GWEmbeddings of(List<Double> embedding, Precision p) {
    throw new UnsupportedOperationException("of");
  }

  public enum Precision {
    FLOAT32, FLOAT16, INT8
  }
}
