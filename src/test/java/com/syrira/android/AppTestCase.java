/*
 * Base for the Robolectric tests. Each test gets a MockWebServer that answers from the responses
 * map. start builds MainActivity through its lifecycle. idle, waitFor and top let a test run
 * queued main-thread work, poll background results and find the current screen.
 */
package com.syrira.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.syrira.android.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the app with its hosts served from 127.0.0.1 through http.proxyHost: each path of
 * {@link #responses} gets its reply, any other path a 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Tests fill this before the request they expect. The dispatcher reads it at request time, so
     * entries added after start still take effect.
     */
    protected final Map<String, MockResponse> responses = new HashMap<String, MockResponse>();
    protected MockWebServer server = new MockWebServer();
    protected MainActivity activity;

    @Before
    public void serveHosts() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, MockResponse> entry : responses.entrySet()) {
                    // A suffix match, so "/kstie.ashx" answers any path ending in it. When several
                    // keys match, the HashMap's order picks the reply.
                    if (request.getPath().endsWith(entry.getKey())) {
                        return entry.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set after start so the port is known. Clients that honor these JVM properties send their
        // requests to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the fragments are attached.
        // idle then runs whatever they posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks queued on the paused main looper, such as fragment transactions and
        // AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work makes done true, ten seconds at most. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each sleep, so the loop returns at once if it is already true.
        // After 1000 tries of 10 ms it returns without failing, and the caller's assertion then
        // reports the timeout.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The screen on top of IndexFragment's stack. */
    protected Fragment top() {
        // Gives the fragment most recently added to that container, which is the screen being
        // shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.indexLayout);
    }
}
