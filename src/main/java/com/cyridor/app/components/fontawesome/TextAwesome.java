/*
 * TextView that draws its text with the typeface from the "fontawesome-webfont.ttf" asset. Both
 * constructors call applyTypeface, which loads the file once and caches it in a static map under
 * the key TF, separate from ButtonAwesome's cache.
 */
package com.cyridor.app.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextAwesome extends TextView {

    public static final String TF = "FONTAWESOME";
    private static SimpleArrayMap<String,Typeface> typefaceCache = new SimpleArrayMap<String,Typeface>();

    public TextAwesome(Context context) {
        super(context);
        applyTypeface();
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface typeface = typefaceCache.get(TF);
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            typefaceCache.put(TF,typeface);
        }

        setTypeface(typeface);
    }
}
