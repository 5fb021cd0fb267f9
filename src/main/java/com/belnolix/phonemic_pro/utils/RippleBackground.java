/*
 * Builds three full-size, accent-coloured circles behind its children. Each grows from 40% to full
 * size while fading out, repeating forever, all in one AnimatorSet. The rings start a third of a
 * period apart, so one is always growing. startRippleAnimation shows the rings and starts or
 * resumes the set, pauseRippleAnimation freezes them where they are, and stopRippleAnimation
 * cancels the set and hides the rings.
 */
package com.belnolix.phonemic_pro.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnolix.phonemic_pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout the mic button sits in: while the mic is on, rings grow out of the middle and fade.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * Changing this also changes the spacing between rings, which is DURATION divided by the
     * count.
     */
    private static final int RING_COUNT = 3;
    private static final long DURATION = 3000;
    private final List<View> rings = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RING_COUNT; i++) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(ContextCompat.getColor(context, R.color.colorAccent));
            View ring = new View(context);
            ring.setBackground(oval);
            ring.setVisibility(INVISIBLE);
            // Added before the layout's own children, so the rings are drawn behind them.
            addView(ring, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            rings.add(ring);
            // With 3 rings and 3000 ms, the delays are 0, 1000 and 2000 ms.
            long delay = i * DURATION / RING_COUNT;
            // Scales from 0.4 to 1 around the view's centre, which is the default pivot.
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "scaleX", 0.4f, 1f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "scaleY", 0.4f, 1f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f), delay));
        }
        animatorSet.playTogether(animators);
    }

    private static Animator repeating(ObjectAnimator animator, long delay) {
        // The start delay applies only before the first pass, so afterwards the rings stay a third
        // of a period apart.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(DURATION);
        animator.setStartDelay(delay);
        return animator;
    }

    public void startRippleAnimation() {
        for (View ring : rings) {
            ring.setVisibility(VISIBLE);
        }
        // A paused set is resumed, so the rings continue from where they stopped; a set already
        // running is left alone, so repeated calls do not restart it.
        if (animatorSet.isPaused()) {
            animatorSet.resume();
        } else if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    public void pauseRippleAnimation() {
        animatorSet.pause();
    }

    public void stopRippleAnimation() {
        // Cancels all the ring animators, leaving each at the value it had reached; the rings are
        // then hidden.
        animatorSet.cancel();
        for (View ring : rings) {
            ring.setVisibility(INVISIBLE);
        }
    }
}
