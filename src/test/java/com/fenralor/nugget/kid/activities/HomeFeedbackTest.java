/*
 * Checks the two feedback forms HomeActivity shows over the stream, driven by Remote Config
 * defaults. One activity is kept across several pause and resume cycles, and the check runs on
 * resume. The text answer is saved under the user's response path and closes the form. The same
 * session number then shows nothing again, and a higher session number with type "YN" brings up
 * the yes/no questions. Each step idles the main looper so posted work and database writes finish
 * before the asserts.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;
import com.fenralor.nugget.model.FirebaseUrls;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The Remote Config feedback. From the session `feedback_session_number`, HomeActivity shows
 * the text feedback ("QA") or the yes/no questions ("YN") once, over the stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeFeedbackTest {

    /**
     * Sets the feedback values as Remote Config defaults, which apply when nothing is fetched, and
     * moves the stored session number to the same value so the current session is the one the
     * config names.
     */
    static void setFeedbackConfig(String type, int sessionNumber) {
        Map<String, Object> values = new HashMap<>();
        values.put("feedback_type", type);
        values.put("feedback_session_number", sessionNumber);
        // The question text is split on semicolons, and its first part is the question the text
        // form shows.
        values.put("feedback_question", "What does your child like most?;Games;Rhymes;Books");
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        Prefs.setSessionNumber(sessionNumber);
    }

    @Test
    public void qaShowsTheTextFeedbackThatSavesTheAnswerAndYnLaterShowsTheQuestions() throws Exception {
        // a returning user (the swipe tour is done) in the session the console names
        Prefs.setOnBoardingStep(OnBoardingStep.SWIPE);
        setFeedbackConfig("QA", 3);
        // setup runs create, start and resume, but sign-in is asynchronous, so waitFor blocks
        // until the "winky" profile is set.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        HomeStreamTest.waitFor(() -> "winky".equals(Prefs.getProfileId()));
        // the user comes back to the screen once signed in
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_holder) instanceof TextFeedbackFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());
        assertEquals("What does your child like most?",
                ((TextView) activity.findViewById(R.id.text_feedback_fragment_question)).getText().toString());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("  The games  ");
        activity.findViewById(R.id.text_feedback_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Responses sit under the feedback type and the signed-in uid; one send must add exactly
        // one child.
        Map<?, ?> responses = (Map<?, ?>) StoredValue.read(FirebaseUrls.firebaseUserResponseUri("QA", uid));
        assertEquals(1, responses.size());
        Map<?, ?> answer = (Map<?, ?>) responses.values().iterator().next();
        assertEquals("What does your child like most?", answer.get("question"));
        assertEquals("The games", answer.get("answer"));
        // the feedback closes and the stream is back
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_holder));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());

        // shown once per console session number: resuming again shows nothing
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_holder));

        // a later console session asks the yes/no questions
        setFeedbackConfig("YN", 4);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_holder) instanceof QuestionFeedbackFragment);
        // The yes/no form is expected to build 8 rows in its question list.
        assertEquals(8, ((android.view.ViewGroup) activity.findViewById(R.id.feedback_question_linear_layout)).getChildCount());
    }
}
