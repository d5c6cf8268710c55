/*
 * Search tests run end to end against a loopback HTTP server from DictionaryServer, whose replies
 * MainActivity receives through Volley worker threads. Replies are delivered on the main looper,
 * so await sleeps and idles it until the expected intent or toast appears. Each test checks what
 * reaches the ResultActivity intent's extras, what History stores and what the main screen's
 * history list shows.
 */
package org.dratavex.kbbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.dratavex.kbbi.activity.MainActivity;
import org.dratavex.kbbi.app.Config;
import org.dratavex.kbbi.app.History;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * History opens the same preferences file as the app, so the test sees what MainActivity
     * saved.
     */
    private final History history = new History(RuntimeEnvironment.getApplication());
    private HttpServer server;

    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.dratavex.kbbi");
        // setup() takes the activity through create, start and resume, so the screen is ready when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @After
    public void stopServer() {
        // Null in tests that never start the server; stop(0) waits for no open exchange and frees
        // the port for the next test.
        if (server != null) {
            server.stop(0);
        }
    }

    private ActivityController<MainActivity> serveAndLaunch() throws Exception {
        // kbbi.server must name a loopback URL with an explicit port; for a URL without one
        // getPort returns -1 and binding fails.
        server = DictionaryServer.start(URI.create(Config.URL_SERVER).getPort());
        return launch();
    }

    private static void search(MainActivity main, String term) {
        ((EditText) main.findViewById(R.id.et_search)).setText(term);
        main.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, running main-looper tasks between
     * sleeps; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent awaitResult(MainActivity main) throws InterruptedException {
        // peek leaves the intent queued, so the next call can still take it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals("org.dratavex.kbbi.activity.ResultActivity", result.getComponent().getClassName());
        return result;
    }

    /**
     * Counts live Volley network threads; an unchanged count after a second search means no new
     * request queue was started.
     */
    private static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void buttonSearchShowsSavesAndListsTheEntries() throws Exception {
        ActivityController<MainActivity> controller = serveAndLaunch();
        // The spaces around the term are trimmed before it is used for the request, the title and
        // the history key.
        search(controller.get(), "  bisa ");

        Intent result = awaitResult(controller.get());
        // Each entry line of the page loses its hr and newline and has its h2 turned into h3, and
        // the two bisa entries are joined with the page frame cut away.
        String html = "<h3>bisa</h3><ol><li>zat racun yang dapat menyebabkan luka</li></ol>"
                + "<h3>bisa</h3><ol><li>mampu; dapat</li></ol>";
        assertEquals(html, result.getStringExtra("result"));
        assertEquals("bisa", result.getStringExtra("title"));
        assertEquals(html, history.get("bisa"));

        long workers = volleyWorkers();
        search(controller.get(), "air");
        assertEquals("air", awaitResult(controller.get()).getStringExtra("title"));
        assertEquals(workers, volleyWorkers()); // later searches reuse the queue

        // After resume the list shows both saved terms, and in sorted order air comes before bisa.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        assertEquals("bisa", list.getItemAtPosition(1));
    }

    @Test
    public void searchViewSubmitSendsTheWholeTerm() throws Exception {
        MainActivity main = serveAndLaunch().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(" kata dasar ", true);

        Intent result = awaitResult(main);
        assertEquals("kata dasar", result.getStringExtra("title"));
        assertTrue(result.getStringExtra("result").startsWith("<h3>kata dasar</h3>"));
        assertTrue(history.getEntries().containsKey("kata dasar"));
    }

    @Test
    public void unknownTermSavesTheNotFoundLine() throws Exception {
        MainActivity main = serveAndLaunch().get();
        search(main, "zzz");
        // The not-found line alone becomes the result and is saved like any found entry.
        assertEquals("<h4>Entri tidak ditemukan.</h4>", awaitResult(main).getStringExtra("result"));
        assertEquals("<h4>Entri tidak ditemukan.</h4>", history.get("zzz"));
    }

    @Test
    public void unreachableServerShowsAToastAndSavesNothing() throws Exception {
        // No server is started, so the request to Config.URL_SERVER fails and the error path runs.
        MainActivity main = launch().get();
        search(main, "air");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot send request to server!", ShadowToast.getTextOfLatestToast());
        // On failure the progress bar is hidden again, and nothing is saved or opened.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(history.getEntries().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savedTermsAreListedSortedAndReopenWithoutARequest() {
        history.save("rumah", "<h3>rumah</h3>");
        history.save("Air", "<h3>Air</h3>");
        history.save("buku", "<h3>buku</h3>");
        // The first launch is discarded; the second shows that a new activity reads the saved
        // terms again.
        launch();
        MainActivity main = launch().get(); // a restart keeps them

        ListView list = main.findViewById(R.id.list_view);
        assertEquals(3, list.getCount());
        assertEquals("Air", list.getItemAtPosition(0));
        assertEquals("rumah", list.getItemAtPosition(2));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_history).getVisibility());

        // Position 1 is buku, between Air and rumah, and it opens from History with no server
        // running.
        shadowOf(list).performItemClick(1);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals("<h3>buku</h3>", result.getStringExtra("result"));
        assertEquals("buku", result.getStringExtra("title"));
    }
}
