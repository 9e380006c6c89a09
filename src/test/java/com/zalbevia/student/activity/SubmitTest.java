/*
 * Checks homework submission end to end against the loopback backend. A test opens a content or
 * selection screen from host, presses the header's right button, confirms the dialog and waits for
 * the screens started after the upload. It then reads what the backend stored and answered.
 * Dialogs and toasts come from Robolectric shadows, so each is read right after the action that
 * makes it.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalbevia.student.manager.EvaluationDao;
import com.zalbevia.student.response.vo.StudentHomework;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SubmitTest extends ScreenTestBase {

    private StudentHomework studentHomework() {
        StudentHomework s = new StudentHomework();
        // Id 55 becomes the first part of the backend's recording key, as 55/101 shows.
        s.id = 55;
        s.status = 1;
        s.homeworkId = homework.id;
        return s;
    }

    private HwContentActivity openContent(StudentHomework s) {
        // Without a student homework the screen has only the homework, and submitting then creates
        // an exercise first.
        host.startActivity(s == null ? HwHomeworkBaseActivity.newHomeworkIntent(host, HwContentActivity.class, homework)
                : HwHomeworkBaseActivity.newStudentHomeworkWithHomeworkIntent(host, HwContentActivity.class, s, homework));
        return launch(HwContentActivity.class).get();
    }

    private static AlertDialog confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the click's work runs and the dialog it opens is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits for the screens that the upload starts, and names them, latest first.
     */
    private static String startedScreens() throws InterruptedException {
        // Waits only for the first started screen, then drains every queued intent; each name ends
        // with a space, as the expected strings do.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        StringBuilder names = new StringBuilder();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.append(i.getComponent().getShortClassName()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void finishedHomeworkUploadsAndShowsPoints() throws Exception {
        scoreAll(80);
        String record = homeworkFile("record_11_101.wav");
        // 500 ms gives 16000 PCM bytes; the 16044 the backend stores adds the 44-byte header.
        writeWav(record, 500, 3000);
        HwContentActivity a = openContent(studentHomework());

        a.getHeaderRightButton().performClick();
        AlertDialog progress = confirm("作业提交后不能修改，确认提交？");
        assertEquals("作业上传中...", shadowOf(progress).getMessage().toString());
        assertEquals(".activity.HwCoverActivity .activity.TabActivity ", startedScreens());

        assertEquals(16044, server.recordings.get("55/101").length);
        // The backend gives round(80 / 20) = 4 points per answer scored 80, so 12 means three
        // scored answers went up.
        assertEquals("+12积分", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(12, a.homeworkManager.getEarnedPoints());
        // Cleanup finishes after the result, so it is polled: the recording file and question
        // 101's evaluation must both be gone.
        waitFor(() -> !new File(record).exists() && EvaluationDao.getInstance(a).findEvaluation(7, 101) == null);
        assertFalse(progress.isShowing());
    }

    @Test
    public void exerciseIsCreatedThenUploaded() throws Exception {
        HwContentActivity a = openContent(null);

        a.getHeaderRightButton().performClick();
        confirm("作品保存后不能修改，确认提交？");
        waitFor(() -> "作品保存中...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        startedScreens();
        // The backend's counter starts at 1000 and is incremented before use, so a created
        // exercise gets 1001 or more.
        assertTrue(a.studentHomework.id > 1000);
        // The order shows the exercise is created before the homework is submitted.
        assertTrue(server.requests.get(0).startsWith("/exercise"));
        assertTrue(server.requests.get(1).startsWith("/homework/submit"));
    }

    @Test
    public void selectionScreenSubmitAsksThenUploads() throws Exception {
        for (int i = 0; i < 3; i++) {
            // i / 2 and i % 2 pick topic 0's first two questions and topic 1's first, so three
            // questions get answers.
            homework.topics.get(i / 2).questions.get(i % 2).answer = new com.zalbevia.student.response.vo.Answer();
        }
        StudentHomework s = studentHomework();
        s.status = 1;
        HwSelectActivity.startSelectWithStudent(host, s, homework);
        HwSelectActivity a = launch(HwSelectActivity.class).get();
        for (com.zalbevia.student.response.vo.Question q : a.homeworkManager.getAllQuestions()) {
            q.answer.selectionIdList.add(q.questionSelections.selections.get(0).id);
        }

        a.getHeaderRightButton().performClick();
        confirm("作业提交后不能修改，确认提交？");
        startedScreens();
        // One point per answer with a non-empty selection list gives 3.
        assertEquals(3, a.homeworkManager.getEarnedPoints());
    }

    @Test
    public void incompleteHomeworkIsNotSent() {
        HwContentActivity a = openContent(studentHomework());
        a.getHeaderRightButton().performClick();
        assertEquals("第1题还没有完成", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Completeness is checked before any dialog or request.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void backendFailuresAreShownAndSubmitCanBeRetried() throws Exception {
        server.stop();
        // Nulled as well, so the next test's set-up starts a new server.
        server = null;
        HwContentActivity a = openContent(null);
        TextView button = a.getHeaderRightButton();
        button.performClick();
        confirm("作品保存后不能修改，确认提交？");
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.studentHomework.id);

        // Made a submitted homework with an id, so uploadWork skips exercise creation; its failure
        // must re-enable the button and clear submitting.
        a.studentHomework.isExercise = false;
        a.studentHomework.id = 56;
        a.uploadWork(button);
        assertFalse(button.isClickable());
        waitFor(() -> "提交作业失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isClickable());
        assertFalse(a.submitting);
    }
}
