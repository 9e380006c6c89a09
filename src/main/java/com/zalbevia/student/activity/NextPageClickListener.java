/*
 * Holds the content activity and, on an accepted tap, drives its homework manager and page view;
 * turnPage gets 2 here and 1 in the previous-page listener.
 */
package com.zalbevia.student.activity;

import android.view.View;

import com.zalbevia.util.AppUtils;

class NextPageClickListener implements View.OnClickListener {
    final HwContentActivity activity;

    NextPageClickListener(HwContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored. The manager moves forward before the page view turns.
        if (!AppUtils.isFastClick()) {
            activity.homeworkManager.moveToNext();
            activity.pageView.turnPage(2);
        }
    }
}
