/*
 * Runs a homework's content screen. A page turn moves the shared homework manager first, then the
 * page view's after-turn runnables refresh the content, controls and score. Recording goes through
 * the speech manager: each start raises recordCount and schedules a timer task that may stop the
 * recording after the question's span, and a manual tap can stop it sooner. Playback, composing
 * and submitting are started from page and header buttons; composing runs on a new thread that is
 * given the main-thread handler. onDestroy cancels the timer and the handler queue before it stops
 * recording and audio.
 */
package com.zalbevia.student.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.AudioPlayer;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.view.PageView;
import com.zalbevia.view.QuestionView;

import java.util.Timer;

/**
 * The homework content screen: one question a page, its media, recording and score.
 */
public class HwContentActivity extends HwHomeworkBaseActivity {

    QuestionView questionView;
    PageView pageView;
    View recordingIndicator;
    private TextView recordButton;
    private TextView playButton;
    private TextView scoreView;

    /**
     * Mirrors the speech manager; only updateControls writes it here, so it can lag behind until
     * that runs.
     */
    boolean isRecording;
    // one more each time a recording starts; a timer stops only the recording it was set for
    int recordCount;
    boolean playbackErrorHandled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * java.util.Timer runs its tasks on its own background thread; the handler is handed to each
     * task along with it.
     */
    private final Timer timer = new Timer();

    public static void start(Context context, Homework homework) {
        context.startActivity(newHomeworkIntent(context, HwContentActivity.class, homework));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        questionView = (QuestionView) findViewById(R.id.content_question);
        pageView = (PageView) findViewById(R.id.content_page);
        recordingIndicator = findViewById(R.id.content_recording);
        recordButton = (TextView) findViewById(R.id.content_record);
        playButton = (TextView) findViewById(R.id.content_play);
        scoreView = (TextView) findViewById(R.id.content_score);

        getHeaderBackButton().setOnClickListener(new ExitClickListener(this));
        findViewById(R.id.content_prev).setOnClickListener(new PrevPageClickListener(this));
        findViewById(R.id.content_next).setOnClickListener(new NextPageClickListener(this));
        // Three runnables for the page view to use after a turn: the content refresh, a delayed
        // post, and a refresh of controls and score.
        pageView.setAfterTurn(new ContentRefreshRunnable(this), new DelayedPostRunnable(this, handler), new Runnable() {
            @Override
            public void run() {
                updateControls();
                refreshAnswerState(HwContentActivity.this, true);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackErrorHandled = false;
                scoreQuestion(homeworkManager.getCurrentQuestion(), new PlaybackCallback(HwContentActivity.this));
            }
        });
        View composeButton = findViewById(R.id.content_compose);
        // Only homework whose type equals 4 offers composing.
        composeButton.setVisibility(4 == homework.type ? View.VISIBLE : View.GONE);
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitting is set before the loading dialog shows and the background compose
                // thread starts.
                submitting = true;
                showLoading("配音合成中...");
                new Thread(new ComposeRunnable(HwContentActivity.this, handler)).start();
            }
        });
        final TextView submitButton = getHeaderRightButton();
        submitButton.setText("提交");
        submitButton.setBackgroundResource(R.drawable.shape_fiveradius_blue);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHomework(submitButton);
            }
        });

        // loadAnswers runs before the first refreshAnswerState, which reads the current question's
        // answer. The refresh steps then run once, as they do after a page turn, and the delayed
        // post follows 300 ms later.
        loadAnswers(homework);
        attachScoreView(scoreView);
        new ContentRefreshRunnable(this).run();
        updateControls();
        refreshAnswerState(this, true);
        handler.postDelayed(new DelayedPostRunnable(this, handler), 300);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer first keeps a pending stop from firing, and passing null to
        // removeCallbacksAndMessages drops everything posted to the handler, delayed posts
        // included.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        speechManager.stopRecord();
        audioManager.stop();
        super.onDestroy();
    }

    /**
     * Records the current question; a timer stops it after its reading span: the question's
     * timeline, else its audio and 3 s more.
     */
    void startRecording() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without permission it asks with request code 1 and returns, so recording does not
            // start on this tap.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        Question q = homeworkManager.getCurrentQuestion();
        audioManager.stop();
        // Raised before scheduling, so the new timer carries this recording's number and older
        // timers no longer match.
        recordCount++;
        speechManager.startRecord(q, new RecordCallback(this, q));
        // Example: a timeline from 1200 to 4700 gives 3500 ms. With no timeline and 5000 ms of
        // audio it gives 8000 ms, and an unreadable WAV gives 3000 ms because getDuration returns
        // 0.
        long span = q.timeline != null ? q.timeline.stop - q.timeline.start
                : AudioPlayer.getDuration(homeworkManager.getCurrentMediaPath()) + 3000;
        timer.schedule(new DelayTimerTask(this, handler, span, recordCount), span);
    }

    /**
     * Ends the running recording; isRecording stays until its evaluation comes back.
     */
    void stopRecording() {
        // A tap while the speech manager is not recording does nothing, and no loading dialog
        // appears.
        if (speechManager.isRecording()) {
            speechManager.stopRecord();
            audioManager.stop();
            showLoading("评分中...");
        }
    }

    void updateControls() {
        isRecording = speechManager.isRecording();
        // Playback needs a scored answer for the current question and no recording in progress.
        playButton.setEnabled(!isRecording && hasScoredAnswer(homeworkManager.getCurrentQuestion()));
        updateRecordView();
    }

    void resetRecordView() {
        recordButton.setSelected(false);
        recordButton.setText("录音");
    }

    void updateRecordView() {
        recordingIndicator.setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
        if (isRecording) {
            recordButton.setSelected(true);
            recordButton.setText("停止");
        } else if (hasScoredAnswer(homeworkManager.getCurrentQuestion())) {
            recordButton.setSelected(false);
            recordButton.setText("重录");
        } else {
            resetRecordView();
        }
    }

    /**
     * Dubbing: plays the topic's media from the current question's timeline start.
     */
    void prepareDubbing() {
        // The current question must have a timeline; its start is used as the seek position in ms,
        // and no listener is passed.
        audioManager.playMedia(homeworkManager.getMediaPath(homeworkManager.getCurrentTopic().mediaUrl),
                homeworkManager.getCurrentQuestion().timeline.start, null);
    }

    static void refreshAnswerState(HwContentActivity activity, boolean show) {
        Answer answer = activity.homeworkManager.getCurrentQuestion().answer;
        // With show false, or with no score, the text is emptied; otherwise the score is rounded,
        // e.g. 87.5 gives 88, and a suffix is added.
        activity.scoreView.setText(show && answer != null && answer.machineScore != null
                ? Math.round(answer.machineScore) + "分" : "");
    }
}
