/*
 * Carries a video's position, view and playing state on a VideoEvent, so the screen can restore
 * the video after a rotation.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.view.VideoView;

public class EventVideo {
    public long curPosition;
    public VideoView videoView;
    public boolean isPlaying;
}
