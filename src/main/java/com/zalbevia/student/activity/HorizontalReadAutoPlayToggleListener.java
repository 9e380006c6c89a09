/*
 * Toggles auto-play on the reading screen by writing the activity's fields directly, so it shares
 * autoPlaying, the handler and the overlay with the activity's playback listener and auto-play
 * runnable. Starting auto-play shows the overlay in front of the other views and either plays the
 * current page now or queues a step. Stopping it hides the overlay and stops the audio.
 */
package com.zalbevia.student.activity;

import android.view.View;

class HorizontalReadAutoPlayToggleListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadAutoPlayToggleListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoPlayButton.setSelected(!activity.autoPlayButton.isSelected());
        // Any pending auto-play callback is cancelled first, whichever way the toggle goes.
        activity.handler.removeCallbacks(activity.autoPlayRunnable);
        if (!activity.autoPlaying) {
            activity.autoPlayOverlay.setVisibility(View.VISIBLE);
            activity.autoPlayOverlay.bringToFront();
            // A page with audio starts playing at once. A page without audio, or with no current
            // question, is scheduled after 3000 ms.
            if (activity.homeworkManager.getCurrentQuestion() != null && activity.homeworkManager.getCurrentQuestion().audioUrl != null) {
                activity.playCurrentPage();
                // With audio, autoPlaying is set only after playCurrentPage, so that method's 3000
                // ms no-audio branch never runs from here.
                activity.autoPlaying = true;
            } else {
                activity.autoPlaying = true;
                activity.scheduleAutoPlay(3000);
            }
        } else {
            activity.autoPlaying = false;
            activity.autoPlayOverlay.setVisibility(View.GONE);
            activity.audioManager.stop();
        }
    }
}
