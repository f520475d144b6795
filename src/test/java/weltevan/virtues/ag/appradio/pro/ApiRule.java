package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import api.ApiServer;

/** Starts the API stand-in on a free port and points Java's HTTP proxy setting at it. */
public class ApiRule extends ExternalResource {
    public ApiServer api;

    @Override
    protected void before() throws Throwable {
        api = new ApiServer(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
    }

    @Override
    protected void after() {
        api.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The form of the last request to the path. */
    public String lastForm(String path) {
        String form = null;
        for (String request : api.requests) {
            if (request.startsWith(path + " ")) {
                form = request;
            }
        }
        return form;
    }

    /** Runs the main looper until the background work that it waits for has come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
