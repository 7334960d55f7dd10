/*
 * Translates the gateway's query descriptions into OpenSearch query, aggregation, highlight and
 * function-score builders, and converts search responses and index documents back into gateway
 * result objects. A query description is handled by buildQuery, which walks its clause list
 * through boolQueryBuilderFromQueryInfoList. Query strings are parsed with Lucene parsers and
 * recursively rebuilt as OpenSearch builders before spatial and security filters are wrapped
 * around them. Named ElasticSearchClient instances are held in a map and supply analyzers, boost
 * maps and field sets per call, while the ElasticSearchSecurity collaborator supplies security
 * clauses and user data. Most literal strings come from an encoded table built in the static
 * initialiser and decoded on first use by decodeString.
 */
package com.esri.gw.index.elasticsearch;

import com.esri.gw.config.IndexType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.BoolQueryInfo;
import com.esri.gw.index.common.Clause;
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
import com.esri.gw.index.common.GwObjectIndexField;
import com.esri.gw.index.common.GwSearchUserAccess;
import com.esri.gw.index.common.GwTermsAggregation;
import com.esri.gw.index.common.GwTermsBucket;
import com.esri.gw.index.common.IndexFieldItf;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.NestedQueryInfo;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.QueryFieldHighlight;
import com.esri.gw.index.common.QueryHighlight;
import com.esri.gw.index.common.QueryInfo;
import com.esri.gw.index.common.QueryInfoItf;
import com.esri.gw.index.common.QueryTimeBoostConfig;
import com.esri.gw.index.common.RadiusQueryDescriptor;
import com.esri.gw.index.common.SearchCombineFunction;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResultHighlightField;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.SearchScoreMode;
import com.esri.gw.index.common.SpatialQueryDescriptor;
import com.esri.gw.index.common.TermQueryInfo;
import com.esri.gw.index.util.RunningSystem;
import com.esri.gw.security.hmacsign.SecurityEntries;
import com.esri.gw.security.hmacsign.SecurityEntriesParsingException;
import com.esri.gw.security.hmacsign.Signature;
import com.esri.gw.security.hmacsign.SignatureException;
import com.esri.gw.security.hmacsign.SignatureInitException;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.join.ScoreMode;
import org.apache.lucene.util.Version;
import org.opensearch.action.search.SearchResponse;
import org.opensearch.common.document.DocumentField;
import org.opensearch.common.lucene.search.function.CombineFunction;
import org.opensearch.common.lucene.search.function.FunctionScoreQuery;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.MatchPhraseQueryBuilder;
import org.opensearch.index.query.MatchQueryBuilder;
import org.opensearch.index.query.MultiMatchQueryBuilder;
import org.opensearch.index.query.Operator;
import org.opensearch.index.query.QueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.RangeQueryBuilder;
import org.opensearch.index.query.TermsQueryBuilder;
import org.opensearch.index.query.functionscore.FieldValueFactorFunctionBuilder;
import org.opensearch.index.query.functionscore.FunctionScoreQueryBuilder.FilterFunctionBuilder;
import org.opensearch.index.query.functionscore.ScoreFunctionBuilders;
import org.opensearch.index.query.functionscore.ScriptScoreFunctionBuilder;
import org.opensearch.indices.TermsLookup;
import org.opensearch.script.Script;
import org.opensearch.script.ScriptType;
import org.opensearch.search.SearchHit;
import org.opensearch.search.SearchHits;
import org.opensearch.search.aggregations.Aggregation;
import org.opensearch.search.aggregations.AggregationBuilder;
import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.Aggregations;
import org.opensearch.search.aggregations.bucket.filter.Filter;
import org.opensearch.search.aggregations.bucket.nested.Nested;
import org.opensearch.search.aggregations.bucket.terms.IncludeExclude;
import org.opensearch.search.aggregations.bucket.terms.Terms;
import org.opensearch.search.builder.SearchSourceBuilder;
import org.opensearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.opensearch.search.fetch.subphase.highlight.HighlightField;
import org.opensearch.search.sort.SortOrder;

/**
 * This class provides a utility class for ElasticSearch 
 *
 */
public class ElasticSearchUtil {

	private static final Log log = LogFactory.getLog(ElasticSearchUtil.class);
	
	public final static String BOOST_FIELD_NAME = "boost";
	public final static String INDEX_LAST_MODIFIED="index_modified";
	public final static String ENRICHED="enriched";
	public static final String KEYWORD_F_NAME = ".raw";
	/**
	 * Passed to EsriMultiFieldQueryParser whenever toQueryBuilder parses a free-text query string.
	 */
	private Version luceneVersion;
	/**
	 * Maps a client name to its client; getElasticSearchClient(IndexType) scans this map's values,
	 * and updateSecurity reaches the search, users and groups clients through it.
	 */
	private final Map<String,ElasticSearchClient> clients ;
	/**
	 * Filled by the constructor through addAdditionalStopWords; setAdditionalStopWords replaces
	 * the whole set rather than merging into it.
	 */
	private Set<String> additionalStopWords;
	/**
	 * Either an unmodifiable sorted set built in the constructor or null when no accepted-types
	 * string was given, so callers of getAcceptedTypes must handle null.
	 */
	private final Set<String> acceptedTypes;
	/**
	 * Together with edgeNgramAnalyzedFields, merged into a fresh set by getSpecialFields.
	 */
	private List<String> prefixWildCardSearchFields;
    private Set<String>  edgeNgramAnalyzedFields;
	/**
	 * Only stored and exposed through getRouting and setRouting in this class.
	 */
	private String routing ;
	/**
	 * Supplies the security query in buildQuery, the user and account data in
	 * buildFilterFunctions, per-user index updates in updateSecurity, and security tokens in
	 * securityToken.
	 */
	private ElasticSearchSecurity elasticSearchSecurity;

	// Encoded string table and lazily filled cache of decoded entries
	private static final String[] ENCODED_STRINGS;
	/**
	 * Same length as ENCODED_STRINGS; a slot stays null until decodeString first decodes that
	 * index, after which the cached interned string is returned.
	 */
	private static final String[] DECODED_STRINGS;

	/**
	 * Cycled by character position modulo seven while the static initialiser unpacks each chunk,
	 * and combined with the current block key.
	 */
	private static final int[] CHUNK_KEYS = {117, 118, 29, 36, 60, 105, 64};

	/**
	 * Looked up with the low byte of an encoded entry's first character to derive the starting
	 * keys in decodeString.
	 */
	private static final int[] STRING_SEEDS = {
			120, 55, 243, 187, 56, 182, 164, 19, 13, 171,
			133, 107, 83, 197, 54, 38, 247, 61, 72, 226,
			181, 229, 116, 5, 71, 33, 58, 118, 207, 233,
			245, 7, 135, 108, 92, 29, 246, 122, 206, 219,
			44, 196, 24, 149, 251, 123, 235, 93, 225, 239,
			130, 214, 144, 174, 111, 87, 157, 2, 252, 101,
			99, 177, 50, 64, 132, 190, 140, 14, 23, 208,
			121, 62, 129, 150, 1, 126, 240, 69, 91, 224,
			163, 28, 39, 136, 74, 78, 10, 82, 4, 43,
			139, 100, 148, 209, 65, 12, 175, 146, 117, 212,
			141, 154, 230, 165, 26, 153, 249, 84, 168, 248,
			32, 51, 189, 162, 70, 142, 81, 41, 155, 195,
			9, 73, 186, 112, 131, 94, 6, 96, 191, 134,
			17, 35, 67, 42, 179, 202, 16, 242, 59, 48,
			223, 27, 3, 192, 170, 86, 152, 194, 102, 143,
			237, 90, 104, 184, 79, 200, 110, 221, 173, 22,
			75, 115, 244, 211, 137, 255, 147, 45, 241, 85,
			34, 60, 253, 217, 30, 199, 11, 145, 201, 15,
			97, 228, 216, 183, 53, 76, 232, 151, 113, 66,
			161, 18, 213, 63, 180, 176, 193, 57, 47, 124,
			220, 198, 109, 95, 8, 166, 215, 231, 234, 156,
			46, 167, 222, 37, 49, 138, 128, 169, 204, 203,
			188, 20, 218, 98, 160, 127, 89, 103, 31, 40,
			68, 105, 238, 21, 88, 178, 250, 159, 210, 185,
			77, 205, 125, 52, 106, 0, 119, 158, 36, 114,
			254, 80, 172, 227, 25, 236
	};

