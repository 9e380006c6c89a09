/*
 * AudioPlayer calls one method for each playMedia: completion once playing ends, or error when
 * playback could not start.
 */
package com.zalbevia.student.listener;

public interface PlaybackListener {
    void onPlaybackComplete();

    void onPlaybackError();
}
