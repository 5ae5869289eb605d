/*
 * Opens the home menu's "feedback" drawer entry in setUp and checks the sum-puzzle dialog that
 * guards it, then the feedback dialog behind it. answer reads the shown sum and tap enters digits
 * on the dialog's number pad. A wrong sum keeps the same dialog up, while a right one replaces it
 * with the feedback dialog, whose submit accepts the answers only when two are checked.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's "feedback" sits behind the sum puzzle and takes exactly two answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ChildLockFeedbackTest {

    /**
     * The puzzle dialog, kept so tests can compare it with whatever dialog is latest later on.
     */
    private Dialog lock;

    @Before
    public void openFeedbackFromDrawer() {
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        FirebaseAuth.getInstance().signInAnonymously();
        // Runs the sign-in's pending main-thread callbacks before the menu is built.
        shadowOf(Looper.getMainLooper()).idle();
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuDrawer.click(menu, "feedback");
        lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertEquals("We need your feedback", ((TextView) lock.findViewById(R.id.quiz_title)).getText().toString());
    }

    @Test
    public void wrongSumShakesAndRefuses() {
        int answer = answer();
        // Any wrong value serves. For example, a shown 3+4 gives 7 and taps "6", while a sum of 10
        // taps "11".
        tap(String.valueOf(answer == 10 ? 11 : answer - 1));

        // The refusal shows as an animation set on question_card, and the entered digits are
        // cleared.
        assertNotNull(lock.findViewById(R.id.question_card).getAnimation());
        assertEquals("", ((EditText) lock.findViewById(R.id.passcode)).getText().toString());
        // A second later the same dialog is still up and no other dialog has replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lock.isShowing());
        assertSame(lock, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackNeedsExactlyTwoAnswers() {
        tap(String.valueOf(answer()));
        // The feedback dialog replaces the puzzle only after main-looper time passes, so the test
        // advances one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lock.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertEquals("What does your child enjoy most?", ((TextView) feedback.findViewById(R.id.feedback_question_tv)).getText().toString());
        ListView answers = feedback.findViewById(R.id.answer_listview);
        View submit = feedback.findViewById(R.id.submit_button);

        // A null convertView makes the adapter build a new row, and clicking its checkbox checks
        // answer 0.
        View first = answers.getAdapter().getView(0, null, answers);
        first.findViewById(R.id.answer_checkbox).performClick();
        submit.performClick();
        assertEquals("Please select two options.", ShadowToast.getTextOfLatestToast());
        // the row, scrolled off and reused for another answer, shows that answer unchecked
        View reused = answers.getAdapter().getView(1, first, answers);
        assertFalse(((CheckedTextView) reused.findViewById(R.id.answer_checkbox)).isChecked());
        assertTrue(feedback.isShowing());

        // Checking a second answer, index 2, makes exactly two, so this submit succeeds.
        answers.getAdapter().getView(2, null, answers).findViewById(R.id.answer_checkbox).performClick();
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isShowing());
        // A successful submit also switches the improvement feedback off in Prefs.
        assertTrue(Prefs.isImprovementFeedbackDisabled());
    }

    private int answer() {
        // For example, "3+4=" loses its "=" and splits on a literal plus (escaped because + is a
        // regex operator) into "3" and "4", giving 7.
        String[] sum = ((TextView) lock.findViewById(R.id.text_number_name)).getText().toString().replace("=", "").split("\\+");
        return Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
    }

    private void tap(String digits) {
        GridView pad = lock.findViewById(R.id.number_grid);
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the char '7' into 7, used as both position and id, so the pad's
            // cell at position n is taken to hold digit n.
            pad.performItemClick(null, digit - '0', digit - '0');
        }
    }
}
