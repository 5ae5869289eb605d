/*
 * Asks the signed-in user to rate the app and records the result in the Firebase Realtime
 * Database. show builds a sized dialog with a star bar and "don't ask" and "later" buttons. After
 * a short delay, a rating of 4 or more is saved and the store page opens, while a lower rating
 * replaces the dialog with a free-text feedback dialog. The feedbackSent flag limits each instance
 * to one database write, and a successful write disables future prompts.
 */
package com.fenralor.nugget.kid.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.Feedback;

public class RatingDialog {
    public static final String tag = RatingDialog.class.getSimpleName();

    /**
     * Set by the first saveFeedback call on this instance. Later calls are skipped, including the
     * submitRating that the feedback dialog's dismiss listener runs after a submit.
     */
    private boolean feedbackSent = false;

    /**
     * Returns false without showing anything when the activity is null, the prompt is disabled, no
     * window is available, or the Firebase user check fails; returns true once the dialog is
     * shown. With a null handler, star changes are ignored.
     */
    public boolean show(final Activity ac, final Handler handler){
        if(ac == null || Prefs.isRatingDiagDisabled()) return false;

        LayoutInflater inflater = LayoutInflater.from(ac);
        View dialogContainer = inflater.inflate(R.layout.rating_dialog_layout, null);

        final Dialog diag = createDialog(ac, dialogContainer);
        if(diag == null) return false;

        final FirebaseUser user = FirebaseUserDataSaver.getCurrentFirebaseUser();
        if(user == null || !StringUtils.isNotEmpty(user.a())) {
            return false;
        }

        bindRatingBar(user.a(), dialogContainer, ac, diag, handler);

        bindButtons(dialogContainer, diag);

        diag.show();

        return true;
    }

