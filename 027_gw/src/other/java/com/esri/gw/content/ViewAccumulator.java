/*
 * Sums view counts per item key and pushes the totals to the content store. accumulate merges each
 * new count into the pending value for a key. flush walks the collected map, sends each total to
 * GWContent and removes the entry; if an update throws, it logs the error and drops that entry.
 */
package com.esri.gw.content;

import com.esri.gw.util.accumulator.TimedFlushAccumulator;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewAccumulator extends TimedFlushAccumulator<Integer> {

	private static final Log log = LogFactory.getLog(ViewAccumulator.class);
	
	/**
	 * Receives every flushed total via incrementAccumulatedItemViews.
	 */
	private final GWContent content;
	private static final String logPrefix;
	static {
		// the log prefix is stored XOR-encoded
		String te = "";
	    int i = 0;
	    char[] asChar = te.toCharArray();
	    int len;
	    for (i = 0, len = asChar.length; i < len; i++) {
	        switch (i % 5) {
	        case 0:
	            asChar[i] ^= 0x0065;
	            break;
	        case 1:
	            asChar[i] ^= 0x0009;
	            break;
	        case 2:
	            asChar[i] ^= 0x0076;
	            break;
	        case 3:
	            asChar[i] ^= 0x0074;
	            break;
	        default:
	            asChar[i] ^= 0x0032;
	            break;
	        }
	    }
	    logPrefix = new String(asChar).intern();
	}
	
	public ViewAccumulator(long flushInterval, long checkInterval, int maxKeys, 
			GWContent content) {
		super(flushInterval, checkInterval, maxKeys);
		this.content = content;
	}

	@Override
	protected Integer accumulate(String itemId, Integer existingValue, Integer newValue) {
		// The first count for a key has no prior value, so it is kept as is; later counts add up,
		// e.g. existing 3 plus new 2 gives 5.
		if (existingValue == null) {
			return newValue;
		} else {
			return existingValue + newValue;
		}
	}
	
	@Override
	protected void flush(Map<String,Integer> accumulate) {
		Iterator<Map.Entry<String,Integer>> iter = accumulate.entrySet().iterator();
		
		while (iter.hasNext()) {
			Map.Entry<String,Integer> nextView = iter.next();
			
			try {
				int count = ((Integer)nextView.getValue()).intValue();
				content.incrementAccumulatedItemViews(nextView.getKey(), count);
			} catch (Exception ex) {
				log.error(logPrefix + nextView.getKey(),ex);
			}
			
			// Removal runs after the try, so a failed entry is discarded rather than retried, and
			// the map ends up empty.
			iter.remove();
		}
	}

}
