/*
 * Shows a dialog explaining the storage permission and, once it closes, asks the system for
 * WRITE_EXTERNAL_STORAGE. The OK button only logs; the request is tied to dismissal, so closing
 * the dialog by OK, back or a touch outside leads to the same request.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;

public class StoragePermissionDialog {

    private final static String TAG = StoragePermissionDialog.class.getSimpleName();

    public static void show(final Activity activity) {

        AlertDialog.Builder builder = ContentHelper.createAlertDialogBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.permissions_dialog, null)).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ContentHelper.logInfo(TAG, "Ok pressed");
            }
        });
        // Create and show the AlertDialog; the permission is requested once it is dismissed
        AlertDialog dialog = builder.show();
        // 301 is the request code handed back to the activity's permission result callback, which
        // can use it to match this request.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 301);
            }
        });
        Window window = dialog.getWindow();
        // getWindow() can return null; then the size and outside-touch cancel are skipped and the
        // dialog keeps the builder's defaults.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
