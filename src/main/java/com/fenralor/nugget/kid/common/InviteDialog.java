/*
 * Builds and shows a modal dialog over an activity for sharing a link or invite text.
 * showInviteDialog inflates the layout, createDialog wraps it in an untitled, centred, white
 * window whose width depends on the requested orientation, and once the dialog is showing,
 * setupInviteView fills in the editable text, the poster and the click handlers. setupAppIcons
 * asks the package manager which activities accept plain-text ACTION_SEND and binds the three icon
 * slots to the packages in SHARE_PACKAGES. Each click passes the current text to ShareHelper and
 * dismisses the dialog; the helpers pass the view and dialog to each other rather than keeping
 * state in the class.
 */
package com.fenralor.nugget.kid.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.CatalogUtils;

import java.util.List;

/**
 * Dialog window for inviting friends/sharing links
 */
public class InviteDialog {

    private static final String TAG = InviteDialog.class.getSimpleName();
    /**
     * Fallback text that defaultText uses when the invite path gets empty text; the app name is
     * fetched from ShareHelper once, when the class is initialised.
     */
    private static final String REFERRAL_MESSAGE = "Hey! Checkout the " + ShareHelper.getAppName() + " App. Get promo offer using my referral link!";
    private static final String STORE_MESSAGE = "Hey! Checkout the " + ShareHelper.getAppName() + " App available on the Google Play Store!";
    /**
     * Position matters: index 0 binds app_icon1, 1 binds app_icon2 and 2 binds app_icon3, so
     * reordering this array moves the apps between slots.
     */
    private static final String[] SHARE_PACKAGES = new String[]{"com.whatsapp", "com.facebook.katana", "com.google.android.gm"};

