/*
 * Button that draws its text with the typeface from the "fontawesome-webfont.ttf" asset. Each
 * constructor calls applyTypeface, which loads the file on first use and keeps the result in a
 * static map under the key TF, so later buttons reuse it.
 */
package com.cyridor.app.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonAwesome extends Button {

    public static final String TF = "FONTAWESOME";
    /**
     * Static, so all ButtonAwesome instances share it; TextAwesome keeps its own separate map.
     */
    private static SimpleArrayMap<String,Typeface> typefaceCache = new SimpleArrayMap<String,Typeface>();

    public ButtonAwesome(Context context) {
        super(context);
        applyTypeface();
    }

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public ButtonAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