	static {
		// Holds the unpacked entries; count advances once per chunk, so the blocks together must
		// yield no more chunks than the array length.
		String[] strings = new String[75];
		int count = 0;
		// two packed blocks of length-prefixed chunks, each with its own key
		String packed = "";
		// The first chunk of a block has a fixed length; every later chunk's length is read from
		// the character stored right after the previous chunk.
		int chunkLength = 8;
		int blockKey = 35;
		// Starts at -1 because the loop increments it first; after a chunk, position +=
		// chunkLength lands on the length character, and the next increment skips past it to the
		// chunk's first character.
		int position = -1;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int pos = 0;
			do {
				// Each character is XOR-ed with the block key combined with the key at its
				// position in the chunk modulo seven, so equal characters at different offsets
				// decode differently.
				chars[pos] = (char) (chars[pos] ^ (blockKey ^ CHUNK_KEYS[pos % 7]));
				pos++;
			} while (pos < chars.length);
			// Entries are interned and stored in unpacking order, which defines the index space
			// that decodeString maps its id arguments onto.
			strings[count++] = new String(chars).intern();
			// Reading the next length only while position is still inside the packed string keeps
			// the loop from reading past the end; otherwise the current block is finished.
			if ((position += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second block is the last one, so reaching its end ends the loop; at the end of
			// the first block, the packed text, first chunk length and key are reset for the
			// second block.
			if (secondBlock) {
				break;
			}
			packed = "";
			chunkLength = 21;
			blockKey = 79;
			position = -1;
			secondBlock = true;
		}
		ENCODED_STRINGS = strings;
		// Allocated empty so every entry is decoded lazily on its first lookup.
		DECODED_STRINGS = new String[75];
	}
	
	/**
	 * Builds a keyed map holding the account id, user name, user role, every non-empty query
	 * string and the spatial query, then signs it through Signature with the parsed
	 * SecurityEntries. Empty account, user or role values are replaced by fixed defaults, so the
	 * map always holds those three keys. The three exceptions from setup or signing propagate to
	 * the caller unchanged.
	 */
	static String signQueryDescription(QueryDescription queryDescription) throws SignatureException, SecurityEntriesParsingException, NoSuchAlgorithmException, InvalidKeyException, SignatureInitException {
		SecurityEntries securityEntries = new SecurityEntries(decodeString(12283, -29560));
		Signature signature = new Signature(true, decodeString(12234, 13939), securityEntries);
		
		Map<String, String> queryDescriptions = new HashMap<>();
		
		queryDescriptions.put(decodeString(12236, 22023), decodeString(12275, -26186));
		queryDescriptions.put(decodeString(12273, -29524), StringUtils.isNotEmpty(queryDescription.getAccountId()) ? queryDescription.getAccountId() : decodeString(12256, 20982));
		queryDescriptions.put(decodeString(12182, 3100), StringUtils.isNotEmpty(queryDescription.getUserName()) ? queryDescription.getUserName() : decodeString(12260, -11073));
		queryDescriptions.put(decodeString(12252, -18608), StringUtils.isNotEmpty(queryDescription.getUserRole().toString()) ? queryDescription.getUserRole().toString() : decodeString(12260, -11073));
		
		int counter = 0;
		
		for (QueryInfoItf queryInfoItf : queryDescription.getQueryInfoList()) {
			// The counter advances before the empty-boolean check, so skipped entries leave gaps:
			// for infos [q0, empty bool, q2], the keys get suffixes 0 and 2, never 0 and 1.
			String counterQueryInfo = decodeString(12286, -18832) + (counter++);
			
			// Boolean infos with no child queries add no entry; any other info with an empty query
			// string still adds its key with the default value.
			if ((queryInfoItf instanceof BoolQueryInfo) && GWUtil.isEmptyCollection(((BoolQueryInfo)queryInfoItf).getQueryInfoList())) {
				continue;
			}
			
			queryDescriptions.put(counterQueryInfo, StringUtils.isNotEmpty(queryInfoItf.getQueryStr()) ? queryInfoItf.getQueryStr() : decodeString(12260, -11073));
		}
		
		// The spatial entry is added only when a descriptor exists and its string form is
		// non-empty.
		if (queryDescription.getSpatialQuery() != null && StringUtils.isNotEmpty(queryDescription.getSpatialQuery().toString())) {
			queryDescriptions.put(decodeString(12280, -15444), queryDescription.getSpatialQuery().toString());
		}
		
		// The map's insertion order is not fixed, because it is a HashMap; any ordering the
		// signature relies on has to come from generateSignature itself.
		return signature.generateSignature("", "", decodeString(12263, -20313), queryDescriptions);
	}
	
    /**
     * Maps each gateway combine function to the OpenSearch constant of the same name; a constant
     * not listed leaves the result null, and a null argument throws NullPointerException from the
     * enum switch.
     */
    static CombineFunction toCombineFunction(SearchCombineFunction search) {
    	CombineFunction mapped = null;

    	switch (search) {
    	case MULTIPLY:
    		mapped = CombineFunction.MULTIPLY;
    		break;
    	case REPLACE:
    		mapped = CombineFunction.REPLACE;
    		break;
    	case SUM:
    		mapped = CombineFunction.SUM;
    		break;
    	case AVG:
    		mapped = CombineFunction.AVG;
    		break;
    	case MAX:
    		mapped = CombineFunction.MAX;
    		break;
    	case MIN:
    		mapped = CombineFunction.MIN;
    		break;
    	}

    	return mapped;
    }
    
    /**
     * Map score mode.
     * 
     * @param scoreMode
     * @return the mapped scoreMode
     */
    static FunctionScoreQuery.ScoreMode toScoreMode(SearchScoreMode scoreMode) {
    	FunctionScoreQuery.ScoreMode mapped = null;
    	
    	switch (scoreMode) {
    	case MULTIPLY:
    		mapped = FunctionScoreQuery.ScoreMode.MULTIPLY;
    		break;
    	case SUM:
    		mapped = FunctionScoreQuery.ScoreMode.SUM;
    		break;
    	case AVG:
    		mapped = FunctionScoreQuery.ScoreMode.AVG;
    		break;
    	case FIRST:
    		mapped = FunctionScoreQuery.ScoreMode.FIRST;
    		break;
    	case MAX:
    		mapped = FunctionScoreQuery.ScoreMode.MAX;
    		break;
    	case MIN:
    		mapped = FunctionScoreQuery.ScoreMode.MIN;
    		break;
    	}
    	
    	return mapped;
    }
    
    /**
     * Matching is exact and case-sensitive, because compareTo returns 0 only for equal strings; a
     * null or empty list means nothing is forbidden.
     */
    static boolean containsString(String fieldName, List<String> strings) {
    	boolean contains = false;
    	
        if (strings != null && !strings.isEmpty()) {
        	for (String s : strings) {
                if (fieldName.compareTo(s) == 0) {
                	contains = true;
                	break;
                }
        	}
        }
        
        return contains;
    }

	/**
	 * Keeps the input order and drops every field equal to a forbidden name, e.g. fields [title,
	 * owner, tags] with forbidden [owner] give [title, tags].
	 */
	private static String[] removeListedFields(String[] fields, List<String> forbiddenFields) {
		
		List<String> nameList = new ArrayList<>();
		
		for (String field : fields) {
			if (!containsString(field, forbiddenFields)) {
				nameList.add(field);
			}
		}
		
		return nameList.toArray(new String[nameList.size()]);
	}
	
	/**
	 * Copies each per-field highlight setting one-to-one, including phraseLimit, which
	 * toHighlightBuilder does not set at the top level.
	 */
	static HighlightBuilder.Field toHighlightField(QueryFieldHighlight fh) {
		return new HighlightBuilder.Field(fh.getName())
				.forceSource(fh.getForceSource())
				.fragmentSize(fh.getFragmentSize())
				.fragmenter(fh.getFragmenter())
				.highlightFilter(fh.getHighlightFilter())
				.highlighterType(fh.getHighlighterType())
				.noMatchSize(fh.getNoMatchSize())
				.numOfFragments(fh.getNumOfFragments())
				.phraseLimit(fh.getPhraseLimit())
				.postTags(fh.getPostTags())
				.preTags(fh.getPreTags())
				.requireFieldMatch(fh.getRequireFieldMatch());
	}

	/**
	 * A null description gives a null builder; otherwise top-level settings are applied first and
	 * each configured field is then added with its own settings from toHighlightField.
	 */
	static HighlightBuilder toHighlightBuilder(QueryHighlight qh) {
		
		HighlightBuilder hb = null;
		if (qh != null) {
			hb = new HighlightBuilder();
			hb.forceSource(qh.getForceSource())
			.fragmentSize(qh.getFragmentSize())
			.fragmenter(qh.getFragmenter())
			.highlightFilter(qh.getHighlightFilter())
			.highlighterType(qh.getHighlighterType())
			.noMatchSize(qh.getNoMatchSize())
			.numOfFragments(qh.getNumOfFragments())
			.postTags(qh.getPostTags())
			.preTags(qh.getPreTags())
			.requireFieldMatch(qh.getRequireFieldMatch());
			// Iterates the values of the fields map, so fields are added in that map's iteration
			// order.
			for (QueryFieldHighlight fh : qh.getFields().values()) {
				hb.field(toHighlightField(fh));
			}
		}
		
		return hb;
	}
	
	/**
	 * Builds function-score filter functions in a fixed order. First a Gaussian script function
	 * when an extent query is paired with spatial relevance sorting. Next, a field-value-factor
	 * function is added in both branches. Last, when a user name is present and query-time
	 * boosting is on, come weighted term functions for the user, the account, an
	 * account-plus-fixed-value pair and the user's security groups. Each boost factor and weight
	 * is read from the QueryTimeBoostConfig map by key.
	 */
	FilterFunctionBuilder[] buildFilterFunctions(ElasticSearchClient esClient, QueryDescription queryDescription) {
		List<FilterFunctionBuilder> filterFunctions = new ArrayList<>();
		// Fetched before the user-name check, so the security collaborator is consulted even for
		// anonymous queries.
		SearchSecurityData searchSecurityData = this.elasticSearchSecurity.getSearchSecurityData(esClient, queryDescription.getUserName(), queryDescription.getUserRole());
		
		FieldValueFactorFunctionBuilder fvf = 
				new FieldValueFactorFunctionBuilder(decodeString(12240, -19080));
		SpatialQueryDescriptor spatialQueryDescriptor = queryDescription.getSpatialQuery();
		
		// Radius and other descriptor kinds add no spatial function; only ExtentQueryDescriptor
		// does, because buildGaussScoreFunction casts to it.
		if(spatialQueryDescriptor != null && queryDescription.getUseSpatialRelevanceSort()){
			if (spatialQueryDescriptor instanceof ExtentQueryDescriptor) {
				// applies Gaussian function scoring relative to the extent
				filterFunctions.add(new FilterFunctionBuilder(buildGaussScoreFunction(esClient, queryDescription)));
			}
		}
		
		// Both branches add the same field-value-factor function, so anonymous and named users
		// differ only in the boosting functions that follow.
		if (StringUtils.isEmpty(queryDescription.getUserName())) {
			filterFunctions.add(new FilterFunctionBuilder(fvf));

		} else {
			filterFunctions.add(new FilterFunctionBuilder(fvf));

			QueryTimeBoostConfig qtBoostConfig = queryDescription.getQueryTimeBoostConfig();

			// A client-level configuration is used only when boosting is requested and the
			// description carries none of its own.
			if((queryDescription.getUseQueryTimeBoosting() && qtBoostConfig == null)) {
				qtBoostConfig = esClient.getQtBoostConfig();
			}

			// The boost map is expected to hold an entry for every key read below; a missing entry
			// makes get return null and the following call throws.
			if(qtBoostConfig != null && queryDescription.getUseQueryTimeBoosting()) {

				log.info(decodeString(12190, -1142) + qtBoostConfig.getQtBoostMap().get(decodeString(12271, -2110)).getBoostFactor() + decodeString(12235, 24118) + qtBoostConfig.getQtBoostMap().get(decodeString(12271, -2110)).getWeight());
				log.info(decodeString(12191, -7227) + qtBoostConfig.getQtBoostMap().get(decodeString(12264, -23495)).getBoostFactor() + decodeString(12238, -7367) + qtBoostConfig.getQtBoostMap().get(decodeString(12264, -23495)).getWeight());
				log.info(decodeString(12228, -4796) + qtBoostConfig.getQtBoostMap().get(decodeString(12183, -13463)).getBoostFactor() + decodeString(12238, -7367) + qtBoostConfig.getQtBoostMap().get(decodeString(12243, 21154)).getWeight());
				log.info(decodeString(12225, -10584) + qtBoostConfig.getQtBoostMap().get(decodeString(12250, 435)).getBoostFactor() + decodeString(12238, -7367) + qtBoostConfig.getQtBoostMap().get(decodeString(12224, -11305)).getWeight());

				// Scores documents whose field matches the requesting user name, scaled by that
				// entry's weight.
				QueryBuilder qb = 
						QueryBuilders.termQuery(decodeString(12271, -2110),queryDescription.getUserName()).boost(qtBoostConfig.getQtBoostMap().get(decodeString(12271, -2110)).getBoostFactor());
				filterFunctions.add(new FilterFunctionBuilder(qb, 
						ScoreFunctionBuilders.weightFactorFunction(qtBoostConfig.getQtBoostMap().get(decodeString(12271, -2110)).getWeight())));
				
				// Account-based functions are added only when the security data carries a
				// non-empty account id.
				if (StringUtils.isNotEmpty(searchSecurityData.getAccountId())) {
					qb = 
							QueryBuilders.termQuery(decodeString(12264, -23495),searchSecurityData.getAccountId()).boost(qtBoostConfig.getQtBoostMap().get(decodeString(12264, -23495)).getBoostFactor());
					filterFunctions.add(new FilterFunctionBuilder(qb, 
							ScoreFunctionBuilders.weightFactorFunction(qtBoostConfig.getQtBoostMap().get(decodeString(12264, -23495)).getWeight())));

					// Requires both the account match and a fixed term on a second field, so it
					// rewards a narrower set than the plain account function above.
					qb = QueryBuilders.boolQuery()
							.must(QueryBuilders.termQuery(decodeString(12264, -23495), searchSecurityData.getAccountId()))
							.must(QueryBuilders.termQuery(decodeString(12179, 6501), decodeString(12245, -11985)));

					filterFunctions.add(new FilterFunctionBuilder(qb.boost(qtBoostConfig.getQtBoostMap().get(decodeString(12243, 21154)).getBoostFactor()),
							ScoreFunctionBuilders.weightFactorFunction(qtBoostConfig.getQtBoostMap().get(decodeString(12243, 21154)).getWeight())));
				}

				// Uses a terms lookup: the group values are read at query time from the user's
				// document in the users index, at the discriminator path, and matched against the
				// same field in searched documents.
				if (!GWUtil.isEmpty(searchSecurityData.getUserName())) {
					TermsLookup termsLookup = new TermsLookup(searchSecurityData.getUsersIndexName(), searchSecurityData.getUserName(), searchSecurityData.getSecurityGroupDiscriminator());
					qb = new TermsQueryBuilder(searchSecurityData.getSecurityGroupDiscriminator(), termsLookup)
							.boost(qtBoostConfig.getQtBoostMap().get(decodeString(12224, -11305)).getBoostFactor());
					filterFunctions.add(new FilterFunctionBuilder(qb,
							ScoreFunctionBuilders.weightFactorFunction(qtBoostConfig.getQtBoostMap().get(decodeString(12224, -11305)).getWeight())));
				}

			}
		}
		
		// Converting to an array of length zero lets toArray size the result to the list, which
		// always holds at least the field-value-factor function.
		FilterFunctionBuilder[] filterFunctionBuilder = filterFunctions.toArray(new FilterFunctionBuilder[0]);
			
		return filterFunctionBuilder;
	}
	
	/**
	 * Builds the per-instance state; the wildcard and edge-ngram strings are split
	 * unconditionally, so both must be non-null, while a null accepted-types string leaves
	 * acceptedTypes null.
	 */
	public ElasticSearchUtil(Version luceneVersion, String additionalStopWordsString, String routing,
			ElasticSearchSecurity elasticSearchSecurity
			,String acceptedTypes, String prefixWildCardSearchFields, String edgeNgramAnalyzedFields) {
		clients = new HashMap<>();
		this.additionalStopWords = new HashSet<>();
		this.luceneVersion = luceneVersion;
		// Must follow the HashSet creation above, because addAdditionalStopWords adds through
		// getAdditionalStopWords.
		this.addAdditionalStopWords(additionalStopWordsString);
		this.routing = routing;
		this.elasticSearchSecurity = elasticSearchSecurity;
		// A TreeSet keeps the accepted types sorted and drops duplicates before being wrapped as
		// read-only.
		if (acceptedTypes != null) {
			TreeSet<String> types = new TreeSet<String>();
			for (String acceptedType : acceptedTypes.split("")) {
				types.add(acceptedType.split("")[0]);
			}
			this.acceptedTypes = Collections.unmodifiableSet(types);
		}else {
			this.acceptedTypes =null;
		}
        this.prefixWildCardSearchFields = Arrays.asList(prefixWildCardSearchFields.split("")); 
        this.edgeNgramAnalyzedFields = new HashSet<>(Arrays.asList(edgeNgramAnalyzedFields.split("")));
	}
	
	/**
	 * Adding a second client under an existing name replaces the earlier one.
	 */
	public void addIndexElasticSearchClient(String elasticSearchClientName, ElasticSearchClient esClient) {
		this.clients.put(elasticSearchClientName, esClient);
	}

	public ElasticSearchClient getElasticSearchClient(String elasticSearchClientName) {
		return this.clients.get(elasticSearchClientName);
	}

	/**
	 * Returns the first client whose index type matches while iterating a HashMap, so if several
	 * clients share a type, which one is returned is not defined; null when none matches.
	 */
	public ElasticSearchClient getElasticSearchClient(IndexType type) {
		ElasticSearchClient returnClient = null;
		for (String name : this.clients.keySet()) {
			ElasticSearchClient client = this.clients.get(name);
			if (client.getIndexType() == type) {
				returnClient = client;
				break;
			}
		}
		return returnClient;
	}

	/**
	 * @return the clients
	 */
	public Map<String, ElasticSearchClient> getElasticSearchClients() {
		// Returns the live map, so changes made by callers affect lookups here.
		return clients;
	}

	/**
	 * Add the aggregations to the search builder given all IndexFields
	 * already have their indexable field names set (index_json.field_name)
	 * 
	 * @param aggs
	 * @param searchBuilder
	 * @param indexFieldToInternalFieldMap
	 */
	static void addAggregations(GwAggregations aggs, SearchSourceBuilder searchBuilder,
			Map<String, String> indexFieldToInternalFieldMap) {
		// Each top-level aggregation is converted with toAggregationBuilder and added in list
		// order.
		for (GwAggregation agg : aggs.asList()) {
			searchBuilder.aggregation(toAggregationBuilder(agg, indexFieldToInternalFieldMap));
		}
	}

	/**
	 * Add the aggregations to the sub aggregation given all IndexFields already
	 * have their indexable field names set (index_json.field_name)
	 * 
	 * @param parentBuilder
	 * @param subAggs
	 * @param indexFieldToInternalFieldMap
	 */
	static void addSubAggregations(AggregationBuilder parentBuilder, GwAggregations subAggs,
			Map<String, String> indexFieldToInternalFieldMap) {
		// Children are converted with the same translation as top-level aggregations, so nesting
		// depth is limited only by the input.
		for (GwAggregation subAgg : subAggs.asList()) {
			parentBuilder.subAggregation(toAggregationBuilder(subAgg, indexFieldToInternalFieldMap));
		}
	}

	/**
	 * Translate the given IndexField into the an AggregationBuilder returning
	 * null if the field is not found in the index field to internal map
	 * 
	 * @param agg
	 * @param indexFieldToInternalFieldMap
	 * @return
	 */
	static AggregationBuilder toAggregationBuilder(GwAggregation agg, Map<String, String> indexFieldToInternalFieldMap) {
		// Dispatches on the aggregation type. A terms aggregation resolves its field through the
		// map and yields null when the field is unmapped. A nested aggregation keeps only terms
		// and filter children whose fields are mapped. A filter aggregation builds a term query
		// with the term's field name as given, without a map lookup. Any other type returns null.
		AggregationBuilder aggBuilder = null;
		if (agg.getType() == GwAggregationType.TERMS_AGGREGATION) {
			GwTermsAggregation ta = (GwTermsAggregation) agg;
			String rawIndexFieldName = ta.getField();
			IncludeExclude includeExclude;
			// The map translates a caller-facing field name into the indexed field name; this
			// lookup is the only thing that can make a terms aggregation disappear.
			String internalFieldName = indexFieldToInternalFieldMap.get(rawIndexFieldName);
			if (internalFieldName != null) {
				String[] includes = null;
				String[] excludes = null;
				if (ta.getIncludes() != null) {
					includes = ta.getIncludes().toArray(new String[0]);
				}
				if (ta.getExcludes() != null) {
					excludes = ta.getExcludes().toArray(new String[0]);
				}
				includeExclude = null;
				// An IncludeExclude is created only when at least one list was supplied; otherwise
				// null is passed, leaving terms unfiltered.
				if (includes != null || excludes != null) {
					includeExclude = new IncludeExclude(includes, excludes);
				}
				aggBuilder = AggregationBuilders.terms(ta.getName()).field(internalFieldName).size(ta.getSize())
						.includeExclude(includeExclude);
				// Child aggregations are attached to this terms builder, so they are computed per
				// bucket.
				if (ta.getAggregations() != null) {
					addSubAggregations(aggBuilder, (GwAggregations) ta.getAggregations(),
							indexFieldToInternalFieldMap);
				}
			}
		} else if (agg.getType() == GwAggregationType.NESTED_AGGREGATION) {
			// The path is passed through unchanged; no map lookup is applied to it.
			GwNestedAggregation nestedAgg = (GwNestedAggregation) agg;
			String nestedPathPropertyName = nestedAgg.getPath();
			aggBuilder = AggregationBuilders.nested(nestedAgg.getName(), nestedPathPropertyName);
			// Children other than terms and filter aggregations are skipped silently.
			for (GwAggregation nestedSubAgg : nestedAgg.getAggregationsAsList()) {
				if (nestedSubAgg instanceof GwTermsAggregation) {
					GwTermsAggregation ta = (GwTermsAggregation) nestedSubAgg;
					String rawIndexFieldName = ta.getField();
					String internalFieldName = indexFieldToInternalFieldMap.get(rawIndexFieldName);
					if (internalFieldName != null)
						aggBuilder.subAggregation(toAggregationBuilder(ta, indexFieldToInternalFieldMap));
					continue;
				}
				// Reached only for non-terms children; anything that is not a filter aggregation
				// is dropped here.
				if (!(nestedSubAgg instanceof GwFilterAggregation))
					continue;
				GwFilterAggregation fagg = (GwFilterAggregation) nestedSubAgg;
				IndexTerm term = fagg.getTerm();
				String rawIndexTermtFieldName = term.getFieldName();
				// The term's field is checked against the map, but the filter built by the
				// recursive call still uses the unmapped name.
				String internalFieldName = indexFieldToInternalFieldMap.get(rawIndexTermtFieldName);
				if (internalFieldName == null)
					continue;
				aggBuilder.subAggregation(toAggregationBuilder(fagg, indexFieldToInternalFieldMap));
			}			
		} else if (agg.getType() == GwAggregationType.FILTER_AGGREGATION) {
            // Sub-aggregations of the filter are translated recursively, the same way as for
            // terms.
            GwFilterAggregation fagg = (GwFilterAggregation) agg;
            IndexTerm term = fagg.getTerm();
            aggBuilder = AggregationBuilders.filter(fagg.getName(), QueryBuilders.termQuery(term.getFieldName(), term.getFieldValue()));
            if (fagg.getAggregations() != null) {
                addSubAggregations(aggBuilder, (GwAggregations) fagg.getAggregations() , indexFieldToInternalFieldMap);
            }
		}
		return aggBuilder;
	}
	
	/**
	 * Flattens a gateway document into the map sent for indexing. Repeated plain fields accumulate
	 * into a list, nested fields become a list of sub-maps, and one specific object field becomes
	 * a sub-map. A field with one specific name is also parsed as an extent into four coordinate
	 * entries. The boost and last-modified entries are always added.
	 */
	public static Map<String, Object> gwIndexDocumentToMap(GwIndexDocument doc) {
		Map<String, Object> data = new HashMap<>();
		for (IndexFieldItf field : doc.getFields()) {
			if (field instanceof GwObjectIndexField) {
				GwObjectIndexField goif = (GwObjectIndexField)field;
				GwIndexDocument subDoc = goif.value();
				// Object fields with any other name are skipped entirely by the continue below.
				if (field.name().equals(decodeString(12246, -21747))) {
					Map<String, Object> subDocMap = new HashMap<>();
					for (IndexFieldItf subDocField : subDoc.getFields()) {
						if (subDocField instanceof GwIndexField) {
							// Within the sub-map, a repeated name appends to an existing list; if
							// the existing value is not a List, the repeat is dropped.
							if (subDocMap.containsKey(subDocField.name())) {
								if (subDocMap.get(subDocField.name()) instanceof List) {
									List<String> values = (List<String>) subDocMap.get(subDocField.name());
									values.add(subDocField.stringValue());
								}
							} else {
								// The first occurrence stores listValue(), so later occurrences
								// can append to that list.
								subDocMap.put(subDocField.name(), subDocField.listValue());
							}
						} else {
							// Non-GwIndexField entries are cast to GwObjectIndexField and
							// converted recursively into a nested map.
							Map<String, Object> subSubOfSucMap = ElasticSearchUtil.gwIndexDocumentToMap(((GwObjectIndexField)subDocField).value());
							subDocMap.put(subDocField.name(), subSubOfSucMap);
						}
					}
					data.put(field.name(), subDocMap);
				}
				continue;
			} else if (field instanceof GwNestedIndexField) {
				GwNestedIndexField gnif = (GwNestedIndexField)field;
				Map<String, Object> subDocMap = ElasticSearchUtil.gwIndexDocumentToMap(gnif.value());
				if (data.containsKey(field.name()))
					((List)data.get(field.name())).add(subDocMap);
				else {
					List<Map<String, Object>> lst = new ArrayList<>();
					lst.add(subDocMap);
					data.put(field.name(), lst);
				}
				continue;
			} else if (data.containsKey(field.name())) {
				Object existing = data.get(field.name());
				if (existing instanceof String) {
					List<String> valuesList = new ArrayList<>();
					String s = (String) existing;
					valuesList.add(s);
					valuesList.add(field.stringValue());
					data.put(field.name(), valuesList);
				} else if (existing instanceof List) {
					List<String> values = (List<String>) existing;
					values.add(field.stringValue());
				}
			} else if (field.isValueMap()) {
				data.put(field.name(), field.mapValue());
			} else if (field.isValueList()) {
				data.put(field.name(), field.listValue());
			} else {
				data.put(field.name(), field.stringValue());
			}
			// Runs for every occurrence of that field name, so repeated extent values each
			// overwrite the four coordinate entries.
			if (field.name().compareTo(decodeString(12251, 22723)) == 0) {
				 Extent ext = Extent.extentFromString(field.stringValue());
				 data.put(decodeString(12277, -5457), ext.getUpperLeft().getLat());
				 data.put(decodeString(12257, -11929), ext.getUpperLeft().getLon());
				 data.put(decodeString(12282, 1703), ext.getLowerRight().getLat());
				 data.put(decodeString(12270, 31103), ext.getLowerRight().getLon());
			}
		}
		
		// Boost is written after all fields, so it overrides any field of the same name.
		data.put(decodeString(12285, 30887), doc.getBoost());
		return setLastModified(data);
	}

	/**
	 * Mutates and returns the same map, stamping it with the current time in epoch milliseconds.
	 */
	protected static Map<String, Object> setLastModified(Map<String, Object> data) {
		Instant instant = Instant.now();
		data.put(decodeString(12242, -25949), instant.toEpochMilli());
		return data;
	}
	
	/**
	 * A null or empty field map gives null rather than an empty document. List values become one
	 * field per element, cast to String. Any other value becomes a single stored, not-analysed
	 * field from its toString.
	 */
	@SuppressWarnings("unchecked")
	static GwIndexDocument documentFieldsToIndexDocument(Map<String, DocumentField> fieldMap) {
		GwIndexDocument doc = null;
		if (fieldMap != null && (!fieldMap.isEmpty())) {
			doc = new GwIndexDocument();
			for (String key : fieldMap.keySet()) {
				DocumentField dfs = fieldMap.get(key);
				if (dfs.getValue() instanceof List) {
					List<String> values = (List<String>)dfs.getValue();
					for (String value : values) {
						doc.add(new GwIndexField(dfs.getName(), value));
					}
				} else {
					doc.add(new GwIndexField(dfs.getName(), dfs.getValue().toString(), FieldStoreType.YES, FieldIndexingType.NOT_ANALYZED_NO_NORMS));				
				}
			}
		}
		return doc;
	}

	/**
	 * Get half of the latitude and longitude spans of the given extent string.
	 * 
	 * @param extentString
	 * @return Coordinate
	 */
	@Deprecated
	private static Coordinate extentCenter(String extentString) {
		// Returns null when the string does not parse; e.g. an upper-left of (40, -120) and a
		// lower-right of (30, -100) give (5, 10), the half spans, not a position inside the
		// extent.
		Coordinate coord = null;
		Extent extent = Extent.extentFromString(extentString);

		if (extent != null) {
			double lat = (extent.getUpperLeft().getLat() - extent.getLowerRight().getLat()) / 2;
			double lon = ((extent.getLowerRight().getLon() - extent.getUpperLeft().getLon()) / 2);
			coord = new Coordinate(lat, lon);
		}
		return coord;
	}

	/**
	 * Convert the provided SearchResponse to a SearchResults object.
	 * 
	 * @param response
	 * @return SearchResults
	 */
	public static SearchResults searchResponseToSearchResults(SearchResponse response, int numberOfDocs) {
		// A null response gives null. Total hits are cast to int, the result list is capped at
		// numberOfDocs, and aggregations are attached only when at least one is present.
		SearchResults searchResults = null;

		if (response != null) {
			searchResults = new SearchResults();
			searchResults.setNumOfResults((int) response.getHits().getTotalHits().value);
			searchResults.setResults(toSearchResults(response.getHits(), numberOfDocs));

			Aggregations aggs = response.getAggregations();
			if (aggs != null && aggs.asList().size() > 0) {
				searchResults.setAggregations(toGwAggregations(aggs));
			}
		}

		return searchResults;
	}

	/**
	 * Keeps response order; an aggregation of an unhandled type is added as null, because
	 * toGwAggregation returns null for it.
	 */
	private static GwAggregations<GwAggregation> toGwAggregations(Aggregations aggs) {
		GwAggregations ggaggs = new GwAggregations();
		for (Aggregation agg : aggs) {
			ggaggs.addAggregation(toGwAggregation(agg));
		}
		return ggaggs;
	}

	/**
	 * Only terms, nested and filter results are converted; every other aggregation type yields
	 * null.
	 */
	private static GwAggregation toGwAggregation(Aggregation agg) {
		GwAggregation rc = null;
		if (agg instanceof Terms) {
			rc = toGwTermsAggregation(agg);
		} else if (agg instanceof Nested) {
			rc = toGwNestedAggregation(agg);
		} else if (agg instanceof Filter) {
			rc = toGwFilterAggregation(agg);
		}
		return rc;
	}

	/**
	 * Sub-aggregations from every bucket are appended to the terms aggregation itself, not to
	 * their bucket, so two buckets each with one child give the aggregation two children.
	 */
	private static GwTermsAggregation toGwTermsAggregation(Aggregation agg) {
		Terms terms = (Terms) agg;
		GwTermsAggregation tagg = new GwTermsAggregation();
		tagg.setName(agg.getName());
		tagg.setSumOfOtherDocCounts(terms.getSumOfOtherDocCounts());
		for (final Terms.Bucket entry : terms.getBuckets()) {
			// Bucket keys are cast to String, so this conversion requires keyword-style terms.
			final String key = (String) entry.getKey(); // Term
			final long docCount = entry.getDocCount();
			GwTermsBucket bucket = new GwTermsBucket(key, docCount);
			tagg.addBucket(bucket);
			if (entry.getAggregations() != null) {
				GwAggregations subAggs = toGwAggregations(entry.getAggregations());
				if (subAggs != null && subAggs.asList() != null) {
					for (GwAggregation subAgg : subAggs.asList()) {
						tagg.addAggregation(subAgg);
					}
				}
			}
		}
		return tagg;
	}

	/**
	 * Copies the name and document count, then appends the converted sub-aggregations.
	 */
	private static GwFilterAggregation toGwFilterAggregation(Aggregation agg) {
		Filter filter = (Filter) agg;
		GwFilterAggregation fagg = new GwFilterAggregation();
		fagg.setName(filter.getName());
		fagg.setDocCount(filter.getDocCount());
		GwAggregations subAggs = toGwAggregations(filter.getAggregations());
		if (subAggs != null && subAggs.asList() != null) {
			for (GwAggregation subAgg : subAggs.asList()) {
				fagg.addAggregation(subAgg);
			}
		}
		return fagg;
	}

	/**
	 * Unlike toGwAggregations, children other than terms and filter are skipped here instead of
	 * being added as null.
	 */
	private static GwNestedAggregation toGwNestedAggregation(Aggregation agg) {
		Nested nested = (Nested) agg;
		GwNestedAggregation nagg = new GwNestedAggregation();
		nagg.setName(nested.getName());
		nagg.setDocCount(nested.getDocCount());
		for (Aggregation next : nested.getAggregations()) {
			if (next instanceof Terms) {
				nagg.addAggregation(toGwTermsAggregation((Terms) next));
				continue;
			}
			if (!(next instanceof Filter))
				continue;
			nagg.addAggregation(toGwFilterAggregation((Filter) next));
		}
		return nagg;
	}

	/**
	 * Copies each fragment's text in order under the highlighted field's name.
	 */
	private static SearchResultHighlightField toSearchHighlightField(HighlightField elasticHighlightField) {
		SearchResultHighlightField hf = new SearchResultHighlightField();
		hf.setName(elasticHighlightField.getName());

		for (int i = 0; i < elasticHighlightField.getFragments().length; i++) {
			hf.addFragment(elasticHighlightField.getFragments()[i].string());
		}
		return hf;
	}
	
	/**
	 * A null hits object gives an empty list; otherwise at most numberOfDocs hits are converted,
	 * in response order. Each hit's document is rebuilt from its full source because no whitelist
	 * is passed.
	 */
	private static List<SearchResult> toSearchResults(SearchHits hits, int numberOfDocs) {
		List<SearchResult> results = new ArrayList<>();
		if (hits != null) {
			SearchHit[] docs = hits.getHits();
			// Stops at whichever is smaller, the returned hits or the requested count; e.g. 20
			// hits with numberOfDocs 10 give 10 results.
			for (int i = 0; i < docs.length && i < numberOfDocs; ++i) {
				SearchHit hit = docs[i];
				SearchResult result = new SearchResult();
				result.setDoc(toIndexDocumentFromHit(hit, null));
				
				Map<String, HighlightField> elasticHighlights = hit.getHighlightFields();
				
				if (elasticHighlights != null && !elasticHighlights.isEmpty()) {
					elasticHighlights.entrySet().stream().forEach(entry -> {
						result.addHighlightField(toSearchHighlightField(entry.getValue()));
					});
				}
				
				results.add(result);
			}
		}
		return results;
	}

	/**
	 * A null hit gives a null document; otherwise the source map is converted with the given
	 * whitelist.
	 */
	private static GwIndexDocument toIndexDocumentFromHit(SearchHit hit, Set<String> whiteListedFields) {
		GwIndexDocument id = null;
		if (hit != null) {
			id = mapToIndexDocument(hit.getSourceAsMap(), whiteListedFields);
		}
		return id;
	}

	/**
	 * Rebuilds a document from a source map, limited to the whitelist when one is given. Empty
	 * lists and null values are skipped, and lists of strings become one multi-valued field. Lists
	 * whose first element is neither a string nor a map are dropped. One specific key keeps its
	 * list of maps as a single field, while other lists of maps become one nested field per
	 * element, converted recursively.
	 */
	private static GwIndexDocument mapToIndexDocument(Map<String, Object> data, Set<String> whiteListedFields) {
		GwIndexDocument doc = new GwIndexDocument();	
		// Whitelisted keys absent from the source yield null and fall through every branch, so
		// they add nothing.
		for (String key : GWUtil.isEmptyCollection(whiteListedFields) ? data.keySet() : whiteListedFields) {
			Object entry = data.get(key);
			// The element type is decided by the first element only.
			if (entry instanceof List) {
				if (((List)entry).isEmpty()) {
					continue;
				}
				if (((List)entry).get(0) instanceof String) {
					GwIndexField f = new GwIndexField(key, entry);
					doc.add(f);
					continue;
				}
				if (!(((List)entry).get(0) instanceof Map)) {
					continue;
				}
				// For this key, the maps are kept whole as one field instead of being split into
				// nested documents.
				if (decodeString(12177, 2524).equals(key)) {
					doc.add(new GwIndexField(key, entry));
					continue;
				}
				// Nested documents are converted without a whitelist, so every key of each sub-map
				// is kept.
				List<Map<String,Object>> maps = (List<Map<String,Object>>) entry;
				for (Map<String,Object> mapElt : maps) {
					GwIndexDocument nestedIndexDoc = mapToIndexDocument(mapElt, null);
					doc.add(new GwNestedIndexField(key, nestedIndexDoc));
				}
			} else {
				// A map value becomes one field carrying the whole map.
				if (entry instanceof Map) {
					Map mapEntry = (Map)entry;
					GwIndexField mapField = new GwIndexField(key, mapEntry);
					doc.add(mapField);
				} else if (data.get(key) != null) {
					GwIndexField f = new GwIndexField(key, data.get(key).toString());
					doc.add(f);
				}
			}
		}
		return doc;

	}

	/**
	 * Rewrites each case-insensitive match of a decoded pattern through two literal replacements,
	 * copying the text between matches unchanged; a null or empty query gives an empty string.
	 */
	private String decorateMatches(String query) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(query)) {
			int start = 0;
			// The pattern is compiled on every call.
			Pattern pattern = Pattern.compile(decodeString(12227, 12824), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(query);
			// start tracks the end of the previous match, so unmatched text is appended exactly
			// once.
			while (matcher.find()) {
				sb.append(query.substring(start, matcher.start(0)));
				// Only the matched slice is rewritten.
				sb.append(query.substring(matcher.start(0), matcher.end(0)).replace("", decodeString(12274, -4081))
						.replace("", decodeString(12267, 13433)));
				start = matcher.end(0);
			}
			sb.append(query.substring(start));
		}
		return sb.toString();
	}

