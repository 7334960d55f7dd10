package com.esri.gw.index.elasticsearch.portal;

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
import com.esri.gw.index.common.QueryTimeBoostConfig;
import com.esri.gw.index.common.RadiusQueryDescriptor;
import com.esri.gw.index.common.SearchCombineFunction;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.SearchScoreMode;
import com.esri.gw.index.common.SpatialQueryDescriptor;
import com.esri.gw.index.common.TermQueryInfo;
import com.esri.gw.index.util.portal.RunningSystem;
import com.esri.gw.security.hmacsign.SecurityEntries;
import com.esri.gw.security.hmacsign.SecurityEntriesParsingException;
import com.esri.gw.security.hmacsign.Signature;
import com.esri.gw.security.hmacsign.SignatureException;
import com.esri.gw.security.hmacsign.SignatureInitException;
import com.esri.gw.util.GWUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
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
import org.elasticsearch.common.lucene.search.function.CombineFunction;
import org.elasticsearch.common.lucene.search.function.FunctionScoreQuery;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchPhraseQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.index.query.functionscore.FieldValueFactorFunctionBuilder;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.ScoreFunctionBuilders;
import org.elasticsearch.index.query.functionscore.ScriptScoreFunctionBuilder;
import org.elasticsearch.indices.TermsLookup;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.nested.Nested;
import org.elasticsearch.search.aggregations.bucket.nested.NestedAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.IncludeExclude;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Builds Elasticsearch queries and aggregations and converts search responses.
 *
 */
public class ElasticSearchUtil {

  private Set<String> additionalStopWords = new HashSet<String>();
  private final Set<String> acceptedTypes;
  private Version luceneVersion;
  private List<String> prefixWildCardSearchFields;
  private Set<String> edgeNgramAnalyzedFields;
  private final static Log log = LogFactory.getLog(ElasticSearchUtil.class);
  private String routing;
  private ElasticSearchSecurity elasticSearchSecurity;
  private final Map<String, ElasticSearchClient> elasticSearchClients =
          new HashMap<String, ElasticSearchClient>();
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  public ElasticSearchUtil(Version luceneVersion, String additionalStopWordsStr,
          String routing, ElasticSearchSecurity elasticSearchSecurity, String acceptedTypesStr,
          String prefixWildCardSearchFieldsStr, String edgeNgramAnalyzedFieldsStr) {
    this.luceneVersion = luceneVersion;
    addStopWords(additionalStopWordsStr);
    this.routing = routing;
    this.elasticSearchSecurity = elasticSearchSecurity;
    if (acceptedTypesStr != null) {
      Set<String> types = new TreeSet<String>();
      for (String typeStr : acceptedTypesStr.split("")) {
        types.add(typeStr.split("")[0]);
      }
      this.acceptedTypes = Collections.unmodifiableSet(types);
    } else {
      this.acceptedTypes = null;
    }
    prefixWildCardSearchFields = Arrays.asList(
            prefixWildCardSearchFieldsStr.split(""));
    edgeNgramAnalyzedFields = new HashSet<>(Arrays.asList(edgeNgramAnalyzedFieldsStr.split("")));
  }

  static String generateQuerySignature(QueryDescription queryDescription) throws SignatureException,
          SecurityEntriesParsingException, NoSuchAlgorithmException, InvalidKeyException,
          SignatureInitException {
    SecurityEntries securityEntries = new SecurityEntries(decodeString(-14359, 22006));
    Signature signature = new Signature(true, decodeString(-14342, -25824), securityEntries);
    Map<String, String> params = new HashMap<String, String>();
    params.put(decodeString(-14365, 26054), decodeString(-14386, 20397));
    params.put(decodeString(-14388, 8832), StringUtils.isNotEmpty(queryDescription.getAccountId())
            ? queryDescription.getAccountId() : decodeString(-14395, -7352));
    params.put(decodeString(-14344, 22855), StringUtils.isNotEmpty(queryDescription.getUserName())
            ? queryDescription.getUserName() : decodeString(-14374, 13816));
    params.put(decodeString(-14356, -27588), StringUtils.isNotEmpty(queryDescription.getUserRole().toString())
            ? queryDescription.getUserRole().toString() : decodeString(-14374, 13816));

    int queryIndex = 0;
    for (QueryInfoItf queryInfo : queryDescription.getQueryInfoList()) {
      String key = decodeString(-14357, 1425) + queryIndex++;
      // Empty boolean queries are skipped but still use up an index.
      if (queryInfo instanceof BoolQueryInfo
              && GWUtil.isEmptyCollection(((BoolQueryInfo) queryInfo).getQueryInfoList())) {
        continue;
      }
      params.put(key, StringUtils.isNotEmpty(queryInfo.getQueryStr())
              ? queryInfo.getQueryStr() : decodeString(-14374, 13816));
    }

    if (queryDescription.getSpatialQuery() != null
            && StringUtils.isNotEmpty(queryDescription.getSpatialQuery().toString())) {
      params.put(decodeString(-14459, 23167), queryDescription.getSpatialQuery().toString());
    }
    return signature.generateSignature("", "", decodeString(-14384, -30732), params);
  }

  public void addIndexElasticSearchClient(String elasticSearchClientName,
          ElasticSearchClient elasticSearchClient) {
    elasticSearchClients.put(elasticSearchClientName, elasticSearchClient);
  }

  public ElasticSearchClient getElasticSearchClient(String elasticSearchClientName) {
    return elasticSearchClients.get(elasticSearchClientName);
  }

  public ElasticSearchClient getElasticSearchClient(IndexType indexType) {
    ElasticSearchClient esClient = null;
    Set<String> keys = elasticSearchClients.keySet();
    for (String key : keys) {
      ElasticSearchClient elasticSearchClient = elasticSearchClients.get(key);
      if (elasticSearchClient.getIndexType() == indexType) {
        esClient = elasticSearchClient;
        break;
      }
    }
    return esClient;
  }

  public Map<String, ElasticSearchClient> getElasticSearchClients() {
    return elasticSearchClients;
  }

  static CombineFunction toCombineFunction(SearchCombineFunction function) {
    CombineFunction fun = null;
    switch (function) {
      case MULTIPLY:
        fun = CombineFunction.MULTIPLY;
        break;
      case REPLACE:
        fun = CombineFunction.REPLACE;
        break;
      case SUM:
        fun = CombineFunction.SUM;
        break;
      case AVG:
        fun = CombineFunction.AVG;
        break;
      case MAX:
        fun = CombineFunction.MAX;
        break;
      case MIN:
        fun = CombineFunction.MIN;
        break;
    }
    return fun;
  }

  static FunctionScoreQuery.ScoreMode toScoreMode(SearchScoreMode scoreMode) {
    FunctionScoreQuery.ScoreMode esScoreMode = null;
    switch (scoreMode) {
      case MULTIPLY:
        esScoreMode = FunctionScoreQuery.ScoreMode.MULTIPLY;
        break;
      case SUM:
        esScoreMode = FunctionScoreQuery.ScoreMode.SUM;
        break;
      case AVG:
        esScoreMode = FunctionScoreQuery.ScoreMode.AVG;
        break;
      case FIRST:
        esScoreMode = FunctionScoreQuery.ScoreMode.FIRST;
        break;
      case MAX:
        esScoreMode = FunctionScoreQuery.ScoreMode.MAX;
        break;
      case MIN:
        esScoreMode = FunctionScoreQuery.ScoreMode.MIN;
        break;
    }
    return esScoreMode;
  }

