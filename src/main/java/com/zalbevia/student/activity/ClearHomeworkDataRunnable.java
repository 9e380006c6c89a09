/*
 * A Runnable holding an UploadCallback; it reaches the homework manager and the evaluation DAO
 * through that callback's activity field.
 */
package com.zalbevia.student.activity;

class ClearHomeworkDataRunnable implements Runnable {
    final UploadCallback callback;

    ClearHomeworkDataRunnable(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // After a successful upload, this clears cached homework data and stored evaluations for
        // the homework. It runs off the UI thread.
        callback.activity.homeworkManager.clearHomeworkData(callback.activity.homeworkManager.getHomework());
        // Evaluations are matched by the homework's id, which is read from the manager again after
        // its data has been cleared.
        callback.activity.evaluationDao.deleteByHomeworkId(callback.activity.homeworkManager.getHomework().id);
    }
}
