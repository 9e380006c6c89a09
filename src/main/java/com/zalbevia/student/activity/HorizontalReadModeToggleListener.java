/*
 * Flips the mode button's selected state, copies the new state into modeEnabled and then applies
 * it, so the button's selection is what decides the mode.
 */
package com.zalbevia.student.activity;

import android.view.View;

class HorizontalReadModeToggleListener implements View.OnClickListener {
    final HorizontalReadActivity activity;

    HorizontalReadModeToggleListener(HorizontalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.modeButton.setSelected(!activity.modeButton.isSelected());
        activity.modeEnabled = activity.modeButton.isSelected();
        activity.applyMode();
    }
}
