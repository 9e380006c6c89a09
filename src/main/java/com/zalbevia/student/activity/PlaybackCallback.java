/*
 * Listener for playing back a recording. On completion it resets scoring and refreshes the answer
 * state and controls; on error it takes back one record attempt and resets the record view.
 */
package com.zalbevia.student.activity;

import com.zalbevia.student.listener.PlaybackListener;

class PlaybackCallback implements PlaybackListener {
    final HwContentActivity activity;

    PlaybackCallback(HwContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackComplete() {
        activity.resetScoring();
        HwContentActivity.refreshAnswerState(activity, true);
        activity.updateControls();
    }

    @Override
    public void onPlaybackError() {
        // The flag keeps the recordCount decrement to once, however many errors arrive, until
        // playbackErrorHandled is cleared elsewhere.
        if (!activity.playbackErrorHandled) {
            activity.recordCount--;
            activity.playbackErrorHandled = true;
        }
        activity.resetRecordView();
    }
}
