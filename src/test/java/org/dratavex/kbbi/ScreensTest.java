/*
 * Robolectric tests of the screens that need no server. They cover the main screen's toolbar and
 * empty history, and the order in which back closes the drawer, then the search view, then asks to
 * exit. They also cover the drawer menu, the about list with its intents, and the result WebView.
 * Started intents, dialogs and loaded HTML are read from Robolectric shadows. Main-looper work is
 * run by hand, by idle() for work posted by clicks and by settle() for drawer animations.
 */
package org.dratavex.kbbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.dratavex.kbbi.activity.AboutActivity;
import org.dratavex.kbbi.activity.HelpActivity;
import org.dratavex.kbbi.activity.MainActivity;
import org.dratavex.kbbi.activity.ResultActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs every task already queued on the main looper, such as work a dialog button click posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end, which Robolectric, drawing no frames, leaves to the test. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms make one simulated second, each followed by computeScroll to
        // advance the drawer's scroller.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void assertBackFinishes(Activity activity) {
        activity.findViewById(R.id.ibtn_back).performClick();
        // isFinishing turns true as soon as finish() is called, so no looper idling is needed.
        assertTrue(activity.isFinishing());
    }

    private static String loadedHtml(Activity result) {
        // The WebView draws nothing here; its shadow records the data of the last
        // loadDataWithBaseURL call.
        return shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void launcherOpensTheMainScreen() {
        MainActivity main = SearchTest.launch().get();
        assertNotNull(main.getSupportActionBar());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        // With no saved history the hint text shows and the list is invisible, not gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_history).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void backKeyClosesTheDrawerThenTheSearchViewThenAsksToExit() {
        MainActivity main = SearchTest.launch().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        SearchView searchView = main.findViewById(R.id.search_view);
        // Opening without animation leaves the drawer fully open at once, so the first back press
        // has something to close.
        drawer.openDrawer(Gravity.START, false);
        searchView.setIconified(false);

        // The first press closes only the drawer, and the search view stays expanded; the close
        // animates, so settle runs it before the check.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(searchView.isIconified());

        // The second press iconifies the search view and shows no dialog yet.
        main.onBackPressed();
        assertTrue(searchView.isIconified());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anda yakin ingin keluar?", shadowOf(dialog).getTitle());
        // The negative answer dismisses the dialog and leaves the activity running; the positive
        // answer below finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = SearchTest.launch().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);

        drawer.openDrawer(Gravity.START, false);
        // Choosing the item for the current screen only closes the drawer and starts nothing.
        nav.getMenu().performIdentifierAction(R.id.nav_main, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(shadowOf(main).getNextStartedActivity());

        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The layout's root is the first child of android.R.id.content, and its second child holds
        // the help text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) screen.getChildAt(1)).getText().toString());
        assertBackFinishes(help);

        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aboutListsItsRowsAndOpensTheLinks() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView rows = about.findViewById(R.id.lv_about);
        // There are four rows, and the first shows the installed package's versionName under the
        // DETAIL key.
        assertEquals(4, rows.getCount());
        assertEquals(about.getPackageManager().getPackageInfo("org.dratavex.kbbi", 0).versionName,
                ((Map<String, String>) rows.getItemAtPosition(0)).get("DETAIL"));

        shadowOf(rows).performItemClick(1);
        Intent website = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse("http://dev.example"), website.getData());
        shadowOf(rows).performItemClick(2);
        assertEquals(Uri.parse("market://search?q=pub:SampleDev"),
                shadowOf(about).getNextStartedActivity().getData());
        // From here, startActivity throws when no activity resolves the intent, so the third click
        // passes only if the about screen handles a missing store app without letting the
        // exception escape.
        shadowOf(about.getApplication()).checkActivities(true); // no store app
        shadowOf(rows).performItemClick(2);
        assertBackFinishes(about);
    }

    @Test
    public void resultShowsItsHtmlAndTitle() {
        Intent intent = new Intent().putExtra("result", "<h3>air</h3>").putExtra("title", "air");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("<h3>air</h3>", loadedHtml(result));
        assertEquals("air", ((TextView) result.findViewById(R.id.tv_tittle)).getText().toString());
        assertBackFinishes(result);

        // Without extras the screen still loads a page, one containing the not-found line.
        ResultActivity empty = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertTrue(loadedHtml(empty).contains("Entri tidak ditemukan."));
    }
}
