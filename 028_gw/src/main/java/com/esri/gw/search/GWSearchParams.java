/*
 * Carries all the options for one search request to a search provider in an object that is filled
 * once through its nested Builder and afterwards only read. Callers create a Builder with the
 * query and paging values, chain optional setters in any order, and call build(); its private
 * constructor copies every Builder field across, and the getters return those same values.
 * References are stored and returned directly, so lists, maps, sets and arrays stay shared with
 * whoever supplied them. Options never set keep their Java defaults, except that applySecurity
 * defaults to true.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWSortField;
import com.esri.gw.data.GWUser;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.GwSearchUserAccess;
import com.esri.gw.index.common.QueryTimeBoostAttributes;
import com.esri.gw.index.common.SpatialRelationType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a search attributes object for passing search parameters to a specific search provider.
 *
 */
public class GWSearchParams {

    private final String query;
    /**
     * An array whose elements are separate lists of strings; it is kept as given, so later changes
     * to the array or its lists show through getCategories.
     */
    private final List<String>[] categories;
    private final List<List<String>> categoryFiltersList;
    private final Collection<String> countFields;
    private final int countSize;
    private final int start;
    private final int num;
    private final String sortFields;
    private final String sortOrderList;
    private final boolean reverseSortOrder;
    private final GWUser user;
    private final GWAccount account;
    private final boolean applySecurity;
    private final Extent extent;
    private final SpatialRelationType spatialRelationType;
    private boolean qtBoost;
    private Map<String, QueryTimeBoostAttributes> qtbConfig;
    private String searchType;
    private boolean srSort;
    private Map<String, Double> srsConfig;
    private boolean spatialFilter;
    private String filters;
    private Set<String> returnFields;
    private Set<String> searchFields;
    /**
     * Filled from the Builder's source setter, the only Builder field whose name differs from the
     * field it fills here.
     */
    private SearchFetchSourceContext fetchSource;
    private boolean enriched = false;
    private GwSearchUserAccess searchUserAccess;
    private GWUser searchUser;
    private List<GWSortField> sortFieldList;

    /**
     * Collects options for a GWSearchParams. Query, start and num are fixed by the chosen
     * constructor, and the other fields stay at their defaults until a setter is called. Each
     * setter overwrites any earlier value and returns this builder, so calls can be chained.
     */
    public static class Builder {
        private final String query;
        private final int start;
        private final int num;
        private List<String>[] categories;
        private List<List<String>> categoryFiltersList;
        private String sortFields;
        private String sortOrderList;
        private boolean reverseSortOrder;
        private Collection<String> countFields;
        private List<GWSortField> sortFieldList;
        /**
         * Zero unless countSize is called; the value is passed to getCountSize unchanged.
         */
        private int countSize = 0;
        private GWUser user;
        private GWAccount account;
        /**
         * Defaults to true, so a built object applies security unless applySecurity(false) is
         * called before build.
         */
        private boolean applySecurity = true;
        private Extent extent;
        private SpatialRelationType spatialRelationType;
        private boolean qtBoost;
        private Map<String, QueryTimeBoostAttributes> qtbConfig;
        private String searchType;
        private boolean srSort;
        private boolean spatialFilter;
        private Map<String, Double> srsConfig;
        private String filters;
        private Set<String> returnFields;
        private Set<String> searchFields;
        private boolean enriched = false;
        private GwSearchUserAccess searchUserAccess;
        private GWUser searchUser;
        private SearchFetchSourceContext source;

        /**
         * Stores start and num exactly as passed, with no range checks, so zero or negative values
         * reach getStart and getNum unchanged.
         */
        public Builder(String query, int start, int num) {
            this.query = query;
            this.start = start;
            this.num = num;
        }

        /**
         * Stores the limit as num and fixes start at 1; for example Builder(q, 5) yields getStart
         * 1 and getNum 5.
         */
        public Builder(String query, int maxSuggest) {
            this.query = query;
            this.num = maxSuggest;
            this.start = 1;
        }

        /**
         * Stores the array reference itself without copying it, so later edits to the array are
         * seen by every GWSearchParams built from this builder.
         */
        public Builder categories(List<String>[] categories) {
            this.categories = categories;
            return this;
        }

        public Builder categoryFiltersList(List<List<String>> categoryFiltersList) {
            this.categoryFiltersList = categoryFiltersList;
            return this;
        }

        public Builder countFields(Collection<String> countFields) {
            this.countFields = countFields;
            return this;
        }

        public Builder countSize(int countSize) {
            this.countSize = countSize;
            return this;
        }

        public Builder sortFields(String sortFields) {
            this.sortFields = sortFields;
            return this;
        }

        public Builder sortOrderList(String sortOrderList) {
            this.sortOrderList = sortOrderList;
            return this;
        }

        public Builder reverseSortOrder(boolean reverseSortOrder) {
            this.reverseSortOrder = reverseSortOrder;
            return this;
        }

        public Builder user(GWUser user) {
            this.user = user;
            return this;
        }

        public Builder account(GWAccount account) {
            this.account = account;
            return this;
        }

        public Builder applySecurity(boolean applySecurity) {
            this.applySecurity = applySecurity;
            return this;
        }

        public Builder extent(Extent extent) {
            this.extent = extent;
            return this;
        }
        
        public Builder spatialRelationType(SpatialRelationType spRel) {
            this.spatialRelationType = spRel;
            return this;
        }

        public Builder qtBoost(boolean qtBoost) {
            this.qtBoost = qtBoost;
            return this;
        }

