package com.autonavi.tbt;

/**
 * A task for the pool TaskPool. run() reports to the callback when the work starts and when it
 * ends; cancel() reports that the task is to be cancelled. Subclasses put the work in runTask().
 */
public abstract class PoolTask implements Runnable {

    /** Set by TaskPool before the task is submitted. */
    Callback callback;

    /**
     * Task lifecycle callback.
     */
    interface Callback {
        void onStart(PoolTask task);

        void onFinish(PoolTask task);

        void onCancel(PoolTask task);
    }

    @Override
    public final void run() {
        try {
            if (callback != null) {
                callback.onStart(this);
            }
            // Thread.interrupted() also clears the flag. A task interrupted before it starts skips
            // runTask() but still reports onFinish.
            if (!Thread.interrupted()) {
                runTask();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.onFinish(this);
            }
        }
    }

    /**
     * Cancels this task: it is dropped from its pool and interrupted if running.
     */
    public final void cancel() {
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    /**
     * The work of the task.
     */
    public abstract void runTask();
}
