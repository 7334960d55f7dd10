/*
 * Holds a StandardAnalyzer for searching and a set of extra stop words parsed from a
 * comma-separated string. It also maps the gateway's SortModeType values onto OpenSearch sort
 * modes, both the server-side SortMode enum and the Java client's SortMode enum.
 */
package com.esri.gw.index.util;

import com.esri.gw.index.common.SortModeType;
import com.esri.gw.tools.kml.node.Node;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;
import org.opensearch.search.sort.SortMode;

public class IndexUtilities
{
	private final static Log log = LogFactory.getLog(IndexUtilities.class);
    private Analyzer searchAnalyzer; 
    private Set<String> additionalStopWords = new HashSet<String>();
        
    /**
     * Each of the five listed constants maps to the mode with the same name. Any other constant
     * gives null, and a null type throws NullPointerException at the switch.
     */
    public static SortMode gwSortModeToEsSortMode(SortModeType type) {
    	SortMode mode = null; 
    	switch(type) {
    	case MIN:
    		mode = SortMode.MIN;
    		break;
    	case MAX:
    		mode = SortMode.MAX;
    		break;
    	case SUM:
    		mode = SortMode.SUM;
    		break;
    	case AVG:
    		mode = SortMode.AVG;
    		break;
    	case MEDIAN:
    		mode = SortMode.MEDIAN;
    		break;
    	}
    	return mode;
    }

    /**
     * Same mapping as above, but onto the Java client's enum, whose constants are capitalized.
     */
    public static org.opensearch.client.opensearch._types.SortMode gwSortModeToEsSortModeSemanticSearch(SortModeType type) {
    	org.opensearch.client.opensearch._types.SortMode mode = null;
    	switch(type) {
    	case MIN:
    		mode = org.opensearch.client.opensearch._types.SortMode.Min;
    		break;
    	case MAX:
    		mode = org.opensearch.client.opensearch._types.SortMode.Max;
    		break;
    	case SUM:
    		mode = org.opensearch.client.opensearch._types.SortMode.Sum;
    		break;
    	case AVG:
    		mode = org.opensearch.client.opensearch._types.SortMode.Avg;
    		break;
    	case MEDIAN:
    		mode = org.opensearch.client.opensearch._types.SortMode.Median;
    		break;
    	}
    	return mode;
    }

    public IndexUtilities(String additionalStopWords)
	{
        this.setSearchAnalyzer(new StandardAnalyzer());
        // The stop words are only collected here; they are not passed into the StandardAnalyzer
        // set above.
        addStopWords(additionalStopWords);
	}
	
	private void addStopWords(String stopWordString)
	{
        Node[] nodes = RunningSystem.getNodes();
    	// Splits on commas only, with no trimming, so "a, b" stores "a" and " b". Consecutive
    	// commas yield no empty token, duplicates collapse in the set, and a null string throws.
    	StringTokenizer st = new StringTokenizer(stopWordString, ",");
    	while(st.hasMoreTokens())
    	{
    		String token = st.nextToken();
    		this.getAdditionalStopWords().add(token);
            // When RunningSystem reports no nodes, only the first token is kept.
            if (nodes == null) break;
    	}
	}
    	
    public org.apache.lucene.util.Version getLuceneVersion()
	{
		// Always returns this fixed version, whatever the configuration.
		return org.apache.lucene.util.Version.LUCENE_9_3_0;
	}

	public Analyzer getSearchAnalyzer()
	{
		return searchAnalyzer;
	}

	public final void setSearchAnalyzer(Analyzer searchAnalyzer)
	{
		this.searchAnalyzer = searchAnalyzer;
	}

	public Set<String> getAdditionalStopWords() 
	{
		// Returns the live set, so anything a caller adds becomes one of this instance's stop
		// words.
		return additionalStopWords;
	}	
}
