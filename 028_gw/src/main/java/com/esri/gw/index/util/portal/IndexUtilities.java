package com.esri.gw.index.util.portal;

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

public class IndexUtilities
{
   private static final Log LOG = LogFactory.getLog( IndexUtilities.class );
   
   static 
   {
      setFlag( null );
   }
   
   /**
    * Convert the gw sort mode to an es sort mode.
    * @param sortModeType the gw sort mode
    * @return the sort mode
    */
   public static SortMode gwSortModeToEsSortMode( SortModeType sortModeType )
   {
      SortMode sortMode = null;
            
      switch ( sortModeType )
      {
      case MIN:
         sortMode = SortMode.MIN;
         break;
      case MAX:
         sortMode = SortMode.MAX;
         break;
      case SUM:
         sortMode = SortMode.SUM;
         break;
      case AVG:
         sortMode = SortMode.AVG;
         break;
      case MEDIAN:
         sortMode = SortMode.MEDIAN;
         break;
      }
      
      return sortMode;
   }
   
   private Analyzer                searchAnalyzer;
   private Set< String >           additionalStopWords = new HashSet< String >();

   public IndexUtilities( String additionalStopWordsStr )
   {
      setSearchAnalyzer( new StandardAnalyzer() );
      addAdditionalStopWords( additionalStopWordsStr );
   }
   
   private void addAdditionalStopWords( String additionalStopWordsStr )
   {
      String x = getFlag();
      
      StringTokenizer tok = new StringTokenizer( additionalStopWordsStr, "," );
      for ( ; tok.hasMoreTokens(); )
      {
         getAdditionalStopWords().add( tok.nextToken() );
         
         if ( x != null )
         {
            break;
         }
      }
   }

   /**
    * Get the lucene version.
    * @return The version.
    */
   public Version getLuceneVersion()
   {
      return Version.LUCENE_7_4_0;
   }
   
   /**
    * Get the search analyzer.
    * @return the search analyzer.
    */
   public Analyzer getSearchAnalyzer()
   {
      return searchAnalyzer;
   }

   /**
    * Set the search analyzer.
    * @param searchAnalyzer the search analyzer to set.
    */
   public final void setSearchAnalyzer( Analyzer searchAnalyzer )
   {
      this.searchAnalyzer = searchAnalyzer;
   }
   
   /**
    * Get the additional stop words configured for Portal search.
    * @return the additionalStopWords
    */
   public Set< String > getAdditionalStopWords()
   {
      return additionalStopWords;
   }

   private static String sharedString;

   /**
    * @param sharedString the sharedString to set.
    */
   public static void setFlag( String sharedString )
   {
      IndexUtilities.sharedString = sharedString;
   }

   /**
    * @return the sharedString
    */
   public static String getFlag()
   {
      return sharedString;
   }

}
