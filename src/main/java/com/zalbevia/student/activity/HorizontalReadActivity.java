/*
 * Drives the reading screen through the shared homework manager and audio player. onCreate binds
 * the views, gives each button a listener that holds this activity, then shows the first page.
 * Auto-play runs as a loop: a page's playback ends in pageListener, which calls scheduleAutoPlay;
 * the handler later runs autoPlayRunnable, which moves on and plays again, until the last page
 * switches autoPlaying off. The listeners and the runnable all read and write autoPlaying, the
 * handler and the buttons directly.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.listener.PlaybackListener;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;

/**
 * The picture-book reading screen: one question a page, its text and audio, with auto-play.
 */
public class HorizontalReadActivity extends HwHomeworkBaseActivity {

    View autoPlayButton;
    View autoPlayOverlay;
    View modeButton;
    View prevButton;
    View nextButton;
    TextView contentTextView;
    WindowManager windowManager;

    /**
     * Bound to the main looper, so queued auto-play steps run on the UI thread, where they change
     * views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While true, page-audio completions and errors schedule the next step, and the prev and next
     * listeners ignore clicks.
     */
    boolean autoPlaying;
    // on: the page text is hidden
    boolean modeEnabled;

    /**
     * Auto-play's next step: the next page, or the end of auto-play at the last one.
     */
    final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The last page is the last question of the last topic; there auto-play ends and its
            // button and overlay are reset.
            if (homeworkManager.isLastTopic() && homeworkManager.isLastQuestion()) {
                autoPlaying = false;
                autoPlayButton.setSelected(false);
                autoPlayOverlay.setVisibility(View.GONE);
            } else {
                // The move comes first, so playCurrentPage and updateNavigation both see the new
                // page.
                homeworkManager.moveToNext();
                playCurrentPage();
                updateNavigation();
            }
        }
    };

    private final PlaybackListener pageListener = new PlaybackListener() {
        @Override
        public void onPlaybackComplete() {
            // A finished page moves on at once (0 ms); a playback error waits 3000 ms, the same as
            // a page without audio.
            if (autoPlaying) {
                scheduleAutoPlay(0);
            }
        }

        @Override
        public void onPlaybackError() {
            if (autoPlaying) {
                scheduleAutoPlay(3000);
            }
        }
    };

    public static void start(Context context, Homework homework) {
        context.startActivity(newHomeworkIntent(context, HorizontalReadActivity.class, homework));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_read);
        autoPlayButton = findViewById(R.id.read_auto);
        autoPlayOverlay = findViewById(R.id.read_overlay);
        modeButton = findViewById(R.id.read_mode);
        prevButton = findViewById(R.id.read_prev);
        nextButton = findViewById(R.id.read_next);
        contentTextView = (TextView) findViewById(R.id.read_text);
        windowManager = getWindowManager();

        findViewById(R.id.read_close).setOnClickListener(new HorizontalReadFinishListener(this));
        findViewById(R.id.read_replay).setOnClickListener(new HorizontalReadRefreshListener(this));
        findViewById(R.id.read_open).setOnClickListener(new HorizontalReadOpenContentListener(this));
        autoPlayButton.setOnClickListener(new HorizontalReadAutoPlayToggleListener(this));
        modeButton.setOnClickListener(new HorizontalReadModeToggleListener(this));
        prevButton.setOnClickListener(new HorizontalReadPrevPageListener(this));
        nextButton.setOnClickListener(new HorizontalReadNextPageListener(this));
        // Deferred with post, so it runs after onCreate returns rather than during it.
        contentTextView.post(new HorizontalReadMaxHeightRunnable(this));

        applyMode();
        playCurrentPage();
        updateNavigation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag first stops a later completion from rescheduling, and removeCallbacks
        // drops any step that is already queued.
        autoPlaying = false;
        handler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * Shows the current page's text and plays its audio; a page without audio waits 3000 ms in
     * auto-play.
     */
    void playCurrentPage() {
        Question q = homeworkManager.getCurrentQuestion();
        contentTextView.setText(q.text);
        // Without audio and outside auto-play, only the text changes.
        if (q.audioUrl != null) {
            audioManager.playMedia(homeworkManager.getMediaPath(q.audioUrl), 0, pageListener);
        } else if (autoPlaying) {
            scheduleAutoPlay(3000);
        }
    }

    void scheduleAutoPlay(long ms) {
        // Removing first keeps at most one step queued, so a completion and a toggle that come
        // close together still advance only one page.
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, ms);
    }

    void applyMode() {
        // INVISIBLE keeps the text's space in the layout, unlike GONE.
        contentTextView.setVisibility(modeEnabled ? View.INVISIBLE : View.VISIBLE);
    }

    void updateNavigation() {
        // Selected marks an end of the book: prev at the first question of the first topic, next
        // at the last question of the last topic.
        prevButton.setSelected(homeworkManager.isFirstTopic() && homeworkManager.isFirstQuestion());
        nextButton.setSelected(homeworkManager.isLastTopic() && homeworkManager.isLastQuestion());
    }
}
