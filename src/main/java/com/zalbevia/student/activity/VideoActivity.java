/*
 * Starts and shows a video screen. start puts the path, title, auto-play flag, origin and the
 * student homework as JSON into intent extras. onCreate reads the path, title and flag back, sets
 * the header title, makes the back button finish, and loads the video into the view.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.util.JsonUtils;
import com.zalbevia.view.VideoView;

/**
 * Shows a title and plays the video at a path.
 */
public class VideoActivity extends AppBaseActivity {

    public static void start(Context context, String path, String title, boolean autoPlay, int from,
                             StudentHomework studentHomework) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("INTENT_PATH", path);
        intent.putExtra("INTENT_TITLE", title);
        intent.putExtra("INTENT_AUTO_PLAY", autoPlay);
        intent.putExtra("INTENT_FROM", from);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", JsonUtils.toJson(studentHomework));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String title = getIntent().getStringExtra("INTENT_TITLE");
        setHeaderTitle(title);
        getHeaderBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The same title goes to both the header and the video view.
        videoView.setVideo(getIntent().getStringExtra("INTENT_PATH"), title);
        // A missing flag reads as false, and the video then waits to be started.
        if (getIntent().getBooleanExtra("INTENT_AUTO_PLAY", false)) {
            videoView.play();
        }
    }
}
