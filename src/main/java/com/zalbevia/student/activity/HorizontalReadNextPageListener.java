/*
 * Reads and writes the activity's homework manager, audio player and buttons directly; at the last
 * page a click only marks the next button selected.
 */
package com.zalbevia.student.activity;

import android.view.View;

/**
 * Steps forward one page on click, but does nothing while auto-play is running.
 */
class HorizontalReadNextPageListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadNextPageListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.autoPlaying) {
            if (activity.homeworkManager.isLastTopic() && activity.homeworkManager.isLastQuestion()) {
                activity.nextButton.setSelected(true);
            } else {
                activity.nextButton.setSelected(false);
                // Audio stops before moving, so playCurrentPage plays the page the manager points
                // at after the move.
                activity.audioManager.stop();
                activity.homeworkManager.moveToNext();
                activity.playCurrentPage();
                // updateNavigation then sets both buttons from the new position, so next becomes
                // selected again on reaching the last page.
                activity.updateNavigation();
            }
        }
    }
}
