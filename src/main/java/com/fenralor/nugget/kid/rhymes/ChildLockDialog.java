/*
 * Shows a dialog whose number pad holds the digits 0 to 9 in five columns, appending each tapped
 * digit to a passcode field. Once the field holds as many digits as the answer, the entry is
 * checked: a wrong entry is cleared and the card shakes, and a right one notifies the listener and
 * dismisses the dialog after 500 ms. Dismissal by any path recycles the TypedArray of digit images
 * that the pad's adapter obtained.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.model.ContentItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Child lock dialog that presents a simple random addition problem. The listener is
 * notified once the correct answer has been entered.
 */
public class ChildLockDialog {
    private static final String TAG = ChildLockDialog.class.getSimpleName();
    private BaseGameActivity activity;

    public ChildLockDialog(BaseGameActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes no content item, so the analytics call receives null for it.
     */
    public void showChildLock(String category, final UnlockListener listener) {
        showChildLockFor(category, null, listener);
    }

    public void showChildLockFor(String category, ContentItem2 rawItem, final UnlockListener listener) {
        // A grid position equals the digit it shows, and NumberPadAdapter uses the same index into
        // number_images.
        final List<Integer> numberList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numberList.add(i);
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();

        // With no window nothing is shown and the listener is never called; only an error is
        // logged.
        if (window != null) {
            window.setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.child_lock_layout, null);
            ImageView exitButton = (ImageView) view.findViewById(R.id.exit_button);
            TextView quizTitleView = (TextView) view.findViewById(R.id.quiz_title);
            quizTitleView.setText(category);
            final CardView questionCard = (CardView) view.findViewById(R.id.question_card);
            final EditText passcode = (EditText) view.findViewById(R.id.passcode);
            TextView equationText = (TextView) view.findViewById(R.id.text_number_name);

            // Each operand is 5 to 9, so the answer is 10 to 18 and always two digits long; e.g. 7
            // + 6 = 13 is checked on the second tap.
            final MathProblem problem = new MathProblem();
            problem.regenerate();
            equationText.setText(problem.getFirst() + "+" + problem.getSecond() + "=");

            final GridView numberGrid = (GridView) view.findViewById(R.id.number_grid);
            final Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);

            final NumberPadAdapter adapter = new NumberPadAdapter(activity, R.layout.number_item, numberList);
            numberGrid.setAdapter(adapter);
            // The TypedArray must not be read after this runs, so the pad's adapter cannot bind
            // again once the dialog is dismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    adapter.numberImages.recycle();
                }
            });
            numberGrid.setNumColumns(5);

            dialog.setContentView(view);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // On a 1920 x 1080 display the dialog becomes 1536 x 918.
            int width = (int) (displaymetrics.widthPixels * 0.80f);
            int height = (int) (displaymetrics.heightPixels * 0.85f);
            dialog.getWindow().setLayout(width, height);

            dialog.show();

            // Tracked on every showing, before any digit is entered.
            AppManager.getInstance().getAnalyticsTracker().trackPurchaseWithItem("Child Lock", null, rawItem);

            numberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View cell, int position, long id) {
                    passcode.append(numberList.get(position).toString());
                    // Because the field is cleared after each wrong check, every pair of taps is
                    // compared on its own.
                    if (passcode.getText().length() == problem.getAnswer().length()) {
                        // If wrong, clear and shake the alert box.
                        if (!problem.getAnswer().equals(passcode.getText().toString())) {
                            passcode.getText().clear();
                            questionCard.startAnimation(shakeAnimation);
                        } else {
                            // The main-looper handler waits 500 ms before notifying the listener
                            // and then dismissing.
                            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUnlocked();
                                    dialog.dismiss();
                                }
                            }, 500);
                        }
                    }
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            Log.e(TAG, "Null window for child lock");
        }
    }

    /**
     * Supplies the pad cells. Each cell's image comes from number_images at the cell's position,
     * and getView inflates number_item directly and reuses the holder stored in the view's tag.
     */
    private class NumberPadAdapter extends ArrayAdapter<Integer> {
        TypedArray numberImages;

        NumberPadAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Integer> objects) {
            super(context, resource, objects);
            numberImages = context.getResources().obtainTypedArray(R.array.number_images);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Integer item = getItem(position);
            NumberViewHolder holder;

            LayoutInflater inflater = LayoutInflater.from(activity);

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.number_item, null);
                holder = new NumberViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_number);
                convertView.setTag(holder);
            } else {
                holder = (NumberViewHolder) convertView.getTag();
            }
            // When the array entry has no resource, getResourceId yields -1.
            holder.image.setImageResource(numberImages.getResourceId(position, -1));
            return convertView;
        }

        class NumberViewHolder {
            ImageView image;
        }
    }

    public interface UnlockListener {
        void onUnlocked();
    }

    /**
     * Getters return 0 until regenerate has run, and regenerate draws each operand from 5 to 9
     * (nextInt(5) + 5).
     */
    private class MathProblem {
        int first;
        int second;
        int sum;
        Random random;

        MathProblem() {
            this.random = new Random();
        }

        void regenerate() {
            this.first = random.nextInt(5) + 5;
            this.second = random.nextInt(5) + 5;
            this.sum = first + second;
        }

        int getFirst() {
            return first;
        }

        int getSecond() {
            return second;
        }

        /**
         * @return the correct answer as a string
         */
        public String getAnswer() {
            return String.valueOf(sum);
        }
    }
}
