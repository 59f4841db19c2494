package com.og.test;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds, for work that ends on background threads. */
public final class Await {

    public static void until(BooleanSupplier condition) {
        // Waits ten seconds at most, then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs main-thread posts, such as handler callbacks, that background work has queued.
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep lets background threads make progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
