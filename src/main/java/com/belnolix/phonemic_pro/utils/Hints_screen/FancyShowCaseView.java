/*
 * Draws a full-window overlay that dims everything except one focused view and holds an inflated
 * hint layout. It is made with Builder, which needs focusOn and customView called before build,
 * because show inflates layoutId and calls the listener, and onDraw measures focusView. show adds
 * the overlay to the window's decor view. hide removes it and asks the owning FancyShowCaseQueue
 * for the next hint, while removeFromWindow takes it off without advancing the queue.
 */
package com.belnolix.phonemic_pro.utils.Hints_screen;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnolix.phonemic_pro.utils.Hints_screen.listener.OnViewInflateListener;

/**
 * A hint over the whole window: the screen dimmed but for the focused view, and a layout of
 * text and buttons on top.
 */
public class FancyShowCaseView extends FrameLayout {

    /**
     * Black at about 80% opacity.
     */
    private static final int DIM_COLOR = 0xCC000000;
    private final Activity activity;
    private final View focusView;
    private final int layoutId;
    private final OnViewInflateListener listener;
    private final Paint dimPaint = new Paint();
    /**
     * Package-visible so the queue can set it in add. It is null for a view shown outside a queue,
     * and then hide only removes the view.
     */
    FancyShowCaseQueue queue;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        layoutId = builder.layoutId;
        listener = builder.listener;
        dimPaint.setColor(DIM_COLOR);
        // FrameLayout skips onDraw by default; without this call the dim would never be painted.
        setWillNotDraw(false);
        // Takes the touches, so the screen beneath is not used while the hint shows.
        setClickable(true);
    }

    void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view, above the activity's content, and filling the whole window.
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflated with this view as parent, for its layout params, but not attached; it is then
        // added by hand, so the listener gets the inflated root.
        View view = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(view);
        // Called after the layout is attached, so the listener can look up its children and set
        // click handlers.
        listener.onViewInflated(view);
    }

    /**
     * Removes the hint and lets its queue show the next.
     */
    public void hide() {
        removeFromWindow();
        if (queue != null) {
            queue.show();
        }
    }

    void removeFromWindow() {
        // Checks the parent first, so removing twice, or before show, does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] own = new int[2];
        int[] focus = new int[2];
        // Both positions are in window coordinates; subtracting the overlay's own position gives
        // the focused view's bounds in this view. For example, a focused view at (100,300), size
        // 200x80, with the overlay at (0,0) leaves (100,300)-(300,380) clear.
        getLocationInWindow(own);
        focusView.getLocationInWindow(focus);
        int left = focus[0] - own[0];
        int top = focus[1] - own[1];
        int right = left + focusView.getWidth();
        int bottom = top + focusView.getHeight();
        // Four dim bands around the focused view's bounds leave it clear.
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, dimPaint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private int layoutId;
        private OnViewInflateListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder customView(int layoutId, OnViewInflateListener listener) {
            this.layoutId = layoutId;
            this.listener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
