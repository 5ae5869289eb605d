/*
 * Shows a feedback question from the remote config and sends the typed answer to the signed-in
 * user's Firebase response path. onCreate reads the question, and onActivityCreated keeps the
 * hosting activity that the toasts and dismissal use. onCreateView binds the views only in
 * landscape. Sending checks the answer and the user, writes the answer, logs the event, then takes
 * the same close path as the close button, which hands dismissal to HomeActivity.
 */
package com.fenralor.nugget.kid.activities;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Shows the remote feedback question with a free-text answer and writes the answer to Firebase
 * when sent.
 */
public class TextFeedbackFragment extends Fragment {

    private static final String TAG = TextFeedbackFragment.class.getSimpleName();
    private AppManager appManager;
    private HomeActivity homeActivity;
    private String question;

    @BindView(R.id.feedback_content)
    EditText feedbackContent;

    @BindView(R.id.text_feedback_fragment_question)
    TextView textFeedbackFragmentQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AppManager.getInstance();
        // Keeps only the text before the first semicolon, or the whole string when there is none;
        // for example "a;b" gives "a".
        question = appManager.getRemoteConfig().getFeedbackQuestion().split(";")[0];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the fragment to be hosted by HomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only landscape inflates a view, binds the fields and logs the visit; in any other
        // orientation null is returned and the bound fields stay unset.
        View rootView = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(R.layout.text_feedback_fragment, container, false);
            ButterKnife.bind(this, rootView);
            textFeedbackFragmentQuestion.setText(question);
            appManager.logEvent("QA_Feedback_Visited", null);
        }
        return rootView;
    }

    @OnClick(R.id.text_feedback_send_button)
    void sendFeedback() {
        // Trimming makes a whitespace-only answer count as empty.
        String answer = feedbackContent.getText().toString().trim();
        // An empty answer is not sent; the fragment stays open and prompts.
        if (StringUtils.isEmpty(answer)) {
            Toast.makeText(homeActivity, R.string.toast_message_on_not_answering_any_question_for_feedback,
                    Toast.LENGTH_LONG).show();
            return;
        }
        FirebaseUser firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
        String uid = firebaseUser == null ? null : firebaseUser.getUid();
        // A missing user or an empty uid leaves the URI null, so the error toast shows and nothing
        // is written.
        String firebaseDatabaseUri = StringUtils.isEmpty(uid) ? null : FirebaseUrls.firebaseUserResponseUri("QA", uid);
        if (StringUtils.isEmpty(firebaseDatabaseUri)) {
            Log.w(TAG, "No user or userResponseUri");
            Toast.makeText(homeActivity, R.string.toast_error_message_on_getting_feedback, Toast.LENGTH_LONG).show();
            return;
        }
        // One new child per answer, as the yes/no feedback writes it.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().b(firebaseDatabaseUri).a();
        // The stored record pairs the question shown with the trimmed answer.
        FirebaseSaver.writeValue(databaseReference, new Question2(question, answer), "feedback");
        appManager.logEvent("QA_Feedback_Send_Button_Clicked", null);
        // Closing logs its own close event, as in the yes/no feedback.
        closeTextFeedbackFragment();
    }

    @OnClick(R.id.text_feedback_close_button)
    void closeTextFeedbackFragment() {
        // Also reached after a successful send, so a send logs both the send event and this close
        // event.
        appManager.logEvent("QA_Feedback_Close_Button_Clicked", null);
        homeActivity.onFeedbackDismissed();
    }
}
