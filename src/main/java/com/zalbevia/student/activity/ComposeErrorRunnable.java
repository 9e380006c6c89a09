/*
 * Posted back through the handler when dubbing composition throws a ComposeException; it clears
 * the submitting flag, dismisses the loading dialog, logs the stack trace and shows the exception
 * message as a toast.
 */
package com.zalbevia.student.activity;

import com.zalbevia.student.exception.ComposeException;

class ComposeErrorRunnable implements Runnable {
    final ComposeRunnable parent;
    final ComposeException error;

    ComposeErrorRunnable(ComposeRunnable parent, ComposeException error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void run() {
        parent.activity.submitting = false;
        parent.activity.dismissLoading();
        error.printStackTrace();
        parent.activity.showToast(error.getMessage());
    }
}
