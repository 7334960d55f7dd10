/*
 * Carries the settings of one search as read-only values: the query text, paging offset and size,
 * category filters, count fields, sort settings, the user and account for security filtering, and
 * a spatial extent with its relation. Values are gathered in the nested Builder, whose constructor
 * takes the three required ones, and build hands the builder's current fields to a new instance
 * whose fields are all final.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.SpatialRelationType;

import java.util.Collection;
import java.util.List;

public class GWSearchParams {

    /**
     * Mutable collector for the optional settings. Each setter returns the builder so calls can be
     * chained, and calling a setter again overwrites the earlier value. The builder stays usable
     * after build, and each later build yields a separate instance holding the values set at that
     * moment.
     */
    public static class Builder {

        private final String query;
        private final int start;
        private final int num;
        private List<String>[] categories;
        private List<List<String>> categoryFiltersList;
        private String sortFields;
        private String sortOrderList;
        private Collection<String> countFields;
        /**
         * Stays zero unless countSize is called; every other optional field starts null, except
         * applySecurity, which starts true.
         */
        private int countSize = 0;
        // for searches with security filtering
        private GWUser user;
        private GWAccount account;
        // indicates if need to apply security filters
        private boolean applySecurity = true;
        private Extent extent;
        private SpatialRelationType spatialRelationType;

        /**
         * Query, start and num are final in the builder, so they cannot be changed after it is
         * created.
         */
        public Builder(String query, int start, int num) {
            this.query = query;
            this.start = start;
            this.num = num;
        }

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
        
        /**
         * Each call returns a new instance and leaves the builder unchanged.
         */
        public GWSearchParams build() {
            return new GWSearchParams(this);
        }
        
    }
    
    private final String query;
    private final List<String>[] categories; 
    private final List<List<String>> categoryFiltersList; 
    private final Collection<String> countFields;
    private final int countSize;
    private final int start;
    private final int num;
    private final String sortFields;
    private final String sortOrderList;
    
    // for searches with security filtering
    private final GWUser user;
    private final GWAccount account;
    // indicates if need to apply security filters
    private final boolean applySecurity;
    
    private final Extent extent;
    private final SpatialRelationType spatialRelationType;

    /**
     * Private, so build is the only way in. Arrays and collections are assigned by reference, not
     * copied, so later changes a caller makes to the categories array or to the lists and
     * collections passed in show through the getters.
     */
    private GWSearchParams(Builder builder) {
        this.query = builder.query;
        this.categories = builder.categories;
        this.categoryFiltersList = builder.categoryFiltersList;
        this.countFields = builder.countFields;
        this.countSize = builder.countSize;
        this.sortFields = builder.sortFields;
        this.sortOrderList = builder.sortOrderList;
        this.user = builder.user;
        this.account = builder.account;
        this.start = builder.start;
        this.num = builder.num;
        this.applySecurity = builder.applySecurity;
        this.extent = builder.extent;
        this.spatialRelationType = builder.spatialRelationType;
    }

    /**
     * Returns the query text given to the Builder constructor.
     */
    public String getQ() {
        return query;
    }

    public List<String>[] getCategories() {
        return categories;
    }

    public List<List<String>> getCategoryFiltersList() {
        return categoryFiltersList;
    }
    
    public Collection<String> getCountFields() {
        return countFields;
    }

    public int getCountSize() {
        return countSize;
    }

    public int getStart() {
        return start;
    }

    public int getNum() {
        return num;
    }

    public String getSortFields() {
        return sortFields;
    }

    public String getSortOrderList() {
        return sortOrderList;
    }

    public GWUser getUser() {
        return user;
    }
    public GWAccount getAccount() {
        return account;
    }

    /**
     * True unless the builder set it to false; this class only carries the flag and does not check
     * it against the user or account.
     */
    public boolean isApplySecurity() {
        return applySecurity;
    }

    public Extent getExtent() {
        return extent;
    }

    public SpatialRelationType getSpatialRelationType() {
        return spatialRelationType;
    }

}