    /**
     * Shows a dialog where the user is asked to invite friends or share a link.
     * @param link the link to share
     * @param title the title of the link we're trying to share
     * @param posterUrl the url of poster we want to share.
     * @param rewardText the invite text shown in the dialog
     * @param activity the activity the dialog will belong to
     */
    public static void showInviteDialog(final String link,
                                        final String title,
                                        final String posterUrl,
                                        final String rewardText,
                                        final Activity activity) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.invite_friends_dialog_layout, null);

        // createDialog returns null only when the dialog has no window; in that case the failure
        // is just logged and nothing is shown to the user.
        final Dialog dialog = createDialog(view, activity);
        if (dialog == null) {
            ContentHelper.logErrorMessage(TAG, "Unable to open invite window");
        } else {
            dialog.show();
            // The inflated view is already the dialog's content, so filling it after show()
            // updates the visible dialog in place.
            setupInviteView(view, link, title, posterUrl, rewardText, activity, dialog);
        }
    }

    private static void setupInviteView(final View view,
                                        final String link,
                                        final String title,
                                        final String posterUrl,
                                        final String rewardText,
                                        final Activity activity,
                                        final Dialog dialog) {

        final EditText textView = (EditText) view.findViewById(R.id.invite_text);
        ImageView posterView = (ImageView) view.findViewById(R.id.invite_image);
        TextView showMore = (TextView) view.findViewById(R.id.show_more);

        // Show the invite text
        textView.setText(rewardText);
        // Places the cursor after the existing text so the user can append to the message instead
        // of typing over its start.
        textView.setSelection(textView.getText().length());

        // With an empty URL, or when the CatalogUtils check fails, the poster view keeps whatever
        // image the layout gives it.
        if (StringUtils.isNotEmpty(posterUrl) && CatalogUtils.isNotNull(posterView, activity)) {
            // This one fixed poster URL is drawn from a bundled drawable, so it is not fetched by
            // Glide.
            if ("https://cdn.example/public/share_invite.png".equals(posterUrl)) {
                posterView.setImageResource(R.drawable.invite_share);
            } else {
                Glide.with(activity).load(posterUrl).into(posterView);
            }
        }


        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null target instead of a specific app, so ShareHelper gets no chosen
                // package from this button.
                ShareHelper.shareLink(link, title, posterUrl, textView.getText().toString(), activity, null);
                dialog.dismiss();
            }
        });

        // The app icons, like the Show More button, read the field at click time, so edits typed
        // afterwards are shared. With useInvite false, the icons always go through shareLink.
        setupAppIcons(view, activity, textView.getText().toString(), link, title, posterUrl, false, dialog);
    }

    private static Dialog createDialog(final View view, final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the content being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.CENTER);

        dialog.setContentView(view);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sixty percent of the screen width, truncated; for example a 1920 px wide display gives
        // 1152 px.
        int screenWidth = (int) (metrics.widthPixels * 0.6F);
        int dialogWidth;
        // Only an explicit portrait request wraps the content; any other requested orientation,
        // including unspecified or sensor-driven, takes the 60% width even if the device is held
        // upright.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            dialogWidth = android.app.ActionBar.LayoutParams.WRAP_CONTENT;
        } else {
            dialogWidth = screenWidth;
        }
        // The height always wraps the content, whatever the orientation.
        window.setLayout(dialogWidth, android.app.ActionBar.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    private static void setupAppIcons(final View view,
                                      final Activity activity,
                                      final String rewardText,
                                      final String link,
                                      final String title,
                                      final String posterUrl,
                                      final boolean useInvite,
                                      final Dialog dialog) {
        // Load contextual icons based on user's installed apps
        ImageView appIcon1 = (ImageView) view.findViewById(R.id.app_icon1);
        ImageView appIcon2 = (ImageView) view.findViewById(R.id.app_icon2);
        ImageView appIcon3 = (ImageView) view.findViewById(R.id.app_icon3);
        final EditText inviteText = (EditText) view.findViewById(R.id.invite_text);

        List<ResolveInfo> apps = queryShareTargets(activity);

        // Every resolved activity is checked. If one package exposes several matching activities,
        // its slot is rebound each time and the last one wins. A slot whose package is not
        // installed keeps its layout image and gets no click listener.
        for (final ResolveInfo info : apps) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(SHARE_PACKAGES[0])) {
                appIcon1.setImageDrawable(info.loadIcon(activity.getPackageManager()));
                appIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured info is the ResolveInfo of this particular activity, so the
                        // share goes to that exact target.
                        shareToApp(useInvite, activity, inviteText.getText().toString(), info, link, title, posterUrl);
                        dialog.dismiss();
                    }
                });
            }
            if (packageName.equals(SHARE_PACKAGES[1])) {
                appIcon2.setImageDrawable(info.loadIcon(activity.getPackageManager()));
                appIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToApp(useInvite, activity, inviteText.getText().toString(), info, link, title, posterUrl);
                        dialog.dismiss();
                    }
                });
            }
            if (packageName.equals(SHARE_PACKAGES[2])) {
                appIcon3.setImageDrawable(info.loadIcon(activity.getPackageManager()));
                appIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToApp(useInvite, activity, inviteText.getText().toString(), info, link, title, posterUrl);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private static void shareToApp(boolean useInvite,
                                   Activity activity,
                                   String rewardText,
                                   ResolveInfo info,
                                   String link,
                                   String title,
                                   String posterUrl) {
        // Only the invite path replaces empty text with the referral fallback; the shareLink path
        // passes the text unchanged, even if it is empty.
        if (useInvite) {
            ShareHelper.invite(activity, defaultText(rewardText), info);
        } else {
            ShareHelper.shareLink(link, title, posterUrl, rewardText, activity, info);
        }
    }

    private static String defaultText(String rewardText) {
        // For example, an empty string becomes REFERRAL_MESSAGE, while "Join me" is returned
        // unchanged.
        return StringUtils.isEmpty(rewardText) ? REFERRAL_MESSAGE : rewardText;
    }


    private static List<ResolveInfo> queryShareTargets(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        intent.setType("text/plain");
        // Lists every activity that can take a plain-text ACTION_SEND, with no flags, in the order
        // the package manager returns them.
        return activity.getPackageManager().queryIntentActivities(intent, 0);
    }
}