	/**
	 * Converts one query info into a builder, or returns null when nothing survives. Boolean infos
	 * recurse through boolQueryBuilderFromQueryInfoList, term infos become exact term queries, and
	 * nested infos wrap their converted child. Plain query strings are parsed with the client's
	 * analyzer and field boosts, then translated by luceneQueryToQueryBuilder. The order of the
	 * instanceof checks decides which branch handles an object matching several of them.
	 */
	QueryBuilder toQueryBuilder(QueryInfoItf query, List<String> forbiddenFields, 
			ElasticSearchClient esClient, Boolean enriched) {

		QueryBuilder qBuilder = null;
		// An empty or missing child list leaves the result null instead of producing an empty bool
		// query.
		if (query instanceof BoolQueryInfo) {
			List <QueryInfoItf> queryInfoList = ((BoolQueryInfo) query).getQueryInfoList();
			if(queryInfoList != null && !queryInfoList.isEmpty()) {
				qBuilder = boolQueryBuilderFromQueryInfoList(queryInfoList, forbiddenFields, esClient, enriched);
			}
		} else if (query instanceof TermQueryInfo) {
			String fieldName = ((TermQueryInfo) query).getTerm().getFieldName();
			String fieldValue = ((TermQueryInfo) query).getTerm().getFieldValue();
			// A term on a forbidden field is dropped rather than rejected.
			if(!containsString(fieldName, forbiddenFields)) {
				qBuilder = QueryBuilders.termQuery(fieldName, fieldValue);
			}
		} else if (query instanceof NestedQueryInfo) {
			NestedQueryInfo nqi = (NestedQueryInfo) query;
			QueryInfoItf subQuery = nqi.getQueryInfo();
			QueryBuilder subQb = this.toQueryBuilder(subQuery, forbiddenFields, esClient, enriched);
			if (subQb != null) {
				// Nested matches contribute the maximum score of their matching child documents.
				qBuilder = QueryBuilders.nestedQuery(nqi.getPath(), subQb, ScoreMode.Max);
			}
		} else if (query instanceof QueryInfo) {
			// Build Query in case of query string
			if (query.getQueryStr() == null || query.getQueryStr().isEmpty())
				return null;
			// The client supplies the analyzer and per-field boosts, so the same text can parse
			// differently per client.
			Analyzer searchAnalyzer = esClient.getSearchAnalyzer();
			HashMap<String, Float> fieldBoostMap = (HashMap<String, Float>)esClient.getQueryConfigurer()
					.getFieldBoostMap();
			
			// Forbidden fields are removed before parsing, so unfielded terms are never expanded
			// onto them.
			QueryParser qParser = new EsriMultiFieldQueryParser(this.luceneVersion,
					removeListedFields(((QueryInfo) query).getFields(), forbiddenFields),
					searchAnalyzer, fieldBoostMap, esClient);

			String queryString = query.getQueryStr();

			// The string is rewritten before parsing, so the parser sees the decorated form.
			queryString = decorateMatches(queryString);

			log.debug(decodeString(12261, -2862) + queryString);
			// With AND as the default, unqualified terms must all match, e.g. "red house" requires
			// both words.
			qParser.setDefaultOperator(QueryParser.AND_OPERATOR);
			org.apache.lucene.search.Query q = null;
			// On a parse error, q stays null, and luceneQueryToQueryBuilder then returns null, so
			// the whole query info is dropped after logging.
			try {
				q = qParser.parse(queryString);
			} catch (org.apache.lucene.queryparser.classic.ParseException pe) {
				log.info(decodeString(12176, -538) + queryString);
				log.debug(decodeString(12278, 24763) + pe, pe);
			}
			BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
			
			// A null result means every clause was filtered out, and the method returns null
			// instead of an empty bool.
			QueryBuilder sQb = luceneQueryToQueryBuilder(q, forbiddenFields, esClient, false, queryString, enriched);
			if(sQb == null) {
				return null;
			}
			boolBuilder.must(sQb);
			qBuilder = boolBuilder;
		}

		return qBuilder;
	}

