/*
 * Mirrors the next-page listener going backwards, using moveToPrevious and the prev button, and
 * reaches the activity's manager, player and buttons through its package-level fields.
 */
package com.zalbevia.student.activity;

import android.view.View;

/**
 * Steps back one page on click, but does nothing while auto-play is running.
 */
class HorizontalReadPrevPageListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadPrevPageListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.autoPlaying) {
            // At the first question of the first topic there is nothing earlier, so only the
            // button state changes.
            if (activity.homeworkManager.isFirstTopic() && activity.homeworkManager.isFirstQuestion()) {
                // Selecting here matches what updateNavigation shows at the same position.
                activity.prevButton.setSelected(true);
            } else {
                activity.prevButton.setSelected(false);
                // The old page's audio is stopped before the index moves, then the new current
                // page is played.
                activity.audioManager.stop();
                activity.homeworkManager.moveToPrevious();
                activity.playCurrentPage();
                // updateNavigation recomputes both buttons, so stepping back from the last page
                // clears the next button's selected mark.
                activity.updateNavigation();
            }
        }
    }
}
