/*
 * Wraps an OpenSearch response from a query that asked for one hit more than the page size, and
 * uses that extra hit to tell whether another page exists. getSearchHitsSize and getLastKeyset
 * call hasNextPage first, so the page count and the resume key are filled before being read.
 */
package com.esri.gw.index.elasticsearch;

import com.esri.gw.data.GWBool;

import org.apache.commons.lang3.ArrayUtils;
import org.opensearch.action.search.SearchResponse;
import org.opensearch.search.SearchHit;

public class SearchAfterResponse {
    private SearchResponse originResponse;
    private SearchHit[] searchHits;
    private int requestSize;
    private int searchHitsSize;
    private GWBool nextPageState;
    private Object[] lastKeyset;

    public SearchAfterResponse(SearchResponse originRes, int requestSize) {
        //是否有下一页标识
        this.nextPageState = GWBool.UNKNOWN;
        // 保存原始查询结果
        this.originResponse = originRes;
        this.requestSize = requestSize;
        //get search hits
        if (this.originResponse == null || this.originResponse.getHits() == null
                || this.originResponse.getHits().getHits() == null) {
            // A null response, hit container or hit array leaves no hits, so hasNextPage later
            // reports FALSE with a size of zero.
            this.searchHits = null;
            // missing hits end the construction here
            return;
        }
        this.searchHits = this.originResponse.getHits().getHits();
    }

    public GWBool hasNextPage() {
        if (this.nextPageState != GWBool.UNKNOWN) {
            return this.nextPageState;
        } else {
            if (this.searchHits == null) {
                this.searchHitsSize = 0;
                return GWBool.FALSE;
            }

            // Example: requestSize 10 and 11 hits means a full page plus the probe hit, so the
            // page counts 10 and resumes from hits[9].
            if (this.searchHits.length == this.requestSize + 1) {
                this.searchHitsSize = this.searchHits.length - 1;
                this.lastKeyset = this.searchHits[this.searchHits.length - 2].getSortValues();
                // Without sort values there is no key to search after, so paging stops.
                if (ArrayUtils.isEmpty(this.lastKeyset)) {
                    this.lastKeyset = null;
                    return GWBool.FALSE;
                } else {
                    return GWBool.TRUE;
                }
            } else {
                // Any other count ends paging, and lastKeyset is not set here.
                this.searchHitsSize = this.searchHits.length;
                return GWBool.FALSE;
            }
        }
    }

    public int getSearchHitsSize() {
        if (this.nextPageState == GWBool.UNKNOWN) {
            this.hasNextPage();
        }

        return this.searchHitsSize;
    }

    /**
     * 为了取到最后一个keyset
     */
    public Object[] getLastKeyset() {
        if (this.nextPageState == GWBool.UNKNOWN) {
            this.hasNextPage();
        }

        return this.lastKeyset;
    }

    /**
     * The raw array may still hold the extra probe hit beyond the page size.
     */
    public SearchHit[] getOriginSearchHits() {
        return this.searchHits;
    }
}