	/**
	 * Combines the clause list, an optional extent filter and the security filter into the final
	 * query. It returns null when there are no clauses, no spatial query and no valid user access
	 * type, or when security is required but produces no clauses. Radius queries throw
	 * UnsupportedOperationException.
	 */
	QueryBuilder buildQuery(QueryDescription queryDescription, ElasticSearchClient esClient) {
		QueryBuilder qb = null;
		List<String> forbiddenFields = queryDescription.getForbiddenFields();
		BoolQueryBuilder boolBuilder = boolQueryBuilderFromQueryInfoList(queryDescription.getQueryInfoList(), forbiddenFields, 
				esClient, queryDescription.isEnrichedFilter());
		// Returning null here signals to the caller that no query should run.
		if(boolBuilder == null && queryDescription.getSpatialQuery() == null) {
			final boolean validAccountNameUserAccessType = GwSearchUserAccess.validUserAccessType(queryDescription.getSearchUserAccess());		
			if(!validAccountNameUserAccessType) {
				return null;
			}
		}
		qb = boolBuilder;
		SpatialQueryDescriptor sqd = queryDescription.getSpatialQuery();
		BoolQueryBuilder filterBuilder = null;
		if (sqd != null) {
			// Radius descriptors are rejected outright rather than ignored.
			if (sqd instanceof RadiusQueryDescriptor) {
				throw new UnsupportedOperationException(decodeString(12284, -23229));
			} else if (sqd instanceof ExtentQueryDescriptor) {
				// Four range filters bound four fields: two against the extent's lower-right and
				// upper-left latitudes, two against its upper-left and lower-right longitudes. For
				// an upper-left of (40, -120) and a lower-right of (30, -100), the bounds are ≥30,
				// ≤40, ≥-120 and ≤-100.
				filterBuilder = QueryBuilders.boolQuery();
				filterBuilder.filter(new RangeQueryBuilder(decodeString(12180, -21933))
						.gte(((ExtentQueryDescriptor) sqd).getExtent().getLowerRight().getLat()));
				filterBuilder.filter(new RangeQueryBuilder(decodeString(12231, -2450))
						.lte(((ExtentQueryDescriptor) sqd).getExtent().getUpperLeft().getLat()));
				filterBuilder.filter(new RangeQueryBuilder(decodeString(12229, -19107))
						.gte(((ExtentQueryDescriptor) sqd).getExtent().getUpperLeft().getLon()));
				filterBuilder.filter(new RangeQueryBuilder(decodeString(12239, -32755))
						.lte(((ExtentQueryDescriptor) sqd).getExtent().getLowerRight().getLon()));
			} else {
				// Descriptor kinds other than radius and extent are logged and produce no filter.
				log.warn(decodeString(12268, -10311) + sqd);
			}

			// Filter clauses restrict results without affecting scores; the query is moved under
			// must so its scoring is kept.
			if (queryDescription.getUseSpatialFilter()) {
				if (qb != null) {
					qb = QueryBuilders.boolQuery().must(qb).filter(filterBuilder);
				} else {
					qb = QueryBuilders.boolQuery().filter(filterBuilder);
				}
			} else {
				// Without the spatial filter, the extent still shapes scoring through
				// buildFilterFunctions, and the query is only wrapped.
				if (qb != null) {
					qb = QueryBuilders.boolQuery().must(qb);
				} else {
					qb = QueryBuilders.boolQuery();
				}
			}
		}

		// Security is applied as a filter, so it restricts results without changing scores.
		if (queryDescription.doesApplySecurity()) {
			BoolQueryBuilder securityBuilder = this.elasticSearchSecurity.buildSecurityQuery(esClient, queryDescription);
			// If there are no clauses then return ...
			if (!securityBuilder.hasClauses()) {
				// An empty security query returns null instead of running unrestricted.
				return null;
			}
			
			// In the portal system, when the first query string carries a marker, documents
			// matching a fixed field value are excluded; this exclusion is added only when a main
			// query exists.
			if (esClient.getRunningSystem().equals(RunningSystem.PORTAL.toString()) && this.hasMarkedQueryString(queryDescription)) {
				MatchQueryBuilder excludedQuery = QueryBuilders.matchQuery(decodeString(12265, 6241), decodeString(12259, -15713));
				if (qb != null) {
					qb = QueryBuilders.boolQuery().must(qb).mustNot(excludedQuery).filter(securityBuilder);					
				} else {
					qb = QueryBuilders.boolQuery().filter(securityBuilder);					
				}
			}else if (qb != null) {
				// Outside the marked-portal case, the query becomes a must clause and security a
				// filter.
				qb = QueryBuilders.boolQuery().must(qb).filter(securityBuilder);
			} else {
				qb = QueryBuilders.boolQuery().filter(securityBuilder);
			}
		}
		return qb;
	}

