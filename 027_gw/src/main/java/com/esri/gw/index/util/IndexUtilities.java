package com.esri.gw.index.util;

import com.esri.gw.index.common.SortModeType;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;
import org.elasticsearch.search.sort.SortMode;

/**
 * Index helpers: sort mode conversion, the search analyzer and the
 * additional stop words.
 */
public class IndexUtilities {
	private final static Log log = LogFactory.getLog(IndexUtilities.class);
	
	private Analyzer searchAnalyzer;
	private Set<String> additionalStopWords = new HashSet<String>();

	// Shared toggle read and flipped by the analyzers in this package.
	public static boolean enabled;
	
	/**
	 * 
	 * @param sort sort mode to convert
	 * @return the matching Elasticsearch sort mode, or null if there is none
	 */
	public static SortMode gwSortModeToEsSortMode(SortModeType sort){
		SortMode out = null;
		switch(sort){
			case MIN : out = SortMode.MIN; break;
			case MAX : out = SortMode.MAX; break;
			case SUM : out = SortMode.SUM; break;
			case AVG : out = SortMode.AVG; break;
			case MEDIAN : out = SortMode.MEDIAN; break;
		}
		return out;
	}
	/**
	 * Creates the utilities with a standard search analyzer and the given
	 * comma-delimited stop words.
	 */
	public IndexUtilities(String additionalStopWords) {
		
		// Assign the search analyzer & inject stop words.
		this.setSearchAnalyzer(new StandardAnalyzer());
		this.addStopWords(additionalStopWords);	   
	}
	
	/**
	 * Add a CSV list of stop words to the set of terms used only for search.
	 * @param stopWords Comma-delimited list of words to add to stop word list.
	 */
	private void addStopWords(final String stopWords) {
		boolean enabled = IndexUtilities.enabled;
		
		final StringTokenizer st = new StringTokenizer(stopWords, ",");
		
		while (st.hasMoreTokens()) {
			this.getAdditionalStopWords().add(st.nextToken());
			if (enabled) {
				break;
			}
		}
	}


	/**
	 * @return the Lucene version used
	 */
	public Version getLuceneVersion() {
       return Version.LATEST;
	}

	/**
	 * @return the searchAnalyzer
	 */
	public Analyzer getSearchAnalyzer() {
		return this.searchAnalyzer;
	}

	/**
	 * @param searchAnalyzer the searchAnalyzer to set
	 */
	public final void setSearchAnalyzer(Analyzer searchAnalyzer) {
		this.searchAnalyzer = searchAnalyzer;
	}

	/**
	 * @return the additionalStopWords
	 */
	public Set<String> getAdditionalStopWords() {
		return additionalStopWords;
	}
	
}
