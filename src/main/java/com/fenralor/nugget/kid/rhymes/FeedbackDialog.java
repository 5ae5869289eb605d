/*
 * Asks a question taken from remote config and offers selectable answers. Submit requires exactly
 * two selections and sends them to the Firebase database. show3 builds the window, requires a
 * current Firebase user with a non-empty a(), wires the submit and later buttons, fills the list,
 * then shows the dialog and records an analytics event. The adapter's click handler and the submit
 * handler share selectedCount, firstAnswer and secondAnswer on this instance. A database callback
 * with no error disables future unforced prompts through Prefs.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.SchoolAnswers;
import com.fenralor.nugget.model.StringUtils;

import java.util.Arrays;

public class FeedbackDialog {
    private static final String TAG = FeedbackDialog.class.getSimpleName();
    /**
     * selectedCount tracks how many of firstAnswer/secondAnswer are non-empty, and firstAnswer is
     * always filled before secondAnswer.
     */
    private int selectedCount = 0;
    private String firstAnswer = "";
    private String secondAnswer = "";
    TextView submitButton = null;

    public void show3(Activity activity) {
        if (activity == null) return;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.feedback_question_layout, null);
        Dialog dialog = createDialog(activity, contentView);
        // createDialog yields null when the dialog has no window.
        if (dialog == null) return;

        com.google.firebase.auth.j firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
        // Without a user, or with an empty a(), the method returns before any button is wired or
        // the dialog is shown.
        if (firebaseUser == null || !StringUtils.isNotEmpty(firebaseUser.a())) return;

        setupSubmit(contentView, activity, dialog, firebaseUser.a());
        setupLaterButton(contentView, dialog);
        populateAnswers(contentView, activity);
        dialog.show();

        AppManager.getInstance().getAnalyticsTracker().trackValue("user_feedback", "Shown");
    }

    private Dialog createDialog(Activity activity, View contentView) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window == null) {
            dialog = null;
        } else {
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(background);
            dialog.setContentView(contentView);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width is the display width times a fraction resource, and height is 85% of display
            // height, e.g. 1080 px gives 918.
            window.setLayout((int) (displayMetrics.widthPixels * activity.getResources().getFraction(R.fraction.feedback_question_dialog_size_percent, 1, 1)), (int) (displayMetrics.heightPixels * 0.85));
        }
        return dialog;
    }

    /**
     * The config string splits on ';' into the question followed by its answers. At least three
     * parts (a question plus two answers) are needed, and the first three must be non-empty, or
     * the header and list are left as inflated. Example: "Q;A;B;C" gives header Q and answers A, B
     * and C.
     */
    private void populateAnswers(View contentView, Activity activity) {
        String[] options = getAnswerOptions();
        if (options.length < 3) return;

        for (int i = 0; i < 3; i++) {
            String option = options[i];
            if (StringUtils.isEmpty(option)) {
                return;
            }
        }

        TextView ansHeader = (TextView) contentView.findViewById(R.id.feedback_question_tv);
        ListView answerList = (ListView) contentView.findViewById(R.id.answer_listview);

        ansHeader.setText(options[0]);
        String[] answers = Arrays.copyOfRange(options, 1, options.length);
        answerList.setAdapter(new AnswerAdapter(answers, activity));
    }

    private String[] getAnswerOptions() {
        // String.split drops trailing empty strings, so "Q;A;" yields only two parts and
        // populateAnswers gives up.
        return AppManager.getInstance().getRemoteConfig().getFeedbackQuestion().split(";");
    }

    private void setupSubmit(View contentView, final Activity activity, final Dialog dialog, final String answer) {
        submitButton = (TextView) contentView.findViewById(R.id.submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes and thanks the user right away, before the asynchronous
                // database callback reports success or failure.
                if (selectedCount == 2) {
                    saveFeedback(answer);
                    dialog.dismiss();
                    Toast.makeText(activity, "Thank You!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Please select two options.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void saveFeedback(String email) {
        final SchoolAnswers model = buildFeedbackModel();
        final String url = FirebaseUrls.firebaseImproveFeedbackUrl(email, false);
        com.google.firebase.database.g database = com.google.firebase.database.g.a();
        // A null databaseError in the callback marks improvement feedback disabled, which stops
        // the unforced path of showFeedbackDialog; any other outcome is only logged, so the prompt
        // can return.
        database.b(url).a(model, new com.google.firebase.database.e.a_2() {
            @Override
            public void a(com.google.firebase.database.c databaseError, com.google.firebase.database.e databaseReference) {
                if (databaseError == null) {
                    Prefs.markImprovementFeedbackDisabled();
                    ContentHelper.logInfo(TAG, "Saved improvement feedback " + url);
                } else {
                    ContentHelper.logError(TAG, "Failed to save user feedback ", databaseError.c());
                }
            }
        });

    }

    /**
     * Empty answers are left unset on the model. The timestamp is the stored server time, or the
     * current time when that stored value is 0.
     */
    private SchoolAnswers buildFeedbackModel() {
        SchoolAnswers feedback = new SchoolAnswers();
        feedback.setSchoolUid(Prefs.getSchoolUserUuid());
        if (StringUtils.isNotEmpty(firstAnswer)) {
            feedback.setAnswer1(firstAnswer);
        }

        if (StringUtils.isNotEmpty(secondAnswer)) {
            feedback.setAnswer2(secondAnswer);
        }

        long timestamp = Prefs.getServerLastTs();
        feedback.setModifiedTs(timestamp == 0 ? CatalogUtils.getCurrentTimestampMs() : timestamp);
        return feedback;
    }

    /**
     * Later only dismisses. Nothing is saved and Prefs are untouched, so the prompt may return
     * under showFeedbackDialog's rules.
     */
    private void setupLaterButton(View contentView, final Dialog dialog) {
        TextView laterButton = (TextView) contentView.findViewById(R.id.later_btn);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called when the second answer is picked, to signal that submit is now accepted.
     */
    private void highlightSubmit() {
        if (submitButton != null) {
            submitButton.setTextColor(Color.parseColor("#F42A5F"));
            submitButton.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Recycles row views through a holder stored in each view's tag.
     */
    private class AnswerAdapter extends BaseAdapter {
        private String answers[];
        private LayoutInflater inflater;

        AnswerAdapter(String[] answers, Activity activity) {
            this.answers = answers;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return answers.length;
        }

        @Override
        public Object getItem(int position) {
            return answers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AnswerHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.feedback_answer_single_item, null);
                holder = new AnswerHolder();
                holder.checkBox = (CheckedTextView) view.findViewById(R.id.answer_checkbox);
                view.setTag(holder);
            } else {
                holder = (AnswerHolder) view.getTag();
            }

            holder.checkBox.setText(answers[position]);
            // The checked state is recomputed from the shared answers on every bind, so a recycled
            // row never carries a stale check.
            holder.checkBox.setChecked(StringUtils.isNotEmpty(answers[position])
                    && (answers[position].equals(firstAnswer) || answers[position].equals(secondAnswer)));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkedTextView = ((CheckedTextView) v);
                    String value = checkedTextView.getText().toString();

                    // Matching is by text, so identical answer strings toggle together.
                    // Deselecting the first answer shifts the second into its place, e.g. first=A,
                    // second=B, then clicking A leaves first=B, second empty and a count of 1. A
                    // third pick while two are held does nothing.
                    if (StringUtils.isNotEmpty(firstAnswer) && firstAnswer.equals(value)) {
                        checkedTextView.setChecked(false);
                        selectedCount--;
                        firstAnswer = secondAnswer;
                        secondAnswer = "";
                    } else if (StringUtils.isNotEmpty(secondAnswer) && secondAnswer.equals(value)) {
                        checkedTextView.setChecked(false);
                        selectedCount--;
                        secondAnswer = "";
                    } else {
                        if (selectedCount < 2) {
                            checkedTextView.setChecked(true);
                            if (selectedCount == 0) {
                                firstAnswer = value;
                            }
                            if (selectedCount == 1) {
                                secondAnswer = value;
                                highlightSubmit();
                            }
                            selectedCount++;
                        }
                    }
                }
            });
            return view;
        }

        class AnswerHolder {
            CheckedTextView checkBox;
        }
    }
}