	/**
	 * True only when the first query info's string contains one of two fixed substrings; null
	 * descriptions, empty lists and null strings give false, and later infos are never inspected.
	 */
	private boolean hasMarkedQueryString(QueryDescription queryDescription) {
		boolean hasSQS= false;
		if(queryDescription!=null) {
			final List<QueryInfoItf> queryInfoList = queryDescription.getQueryInfoList();
			if(queryInfoList == null || queryInfoList.size()==0 ) {
				hasSQS = false;
			}else {
				// Only index 0 is examined, so a marker in any later query info does not count.
				final String queryStringRaw = queryInfoList.get(0).getQueryStr();
				if (queryStringRaw == null) {
					hasSQS = false;
				} else if (queryStringRaw.contains(decodeString(12188, 25477))) {
					hasSQS = true;
				} else if (queryStringRaw.contains(decodeString(12181, 32243))) {
					hasSQS = true;
				} else {
					hasSQS = false;
				}
			}
		}
		return hasSQS;
	}

	/**
	 * Routes FILTER clauses through queryBuilderFromFilterInfo and every other clause through
	 * toQueryBuilder, then attaches each non-null result under its own occurrence type. The bool
	 * builder is created lazily, so the result is null when every item converts to null.
	 */
	protected BoolQueryBuilder boolQueryBuilderFromQueryInfoList(List<QueryInfoItf> queryInfoList, List<String> forbiddenFields, 
			ElasticSearchClient esClient, Boolean enriched) {

		BoolQueryBuilder bqb = null;
		for (QueryInfoItf q : queryInfoList) {
			Clause clause = q.getClause();
			QueryBuilder subQb = null;
			// Filter clauses bypass analysis and forbidden-field removal, because they take the
			// exact-match parser path.
			if (clause == Clause.FILTER) {
				subQb = this.queryBuilderFromFilterInfo(q, esClient);
			} else {
				subQb = this.toQueryBuilder(q, forbiddenFields, esClient, enriched);
			}
			// Items that convert to null are dropped, so one unparseable item does not void the
			// others.
			if (subQb != null) {
				if (bqb == null) {
					bqb = QueryBuilders.boolQuery();
				}
				switch (clause) {
				case MUST:
					bqb = bqb.must(subQb);
					break;
				case MUST_NOT:
					bqb = bqb.mustNot(subQb);
					break;
				case SHOULD:
					bqb = bqb.should(subQb);
					break;
				case FILTER:
					bqb = bqb.filter(subQb);
					break;
				}
			}
		}

		return bqb;
	}
	
