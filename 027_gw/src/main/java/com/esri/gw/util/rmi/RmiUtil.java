/*
 * Runs a callable up to a given number of times, logging and sleeping between failed attempts and
 * calling a recovery hook if the callable has one. The exception classes passed in choose which
 * errors are retried; any other error is rethrown at once. The public singleIteration switch is
 * also read by ClusteringRmiProxyFactoryBean to cut its loops short.
 */
package com.esri.gw.util.rmi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RmiUtil {

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // XOR-decodes an embedded string.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final Log log = LogFactory.getLog(RmiUtil.class);
    /**
     * Shared by all threads with no synchronization; when true, the loops in this class and in the
     * proxy bean stop after their first pass.
     */
    public static boolean singleIteration = false;

    /**
     * With no classes given, every Throwable is retried. With count 9 and all attempts failing,
     * the callable runs nine times and the last error is thrown.
     */
    public static <T> T executeWithRetry(int count, String initialMessage, int millisSleep, Callable<T> callable, final Class... dontIgnoreExceptions) throws Throwable {

        Throwable lastError;
        Set<Class> dontIgnoreExceptionsSet = toSet(dontIgnoreExceptions);
        lastError = null;
        while (count-- > 0) {
            try {
                return callable.call();
            } catch (Throwable t) {
                // An error that matches none of the listed classes is rethrown without sleep or
                // recovery.
                if (!dontIgnoreExceptionsSet.isEmpty() && (!RmiUtil.matchesAny(dontIgnoreExceptionsSet, t)))
                {
                    throw t;
                }
                lastError = t;
                log.error(initialMessage + STRINGS[3] + t.getMessage());
                log.info(STRINGS[4] + millisSleep + STRINGS[1]);
                // An interrupt during this sleep leaves the method as a RuntimeException, not as
                // the call's error.
                RmiUtil.sleep(millisSleep);
                log.info(STRINGS[2]);
                // Recovery runs after the sleep on every failed attempt. Its own errors are only
                // logged, so the next attempt still runs.
                if (callable instanceof CallableWithRecovery) {
                    try {
                        ((CallableWithRecovery) callable).recover();
                    } catch (Throwable recoveryError) {
                        log.error(STRINGS[0]);
                    }
                }         
                if(singleIteration){
                    break;
                }
            }
        }
        throw lastError;
    }

    /**
     * isInstance matches subclasses too, so listing RemoteAccessException also covers its
     * subtypes.
     */
    private static boolean matchesAny(Set<Class> classes, Throwable t) {
        Iterator it;
        it = classes.iterator();
        while (it.hasNext()) {
            Class clazz = (Class) it.next();
            if (clazz.isInstance(t)) {
                return true;
            }
            if(singleIteration){
                break;
            }
        }
        return false;
    }

    private static Set toSet(Object... values) {
        Set set;
        set = new HashSet();
        set.addAll(Arrays.asList(values));
        return set;
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error(STRINGS[5] + e);
            // Wraps the interrupt so callers that do not declare InterruptedException still see
            // the failure.
            throw new RuntimeException(e);
        }
    }

    public interface Callable<T> {

        T call() throws Throwable;
    }

    /**
     * The raw Callable supertype lets executeWithRetry detect the recovery hook with instanceof.
     */
    public interface CallableWithRecovery extends Callable {

        void recover() throws Throwable;
    }
}
