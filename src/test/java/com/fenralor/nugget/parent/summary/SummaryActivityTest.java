/*
 * Seeds the database for an anonymous user with a profile, one day's progress stats, a linked
 * question record with its video, and a history stream naming those two items. It then builds the
 * summary activity and checks what it shows. The activity fetches on its own worker looper and
 * posts results back to main, so idle runs both loopers in turn. The list is measured and laid out
 * by hand before its view holders are read, and the read-more and feedback buttons are checked
 * through the intents they start.
 */
package com.fenralor.nugget.parent.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.model.DataItem;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.LinkedSpecialInfo;
import com.fenralor.nugget.model.ProgressStats;
import com.fenralor.nugget.model.Question;
import com.fenralor.nugget.model.UserProfile2;
import com.fenralor.nugget.model.Video;
import com.fenralor.nugget.model.ViewStats;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Parent summary: the toolbar shows the child's avatar and age, the list shows the
 * user's history stream in order (a daily summary card, then a question card), and the feedback
 * button composes the e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    @Test
    public void showsChildAndHistoryInOrderAndComposesFeedback() {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();
        int age = 6;
        // The birth year is derived from the current year, so the toolbar reads "6 years" whenever
        // the test runs.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - age;
        set(FirebaseUrls.firebaseUserURI(uid, DataType2.USER_PROFILE),
                new UserProfile2(uid, "parent@mail.example", "Parent", "angularboy5-7yr", birthYear, true, "device"));

        // Times are in milliseconds: 180000 learn ms is 3 minutes and 60000 fun ms is 1 minute.
        // With counts 3 and 1 these give "3 titles", "3 mins", "1 title" and "1 min" below; a
        // count of one takes the singular.
        ProgressStats day = new ProgressStats();
        day.setTitle("20261215");
        day.setLearnTotalNumViewed(3);
        day.setLearnTotalTimeViewed(180000);
        day.setFunTotalNumViewed(1);
        day.setFunTotalTimeViewed(60000);
        // The category keys decide which tiles appear, with one tile per key.
        HashMap<String, ViewStats> learn = new HashMap<>();
        learn.put("numbers", new ViewStats(DataType2.LEARN_VIDEOS, 60000));
        learn.put("science", new ViewStats(DataType2.LEARN_VIDEOS, 60000));
        learn.put("space", new ViewStats(DataType2.LEARN_VIDEOS, 60000));
        day.setListOfLearnCategories(learn);
        HashMap<String, ViewStats> fun = new HashMap<>();
        fun.put("funny", new ViewStats(DataType2.FUN_VIDEOS, 60000));
        day.setListOfFunCategories(fun);
        set(FirebaseUrls.firebaseHistorySummaryURI(uid, "20261215"), day);

        // The special info uses the same id as the video record, and its last argument is the url
        // the read-more button opens.
        LinkedSpecialInfo info = new LinkedSpecialInfo("sky", "sky", "learn_videos", "https://read.example/sky");
        info.setTitle("Why is the sky blue?");
        info.setSimpleQn(new Question("What colour is the sky?"));
        info.setAdvancedQn(new Question("Why does blue light scatter more?"));
        set(FirebaseUrls.firebaseSpecialInfoURI("sky"), info);
        Video video = new Video();
        video.setTitle("The sky");
        video.setDefaultImage("sky_blue");
        set(FirebaseUrls.firebaseDataURI("sky", DataType2.LEARN_VIDEOS), video);

        DatabaseReference stream = FirebaseDatabase.getInstance()
                .getReference(FirebaseUrls.firebaseHistoryStreamURI(uid));
        // Firebase push keys sort in creation order, so the summary entry comes before the video
        // entry, and the list shows them in that order.
        stream.push().setValue(new DataItem("20261215", "history_summary"));
        stream.push().setValue(new DataItem("sky", "learn_videos"));
        // Passing null idles only the main looper, since no activity exists yet.
        idle(null);

        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // Fetches hop between the worker and main loopers several times, so the idle is repeated
        // until both list items have loaded.
        for (int i = 0; i < 8; i++) {
            idle(activity);
        }

        assertEquals(age + " years", ((TextView) activity.findViewById(R.id.kid_name_toolbar)).getText().toString());
        ImageView avatar = activity.findViewById(R.id.kid_image_toolbar);
        assertEquals(R.drawable.boy, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        RecyclerView list = activity.findViewById(R.id.recycler_view_summary);
        // A RecyclerView creates view holders only during layout. The list is therefore given an
        // exact 1000 by 4000 size, tall enough for both cards, before holders are looked up by
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        View summary = list.findViewHolderForAdapterPosition(0).itemView;
        // The date header is formatted from the stats title as day, month name and weekday.
        assertEquals("15 December Tue", text(summary, R.id.text_summary_date));
        assertEquals("3 titles", text(summary, R.id.learn_title_count));
        assertEquals("3 mins", text(summary, R.id.learn_time));
        assertEquals("1 title", text(summary, R.id.fun_title_count));
        assertEquals("1 min", text(summary, R.id.fun_time));
        ViewGroup learnRows = summary.findViewById(R.id.learning_item);
        // Three learn categories at two tiles per row fill two rows, so the learn container has
        // two children.
        assertEquals("three tiles, two per row", 2, learnRows.getChildCount());
        // Category keys show as upper-case tile titles, and the numbers key is shown as MATHS.
        assertEquals(set("MATHS", "SCIENCE", "SPACE"), tileTitles(learnRows));
        assertEquals(set("FUNNY"), tileTitles(summary.findViewById(R.id.fun_item)));

        View question = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Why is the sky blue?", text(question, R.id.question_title));
        assertEquals("What colour is the sky?", text(question, R.id.first_question_text));
        assertEquals("Why does blue light scatter more?", text(question, R.id.second_question_text));
        View readMore = question.findViewById(R.id.button_read_more);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        readMore.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://read.example/sky", browse.getDataString());
        // With items loaded, the no-data message must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_available).getVisibility());

        activity.findViewById(R.id.feedback_button).performClick();
        // Feedback starts a chooser wrapping a SENDTO intent. The mail intent is taken from the
        // chooser's EXTRA_INTENT and must carry a mailto address and the subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@publisher.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Your FeedBack About Nugget", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Writes a value at a database path. Overload resolution picks this method over the varargs
     * set for any two-argument call, including two Strings, so such a call writes to the database
     * instead of building a set.
     */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Gathers the texts of all item_title views anywhere under the container into a set, so order
     * and duplicates are ignored.
     */
    private static Set<String> tileTitles(View container) {
        Set<String> titles = new HashSet<>();
        collect(container, titles);
        return titles;
    }

    private static void collect(View view, Set<String> titles) {
        // A matching view is cast to TextView and not searched further; any other view group is
        // searched child by child, depth first.
        if (view.getId() == R.id.item_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    private static Set<String> set(String... values) {
        Set<String> s = new HashSet<>();
        for (String v : values) {
            s.add(v);
        }
        return s;
    }

    /** Runs the main looper, then the summary's fetch thread, whose results come back to main. */
    private static void idle(SummaryActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // A null activity skips the worker looper, which lets the same helper idle before the
        // activity exists.
        if (activity != null) {
            shadowOf(activity.workerHandler.getLooper()).idle();
            // A second main idle is needed because the worker's results are posted back to main
            // and would otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
