/*
 * Plays the media path the homework manager reports as current when this runs, not when it was
 * scheduled.
 */
package com.zalbevia.student.activity;

class DelayedStartRunnable implements Runnable {
    final DelayedPostRunnable parent;

    DelayedStartRunnable(DelayedPostRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.audioManager.playMedia(parent.activity.homeworkManager.getCurrentMediaPath());
    }
}
