/*
 * Translates between the application's index model and Elasticsearch. Documents are flattened into
 * source maps for indexing, and search hits are turned back into GwIndexDocument objects. Gw
 * aggregation trees become Elasticsearch aggregation builders, and the aggregation results come
 * back as Gw aggregations. Query trees and QueryDescription objects become QueryBuilders: free
 * text is parsed by a Lucene multi-field parser, and the resulting Lucene Query is mapped node by
 * node onto Elasticsearch builders, with extent and security filters wrapped around it. Static
 * methods hold no state. Instances keep a registry of named ElasticSearchClient objects plus the
 * Lucene version, stop words and the ElasticSearchSecurity helper that the query and security
 * paths read.
 */
package com.esri.gw.index.elasticsearch;

import com.esri.gw.config.IndexType;
import com.esri.gw.data.GWListingLicenseByType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.BoolQueryInfo;
import com.esri.gw.index.common.Coordinate;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.ExtentQueryDescriptor;
import com.esri.gw.index.common.FieldIndexingType;
import com.esri.gw.index.common.FieldStoreType;
import com.esri.gw.index.common.GwAggregation;
import com.esri.gw.index.common.GwAggregationType;
import com.esri.gw.index.common.GwAggregations;
import com.esri.gw.index.common.GwFilterAggregation;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.GwNestedAggregation;
import com.esri.gw.index.common.GwNestedIndexField;
import com.esri.gw.index.common.GwTermsAggregation;
import com.esri.gw.index.common.GwTermsBucket;
import com.esri.gw.index.common.IndexFieldItf;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.NestedQueryInfo;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.QueryInfo;
import com.esri.gw.index.common.QueryInfoItf;
import com.esri.gw.index.common.RadiusQueryDescriptor;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.SpatialQueryDescriptor;
import com.esri.gw.index.common.TermQueryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.join.ScoreMode;
import org.apache.lucene.util.Version;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.document.DocumentField;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchPhraseQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.IncludeExclude;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchUtil {
	
	private static final Log log = LogFactory.getLog(ElasticSearchUtil.class);
	
	/**
	 * Filled once by the static initializer. Its 22 entries are read by fixed index throughout the
	 * class, as map keys, field names, a regex and log prefixes, so their order must not change.
	 */
	private static final String[] strings;
	public static final String BOOST_FIELD_NAME = "";
	
	private Version luceneVersion;
	/**
	 * Keyed by client name in a plain unsynchronized HashMap. Lookup by IndexType scans this map,
	 * so if two clients share a type, the one returned depends on HashMap iteration order.
	 */
	private final Map<String, ElasticSearchClient> elasticSearchClients = new HashMap<String, ElasticSearchClient>();
	/**
	 * Seeded by the constructor from a delimited string. setAdditionalStopWords replaces the whole
	 * set, and later additions then go into the replacement set.
	 */
	private Set<String> additionalStopWords = new HashSet<String>();
	private String routing;
	private ElasticSearchSecurity elasticSearchSecurity;
	
    static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		// Entries are decoded into a separate array and assigned to the final field in one step,
		// so the field is set exactly once, after every entry is ready.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;
    }
	
	// reverses the XOR masking of the string table
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys chosen by its position modulo 5, so
		// positions 0 and 5 share a key. XOR is its own inverse, so running the routine twice
		// returns the input. The result is interned, so equal entries share one instance.
		char[] chars = encoded.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 119;
			}
			chars[j] = (char) (chars[j] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * The stop-word string is split during construction, so the set is filled before any query is
	 * built.
	 */
	public ElasticSearchUtil(Version luceneVersion, String additionalStopWords, String routing, ElasticSearchSecurity elasticSearchSecurity){
		this.luceneVersion = luceneVersion;
		addAdditionalStopWords(additionalStopWords);
		this.routing = routing;
		this.elasticSearchSecurity = elasticSearchSecurity;
	}

	public void addIndexElasticSearchClient(String ESClientName, ElasticSearchClient elasticSearchClient){
		// A client registered under a name that already exists replaces the earlier client.
		elasticSearchClients.put(ESClientName, elasticSearchClient);
	}
	
	public ElasticSearchClient getElasticSearchClient(String ESClientName){
		return elasticSearchClients.get(ESClientName);
	}
	
	/**
	 * Linear scan that returns the first client whose index type matches, or null when none does.
	 * IndexType is compared by identity, which is correct for enum constants.
	 */
	public ElasticSearchClient getElasticSearchClient(IndexType indexType){
		ElasticSearchClient elasticSearchClient = null;
		
		Set<String> keys = elasticSearchClients.keySet();
		Iterator<String> iterator = keys.iterator();
		
		while (iterator.hasNext()){
			String esClientName = (String)iterator.next();
			ElasticSearchClient curElasticSearchClient = elasticSearchClients.get(esClientName);
			if (curElasticSearchClient.getIndexType() == indexType){
				elasticSearchClient = curElasticSearchClient;
				break;
			}
		}
	
		return elasticSearchClient;
	}
	
	/**
	 * Returns the live registry, not a copy, so changes made by callers change what later lookups
	 * find.
	 */
	public Map<String, ElasticSearchClient> getElasticSearchClients(){
		return elasticSearchClients;
	}
	
	/**
	 * Each top-level Gw aggregation is converted with the same field mapping that its
	 * sub-aggregations receive, so logical field names resolve the same way at every depth.
	 */
	static void addAggregations(GwAggregations<GwAggregation> aggregations, SearchRequestBuilder searchRequestBuilder, Map<String, String> fieldTypeMapping) {
		for (GwAggregation curAggregation: aggregations.asList()){
			AggregationBuilder aggregationBuilder = toAggregationBuilder(curAggregation, fieldTypeMapping);
			searchRequestBuilder.addAggregation(aggregationBuilder);
		}
	}
	
	static void addSubAggregations(AggregationBuilder aggregationBuilder, GwAggregations<GwAggregation> aggregations, Map<String, String> fieldTypeMapping){
		for (GwAggregation curAggregation: aggregations.asList()){
			AggregationBuilder subAggregationBuilder = toAggregationBuilder(curAggregation, fieldTypeMapping);
			aggregationBuilder.subAggregation(subAggregationBuilder);
		}
	}
	
	/**
	 * Dispatches on the aggregation type. A terms aggregation maps its logical field through
	 * fieldTypeMapping and yields null when the field is not mapped. For example, field "tags"
	 * mapped to "tags.keyword" with size 10 becomes terms(name).field("tags.keyword").size(10). A
	 * nested aggregation keeps only terms and filter children whose fields are mapped. A filter
	 * aggregation becomes a term query on the raw field name. Any other type returns null.
	 */
	static AggregationBuilder toAggregationBuilder(GwAggregation aggregation, Map<String, String> fieldTypeMapping) {
		AggregationBuilder aggregationBuilder = null;
		if (aggregation.getType() == GwAggregationType.TERMS_AGGREGATION){
			GwTermsAggregation termsAggregation = (GwTermsAggregation)aggregation;
			
		    String fieldName = fieldTypeMapping.get(termsAggregation.getField());
		    if (fieldName != null){
		    	String[] includes = null;
		    	if (termsAggregation.getIncludes() != null){
		    		includes = termsAggregation.getIncludes().toArray(new String[0]);
		    	}
		    	
		    	String[] excludes = null;
		    	if (termsAggregation.getExcludes() != null){
		    		excludes = termsAggregation.getExcludes().toArray(new String[0]);
		    	}
		    	
		    	IncludeExclude includeExclude = null;
		    	// IncludeExclude is built only when at least one list is present. With both lists
		    	// null it stays null, and no bucket key restriction is applied.
		    	if(includes != null || excludes != null){
		    		includeExclude = new IncludeExclude(includes, excludes);
		    	}
		    	
		    	aggregationBuilder = AggregationBuilders.terms(termsAggregation.getName()).field(fieldName).size(termsAggregation.getSize()).includeExclude(includeExclude);
		    	
		    	// Sub-aggregations are converted recursively, so an entire terms subtree is built
		    	// in one call.
		    	if(termsAggregation.getAggregations() != null){
		    		addSubAggregations(aggregationBuilder, termsAggregation.getAggregations(), fieldTypeMapping);
		    	}
		    }
		    
		} else if (aggregation.getType() == GwAggregationType.NESTED_AGGREGATION){
			GwNestedAggregation nestedAggregation = (GwNestedAggregation)aggregation;
			final String path = nestedAggregation.getPath();
			
			aggregationBuilder = AggregationBuilders.nested(nestedAggregation.getName(), path);
			
			// supports terms agg and filter agg as first-level child
			for (GwAggregation childAggregation: nestedAggregation.getAggregationsAsList()){
				if (childAggregation instanceof GwTermsAggregation){
					GwTermsAggregation termsAggregation = (GwTermsAggregation)childAggregation;
					
					// The mapping is checked before recursing because the recursive call returns
					// null for an unmapped terms field, and this check keeps that null from being
					// added as a sub-aggregation.
					String fieldName = fieldTypeMapping.get(termsAggregation.getField());
				    if (fieldName != null){
				    	aggregationBuilder.subAggregation(toAggregationBuilder(termsAggregation, fieldTypeMapping));
				    }
					
				} else if (childAggregation instanceof GwFilterAggregation){
					GwFilterAggregation filterAggregation = (GwFilterAggregation)childAggregation;
					
					String fieldName = fieldTypeMapping.get(filterAggregation.getTerm().getFieldName());
				    if (fieldName != null){
				    	aggregationBuilder.subAggregation(toAggregationBuilder(filterAggregation, fieldTypeMapping));
				    }
				}
			}
				
	    } else if (aggregation.getType() == GwAggregationType.FILTER_AGGREGATION){
	    	GwFilterAggregation filterAggregation = (GwFilterAggregation)aggregation;
	    	
	    	IndexTerm indexTerm = filterAggregation.getTerm();
	    	// Unlike the terms branch, the filter field name is used exactly as given and is not
	    	// translated through fieldTypeMapping.
	    	QueryBuilder queryBuilder = QueryBuilders.termQuery(indexTerm.getFieldName(), indexTerm.getFieldValue());
	    	
	    	aggregationBuilder = AggregationBuilders.filter(filterAggregation.getName(), queryBuilder);
	    	if(filterAggregation.getAggregations() != null){
	    		addSubAggregations(aggregationBuilder, filterAggregation.getAggregations(), fieldTypeMapping);
	    	}
	    }
		
		return aggregationBuilder;
	}
	
	/**
	 * Nested fields become lists of recursively flattened maps. A plain field seen once is stored
	 * as a String. A second value with the same name turns it into a list, and later values are
	 * appended. For example, tag=a, tag=b, tag=c yields "tag": ["a","b","c"]. After the loop, the
	 * document boost is stored under a key from the string table.
	 */
	public static Map<String, Object> gwIndexDocumentToMap(GwIndexDocument gwIndexDoc) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (IndexFieldItf indexField: gwIndexDoc.getFields()) {
			
			if (indexField instanceof GwNestedIndexField) {
		        Map<String, Object> nestedMap = gwIndexDocumentToMap(((GwNestedIndexField)indexField).value());
				
				if (map.containsKey(indexField.name())) {
					List<Object> curList = (List<Object>) map.get(indexField.name());
					curList.add(nestedMap);
				} else {
					List<Object> curList = new ArrayList<Object>();
					curList.add(nestedMap);
					map.put(indexField.name(), curList);
				}
				
				continue;
			}
			
			if (map.containsKey(indexField.name())) { // if already exist (multi-valued field), use Object to be able to hold List
				Object curValue = map.get(indexField.name());
				
				// A list already stored under this name, from earlier repeats or from a nested
				// field of the same name, gets the new value appended instead.
				if (curValue instanceof String){
					List<String> valueList = new ArrayList<String>();
					valueList.add((String)curValue);
					valueList.add(indexField.stringValue());
					map.put(indexField.name(), valueList);				
				}
				
				if (curValue instanceof List) {
					((List)curValue).add(indexField.stringValue());
				}				
			} else {
				map.put(indexField.name(), indexField.stringValue());
			}
			
			// For the field named by table entry 2, the value is parsed as an extent. Its
			// upper-left and lower-right latitude and longitude are stored as four extra entries,
			// so each corner can be compared on its own.
			if (indexField.name().compareTo(strings[2]) == 0) {
				Extent extent = Extent.extentFromString(indexField.stringValue());
				map.put(strings[3], extent.getUpperLeft().getLat());
				map.put(strings[0], extent.getUpperLeft().getLon());
				map.put(strings[4], extent.getLowerRight().getLat());
				map.put(strings[5], extent.getLowerRight().getLon());
			}
		}

		// Add boost value to the document
		map.put(strings[1], gwIndexDoc.getBoost());
		return map;
	}
	
	/**
	 * Returns null for a null or empty field map. A list value adds one GwIndexField per element,
	 * and every element must be a String or the cast fails. Any other value is stored through
	 * toString as a stored, not-analyzed field without norms.
	 */
	static GwIndexDocument toIndexDocumentFromFields(Map<String, DocumentField> gwFields){
		GwIndexDocument indexDoc = null;
		
		if (gwFields == null || gwFields.isEmpty()){
			return indexDoc;
		}
		
		indexDoc = new GwIndexDocument();
		Set<String> fieldNames = gwFields.keySet();
		for (String fieldName: fieldNames){
			DocumentField gwField = gwFields.get(fieldName);
			
			if (gwField.getValue() instanceof List) {
				for (String value : (List<String>)gwField.getValue()) {
					indexDoc.add(new GwIndexField(gwField.getName(), value));
				}
			} else {
				indexDoc.add(new GwIndexField(gwField.getName(), gwField.getValue().toString(), FieldStoreType.YES, FieldIndexingType.NOT_ANALYZED_NO_NORMS));
			}
		}
		
		return indexDoc;
	}
	

	@Deprecated
	private static Coordinate getExtentCenter(String extentStr) {
		Coordinate extentCenter = null;
		Extent extent = Extent.extentFromString(extentStr);
		
		// Returns null when the string cannot be parsed into an Extent.
		if (extent != null) {
			extentCenter = new Coordinate((extent.getUpperLeft().getLat() - extent.getLowerRight().getLat())/2.0, (extent.getLowerRight().getLon() - extent.getUpperLeft().getLon())/2.0);
		}
		
		return extentCenter;
	}
	
	/**
	 * Returns null for a null response. The total hit count is cast from long to int. The result
	 * list is capped at maxSearchResultRecords, but numOfResults still reports the full total.
	 * Aggregations are set only when the response has at least one.
	 */
	public static SearchResults searchResponseToSearchResults(SearchResponse searchResponse, int maxSearchResultRecords) {
		SearchResults searchResults = null;
		if (searchResponse != null) {
			searchResults = new SearchResults();
			searchResults.setNumOfResults((int)searchResponse.getHits().getTotalHits());
			searchResults.setResults(toSearchResults(searchResponse.getHits(), maxSearchResultRecords));
			
			Aggregations aggregations = searchResponse.getAggregations();
			if (aggregations != null && aggregations.asList().size() > 0)
				searchResults.setAggregations(toGwAggregations(aggregations));
		}
		return searchResults;
	}
	
	private static GwAggregations<GwAggregation> toGwAggregations(Aggregations esAggregations) {
		GwAggregations<GwAggregation> gwAggregations = new GwAggregations<GwAggregation>();
		
		Iterator<Aggregation> iterator = esAggregations.iterator();
		while (iterator.hasNext()){
			Aggregation aggregation = iterator.next();
			GwAggregation gwAggregation = toGwAggregation(aggregation);
			gwAggregations.addAggregation(gwAggregation);
		}		
		
		return gwAggregations;
	}
	
	/**
	 * Only terms, nested and filter results are converted. Any other aggregation kind gives null.
	 */
	private static GwAggregation toGwAggregation(Aggregation esAggregation) {
		GwAggregation gwAggregation = null;
		
		if (esAggregation instanceof Terms)
			gwAggregation = toGwTermsAggregation(esAggregation);
		else if (esAggregation instanceof Nested)
			gwAggregation = toGwNestedAggregation(esAggregation);
		else if (esAggregation instanceof Filter)
			gwAggregation = toGwFilterAggregation(esAggregation);
		
		return gwAggregation;
	}
	
	/**
	 * Bucket keys are cast to String, so a terms result with non-string keys fails here.
	 * Sub-aggregations from every bucket are added to the terms aggregation itself, not to their
	 * bucket. Three buckets that each carry one sub-aggregation therefore add three entries.
	 */
	private static GwTermsAggregation toGwTermsAggregation(Aggregation esAggregation){
		Terms esTermsAgg = (Terms) esAggregation;
		GwTermsAggregation gwTermsAgg = new GwTermsAggregation();
		gwTermsAgg.setName(esAggregation.getName());
		gwTermsAgg.setSumOfOtherDocCounts(esTermsAgg.getSumOfOtherDocCounts());
		
		for (Terms.Bucket esTermsBucket:esTermsAgg.getBuckets()){
			String key = (String)esTermsBucket.getKey();
			long docCount = esTermsBucket.getDocCount();
			GwTermsBucket gwTermsBucket = new GwTermsBucket(key, docCount);
			gwTermsAgg.addBucket(gwTermsBucket);
			
			if (esTermsBucket.getAggregations() != null) {
				GwAggregations<GwAggregation> subAggregations = toGwAggregations(esTermsBucket.getAggregations());
				if (subAggregations != null && subAggregations.asList() != null) {
					for (GwAggregation subAggregation:subAggregations.asList()) {
						gwTermsAgg.addAggregation(subAggregation);
					}
				}
			}
		}
		
		return gwTermsAgg;
	}
	

	
	/**
	 * The filter's document count is copied, and its sub-aggregations are converted through the
	 * general dispatcher, so any supported kind can appear beneath it.
	 */
	private static GwFilterAggregation toGwFilterAggregation(Aggregation esAggregation){
		Filter esFilterAgg = (Filter) esAggregation;
		GwFilterAggregation gwFilterAgg = new GwFilterAggregation();
		gwFilterAgg.setName(esFilterAgg.getName());
		gwFilterAgg.setDocCount(esFilterAgg.getDocCount());
		
		GwAggregations<GwAggregation> subAggregations = toGwAggregations((esFilterAgg.getAggregations()));
		if (subAggregations != null && subAggregations.asList() != null) {
			for (GwAggregation subAggregation:subAggregations.asList()) {
				gwFilterAgg.addAggregation(subAggregation);
			}
		}
		return gwFilterAgg;
	}
	
	
	/**
	 * Mirrors the nested branch of toAggregationBuilder. Only terms and filter children are
	 * carried over, and other child kinds are dropped without notice.
	 */
	private static GwNestedAggregation toGwNestedAggregation(Aggregation esAggregation){
		Nested esNestedAgg = (Nested) esAggregation;
		GwNestedAggregation gwNestedAgg = new GwNestedAggregation();
		gwNestedAgg.setName(esNestedAgg.getName());
		gwNestedAgg.setDocCount(esNestedAgg.getDocCount());
		
		Aggregations aggs = esNestedAgg.getAggregations();
		
		Iterator<Aggregation> iterator = aggs.iterator();
		while (iterator.hasNext()){
			Aggregation aggregation = iterator.next();
			
			if (aggregation instanceof Terms){
				GwTermsAggregation gwTermsAgg = toGwTermsAggregation((Terms)aggregation);
				gwNestedAgg.addAggregation(gwTermsAgg);
			} else if (aggregation instanceof Filter) {
				GwFilterAggregation gwFilterAgg = toGwFilterAggregation((Filter)aggregation);
				gwNestedAgg.addAggregation(gwFilterAgg);
			}
			
		}
		
		return gwNestedAgg;
	}
	
	/**
	 * Converts at most maxRecords hits in response order. A zero or negative limit, or null hits,
	 * gives an empty list.
	 */
	private static List<SearchResult>toSearchResults(SearchHits searchHits, int maxRecords){
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		
		if (searchHits != null){
			SearchHit[] hitsArray = searchHits.getHits();
			for (int i = 0; i < hitsArray.length && i < maxRecords; i++) {
				SearchHit curSearchHit = hitsArray[i];
				SearchResult searchResult = new SearchResult();
				searchResult.setDoc(toIndexDocumentFromHit(curSearchHit));
				searchResults.add(searchResult);
			}
		}
		
		return searchResults;
	}
	

	
	private static GwIndexDocument toIndexDocumentFromHit(SearchHit searchHit){
		GwIndexDocument gwIndexDocument = null;
		if (searchHit != null){
			Map<String, Object> sourceMap = searchHit.getSourceAsMap();
			gwIndexDocument = toIndexDocumentFromSource(sourceMap);	
		}
		return gwIndexDocument;
	}
	
	/**
	 * Inverse of gwIndexDocumentToMap. An empty list is skipped. A list is classified by its first
	 * element: strings become repeated fields, maps become GwNestedIndexField entries built
	 * recursively, and lists of any other element type are dropped. Other values are stored
	 * through toString. For example, {"tag":["a","b"],"boost":1.5} yields tag=a, tag=b and
	 * boost="1.5".
	 */
	private static GwIndexDocument toIndexDocumentFromSource(Map<String, Object> sourceMap){
		GwIndexDocument gwIndexDocument = new GwIndexDocument();
		Set<String> keySet = sourceMap.keySet();

		for (String key:keySet){
			Object valObj = sourceMap.get(key);
			
			if (valObj instanceof List){	// multi-value field			
				List valueList = (List)valObj;
				if (valueList.isEmpty())
					continue;
				
				if (valueList.get(0) instanceof String){ // list of strings
					List<String> multiValueList = (List<String>)valObj;
					for (String val:multiValueList){
						GwIndexField gwIndexField = new GwIndexField(key, val);
						gwIndexDocument.add(gwIndexField);
					}
				} else if (valueList.get(0) instanceof Map){ // list<map> (nested field)
					List<Map> nestedList = (List<Map>)valObj;
					for (Map map:nestedList){
						GwIndexDocument nestedIndexDocument = toIndexDocumentFromSource(map);
						GwIndexField nestedGwIndexField = new GwNestedIndexField(key, nestedIndexDocument);
						gwIndexDocument.add(nestedGwIndexField);
					}
				}
			} else { // single value
				GwIndexField gwIndexField = new GwIndexField(key, sourceMap.get(key).toString());
				gwIndexDocument.add(gwIndexField);
			}
		}
	
		return gwIndexDocument;
	}
	
	/**
	 * Returns an empty string for null or empty input. Otherwise the pattern from table entry 6 is
	 * compiled case-insensitively on every call. Text between matches is copied unchanged, each
	 * matched span is rewritten using entries 7 and 8, and the tail after the last match is
	 * appended.
	 */
	private String  escapeQueryString(String query)
	{
		StringBuilder sb = new StringBuilder();
		int startblock=0;
		int endblock=startblock;
		String specialChars = strings[6];

		if(StringUtils.isEmpty(query)){
			return sb.toString();
		}
		Pattern pattern = Pattern.compile(specialChars, Pattern.CASE_INSENSITIVE);
		Matcher matcher  = pattern.matcher(query);

		while(matcher.find()){
				endblock=matcher.start(0);
				sb.append(query.substring(startblock,endblock));
				sb.append(query.substring(matcher.start(0),matcher.end(0)).replace("", strings[8]).replace("", strings[7]));
				startblock=matcher.end(0);
		}

		sb.append(query.substring(startblock));

		return sb.toString();
	}
	
	/**
	 * Converts one query node. An empty BoolQueryInfo gives null. A TermQueryInfo becomes an
	 * exact, unanalyzed term query. A NestedQueryInfo wraps its recursively converted inner query
	 * with max score mode. A QueryInfo with text is escaped, parsed by the Lucene multi-field
	 * parser and then mapped to Elasticsearch builders. Any other implementation gives null. A
	 * null result makes toBoolQueryBuilder skip the clause.
	 */
	QueryBuilder toQueryBuilder(QueryInfoItf queryInfo, ElasticSearchClient elasticSearchClient) {
		QueryBuilder queryBuilder = null;

		if (queryInfo instanceof BoolQueryInfo) {		
			List<QueryInfoItf> queryInfoList = ((BoolQueryInfo)queryInfo).getQueryInfoList(); 		
			if (queryInfoList == null || queryInfoList.isEmpty()) {
				return queryBuilder;
			}
			
			queryBuilder = toBoolQueryBuilder(queryInfoList, elasticSearchClient);
			
		} else if (queryInfo instanceof TermQueryInfo) {
			queryBuilder = QueryBuilders.termQuery(((TermQueryInfo)queryInfo).getTerm().getFieldName(), ((TermQueryInfo)queryInfo).getTerm().getFieldValue());
			
		} else if (queryInfo instanceof NestedQueryInfo) {
			queryBuilder = QueryBuilders.nestedQuery(((NestedQueryInfo)queryInfo).getPath(), toQueryBuilder(((NestedQueryInfo)queryInfo).getQueryInfo(), elasticSearchClient), ScoreMode.Max);
			
		} else if (queryInfo instanceof QueryInfo) {
			if (queryInfo.getQueryStr() == null || queryInfo.getQueryStr().isEmpty())
				return queryBuilder;

			Analyzer analyzer = elasticSearchClient.getSearchAnalyzer();
			// The client's boost map must be a HashMap at runtime, or this cast throws
			// ClassCastException.
			HashMap<String, Float>	boostMap = (HashMap<String, Float>)(elasticSearchClient.getQueryConfigurer().getFieldBoostMap());
			EsriMultiFieldQueryParser queryParser = new EsriMultiFieldQueryParser(this.luceneVersion, ((QueryInfo)queryInfo).getFields(), analyzer, boostMap, this);

			String queryStr = escapeQueryString(queryInfo.getQueryStr());
			log.debug(strings[11] + queryStr);

			// With lowercasing of expanded terms turned off, the parser keeps prefix and wildcard
			// text as typed, and toLuceneQueryBuilder lowercases those two query kinds itself.
			queryParser.setLowercaseExpandedTerms(false);

			// terms without an explicit operator must all match
			queryParser.setDefaultOperator(QueryParser.Operator.AND);
			Query query = null;
			try {
				query = queryParser.parse(queryStr);
			} catch (ParseException e) {
				// A parse failure is only logged. The query stays null, toLuceneQueryBuilder then
				// returns null, and the clause is dropped without any error reaching the caller.
				log.warn(strings[10] + queryStr);
				log.debug(strings[9] + e);
			}

			// If the query is only negated, exclude it - 
			// Currently, we do not allow global query to contain all negated terms
			if (isOnlyNegated(query)){
				// For example, "-foo -bar" parses to two MUST_NOT clauses. Returning null here
				// removes the whole text clause instead of producing a query that has only
				// exclusions.
				return null;
			}
			
			BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
			QueryBuilder luceneQueryBuilder = toLuceneQueryBuilder(query);
			if (luceneQueryBuilder == null){
				return null;
			}

			boolQueryBuilder.must(luceneQueryBuilder);			
			queryBuilder = (QueryBuilder)boolQueryBuilder;
			
		} 	
		
		return queryBuilder;
	}
	
	/**
	 * Combines the clause list, an optional extent filter and an optional security filter into one
	 * bool query. The clause list must be non-null. The method returns null when there are no
	 * clauses and no spatial query, or when every clause converts to null and there is no spatial
	 * query. A radius query throws UnsupportedOperationException.
	 */
	QueryBuilder toDescriptionQueryBuilder(QueryDescription queryDescription, ElasticSearchClient elasticSearchClient)  {
		BoolQueryBuilder boolQueryBuilder = null;
		List<QueryInfoItf> queryInfoList = queryDescription.getQueryInfoList();	
		
		if (queryInfoList.isEmpty() && queryDescription.getSpatialQuery() == null){
			return null;
		}
		
		boolQueryBuilder = toBoolQueryBuilder(queryInfoList, elasticSearchClient);
		if ((boolQueryBuilder == null) && (queryDescription.getSpatialQuery() == null)) {
			return null;
		}
		
		SpatialQueryDescriptor spatialQuery = queryDescription.getSpatialQuery();
		if (spatialQuery != null) {
			BoolQueryBuilder filterBoolQueryBuilder = null;
			if (spatialQuery instanceof RadiusQueryDescriptor) {
				throw new UnsupportedOperationException(strings[17]);
			} else if (spatialQuery instanceof ExtentQueryDescriptor) {
				
				// range filters against the corners of the requested extent
				filterBoolQueryBuilder = QueryBuilders.boolQuery();
				RangeQueryBuilder lat1 = new RangeQueryBuilder(strings[12]).gte(((ExtentQueryDescriptor)spatialQuery).getExtent().getLowerRight().getLat());
				filterBoolQueryBuilder = filterBoolQueryBuilder.filter(lat1);
				
				RangeQueryBuilder lat2 = new RangeQueryBuilder(strings[16]).lte(((ExtentQueryDescriptor)spatialQuery).getExtent().getUpperLeft().getLat());
				filterBoolQueryBuilder = filterBoolQueryBuilder.filter(lat2);
				
				RangeQueryBuilder lon1 = new RangeQueryBuilder(strings[15]).gte(((ExtentQueryDescriptor)spatialQuery).getExtent().getUpperLeft().getLon());				
				filterBoolQueryBuilder = filterBoolQueryBuilder.filter(lon1);	
				
				RangeQueryBuilder lon2 = new RangeQueryBuilder(strings[13]).lte(((ExtentQueryDescriptor)spatialQuery).getExtent().getLowerRight().getLon());
				filterBoolQueryBuilder = filterBoolQueryBuilder.filter(lon2);
				
			} else {
				log.warn(strings[14] + spatialQuery);
			}	
			
			// The converted clauses stay in must so that they keep scoring, and the spatial bounds
			// go in filter. When there are no clauses, only the filter remains.
			boolQueryBuilder = boolQueryBuilder != null ? 
					                   QueryBuilders.boolQuery().must(boolQueryBuilder).filter(filterBoolQueryBuilder) : 
					                   QueryBuilders.boolQuery().filter(filterBoolQueryBuilder);
		}
				
		// Security is applied last, so it restricts the combined text and spatial query. A null
		// filter from ElasticSearchSecurity adds no restriction.
		if (queryDescription.doesApplySecurity()){
			BoolQueryBuilder securityFilterQueryBuilder = elasticSearchSecurity.getSecurityFilter(elasticSearchClient, queryDescription.getUserName(), queryDescription.getUserRole());
			if (securityFilterQueryBuilder != null) {
				boolQueryBuilder = QueryBuilders.boolQuery().must(boolQueryBuilder).filter(securityFilterQueryBuilder);
			}				
		}
		
		return (QueryBuilder)boolQueryBuilder;
	}
	
	/**
	 * The bool builder is created only when the first clause converts to something. A list in
	 * which every clause converts to null therefore returns null, not an empty bool query. Each
	 * clause's MUST, MUST_NOT or SHOULD occurrence picks where it goes.
	 */
	private BoolQueryBuilder toBoolQueryBuilder(List<QueryInfoItf> queryInfoList, ElasticSearchClient elasticSearchClient) {
		BoolQueryBuilder boolQueryBuilder = null;
		
		for (QueryInfoItf clauseQuery : queryInfoList) {
			QueryBuilder luceneQueryBuilder = toQueryBuilder(clauseQuery, elasticSearchClient);	
			if (luceneQueryBuilder == null) {
				continue;
			}
			
			if (boolQueryBuilder == null) {
				boolQueryBuilder = QueryBuilders.boolQuery();
			}
			
			switch (clauseQuery.getClause())
			{
				case MUST:
					boolQueryBuilder = boolQueryBuilder.must(luceneQueryBuilder);
					break;
				case MUST_NOT:
					boolQueryBuilder = boolQueryBuilder.mustNot(luceneQueryBuilder);
					break;
				case SHOULD:
					boolQueryBuilder = boolQueryBuilder.should(luceneQueryBuilder);
					break;
				}		
		}
		
		return boolQueryBuilder;
	}
	
	/**
	 * True only for a BooleanQuery whose clauses are all MUST_NOT. A BooleanQuery with no clauses
	 * also returns true, because the loop never runs. Null and non-boolean queries return false.
	 */
	private boolean isOnlyNegated(Query query) {
		
		if (query == null || !(query instanceof BooleanQuery)){
			return false;
		}
		
		List<BooleanClause> queryClauses = ((BooleanQuery)query).clauses();
		for (BooleanClause clause: queryClauses){
			BooleanClause.Occur fieldOccur = clause.getOccur();
			if (fieldOccur != BooleanClause.Occur.MUST_NOT)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Recursively maps a parsed Lucene query onto Elasticsearch builders. Boolean clauses keep
	 * their MUST, MUST_NOT or SHOULD occurrence, and child clauses that convert to null are
	 * skipped. A boolean query left with no clauses returns null, so callers must handle null at
	 * every level.
	 */
	private QueryBuilder toLuceneQueryBuilder(Query query) {
		
		if (query == null){
			return null;
		}

		if (query instanceof BooleanQuery) {
			List<BooleanClause> queryClauses = ((BooleanQuery)query).clauses();
			BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
			
			for (BooleanClause clause: queryClauses) {
				QueryBuilder luceneQueryBuilder = toLuceneQueryBuilder(clause.getQuery());	
				if (luceneQueryBuilder == null){
					continue;
				}
				if(clause.getOccur() == BooleanClause.Occur.MUST) {
					boolQueryBuilder = boolQueryBuilder.must(luceneQueryBuilder);
				}
				else if(clause.getOccur() == BooleanClause.Occur.MUST_NOT) {
					boolQueryBuilder = boolQueryBuilder.mustNot(luceneQueryBuilder);
				}
				else if(clause.getOccur() == BooleanClause.Occur.SHOULD) {
					boolQueryBuilder = boolQueryBuilder.should(luceneQueryBuilder);
				}
			}
			
			if (!boolQueryBuilder.hasClauses()){
				return null;		// no query stuff
			}
			return (QueryBuilder)boolQueryBuilder;
			
		}

		if (query instanceof TermQuery) {
			Term  term = ((TermQuery)query).getTerm(); 
			// A one-character non-alphanumeric term such as "&" converts to null and drops out of
			// any enclosing boolean. Other terms become match queries with operator AND, so
			// Elasticsearch analyzes the text at query time and requires every token it produces.
			if (term.text().length() == 1 && !StringUtils.isAlphanumeric(term.text())){
				return null;	// this is filtered later
			}else{
				MatchQueryBuilder queryBuilder = QueryBuilders.matchQuery(term.field(), term.text());
				queryBuilder.operator(org.elasticsearch.index.query.Operator.AND);
				return (QueryBuilder)queryBuilder;
			}
		}

		// Term and phrase queries inside a boost are converted as usual, with the boost copied
		// across. Any other boosted type is logged and dropped.
		if(query instanceof BoostQuery) {
			BoostQuery boostQuery  = (BoostQuery) query;
			if(boostQuery.getQuery() instanceof TermQuery) {
				Term  term = ((TermQuery)boostQuery.getQuery()).getTerm();
				if (term.text().length() == 1 && !StringUtils.isAlphanumeric(term.text())){
					return null; // this is filtered later
				}else{
					MatchQueryBuilder queryBuilder = QueryBuilders.matchQuery(term.field(), term.text());
					queryBuilder.operator(org.elasticsearch.index.query.Operator.AND);
					queryBuilder.boost(boostQuery.getBoost());
					return (QueryBuilder)queryBuilder;
				}
			}
			else if(boostQuery.getQuery() instanceof PhraseQuery) {
				// The phrase text is the term texts joined by single spaces, on the field of the
				// first term. For example, terms new and york on title give match_phrase title
				// "new york". Term positions and slop are not carried over.
				Term []  terms = ((PhraseQuery)boostQuery.getQuery()).getTerms();
				StringBuilder searchBox= new StringBuilder();

				for (int i =0; i< terms.length;i++){
					searchBox.append(terms[i].text());
					searchBox.append(" ");
				}
				// remove the last whiteSpace from the string
				searchBox.deleteCharAt(searchBox.length()-1);	

				MatchPhraseQueryBuilder  queryBuilder = QueryBuilders.matchPhraseQuery(terms[0].field(),//fieldName
				searchBox.toString());	// FieldValue
				queryBuilder.boost(boostQuery.getBoost());
				return (QueryBuilder)queryBuilder;
			}
			else {
				log.warn(strings[21] + boostQuery.getQuery().getClass().getName() + strings[20]);
				return null;
			}
			
		}
			
		// Converted in the same way as the boosted phrase above, without a boost.
		if (query instanceof PhraseQuery) {
			Term []  terms = ((PhraseQuery)query).getTerms();
			StringBuilder searchBox= new StringBuilder();
		
			for (int i =0; i< terms.length;i++){
				searchBox.append(terms[i].text());
				searchBox.append(" ");
			}
		
			// remove the last whiteSpace from the string
			searchBox.deleteCharAt(searchBox.length()-1);
			return (QueryBuilder)QueryBuilders.matchPhraseQuery(
					terms[0].field(),//fieldName 
					searchBox.toString());	// FieldValue									
		}
		
		// The bounds are passed to the range query as strings, along with the lower and upper
		// inclusivity flags from the Lucene query.
		if (query instanceof TermRangeQuery) {
			TermRangeQuery termRangeQuery = (TermRangeQuery)query;
			RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(termRangeQuery.getField());
			rangeQueryBuilder.from(termRangeQuery.getLowerTerm().utf8ToString());
			rangeQueryBuilder.to(termRangeQuery.getUpperTerm().utf8ToString());
			rangeQueryBuilder.includeLower(termRangeQuery.includesLower());
			rangeQueryBuilder.includeUpper(termRangeQuery.includesUpper());
			return (QueryBuilder)rangeQueryBuilder;
			
		}

		// The prefix text is lowercased here because the parser was told not to lowercase expanded
		// terms.
		if (query instanceof PrefixQuery) {
			PrefixQuery prefixQuery = (PrefixQuery)query;
			return (QueryBuilder)(QueryBuilders.prefixQuery(prefixQuery.getField(), prefixQuery.getPrefix().text().toLowerCase()));
			
		}
		
		// Wildcard text is lowercased for the same reason as the prefix above. The wildcard
		// characters pass through unchanged.
		if (query instanceof WildcardQuery) {
			WildcardQuery wildCardQuery = (WildcardQuery)query;
			return (QueryBuilder)(QueryBuilders.wildcardQuery(wildCardQuery.getField(), wildCardQuery.getTerm().text().toLowerCase()));	
		}	
		
		// Unsupported query types are logged and converted to null, so they are dropped from the
		// enclosing query rather than failing the search.
		log.error(strings[19] + query.getClass().getName());
		return null;	// don't throw an exception for now
	}
	
	public void updateSecurity(String webUsername, GWDatabase gwDb){
		updateSecurity(webUsername, gwDb, false);
	}
	
	/**
	 * Loads the user's group ids and user-licensed item ids once, then refreshes security on the
	 * SEARCH, USERS and GROUPS clients in that order with the same data. The deleteUser flag is
	 * passed through to each refresh call.
	 */
	public void updateSecurity(String webUsername, GWDatabase gwDb, boolean deleteUser){
		List<String> userGroupIds = gwDb.getUserGroupIds(webUsername);
		List<String> userLicensedItemIds = gwDb.getUserLicensedItemIds(webUsername, GWListingLicenseByType.LICENSE_BY_USER, false, null, null, 0, -1);
		
		elasticSearchSecurity.refreshSecurity(getElasticSearchClient(IndexType.SEARCH), webUsername, userGroupIds, userLicensedItemIds, deleteUser);
		elasticSearchSecurity.refreshSecurity(getElasticSearchClient(IndexType.USERS), webUsername, userGroupIds, userLicensedItemIds, deleteUser);
		elasticSearchSecurity.refreshSecurity(getElasticSearchClient(IndexType.GROUPS), webUsername, userGroupIds, userLicensedItemIds, deleteUser);
		
	}
	
	/**
	 * Refreshes a single client with ids the caller already has, and never in delete mode.
	 */
	void updateSecurityForClient(ElasticSearchClient elasticSearchClient, String webUsername, List<String> userGroupIds, 
			List<String> userLicensedItemIds) {
		
		elasticSearchSecurity.refreshSecurity(elasticSearchClient, webUsername, userGroupIds, userLicensedItemIds, false);
	}
	
	/**
	 * Joins the index name, the site id and a fixed suffix from table entry 18, in that order.
	 */
	static String buildIndexName(String indexName, String siteId){
		return indexName + "" + siteId + strings[18];
	}
	
	/**
	 * Returns the alias name that ElasticSearchSecurity builds for this user and index name
	 * extension.
	 */
	String buildSecurityFilter(String webUsername, String indexNameExtension){
		return elasticSearchSecurity.buildAliasName(webUsername, indexNameExtension);
	}
	
	public Set<String> getAdditionalStopWords() {
		return additionalStopWords;
	}

	public void setAdditionalStopWords(Set<String> additionalStopWords) {
		this.additionalStopWords = additionalStopWords;
	}
	
	/**
	 * Adds each token to the set currently returned by getAdditionalStopWords, so tokens go into
	 * whichever set is installed at the time of the call.
	 */
	private void addAdditionalStopWords(String additionalStopWordsStr){
		StringTokenizer st = new StringTokenizer(additionalStopWordsStr, "");
		   while (st.hasMoreTokens())
		   {
			   getAdditionalStopWords().add(st.nextToken());
		   }
	}
	
	@Deprecated
	private Analyzer toWhitespaceAnalyzer(Analyzer analyzer) {
		PerFieldAnalyzerWrapper perFieldAnalyzer = new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer());

		return perFieldAnalyzer;

	}
	public Version getLuceneVersion() {
		return luceneVersion;
	}

	public void setLuceneVersion(Version luceneVersion) {
		this.luceneVersion = luceneVersion;
	}
	
	/**
	 * true maps to DESC and false to ASC.
	 */
	SortOrder toSortOrder(boolean descending){
		if (descending)
			return SortOrder.DESC;
		return SortOrder.ASC;
	}

	public String getRouting() {
		return routing;
	}

	public void setRouting(String routing) {
		this.routing = routing;
	}

	public void setElasticSearchSecurity(ElasticSearchSecurity elasticSearchSecurity) {
		this.elasticSearchSecurity = elasticSearchSecurity;
	}

	public ElasticSearchSecurity getElasticSearchSecurity() {
		return elasticSearchSecurity;
	}
}
