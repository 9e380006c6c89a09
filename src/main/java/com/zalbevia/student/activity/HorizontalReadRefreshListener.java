/*
 * Click handler that replays the current page through the activity's playCurrentPage.
 */
package com.zalbevia.student.activity;

import android.view.View;

class HorizontalReadRefreshListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadRefreshListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playCurrentPage();
    }
}
