/*
 * Covers three cases with the summary screen: the no-data timeout on an empty history stream, a
 * day's summary arriving after that timeout, and whether a destroyed summary can be garbage
 * collected. Each test signs in anonymously, builds the summary and runs the main and worker
 * loopers. It then advances the main looper clock with idleFor to step across the 10 second wait.
 */
package com.fenralor.nugget.parent.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.model.DataItem;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.ProgressStats;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.time.Duration;

/**
 * Empty history: with nothing in the user's history stream the summary shows "no data"
 * once its 10 second wait is over, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryEmptyHistoryTest {

    /** The signed-in user stays for the next test, whose history must start empty. */
    @After
    public void emptyTheHistory() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();
        // removeValue deletes the whole stream node, including the entry pushed by the
        // slow-network test.
        FirebaseDatabase.getInstance().getReference(FirebaseUrls.firebaseHistoryStreamURI(uid)).removeValue();
    }

    @Test
    public void emptyHistoryShowsNoDataAfterTimeout() {
        FirebaseAuth.getInstance().signInAnonymously();
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.workerHandler.getLooper()).idle();
        // At nine seconds, one short of the wait, the progress bar must still show and no-data
        // must not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        View noData = activity.findViewById(R.id.no_data_available);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.summary_progress_bar).getVisibility());

        // The one further second reaches the 10 second mark: the progress bar goes, no-data shows
        // and the list is still empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.summary_progress_bar).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_summary)).getAdapter().getItemCount());
    }

    /** On a slow network the day's summary comes after the wait: the card shows and "no data" goes. */
    @Test
    public void aSummaryArrivingAfterTheWaitHidesNoData() {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.workerHandler.getLooper()).idle();
        // Ten seconds at once reach the end of the wait, so no-data is already showing before
        // anything is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View noData = activity.findViewById(R.id.no_data_available);
        assertEquals(View.VISIBLE, noData.getVisibility());

        ProgressStats day = new ProgressStats();
        day.setTitle("20261215");
        FirebaseDatabase.getInstance().getReference(FirebaseUrls.firebaseHistorySummaryURI(uid, "20261215")).setValue(day);
        FirebaseDatabase.getInstance().getReference(FirebaseUrls.firebaseHistoryStreamURI(uid)).push()
                .setValue(new DataItem("20261215", "history_summary"));
        // The late write reaches the activity through several hops between the loopers. Both are
        // idled repeatedly, and main once more at the end for the last result posted back.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(activity.workerHandler.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_summary)).getAdapter().getItemCount());
        assertEquals(View.GONE, noData.getVisibility());
    }

    /** A closed summary stops listening to the history stream, so it is not kept alive. */
    @Test
    public void aClosedSummaryIsLetGo() throws InterruptedException {
        FirebaseAuth.getInstance().signInAnonymously();
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller.get().workerHandler.getLooper()).idle();
        // Only a weak reference is kept, so the test itself does not hold the activity alive.
        WeakReference<SummaryActivity> closed = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        // The controller also holds the activity, so it is dropped before collection is tried.
        controller = null;
        // System.gc is only a request, so it is retried up to 20 times with 50 ms pauses, about
        // one second at most, and stops as soon as the reference is cleared.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
