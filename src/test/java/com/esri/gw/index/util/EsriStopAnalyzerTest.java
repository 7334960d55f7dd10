/*
 * Runs a short phrase through an EsriStopAnalyzer built from only a Lucene version and checks that
 * "the" and "and" are dropped while the other words come out in order.
 */
package com.esri.gw.index.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

class EsriStopAnalyzerTest {

  @Test
  void versionAloneDropsEnglishStopWords() throws Exception {
    List<String> tokens = new ArrayList<String>();
    try (TokenStream stream = new EsriStopAnalyzer(Version.LATEST).tokenStream("title", "the lake and river")) {
      CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
      // A token stream must be reset before the first incrementToken, and end is called after the
      // last token.
      stream.reset();
      while (stream.incrementToken()) {
        tokens.add(term.toString());
      }
      stream.end();
    }
    assertEquals(List.of("lake", "river"), tokens);
  }
}
