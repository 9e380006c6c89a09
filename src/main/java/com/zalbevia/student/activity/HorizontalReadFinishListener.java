/*
 * Click handler that only finishes the horizontal reading activity and does no playback cleanup of
 * its own.
 */
package com.zalbevia.student.activity;

import android.view.View;

class HorizontalReadFinishListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadFinishListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
