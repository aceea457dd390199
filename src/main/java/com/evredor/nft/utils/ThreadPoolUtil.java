/*
 * Runs background work on daemon threads of three kinds. A fixed pool of eight takes short jobs,
 * and a single thread runs statistics jobs one after another in the order given. Each queue loop
 * gets a new thread of its own. Being daemons, none of them keeps the JVM alive at shutdown.
 */
package com.evredor.nft.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the request threads.
 */
public class ThreadPoolUtil {

    private static final AtomicInteger QUEUE_COUNT = new AtomicInteger();

    /**
     * Eight threads; any further jobs wait in newFixedThreadPool's unbounded queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(8, daemon("pool"));

    /**
     * One thread, so jobs never overlap and run in the order they were submitted.
     */
    private static final ExecutorService SAKI = Executors.newSingleThreadExecutor(daemon("saki"));

    /**
     * Each factory numbers its own threads, e.g. pool-1 to pool-8.
     */
    private static ThreadFactory daemon(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Short work on the shared pool.
     */
    public static void exec(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * Long statistics work, one job at a time, apart from the shared pool.
     */
    public static void execSaki(Runnable runnable) {
        SAKI.execute(runnable);
    }

    /**
     * A queue's endless loop, on a thread of its own.
     */
    public static void execQueue(Runnable runnable) {
        // A new thread on every call, never reused, so each loop runs on its own thread.
        Thread thread = new Thread(runnable, "queue-" + QUEUE_COUNT.incrementAndGet());
        thread.setDaemon(true);
        thread.start();
    }
}
