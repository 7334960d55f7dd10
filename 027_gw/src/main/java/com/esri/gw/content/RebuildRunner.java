/*
 * Runs the account rebuild on its own thread for the dependency rebuild manager. Every exception
 * from runRebuild is logged and followed by reset on the manager, which lets a later rebuild
 * request start a new run.
 */
package com.esri.gw.content;

import com.esri.gw.logging.PortalLogger;

import java.util.concurrent.ExecutionException;

class RebuildRunner implements Runnable {

    final PortalItemDependenciesRebuildManager manager;
    final String accountId;
    /**
     * Entries are chosen by index, one for each catch block below.
     */
    private static final String[] logMessages = {
        decode(""),
        decode(""),
        decode("")
    };

    RebuildRunner(PortalItemDependenciesRebuildManager manager, String accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }

    // Stored strings are masked with a repeating five-value xor key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {

        try {
            // Blocks this thread until runRebuild returns; a normal return already clears the
            // static state inside runRebuild.
            this.manager.runRebuild(accountId);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // above this thread can still see the interruption.
            Thread.currentThread().interrupt();
            PortalLogger.debug(logMessages[0] + ex.getMessage());
            this.manager.reset();
        } catch (ExecutionException ex) {
            PortalLogger.debug(logMessages[1] + ex.getMessage());
            // Clearing the static state here covers failures that leave runRebuild before it
            // reaches its own reset.
            this.manager.reset();
        } catch (Exception ex) {
            PortalLogger.debug(logMessages[2] + ex.getMessage());
            this.manager.reset();
        }
    }
}
