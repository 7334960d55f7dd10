/*
 * Timer job that calls the bean's refreshServices on each tick, so endpoints that failed or were
 * dropped are looked up again between calls. It logs any exception through the bean's logger.
 */
package com.esri.gw.util.rmi;

import java.util.TimerTask;

/**
 * This task will be run by a timer to refresh the list of available endpoints.
 */
class RefreshTask extends TimerTask {

    final ClusteringRmiProxyFactoryBean bean;
    /**
     * Fixed warning text logged with the exception when a refresh fails.
     */
    private static final String LOG_MESSAGE = decode("");

    // XOR-decodes an embedded string.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    RefreshTask(ClusteringRmiProxyFactoryBean bean) {
        super();
        this.bean = bean;
    }

    @Override
    public void run() {
        // An exception escaping a TimerTask would cancel the whole java.util.Timer, so failures
        // are caught to keep later refreshes running.
        try {
            bean.refreshServices();
        } catch (Exception e) {
            bean.getLog().warn(LOG_MESSAGE, e);
        }
    }
}
