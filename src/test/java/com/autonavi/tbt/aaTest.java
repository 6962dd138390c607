package com.autonavi.tbt;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class aaTest {

    /** Counts its runs, then waits until it is interrupted. */
    static class BlockingTask extends ac {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);

        @Override
        public void a() {
            runs.incrementAndGet();
            started.countDown();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        }
    }

    @Test
    public void runsATrackedTaskOnceAndCancelsOneOrAll() throws Exception {
        aa pool = aa.a(2);
        BlockingTask first = new BlockingTask();
        pool.a(first);
        // Still tracked while it runs, so submitting it again does nothing.
        pool.a(first);
        assertTrue(first.started.await(5, SECONDS));
        first.d();
        assertTrue(first.interrupted.await(5, SECONDS));

        BlockingTask second = new BlockingTask();
        pool.a(second);
        assertTrue(second.started.await(5, SECONDS));
        aa.a();
        assertTrue(second.interrupted.await(5, SECONDS));

        assertEquals(1, first.runs.get());
        assertEquals(1, second.runs.get());
        // The cancelled pool is shut down and refuses new work.
        try {
            pool.a(new BlockingTask());
            fail();
        } catch (h expected) {
        }
    }

    /** Two threads submitting the same task at once start it once. */
    @Test
    public void aTaskSubmittedTwiceAtOnceRunsOnce() throws Exception {
        aa pool = aa.a(2);
        for (int i = 0; i < 50; i++) {
            BlockingTask task = new BlockingTask();
            CyclicBarrier together = new CyclicBarrier(2);
            Runnable submit = () -> {
                try {
                    together.await();
                    pool.a(task);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
            Thread other = new Thread(submit);
            other.start();
            submit.run();
            other.join();
            assertTrue(task.started.await(5, SECONDS));
            Thread.sleep(20);
            task.d();
            assertTrue(task.interrupted.await(5, SECONDS));
            assertEquals(1, task.runs.get());
        }
        aa.a();
    }
}
