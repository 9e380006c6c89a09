/*
 * Handles the server reply to creating an exercise. On success the returned id is stored on the
 * manager's student homework and the upload starts, so an exercise is uploaded only after it
 * exists; on failure the error goes to the network manager.
 */
package com.zalbevia.student.activity;

import android.widget.TextView;

import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.response.EntityCreateResponse;

class EntityCreateCallback implements ResponseCallback<EntityCreateResponse> {
    final HwHomeworkBaseActivity activity;
    final TextView view;

    EntityCreateCallback(HwHomeworkBaseActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCreateSuccess(EntityCreateResponse response) {
        activity.homeworkManager.getStudentHomework().id = response.id;
        // view may be null; uploadWork then uses the action button instead.
        activity.uploadWork(view);
    }

    @Override
    public void onCreateFailure(BaseException exception, Throwable throwable) {
        activity.networkManager.handleError(exception, throwable);
    }
}
