/*
 * Drives the touch listener on MainActivity's history list with synthetic touch events. Each test
 * starts with air and buku saved, drags the first row, then checks both the list and History. A
 * long drag deletes a row and updates the empty-history hint. A short, slow or mostly vertical
 * move leaves both entries and returns the row to no offset.
 */
package org.dratavex.kbbi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.dratavex.kbbi.activity.MainActivity;
import org.dratavex.kbbi.app.History;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    private final History history = new History(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private ListView list;

    @Before
    public void launchWithHistory() {
        history.save("air", "<h3>air</h3>");
        history.save("buku", "<h3>buku</h3>");
        main = SearchTest.launch().get();
        list = main.findViewById(R.id.list_view);
    }

    /** Drags row 0 from x=10 by dx, moving dy down, over the given milliseconds, then lets go. */
    private void drag(float dx, float dy, long millis) {
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // All events share one down time, and the move times are spread evenly, e.g. millis 200
        // gives moves at 50, 100, 150 and 200 ms, which sets the speed the listener measures.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * step / 4,
                    MotionEvent.ACTION_MOVE, 10 + dx * step / 4, y + dy * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP,
                10 + dx, y + dy, 0));
        // One simulated second outlasts the slide animation, so its end action and the dismiss
        // callback run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipedRowsLeaveHistoryAndTheList() {
        // 0.8 of the width passes the half-width mark, so row 0, air, slides right and is deleted,
        // and buku moves to position 0.
        drag(list.getWidth() * 0.8f, 0, 200);
        assertEquals(1, list.getCount());
        assertEquals("buku", list.getItemAtPosition(0));
        assertEquals(1, history.getEntries().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_history).getVisibility());

        // The leftward drag removes the last row, and the empty-history hint shows again.
        drag(-list.getWidth() * 0.8f, 0, 200);
        assertEquals(0, list.getCount());
        assertEquals(0, history.getEntries().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_history).getVisibility());
    }

    @Test
    public void shortOrVerticalMovesDeleteNothing() {
        // A drag of 0.3 of the width stays under half the width, and spreading it over 2 s makes
        // it slow.
        drag(list.getWidth() * 0.3f, 0, 2000);
        // 40 px sideways against 60 px down is more vertical than horizontal, so no swipe starts
        // and the list keeps the gesture.
        drag(40, 60, 200);
        assertEquals(2, list.getCount());
        assertEquals(2, history.getEntries().size());
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
    }
}
