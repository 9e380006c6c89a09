/*
 * A Runnable built from a DelayTimerTask; it reads that task's count and its activity's recording
 * state.
 */
package com.zalbevia.student.activity;

class DelayTimerRunnable implements Runnable {
    final DelayTimerTask task;

    DelayTimerRunnable(DelayTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Stops the recording the timer was set for, after its delay, unless a newer one runs.
        if (task.count.equals(task.activity.recordCount) && task.activity.isRecording) {
            // For example, a timer set with count 2 does nothing once a later recording has raised
            // recordCount to 3.
            task.activity.stopRecording();
        }
    }
}