	/**
	 * True for a BooleanQuery whose clauses are all MUST_NOT, including one with no clauses; any
	 * other query type gives false.
	 */
	private boolean isOnlyMustNot(org.apache.lucene.search.Query lucenQuery) {
		boolean gratis = false;		
		if (lucenQuery instanceof BooleanQuery) {
			BooleanQuery bq = (BooleanQuery)lucenQuery;
			gratis = true;
			List<BooleanClause> clauses = bq.clauses();
			for (BooleanClause clause : clauses) {
				if (clause.getOccur() != BooleanClause.Occur.MUST_NOT) {
					gratis = false;
					break;
				}
			}
		}
		return gratis;
	}

	/**
	 * Recursively rebuilds a parsed Lucene query as OpenSearch builders, dropping forbidden fields
	 * and single non-alphanumeric terms. Clauses that become null are skipped, and a boolean left
	 * with no clauses returns null. Terms and phrases on enriched fields expand into multi-match
	 * queries across their configured fields, except under a negation. Other terms and phrases
	 * become match or match-phrase queries with AND. Boost, range, prefix and wildcard queries are
	 * handled, and other query types are logged and dropped.
	 */
	private QueryBuilder luceneQueryToQueryBuilder(org.apache.lucene.search.Query lucenQuery,
		List<String> forbiddenFields, ElasticSearchClient esClient, 
		boolean mustNot, String originalQueryString, Boolean enrichedFilter) {

		if(lucenQuery == null) {
			return null;
		}
		else if (lucenQuery instanceof BooleanQuery) {
			// Each child is told whether it sits under MUST_NOT, so negated terms are not expanded
			// onto enriched fields.
			BooleanQuery blq = (BooleanQuery) lucenQuery;
			List<BooleanClause> clauses = blq.clauses();
			BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
			for (BooleanClause clause : clauses) {
				// FILTER occurrences are converted but never attached, since only MUST, MUST_NOT
				// and SHOULD are mapped below.
				QueryBuilder sQb = luceneQueryToQueryBuilder(clause.getQuery(), forbiddenFields, esClient, 
					(clause.getOccur() == BooleanClause.Occur.MUST_NOT), originalQueryString, enrichedFilter);
				if (sQb != null) {
					if (clause.getOccur() == BooleanClause.Occur.MUST) {
						boolBuilder.must(sQb);
					} else if (clause.getOccur() == BooleanClause.Occur.MUST_NOT) {
						boolBuilder.mustNot(sQb);
					} else if (clause.getOccur() == BooleanClause.Occur.SHOULD) {
						boolBuilder.should(sQb);
					}
				}
			}
			// A boolean whose children were all dropped becomes null, so the parent skips it as
			// well.
			if (boolBuilder.hasClauses()){
				return boolBuilder;
			}
			else{
				return null;
			}
		} else if (lucenQuery instanceof org.apache.lucene.search.TermQuery) {
			org.apache.lucene.search.TermQuery tq = (org.apache.lucene.search.TermQuery) lucenQuery;
			Term term = tq.getTerm();	
			if (containsString(term.field(), forbiddenFields)) {
				return null;
			}
			// Check if the term is a single character and if that
			// character is not alpha numeric
			// If both are true don't include it in the returned
			// query
			if (term.text().length() == 1 && StringUtils.isAlphanumeric(term.text()) == false) {
				// For example, a lone "-" or "&" term is dropped, while "a" or "7" is kept.
				return null;
			}
			QueryBuilder sqb = null;
			Map<String, Map<String, Float>> enrichedFieldBoostMap = esClient.getEnrichedFieldBoostMap();
			// For an enriched field, the term is searched across that field's configured fields
			// with their boosts, using most_fields scoring and AND between the words.
			if (!mustNot && enrichedFieldBoostMap.containsKey(term.field())) {
				sqb = QueryBuilders.multiMatchQuery(term.text(), term.field())
					.fields(enrichedFieldBoostMap.get(term.field()))
					.type(MultiMatchQueryBuilder.Type.MOST_FIELDS)
					.operator(Operator.AND);					
			} else {
				// Match with AND requires every analysed token of the text to match.
				sqb = QueryBuilders.matchQuery(term.field(), term.text()).operator(Operator.AND);
			}
			return sqb;
		} else if (lucenQuery instanceof org.apache.lucene.search.BoostQuery) {
			// Only term and phrase children keep a boost; boosts on any other subquery drop the
			// clause with a warning.
			org.apache.lucene.search.BoostQuery boostQuery = (org.apache.lucene.search.BoostQuery) lucenQuery;
			org.apache.lucene.search.Query subQuery = boostQuery.getQuery(); 
			
			// The child is converted first, and the boost is applied only if it survives.
			if (subQuery instanceof org.apache.lucene.search.TermQuery || subQuery instanceof org.apache.lucene.search.PhraseQuery) {
				QueryBuilder qb = this.luceneQueryToQueryBuilder(subQuery, forbiddenFields, esClient, mustNot, originalQueryString, enrichedFilter); 
				return qb != null ? this.applyBoost(boostQuery, qb) : null;
			} else {
				log.warn(decodeString(12276, -6247) + subQuery.getClass().getName() + decodeString(12254, -12875));
				return null;
			}
		} else if (lucenQuery instanceof org.apache.lucene.search.PhraseQuery) {
			org.apache.lucene.search.PhraseQuery pq = (org.apache.lucene.search.PhraseQuery) lucenQuery;
			Term[] phraseTerms = pq.getTerms();
			// The forbidden check and the target field come from the first term, so a phrase is
			// treated as belonging to one field.
			if (containsString(phraseTerms[0].field(), forbiddenFields)) {
				return null;
			}

			StringBuilder sb = new StringBuilder();
			// Terms are joined with single spaces, e.g. "new" and "york" give "new york"; the
			// trailing space is removed after the loop.
			for (int i = 0; i < phraseTerms.length; i++) {
			    sb.append(phraseTerms[i].text());
			    sb.append(" ");
			}
			// Need to remove extraneous trailing whitespace
			sb.deleteCharAt(sb.length() - 1);
			Term term = new Term(phraseTerms[0].field(), sb.toString());
			QueryBuilder sqb = null; 
			Map<String, Map<String, Float>> enrichedFieldBoostMap = esClient.getEnrichedFieldBoostMap();
			// Enriched fields get a phrase-type multi-match over their configured fields unless
			// negated; otherwise a match_phrase on the one field is used.
			if (!mustNot && enrichedFieldBoostMap.containsKey(term.field())) {
				sqb = QueryBuilders.multiMatchQuery(term.text(), term.field())
					.fields(enrichedFieldBoostMap.get(term.field()))
					.operator(Operator.AND)
					.type(MultiMatchQueryBuilder.Type.PHRASE);					
			} else {
				sqb = QueryBuilders.matchPhraseQuery(term.field(), term.text());
			}
			
			return sqb;

		} else if (lucenQuery instanceof org.apache.lucene.search.TermRangeQuery) {
			
            org.apache.lucene.search.TermRangeQuery trq = 
            		(org.apache.lucene.search.TermRangeQuery) lucenQuery;
			// Range bounds are passed as UTF-8 strings, with their inclusive or exclusive flags
			// copied from the parsed query.
			if (containsString(trq.getField(), forbiddenFields)) {
				return null;
			}
            QueryBuilder qb = QueryBuilders
            		.rangeQuery(trq.getField());
            ((RangeQueryBuilder)qb).from(trq.getLowerTerm().utf8ToString());
            ((RangeQueryBuilder)qb).to(trq.getUpperTerm().utf8ToString());
            ((RangeQueryBuilder)qb).includeLower(trq.includesLower());
            ((RangeQueryBuilder)qb).includeUpper(trq.includesUpper());
            return qb;
            
		} else if (lucenQuery instanceof org.apache.lucene.search.PrefixQuery) {
            // Prefixes are lowercased, e.g. "Main" becomes "main", so they match lowercase-indexed
            // terms.
            org.apache.lucene.search.PrefixQuery pq = 
            		(org.apache.lucene.search.PrefixQuery) lucenQuery;
			if (containsString(pq.getField(), forbiddenFields)) {
				return null;
			}
            QueryBuilder qb = QueryBuilders
            		.prefixQuery(pq.getField(), pq.getPrefix().text().toLowerCase());
            return qb;
            
		} else if (lucenQuery instanceof org.apache.lucene.search.WildcardQuery) {
            // Wildcard patterns are lowercased the same way, e.g. "Ro*d" becomes "ro*d".
            WildcardQuery wq = (WildcardQuery) lucenQuery;
			if (containsString(wq.getField(), forbiddenFields)) {
				return null;
			}
            QueryBuilder qb = QueryBuilders
            		.wildcardQuery(wq.getField(), wq.getTerm().text().toLowerCase());
            return qb;
            
		} else {
            // Unsupported query types are logged by class name and dropped rather than raising an
            // error.
            log.warn(decodeString(12230, 457) + lucenQuery.getClass().getName());
            return null;
		}
	}

