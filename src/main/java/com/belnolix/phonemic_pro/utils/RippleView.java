/*
 * Gives a FrameLayout the theme's selectable-item background so presses show the platform
 * feedback; only the XML-inflation constructor exists.
 */
package com.belnolix.phonemic_pro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A layout that shows the platform's ripple when pressed.
 */
public class RippleView extends FrameLayout {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // With resolveRefs true, resourceId names the drawable the attribute points at.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        setBackgroundResource(value.resourceId);
    }
}
