/*
 * Walks search results page by page, where each page is fetched by handing the previous results
 * back to a search function so it can continue after them. The constructor fetches the first page
 * eagerly. hasNext drains the current page, then asks for the next page from the last results, and
 * stops when no next key or keyset remains or a page reports zero total.
 */
package com.esri.gw.report.iterator;

import com.esri.gw.search.GWSearchResults;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;

public class SourceIteratorBySearchAfter<S, R> implements Iterator<R> {
    private S searchParams;
    private BiFunction<S, GWSearchResults<R>, GWSearchResults<R>> searchFunction;
    private GWSearchResults<R> lastResults;
    
    private Iterator<R> iterator;

    public SourceIteratorBySearchAfter(BiFunction<S, GWSearchResults<R>, GWSearchResults<R>> searchFunction, S searchParams, GWSearchResults<R> results) {
        int[] state = SourceIteratorFromCursor.getState();
        this.searchParams = searchParams;
        this.searchFunction = searchFunction;
        lastResults = results;

        GWSearchResults<R> response = this.searchFunction.apply(searchParams, results);
        // An empty first page leaves iterator null, so hasNext goes straight to the
        // continuation-key check.
        this.iterator = (GWUtil.isEmptyCollection(response.getResults())) ? null : response.getResults().iterator();
        this.lastResults = response;
        if (state == null) {
            Node.setState("");
        }
    }

    @Override
    public boolean hasNext() {
        if (iterator != null && iterator.hasNext()) {
            return true;
        } else if (lastResults == null || (lastResults.getNextKey() == null  && lastResults.getLastKeyset() == null)) {
            return false;
        }

        // The last results carry the continuation key, so they become the input for the next
        // fetch.
        GWSearchResults<R> response = searchFunction.apply(searchParams, lastResults);
        lastResults = response;
        
        // A null response or zero total ends iteration even after earlier pages returned hits.
        if (response == null || response.getTotal() == 0) {
            return false;
        }

        iterator = response.getResults().iterator();
        return true;
    }

    @Override
    public R next() {
        // Because hasNext fetches pages, calling next alone still crosses page boundaries.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterator.next();
    }
}
