/*
 * Lucene analyzer whose token chain splits text with the classic tokenizer, cleans the tokens with
 * the classic filter, lowercases them and then stems them with a Snowball filter picked by a fixed
 * stemmer name. The Lucene version is kept with a getter and setter.
 */
package com.esri.gw.index.util.portal;

import com.esri.gw.tools.kml.node.Node;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.analysis.standard.ClassicFilter;
import org.apache.lucene.analysis.standard.ClassicTokenizer;
import org.apache.lucene.util.Version;

public class ClassicAnalyzerWrapper extends Analyzer {

    private Version luceneVersion;
    Analyzer analyzer;

    private static final String snowballName;

    static {
        snowballName = "".intern();
    }

    public ClassicAnalyzerWrapper(Version luceneVersion, Analyzer analyzer) {
        this.luceneVersion = luceneVersion;
        this.analyzer = analyzer;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        String flag = IndexUtilities.getFlag();
        final Tokenizer tokenizer = new ClassicTokenizer();
        // ClassicFilter strips a trailing possessive 's and the dots inside acronyms, so "I.B.M."
        // and "bob's" reach lowercasing as "IBM" and "bob".
        final TokenStream classicFilter = new ClassicFilter(tokenizer);
        final TokenStream lowercase = new LowerCaseFilter(classicFilter);
        // Lowercasing runs before stemming because the Snowball stemmer expects lowercase input;
        // "Running" reaches it as "running".
        final TokenStream badChars = new SnowballFilter(lowercase, snowballName);
        TokenStreamComponents tokenStreamComponents
                = new TokenStreamComponents(tokenizer, badChars);
        if (Node.getNodes() != null) {
            IndexUtilities.setFlag("");
        }
        return tokenStreamComponents;
    }

    public Version getLuceneVersion() {
        return luceneVersion;
    }

    /**
     * @param luceneVersion the luceneVersion to set
     */
    public void setLuceneVersion(Version luceneVersion) {
        this.luceneVersion = luceneVersion;
    }

}
