package com.autonavi.tbt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton pool that runs ac tasks at most once each while they are tracked, keeping each task's
 * Future so it can be cancelled individually or all together.
 */
public class aa {
    private ExecutorService executor;
    private static aa instance = null;
    private ConcurrentHashMap<ac, Future<?>> futures = new ConcurrentHashMap();
    private ac.a callback = new ab(this);

    private aa(int threadsNum) {
        try {
            this.executor = Executors.newFixedThreadPool(threadsNum);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The size argument only matters on the first call after creation or after a(); later calls
     * return the existing pool unchanged.
     */
    public static synchronized aa a(int i) {
        if (instance == null) {
            instance = new aa(i);
        }
        return instance;
    }

    /**
     * A task already in the map is ignored, so resubmitting the same object while it is pending or
     * running does nothing. Any failure, including a null executor, surfaces as h. Synchronized
     * like removeTask, so the check and the stored future go together and a task that ends at
     * once is dropped only after its future is stored.
     */
    public synchronized void a(ac runnable) throws h {
        try {
            if (!isSubmitted(runnable)) {
                // The callback must be set before submit so a finished task can remove itself from
                // the map.
                runnable.k = this.callback;
                Future future = executor.submit(runnable);
                if (future != null) {
                    addFuture(runnable, future);
                }
            }
        } catch (Throwable e) {
            throw new h("thread pool has exception");
        }
    }

    /**
     * Calling this when no instance exists throws inside the try and is only logged.
     */
    public static synchronized void a() {
        try {
            instance.cancelAll();
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts running tasks, then shuts the executor down, so this pool accepts no new work
     * afterwards.
     */
    private void cancelAll() {
        try {
            for (Map.Entry entry : futures.entrySet()) {
                ac task = (ac) entry.getKey();
                Future future = futures.get(task);
                if (future != null) {
                    try {
                        future.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            futures.clear();
            executor.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isSubmitted(ac runnable) {
        boolean submitted = false;
        try {
            submitted = this.futures.containsKey(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return submitted;
    }

    private synchronized void addFuture(ac runnable, Future<?> future) {
        try {
            futures.put(runnable, future);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Accessor used by the task callback to remove a finished task.
    static void access$2800(aa pool, ac runnable, boolean cancel) {
        pool.removeTask(runnable, cancel);
    }

    /**
     * With flag false the entry is only dropped; with flag true the task is also interrupted.
     */
    private synchronized void removeTask(ac runnable, boolean flag) {
        try {
            Future future = this.futures.remove(runnable);
            if (flag && future != null) {
                future.cancel(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
