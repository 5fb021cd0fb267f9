/*
 * A callback through which a hint's caller gets the freshly inflated custom layout to fill in or
 * wire up.
 */
package com.belnolix.phonemic_pro.utils.Hints_screen.listener;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Handed the custom layout of a hint once it is inflated.
 */
public interface OnViewInflateListener {
    void onViewInflated(@NotNull View view);
}
