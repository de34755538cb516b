/*
 * A RelativeLayout subclass adding no behavior of its own; the three constructors pass straight to
 * the superclass for creation from code and for XML inflation with or without a default style
 * attribute.
 */
package com.brirebex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CircleLayout extends RelativeLayout {

    private int circleSize = 50;
    private int circleSeed = 484393;

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
