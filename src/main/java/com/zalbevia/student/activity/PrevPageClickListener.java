/*
 * The backward twin of the next-page listener: the same fast-tap guard and order of steps, with
 * moveToPrevious and turnPage(1) where that one uses moveToNext and turnPage(2).
 */
package com.zalbevia.student.activity;

import android.view.View;

import com.zalbevia.util.AppUtils;

class PrevPageClickListener implements View.OnClickListener {
    final HwContentActivity activity;

    PrevPageClickListener(HwContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored. The manager moves back before the page view turns.
        if (!AppUtils.isFastClick()) {
            activity.homeworkManager.moveToPrevious();
            activity.pageView.turnPage(1);
        }
    }
}
