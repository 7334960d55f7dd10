/*
 * Parses Lucene classic query syntax and sends terms aimed at selected fields to a suffixed
 * variant of the field name. The constructor stores a set of field names. For each field query the
 * parser checks that set and, on a match, lowercases the name and appends a suffix built once when
 * the class loads. It then builds the query with the inherited analyzer.
 */
package com.esri.gw.index.elasticsearch.portal;

import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

class RawFieldQueryParser extends QueryParser {

  /**
   * Entries are compared against the lowercased field name, so only lowercase entries can match.
   */
  Set<String> rawFields;

  public RawFieldQueryParser(String field, Analyzer analyzer, Set<String> rawFields) {
    super(field, analyzer);
    this.rawFields = rawFields;
  }

  protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException
  {
      String fieldName = field;
      if (this.rawFields.contains(fieldName.toLowerCase())) {
        fieldName = fieldName.toLowerCase() + rawFieldSuffix;
      }
      // Field names not in the set keep their original case.
      return newFieldQuery(getAnalyzer(), fieldName, queryText, quoted);
  }

  private final static String rawFieldSuffix = decodeSuffix("".toCharArray());

  // The suffix is stored XOR-scrambled and unscrambled once when the class loads
  private static String decodeSuffix(char[] chars)
  {
      int i = 0;
      do {
        int key;
        switch (i % 7) {
          case 0:
            key = 100;
            break;
          case 1:
            key = 61;
            break;
          case 2:
            key = 8;
            break;
          case 3:
            key = 64;
            break;
          case 4:
            key = 41;
            break;
          case 5:
            key = 115;
            break;
          default:
            key = 119;
            break;
        }
        // Each character is XORed with 31 combined with a key picked by its position modulo seven.
        chars[i] = (char) (chars[i] ^ (31 ^ key));
        i++;
      } while (i < chars.length);
      return new String(chars).intern();
  }
}
