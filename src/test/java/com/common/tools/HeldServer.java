/*
 * A local HTTP server that holds every request until release(), so download tests can observe a
 * request while it is in flight. Construction starts the server and reports a wifi network. Each
 * handler counts its request, then waits on a shared latch, and awaitRequests polls that count.
 * release opens the latch once for current and later requests alike, and close releases before
 * stopping. The static helpers run the main looper until a loading view hides and set the
 * connectivity that Robolectric reports.
 */
package com.common.tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A local web server for the download tests: each request waits for release(), then gets body. */
public class HeldServer implements AutoCloseable {
    public final AtomicInteger requests = new AtomicInteger();
    /**
     * A count of one means a single countDown frees every waiting handler, and later requests pass
     * straight through.
     */
    private final CountDownLatch released = new CountDownLatch(1);
    private final HttpServer server;

    public HeldServer(byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Handlers run on their own pooled threads. With the default executor, one held request
        // would block the dispatcher, and later requests would never be counted.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // The request is counted before it waits, so awaitRequests sees requests that are
            // still held.
            requests.incrementAndGet();
            try {
                // Waits ten seconds at most and then answers anyway.
                released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag set and still sends the body.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Reports wifi from the start, so code under test finds a network unless a test calls
        // network(false).
        network(true);
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Waits up to five seconds for the count of requests to reach count. */
    public void awaitRequests(int count) throws InterruptedException {
        // 500 rounds of 10 ms. If the count is never reached it returns silently, so callers must
        // check requests themselves.
        for (int i = 0; i < 500 && requests.get() < count; i++) {
            Thread.sleep(10);
        }
    }

    public void release() {
        released.countDown();
    }

    @Override
    public void close() {
        // Releasing first lets held handlers answer instead of waiting out their ten seconds, and
        // stop(0) does not wait for them.
        release();
        server.stop(0);
    }

    /** Runs the main looper for at least a second, so late download news can land, then until loader hides (six seconds at most). */
    public static void awaitHidden(View loader) throws InterruptedException {
        // The i < 100 term forces the first second regardless of the loader. For example, a loader
        // that is hidden after 0.3 s still gets the full second, and one hidden at 2 s stops the
        // loop near 2 s.
        for (int i = 0; i < 600 && (i < 100 || loader.getVisibility() != View.GONE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reports a wifi network, or none. */
    public static void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fresh capabilities have no transport, which reads as no network. Adding wifi makes it
        // read as a wifi network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
