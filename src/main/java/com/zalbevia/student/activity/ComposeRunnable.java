/*
 * Builds the dubbing video and reports the result through the handler. The first topic's media
 * file is merged with the recording into the manager's dubbing output path, then either a success
 * runnable with that path or an error runnable with the exception is posted.
 */
package com.zalbevia.student.activity;

import android.os.Handler;

import com.zalbevia.student.exception.ComposeException;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;

class ComposeRunnable implements Runnable {
    final Handler handler;
    final HwContentActivity activity;

    ComposeRunnable(HwContentActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        final String videoPath;
        // Only the first topic and its first question are used; an empty list throws an unchecked
        // exception, which this catch does not handle.
        try {
            Topic dialogTopic = activity.homework.topics.get(0);
            Question dialogQuestion = dialogTopic.questions.get(0);
            String audioPath = activity.homeworkManager.getLocalPath(dialogTopic.mediaUrl);
            videoPath = activity.homeworkManager.getDubbingOutputPath(dialogTopic, dialogQuestion);
            activity.audioManager.mergeDubbing(audioPath, videoPath, dialogTopic);
        } catch (ComposeException ex) {
            handler.post(new ComposeErrorRunnable(this, ex));
            // Returning here skips the success post after a failure and lets the compiler see that
            // the final videoPath is assigned before it is used below.
            return;
        }
        handler.post(new ComposeSuccessRunnable(this, videoPath));
    }

}
