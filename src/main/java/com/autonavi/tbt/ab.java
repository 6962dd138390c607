package com.autonavi.tbt;

/**
 * The callback aa gives its tasks: a finished task is dropped from the pool, a cancelled one is
 * dropped and interrupted.
 */
class ab implements ac.a {

    private final aa pool;

    ab(aa pool) {
        this.pool = pool;
    }

    @Override
    public void a(ac task) {
    }

    @Override
    public void b(ac task) {
        aa.access$2800(pool, task, false);
    }

    @Override
    public void c(ac task) {
        aa.access$2800(pool, task, true);
    }
}
