/*
 * Shows a pause dialog over a game with play and quit buttons and reports the choice to a
 * GamePausedListener. show inflates the layout, and when createDialog cannot get a window it logs
 * an error instead of showing anything. createDialog sizes the window from the screen width and
 * wires each button to bounce, notify the listener and dismiss. A cancelled dialog is treated as a
 * request to keep playing.
 */
package com.fenralor.nugget.kid.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;

public class GamePausedDialog {

    public static final String tag = GamePausedDialog.class.getSimpleName();

    public interface GamePausedListener {
        void onPlay();

        void onQuit();
    }

    /**
     * Returns silently on a null activity. isTabHorizontal selects the wider of two dialog sizes.
     */
    public static void show(Activity ac, GamePausedListener listener, boolean isTabHorizontal) {
        if (ac == null) return;
        LayoutInflater inflater = LayoutInflater.from(ac);
        View dialogContainer = inflater.inflate(R.layout.game_paused_dialog_layout, null);
        Dialog diag = createDialog(dialogContainer, ac, listener, isTabHorizontal);
        if (diag == null) {
            ContentHelper.logErrorMessage(tag, "Unable to open a window");
        } else {
            diag.show();
        }
    }

    private static Dialog createDialog(View dialogContainer, final Activity ac, final GamePausedListener listener, boolean isTabHorizontal) {
        final Dialog diag = new Dialog(ac);
        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = diag.getWindow();
        if (w == null)
            return null;
        w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        diag.setContentView(dialogContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is 80% of the screen width when isTabHorizontal is true and 40% otherwise, and
        // the height keeps a 1.31 width-to-height ratio; a 2000-pixel-wide screen with the flag
        // false gives an 800 by 610 window.
        int width = (int) ((isTabHorizontal ? 0.8f : 0.4f) * metrics.widthPixels);
        w.setLayout(width, (int) (width / 1.31f));

        final ImageView playBtn = (ImageView) dialogContainer.findViewById(R.id.play_btn);
        final ImageView quitBtn = (ImageView) dialogContainer.findViewById(R.id.quit_btn);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.bounceShort(ac, playBtn);
                // The listener is called before dismiss(). dismiss() does not fire the cancel
                // listener, so each button produces one callback.
                listener.onPlay();
                diag.dismiss();
            }
        });

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.bounceShort(ac, quitBtn);
                listener.onQuit();
                diag.dismiss();
            }
        });

        // Cancelling, for example with the back key, calls onPlay, so leaving the dialog that way
        // still resumes the game.
        diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onPlay();
            }
        });
        return diag;
    }
}
