/*
 * Hides android.os.Looper by name inside the pmkit tests. idleUntil runs queued main-thread work,
 * then checks the condition, and sleeps 20 ms between tries. It returns false after about 10
 * seconds.
 */
package nl.dordator.pmkit;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

/** Idles the main looper until a condition holds, as background work posts back to it. */
public final class Looper {
    private Looper() {
    }

    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
