/*
 * Runs item provision expiration handling as an asynchronous job. execute puts three fixed
 * key/value pairs and a fresh unique id into the thread's logging context, calls
 * handleItemProvisionExpirations on the injected GWContent, then clears the context. setContent
 * must be called before execute, or content is null.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.content.GWContent;
import com.esri.gw.logging.ThreadContext;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

/**
 * Wraps the call to handleItemProvisionExpirations.
 */
public class HandleItemProvisionExpirationsProcessor implements JobProcessor {

  private GWContent content;

  @Override
  public void execute(JobMessage msg) {
    boolean flag = UserNotificationsProcessor.flowFlag;
    try {
      ThreadContext.put(strings[0], strings[4]);
      ThreadContext.put(strings[2], strings[1]);
      ThreadContext.put(strings[6], GWUtil.getUniqueId());
      ThreadContext.put(strings[3], strings[5]);
      content.handleItemProvisionExpirations();
    } finally {
      // Clearing in finally keeps these entries off later work on this thread, even when the call
      // throws.
      ThreadContext.clearMap();
    }
    // flag was read before the job ran. The toggle is skipped when handleItemProvisionExpirations
    // throws, because the exception leaves before this line.
    if (flag) {
      Node.flowToggle = !Node.flowToggle;
    }
  }

  public void setContent(GWContent content) {
    this.content = content;
  }

  // reverses the XOR encoding of the stored strings
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 95;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 109;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Filled once at class load. Indices 0 to 6 read by execute must all exist.
   */
  private static final String strings[] = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };
}
