/*
 * Receives upload progress and the final result. Success shows any earned points, posts a
 * points-changed event, clears homework data on a background thread and opens the tab and cover
 * screens; failure passes the first exception to the error handler and shows a toast. Both paths
 * make the button clickable again, clear submitting and close the progress dialog.
 */
package com.zalbevia.student.activity;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevia.util.AppUtils;
import com.zalbevia.network.BaseException;
import com.zalbevia.student.event.EventTypes;
import com.zalbevia.student.manager.EventBus;
import com.zalbevia.student.manager.HomeworkManager;

import java.util.List;

class UploadCallback implements HomeworkManager.UploadListener {
    final HwHomeworkBaseActivity activity;
    final TextView view;

    UploadCallback(HwHomeworkBaseActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onUploadFinished(boolean success, List<BaseException> exceptions) {
        // uploadWork replaces a null button with the action button before creating this callback.
        view.setClickable(true);
        if (success) {
            // 提示用户所获积分
            if (activity.homeworkManager.getEarnedPoints() != 0) {
                String pt = "+" + activity.homeworkManager.getEarnedPoints() + "积分";
                SpannableString ss = new SpannableString(pt);
                // For example, 5 points gives "+5积分" of length 4: the colour spans all 4
                // characters, 30 dp covers "+5" (0 to 2) and 12 dp the two-character suffix (2 to
                // 4).
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd128")), 0, pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 30)), 0, pt.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 12)), pt.length() - 2, pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(activity, ss, Toast.LENGTH_SHORT).show();
            }
            EventBus.getInstance().post(new EventTypes.PointsChangedEvent());
            new Thread(new ClearHomeworkDataRunnable(this)).start();
            TabActivity.start(activity);
            HwCoverActivity.reopen(activity, activity.homeworkManager.getStudentHomework());
        } else {
            // Only the first exception goes to the error handler; with a null or empty list, only
            // the generic toast is shown.
            if (null != exceptions && exceptions.size() > 0) {
                activity.networkManager.handleError(exceptions.get(0), null);
            }
            activity.showToast("提交作业失败");
        }
        // Cleared on both paths, so the submitting guard does not block a later submit.
        activity.submitting = false;
        HwHomeworkBaseActivity.finishUploadProgress(activity);
    }

    @Override
    public void onUploadProgress(float progressRatio) {
        HwHomeworkBaseActivity.updateUploadProgress(activity, progressRatio);
    }
}
