/*
 * Runs when the submit confirmation is accepted: exercises go through createExercise, whose
 * callback stores the new id and then uploads, while homework is uploaded directly.
 */
package com.zalbevia.student.activity;

import android.view.View;
import android.widget.TextView;

class SubmitConfirmListener implements View.OnClickListener {
    final HwHomeworkBaseActivity activity;
    final TextView view;

    SubmitConfirmListener(HwHomeworkBaseActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (activity.homeworkManager.getStudentHomework().isExercise) {
            activity.createExercise(view);
        } else {
            activity.uploadWork(view);
        }
    }
}
