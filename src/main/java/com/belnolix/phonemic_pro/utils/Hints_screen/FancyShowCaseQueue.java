/*
 * Keeps hints in first-in, first-out order and shows one at a time. add links each view back to
 * this queue, show takes the next one off, and the view's hide calls show again to move on.
 */
package com.belnolix.phonemic_pro.utils.Hints_screen;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its hints one after another: each next one once the one before hides.
 */
public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private FancyShowCaseView current;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        // This back-link is what lets hide advance the queue; a view added to two queues answers
        // only to the last one.
        view.queue = this;
        queue.add(view);
        return this;
    }

    /**
     * Shows the next hint, if any is left.
     */
    public void show() {
        current = queue.poll();
        if (current != null) {
            current.show();
        }
    }

    /**
     * Drops the hints still waiting, and removes the one showing when hideCurrent is set.
     */
    public void cancel(boolean hideCurrent) {
        queue.clear();
        if (hideCurrent && current != null) {
            current.removeFromWindow();
        }
        // Cleared either way, so a later show starts with whatever is added next.
        current = null;
    }
}
