/*
 * Runs one account's dependency rebuild on the shared manager as a task, and on any exception logs
 * a debug message carrying the exception text, then clears the manager's rebuild state. The log
 * prefixes are built once at class load by decode and chosen by exception kind.
 */
package com.esri.gw.content;

import com.esri.gw.logging.PortalLogger;

import java.util.concurrent.ExecutionException;

class RebuildRunnable implements Runnable {
  final String accountId;
  final PortalItemDependenciesRebuildManager manager;

  private static final String[] MESSAGES = { decode(""), decode(""), decode("") };
  
  RebuildRunnable(PortalItemDependenciesRebuildManager manager, String accountId) {
    this.manager = manager;
    this.accountId = accountId;
  }

  // messages are stored XOR-masked and unmasked when the class is loaded
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The mask repeats every five characters, so index 7 uses the same mask as index 2.
      switch (i % 5) {
        case 0:
          mask = 111;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 24;
          break;
        default:
          mask = 78;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  @Override
  public void run() {
    try {
      this.manager.rebuildForAccount(accountId);
    } catch (InterruptedException e) {
      // Restore the interrupted status
      Thread.currentThread().interrupt();
      PortalLogger.debug(MESSAGES[0] + e.getMessage());
      this.manager.clearRebuildState();
    } catch (ExecutionException e) {
      PortalLogger.debug(MESSAGES[2] + e.getMessage());
      this.manager.clearRebuildState();
    } catch (Exception e) {
      PortalLogger.debug(MESSAGES[1] + e.getMessage());
      this.manager.clearRebuildState();
    }  
  }
}
