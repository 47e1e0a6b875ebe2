package nl.dordator.ro;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.server.ContentServer;

/** Runs an app helper against the content server replacement and waits for what it delivers. */
public final class Fetch {
    public interface Load<H> {
        void run(H helper) throws Exception;
    }

    private Fetch() {
    }

    /** Starts the server and Volley's queue, as the splash does. */
    public static ContentServer start() throws Exception {
        ROHelper.initialize(RuntimeEnvironment.getApplication());
        return ContentServer.start();
    }

    /** The helper's result, or the exception it reports. */
    public static <H extends ROHelper> Object fetch(H helper, Load<H> load) throws Exception {
        final Object[] result = new Object[1];
        helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {
            @Override
            public void onHelperResult(Object object) {
                result[0] = object;
            }

            @Override
            public void onHelperException(Exception e) {
                result[0] = e;
            }
        });
        load.run(helper);
        assertTrue(Looper.idleUntil(() -> result[0] != null));
        return result[0];
    }
}
