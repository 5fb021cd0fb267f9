/*
 * Draws a grey ring with an accent-coloured arc for progress, and turns touches into progress by
 * their angle around the view's centre. Progress is a float from 0 to max, set from code with
 * setProgress or from a drag. Only drags call the listener, with fromUser true, between the start
 * and stop tracking calls. Without a listener the view ignores touch and works as a display.
 */
package com.belnolix.phonemic_pro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnolix.phonemic_pro.R;

/**
 * A round seek bar: the progress is the angle, clockwise from the top, on a ring of max steps.
 */
public class Circular_SeekBar extends View {

    /**
     * Stroke width in pixels. The oval is inset by this much on each side, so the stroke, which is
     * centred on the oval, stays inside the view.
     */
    private static final float STROKE = 12f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Defaults to 100; a value of 0 or less skips the progress arc.
     */
    private int max = 100;
    private float progress;
    private OnCircularSeekBarChangeListener listener;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(Circular_SeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(Circular_SeekBar seekBar);

        void onStopTrackingTouch(Circular_SeekBar seekBar);
    }

    public Circular_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE);
        trackPaint.setColor(0xFFBDBDBD);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Not passed to the listener, so progress set from code does not look like a user drag.
        this.progress = progress;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set on every draw so a size change is picked up; a non-square view gives an ellipse.
        oval.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        canvas.drawOval(oval, trackPaint);
        if (max > 0) {
            // -90 starts the arc at 12 o'clock, and it sweeps clockwise. For example, progress 25
            // of max 100 sweeps 90 degrees, to 3 o'clock.
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, touches go to the default View handling and progress does not follow
        // the finger.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                moveTo(event);
                // Returning true on down keeps the move and up events of this gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(MotionEvent event) {
        // atan2 with the x offset first and the y offset flipped measures the angle from straight
        // up, clockwise. A touch right of centre gives 90, one below gives 180, and one left gives
        // -90.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) {
            // Moves -90..0 to 270..360, so a touch left of centre becomes 270 and the range runs
            // from 0 up to 360.
            angle += 360;
        }
        // For example, a touch left of centre with max 100 gives 270/360*100 = 75.
        progress = (float) (angle / 360 * max);
        invalidate();
        listener.onProgressChanged(this, progress, true);
    }
}
