/*
 * Re-binds the activity's question view to whatever question the homework manager reports as
 * current at the moment this runs.
 */
package com.zalbevia.student.activity;

class ContentRefreshRunnable implements Runnable {
    final HwContentActivity activity;

    ContentRefreshRunnable(HwContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.questionView.bindQuestion(activity.homeworkManager.getCurrentQuestion());
    }
}
