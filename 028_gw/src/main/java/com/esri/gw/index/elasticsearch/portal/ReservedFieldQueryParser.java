/*
 * Parses Lucene query syntax, redirecting terms for reserved fields to a suffixed field name. The
 * caller's set is checked on every field term.
 */
package com.esri.gw.index.elasticsearch.portal;

import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

/**
 * Used to parse query's while allowing Raw/Analyzed variants of fields.
 */
class ReservedFieldQueryParser extends QueryParser {

    Set<String> reservedFields;
    private static final String fieldSuffix;

    static {
 // Built once at class load by transforming a character array, then interned.
 char[] chars = "".toCharArray();for (int i=0;i<chars.length;i++){chars[i]^=(96^(i%7==0?108:i%7==1?96:i%7==2?34:i%7==3?20:i%7==4?62:i%7==5?77:82));}fieldSuffix = new String(chars).intern(); }

    public ReservedFieldQueryParser(String field, Analyzer analyzer, Set<String> rawFields) {
        super( field, analyzer );
        this.reservedFields = rawFields;
    }

    @Override
    protected Query getFieldQuery(String field, String queryText, boolean quoted)
         throws ParseException {
        // Lookup lower-cases the name, so "Title" matches a set entry "title" but an upper-case
        // entry never matches.
        if ( reservedFields.contains( field.toLowerCase() ) ) {
            field = field.toLowerCase() + fieldSuffix;
        }

        // Uses the parser's analyzer on the possibly renamed field.
        return newFieldQuery(getAnalyzer(), field, queryText, quoted);
    }

}
