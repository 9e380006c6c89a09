/*
 * Wraps the platform VideoView with a line of text on top and a bar of play/pause and full-screen
 * buttons at the bottom. Playing posts a type 2 Media on the EventBus before the video starts;
 * pausing posts nothing. Full screen requests the other orientation from the hosting activity and
 * posts a VideoEvent with the current position and playing state, so the screen can restore the
 * video after the configuration change. Children are added as video, text, then controls, and the
 * tests reach the player as child 0.
 */
package com.zalbevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.bus.event.MediaEvent;
import com.zalbevia.student.bus.event.VideoEvent;
import com.zalbevia.student.manager.EventBus;
import com.zalbevia.student.response.vo.EventVideo;
import com.zalbevia.student.response.vo.Media;

/**
 * A video with its play/pause and full-screen buttons (controlView) and its text (optionView).
 */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView video;
    private final TextView playButton;
    public final View controlView;
    public final TextView optionView;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        // Added first, so the player is child 0, which the selection tests rely on.
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        optionView = new TextView(context);
        addView(optionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Buttons are appended in call order: play/pause is child 0 of the bar and full screen
        // child 1.
        LinearLayout controls = new LinearLayout(context);
        playButton = addButton(controls, "播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the player's own state rather than the button, so the toggle still
                // follows the player after something else has paused it.
                if (video.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        addButton(controls, "全屏").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Public so the screen can reach the bar; the tests click its children.
        controlView = controls;
    }

    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xffffffff);
        button.setBackgroundResource(R.drawable.selector_button);
        // Padding is in raw pixels, not dp.
        button.setPadding(20, 10, 20, 10);
        parent.addView(button);
        return button;
    }

    public void setVideo(String path, String text) {
        video.setVideoPath(path);
        optionView.setText(text);
    }

    public void play() {
        // The option text travels with the Media; url and imageView stay null for a video.
        Media media = new Media(null, optionView.getText().toString(), null);
        media.type = 2;
        media.videoView = this;
        // Posted before start(); the selection test shows topic audio stops once the video plays.
        EventBus.getInstance().post(new MediaEvent(media));
        video.start();
        // Selected while playing; pause clears it again.
        playButton.setSelected(true);
        playButton.setText("暂停");
    }

    public void pause() {
        video.pause();
        playButton.setSelected(false);
        playButton.setText("播放");
    }

    public void seekTo(long ms) {
        // Narrows to int, so values above Integer.MAX_VALUE ms wrap.
        video.seekTo((int) ms);
    }

    /**
     * Turns the screen to the other orientation; the screen resumes the video on the VideoEvent.
     */
    private void toggleFullScreen() {
        // Reads the applied configuration, so a rotation that was requested but not yet applied
        // still counts as the old orientation.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ((Activity) getContext()).setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        EventVideo eventVideo = new EventVideo();
        // Captured now, while the player still holds its position, so the screen can seek back and
        // resume if isPlaying is set.
        eventVideo.curPosition = video.getCurrentPosition();
        eventVideo.videoView = this;
        eventVideo.isPlaying = video.isPlaying();
        EventBus.getInstance().post(new VideoEvent(eventVideo));
    }
}
