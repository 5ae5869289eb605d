/*
 * Shows a fixed set of yes/no feedback questions and writes the chosen answers to Firebase for the
 * current user. onActivityCreated fills the questions list and inflates, for each question, a row
 * and a one-pixel separator into the container that onCreateView binds. Each row's radio group
 * records its answer in responses, keyed by the question text. The send button checks that
 * something was answered, that a user with a non-empty uid exists and that the path and reference
 * are usable. It then writes one record per answered question and closes through
 * homeActivity.onQuestDismissed.
 */
package com.fenralor.nugget.kid.activities;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.Question2;
import com.fenralor.nugget.model.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFeedbackFragment extends Fragment {

    private static final String TAG = QuestionFeedbackFragment.class.getSimpleName();
    private AppManager appManager;
    /**
     * Set by a cast in onActivityCreated, so a host of any other type fails there with
     * ClassCastException.
     */
    private HomeActivity homeActivity;
    /**
     * Set by the first yes or no choice; while it is false, send only shows a toast and writes
     * nothing.
     */
    private boolean hasAnswered;

    private List<String> questions;
    /**
     * One entry per answered question. A later choice on the same row replaces the earlier one, so
     * at most one answer per question is sent, and unanswered questions are not written.
     */
    private Map<String, String> responses;

    @BindView(R.id.feedback_question_linear_layout)
    LinearLayout feedbackQuestionLinearLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AppManager.getInstance();
        hasAnswered = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();

        questions = new ArrayList<>();
        responses = new HashMap<>();

        // Rows go into feedbackQuestionLinearLayout, which onCreateView binds only in landscape,
        // so no rows are added otherwise.
        loadQuestions();
        // onCreateView binds the container only in landscape; otherwise it stays null and no rows
        // are added.
        if (feedbackQuestionLinearLayout != null) {
            for (final String question : questions) {
                // For each question, a new row is inflated
                addQuestionView(question);
            }
        }

    }

    private void addQuestionView(final String question) {

        LayoutInflater inflater = LayoutInflater.from(homeActivity);
        // attachToRoot is false: the row gets layout params from the container but is only added
        // below, after its listener has been set.
        View rowView = inflater.inflate(R.layout.feedback_question, feedbackQuestionLinearLayout, false);

        // One pixel high separator line to display after the question row
        View emptyLine = new View(homeActivity);
        // A height of 1 is in pixels, not dp, so the line stays one physical pixel on every screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, 1);
        emptyLine.setLayoutParams(layoutParams);
        emptyLine.setBackgroundColor(ContextCompat.getColor(homeActivity, R.color.card_expand_title_color));

        TextView questionItem = (TextView) rowView.findViewById(R.id.question_text_view);
        RadioGroup feedbackResponse = (RadioGroup) rowView.findViewById(R.id.feedback_answer_radio_group);

        feedbackResponse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as -1 when the check is cleared, is ignored and leaves
                // hasAnswered and responses unchanged.
                if (checkedId == R.id.yes_button) {
                    hasAnswered = true;
                    responses.put(question, "YES");
                } else if (checkedId == R.id.no_button) {
                    hasAnswered = true;
                    responses.put(question, "NO");
                }
            }
        });

        // Line will appear below every Question entrance
        // Add Question and line to feedbackQuestionLinearLayout
        questionItem.setText(question);


        // The row is added before its separator, so every question, the last included, is followed
        // by a line.
        feedbackQuestionLinearLayout.addView(rowView);
        feedbackQuestionLinearLayout.addView(emptyLine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In portrait null is returned, so the fragment has no view, feedbackQuestionLinearLayout
        // stays null and the visit is not logged.
        View rootView = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(R.layout.feeback_question_fragment, container, false);
            ButterKnife.bind(this, rootView);
            appManager.logEvent("YN_Feedback_Visted", null);
        }
        return rootView;
    }

    private void loadQuestions() {
        // The order of these adds is the order in which the rows are shown.
        questions.add("Is it valuable to get handpicked, new content everyday?");
        questions.add("Is the content discovered on this app enjoyable and suitable?");
        questions.add("Is the design of the app delightful for your children?");
        questions.add("Is the app crashing or causing any issues?");
    }

    @OnClick
    void sendFeedbackQuestionResponse() {
        // check whether any question was answered and display appropriate Toast
        if (!hasAnswered) {
            Toast.makeText(homeActivity, R.string.toast_message_on_not_answering_any_question_for_feedback,
                    Toast
                            .LENGTH_LONG).show();
        } else {
            FirebaseUser firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
            // The user check and the uid check each show the error toast and leave the fragment
            // open without writing.
            if (firebaseUser == null) {
                Log.w(TAG, "firebaseuser is null");
                Toast.makeText(homeActivity, R.string.toast_error_message_on_getting_feedback, Toast.LENGTH_LONG)
                        .show();
            } else {
                String uid = firebaseUser.a();
                if (StringUtils.isEmpty(uid)) {
                    Log.w(TAG, "Empty User ID");
                    Toast.makeText(homeActivity, R.string.toast_error_message_on_getting_feedback, Toast
                            .LENGTH_LONG).show();

                } else {
                    // Write each response to Firebase
                    for (String q : responses.keySet()) {
                        String r = responses.get(q);
                        Question2 question2 = new Question2(q, r);
                        // The path depends only on "YN" and uid, not on the question, so every
                        // response goes to the same path; if it is empty, the method returns
                        // before any write and without closing.
                        String firebaseDatabaseUri = FirebaseUrls.firebaseUserResponseUri("YN", uid);
                        if (StringUtils.isEmpty(firebaseDatabaseUri)) {
                            Log.w(TAG, "Empty userResponseUri");
                            Toast.makeText(homeActivity, R.string.toast_error_message_on_getting_feedback, Toast
                                    .LENGTH_LONG).show();
                            return;
                        }
                        DatabaseReference databaseReference = FirebaseDatabase.a().b(firebaseDatabaseUri).a();
                        // A null reference returns on the first iteration, before anything is
                        // written, and skips closing.
                        if (databaseReference == null) {
                            Log.w(TAG, "databaseReference is null");
                            Toast.makeText(homeActivity, R.string.toast_error_message_on_getting_feedback, Toast
                                    .LENGTH_LONG).show();
                            return;
                        }
                        FirebaseSaver.writeValue(databaseReference, question2, "feedback");
                    }
                    // Reached only after the loop has finished; closeFeedbackQuestionFragment then
                    // also logs its close event, so a successful send logs both events.
                    appManager.logEvent("YN_Feedback_Send_Button_Clicked", null);
                    closeFeedbackQuestionFragment();
                }

            }
        }
    }

    @OnClick
    void closeFeedbackQuestionFragment() {
        appManager.logEvent("YN_Feedback_Close_Button_Clicked", null);
        homeActivity.onQuestDismissed();
    }
}
