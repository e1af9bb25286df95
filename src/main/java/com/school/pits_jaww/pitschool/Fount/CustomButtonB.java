/*
 * A button drawn in the bold Cairo font from the app's assets; all three constructors apply it
 * after the superclass has set up the view.
 */
package com.school.pits_jaww.pitschool.Fount;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButtonB extends AppCompatButton {

    public CustomButtonB(Context context) {
        super(context);
        setFont();
    }

    public CustomButtonB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public CustomButtonB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        // createFromAsset throws a RuntimeException if this asset path is missing, so view
        // inflation fails rather than falling back to another font.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cairo-Bold.ttf");
        setTypeface(typeface, Typeface.NORMAL);
    }

}