  static boolean isInList(String val, List<String> list) {
    boolean result = false;
    if (list != null && !list.isEmpty()) {
      for (String s : list) {
        if (val.compareTo(s) == 0) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  private static String[] excludeWords(String[] words, List<String> forbiddenFields) {
    List<String> notExluded = new ArrayList<String>();
    for (String word : words) {
      if (!isInList(word, forbiddenFields)) {
        notExluded.add(word);
      }
    }
    return notExluded.toArray(new String[notExluded.size()]);
  }

  FunctionScoreQueryBuilder.FilterFunctionBuilder[] buildFilterFunctions(
          ElasticSearchClient elasticSearchClient,
          QueryDescription queryDescription) {
    FunctionScoreQueryBuilder.FilterFunctionBuilder[] filterFunctions = null;
    List<FunctionScoreQueryBuilder.FilterFunctionBuilder> funcList =
            new ArrayList<FunctionScoreQueryBuilder.FilterFunctionBuilder>();

    SearchSecurityData sec = elasticSearchSecurity.getSearchSecurityData(elasticSearchClient,
            queryDescription.getUserName(), queryDescription.getUserRole());
    String userName = sec.getUserName();
    String accountId = sec.getAccountId();

    // Score documents by the value of a boost field
    FunctionScoreQueryBuilder.FilterFunctionBuilder filterFuncBuilder
            = new FunctionScoreQueryBuilder.FilterFunctionBuilder(
                    new FieldValueFactorFunctionBuilder(
                            decodeString(-14389, -29567)));

    SpatialQueryDescriptor spatialQueryDesc = queryDescription.getSpatialQuery();
    if ((spatialQueryDesc != null) && (queryDescription.getUseSpatialRelevanceSort()) && (spatialQueryDesc instanceof ExtentQueryDescriptor)) {
      funcList.add(new FunctionScoreQueryBuilder.FilterFunctionBuilder(buildGaussScoreFunction(elasticSearchClient, queryDescription)));
    }

    if (StringUtils.isEmpty(queryDescription.getUserName())) {
      funcList.add(filterFuncBuilder);
    } else {
      funcList.add(filterFuncBuilder);
      QueryTimeBoostConfig qtConfig = queryDescription.getQueryTimeBoostConfig();
      if (qtConfig == null && queryDescription.getUseQueryTimeBoosting()) {
        qtConfig = elasticSearchClient.getQtBoostConfig();
      }
      if (qtConfig != null && queryDescription.getUseQueryTimeBoosting()) {
        log.info(decodeString(-14399, 24092) + qtConfig.getQtBoostMap().get(decodeString(-14351, -27416)).getBoostFactor() + decodeString(-14341, 14694) + qtConfig.getQtBoostMap().get(decodeString(-14375, 22423)).getWeight());
        log.info(decodeString(-14391, -30204) + qtConfig.getQtBoostMap().get(decodeString(-14385, -28427)).getBoostFactor() + decodeString(-14339, -14609) + qtConfig.getQtBoostMap().get(decodeString(-14388, 8832)).getWeight());
        log.info(decodeString(-14390, 6577) + qtConfig.getQtBoostMap().get(decodeString(-14346, -25303)).getBoostFactor() + decodeString(-14339, -14609) + qtConfig.getQtBoostMap().get(decodeString(-14457, 19553)).getWeight());
        log.info(decodeString(-14367, -15283) + qtConfig.getQtBoostMap().get(decodeString(-14363, -7417)).getBoostFactor() + decodeString(-14339, -14609) + qtConfig.getQtBoostMap().get(decodeString(-14398, 6311)).getWeight());

        // Boost documents matching the user name.
        funcList.add(new FunctionScoreQueryBuilder.FilterFunctionBuilder(
                QueryBuilders.termQuery(decodeString(-14375, 22423),
                        queryDescription.getUserName()).boost(
                                qtConfig.getQtBoostMap().get(decodeString(-14375, 22423)).getBoostFactor().floatValue()),
                ScoreFunctionBuilders.weightFactorFunction(
                        qtConfig.getQtBoostMap().get(decodeString(-14375, 22423)).getWeight().floatValue())));

        if (StringUtils.isNotEmpty(accountId)) {
          // Boost documents matching the account id
          funcList.add(new FunctionScoreQueryBuilder.FilterFunctionBuilder(
                  QueryBuilders.termQuery(decodeString(-14388, 8832),
                          accountId).boost(
                                  qtConfig.getQtBoostMap().get(decodeString(-14388, 8832)).getBoostFactor().floatValue()),
                  ScoreFunctionBuilders.weightFactorFunction(
                          qtConfig.getQtBoostMap().get(decodeString(-14388, 8832)).getWeight().floatValue())));

          // Boost documents of the account that also carry a given field value
          QueryBuilder andFilter = QueryBuilders.boolQuery().must(
                  QueryBuilders.termQuery(decodeString(-14388, 8832),
                          accountId)).must(QueryBuilders.termQuery(
                                  decodeString(-14371, 539),
                                  decodeString(-14368, -15165)));
          funcList.add(new FunctionScoreQueryBuilder.FilterFunctionBuilder(
                  andFilter.boost(
                          qtConfig.getQtBoostMap().get(decodeString(-14457, 19553)).getBoostFactor().floatValue()),
                  ScoreFunctionBuilders.weightFactorFunction(
                          qtConfig.getQtBoostMap().get(decodeString(-14457, 19553)).getWeight().floatValue())));
        }

        // Boost documents matching the user's security groups, looked up from the users index
        if (GWUtil.isEmpty(userName) == false) {
          TermsLookup termsLookup = new TermsLookup(sec.getUsersIndexName(),
                  sec.getUsersTypeName(),
                  userName,
                  sec.getSecurityGroupDiscriminator());
          TermsQueryBuilder termsFilter = new TermsQueryBuilder(
                  sec.getSecurityGroupDiscriminator(), termsLookup);

          termsFilter.boost(
                  qtConfig.getQtBoostMap().get(decodeString(-14398, 6311)).getBoostFactor());
          funcList.add(new FunctionScoreQueryBuilder.FilterFunctionBuilder(
                  termsFilter,
                  ScoreFunctionBuilders.weightFactorFunction(
                          qtConfig.getQtBoostMap().get(decodeString(-14398, 6311)).getWeight().floatValue())));
        }
      }
    }

    filterFunctions = funcList.toArray(new FunctionScoreQueryBuilder.FilterFunctionBuilder[0]);
    return filterFunctions;
  }

  static void addAggregations(GwAggregations gwaggregations, SearchRequestBuilder searchRequest,
          Map<String, String> aggregationFields) {
    List<GwAggregation> aggList = gwaggregations.asList();
    for (GwAggregation gwagg : aggList) {
      AggregationBuilder jbagg = toAggregationBuilder(gwagg, aggregationFields);
      searchRequest.addAggregation(jbagg);
    }
  }

  static void addSubAggregations(AggregationBuilder aggBuilder, GwAggregations gwaggregations,
          Map<String, String> aggregationFields) {
    List<GwAggregation> aggList = gwaggregations.asList();
    for (GwAggregation gwagg : aggList) {
      AggregationBuilder jbagg = toAggregationBuilder(gwagg, aggregationFields);
      aggBuilder.subAggregation(jbagg);
    }
  }

  static AggregationBuilder toAggregationBuilder(GwAggregation gwagg,
          Map<String, String> aggregationFields) {
    AggregationBuilder jbagg = null;
    if (gwagg.getType() == GwAggregationType.TERMS_AGGREGATION) {
      GwTermsAggregation gwTermsAgg = (GwTermsAggregation) gwagg;
      String aggField = aggregationFields.get(gwTermsAgg.getField());
      if (aggField != null) {
        String[] includes = null;
        if (gwTermsAgg.getIncludes() != null) {
          includes = gwTermsAgg.getIncludes().toArray(
                  new String[0]);
        }
        String[] excludes = null;
        if (gwTermsAgg.getExcludes() != null) {
          excludes = gwTermsAgg.getExcludes().toArray(
                  new String[0]);
        }
        IncludeExclude includeExclude = null;
        if (includes != null || excludes != null) {
          includeExclude = new IncludeExclude(includes, excludes);
        }
        TermsAggregationBuilder termsAggBuilder = AggregationBuilders.terms(
                gwTermsAgg.getName())
                .field(aggField)
                .size(gwTermsAgg.getSize())
                .includeExclude(includeExclude);
        if (gwTermsAgg.getAggregations() != null) {
          addSubAggregations(termsAggBuilder, gwTermsAgg.getAggregations(),
                  aggregationFields);
        }
        jbagg = termsAggBuilder;
      }
    } else if (gwagg.getType() == GwAggregationType.NESTED_AGGREGATION) {
      GwNestedAggregation gwNestedAgg = (GwNestedAggregation) gwagg;
      String path = gwNestedAgg.getPath();
      NestedAggregationBuilder nestedAggBuilder = AggregationBuilders.nested(
              gwNestedAgg.getName(), path);

      for (GwAggregation ag : gwNestedAgg.getAggregationsAsList()) {
        if (ag instanceof GwTermsAggregation) {
          GwTermsAggregation gwTermsAgg = (GwTermsAggregation) ag;
          String aggField = aggregationFields.get(gwTermsAgg.getField());
          if (aggField != null) {
            nestedAggBuilder.subAggregation(toAggregationBuilder(gwTermsAgg, aggregationFields));
          }
        } else if (ag instanceof GwFilterAggregation) {
          GwFilterAggregation gwFilterAgg = (GwFilterAggregation) ag;
          String aggField = aggregationFields.get(
                  gwFilterAgg.getTerm().getFieldName());
          if (aggField != null) {
            nestedAggBuilder.subAggregation(toAggregationBuilder(gwFilterAgg, aggregationFields));
          }
        }
      }
      jbagg = nestedAggBuilder;
    } else if (gwagg.getType() == GwAggregationType.FILTER_AGGREGATION) {
      GwFilterAggregation gwFilterAgg = (GwFilterAggregation) gwagg;
      IndexTerm term = gwFilterAgg.getTerm();
      FilterAggregationBuilder filterAggBuilder = AggregationBuilders.filter(
              gwFilterAgg.getName(),
              QueryBuilders.termQuery(
                      term.getFieldName(),
                      term.getFieldValue()));
      if (gwFilterAgg.getAggregations() != null) {
        addSubAggregations(filterAggBuilder, gwFilterAgg.getAggregations(),
                aggregationFields);
      }
      jbagg = filterAggBuilder;
    }
    return jbagg;
  }

  public static Map<String, Object> gwIndexDocumentToMap(GwIndexDocument gwIndexDoc) {
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    List<IndexFieldItf> fields = gwIndexDoc.getFields();
    for (IndexFieldItf field : fields) {
      if (field instanceof GwNestedIndexField) {
        Map<String, Object> nestedJsonObject = gwIndexDocumentToMap(((GwNestedIndexField) field).value());
        if (jsonMap.containsKey(field.name())) {
          ((List<Map<?, ?>>) jsonMap.get(field.name())).add(nestedJsonObject);
        } else {
          List<Map<?, ?>> jsonObjects = new ArrayList<Map<?, ?>>();
          jsonObjects.add(nestedJsonObject);
          jsonMap.put(field.name(), jsonObjects);
        }
      } else {
        if (jsonMap.containsKey(field.name())) {
          Object objVals = jsonMap.get(field.name());
          if (objVals instanceof String) {
            List<Object> vals = new ArrayList<Object>();
            vals.add((String) objVals);
            vals.add(field.stringValue());
            jsonMap.put(field.name(), vals);
          } else if (objVals instanceof List) {
            ((List<Object>) objVals).add(field.stringValue());
          }
        } else {
          jsonMap.put(field.name(), field.stringValue());
        }

        if (field.name().compareTo(decodeString(-14387, 5161)) == 0) {
          Extent extent = Extent.extentFromString(field.stringValue());
          jsonMap.put(decodeString(-14378, -24497), extent.getUpperLeft().getLat());
          jsonMap.put(decodeString(-14394, 4700), extent.getUpperLeft().getLon());
          jsonMap.put(decodeString(-14348, 22779), extent.getLowerRight().getLat());
          jsonMap.put(decodeString(-14463, -23853), extent.getLowerRight().getLon());
        }
      }
    }
    jsonMap.put(decodeString(-14337, -6364), gwIndexDoc.getBoost());
    return jsonMap;
  }

  static GwIndexDocument fromDocumentFields(Map<String, DocumentField> fieldsMap) {
    GwIndexDocument result = null;
    if (fieldsMap != null && !fieldsMap.isEmpty()) {
      result = new GwIndexDocument();
      Set<String> keys = fieldsMap.keySet();
      for (String key : keys) {
        DocumentField df = fieldsMap.get(key);
        Object value = df.getValue();
        if (value instanceof List) {
          List<String> valuesList = (List<String>) value;
          for (String parsedVal : valuesList) {
            GwIndexField field = new GwIndexField(df.getName(), parsedVal);
            result.add(field);
          }
        } else {
          GwIndexField field = new GwIndexField(df.getName(),
                  df.getValue().toString(),
                  FieldStoreType.YES, FieldIndexingType.NOT_ANALYZED_NO_NORMS);
          result.add(field);
        }
      }
    }
    return result;
  }

  @Deprecated
  private static Coordinate extentCenter(String extentStr) {
    Coordinate cntr = null;
    Extent extent = Extent.extentFromString(extentStr);
    if (extent != null) {
      double lat = extent.getUpperLeft().getLat()
              - extent.getLowerRight().getLat();
      lat = lat / 2;
      double lon = extent.getLowerRight().getLon()
              - extent.getUpperLeft().getLon();
      lon = lon / 2;
      cntr = new Coordinate(lat, lon);
    }
    return cntr;
  }

  public static SearchResults searchResponseToSearchResults(SearchResponse searchResponse, int maxSearchHits) {
    SearchResults result = null;
    if (searchResponse != null) {
      result = new SearchResults();
      SearchHits hits = searchResponse.getHits();
      result.setNumOfResults((int) hits.getTotalHits());
      result.setResults(toSearchResults(hits, maxSearchHits));
      Aggregations aggregations = searchResponse.getAggregations();
      if (aggregations != null && aggregations.asList().size() > 0) {
        result.setAggregations(toGwAggregations(aggregations));
      }
    }
    return result;
  }

  private static GwAggregations toGwAggregations(Aggregations aggregations) {
    GwAggregations gwaggregations = new GwAggregations();
    Iterator<Aggregation> iter = aggregations.iterator();
    while (iter.hasNext()) {
      Aggregation agg = iter.next();
      GwAggregation gwagg = toGwAggregation(agg);
      gwaggregations.addAggregation(gwagg);
    }
    return gwaggregations;
  }

  private static GwAggregation toGwAggregation(Aggregation agg) {
    GwAggregation b = null;
    if (agg instanceof Terms) {
      b = toGwTermsAggregation(agg);
    } else if (agg instanceof Nested) {
      b = toGwNestedAggregation(agg);
    } else if (agg instanceof org.elasticsearch.search.aggregations.bucket.filter.Filter) {
      b = toGwFilterAggregation(agg);
    }
    return b;
  }

  private static GwTermsAggregation toGwTermsAggregation(Aggregation agg) {
    Terms esTerms = (Terms) agg;
    GwTermsAggregation gwterms = new GwTermsAggregation();
    gwterms.setName(agg.getName());
    gwterms.setSumOfOtherDocCounts(esTerms.getSumOfOtherDocCounts());
    List<Terms.Bucket> esBuckets = (List<Terms.Bucket>) esTerms.getBuckets();

    for (Terms.Bucket b : esBuckets) {
      String key = (String) b.getKey();
      long count = b.getDocCount();
      gwterms.addBucket(new GwTermsBucket(key, count));
      if (b.getAggregations() != null) {
        GwAggregations gwaggregations = toGwAggregations(b.getAggregations());
        if (gwaggregations != null && gwaggregations.asList() != null) {
          for (GwAggregation agggw : gwaggregations.asList()) {
            gwterms.addAggregation(agggw);
          }
        }
      }
    }
    return gwterms;
  }

  private static GwFilterAggregation toGwFilterAggregation(Aggregation agg) {
    Filter esFilter = (Filter) agg;
    GwFilterAggregation gwFilter = new GwFilterAggregation();
    gwFilter.setName(esFilter.getName());
    gwFilter.setDocCount(esFilter.getDocCount());
    GwAggregations gwaggregations = toGwAggregations(esFilter.getAggregations());
    if (gwaggregations != null && gwaggregations.asList() != null) {
      for (GwAggregation agggw : gwaggregations.asList()) {
        gwFilter.addAggregation(agggw);
      }
    }
    return gwFilter;
  }

  private static GwNestedAggregation toGwNestedAggregation(Aggregation agg) {
    Nested nestedAgg = (Nested) agg;
    GwNestedAggregation gwnested = new GwNestedAggregation();
    gwnested.setName(nestedAgg.getName());
    gwnested.setDocCount(nestedAgg.getDocCount());

    for (Iterator<Aggregation> it = nestedAgg.getAggregations().iterator(); it.hasNext();) {
      Aggregation aggregation = it.next();
      if (aggregation instanceof Terms) {
        GwTermsAggregation gwterms = toGwTermsAggregation(aggregation);
        gwnested.addAggregation(gwterms);
      } else if (aggregation instanceof org.elasticsearch.search.aggregations.bucket.filter.Filter) {
        GwFilterAggregation gwFilter = toGwFilterAggregation(aggregation);
        gwnested.addAggregation(gwFilter);
      }
    }
    return gwnested;
  }

  private static List<SearchResult> toSearchResults(SearchHits searchHits, int maxSearchHits) {
    List<SearchResult> results = new ArrayList<SearchResult>();
    if (searchHits != null) {
      SearchHit[] hits = searchHits.getHits();
      for (int i = 0; i < hits.length && i < maxSearchHits; i++) {
        SearchHit searchHit = hits[i];
        SearchResult sr = new SearchResult();
        sr.setDoc(toIndexDocument(searchHit));
        results.add(sr);
      }
    }
    return results;
  }

  private static GwIndexDocument toIndexDocument(SearchHit searchHit) {
    GwIndexDocument doc = null;
    if (searchHit != null) {
      Map<String, Object> jsonMap = searchHit.getSourceAsMap();
      doc = sourceMapToDocument(jsonMap);
    }
    return doc;
  }

  private static GwIndexDocument sourceMapToDocument(Map<String, Object> jsonMap) {
    GwIndexDocument doc = new GwIndexDocument();
    Set<String> fieldNames = jsonMap.keySet();
    for (String fieldName : fieldNames) {
      Object value = jsonMap.get(fieldName);
      if (value instanceof List) {
        List<?> jsonObjects = (List<?>) value;
        if (jsonObjects.isEmpty()) {
          continue;
        }
        if (jsonObjects.get(0) instanceof String) {
          List<String> valList = (List<String>) value;
          for (String val : valList) {
            doc.add(new GwIndexField(fieldName, val));
          }
        } else if (jsonObjects.get(0) instanceof Map) {
          List<Map<?, ?>> nestedJsonObjects = (List<Map<?, ?>>) value;
          for (Map<?, ?> nestedJsonObj : nestedJsonObjects) {
            doc.add(new GwNestedIndexField(fieldName,
                    sourceMapToDocument((Map<String, Object>) nestedJsonObj)));
          }
        }
      } else {
        doc.add(new GwIndexField(fieldName, jsonMap.get(fieldName).toString()));
      }
    }
    return doc;
  }

  private String transformQueryString(String queryStr) {
    StringBuilder transformQueryStr = new StringBuilder();
    if (!StringUtils.isEmpty(queryStr)) {
      int i = 0;
      Pattern pat = Pattern.compile(decodeString(-14366, -29487),
              Pattern.CASE_INSENSITIVE);
      Matcher mat = pat.matcher(queryStr);
      while (mat.find()) {
        transformQueryStr.append(queryStr.substring(i, mat.start(0)));
        transformQueryStr.append(
                queryStr.substring(mat.start(0), mat.end(0)).replace(
                        "", decodeString(-14360, 30011)).replace("", decodeString(-14369, 17754))
        );
        i = mat.end(0);
      }
      transformQueryStr.append(queryStr.substring(i));
    }
    return transformQueryStr.toString();
  }

  QueryBuilder toQueryBuilder(QueryInfoItf queryInfo, List<String> forbiddenFields,
          ElasticSearchClient elasticSearchClient) {
    QueryBuilder queryBuilder = null;
    if (queryInfo instanceof BoolQueryInfo) {
      BoolQueryInfo boolQueryInfo = (BoolQueryInfo) queryInfo;
      List<QueryInfoItf> queryInfoList = boolQueryInfo.getQueryInfoList();

      if (queryInfoList == null || queryInfoList.isEmpty()) {
        return queryBuilder;
      }
      BoolQueryBuilder boolQueryBuilder = buildBoolQuery(queryInfoList,
              forbiddenFields, elasticSearchClient);
      queryBuilder = boolQueryBuilder;
    } else if (queryInfo instanceof TermQueryInfo) {
      TermQueryInfo termQueryInfo = (TermQueryInfo) queryInfo;
      String fieldName = termQueryInfo.getTerm().getFieldName();
      String fieldValue = termQueryInfo.getTerm().getFieldValue();

      if (!isInList(fieldName, forbiddenFields)) {
        queryBuilder = QueryBuilders.termQuery(fieldName, fieldValue);
      }
    } else if (queryInfo instanceof NestedQueryInfo) {
      NestedQueryInfo nestedQueryInfo = (NestedQueryInfo) queryInfo;
      QueryBuilder nestedQuery = toQueryBuilder(nestedQueryInfo.getQueryInfo(),
              forbiddenFields, elasticSearchClient);
      if (nestedQuery != null) {
        queryBuilder = QueryBuilders.nestedQuery(
                nestedQueryInfo.getPath(),
                nestedQuery,
                ScoreMode.Max);
      }
    } else if (queryInfo instanceof QueryInfo) {
      if (queryInfo.getQueryStr() == null || queryInfo.getQueryStr().isEmpty()) {
        return queryBuilder;
      }

      Analyzer analyzer = elasticSearchClient.getSearchAnalyzer();
      HashMap<String, Float> fieldBoostMap = elasticSearchClient
              .getQueryConfigurer().getFieldBoostMap();
      EsriMultiFieldQueryParser queryParser = new EsriMultiFieldQueryParser(luceneVersion,
              excludeWords(((QueryInfo) queryInfo).getFields(),
                      forbiddenFields), analyzer, fieldBoostMap, elasticSearchClient);
      String transformedQueryStr = transformQueryString(queryInfo.getQueryStr());
      log.debug(decodeString(-14361, 3017) + transformedQueryStr);
      queryParser.setDefaultOperator(QueryParser.AND_OPERATOR);
      Query q = null;
      try {
        q = queryParser.parse(transformedQueryStr);
      } catch (ParseException ex) {
        log.warn(decodeString(-14355, 4230) + transformedQueryStr);
        log.debug(decodeString(-14340, 22920) + ex);
      }

      if (isMustNotOnly(q)) {
        queryBuilder = null;
      } else {
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        QueryBuilder esQuery = convertLuceneQuery(q, forbiddenFields,
                elasticSearchClient, false);

        if (esQuery == null) {
          queryBuilder = null;
        } else {
          boolQueryBuilder.must(esQuery);
          queryBuilder = boolQueryBuilder;
        }
      }
    }
    return queryBuilder;
  }

  QueryBuilder buildQuery(QueryDescription queryDescription,
          ElasticSearchClient esClient) {

    QueryBuilder query = null;
    List<QueryInfoItf> queryInfoList = queryDescription.getQueryInfoList();

    if (queryInfoList.isEmpty() == false || queryDescription.getSpatialQuery() != null) {
      query = buildBoolQuery(queryInfoList,
              queryDescription.getForbiddenFields(), esClient);
    } else {
      return query;
    }

    if (query == null
            && queryDescription.getSpatialQuery() == null) {
      return query;
    }

    BoolQueryBuilder spatialBoolFilter = null;
    SpatialQueryDescriptor spatialQueryDesc = queryDescription.getSpatialQuery();
    if (spatialQueryDesc != null) {
      if (spatialQueryDesc instanceof RadiusQueryDescriptor) {
        throw new UnsupportedOperationException(decodeString(-14343, 22971));
      } else if (spatialQueryDesc instanceof ExtentQueryDescriptor) {
        spatialBoolFilter = QueryBuilders.boolQuery();
        spatialBoolFilter.
                filter(new RangeQueryBuilder(decodeString(-14393, 7247)).gte(
                                ((ExtentQueryDescriptor) spatialQueryDesc).
                                getExtent().getLowerRight().getLat())).
                filter(new RangeQueryBuilder(decodeString(-14376, 2793)).lte(
                                ((ExtentQueryDescriptor) spatialQueryDesc).
                                getExtent().getUpperLeft().getLat())).
                filter(new RangeQueryBuilder(decodeString(-14352, -10178)).gte(
                                ((ExtentQueryDescriptor) spatialQueryDesc).
                                getExtent().getUpperLeft().getLon())).
                filter(new RangeQueryBuilder(decodeString(-14345, 16497)).lte(
                                ((ExtentQueryDescriptor) spatialQueryDesc).
                                getExtent().getLowerRight().getLon()));
      } else {
        log.warn(decodeString(-14379, -25599) + spatialQueryDesc);
      }

      if (queryDescription.getUseSpatialFilter()) {
        // Add the spatial filter to the query.
        if (query == null) {
          query = QueryBuilders.boolQuery().filter(spatialBoolFilter);
        } else {
          query = QueryBuilders.boolQuery().must(query).filter(spatialBoolFilter);
        }
      } else {
        // Without the spatial filter flag the spatial query is not applied here.
        if (query == null) {
          query = QueryBuilders.boolQuery();
        } else {
          query = QueryBuilders.boolQuery().must(query);
        }
      }
    }

    if (queryDescription.doesApplySecurity()) {
      BoolQueryBuilder securityFilters = elasticSearchSecurity.buildSecurityFilter(
              esClient, queryDescription.getUserName(),
              queryDescription.getUserRole());
      if (securityFilters != null) {
        if (esClient.getRunningSystem().equals(RunningSystem.PORTAL.toString())
                && isPortalQuery(queryDescription)) {
          MatchQueryBuilder mustNot
                  = QueryBuilders.matchQuery(decodeString(-14375, 22423),
                          decodeString(-14383, -30192));
          query = QueryBuilders.boolQuery().must(query).mustNot(mustNot).filter(securityFilters);
        } else {
          query = QueryBuilders.boolQuery().must(query).filter(securityFilters);
        }
      }
    }

    return query;
  }

  /**
   * Checks whether the first query string of a query description contains one of two markers.
   *
   * @param queryDescription the query description, may be null.
   * @return true if the first query string contains one of the markers.
   */
  private boolean isPortalQuery(QueryDescription queryDescription) {
    if (queryDescription != null) {
      List<QueryInfoItf> queryInfoList = queryDescription.getQueryInfoList();
      if ((null == queryInfoList) || (queryInfoList.size() == 0)) {
        return false;
      }

      String queryString = queryInfoList.get(0).getQueryStr();
      if (!queryString.contains(decodeString(-14460, 9904))
              && !queryString.contains(decodeString(-14381, -15941))) {
        return false;
      }

      return true;
    }
    return false;
  }

  private BoolQueryBuilder buildBoolQuery(List<QueryInfoItf> queryInfoList,
          List<String> forbiddenFields, ElasticSearchClient elasticSearchClient) {
    BoolQueryBuilder boolQueryBuilder = null;
    for (QueryInfoItf queryInfo : queryInfoList) {
      QueryBuilder queryBuilder = toQueryBuilder(queryInfo,
              forbiddenFields, elasticSearchClient);
      if (queryBuilder != null) {
        if (boolQueryBuilder == null) {
          boolQueryBuilder = QueryBuilders.boolQuery();
        }
        switch (queryInfo.getClause()) {
          case SHOULD:
            boolQueryBuilder = boolQueryBuilder.should(queryBuilder);
            break;
          case MUST:
            boolQueryBuilder = boolQueryBuilder.must(queryBuilder);
            break;
          case MUST_NOT:
            boolQueryBuilder = boolQueryBuilder.mustNot(queryBuilder);
            break;
        }
      }
    }
    return boolQueryBuilder;
  }

  private boolean isMustNotOnly(Query query) {
    boolean result = false;
    if (query != null && query instanceof BooleanQuery) {
      result = true;
      List<BooleanClause> clauses = ((BooleanQuery) query).clauses();
      for (BooleanClause b : clauses) {
        if (b.getOccur() != Occur.MUST_NOT) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  private QueryBuilder convertLuceneQuery(Query q, List<String> forbiddenFields,
          ElasticSearchClient elasticSearchClient, boolean isMustNot) {
    // Transforms some Lucene query objects to ElasticSearch builders.
    QueryBuilder esQuery = null;
    if (q == null) {
      esQuery = null;
    } else if (q instanceof BooleanQuery) {
      List<BooleanClause> clauses = ((BooleanQuery) q).clauses();
      BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
      for (BooleanClause b : clauses) {
        QueryBuilder lqb = null;
        if (b.getOccur() == Occur.MUST_NOT) {
          lqb = convertLuceneQuery(b.getQuery(), forbiddenFields, elasticSearchClient, true);
        } else {
          lqb = convertLuceneQuery(b.getQuery(), forbiddenFields, elasticSearchClient, false);
        }
        if (lqb == null) {
          continue;
        }

        if (b.getOccur() == Occur.MUST) {
          boolQueryBuilder.must(lqb);
        } else if (b.getOccur() == Occur.MUST_NOT) {
          boolQueryBuilder.mustNot(lqb);
        } else if (b.getOccur() == Occur.SHOULD) {
          boolQueryBuilder.should(lqb);
        }
      }
      if (boolQueryBuilder.hasClauses() == false) {
        boolQueryBuilder = null;
      }
      esQuery = boolQueryBuilder;
    } else if (q instanceof TermQuery) {
      Term t = ((TermQuery) q).getTerm();
      if (isInList(t.field(), forbiddenFields)) {
        esQuery = null;
      } else if (t.text().length() == 1 && !StringUtils.isAlphanumeric(t.text())) {
        esQuery = null;
      } else {
        MatchQueryBuilder matchQueryBuilder = QueryBuilders.matchQuery(t.field(),
                t.text());
        matchQueryBuilder.operator(Operator.AND);
        esQuery = matchQueryBuilder;
      }
    } else if (q instanceof BoostQuery) {
      BoostQuery bq = (BoostQuery) q;
      Query subq = bq.getQuery();
      if (subq instanceof TermQuery) {
        Term t = ((TermQuery) bq.getQuery()).getTerm();
        if (isInList(t.field(), forbiddenFields)) {
          esQuery = null;
        } else if (t.text().length() == 1 && !StringUtils.isAlphanumeric(t.text())) {
          esQuery = null;
        } else if (!isMustNot
                 && IndexType.SEARCH == elasticSearchClient.getIndexType()
                 && decodeString(-14350, -25943).equalsIgnoreCase(t.field())) {
          MultiMatchQueryBuilder multiMatchQueryBuilder = QueryBuilders.multiMatchQuery(
                  t.text(), new String[]{t.field(), t.field() + decodeString(-14347, 12515)});
          multiMatchQueryBuilder.type(MultiMatchQueryBuilder.Type.MOST_FIELDS);
          multiMatchQueryBuilder.operator(Operator.AND);
          multiMatchQueryBuilder.field(t.field() + decodeString(-14349, 21673), 0.25f);
          multiMatchQueryBuilder.field(t.field(), bq.getBoost());
          esQuery = multiMatchQueryBuilder;
        } else {
          MatchQueryBuilder matchQueryBuilder
                  = QueryBuilders.matchQuery(t.field(),
                          t.text());
          matchQueryBuilder.operator(Operator.AND);
          matchQueryBuilder.boost(bq.getBoost());
          esQuery = matchQueryBuilder;
        }
      } else if (subq instanceof PhraseQuery) {
        PhraseQuery pq = (PhraseQuery) subq;
        Term[] terms = pq.getTerms();
        if (isInList(terms[0].field(), forbiddenFields)) {
          esQuery = null;
        } else {
          StringBuilder str = new StringBuilder();
          for (int i = 0; i < terms.length; i++) {
            str.append(terms[i].text()).append(" ");
          }
          str.deleteCharAt(str.length() - 1);
          MatchPhraseQueryBuilder matchPhraseQueryBuilder
                  = QueryBuilders.matchPhraseQuery(terms[0].field(),
                          str.toString());
          matchPhraseQueryBuilder.boost(bq.getBoost());
          esQuery = matchPhraseQueryBuilder;
        }
      } else {
        log.warn(decodeString(-14458, 10633) + subq.getClass().getName() + decodeString(-14338, 12645));
        esQuery = null;
      }
    } else if (q instanceof PhraseQuery) {
      PhraseQuery pq = (PhraseQuery) q;
      Term[] terms = pq.getTerms();
      if (isInList(terms[0].field(), forbiddenFields)) {
        esQuery = null;
      } else {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < terms.length; i++) {
          str.append(terms[i].text()).append(" ");
        }
        str.deleteCharAt(str.length() - 1);
        MatchPhraseQueryBuilder matchPhraseQueryBuilder
                = QueryBuilders.matchPhraseQuery(terms[0].field(),
                        str.toString());
        esQuery = matchPhraseQueryBuilder;
      }
    } else if (q instanceof TermRangeQuery) {
      TermRangeQuery termRangeQuery = (TermRangeQuery) q;
      if (isInList(termRangeQuery.getField(), forbiddenFields)) {
        esQuery = null;
      } else {
        RangeQueryBuilder rangeQueryBuilder
                = QueryBuilders.rangeQuery(termRangeQuery.getField());
        rangeQueryBuilder.from(termRangeQuery.getLowerTerm().utf8ToString());
        rangeQueryBuilder.to(termRangeQuery.getUpperTerm().utf8ToString());
        rangeQueryBuilder.includeLower(termRangeQuery.includesLower());
        rangeQueryBuilder.includeUpper(termRangeQuery.includesUpper());
        esQuery = rangeQueryBuilder;
      }
    } else if (q instanceof PrefixQuery) {
      PrefixQuery prefixQuery = (PrefixQuery) q;
      if (isInList(prefixQuery.getField(), forbiddenFields)) {
        esQuery = null;
      } else {
        esQuery = QueryBuilders.prefixQuery(prefixQuery.getField(),
                prefixQuery.getPrefix().text().toLowerCase());
      }
    } else if (q instanceof WildcardQuery) {
      WildcardQuery wildCardQuery = (WildcardQuery) q;
      if (isInList(wildCardQuery.getField(), forbiddenFields)) {
        esQuery = null;
      } else {
        esQuery = QueryBuilders.wildcardQuery(wildCardQuery.getField(),
                wildCardQuery.getTerm().text().toLowerCase());
      }
    } else {
      log.error(decodeString(-14354, -13283) + q.getClass().getName());
      esQuery = null;
    }
    return esQuery;
  }

  public void updateSecurity(String userName, GWDatabase geowaveDatabase) {
    updateSecurity(userName, geowaveDatabase, false);
  }

  public void updateSecurity(String userName, GWDatabase geowaveDatabase, boolean deleteUser) {
    geowaveDatabase.getUserGroupIds(userName);
    geowaveDatabase.getUserLicensedItemIds(userName, GWListingLicenseByType.LICENSE_BY_USER, false, null, null, 0, -1);

    ElasticSearchClient elasticSearchClient = getElasticSearchClient(IndexType.SEARCH);
    elasticSearchSecurity.updateUserSecurity(elasticSearchClient, userName, deleteUser);
    elasticSearchClient = getElasticSearchClient(IndexType.USERS);
    elasticSearchSecurity.updateUserSecurity(elasticSearchClient, userName, deleteUser);
    elasticSearchClient = getElasticSearchClient(IndexType.GROUPS);
    elasticSearchSecurity.updateUserSecurity(elasticSearchClient, userName, deleteUser);
  }

  void removeUserSecurity(ElasticSearchClient elasticSearchClient, String identity) {
    elasticSearchSecurity.updateUserSecurity(elasticSearchClient, identity, false);
  }

  private ScriptScoreFunctionBuilder buildGaussScoreFunction(ElasticSearchClient elasticSearchClient,
          QueryDescription queryDescription) {
    ScriptScoreFunctionBuilder f;
    Map<String, Object> params = elasticSearchClient.getGaussFunctionConfig();
    Map<String, Object> esParams = new HashMap<String, Object>();
    SpatialQueryDescriptor spatialQueryDesc = queryDescription.getSpatialQuery();
    double minX = ((ExtentQueryDescriptor) spatialQueryDesc).getExtent().getUpperLeft().getLon();
    double maxX = ((ExtentQueryDescriptor) spatialQueryDesc).getExtent().getLowerRight().getLon();
    esParams.put(decodeString(-14370, 7860), minX);
    esParams.put(decodeString(-14353, -10318), maxX);
    esParams.put(decodeString(-14392, 29844), ((ExtentQueryDescriptor) spatialQueryDesc).getExtent().getUpperLeft().getLat());
    esParams.put(decodeString(-14358, -11901), ((ExtentQueryDescriptor) spatialQueryDesc).getExtent().getLowerRight().getLat());
    esParams.put(decodeString(-14364, -13625), params.get(decodeString(-14362, -7927)));
    double decay = (Double) params.get(decodeString(-14400, -10812));
    double sortParamDefault = (Double) params.get(decodeString(-14397, -15606));
    double scale = (Double) params.get(decodeString(-14380, -29021));

    // The query's spatial sort settings override the client defaults.
    if (queryDescription.getSpatialSortConfig() != null) {
      esParams.put(decodeString(-14396, 688),
              queryDescription.getSpatialSortConfig().getOrDefault(decodeString(-14396, 688), sortParamDefault));
      scale = (Double) queryDescription.getSpatialSortConfig().getOrDefault(decodeString(-14373, -5656), scale);
    } else {
      esParams.put(decodeString(-14396, 688), sortParamDefault);
    }

    double gaussFactor = (-2 * Math.pow(scale, 2)) / (2 * Math.log(decay));
    esParams.put(decodeString(-14382, 18917), gaussFactor);

    f = ScoreFunctionBuilders.scriptFunction(
            new Script(ScriptType.INLINE, decodeString(-14377, -3032), ElasticSearchAdmin.getGaussScript(), esParams));

    return f;
  }

  static String combineKey(String key1, String key2) {
    return key1 + "" + key2 + decodeString(-14372, -7406);
  }

  String resolveSecurityValue(String indexName, String userName) {
    return elasticSearchSecurity.lookupSecurityValue(indexName, userName);
  }

  /**
   * @return the additionalStopWords
   */
  public Set<String> getAdditionalStopWords() {
    return additionalStopWords;
  }

  /**
   * @param additionalStopWords the additionalStopWords to set
   */
  public void setAdditionalStopWords(Set<String> additionalStopWords) {
    this.additionalStopWords = additionalStopWords;
  }

  private void addStopWords(String stopWords) {
    StringTokenizer tokens = new StringTokenizer(stopWords, "");
    while (tokens.hasMoreTokens()) {
      this.getAdditionalStopWords().add(tokens.nextToken());
    }
  }

  @Deprecated
  private Analyzer createWhitespaceAnalyzer(Analyzer analyzer) {
    return new PerFieldAnalyzerWrapper(
            new WhitespaceAnalyzer());
  }

  /**
   * @return the luceneVersion
   */
  public Version getLuceneVersion() {
    return luceneVersion;
  }

  /**
   * @param luceneVersion the luceneVersion to set
   */
  public void setLuceneVersion(Version luceneVersion) {
    this.luceneVersion = luceneVersion;
  }

  SortOrder toSortOrder(boolean direction) {
    return direction ? SortOrder.DESC : SortOrder.ASC;
  }

  /**
   * @return the routing
   */
  public String getRouting() {
    return routing;
  }

  /**
   * @param routing the routing to set
   */
  public void setRouting(String routing) {
    this.routing = routing;
  }

  public void setElasticSearchSecurity(ElasticSearchSecurity elasticSearchSecurity) {
    this.elasticSearchSecurity = elasticSearchSecurity;
  }

  public ElasticSearchSecurity getElasticSearchSecurity() {
    return elasticSearchSecurity;
  }
  
   /**
     * @return the prefixWildCardSearchFields
     */
    public List<String> getPrefixWildCardSearchFields() {
        return prefixWildCardSearchFields;
    }

    /**
     * @param prefixWildCardSearchFields the prefixWildCardSearchFields to set
     */
    public void setPrefixWildCardSearchFields(List<String> prefixWildCardSearchFields) {
        this.prefixWildCardSearchFields = prefixWildCardSearchFields;
    }

    /**
     * @return the edgeNgramAnalyzedFields
     */
    public Set<String> getEdgeNgramAnalyzedFields() {
        return edgeNgramAnalyzedFields;
    }

    /**
     * @param edgeNgramAnalyzedFields the edgeNgramAnalyzedFields to set
     */
    public void setEdgeNgramAnalyzedFields(Set<String> edgeNgramAnalyzedFields) {
        this.edgeNgramAnalyzedFields = edgeNgramAnalyzedFields;
    }
    
    /**
     * Gets additional fields that are specially analyzed
     *
     * @return the prefix wildcard search fields and the edge n-gram analyzed fields
     */
    public Set<String> getSpecialFields() {
        Set<String> specialFields = new HashSet<>();
        specialFields.addAll(getPrefixWildCardSearchFields());
        specialFields.addAll(getEdgeNgramAnalyzedFields());
        return specialFields;
    }

  /**
   * @return the acceptedTypes
   */
  public Set<String> getAcceptedTypes() {
    return acceptedTypes;
  }

  // Splits the encoded string data into length-prefixed chunks and unmasks each chunk.
  static {
    String[] strings = new String[69];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0004';
    int key = 50;
    boolean secondPart = false;
    int pos = -1;
    while (true) {
      pos++;
      strings[count++] = unmask(data.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = ' ';
      key = 102;
      pos = -1;
    }
    encodedStrings = strings;
    decodedStrings = new String[69];
  }

  private static String unmask(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int pos = 0;
    do {
      int mask;
      switch (pos % 7) {
        case 0:
          mask = 96;
          break;
        case 1:
          mask = 8;
          break;
        case 2:
          mask = 97;
          break;
        case 3:
          mask = 50;
          break;
        case 4:
          mask = 122;
          break;
        case 5:
          mask = 5;
          break;
        default:
          mask = 116;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ (key ^ mask));
      pos++;
    } while (pos < chars.length);
    return new String(chars).intern();
  }

  private static String decodeString(int index, int key) {
    int slot = (index ^ 0xffffc7c5) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int seed = seedFor(chars[0] & 0xff);
      int evenMask = (key & 0xff) - seed;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((key & 0xffff) >>> 8) - seed;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  private static int seedFor(int value) {
    switch (value) {
      case 0: return 162;
      case 1: return 153;
      case 2: return 224;
      case 3: return 173;
      case 4: return 179;
      case 5: return 226;
      case 6: return 141;
      case 7: return 192;
      case 8: return 152;
      case 9: return 144;
      case 10: return 193;
      case 11: return 66;
      case 12: return 37;
      case 13: return 136;
      case 14: return 124;
      case 15: return 205;
      case 16: return 96;
      case 17: return 201;
      case 18: return 95;
      case 19: return 105;
      case 20: return 122;
      case 21: return 121;
      case 22: return 171;
      case 23: return 240;
      case 24: return 164;
      case 25: return 21;
      case 26: return 30;
      case 27: return 123;
      case 28: return 230;
      case 29: return 208;
      case 30: return 41;
      case 31: return 253;
      case 32: return 220;
      case 33: return 70;
      case 34: return 56;
      case 35: return 63;
      case 36: return 133;
      case 37: return 101;
      case 38: return 228;
      case 39: return 57;
      case 40: return 83;
      case 41: return 167;
      case 42: return 32;
      case 43: return 54;
      case 44: return 177;
      case 45: return 252;
      case 46: return 214;
      case 47: return 104;
      case 48: return 250;
      case 49: return 24;
      case 50: return 49;
      case 51: return 53;
      case 52: return 52;
      case 53: return 60;
      case 54: return 8;
      case 55: return 221;
      case 56: return 10;
      case 57: return 241;
      case 58: return 202;
      case 59: return 213;
      case 60: return 92;
      case 61: return 170;
      case 62: return 163;
      case 63: return 206;
      case 64: return 218;
      case 65: return 166;
      case 66: return 231;
      case 67: return 150;
      case 68: return 106;
      case 69: return 98;
      case 70: return 34;
      case 71: return 242;
      case 72: return 61;
      case 73: return 77;
      case 74: return 69;
      case 75: return 2;
      case 76: return 156;
      case 77: return 84;
      case 78: return 18;
      case 79: return 97;
      case 80: return 151;
      case 81: return 198;
      case 82: return 131;
      case 83: return 147;
      case 84: return 110;
      case 85: return 28;
      case 86: return 246;
      case 87: return 219;
      case 88: return 119;
      case 89: return 183;
      case 90: return 134;
      case 91: return 222;
      case 92: return 245;
      case 93: return 117;
      case 94: return 78;
      case 95: return 185;
      case 96: return 232;
      case 97: return 50;
      case 98: return 234;
      case 99: return 244;
      case 100: return 176;
      case 101: return 7;
      case 102: return 114;
      case 103: return 16;
      case 104: return 76;
      case 105: return 145;
      case 106: return 216;
      case 107: return 180;
      case 108: return 203;
      case 109: return 143;
      case 110: return 159;
      case 111: return 148;
      case 112: return 80;
      case 113: return 149;
      case 114: return 112;
      case 115: return 181;
      case 116: return 115;
      case 117: return 13;
      case 118: return 86;
      case 119: return 223;
      case 120: return 47;
      case 121: return 81;
      case 122: return 186;
      case 123: return 165;
      case 124: return 211;
      case 125: return 235;
      case 126: return 197;
      case 127: return 3;
      case 128: return 1;
      case 129: return 99;
      case 130: return 31;
      case 131: return 71;
      case 132: return 107;
      case 133: return 87;
      case 134: return 33;
      case 135: return 127;
      case 136: return 15;
      case 137: return 44;
      case 138: return 209;
      case 139: return 4;
      case 140: return 126;
      case 141: return 9;
      case 142: return 89;
      case 143: return 169;
      case 144: return 142;
      case 145: return 36;
      case 146: return 100;
      case 147: return 48;
      case 148: return 251;
      case 149: return 20;
      case 150: return 238;
      case 151: return 227;
      case 152: return 130;
      case 153: return 199;
      case 154: return 94;
      case 155: return 51;
      case 156: return 14;
      case 157: return 108;
      case 158: return 236;
      case 159: return 72;
      case 160: return 137;
      case 161: return 188;
      case 162: return 111;
      case 163: return 38;
      case 164: return 255;
      case 165: return 160;
      case 166: return 67;
      case 167: return 189;
      case 168: return 184;
      case 169: return 161;
      case 170: return 229;
      case 171: return 132;
      case 172: return 217;
      case 173: return 125;
      case 174: return 196;
      case 175: return 79;
      case 176: return 243;
      case 177: return 120;
      case 178: return 26;
      case 179: return 191;
      case 180: return 109;
      case 181: return 155;
      case 182: return 35;
      case 183: return 12;
      case 184: return 237;
      case 185: return 139;
      case 186: return 45;
      case 187: return 175;
      case 188: return 88;
      case 189: return 154;
      case 190: return 138;
      case 191: return 182;
      case 192: return 68;
      case 193: return 27;
      case 194: return 204;
      case 195: return 58;
      case 196: return 210;
      case 197: return 113;
      case 198: return 178;
      case 199: return 23;
      case 200: return 146;
      case 201: return 29;
      case 202: return 5;
      case 203: return 116;
      case 204: return 90;
      case 205: return 93;
      case 206: return 43;
      case 207: return 55;
      case 208: return 75;
      case 209: return 157;
      case 210: return 168;
      case 211: return 25;
      case 212: return 128;
      case 213: return 40;
      case 214: return 65;
      case 215: return 207;
      case 216: return 82;
      case 217: return 135;
      case 218: return 239;
      case 219: return 91;
      case 220: return 233;
      case 221: return 248;
      case 222: return 85;
      case 223: return 22;
      case 224: return 118;
      case 225: return 247;
      case 226: return 62;
      case 227: return 225;
      case 228: return 158;
      case 229: return 249;
      case 230: return 64;
      case 231: return 102;
      case 232: return 129;
      case 233: return 42;
      case 234: return 17;
      case 235: return 190;
      case 236: return 254;
      case 237: return 172;
      case 238: return 200;
      case 239: return 103;
      case 240: return 46;
      case 241: return 215;
      case 242: return 59;
      case 243: return 187;
      case 244: return 0;
      case 245: return 74;
      case 246: return 140;
      case 247: return 11;
      case 248: return 194;
      case 249: return 19;
      case 250: return 39;
      case 251: return 195;
      case 252: return 212;
      case 253: return 73;
      case 254: return 6;
      default: return 174;
    }
  }

  public static final String BOOST_FIELD_NAME = "";

}
