/*
 * Receives the outcome of recording one question. An evaluation result is stored on the question,
 * persisted and shown, while an error deletes the recording file and restores the record view
 * according to the recording state. Dubbing homework (type 4) also prepares dubbing when recording
 * starts or when a scored answer is still present after an error.
 */
package com.zalbevia.student.activity;

import android.view.View;

import com.zalbevia.student.listener.RecordListener;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.KdxfEvalResult;
import com.zalbevia.student.response.vo.Question;

import java.io.File;

class RecordCallback implements RecordListener {
    final HwContentActivity activity;
    final Question question;

    RecordCallback(HwContentActivity activity, Question question) {
        this.activity = activity;
        this.question = question;
    }

    @Override
    public void onEvalResult(KdxfEvalResult result) {
        activity.dismissLoading();
        // An Answer is created on first scoring; an existing one is overwritten in place.
        if (null == question.answer) {
            question.answer = new Answer();
        }
        question.answer.machineScore = result.sentenceScore;
        question.answer.wordScores = result.wordScores;
        // saveEvaluation persists the manager's current question, so this relies on it still being
        // the question recorded here.
        activity.saveEvaluation();
        activity.questionView.bindQuestion(question);
        activity.updateControls();
        HwContentActivity.refreshAnswerState(activity, true);
    }

    @Override
    public void onRecordError(int code) {
        activity.dismissLoading();
        activity.resetScoring();
        // The recording file for the manager's current question is deleted before the view is
        // restored.
        File file = new File(activity.homeworkManager.getRecordPath(activity.homeworkManager.getCurrentQuestion()));
        if (file.exists()) {
            file.delete();
        }
        if (activity.isRecording) {
            activity.recordCount--;
            activity.showToast("录音失败，请重试！");
            // shift sources
            if (0 == code) {
                question.canUseKDXF = false;
            } else {
                question.canUseKDXF = true;
            }
            activity.isRecording = false;
            activity.resetRecordView();
        } else if (activity.hasScoredAnswer(activity.homeworkManager.getCurrentQuestion())) {
            if (4 == activity.homework.type) {
                activity.prepareDubbing();
            }
            activity.updateRecordView();
        } else {
            activity.resetRecordView();
        }
        activity.recordingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecordStart() {
        activity.recordingIndicator.setVisibility(View.VISIBLE);
        activity.isRecording = true;
        if (4 == activity.homework.type) {
            activity.prepareDubbing();
        }
        activity.updateRecordView();
    }
}
