package com.fenralor.nugget.kid.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The framework number picker with what the birth-year dialog needs on top: a typeface for the
 * shown value, a switch for the fading edge, and public one-step changes for the dialog's own
 * arrow buttons. Value changes, from the wheel or the arrows, go to this class's listener.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Told of every value change, with the old and the new value.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private OnValueChangeListener listener;

    public NumberPicker(Context context) {
        super(context);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                notifyChange(oldVal, newVal);
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the typeface of the value text the picker shows.
     */
    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            }
        }
        invalidate();
    }

    public void setFadingEdgeEnabled(boolean enabled) {
        setVerticalFadingEdgeEnabled(enabled);
    }

    /**
     * Moves one step up (increment) or down, wrapping around the ends when the selector wheel
     * wraps, and tells the listener.
     */
    public void changeValueByOne(boolean increment) {
        int oldVal = getValue();
        int newVal = increment ? oldVal + 1 : oldVal - 1;
        if (newVal > getMaxValue()) {
            newVal = getWrapSelectorWheel() ? getMinValue() : getMaxValue();
        } else if (newVal < getMinValue()) {
            newVal = getWrapSelectorWheel() ? getMaxValue() : getMinValue();
        }
        if (newVal != oldVal) {
            setValue(newVal);
            notifyChange(oldVal, newVal);
        }
    }

    private void notifyChange(int oldVal, int newVal) {
        if (listener != null) {
            listener.onValueChange(this, oldVal, newVal);
        }
    }
}
