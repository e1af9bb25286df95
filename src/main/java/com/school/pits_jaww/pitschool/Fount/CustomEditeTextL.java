/*
 * An edit text drawn in the light Cairo font from the app's assets; all three constructors apply
 * it after the superclass has set up the view.
 */
package com.school.pits_jaww.pitschool.Fount;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditeTextL extends AppCompatEditText {

    public CustomEditeTextL(Context context) {
        super(context);
        setFont();
    }

    public CustomEditeTextL(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public CustomEditeTextL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        // createFromAsset throws a RuntimeException if this asset path is missing, so view
        // inflation fails rather than falling back to another font.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cairo-Light.ttf");
        setTypeface(typeface, Typeface.NORMAL);
    }

}
