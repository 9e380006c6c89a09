/*
 * A timer task that does no work on the timer thread; each firing posts a DelayTimerRunnable to
 * the handler, which receives this task with its delay and count.
 */
package com.zalbevia.student.activity;

import android.os.Handler;

import java.util.TimerTask;

class DelayTimerTask extends TimerTask {
    final Handler handler;
    final Integer count;
    final HwContentActivity activity;
    final long delay;

    DelayTimerTask(HwContentActivity activity, Handler handler, long delay, Integer count) {
        this.activity = activity;
        this.handler = handler;
        this.delay = delay;
        this.count = count;
    }

    @Override
    public void run() {
        handler.post(new DelayTimerRunnable(this));
    }
}
