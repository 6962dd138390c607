/*
 * Tests the shared task pool with a task that counts its runs and then sleeps until it is
 * interrupted, and watches it through latches. One test submits a task twice, cancels it while it
 * runs, destroys the pool while a second task runs, and then expects both tasks to have been
 * interrupted after one run each and a later submission to be refused with TaskPoolException. The
 * other test has two threads submit the same task at once, fifty times over, and expects one run
 * each time. Each test takes the pool from getInstance and destroys it at the end.
 */
package com.autonavi.tbt;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskPoolTest {

    /** Counts its runs, then waits until it is interrupted. */
    static class BlockingTask extends PoolTask {
        /**
         * Asserted to be 1, which shows that no second execution happened.
         */
        final AtomicInteger runs = new AtomicInteger();
        /**
         * Released as a run begins, so the test cancels only a task that is really running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Released only when the sleep is interrupted, which shows that cancel or destroy reached
         * the running thread.
         */
        final CountDownLatch interrupted = new CountDownLatch(1);

        @Override
        public void runTask() {
            runs.incrementAndGet();
            started.countDown();
            try {
                // Sixty seconds is far beyond the 5-second waits, so only an interrupt ends the
                // task in time.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        }
    }

    @Test
    public void runsATrackedTaskOnceAndCancelsOneOrAll() throws Exception {
        TaskPool pool = TaskPool.getInstance(2);
        BlockingTask first = new BlockingTask();
        pool.addTask(first);
        // Still tracked while it runs, so submitting it again does nothing.
        pool.addTask(first);
        assertTrue(first.started.await(5, SECONDS));
        first.cancel();
        assertTrue(first.interrupted.await(5, SECONDS));

        BlockingTask second = new BlockingTask();
        pool.addTask(second);
        assertTrue(second.started.await(5, SECONDS));
        // Destroyed while the second task is still sleeping; the next wait shows that shutdown
        // interrupts it.
        TaskPool.destroy();
        assertTrue(second.interrupted.await(5, SECONDS));

        assertEquals(1, first.runs.get());
        assertEquals(1, second.runs.get());
        // The cancelled pool is shut down and refuses new work.
        try {
            pool.addTask(new BlockingTask());
            fail();
        } catch (TaskPoolException expected) {
        }
    }

    /** Two threads submitting the same task at once start it once. */
    @Test
    public void aTaskSubmittedTwiceAtOnceRunsOnce() throws Exception {
        TaskPool pool = TaskPool.getInstance(2);
        for (int i = 0; i < 50; i++) {
            BlockingTask task = new BlockingTask();
            // Both threads block at the barrier, so their addTask calls race.
            CyclicBarrier together = new CyclicBarrier(2);
            Runnable submit = () -> {
                try {
                    together.await();
                    pool.addTask(task);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
            Thread other = new Thread(submit);
            other.start();
            // The test thread is the barrier's second party.
            submit.run();
            other.join();
            assertTrue(task.started.await(5, SECONDS));
            // Gives a second start, if one happened, time to raise runs before the count is
            // checked.
            Thread.sleep(20);
            task.cancel();
            assertTrue(task.interrupted.await(5, SECONDS));
            assertEquals(1, task.runs.get());
        }
        TaskPool.destroy();
    }
}
