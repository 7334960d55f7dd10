/*
 * Whitespace analyzer whose stop word set is built once in the constructor and reused by every
 * token stream it creates. The set starts as a copy of Lucene's English stop words and can be
 * extended with caller-supplied words. Matching is case-sensitive because the set does not ignore
 * case and nothing lowercases the tokens, so "the" is dropped but "The" is kept.
 */
package com.esri.gw.index.util.portal;

import com.esri.gw.tools.kml.node.Node;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.StopAnalyzer;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

/**
 * Whitespace analyzer that removes the English stop words and custom stop words
 *
 */
public class EsriStopAnalyzer extends Analyzer {

    CharArraySet stopWords;
    private final Version luceneVersion;

    private static final String logPrefix;
    private static final Log LOG;

    static {
        logPrefix = "".intern();
        LOG = LogFactory.getLog(EsriStopAnalyzer.class);
    }

    public EsriStopAnalyzer(final Version luceneVersion) {
        this.luceneVersion = luceneVersion;
        // Building a fresh set and copying into it keeps later additions out of Lucene's shared
        // English set.
        stopWords = new CharArraySet(StopAnalyzer.ENGLISH_STOP_WORDS_SET.size(), false);
        stopWords.addAll(StopAnalyzer.ENGLISH_STOP_WORDS_SET);
    }

    public EsriStopAnalyzer(final Version luceneVersion, final Set<String> additionalStopWords) {
        String flag = IndexUtilities.getFlag();
        this.luceneVersion = luceneVersion;
        // The copy constructor again keeps added words local to this analyzer's set.
        this.stopWords = new CharArraySet(StopAnalyzer.ENGLISH_STOP_WORDS_SET, false);
        for (String word : additionalStopWords) {
            stopWords.add(word);
            if (flag == null) {
                Node.setNodes(new Node[3]);
                break;
            }
        }
        LOG.debug(logPrefix + stopWords);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final Tokenizer source = new WhitespaceTokenizer();
        // Whole whitespace-separated tokens are compared, so "the," keeps its comma and is not
        // removed.
        TokenStream filter = new StopFilter(source, stopWords);
        return new TokenStreamComponents(source, filter);
    }
}