	/**
	 * Builds an exact-match filter for a FILTER clause: term infos map straight to a term query,
	 * and query strings are parsed with FieldAwareQueryParser and a keyword analyzer. Non-filter
	 * clauses, empty strings, other info types and parse errors give null.
	 */
	public QueryBuilder queryBuilderFromFilterInfo(QueryInfoItf q, ElasticSearchClient esClient) {

		// Guards against callers passing non-filter clauses, which belong to the scored path in
		// toQueryBuilder.
		if (q == null || q.getClause() != Clause.FILTER) {
			return null;
		}
		Set<String> sortableFields = esClient.getSortableFields();
		Set<String> exactMatchFields = esClient.getExactMatchFields();
		// Term infos skip parsing and are not checked against forbidden fields.
		if (q instanceof TermQueryInfo) {
			return QueryBuilders.termQuery(((TermQueryInfo) q).getTerm().getFieldName(),
					((TermQueryInfo) q).getTerm().getFieldValue());
		}
		QueryParser qParser;
		if (q instanceof QueryInfo && !GWUtil.isEmpty(q.getQueryStr())) {
			// Which constructor is used decides whether exact-match fields restrict the accepted
			// fields in getFieldQuery.
			if (!GWUtil.isEmptyCollection(exactMatchFields)) {
				qParser = new FieldAwareQueryParser(decodeString(12249, 23110), new KeywordAnalyzer(), sortableFields,
						exactMatchFields);
			} else {
				qParser = new FieldAwareQueryParser(decodeString(12241, 24649), new KeywordAnalyzer(), sortableFields);
			}

		} else {
			return null;
		}
		qParser.setDefaultOperator(QueryParser.AND_OPERATOR);
		// Disabling whitespace splitting keeps a multi-word value as one keyword term, e.g.
		// type:Web Map stays "Web Map".
		qParser.setSplitOnWhitespace(false);
		org.apache.lucene.search.Query lucQuery = null;
		// A parse error is logged with the message and the whole filter is dropped.
		try {
			lucQuery = qParser.parse(q.getQueryStr());
		} catch (ParseException e) {
			log.info(decodeString(12178, -17145) + q.getQueryStr()
					+ decodeString(12266, 31104) + e.getMessage());
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug(lucQuery.toString());
		}
		// Translated with the narrower filter converter, which handles only boolean, term and
		// range queries.
		QueryBuilder queryBuilder = filterQueryToQueryBuilder(lucQuery);
		return queryBuilder;
	}

	/**
	 * Unlike luceneQueryToQueryBuilder, terms become exact term queries with no analysis or
	 * enriched-field expansion. A boolean whose children all vanish becomes null, and other query
	 * types are logged and dropped.
	 */
	private QueryBuilder filterQueryToQueryBuilder(org.apache.lucene.search.Query lucenQuery) {
		QueryBuilder queryBuilder = null;
		if (lucenQuery == null) {
			return null;
		}
		// Children that the field-aware parser skipped never appear here, so a boolean may lose
		// clauses or vanish.
		if (lucenQuery instanceof org.apache.lucene.search.BooleanQuery) {
			org.apache.lucene.search.BooleanQuery blq = (org.apache.lucene.search.BooleanQuery) lucenQuery;
			List<BooleanClause> clauses = blq.clauses();
			BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
			for (BooleanClause clause : clauses) {
				QueryBuilder sQb = filterQueryToQueryBuilder(clause.getQuery());
				if (sQb != null) {
					if (clause.getOccur() == BooleanClause.Occur.MUST) {
						boolBuilder.must(sQb);
					} else if (clause.getOccur() == BooleanClause.Occur.MUST_NOT) {
						boolBuilder.mustNot(sQb);
					} else if (clause.getOccur() == BooleanClause.Occur.SHOULD) {
						boolBuilder.should(sQb);
					}
				}
			}
			queryBuilder = boolBuilder.hasClauses() ? boolBuilder : null;
		} else if (lucenQuery instanceof org.apache.lucene.search.TermQuery) {
			org.apache.lucene.search.TermQuery tq = (org.apache.lucene.search.TermQuery) lucenQuery;
			Term term = tq.getTerm();
			// The term text is used exactly as parsed, so matching is case-sensitive against the
			// indexed value.
			queryBuilder = QueryBuilders.termQuery(term.field(), term.text());
		} else if (lucenQuery instanceof org.apache.lucene.search.TermRangeQuery) {
			// Bounds are copied as strings with their inclusive flags, matching the scored-path
			// range conversion.
			org.apache.lucene.search.TermRangeQuery trq = (org.apache.lucene.search.TermRangeQuery) lucenQuery;
			queryBuilder = QueryBuilders.rangeQuery(trq.getField());
			((RangeQueryBuilder) queryBuilder).from(trq.getLowerTerm().utf8ToString());
			((RangeQueryBuilder) queryBuilder).to(trq.getUpperTerm().utf8ToString());
			((RangeQueryBuilder) queryBuilder).includeLower(trq.includesLower());
			((RangeQueryBuilder) queryBuilder).includeUpper(trq.includesUpper());
		} else {
			// Query types other than boolean, term and range are not supported as filters.
			log.info(decodeString(12255, 5412) + lucenQuery.toString() + decodeString(12244, 22863));
			return null;
		}
		return queryBuilder;
	}

	/**
	 * Equivalent to the three-argument form with deleteUser false.
	 */
	public void updateSecurity(String userName, GWDatabase database) throws IOException {
		this.updateSecurity(userName, database, false);
	}

	/**
	 * Updates the user on the search, users and groups clients, in that order; an IOException from
	 * one stops the remaining updates.
	 */
	public void updateSecurity(String userName, GWDatabase database, boolean deleteUser) throws IOException {
		this.elasticSearchSecurity.updateUserSecurity(this.getElasticSearchClient(IndexType.SEARCH), userName, deleteUser);
		this.elasticSearchSecurity.updateUserSecurity(this.getElasticSearchClient(IndexType.USERS), userName, deleteUser);
		this.elasticSearchSecurity.updateUserSecurity(this.getElasticSearchClient(IndexType.GROUPS), userName, deleteUser);
	}

	/**
	 * Updates a single given client without deleting the user.
	 */
	void updateClientSecurity(ElasticSearchClient esClient, String userName) throws IOException {
		this.elasticSearchSecurity.updateUserSecurity(esClient, userName, false);
	}

	/**
	 * Builds an inline script score from the extent's corners, the client's Gauss configuration
	 * and optional per-query overrides. The caller must ensure the spatial query is an
	 * ExtentQueryDescriptor, because it is cast unchecked.
	 */
	private ScriptScoreFunctionBuilder buildGaussScoreFunction(ElasticSearchClient esClient, QueryDescription queryDescription){
		
		// Configuration values are cast to double, so the map must hold Double objects under each
		// key read below.
		Map<String, Object> inputMap = esClient.getGaussFunctionConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		
		SpatialQueryDescriptor spatialQuery = queryDescription.getSpatialQuery();
		
		// Values are taken from the extent's corners as named: the min-prefixed ones from
		// upper-left, the max-prefixed ones from lower-right.
		double minlat = ((ExtentQueryDescriptor)spatialQuery).getExtent().getUpperLeft().getLat();
		double maxlat = ((ExtentQueryDescriptor)spatialQuery).getExtent().getLowerRight().getLat();
		double minlon = ((ExtentQueryDescriptor)spatialQuery).getExtent().getUpperLeft().getLon();
		double maxlon = ((ExtentQueryDescriptor)spatialQuery).getExtent().getLowerRight().getLon();
		
		params.put(decodeString(12248, 12087), minlon);
		params.put(decodeString(12253, 13595), maxlon);
		params.put(decodeString(12287, -31170), minlat);
		params.put(decodeString(12281, 31302), maxlat);
		params.put(decodeString(12269, 19410), inputMap.get(decodeString(12233, 16214)));

		double decayFactor = (double) inputMap.get(decodeString(12237, -614));
		double gaussScaleMiles = (double) inputMap.get(decodeString(12247, -29886));
		double gaussOffsetMiles = (double) inputMap.get(decodeString(12226, -19656));
		// Per-query sort settings override the scale and offset where present; getOrDefault falls
		// back to the configured values for missing keys.
		if (queryDescription.getSpatialSortConfig() != null) {
			params.put(decodeString(12272, 17247), queryDescription.getSpatialSortConfig().getOrDefault(decodeString(12272, 17247), gaussScaleMiles));
			gaussOffsetMiles = queryDescription.getSpatialSortConfig().getOrDefault(decodeString(12279, 9344), gaussOffsetMiles);
		} else {
			params.put(decodeString(12272, 17247), gaussScaleMiles);
		}
		
		// Equals -offset²/ln(decayFactor); with offset 2 and decayFactor 0.5, ln 0.5 ≈ -0.693,
		// giving 4/0.693 ≈ 5.77. A decayFactor of 1 makes the logarithm zero and the value
		// non-finite.
		double decay = -2*Math.pow(gaussOffsetMiles, 2)/(2*Math.log(decayFactor));
		
		params.put(decodeString(12258, 31696), decay);

		// The script text comes from ElasticSearchAdmin, and the computed values reach it only
		// through params.
		return ScoreFunctionBuilders.scriptFunction(new Script(ScriptType.INLINE, decodeString(12262, 11187), ElasticSearchAdmin.getGaussScript(), params));
	}
	
