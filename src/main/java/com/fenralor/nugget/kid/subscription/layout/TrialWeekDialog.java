package com.fenralor.nugget.kid.subscription.layout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;

/**
 * This class use for trial week days dialog logic
 */
public class TrialWeekDialog {
  private static final String TAG = TrialWeekDialog.class.getSimpleName();

  /**
   * This method used for showing Trial Week dialog once
   * @param activity activity that hosts the dialog
   */
  public static void show(final Activity activity) {
    // Don't show the popup for a null activity, when the build check fails
    // or when the trial popup was already shown.
    if (activity == null || !ContentHelper.isBuildBetween241And245() || Prefs.isTrialPopupShown()) {
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(activity);
    View view = inflater.inflate(R.layout.trial_week_dialog_layout, null);
    final Dialog dialog = createDialog(view, activity);
    if (dialog == null) {
      ContentHelper.logErrorMessage(TAG, "Unable to open a window");
    } else {
      bindExitButton(dialog, view);
      dialog.show();
      // Set after show(), so a failure to get a window leaves the flag unset and the next call
      // tries again.
      Prefs.markTrialPopupShown();
    }
  }

  private static Dialog createDialog(View view, Activity activity) {
    Dialog dialog = new Dialog(activity);
    // Must come before setContentView or Android throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = dialog.getWindow();
    if (window == null) {
      dialog = null;
    } else {
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

      dialog.setContentView(view);

      DisplayMetrics m = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(m);
      // 80% of the screen height, with width at 1.78 times that. A 1080 px tall screen gives 864
      // px high and 1537 px wide.
      int height = (int) (m.heightPixels * 0.8f);
      int width = (int) (height * 1.78);
      window.setLayout(width, height);
    }
    return dialog;
  }

  private static void bindExitButton(final Dialog dialog, View view) {
    ImageView exitButton = (ImageView) view.findViewById(R.id.exit_button);
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
  }
}
