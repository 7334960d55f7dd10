package com.esri.gw.index.elasticsearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

/**
 *
 * Builds on the functionality of Lucene's MultiFieldQueryParser.
 *
 * Modifications relative to the Lucene implementation: <ul> <li>A disallowed
 * leading wildcard is logged and yields no query instead of an error.</li> </ul>
 */
public class EsriMultiFieldQueryParser extends MultiFieldQueryParser {

    // Variables
    private static final Log log = LogFactory.getLog(EsriMultiFieldQueryParser.class);
    private ElasticSearchUtil elasticSearchUtil;
    private boolean lowercaseExpandedTerms = true;

    // Constants
    private static final String infoMessage = decode("");

    /**
     * Decodes an encoded text.
     *
     * @param text the encoded text
     * @return the decoded text
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a MultiFieldQueryParser.
     *
     * Allows passing of a map with term to Boost, and the boost to apply to
     * each term.
     *
     * <p> It will, when parse(String query) is called, construct a query like
     * this (assuming the query consists of two terms and you specify the two
     * fields <code>title</code> and <code>body</code>):</p>
     *
     * <code>
     * (title:term1 body:term1) (title:term2 body:term2)
     * </code>
     *
     * <p> When setDefaultOperator(AND_OPERATOR) is set, the result will be:</p>
     *
     * <code>
     * +(title:term1 body:term1) +(title:term2 body:term2)
     * </code>
     *
     * <p> When you pass a boost (title=>5 body=>10) you can get </p>
     *
     * <code>
     * +(title:term1^5.0 body:term1^10.0) +(title:term2^5.0 body:term2^10.0)
     * </code>
     *
     * <p> In other words, all the query's terms must appear, but it doesn't
     * matter in what fields they appear.</p>
     *
     * @param matchVersion the Lucene version (not used)
     * @param fields fields that will be queried
     * @param analyzer analyzer
     * @param boosts a map of boosts to ensure fields are boosted
     */
    public EsriMultiFieldQueryParser(Version matchVersion, String[] fields,
            Analyzer analyzer, Map<String, Float> boosts,
            ElasticSearchUtil elasticSearchUtil) {
        super(fields, analyzer, boosts);
        this.elasticSearchUtil = elasticSearchUtil;
    }

    /**
     * Creates a new MultiFieldQueryParser. Allows passing of a map with term to
     * Boost, and the boost to apply to each term.
     *
     * <p> It will, when parse(String query) is called, construct a query like
     * this (assuming the query consists of two terms and you specify the two
     * fields <code>title</code> and <code>body</code>):</p>
     *
     * <code>
     * (title:term1 body:term1) (title:term2 body:term2)
     * </code>
     *
     * <p> When setDefaultOperator(AND_OPERATOR) is set, the result will be:</p>
     *
     * <code>
     * +(title:term1 body:term1) +(title:term2 body:term2)
     * </code>
     *
     * <p> In other words, all the query's terms must appear, but it doesn't
     * matter in what fields they appear.</p>
     *
     * @param matchVersion the Lucene version (not used)
     * @param fields fields that will be queried
     * @param analyzer analyzer
     */
    public EsriMultiFieldQueryParser(Version matchVersion, String[] fields,
            Analyzer analyzer, ElasticSearchUtil elasticSearchUtil) {
        super(fields, analyzer);
        this.elasticSearchUtil = elasticSearchUtil;
    }

    @Override
    protected Query getPrefixQuery(String field, String termStr)
            throws ParseException {
        if (field == null) {
            List<BooleanClause> clauses = new ArrayList<BooleanClause>();
            for (int i = 0; i < fields.length; i++) {
                clauses.add(new BooleanClause(getPrefixQuery(fields[i],
                        termStr),
                        BooleanClause.Occur.SHOULD));
            }
            return getBooleanQuery(clauses);
        }
        if (getLowercaseExpandedTerms()) {
            termStr = termStr.toLowerCase();
        }
        return newPrefixQuery(new Term(field, termStr));
    }
    
    @Override
    protected Query getWildcardQuery(String field, String termStr)
            throws ParseException {
        if (field == null) {
            List<BooleanClause> clauses = new ArrayList<BooleanClause>();
            for (int i = 0; i < fields.length; i++) {
                Query q = getWildcardQuery(fields[i], termStr);
                if (q != null) {
                    clauses.add(new BooleanClause(q,
                            BooleanClause.Occur.SHOULD));
                }
            }
            return getBooleanQuery(clauses);
        }
        if ("".equals(field) && "".equals(termStr)) {
            return newMatchAllDocsQuery();
        }
        // A disallowed leading wildcard yields no query for this field
        if (!getAllowLeadingWildcard() && (termStr.startsWith("") || termStr.startsWith(""))) {
            log.info(infoMessage);
            return null;
        }
        if (getLowercaseExpandedTerms()) {
            termStr = termStr.toLowerCase();
        }
        return newWildcardQuery(new Term(field, termStr));
    }

    public boolean getLowercaseExpandedTerms() {
        return lowercaseExpandedTerms;
    }

    public void setLowercaseExpandedTerms(boolean lowercaseExpandedTerms) {
        this.lowercaseExpandedTerms = lowercaseExpandedTerms;
    }

    /**
     * Gets the Lucene utility wrapper
     *
     * @return the Lucene utility
     */
    public ElasticSearchUtil getLuceneUtilities() {
        return elasticSearchUtil;
    }

    /**
     * Sets the Lucene utility wrapper
     *
     * @param elasticSearchUtil the Lucene utility
     */
    public void setLuceneUtilities(ElasticSearchUtil elasticSearchUtil) {
        this.elasticSearchUtil = elasticSearchUtil;
    }

}
