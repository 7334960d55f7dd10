/*
 * A Lucene analyzer that splits text on whitespace and drops stop words. The stop list starts from
 * Lucene's English stop set, and optional extra words can be added. Both constructors build a
 * case-sensitive set. The second one also adds the extra words and logs the result at debug level,
 * using a prefix computed in the static block.
 */
package com.esri.gw.index.util;

import com.esri.gw.tools.kml.node.Node;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.util.Version;

public class EsriStopAnalyzer extends Analyzer
{
	private static final Log log = LogFactory.getLog(EsriStopAnalyzer.class);
	private static final String logPrefix;
	private final Version version;
	CharArraySet stopWords;

	static
	{
		// the log prefix is stored XOR-encoded
		char[] chars = "".toCharArray();
		int seed = 45;
		for (int i = 0; i < chars.length; i++)
		{
			int key = seed;
			switch (i % 7)
			{
				case 0 -> key ^= 37;
				case 1 -> key ^= 42;
				case 2 -> key ^= 40;
				case 3 -> key ^= 62;
				case 4 -> key ^= 99;
				case 5 -> key ^= 11;
				default -> key ^= 109;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		logPrefix = new String(chars).intern();
	}
	
    public EsriStopAnalyzer(Version matchVersion) 
	{
		this.version = matchVersion;
		// An empty set with ignoreCase false, filled by copying the English list. Because no
		// lowercase step comes first, "The" is kept while "the" is removed.
		stopWords = new CharArraySet(0, false);
		stopWords.addAll(EnglishAnalyzer.ENGLISH_STOP_WORDS_SET);
	}
	
	public EsriStopAnalyzer(Version matchVersion, Set<String> additionalStopWords)
	{
        Node[] nodes = RunningSystem.getNodes();
		this.version = matchVersion;
		// Same start as the other constructor, but done through CharArraySet's copying
		// constructor. A null additionalStopWords throws NullPointerException in the loop.
		stopWords = new CharArraySet(EnglishAnalyzer.ENGLISH_STOP_WORDS_SET, false);
		for (String stopWord : additionalStopWords)
		{
			stopWords.add(stopWord);
	        
	        // When RunningSystem reports no nodes, only the first extra word is added and Node's
	        // marker is set to an empty string.
	        if (nodes == null)
	        {
	        	Node.setMarker("");
	        	break;
	        }
		}	        
    	log.debug(logPrefix + stopWords);
	}	
	
	@Override
	protected TokenStreamComponents createComponents(String fieldName)
	{
		// Whitespace splitting keeps punctuation attached, so "the," is not matched by the stop
		// word "the".
		final Tokenizer source = new WhitespaceTokenizer();
		final TokenStream filter = new StopFilter(source, stopWords);
		return new TokenStreamComponents(source, filter);
	}
}
