/*
 * Announces a new content item in an alert that shows its image and title. The Show button and a
 * tap on the image both go through createIntent to open the item's category stream; Cancel does
 * nothing. createIntent returns no intent when the caller is already on the item's category, so
 * nothing starts. Analytics record when the dialog is shown and when it is clicked.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;

public class NewGameDialog {
    private static final String TAG = NewGameDialog.class.getSimpleName();

    public static void show(final Activity activity, final ContentItem2 contentItem, final boolean clickAnywhere, final String presentCategory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_game_dialog, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.game_imageview);
        ContentHelper.showImage(activity, imageView, contentItem);
        final AlertDialog dialog = builder.setView(dialogView)
                .setTitle("New! " + contentItem.getTitle())
                .setPositiveButton("Show", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = createIntent(activity, contentItem, presentCategory, clickAnywhere);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        AppManager.getInstance().getAnalyticsTracker().trackValueWithDataId("New_Game_Dialog_Shown", contentItem.getTitle(), contentItem.getDataId());
        // Set after show(), so it applies to the dialog as already displayed.
        dialog.setCanceledOnTouchOutside(true);
        // Alert buttons dismiss the dialog on their own, but the image tap must dismiss it
        // explicitly.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createIntent(activity, contentItem, presentCategory, clickAnywhere);
                if (intent != null) {
                    activity.startActivity(intent);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null when presentCategory equals the item's category, and the click event is logged
     * only when an intent is built. clickAnywhere passes a null item id, so the stream opens
     * without scrolling to the item.
     */
    private static Intent createIntent(Activity activity, ContentItem2 item, String presentCategory, boolean clickAnywhere) {
        Intent intent = null;
        if (presentCategory == null || !presentCategory.equals(item.getCategory())) {
            AppManager.getInstance().getAnalyticsTracker().trackValueWithDataId("New_Game_Dialog_Clicked", item.getTitle(), item.getDataId());

            String itemId = clickAnywhere ? null : item.getDataId();
            String category = item.getCategory();
            Category cat = Category.fromString(category);
            intent = CategoryStream.createIntentForCategoryScrolledTo(activity, cat, itemId);
        }

        return intent;
    }
}
