/*
 * A piece of media to play, with its URL, its text and the view that shows it; VideoView builds
 * one of type 2 and posts it on the EventBus when it starts playing.
 */
package com.zalbevia.student.response.vo;

import android.widget.ImageView;

import com.zalbevia.view.VideoView;

/**
 * A media that starts playing: type 1 is played by AudioPlayer, 2 by videoView.
 */
public class Media {
    public String url;
    public String text;
    public ImageView imageView;
    public int type;
    public VideoView videoView;

    /**
     * Leaves type at 0 and videoView null; callers set them afterwards, as VideoView.play does.
     */
    public Media(String url, String text, ImageView imageView) {
        this.url = url;
        this.text = text;
        this.imageView = imageView;
    }
}
