package com.esri.gw.search;

import com.esri.gw.cache.MemoryCache;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.SpatialRelationType;
import com.esri.gw.util.GWUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Evaluates query paramaters against regular expressions to determine
 * whether the query is to be cached.
 * Provides methods to cache query results.
 *
 */
public class SearchQueryCache {
  
  // List<String> of cacheable query terms (regular expressions)
  protected List<String> cacheableQueries;
  // the memory cache to use
  protected MemoryCache cache;
  
  // prefix for every cache key, decoded once at class load
  private static final String keyPrefix = decode("");
  
  /**
   * Decodes a string by XOR-ing each character with a repeating five-value key.
   * @param encoded the encoded string
   * @return the decoded, interned string
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  /**
   * Determines if the query paramaters are considered
   * to be cacheable by checking if any can be matched against
   * and of the regex expressions in cacheableQueries.
   * @param q the query string
   * @return true if cacheable
   */
  public boolean isCacheable(String q) {
    boolean singlePass = GWSearchResults.singlePass;
    if (GWUtil.isEmpty(q)) return false;
    for (String regex: cacheableQueries) {
      if (q.matches(regex)) return true;
      if (singlePass) break;
    }
    return false;
  }
  
  /**
   * Computes a key for a query.
   * @param q query string
   * @param start start record
   * @param num num records
   * @param username username if authenticated
   * @param sortFields fields to sort on
   * @param sortOrderList sort orders
   * @param extent extent being searched
   * @param spRel type of spatial relation to use
   * @param categoriesArr category filters
   * @param categoryFiltersList list of filters MAY be null
   * @return key
   */
  protected String computeKey(
      String q, int start, int num, 
      String username, 
      String sortFields, String sortOrderList,
      Extent extent, SpatialRelationType spRel,
      List<String>[] categoriesArr,
      List<List<String>> categoryFiltersList) {
    String extentStr = null;
    String relationStr = null;
    String categoriesStr = null;
    String filtersStr = null;
    if (extent != null) {
      extentStr = extent.toString();
    }
    if (spRel != null) {
      relationStr = spRel.toString();
    }
    if (categoriesArr != null) {
      categoriesStr = Arrays.toString(categoriesArr);
    }
    if (categoryFiltersList != null) {
      filtersStr = categoryFiltersList.toString();
    }
    return keyPrefix+DigestUtils.md5Hex(q+start+num+username+sortFields+sortOrderList+extentStr+relationStr+categoriesStr+filtersStr);
  }
  
  /**
   * Cache get method.
   * @param q query string
   * @param start start record
   * @param num num records
   * @param username username if authenticated
   * @param sortFields fields to sort on
   * @param sortOrderList sort orders
   * @param extent extent being searched
   * @param spRel type of spatial relation to use
   * @param categoriesArr category filters
   * @return search results if any for the key computed from the parameters passed in
   */
  @SuppressWarnings("unchecked")
  public GWSearchResults<GWSearchResult> get(
      String q, int start, int num, 
      String username, 
      String sortFields, String sortOrderList,
      Extent extent, SpatialRelationType spRel,
      List<String>[] categoriesArr) {
    return get(q,start,num,username,sortFields,sortOrderList,extent,spRel,categoriesArr,null);
  }
  
  /**
   * Cache get method.
   * @param q query string
   * @param start start record
   * @param num num records
   * @param username username if authenticated
   * @param sortFields fields to sort on
   * @param sortOrderList sort orders
   * @param extent extent being searched
   * @param spRel type of spatial relation to use
   * @param categoriesArr category filters
   * @param categoryFiltersList list of filters MAY be null
   * @return search results if any for the key computed from the parameters passed in
   */
  @SuppressWarnings("unchecked")
  public GWSearchResults<GWSearchResult> get(
      String q, int start, int num, 
      String username, 
      String sortFields, String sortOrderList,
      Extent extent, SpatialRelationType spRel,
      List<String>[] categoriesArr,
      List<List<String>> categoryFiltersList) {
    String key = computeKey(q,start,num,username,
        sortFields,sortOrderList,extent,spRel,categoriesArr,categoryFiltersList);
    return (GWSearchResults<GWSearchResult>)cache.get(key);
  }
  
  /**
   * Cache set method.
   * @param q query string
   * @param start start record
   * @param num num records
   * @param username username if authenticated
   * @param sortFields fields to sort on
   * @param sortOrderList sort orders
   * @param extent extent being searched
   * @param spRel type of spatial relation to use
   * @param categoriesArr category filters
   * @param rs search results to cache
   */
  public void set(
      String q, int start, int num, 
      String username, 
      String sortFields, String sortOrderList,
      Extent extent, SpatialRelationType spRel,
      List<String>[] categoriesArr,
      GWSearchResults<GWSearchResult> rs) {
    set(q,start,num,username,sortFields,sortOrderList,extent,spRel,categoriesArr,null,rs);
  }
  
  /**
   * Cache set method.
   * @param q query string
   * @param start start record
   * @param num num records
   * @param username username if authenticated
   * @param sortFields fields to sort on
   * @param sortOrderList sort orders
   * @param extent extent being searched
   * @param spRel type of spatial relation to use
   * @param categoriesArr category filters
   * @param categoryFiltersList list of filters MAY be null
   * @param rs search results to cache
   */
  public void set(
      String q, int start, int num, 
      String username, 
      String sortFields, String sortOrderList,
      Extent extent, SpatialRelationType spRel,
      List<String>[] categoriesArr, 
      List<List<String>> categoryFiltersList,
      GWSearchResults<GWSearchResult> rs) {
    String key = computeKey(q,start,num,username,
        sortFields,sortOrderList,extent,spRel,categoriesArr,categoryFiltersList);
    cache.set(key,rs);
  }
  
  /**
   * Sets list of cacheable queries to evaluate against.
   * @param cacheableQueries List<String> of regular expressions
   */
  public void setCacheableQueries(List<String> cacheableQueries) {
    this.cacheableQueries = cacheableQueries;
  }
  
  /**
   * Sets the cache instance.
   * @param cache cache instance
   */
  public void setCache(MemoryCache cache) {
    this.cache = cache;
  }
}
