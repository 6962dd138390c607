package com.autonavi.tbt;

/**
 * The callback TaskPool gives its tasks: a finished task is dropped from the pool, a cancelled one
 * is dropped and interrupted.
 */
class TaskPoolCallback implements PoolTask.Callback {

    private final TaskPool pool;

    TaskPoolCallback(TaskPool pool) {
        this.pool = pool;
    }

    @Override
    public void onStart(PoolTask task) {
    }

    @Override
    public void onFinish(PoolTask task) {
        // Runs on the worker thread after runTask(). The entry is only dropped.
        pool.removeTask(task, false);
    }

    @Override
    public void onCancel(PoolTask task) {
        // Can run on any thread. A task not in the pool is left alone.
        pool.removeTask(task, true);
    }
}
