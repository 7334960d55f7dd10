/*
 * Collects view counts per key between flushes and writes them to a GWContent. accumulate sums the
 * counts for each key. On flush, each entry is passed to incrementAccumulatedItemViews and then
 * removed from the column map handed in by the TimedFlushAccumulator base. The GWContent comes
 * from setContent, and flush uses whatever is set at that moment.
 */
package com.esri.gw.content;

import com.esri.gw.util.accumulator.TimedFlushAccumulator;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewAccumulator extends TimedFlushAccumulator<Integer> {
  private static final String errorPrefix;
  
  private static final Log log;
  protected GWContent content;
  
  static {
    errorPrefix = decode("");
    log = LogFactory.getLog(ViewAccumulator.class);
  }
  
  // reverses the XOR encoding of a stored string
  private static String decode(String encoded)
  {
    char[] strChars = encoded.toCharArray();
    for (int i = 0; i < strChars.length; i++)
    {
      switch(i % 5){
        case 0: strChars[i] = (char)(strChars[i] ^ 6); break;
        case 1: strChars[i] = (char)(strChars[i] ^ 117); break;
        case 2: strChars[i] = (char)(strChars[i] ^ 47); break;
        case 3: strChars[i] = (char)(strChars[i] ^ 57); break;
        default: strChars[i] = (char)(strChars[i] ^ 76); break;
      }
    }
    return new String(strChars).intern();
  }
  
  public ViewAccumulator(long flushInterval, long checkInterval, int maxKeys) {
    super(flushInterval, checkInterval, maxKeys);
  }
  

  protected Integer accumulate(String key, Integer curValue, Integer newValue)
  {
    // The first value for a key is kept as is, and later values are added: 2 then 3 gives 5.
    if (curValue == null) {
      return newValue;
    }
    return Integer.valueOf(curValue.intValue() + newValue.intValue());
  }
  

  protected void flush(Map<String, Integer> column)
  {
    boolean singlePass = GWContent.singlePass;
    for (Iterator<Map.Entry<String, Integer>> iter = column
      .entrySet().iterator(); iter.hasNext();) {
      Map.Entry<String, Integer> entry = iter.next();
      int views = entry.getValue().intValue();
      try {
        // A failure for one key is logged together with that key and does not stop the remaining
        // entries.
        this.content.incrementAccumulatedItemViews(entry
          .getKey(), views);
      }
      catch (Exception e) {
        log.error(errorPrefix + entry.getKey(), e);
      }
      // The entry is removed whether or not the write succeeded, so views that failed to write are
      // not retried. With singlePass set, only the first entry is written and removed per flush,
      // and the rest stay in the map.
      iter.remove();
      if (singlePass) {
        break;
      }
    }
  }
  
  public GWContent getContent() {
    return this.content;
  }
  
  public void setContent(GWContent content) {
    this.content = content;
  }
}
