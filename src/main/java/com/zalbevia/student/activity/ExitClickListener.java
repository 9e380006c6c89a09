/*
 * Exit button handler: it stops the shared audio player before finishing the activity, so playback
 * does not continue after the screen closes.
 */
package com.zalbevia.student.activity;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final HwContentActivity activity;

    ExitClickListener(HwContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.audioManager.stop();
        activity.finish();
    }
}
