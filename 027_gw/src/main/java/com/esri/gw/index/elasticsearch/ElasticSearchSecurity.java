package com.esri.gw.index.elasticsearch;

import com.esri.gw.cache.MemoryCache;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWListingLicenseByType;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.UserRoleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.index.query.BoolQueryBuilder;

/**
 * ElasticSearchSecurity provides security for search content.
 *
 * Security is enforced via one of two strategies: <br> <ul> <li>Caching the 
 * data used to generate security filters and then applying the filters 
 * programmatically.</li> <li>Security aliases for the users indices, where
 * security is then applied through an alias filter.</li> </ul>
 *
 */
public class ElasticSearchSecurity {

    // Variables
    private static final Log log = LogFactory.getLog(ElasticSearchSecurity.class);
    protected static final String SECURITY_FILTERS_CACHE_PREFIX = decode("");
    private SearchSecurityModel searchSecurityModel;
    private MemoryCache cache;

    // Encoded texts, decoded once at class load
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Decodes an encoded text.
     *
     * @param text the encoded text
     * @return the decoded text
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Refreshes security for a user.
     *
     * @param indexClient The index client.
     * @param userName A user name.
     * @param groupIds A list of group iids for which the user is a member (not
     * owned).
     * @param licensedItemIds a list of associated licensed items.
     * @param reset If true, resets all previous security data.
     */
    void refreshSecurity(final ElasticSearchClient indexClient, String userName, 
            List<String> groupIds, List<String> licensedItemIds, boolean reset) {
        switch (this.searchSecurityModel) {
            case ALIASES:
                updateAliases(indexClient, userName, groupIds, licensedItemIds,
                        reset);
                break;
            case MEMCACHED:
                updateCache(indexClient, userName, groupIds, licensedItemIds,
                        reset);
                break;
            default:
                log.error(strings[0]);
        }
    }

    /**
     * A list of aliases for every user.
     *
     * @param indexClient the index client
     * @param userName a user name
     * @param groups a list of groups
     * @param licensedItems a list of licensed items
     * @param reset a boolean to reset, or to delete
     */
    private void updateAliases(final ElasticSearchClient indexClient, String userName, List<String> groups,
            List<String> licensedItems, boolean reset) {
        String indexAlias = indexClient.getName().toLowerCase();
        String userIndex = ElasticSearchUtil.buildIndexName(indexClient.getName(), userName);
        BoolQueryBuilder bq = buildSecurityData(indexClient, userName, groups,
                licensedItems).toSecurityFilter(null);
        if (bq.hasClauses()) {
            if (!reset) {
                indexClient.getClient().admin().indices().prepareAliases().addAlias(indexAlias, userIndex,
                        bq).execute().actionGet();
            } else {
                indexClient.getClient().admin().indices().prepareAliases().removeAlias(indexAlias, userIndex)
                        .execute().actionGet();
            }
        }
    }

    /**
     * Updates the security cache for a user.
     *
     * @param indexClient The index client.
     * @param userName A user name.
     * @param groupIds A list of group iids for which the user is a member (not
     * owned).
     * @param licensedItemIds a list of associated licensed items.
     * @param reset If true, resets all previous security data.
     */
    private void updateCache(final ElasticSearchClient indexClient, String userName,
            List<String> groupIds, List<String> licensedItemIds, boolean reset) {
        SearchSecurityData ssd = buildSecurityData(indexClient, userName, groupIds, licensedItemIds);
        if (!reset) {
            this.cache.set(buildCacheKey(indexClient, userName), ssd);
        } else {
            this.cache.delete(buildCacheKey(indexClient, userName));
        }
    }

