/*
 * Slides its page off screen and, when the slide ends, snaps it back into place and runs the
 * caller's runnables to show the next page.
 */
package com.zalbevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the page of a question. turnPage slides it out, to the right for 1 (back) and to the left
 * for 2 (forward), then runs the runnables that show the new page.
 */
public class PageView extends FrameLayout {
    /**
     * Empty by default, so a turn made before setAfterTurn only slides and snaps back.
     */
    private Runnable[] afterTurn = {};

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAfterTurn(Runnable... runnables) {
        // Replaces any runnables set earlier rather than adding to them.
        afterTurn = runnables;
    }

    public void turnPage(int direction) {
        // Only 2 slides left; 1 and every other value slide right, by the full width, over 200 ms.
        animate().translationX(direction == 2 ? -getWidth() : getWidth()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The offset is reset before the runnables run, so the new page appears in place
                // and not off screen.
                setTranslationX(0);
                for (Runnable runnable : afterTurn) {
                    runnable.run();
                }
            }
        });
    }
}
