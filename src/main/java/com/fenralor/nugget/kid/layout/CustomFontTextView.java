/*
 * A TextView that applies a font named by a required XML attribute and shows plain string text as
 * HTML. Each constructor calls applyFont, which reads the attribute, throws if it is absent and
 * loads the typeface through a shared cache. setText is overridden so that a String passed with
 * the NORMAL buffer type is parsed with Html.fromHtml first.
 */
package com.fenralor.nugget.kid.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.TypefaceCache;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        applyFont(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence realText = text;
        // Only String input with the NORMAL type is parsed, so spans and editable or spannable
        // buffers pass through unchanged; "<b>Hi</b>" is shown as a bold "Hi".
        if (type == BufferType.NORMAL && (text instanceof String)) {
            // On API 24 and later the compact-mode overload is used; older versions fall back to
            // the one-argument fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                realText = Html.fromHtml(realText.toString(), Html.FROM_HTML_MODE_COMPACT);
            } else {
                realText = Html.fromHtml(realText.toString());
            }
        }
        super.setText(realText, type);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        String fontName = null;

        if (attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomFontTextView,
                0, 0);

            // The TypedArray is recycled in finally, so it is released even if reading the
            // attribute throws.
            try {
                fontName = attributeArray.getString(0);
            } finally {
                attributeArray.recycle();
            }
        }

        // Construction fails with IllegalArgumentException whenever no font name was read, which
        // includes every case where attrs is null.
        if (fontName == null) {
            throw new IllegalArgumentException("fontName not specified.");
        }

        // Font loading is skipped in the layout editor's preview. A null result from the cache
        // leaves the default typeface in place.
        if (!isInEditMode()) {
            Typeface customFont = TypefaceCache.loadTypeface(context, "fonts/" + fontName);
            if (customFont != null) {
                setTypeface(customFont);
            }
        }
    }
}