	/* Apply Boost to TermQueryBuilder or PhraseQueryBuilders */
	private QueryBuilder applyBoost(BoostQuery boostQuery, QueryBuilder qBuilder) {
		// For multi-match builders, the field of the boosted term or the first phrase term gets
		// the boost; match and match-phrase builders are boosted as a whole, and any other builder
		// gives null.
		if (qBuilder instanceof MultiMatchQueryBuilder) {
			MultiMatchQueryBuilder mb = (MultiMatchQueryBuilder) qBuilder;
			Term term = null;
			org.apache.lucene.search.Query subQuery = boostQuery.getQuery(); 
			
			if (subQuery instanceof org.apache.lucene.search.TermQuery) {
				term = ((org.apache.lucene.search.TermQuery) subQuery).getTerm();
			} else if (subQuery instanceof org.apache.lucene.search.PhraseQuery) {
				term = ((org.apache.lucene.search.PhraseQuery) subQuery).getTerms()[0];
			}
			// Setting the field again replaces its earlier boost, so the parsed boost overrides
			// any enriched-map value for that field.
			return mb.field(term.field(), boostQuery.getBoost());

		} else if (qBuilder instanceof MatchQueryBuilder || qBuilder instanceof MatchPhraseQueryBuilder) {
			return qBuilder.boost(boostQuery.getBoost());
		} else { 
			return null;
		}
	}

		
	/**
	 * Appends a fixed decoded suffix after both strings.
	 */
	static String concatWithSeparator (String str1, String str2) {
		return str1 + "" + str2 + decodeString(12232, 8997);
	}		
	
	/**
	 * Delegates directly to the security collaborator.
	 */
	String securityToken(String userName, String accountId) {
		return this.elasticSearchSecurity.securityToken(userName, accountId);
	}

	public Set<String> getAdditionalStopWords() {
		return additionalStopWords;
	}

	/**
	 * Replaces the set instance; later addAdditionalStopWords calls add to the new set.
	 */
	public void setAdditionalStopWords(Set<String> additionalStopWords) {
		this.additionalStopWords = additionalStopWords;
	}

	/**
	 * Tokens are added through the getter, so they land in whichever set is current.
	 */
	private void addAdditionalStopWords(String additionalStopWords) {
		StringTokenizer strtok = new StringTokenizer(additionalStopWords, "");
		while (strtok.hasMoreTokens()) {
			getAdditionalStopWords().add(strtok.nextToken());
		}
	}

	@SuppressWarnings("unused")
	@Deprecated
	private Analyzer wrapWithWhitespaceAnalyzer(Analyzer analyzer) {
		
		return new PerFieldAnalyzerWrapper(new WhitespaceAnalyzer());
	}

	/**
	 * Decodes and caches an entry of the encoded string table.
	 */
	private static String decodeString(int id, int key) {
		// The id is mapped onto a table index by XOR with a constant, keeping the low 16 bits, so
		// each call site's id selects one fixed entry.
		int index = (id ^ 0x2fd6) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			// The seed depends on the encoded entry's first character, so each entry starts from
			// its own key offset.
			int seed = STRING_SEEDS[chars[0] & 0xff];
			// Subtracting the seed and wrapping negative results back by 256 keeps both starting
			// keys within 0..255.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// Even and odd positions use separate keys, taken from the low and high bytes of the
			// key argument.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Each stream's key is rotated right by three bits within a byte and mixed with the
			// character just decoded, so every character depends on all earlier ones at the same
			// parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Caching is unsynchronised; concurrent first calls may both decode, and each stores
			// the same interned result.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
	
	/**
	 * Query parser for filter strings that accepts only fields in the configured raw or
	 * exact-match sets, rewriting their names and building quoted field queries. Fields outside
	 * those sets produce null, which the classic parser omits from the parsed query.
	 */
	class FieldAwareQueryParser extends QueryParser {
		/**
		 * Fields whose names receive a decoded suffix before querying.
		 */
		Set<String> rawFields;
		/**
		 * When non-empty, only these fields are accepted, and the suffix is added only to those
		 * that are also raw.
		 */
		Set<String> exactMatchFields;

		private static final String[] PARSER_STRINGS;
		private static final String[] DECODED_PARSER_STRINGS;

		private static final int[] PARSER_CHUNK_KEYS = {102, 20, 124, 124, 63, 64, 65};

		private static final int[] PARSER_STRING_SEEDS = {
				14, 174, 163, 137, 144, 200, 216, 125, 185, 128,
				214, 11, 237, 149, 244, 246, 245, 116, 203, 199,
				59, 82, 1, 109, 135, 29, 81, 73, 136, 217,
				13, 60, 229, 40, 100, 210, 132, 168, 154, 156,
				249, 127, 201, 231, 225, 186, 38, 46, 65, 238,
				227, 6, 190, 142, 164, 23, 84, 220, 232, 28,
				114, 161, 97, 145, 51, 172, 155, 50, 70, 195,
				131, 20, 179, 254, 106, 180, 18, 55, 117, 10,
				86, 99, 234, 52, 34, 31, 87, 104, 64, 157,
				255, 36, 219, 111, 167, 92, 147, 118, 107, 159,
				150, 187, 196, 228, 146, 123, 85, 130, 69, 101,
				79, 241, 206, 240, 2, 184, 57, 17, 113, 47,
				16, 8, 173, 122, 25, 194, 213, 183, 45, 42,
				21, 165, 91, 177, 89, 176, 152, 41, 124, 76,
				48, 32, 239, 170, 22, 148, 71, 56, 30, 212,
				108, 221, 119, 78, 171, 77, 178, 44, 138, 253,
				37, 7, 230, 235, 26, 193, 24, 243, 83, 251,
				192, 67, 182, 140, 139, 188, 62, 58, 27, 191,
				35, 202, 153, 218, 54, 175, 189, 115, 129, 151,
				158, 247, 94, 121, 110, 120, 226, 141, 74, 102,
				33, 204, 93, 209, 66, 53, 126, 207, 61, 5,
				242, 4, 205, 98, 169, 181, 224, 197, 9, 166,
				198, 162, 252, 68, 208, 160, 143, 133, 19, 3,
				103, 223, 15, 72, 222, 43, 0, 250, 49, 75,
				112, 236, 80, 105, 90, 96, 95, 248, 39, 233,
				12, 211, 134, 215, 63, 88
		};

		static {
			// Unpacks a single block into two entries, using the same length-prefixed chunk layout
			// as the outer class's table.
			String[] strings = new String[2];
			int count = 0;
			String packed = "";
			int chunkLength = 4;
			int position = -1;
			while (true) {
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int pos = 0;
				do {
					// Characters are XOR-ed with a fixed block key combined with the per-position
					// keys cycled modulo seven.
					chars[pos] = (char) (chars[pos] ^ (46 ^ PARSER_CHUNK_KEYS[pos % 7]));
					pos++;
				} while (pos < chars.length);
				strings[count++] = new String(chars).intern();
				if ((position += chunkLength) < packed.length()) {
					chunkLength = packed.charAt(position);
					continue;
				}
				break;
			}
			PARSER_STRINGS = strings;
			DECODED_PARSER_STRINGS = new String[2];
		}
	    
 		/**
 		 * Without exact-match fields, every raw field is accepted and gets the suffix.
 		 */
 		public FieldAwareQueryParser(String f, Analyzer a, Set<String> rawFields) {
			super(f, a);
			this.rawFields = rawFields;
		}
		
		public FieldAwareQueryParser(String f, Analyzer a, Set<String> rawFields, Set<String> exactMatchFields) {
			super(f, a);
			this.rawFields = rawFields;
			this.exactMatchFields = exactMatchFields;


		}
		/**
		 * Field names are compared in lower case, e.g. "Type" matches "type". Each accepted query
		 * is built with quoted set to true, so the keyword analyzer produces one exact term for
		 * the whole value.
		 */
		protected Query getFieldQuery(String field, String queryText, boolean quoted)
				throws ParseException {

			String tempField = field.toLowerCase();
			// When exact-match fields exist, a field must be in that set; the suffix is added only
			// if the field is also raw.
			if (!GWUtil.isEmptyCollection(exactMatchFields) && exactMatchFields.contains(tempField)) {
				if (rawFields.contains(tempField)) {
					tempField += decodeParserString(14144, 20100);
				}
				return newFieldQuery(getAnalyzer(), tempField, queryText, true);
			} else if (GWUtil.isEmptyCollection(exactMatchFields) && rawFields.contains(tempField)) {
				// With no exact-match fields configured, raw fields always receive the suffix.
				tempField += decodeParserString(14145, -25123);
				return newFieldQuery(getAnalyzer(), tempField, queryText, true);
			} else {
				// Returning null removes the clause, so unknown fields simply filter nothing.
				return null;
			}
		}

		/**
		 * Same decoding scheme as decodeString, with its own index constant, seed table and cache.
		 */
		private static String decodeParserString(int id, int key) {
			int index = (id ^ 0x3740) & 0xffff;
			if (DECODED_PARSER_STRINGS[index] == null) {
				char[] chars = PARSER_STRINGS[index].toCharArray();
				int seed = PARSER_STRING_SEEDS[chars[0] & 0xff];
				int evenKey = (key & 0xff) - seed;
				if (evenKey < 0) {
					evenKey += 256;
				}
				int oddKey = ((key & 0xffff) >>> 8) - seed;
				if (oddKey < 0) {
					oddKey += 256;
				}
				for (int i = 0; i < chars.length; i++) {
					if (i % 2 == 0) {
						chars[i] = (char) (chars[i] ^ evenKey);
						evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
					} else {
						chars[i] = (char) (chars[i] ^ oddKey);
						oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
					}
				}
				DECODED_PARSER_STRINGS[index] = new String(chars).intern();
			}
			return DECODED_PARSER_STRINGS[index];
		}
	}
	
	public Version getLuceneVersion() {
		return luceneVersion;
	}

	public void setLuceneVersion(Version luceneVersion) {
		this.luceneVersion = luceneVersion;
	}

	/**
	 * False gives ascending order, true gives descending.
	 */
	SortOrder toSortOrder(boolean descending) {
		SortOrder so = SortOrder.ASC;
		if (descending) {
			so = SortOrder.DESC;
		}
		return so;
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
		return this.elasticSearchSecurity;
	}
	
	public List<String> getPrefixWildCardSearchFields() {
		return prefixWildCardSearchFields;
	}

	public void setPrefixWildCardSearchFields(List<String> prefixWildCardSearchFields) {
		this.prefixWildCardSearchFields = prefixWildCardSearchFields;
	}

	public Set<String> getEdgeNgramAnalyzedFields() {
		return edgeNgramAnalyzedFields;
	}

	public void setEdgeNgramAnalyzedFields(Set<String> edgeNgramAnalyzedFields) {
		this.edgeNgramAnalyzedFields = edgeNgramAnalyzedFields;
	}
	
	/**
	 * Returns a new set each call, so changes do not reach either source collection; both
	 * collections must be non-null.
	 */
	public Set<String> getSpecialFields()
	{
		Set<String> specialFields = new HashSet<>();
		specialFields.addAll(this.getPrefixWildCardSearchFields());
		specialFields.addAll(this.getEdgeNgramAnalyzedFields());
		return specialFields;
	}

	/**
	 * Null when the constructor received no accepted-types string.
	 */
	public Set<String> getAcceptedTypes() {
		return this.acceptedTypes;
	}
}
