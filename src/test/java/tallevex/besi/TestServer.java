package tallevex.besi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import tallevex.besi.server.ShopServer;

/**
 * Runs the stand-in shop server where Api points, for a test class that holds it as a ClassRule,
 * and waits for the app's replies.
 */
public class TestServer extends ExternalResource {
    private ShopServer server;

    @Override
    protected void before() {
        server = ShopServer.start(8765);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, where the replies arrive, until the condition holds (10 s at most).
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
