/*
 * Turns off the auto-play button and overlay, then opens the content screen for the same homework,
 * switched to the type and mode chosen as the goto target.
 */
package com.zalbevia.student.activity;

import android.view.View;

class HorizontalReadOpenContentListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadOpenContentListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoPlayButton.setSelected(false);
        activity.autoPlayOverlay.setVisibility(View.GONE);
        activity.homework.curTypeAndMode = activity.gotoTypeAndMode;
        // The goto target is cleared before the homework is serialized into the intent, so the
        // opened screen receives none.
        activity.homework.gotoModeTypeAndMode = null;
        HwContentActivity.start(v.getContext(), activity.homework);
    }
}
