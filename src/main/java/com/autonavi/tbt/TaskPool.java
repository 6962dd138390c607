package com.autonavi.tbt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton pool that runs PoolTask tasks at most once each while they are tracked, keeping each
 * task's Future so it can be cancelled individually or all together.
 */
public class TaskPool {
    private ExecutorService executor;
    private static TaskPool instance = null;
    /**
     * Holds an entry from submit until the task finishes or is cancelled.
     */
    private ConcurrentHashMap<PoolTask, Future<?>> futures = new ConcurrentHashMap<>();
    private PoolTask.Callback callback = new TaskPoolCallback(this);

    private TaskPool(int threadsNum) {
        try {
            // If creation fails, executor stays null and every addTask then throws
            // TaskPoolException.
            this.executor = Executors.newFixedThreadPool(threadsNum);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The size argument only matters on the first call after creation or after destroy(); later
     * calls return the existing pool unchanged.
     */
    public static synchronized TaskPool getInstance(int threadsNum) {
        if (instance == null) {
            instance = new TaskPool(threadsNum);
        }
        return instance;
    }

    /**
     * A task already in the map is ignored, so resubmitting the same object while it is pending or
     * running does nothing. Any failure, including a null executor, surfaces as TaskPoolException.
     * Synchronized like removeTask, so the check and the stored future go together and a task that
     * ends at once is dropped only after its future is stored.
     */
    public synchronized void addTask(PoolTask runnable) throws TaskPoolException {
        try {
            if (!isSubmitted(runnable)) {
                // The callback must be set before submit so a finished task can remove itself from
                // the map.
                runnable.callback = this.callback;
                Future future = executor.submit(runnable);
                if (future != null) {
                    addFuture(runnable, future);
                }
            }
        } catch (Throwable e) {
            throw new TaskPoolException("thread pool has exception");
        }
    }

    /**
     * Calling this when no instance exists throws inside the try and is only logged.
     */
    public static synchronized void destroy() {
        try {
            instance.cancelAll();
            // cancelAll catches everything itself, so only a missing instance keeps this line from
            // being reached.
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
            // ConcurrentHashMap iteration is weakly consistent, so tasks that remove themselves
            // during the loop do not break it.
            for (Map.Entry<PoolTask, Future<?>> entry : futures.entrySet()) {
                PoolTask task = entry.getKey();
                Future future = futures.get(task);
                if (future != null) {
                    try {
                        // Interrupts a running task. A pending one will never run, so its onFinish
                        // never fires.
                        future.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Drops the entries of cancelled tasks that had not started, since nothing else would
            // remove them.
            futures.clear();
            // Accepts no new work but does not wait for interrupted tasks to end.
            executor.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isSubmitted(PoolTask runnable) {
        boolean submitted = false;
        try {
            // Keys use the task's equals and hashCode. PoolTask does not override them, so
            // tracking is per object unless a subclass does.
            submitted = this.futures.containsKey(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return submitted;
    }

    private synchronized void addFuture(PoolTask runnable, Future<?> future) {
        try {
            futures.put(runnable, future);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With flag false the entry is only dropped; with flag true the task is also interrupted.
     */
    synchronized void removeTask(PoolTask runnable, boolean flag) {
        try {
            // A task already finished, or never added, returns null here, and nothing happens.
            Future future = this.futures.remove(runnable);
            if (flag && future != null) {
                future.cancel(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