        public Builder qtbConfig(Map<String, QueryTimeBoostAttributes> qtbConfig) {
            this.qtbConfig = qtbConfig;
            return this;
        }

        public Builder srSort(boolean srSort) {
            this.srSort = srSort;
            return this;
        }

        public Builder spatialFilter(boolean spatialFilter) {
            this.spatialFilter = spatialFilter;
            return this;
        }

        public Builder srsConfig(Map<String, Double> srsConfig) {
            this.srsConfig = srsConfig;
            return this;
        }

        public Builder filters(String filters) {
            this.filters = filters;
            return this;
        }

        public Builder returnFields(Set<String> returnFields) {
            this.returnFields = returnFields;
            return this;
        }

        public Builder searchFields(Set<String> searchFields) {
            this.searchFields = searchFields;
            return this;
        }

        /**
         * Sets the value the built object exposes through getFetchSource.
         */
        public Builder source(SearchFetchSourceContext source) {
            this.source = source;
            return this;
        }

        public Builder enriched(boolean enriched) {
            this.enriched = enriched;
            return this;
        }

        public Builder searchUserAccess(GwSearchUserAccess access) {
            this.searchUserAccess = access;
            return this;
        }

        public Builder searchUser(GWUser searchUser) {
            this.searchUser = searchUser;
            return this;
        }

        public Builder sortFieldList(List<GWSortField> sortFlds) {
            this.sortFieldList = sortFlds;
            return this;
        }

        public Builder searchType(String searchType) {
            this.searchType = searchType;
            return this;
        }

        /**
         * Each call creates a new GWSearchParams from the builder's current state, so one builder
         * can produce several objects, and they share any collection or array references set on
         * it.
         */
        public GWSearchParams build() {
            return new GWSearchParams(this);
        }
    }

    /**
     * Private so that instances come only from Builder.build. It copies each Builder field one to
     * one, mapping the builder's source to fetchSource, and does no validation or defaulting of
     * its own.
     */
    private GWSearchParams(Builder builder) {
        this.query = builder.query;
        this.categories = builder.categories;
        this.categoryFiltersList = builder.categoryFiltersList;
        this.countFields = builder.countFields;
        this.countSize = builder.countSize;
        this.sortFields = builder.sortFields;
        this.sortOrderList = builder.sortOrderList;
        this.reverseSortOrder = builder.reverseSortOrder;
        this.user = builder.user;
        this.account = builder.account;
        this.start = builder.start;
        this.num = builder.num;
        this.applySecurity = builder.applySecurity;
        this.extent = builder.extent;
        this.spatialRelationType = builder.spatialRelationType;
        this.qtBoost = builder.qtBoost;
        this.qtbConfig = builder.qtbConfig;
        this.srsConfig = builder.srsConfig;
        this.spatialFilter = builder.spatialFilter;
        this.srSort = builder.srSort;
        this.filters = builder.filters;
        this.returnFields = builder.returnFields;
        this.searchFields = builder.searchFields;
        this.enriched = builder.enriched;
        this.searchUserAccess = builder.searchUserAccess;
        this.searchUser = builder.searchUser;
        this.fetchSource = builder.source;
        this.sortFieldList = builder.sortFieldList;
        this.searchType = builder.searchType;
    }

    /**
     * Returns the query string exactly as given to the Builder constructor, including null.
     */
    public String getQ() {
        return this.query;
    }

    public List<String>[] getCategories() {
        return this.categories;
    }

    public List<List<String>> getCategoryFiltersList() {
        return this.categoryFiltersList;
    }

    public Collection<String> getCountFields() {
        return this.countFields;
    }

    public int getCountSize() {
        return this.countSize;
    }

    public int getStart() {
        return this.start;
    }

    public int getNum() {
        return this.num;
    }

    public String getSortFields() {
        return this.sortFields;
    }

    public String getSortOrderList() {
        return this.sortOrderList;
    }

    public GWUser getUser() {
        return this.user;
    }

    public GWAccount getAccount() {
        return this.account;
    }

    /**
     * True unless the builder was given applySecurity(false).
     */
    public boolean isApplySecurity() {
        return this.applySecurity;
    }

    public Extent getExtent() {
        return this.extent;
    }
    
    public SpatialRelationType getSpatialRelationType() {
        return this.spatialRelationType;
    }

    public boolean isQtBoost() {
        return qtBoost;
    }

    public Map<String, QueryTimeBoostAttributes> getQtbConfig() {
        return qtbConfig;
    }

    public boolean isSrSort() {
        return this.srSort;
    }

    public Map<String, Double> getSrsConfig() {
        return this.srsConfig;
    }

    public boolean isSpatialFilter() {
        return this.spatialFilter;
    }

    public String getFilters() {
        return this.filters;
    }

    /**
     * Returns the Set supplied to the builder, or null if returnFields was never called; the other
     * collection and map getters behave the same way.
     */
    public Set<String> getReturnFields() {
        return this.returnFields;
    }

    public Set<String> getSearchFields() {
        return this.searchFields;
    }

    public boolean isEnriched() {
        return this.enriched;
    }

    public GwSearchUserAccess getSearchUserAccess() {
        return this.searchUserAccess;
    }

    public GWUser getSearchUser() {
        return this.searchUser;
    }

    public SearchFetchSourceContext getFetchSource() {
        return this.fetchSource;
    }

    public boolean isReverseSortOrder() {
        return reverseSortOrder;
    }   

    public List<GWSortField> getSortFieldList() {
        return sortFieldList;
    }

    public String getSearchType() {
        return searchType;
    }
}
