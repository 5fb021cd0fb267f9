/*
 * A FrameLayout whose expand and collapse only switch its visibility, with no animation. collapse
 * uses GONE, so the hidden sheet takes no space in its parent.
 */
package com.belnolix.phonemic_pro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a sheet at the bottom of the screen: expand() shows it, collapse() hides it.
 */
public class BottomSheetLayout extends FrameLayout {

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so touches on the sheet stop here and do not reach the views behind it.
        setClickable(true);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}
