/*
 * Tests CommonUtils.downloadAndSave and findFileUri against a local HTTP server that serves five
 * fixed bytes at /pic.png. Files are saved into the app's private "grid" directory. The download
 * helper starts a download, then runs the main looper until the listener reports a URI or about
 * two seconds pass, and returns null if nothing was reported. The tests cover success, a 404
 * answer and a final name that is already taken by a directory.
 */
package com.common.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private static final byte[] PICTURE = {1, 2, 3, 4, 5};
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Contexts match by path prefix, so /missing.png finds no handler and the server answers
        // 404.
        server.createContext("/pic.png", exchange -> {
            // The exact length is declared before the body is written, and close ends the
            // response.
            exchange.sendResponseHeaders(200, PICTURE.length);
            exchange.getResponseBody().write(PICTURE);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // With a delay of 0, the server stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private String download(String url) throws Exception {
        AtomicReference<String> ready = new AtomicReference<>();
        CommonUtils.downloadAndSave(RuntimeEnvironment.getApplication(), url, "grid", "pic.png", ready::set);
        // 100 rounds of 20 ms, about two seconds. Each round runs the main looper, so a listener
        // call posted there can run and set ready.
        for (int i = 0; i < 100 && ready.get() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return ready.get();
    }

    /** The listener hears of the file under its final name, after the download has completed. */
    @Test
    public void downloadIsReadyUnderItsFinalName() throws Exception {
        String uri = download(base + "/pic.png");
        File file = new File(RuntimeEnvironment.getApplication().getDir("grid", Context.MODE_PRIVATE), "pic.png");
        assertEquals("file://" + file.getAbsolutePath(), uri);
        assertArrayEquals(PICTURE, Files.readAllBytes(file.toPath()));
        assertEquals(uri, CommonUtils.findFileUri(RuntimeEnvironment.getApplication(), "grid", "pic.png"));
    }

    /** A failed download tells nobody and leaves no file behind. */
    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        assertNull(download(base + "/missing.png"));
        File dir = RuntimeEnvironment.getApplication().getDir("grid", Context.MODE_PRIVATE);
        // An empty directory means that no partial or temporary file was left behind.
        assertEquals(0, dir.list().length);
        assertNull(CommonUtils.findFileUri(RuntimeEnvironment.getApplication(), "grid", "pic.png"));
    }

    /** A download whose file cannot take its final name is not reported as ready. */
    @Test
    public void downloadThatCannotTakeItsNameIsNotReady() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir("grid", Context.MODE_PRIVATE);
        // A non-empty directory named pic.png blocks that name, because a file can be neither
        // renamed onto it nor written in its place.
        new File(dir, "pic.png/taken").mkdirs();
        assertNull(download(base + "/pic.png"));
    }
}
