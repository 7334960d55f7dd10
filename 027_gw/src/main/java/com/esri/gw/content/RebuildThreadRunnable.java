/*
 * Runs one account's dependency rebuild on a worker thread through the manager's runRebuild, and
 * on any exception logs a prefixed message and has the manager reset its rebuild state. The
 * prefixes come from a static array filled at class load by decodeMessage.
 */
package com.esri.gw.content;

import com.esri.gw.logging.PortalLogger;

import java.util.concurrent.ExecutionException;

class RebuildThreadRunnable implements Runnable {
	
	final PortalItemDependenciesRebuildManager manager;	
	final String accountId;
	
	RebuildThreadRunnable(PortalItemDependenciesRebuildManager manager,
			final String accountId) {
		this.manager = manager;		
		this.accountId = accountId;
	}

	@Override
	public void run() {
		try {
			manager.runRebuild(accountId);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// for code further up the thread.
			Thread.currentThread().interrupt();
			PortalLogger.debug(messages[1] + e.getMessage());
			manager.resetRebuildState();
		} catch (ExecutionException e) {
			PortalLogger.debug(messages[0] + e.getMessage());
			manager.resetRebuildState();
		} catch (Exception e) {
			PortalLogger.debug(messages[2] + e.getMessage());
			manager.resetRebuildState();
		}
	}

	/*
	 * Log texts are stored XOR-masked and unmasked when the class is loaded.
	 */
	private static String decodeMessage(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions, so index 7 takes the case 2 key.
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String[] messages = {   
		decodeMessage(""),
		decodeMessage(""),
		decodeMessage("")
	};
}
