/*
 * Caches typefaces loaded from app assets, keyed by asset path, so each font file is created once
 * and shared across callers.
 */
package com.fenralor.nugget.kid.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {

    private static final String logTag = TypefaceCache.class.getSimpleName();
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    @Nullable
    public static Typeface loadTypeface(Context context, String fontRes) {
        // The whole check-load-store sequence runs under the map's lock, so concurrent callers
        // never load the same font twice. A failed load stores nothing, so the call returns null
        // and the next call tries again.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontRes)) {
                try {
                    Typeface t = Typeface.createFromAsset(
                            context.getAssets(),
                            fontRes
                    );
                    typefaceCache.put(fontRes, t);
                } catch (Exception ex) {
                    Log.e(logTag, "Unable to load " + fontRes, ex);
                }
            }
            return typefaceCache.get(fontRes);
        }
    }
}
