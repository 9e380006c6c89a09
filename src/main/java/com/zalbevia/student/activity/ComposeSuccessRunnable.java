/*
 * Runs on the handler thread after a composition that threw nothing: it clears submitting and
 * dismisses loading, then opens the preview video screen when an output path exists, or shows a
 * failure toast otherwise.
 */
package com.zalbevia.student.activity;

class ComposeSuccessRunnable implements Runnable {
    final ComposeRunnable parent;
    final String videoPath;

    ComposeSuccessRunnable(ComposeRunnable parent, String videoPath) {
        this.parent = parent;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        parent.activity.submitting = false;
        parent.activity.dismissLoading();
        // Id 0 is what the base activity assigns to exercises it builds locally, so those open the
        // preview with source 1; any other id passes 2.
        int videoActivityFrom = parent.activity.studentHomework.id == 0 ? 1 : 2;
        if (videoPath != null) {
            parent.activity.showToast("配音视频合成完毕");
            VideoActivity.start(parent.activity, videoPath, "预览", true, videoActivityFrom, parent.activity.studentHomework);
        } else {
            parent.activity.showToast("配音视频合成失败");
        }
    }
}
