package com.autonavi.tbt;

/**
 * A task for the pool aa. run() reports to the callback k when the work starts and when it ends;
 * d() reports that the task is to be cancelled. Subclasses put the work in a().
 */
public abstract class ac implements Runnable {

    /** Set by aa before the task is submitted. */
    a k;

    /**
     * Task lifecycle callback.
     */
    interface a {
        void a(ac task);

        void b(ac task);

        void c(ac task);
    }

    @Override
    public final void run() {
        try {
            if (k != null) {
                k.a(this);
            }
            if (!Thread.interrupted()) {
                a();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (k != null) {
                k.b(this);
            }
        }
    }

    /**
     * Cancels this task: it is dropped from its pool and interrupted if running.
     */
    public final void d() {
        if (k != null) {
            k.c(this);
        }
    }

    /**
     * The work of the task.
     */
    public abstract void a();
}