    /**
     * Builds a data object used for security.
     *
     * @param index the index client
     * @param userName a user name
     * @param groupIds a list of groups
     * @param licensedItemIds a list of licensed items
     * @return the security data
     */
    private SearchSecurityData buildSecurityData(final ElasticSearchClient index, String userName, List<String> groupIds,
            List<String> licensedItemIds) {
        // Initialize
        SearchSecurityData ssd = new SearchSecurityData();
        GWUser user = index.getDatabase().getUser(userName);
        
        // Builds the data
        String accountId = user != null ? user.getAccountId() : "";
        GWUserRole userRole = user != null ? user.getRole() : null;
        ssd.setAccountId(accountId);
        ssd.setGroupIds(groupIds);
        ssd.setLicensedItemIds(licensedItemIds);
        ssd.setIndexType(index.getIndexType());
        if (index.getPublicAccessTerm() != null) {
            ssd.setPublicAccessTerm(new IndexTerm(
                    index.getPublicAccessTerm().getFieldName(),
                    index.getPublicAccessTerm().getFieldValue()));
        }
        ssd.setSecurityGroupDiscriminator(index.getSecurityGroupDiscriminator());
        ssd.setSecurityLicensedItemDiscriminator(index.getSecurityLicensedItemDiscriminator());
        ssd.setUserName(userName);
        ssd.setUserRole(userRole);
        return ssd;
    }

    /**
     * Gets a security query filter.
     *
     * @param index the index
     * @param userName a user name
     * @param userRoleType a user role type (optional)
     * @return the query filter
     */
    BoolQueryBuilder getSecurityFilter(final ElasticSearchClient index, String userName, UserRoleType userRoleType) {
        BoolQueryBuilder bq = null;
        switch (this.searchSecurityModel) {
            case ALIASES:
                break;
            case MEMCACHED:
                SearchSecurityData data = (SearchSecurityData) this.cache.get(buildCacheKey(index, userName));
                if (data == null) {
                    List<GWGroup> groups = index.getDatabase().getUserGroups(
                            userName);
                    List<String> groupIds = null;
                    if (groups != null && !groups.isEmpty()) {
                        groupIds = new ArrayList<String>();
                        for (GWGroup group : groups) {
                            groupIds.add(group.getGroupId());
                        }
                    }
                    List<String> licenseIds = index.getDatabase().getUserLicensedItemIds(
                            userName, GWListingLicenseByType.LICENSE_BY_USER,
                            false, null, null, 0, -1);
                    data = this.buildSecurityData(index, userName, groupIds, licenseIds);
                    this.cache.set(buildCacheKey(index, userName), data);
                }
                bq = data.toSecurityFilter(userRoleType);
                break;
            default:
                log.error(strings[4]);
        }
        return bq;
    }

    /**
     * Returns a proper index or alias name.
     *
     * @param indexName The name of the index.
     * @param userName A user name.
     * @return The index or alias name.
     */
    String buildAliasName(String indexName, String userName) {
        String name = indexName;
        switch (this.searchSecurityModel) {
            case ALIASES:
                name = indexName + "" + userName + strings[2];
                break;
            case MEMCACHED:
                break;
            default:
                log.error(strings[1]);
        }
        return name;
    }

    /**
     * Builds the cache key
     *
     * @param index The index.
     * @param userName The user name.
     * @return The cache key.
     */
    private String buildCacheKey(final ElasticSearchClient index, String userName) {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[3]);
        sb.append(index.getName()).append("");
        sb.append(userName);
        return sb.toString();
    }

    /**
     * Sets the model for search security (auth model)
     *
     * @param searchSecurityModel the model
     */
    public void setSearchSecurityModel(SearchSecurityModel searchSecurityModel) {
        this.searchSecurityModel = searchSecurityModel;
    }

    /**
     * Sets the memory cache manager
     *
     * @param cache the cache
     */
    public void setCache(MemoryCache cache) {
        this.cache = cache;
    }

    /**
     * Gets the search security model.
     *
     * @return the model
     */
    public SearchSecurityModel getSearchSecurityModel() {
        return searchSecurityModel;
    }
}
