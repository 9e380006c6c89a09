/*
 * Works by a question's index in HomeworkManager's flat question list and looks up the question
 * and its recording file on every call. A question counts as scored only when its answer has a
 * machine score and its recording exists. The one attached TextView, if any, shows the score
 * during playback and is cleared by clearScore and reset.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.widget.TextView;

import com.zalbevia.student.listener.PlaybackListener;
import com.zalbevia.student.response.vo.Question;

import java.io.File;

/**
 * Scores and recordings by a question's position over the whole homework, and the view that
 * shows a score while its recording plays.
 */
public class ScoreViewManager {
    private static ScoreViewManager instance;
    private final Context context;
    private TextView view;

    private ScoreViewManager(Context context) {
        this.context = context;
    }

    public static ScoreViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScoreViewManager(context.getApplicationContext());
        }
        return instance;
    }

    private Question questionAt(int position) {
        // Rebuilds the flat list on each call; a position outside it throws
        // IndexOutOfBoundsException.
        return HomeworkManager.getInstance(context).getAllQuestions().get(position);
    }

    private File recordingAt(int position) {
        return new File(HomeworkManager.getInstance(context).getRecordPath(questionAt(position)));
    }

    /**
     * A machine score and its recording.
     */
    public boolean isScored(int position) {
        Question q = questionAt(position);
        return q.answer != null && q.answer.machineScore != null && recordingAt(position).exists();
    }

    /**
     * Scored, with a recording no longer than ms.
     */
    public boolean isScoredWithin(int position, int ms) {
        // Example: a 3200 ms recording passes for ms 5000 and fails for 3000. Unscored questions
        // never pass.
        return isScored(position) && AudioPlayer.getDuration(recordingAt(position).getPath()) <= ms;
    }

    public void playRecording(int position, PlaybackListener listener) {
        Question q = questionAt(position);
        if (view != null && q.answer != null && q.answer.machineScore != null) {
            // The score is rounded to a whole number, so 86.5 shows as 87.
            view.setText("回放中 " + Math.round(q.answer.machineScore) + "分");
        }
        AudioPlayer.getInstance(context).playMedia(recordingAt(position).getPath(), 0, listener);
    }

    public void clearScore(int position) {
        // Deleting the recording is enough to make isScored false; the answer's machine score is
        // left as it is.
        recordingAt(position).delete();
        if (view != null) {
            view.setText("");
        }
    }

    public void attachView(TextView v) {
        view = v;
    }

    public void reset() {
        AudioPlayer.getInstance(context).stop();
        if (view != null) {
            view.setText("");
        }
    }
}
