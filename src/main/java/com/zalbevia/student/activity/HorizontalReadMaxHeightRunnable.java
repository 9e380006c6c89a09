/*
 * Caps the content text view at one fifth of the default display height; for example, 1080 px
 * gives a 216 px maximum through integer division.
 */
package com.zalbevia.student.activity;

class HorizontalReadMaxHeightRunnable implements Runnable {
    final HorizontalReadActivity activity;

    HorizontalReadMaxHeightRunnable(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentTextView.setMaxHeight(activity.windowManager.getDefaultDisplay().getHeight() / 5);
    }
}
