package com.peltera.watchface.mysticspinner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work on real threads (AsyncTasks, Glide, the local server) while the main looper runs. */
public class Wait {
    public static void until(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" after 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Runs main-looper tasks so that results posted back from worker threads arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
