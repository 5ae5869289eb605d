/*
 * Decides once, at construction, whether a trial-session popup may appear, then builds and shows
 * it on request. The constructor reads the user session, keeps how many trial sessions remain, and
 * sets a disabled flag when trials are off, any access is held or payment event ids are stored.
 * show inflates the layout, sizes a title-less transparent dialog, and fills the header, count
 * text and buttons from the stored count. After the dialog is displayed it hooks dismissal to the
 * activity's feedback prompt. Both buttons end in dismissal, so the prompt follows either choice.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.rhymes.BaseGameActivity;
import com.fenralor.nugget.model.SubscriptionType;

/**
 * This class is use to manage trial sessions dialog box.
 */
public class TrialSessionDialog {

  private static final String TAG = TrialSessionDialog.class.getSimpleName();
  /**
   * Snapshot taken in the constructor; later changes to the session are not seen by an existing
   * instance.
   */
  private int sessionCount = 0;
  private boolean disabled = false;

  /**
   * Constructor for TrialSessionDialog
   */
  public TrialSessionDialog() {
    SubscriptionManager userSession = AppManager.getInstance().getUserSession();
    boolean trialEnabled = userSession.isTrialSessionEnabled();
    sessionCount = userSession.getTrialSessionsLeft();

    // Any one of the three conditions disables the dialog for the life of this instance, and show
    // then returns false without inflating anything.
    if (!trialEnabled || userSession.hasAnyAccess() || Prefs.hasPaymentEventIds()) {
      ContentHelper.logInfo(TAG, "ApiHelper Trial Session Dialog Disabled");
      disabled = true;
    }

  }

  /**
   * This method is use to show trial sessions dialog
   * @param activity activity that hosts the dialog
   * @return true if trial popup has been shown, otherwise false
   */
  public boolean show(final BaseGameActivity activity) {
    return show(activity, false);
  }

  /**
   * This method is use to show trial sessions dialog
   * @param activity activity that hosts the dialog
   * @param isTrialWeek whether the header shows the free trial title
   * @return true if trial popup has been shown, otherwise false
   */
  public boolean show(final BaseGameActivity activity,
      boolean isTrialWeek) {
    boolean shown = false;
    // A null activity or a disabled instance yields false, so callers know nothing was shown.
    if (activity == null || disabled) {
      ContentHelper.logInfo(TAG, "Not showing session dialog");
    } else {
      LayoutInflater inflater = LayoutInflater.from(activity);
      View view = inflater.inflate(R.layout.session_trial_popup, null);
      final Dialog dialog = createDialog(view, activity);
      // createDialog returns null when the dialog has no window; nothing is bound then and false
      // is returned.
      if (dialog == null) {
        ContentHelper.logErrorMessage(TAG, "Unable to open a window");
      } else {
        bindHeader(view, sessionCount, isTrialWeek);
        bindSessionText(activity, view, sessionCount);
        bindButtons(dialog, view, activity);

        dialog.show();

        // Both buttons call dismiss, so this listener runs and the feedback prompt follows every
        // closing of the popup.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            activity.showFeedbackPrompt();
          }
        });
        shown = true;
      }
    }
    return shown;
  }

  private void bindSessionText(BaseGameActivity activity, View view, int sessionsLeft) {
    TextView numberOfSessionView = (TextView) view.findViewById(R.id.session_number_view);
    TextView sessionTxtView = (TextView) view.findViewById(R.id.session_txt_view);

    numberOfSessionView.setText(String.valueOf(sessionCount));

    // The plural entry is chosen from the count; in English, for example, 1 selects the singular
    // form and 3 the plural one.
    sessionTxtView.setText(activity.getResources().getQuantityString(R.plurals.free_trials_plural,
	sessionsLeft));
  }

  private static Dialog createDialog(View view, Activity activity) {
    Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = dialog.getWindow();
    if (window == null) {
      dialog = null;
    } else {
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      window.setGravity(Gravity.CENTER);

      dialog.setContentView(view);

      CardView card = (CardView) view.findViewById(R.id.container_card);
      // setClipToOutline exists only from Lollipop on, hence the version guard.
      if (ContentHelper.isLollipopOrLater()) {
        card.setClipToOutline(false);
      }

      DisplayMetrics m = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(m);
      // With base and parent base both 1, the resource fraction comes back unchanged. For a
      // 1080-pixel-high screen and a fraction of 0.5, height is 540 and width is (int)(540 * 1.66)
      // = 896, so the popup keeps a fixed aspect ratio tied to screen height.
      float fraction = activity.getResources().getFraction(R.fraction.popup_size_percent, 1, 1);
      int height = (int) (m.heightPixels * fraction);
      int width = (int) (height * 1.66);
      window.setLayout(width, height);
    }
    return dialog;
  }

  private static void bindHeader(View view, int sessionsLeft, boolean isTrialWeek) {
    TextView title = (TextView) view.findViewById(R.id.popup_header);
    // A count of zero or below gets the no-free-session header whatever isTrialWeek is; a positive
    // count picks the free-trial or welcome text by isTrialWeek.
    if (sessionsLeft > 0) {
      title.setBackgroundResource(R.drawable.welcome_ribbon);
      if (isTrialWeek) {
        title.setText(R.string.free_trial);
      } else {
        title.setText(R.string.welcome);
      }
    } else {
      title.setBackgroundResource(R.drawable.no_free_session_title_bg);
      title.setText(R.string.no_free_session_txt);
    }
  }

  private static void bindButtons(final Dialog dialog, View view, final BaseGameActivity activity) {
    TextView subscribeNowButton = (TextView) view.findViewById(R.id.subscribe_now_button);
    TextView laterButton = (TextView) view.findViewById(R.id.later_button);
    subscribeNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The default subscription interstitial is requested before dismissing, so the dismiss
        // listener's feedback prompt runs after that request.
        activity.showInterstitial(SubscriptionType.DEFAULT);
        dialog.dismiss();
      }
    });
    laterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
  }

}
