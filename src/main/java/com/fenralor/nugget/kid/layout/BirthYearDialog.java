/*
 * Shows a modal dialog with no title in which the user picks a birth year from a fixed list, using
 * a scroll wheel or arrow buttons, and then saves it to preferences. show2 inflates the layout and
 * createDialog sizes the window from the screen height. setupPicker wires the wheel, the arrows
 * and the OK button, and setupPrivacyLink makes the privacy text open a web page. The OK button
 * stays disabled while the placeholder first entry is selected, and the caller's Callback runs
 * when the dialog is dismissed.
 */
package com.fenralor.nugget.kid.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.StringUtils;

public class BirthYearDialog {
    private static final String tag = BirthYearDialog.class.getSimpleName();
    /**
     * Entry 0 is a placeholder for no choice. Picker indices map straight onto this array, so
     * index 1 shows 2000 and the last index shows 2018.
     */
    private static final String[] years = {"---", "2000", "2001", "2002", "2003", "2004", "2005", "2006",
            "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018"};

    public interface Callback {
        void onDismissed();
    }

    /**
     * Returns without showing anything if the activity is null or createDialog returns null.
     * callback is called from the dismiss listener, so it has to be non-null.
     */
    public static void show2(Activity ac, Callback callback){

        if(ac == null) return;

        LayoutInflater inflater = LayoutInflater.from(ac);
        View dialogContainer = inflater.inflate(R.layout.birth_year_picker_dialog, null);

        final Dialog diag = createDialog(ac, dialogContainer);
        if(diag == null) return;

        // A tap outside the dialog cannot close it before a year has been chosen.
        diag.setCanceledOnTouchOutside(false);
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismissed();
            }
        });

        setupPicker(dialogContainer, ac, diag);
        setupPrivacyLink(ac, dialogContainer);

        diag.show();
    }

    /**
     * Returns null when the dialog has no window. The height is the resource fraction times the
     * screen height, and the width is 1.25 times that height; a 1080-pixel-tall screen with a
     * fraction of 0.5 gives a 675 by 540 window.
     */
    private static Dialog createDialog(Activity ac, View dialogContainer) {
        Dialog diag = new Dialog(ac);
        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window w = diag.getWindow();
        if(w == null) return null;
        // The transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        diag.setContentView(dialogContainer);

        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // Passing 1 for both base and parent base returns the raw fraction, such as 0.5 for a 50%
        // resource.
        float diagSizePercent = ac.getResources().getFraction(R.fraction.birth_picker_size_percent, 1, 1);

        int newHeight  = (int) (diagSizePercent*height);
        w.setLayout((int) (newHeight*1.25), newHeight);
        return diag;
    }

    private static void setupPicker(View dialogContainer, Activity ac, final Dialog diag){
        final NumberPicker picker = (NumberPicker) dialogContainer.findViewById(R.id.year_picker);

        final ImageView upButton  = (ImageView) dialogContainer.findViewById(R.id.arrow_up);
        final ImageView downButton  = (ImageView) dialogContainer.findViewById(R.id.arrow_down);
        final ImageView okBtn = (ImageView) dialogContainer.findViewById(R.id.button_ok);

        // The range 0 to years.length - 1 lets the wheel's value index the array directly, and
        // setDisplayedValues shows the year strings in place of the indices.
        picker.setMinValue(0);
        picker.setMaxValue(years.length - 1);
        picker.setDisplayedValues(years);

        picker.setValue(0); // default selection
        Typeface font = Typeface.createFromAsset(ac.getAssets(), "fonts/Myriad_Pro_Bold.otf");
        picker.setTypeface(font);

        picker.setWrapSelectorWheel(true);
        picker.setFadingEdgeEnabled(false);

        // OK starts disabled because the initial value 0 is the placeholder. The listener below
        // enables the button for any other value and disables it again on a return to 0.
        disableButton(ac, okBtn);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(newVal == 0) disableButton(ac, okBtn);
                else            enableButton(ac, okBtn);
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.bounceShort(ac, view);
                picker.changeValueByOne(false);
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.bounceShort(ac, v);
                picker.changeValueByOne(true);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int  pickerValue = picker.getValue();
                int year = 0;
                // The bounds check keeps an out-of-range value from indexing past the array; such
                // a value leaves year at 0.
                if(pickerValue > -1 && pickerValue < years.length) {
                    year = StringUtils.getCleanInt(years[pickerValue]);
                }
                ContentHelper.logInfo(tag, "Saving user year "+year);
                // Only a positive year is saved and closes the dialog. Otherwise a toast asks for
                // a selection and the dialog stays open.
                if(year > 0) {
                    Prefs.setBirthYear(year);
                    diag.dismiss();
                }
                else {
                    Toast.makeText(ac, "Please select year", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Greys the image with a colour filter and clears both enabled and clickable so taps are
     * ignored; enableButton reverses all three.
     */
    private static void disableButton(Activity ac, ImageView imView){
        imView.setColorFilter(ac.getResources().getColor(R.color.grayed_out_item_color), PorterDuff.Mode.SRC_ATOP);
        imView.setEnabled(false);
        imView.setClickable(false);
    }

    private static void enableButton(Activity ac, ImageView imView){
        imView.clearColorFilter();
        imView.setEnabled(true);
        imView.setClickable(true);
    }

    /**
     * Tapping the privacy text starts an ACTION_VIEW intent for a fixed web page. Any exception
     * from starting it, such as ActivityNotFoundException when no app can open the link, becomes a
     * toast.
     */
    private static void setupPrivacyLink(final Activity ac, View dialogContainer) {
        TextView text = (TextView) dialogContainer.findViewById(R.id.privacy_text_view);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(ac != null) {
                    try {
                        String url = "http://playservice.example/service/privacy.html";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        ac.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(ac, "Error loading...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
