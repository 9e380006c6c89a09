/*
 * When run, it schedules a DelayedStartRunnable 50 ms later on the same handler, and that runnable
 * then plays the current media.
 */
package com.zalbevia.student.activity;

import android.os.Handler;

class DelayedPostRunnable implements Runnable {
    final Handler handler;
    final HwContentActivity activity;

    DelayedPostRunnable(HwContentActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.postDelayed(new DelayedStartRunnable(this), 50);
    }
}
