/*
 * Runs one account's dependency rebuild on a worker thread by passing the account id to the
 * manager, and on interruption or any exception logs a debug message and resets the manager's
 * state. The message texts are unmasked once by the static initializer.
 */
package com.esri.gw.content;

import com.esri.gw.logging.PortalLogger;

import java.util.concurrent.ExecutionException;

/**
 * RebuildThreadRunner Class
 * This class is used to wrap the call to start the rebuild thread
 */
class RebuildThreadRunner implements Runnable {

	final PortalItemDependenciesRebuildManager manager;
	final String accountId;

	/**
	 * Both fields are fixed at construction, so each instance serves one account.
	 */
	RebuildThreadRunner(PortalItemDependenciesRebuildManager manager, String accountId) {
		this.manager = manager;
		this.accountId = accountId;
	}

	@Override
	public void run() {
		try {				
			manager.runRebuild(accountId);
		} catch (final InterruptedException e) {
			// possible cancellation
			Thread.currentThread().interrupt(); // restore the interrupt flag
			PortalLogger.debug(messages[1] + e.getMessage());
			manager.resetState();
		} catch (final ExecutionException e) {
			PortalLogger.debug(messages[0] + e.getMessage());
			// Every failure branch resets the manager after logging; a normal return does not.
			manager.resetState();
		} catch (final Exception e) {
			PortalLogger.debug(messages[2] + e.getMessage());
			manager.resetState();
		}
	}
	
	/**
	 * Indexed 0 for execution failures, 1 for interruption, 2 for other exceptions.
	 */
	private static final String[] messages;

	static {
		String[] strings = new String[3];
		strings[0] = decode("<\\X&[Qw%~!]7_.,pSF\"\\");
		strings[1] = decode("aK6Fx6x>TD>x'\\Vh}YIA=P");
		strings[2] = decode("y@vjc>.UooS{U.eG-");
		messages = strings;
	};

	/**
	 * Reverses the XOR masking of the message literals of this class.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five characters; for example, character 7 uses the case 7 % 5
			// = 2 mask.
			switch (i % 5) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 45;
					break;
				default:
					mask = 74;
					break;
			}
			// XOR with the same mask undoes itself, restoring each character.
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