    /**
     * The height is the resource fraction times the screen height, and the width is 1.1 times that
     * height; a 1000-pixel-tall screen with a fraction of 0.6 gives a 660 by 600 window.
     */
    private static Dialog createDialog(Activity ac, View dialogContainer) {
        Dialog diag = new Dialog(ac);

        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = diag.getWindow();
        if(w == null) return null;
        w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        diag.setContentView(dialogContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        float diagSizePercent = ac.getResources().getFraction(R.fraction.rating_dialog_size_percent, 1, 1);
        int newHeight = (int) (diagSizePercent*height);
        w.setLayout((int)(newHeight*1.1), newHeight);

        return diag;
    }

    private void bindRatingBar(final String uid, View dialogContainer,
                               final Activity ac, final Dialog diag, final Handler handler) {
        RatingBar ratingBar = (RatingBar) dialogContainer.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // rated belongs to this listener, so only the first rating change in this dialog is
            // acted on.
            boolean rated = false; // Prevent the user from rating again.
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                // With a null handler nothing is scheduled and rated stays false.
                if(rated == true || handler == null) return;
                rated = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Give the user some time to absorb the rating feedback before
                        // closing the dialog
                        if(rating < 4){
                            // For any score below 4 we open our own feedback dialog
                            if(diag != null) {
                                diag.dismiss();
                            }
                            // The rating dialog is dismissed before the feedback dialog opens. A
                            // rating of 3.5 takes this branch, while 4.0 takes the store branch.
                            Dialog feedbackDiag = createFeedbackDialog(ac, uid, rating);
                            if(feedbackDiag != null){
                                feedbackDiag.show();
                            }
                        }
                        else {
                            // For positive feedback: submit user response to firebase and
                            // open play store for submit it to the play store
                            submitRating(uid, rating);
                            // The rating is written before the store is opened, so an exception
                            // from openStore does not lose it.
                            openStore(ac);
                            if(diag != null) {
                                diag.dismiss();
                            }
                        }
                    }
                }, 350);
            }
        });
    }

    private static void bindButtons(View dialogContainer, final Dialog diag) {
        TextView stopNagging = (TextView) dialogContainer.findViewById(R.id.dont_ask_btn);
        TextView later = (TextView) dialogContainer.findViewById(R.id.later_button);
        stopNagging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the prompt makes later show calls return false at once, whereas
                // "later" only closes this dialog.
                Prefs.markRatingDiagDisabled();
                diag.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diag.dismiss();
            }
        });
    }

    /**
     * Sizes the window from its own fraction resource, with the width 1.3 times the height. Submit
     * saves the typed message with the rating. Cancel, submit and any other dismissal all lead to
     * submitRating, which writes the rating with an empty message unless the submit has already
     * written.
     */
    private Dialog createFeedbackDialog(Activity ac, String uid, float rating){
        Dialog diag = new Dialog(ac);
        LayoutInflater inflater = LayoutInflater.from(ac);
        View dialogContainer = inflater.inflate(R.layout.feedback_dialog_layout, null);

        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = diag.getWindow();
        if(w == null) return null;
        w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        diag.setContentView(dialogContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        float diagSizePercent = ac.getResources().getFraction(R.fraction.feedback_dialog_size_percent, 1, 1);
        int newHeight = (int) (diagSizePercent*height);
        w.setLayout((int)(1.3*newHeight), newHeight);

        final EditText editBox = (EditText) dialogContainer.findViewById(R.id.feedback_text_box);
        TextView cancelBtn = (TextView) dialogContainer.findViewById(R.id.cancel_btn);
        TextView submitBtn = (TextView) dialogContainer.findViewById(R.id.submit_button);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diag.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = editBox.getText().toString();
                saveFeedback(uid, rating, message);
                diag.dismiss();
            }
        });

        // Dismissing after a submit also fires this listener, and feedbackSent is what prevents a
        // second write. After a cancel, this is the only write.
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submitRating(uid, rating);
            }
        });
        return diag;
    }

    /**
     * Tries the store app's market URI first. If starting that activity throws, it falls back to
     * the web details page for the same package id, and an exception from the fallback propagates.
     */
    private static void openStore(Activity ac){
        // Open the play store
        Uri marketUri = Uri.parse("market://details?id=" + ac.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            ac.startActivity(marketIntent);
        }
        catch (Exception e) {
            Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + ac.getPackageName());
            ac.startActivity(new Intent(Intent.ACTION_VIEW, playStoreUri));
        }
    }

    private void submitRating(String uid, float rating){
        saveFeedback(uid, rating, "");
    }

    /**
     * The flag is set before the database call, so a failed write is not retried by later calls on
     * this instance. The prompt is disabled only in the success branch.
     */
    private void saveFeedback(final String uid, float rating, String message) {
        // Update firebase for this user about the rating submission
        if(feedbackSent){
            ContentHelper.logInfo(tag, "Skipping firebase save");
            return;
        }
        feedbackSent = true;
        final Feedback feedback = buildFeedback(rating, message);
        final String feedbackUrl = FirebaseUrls.firebaseUserFeedbackUrl(uid, false);
        FirebaseDatabase.getInstance().b(feedbackUrl).a(feedback, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if(error == null){
                    Prefs.markRatingDiagDisabled();
                    ContentHelper.logInfo(tag, "Saved user feedback "+feedbackUrl);
                }
                else {
                    ContentHelper.logError(tag, "Failed to save user feedback ", error.c());
                }
            }
        });
    }

    /**
     * The rating is truncated to an int, so 4.7 becomes 4. The message is set only when the
     * processed text is non-empty.
     */
    private static Feedback buildFeedback(float rating, String message){
        Feedback feedback = new Feedback();
        feedback.setSchoolUid(Prefs.getSchoolUserUuid());
        feedback.setAppVersion(319L);
        feedback.setRating((int)rating);

        long lastTs = Prefs.getServerLastTs();
        // A stored timestamp of 0 is replaced with the current time.
        if(lastTs == 0l) lastTs = CatalogUtils.getCurrentTimestampMs();

        feedback.setModifiedTs(lastTs);
        String feedbackText = StringUtils.getUserFeedbackText(message);
        if(StringUtils.isNotEmpty(feedbackText)) feedback.setMessage(feedbackText);
        return feedback;
    }
}
