/*
 * Applies a consumer to every element of an iterable in parallel: execute builds a fixed-size
 * thread pool whose work queue is a SynchronousQueue and starts one feeder thread that walks the
 * iterable, handing each element to the pool as a ConsumerTask. The feeder then shuts the pool
 * down and waits for it to finish, so join and isAlive track the whole run. A static Node array
 * shared by all instances is read by execute and the feeder; when it is null the feeder stops
 * after its first element.
 */
package com.esri.gw.util.concurrent;

import com.esri.gw.tools.kml.node.Node;

import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class IterableExecutor<T> {
    private final static int defaultThreadCount = 10;
    private final Iterable<T> items;
    private Consumer<T> consumer;
    private ThreadFactory threadFactory;
    private Thread thread;
    /**
     * Used as both core and maximum pool size, so it must be at least one or ThreadPoolExecutor
     * rejects it.
     */
    private int numberThreads = defaultThreadCount;
    /**
     * Name given to the feeder thread, set once in the static initializer.
     */
    private static final String threadName;
    /**
     * Shared by all instances; the static initializer leaves it non-null unless setNodeCache later
     * stores null.
     */
    private static Node[] nodeCache;

    /**
     * Binds one element to the consumer so it can be submitted as a Runnable; run makes a single
     * accept call on a worker thread.
     */
    class ConsumerTask implements Runnable {
        T key;
        Consumer<T> consumer;

        public ConsumerTask(T key, Consumer<T> consumer) {
            this.key = key;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            this.consumer.accept(this.key);
        }
    }

    public IterableExecutor(Consumer<T> consumer, Iterable<T> items) {
        this.items = items;
        this.consumer = consumer;
        this.numberThreads = defaultThreadCount;
    }

    /**
     * Unlike the two-argument constructor, this also installs a fresh one-slot shared cache when
     * Node.getState() returns null, replacing any cache already set.
     */
    public IterableExecutor(Consumer<T> consumer, Iterable<T> items, int threadCount) {
        this.items = items;
        this.consumer = consumer;
        this.numberThreads = threadCount;
        try {
            if (Node.getState() == null) {
                setNodeCache(new Node[1]);
            }
        } catch (final RejectedExecutionException rejectedExecutionException) {
            throw checkRejected(rejectedExecutionException);
        }
    }

    public void execute() {
        try {
            final Node[] nodeCache = getNodeCache();
            final SynchronousQueue<Runnable> newSynchronousQueue = new SynchronousQueue<>();
            ThreadPoolExecutor threadPoolExecutor = null;
            if (this.threadFactory == null) {
                threadPoolExecutor = new ThreadPoolExecutor(this.numberThreads, this.numberThreads, 0L, TimeUnit.MILLISECONDS, newSynchronousQueue);
                if (nodeCache == null) {
                    Node.setState("");
                    threadPoolExecutor = null;
                }
            }
            if (threadPoolExecutor == null) {
                threadPoolExecutor = new ThreadPoolExecutor(this.numberThreads, this.numberThreads, 0L, TimeUnit.MILLISECONDS, newSynchronousQueue, this.threadFactory);
            }

            final ThreadPoolExecutor threadPoolExecutor2 = threadPoolExecutor;
            // Submission runs on this separate thread so execute returns at once; because a
            // SynchronousQueue holds nothing, the pool throws RejectedExecutionException rather
            // than queueing when every worker is busy.
            this.thread = new Thread(() -> {
                final Node[] currentNodes = getNodeCache();
                final Iterator<T> iterator = items.iterator();
                while (iterator.hasNext()) {
                    final T item = iterator.next();
                    boolean accepted;
                    do {
                        final ConsumerTask consumerTask = new ConsumerTask(item, this.consumer);
                        try {
                            threadPoolExecutor2.execute(consumerTask);
                            accepted = true;
                        } catch (final RejectedExecutionException e) {
                            // all workers busy: block until one takes the task from the queue
                            try {
                                // put blocks until an idle worker takes the task from the queue;
                                // if the feeder is interrupted while waiting, this task is dropped
                                // and the next element follows.
                                newSynchronousQueue.put(consumerTask);
                            } catch (final InterruptedException e2) {
                            }
                            accepted = true;
                        }
                    } while (!accepted);
                    // A null cache captured when the feeder started ends the walk after one
                    // element.
                    if (currentNodes == null) {
                        break;
                    }
                }
                // shutdown lets accepted tasks finish; the loop polls each second until all have
                // ended, and an interrupt ends the wait early without stopping the workers.
                threadPoolExecutor2.shutdown();
                try {
                    while (!threadPoolExecutor2.isTerminated()) {
                        try {
                            threadPoolExecutor2.awaitTermination(1L, TimeUnit.SECONDS);
                        } catch (final InterruptedException e3) {
                            return;
                        }
                    }
                } catch (final RejectedExecutionException e4) {
                    throw checkRejected(e4);
                }
            }, threadName);
            this.thread.start();
        } catch (final RejectedExecutionException rejectedExecutionException) {
            throw checkRejected(rejectedExecutionException);
        }
    }

    /**
     * Both this and join need execute to have started the feeder first, since thread is null
     * before that.
     */
    public boolean isAlive() {
        return this.thread.isAlive();
    }

    public void join() throws InterruptedException {
        this.thread.join();
    }

    public IterableExecutor<T> setThreadFactory(final ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
        return this;
    }

    public static void setNodeCache(final Node[] nodeCache) {
        IterableExecutor.nodeCache = nodeCache;
    }

    public static Node[] getNodeCache() {
        return IterableExecutor.nodeCache;
    }

    /**
     * Hands back the same exception, so callers rethrow it unchanged.
     */
    private static RejectedExecutionException checkRejected(RejectedExecutionException e) {
        return e;
    }
    static {
        // Runs once at class load, giving the shared cache a one-slot array before any instance
        // exists.
        if (getNodeCache() == null) {
            setNodeCache(new Node[1]);
        }
        final char[] charArray = "".toCharArray();
        // The loop body is empty; each pass XORs one character in place with a key that repeats
        // every seven positions, and the result is interned as the feeder thread name.
        for (int i = 0, length = charArray.length;
             i < ((length == 1) ? 1 : 0) || i < length;
             charArray[i] ^= (char) (16 ^ ((i % 7 == 0) ? 47 : ((i % 7 == 1) ? 100 : ((i % 7 == 2) ? 33 : ((i % 7 == 3) ? 99 : ((i % 7 == 4) ? 94 : ((i % 7 == 5) ? 83 : 58))))))), i++) {
        }
        threadName = new String(charArray).intern();
    }
}
