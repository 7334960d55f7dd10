/*
 * Walks paged results by numeric offset. Each fetch passes the cursor to a page function and then
 * moves the cursor to the response's next start. Iteration ends once the cursor reaches the max
 * given at construction, a fetch returns null, or a page reports zero total.
 */
package com.esri.gw.report.iterator;

import com.esri.gw.search.GWSearchResults;
import com.esri.gw.tools.kml.node.Node;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public class SourceIteratorFromCursor<R> implements Iterator<R> {
	/**
	 * Offset of the next page to request; it starts at the start argument.
	 */
	private int cursor;
	private int total;
	private Function<Integer, GWSearchResults<R>> pageFunction;

	private Iterator<R> iterator;
	private static int[] state;

	static {
		if (getState() == null) {
			setState(new int[1]);
		}
	}

	public SourceIteratorFromCursor(Function<Integer, GWSearchResults<R>> pageFunction, int start, int max) {
		cursor = start;
		this.pageFunction = pageFunction;
		this.total = max;
		if (Node.getState() == null) {
			setState(new int[3]);
		}
	}
	
	@Override
	public boolean hasNext() {
	    if (iterator != null && iterator.hasNext()) {
			return true;
        } else if (cursor >= total) {
	        return false;
        }

        GWSearchResults<R> response = pageFunction.apply(cursor);

        if (response == null) {
            return false;
        }

        // The cursor advances before the zero-total check, so an empty page still moves it.
        cursor = response.getNextStart();
        
        if (response.getTotal() == 0) {
            return false;
        }

        iterator = response.getResults().iterator();
        return true;
	}

	@Override
	public R next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return iterator.next();
	}

	public static void setState(int[] state) {
		SourceIteratorFromCursor.state = state;
	}

	public static int[] getState() {
		return state;
	}
}
