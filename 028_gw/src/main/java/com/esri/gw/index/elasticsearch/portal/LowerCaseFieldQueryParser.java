/*
 * Lucene classic query parser that redirects field queries. When a field's lowercased name is in
 * the configured set, the query is built against that lowercased name plus a fixed suffix, using
 * the parser's own analyzer. Any other field is queried as written.
 */
package com.esri.gw.index.elasticsearch.portal;

import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

class LowerCaseFieldQueryParser extends QueryParser {

    Set<String> lowerCaseFields;

    private static final String lowerCaseSuffix;

    static {
        lowerCaseSuffix = "".intern();
    }

    public LowerCaseFieldQueryParser(String defaultField, Analyzer analyzer, Set<String> lowerCaseFields) {
        super(defaultField, analyzer);
        this.lowerCaseFields = lowerCaseFields;
    }

    //queries on one of the configured fields are redirected to the
    //lowercase variant of that field.
    @Override
    protected Query getFieldQuery(String field, String queryText, boolean quoted)
            throws ParseException {
        // The name is lowercased before the lookup, so the set must hold lowercase entries:
        // "Title" matches an entry "title", but an entry "Title" never matches.
        if (lowerCaseFields.contains(field.toLowerCase())) {
            field = field.toLowerCase() + lowerCaseSuffix;
        }

        return newFieldQuery(getAnalyzer(), field, queryText, quoted);
    }

}
