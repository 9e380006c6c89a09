/*
 * Drives the content screen, which shows one question at a time: paging across topics with delayed
 * playback of each question's audio, playing and scoring the student's recordings, storing
 * evaluations per homework and question, and composing a dubbed track for type 4 homework.
 * microphone feeds ShadowAudioRecord a 16-bit square wave at 32 bytes per ms, so recordings have a
 * real length and loudness, and record and waitFor wait in real time for the evaluation. writeWav
 * takes a length in ms and then an amplitude, as dubbing's zoo.wav shows.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.EvaluationDao;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;

public class HwContentActivityTest extends ScreenTestBase {

    HwContentActivity open() {
        HwContentActivity.start(host, homework);
        return launch(HwContentActivity.class).get();
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String score(HwContentActivity a) {
        return ((TextView) a.findViewById(R.id.content_score)).getText().toString();
    }

    @Test
    public void opensOnFirstQuestionWithStoredScoreThenPlaysIt() {
        // Scores stored before opening show on the first page and in the score label, and reach
        // questions of other topics too.
        scoreAll(80);
        HwContentActivity a = open();
        assertEquals("What does Tom like\n得分：80", a.questionView.getText().toString());
        assertEquals("80分", score(a));
        assertEquals(80.0, a.homework.topics.get(1).questions.get(0).answer.machineScore, 0);
        // Question audio starts after a delay: not at once, but within 400 ms.
        assertFalse(playing(homeworkFile("q101.wav")));
        idle(400);
        assertTrue(playing(homeworkFile("q101.wav")));
    }

    @Test
    public void pagesTurnOneQuestionAtATimeAcrossTopics() {
        HwContentActivity a = open();
        // The second tap comes too soon and has no effect, so two taps move on by only one
        // question.
        a.findViewById(R.id.content_next).performClick();
        a.findViewById(R.id.content_next).performClick();
        idle(600);
        assertEquals("Which animals are big", a.questionView.getText().toString());
        assertTrue(playing(homeworkFile("q102.wav")));

        a.findViewById(R.id.content_next).performClick();
        idle(600);
        assertEquals("Where is Amy", a.questionView.getText().toString());
        // q201 is the first question of topic index 1.
        assertEquals(1, a.homeworkManager.getCurrentTopicIndex());
        a.findViewById(R.id.content_prev).performClick();
        idle(400);
        assertEquals("Which animals are big", a.questionView.getText().toString());
        assertTrue(playing(homeworkFile("q102.wav")));
    }

    @Test
    public void playsOwnRecordingWithItsScore() throws Exception {
        scoreAll(80);
        // A 500 ms recording for question 101 at amplitude 3000.
        writeWav(homeworkFile("record_11_101.wav"), 500, 3000);
        HwContentActivity a = open();
        TextView play = a.findViewById(R.id.content_play);
        assertTrue(play.isEnabled());
        // An existing recording gives the record button its re-record label.
        assertEquals("重录", ((TextView) a.findViewById(R.id.content_record)).getText().toString());
        idle(400);

        play.performClick();
        // During playback the score label gains a prefix; it returns to the plain score once the
        // 500 ms recording has ended, within 1.1 s.
        assertEquals("回放中 80分", score(a));
        assertTrue(playing(homeworkFile("record_11_101.wav")));
        idle(1100);
        assertEquals("80分", score(a));

        // Two playback errors starting from 3 recordings leave the count at 2 and the record
        // button back at its first label.
        a.recordCount = 3;
        PlaybackCallback callback = new PlaybackCallback(a);
        callback.onPlaybackError();
        callback.onPlaybackError();
        assertEquals(2, a.recordCount);
        assertEquals("录音", ((TextView) a.findViewById(R.id.content_record)).getText().toString());
    }

    @Test
    public void exitStopsAudioAndCloses() {
        HwContentActivity a = open();
        idle(400);
        assertTrue(playing(homeworkFile("q101.wav")));
        // The header back button stops question audio before the screen finishes.
        a.getHeaderBackButton().performClick();
        assertFalse(playing(homeworkFile("q101.wav")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedEvaluationsAreSavedAndLoaded() {
        scoreAll(80);
        // Clears homework 7's stored evaluations so that only what this test saves is found.
        EvaluationDao.getInstance(host).deleteByHomeworkId(7);
        homework.topics.get(0).questions.get(1).answer = new Answer();
        homework.topics.get(0).questions.get(1).answer.machineScore = 50.0;
        StudentHomework s = new StudentHomework();
        s.status = 1;
        // With status 1 answers come from stored evaluations, so the 50 set on q102 is dropped and
        // its answer stays null.
        host.startActivity(HwHomeworkBaseActivity.newStudentHomeworkWithHomeworkIntent(host, HwContentActivity.class, s, homework));
        HwContentActivity a = launch(HwContentActivity.class).get();
        assertNull(a.homework.topics.get(0).questions.get(1).answer);

        a.homeworkManager.getCurrentQuestion().answer = new Answer();
        a.homeworkManager.getCurrentQuestion().answer.machineScore = 90.0;
        a.homeworkManager.getCurrentQuestion().answer.wordScores = new java.util.ArrayList<>();
        // Saves the current question's score and word scores under homework 7 and question 101;
        // the empty list is stored as the JSON [].
        a.saveEvaluation();
        Evaluation saved = EvaluationDao.getInstance(a).findEvaluation(7, 101);
        assertEquals(90.0, saved.getMachineScore(), 0);
        assertEquals("[]", saved.getWordScoreList());

        host.startActivity(HwHomeworkBaseActivity.newStudentHomeworkWithHomeworkIntent(host, HwContentActivity.class, s, homework));
        // A second launch reads the saved 90 back into q101.
        assertEquals(90.0, launch(HwContentActivity.class).get().homework.topics.get(0).questions.get(0).answer.machineScore, 0);
    }

    /**
     * The microphone gives a square wave of that amplitude in real time; -1 gives nothing.
     */
    static void microphone(int amplitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // At 32 bytes per ms a 640-byte read sleeps 20 ms, so recording runs in real time;
                // short reads still sleep at least 5 ms.
                SystemClock.sleep(Math.max(5, size / 32));
                for (int i = 0; i < size; i += 2) {
                    // Little-endian samples that flip sign every 40 bytes, which is 20 samples;
                    // 8000 is written as low byte 64 and high byte 31, since 31 * 256 + 64 = 8000.
                    buffer[offset + i] = (byte) (i / 40 % 2 == 0 ? amplitude : -amplitude);
                    buffer[offset + i + 1] = (byte) ((i / 40 % 2 == 0 ? amplitude : -amplitude) >> 8);
                }
                // A negative amplitude still fills the buffer but reports 0 bytes read, so nothing
                // is recorded.
                return amplitude < 0 ? 0 : size;
            }
        });
    }

    static double record(HwContentActivity a, int ms) throws InterruptedException {
        Question q = a.homeworkManager.getCurrentQuestion();
        // Cleared so that waitFor sees only the new evaluation.
        q.answer = null;
        a.findViewById(R.id.content_record).performClick();
        assertEquals(View.VISIBLE, a.recordingIndicator.getVisibility());
        assertEquals("停止", ((TextView) a.findViewById(R.id.content_record)).getText().toString());
        // Real time, since the microphone source sleeps as it delivers audio.
        Thread.sleep(ms);
        a.findViewById(R.id.content_record).performClick();
        // Waits until the evaluation sets a new answer on the question.
        waitFor(() -> q.answer != null);
        return q.answer.machineScore;
    }

    @Test
    public void recordingIsEvaluatedStoredAndShown() throws Exception {
        HwContentActivity a = open();
        microphone(8000);
        double loud = record(a, 400);
        Question q = a.homeworkManager.getCurrentQuestion();
        // One word score for each of the four words of the question text.
        assertEquals(4, q.answer.wordScores.size());
        assertEquals("like", q.answer.wordScores.get(3).word);
        assertEquals(loud, EvaluationDao.getInstance(a).findEvaluation(7, 101).getMachineScore(), 0);
        // The score label shows the rounded score.
        assertEquals(Math.round(loud) + "分", score(a));
        assertEquals("重录", ((TextView) a.findViewById(R.id.content_record)).getText().toString());
        assertFalse(a.isRecording);
        assertEquals(View.INVISIBLE, a.recordingIndicator.getVisibility());

        microphone(0);
        // A silent recording scores lower than the one at amplitude 8000.
        assertTrue(record(a, 400) < loud);
        // canUseKDXF is not set, so the request goes to /evaluate.
        assertTrue(server.requests.get(0).startsWith("/evaluate "));
    }

    @Test
    public void recordingStopsAfterItsReadingSpan() throws Exception {
        homework.topics.get(0).questions.get(0).timeline = new Question.Timeline();
        homework.topics.get(0).questions.get(0).timeline.stop = 600;
        HwContentActivity a = open();
        microphone(3000);
        a.findViewById(R.id.content_record).performClick();
        // Fires the span timer's task at once instead of waiting the 600 ms.
        new DelayTimerRunnable(new DelayTimerTask(a, null, 600, 0)).run();
        assertTrue(a.speechManager.isRecording());
        // Stopping happens later: the recorder stops first, then the screen's own flag clears.
        waitFor(() -> !a.speechManager.isRecording());
        waitFor(() -> !a.isRecording);
        assertTrue(a.homeworkManager.getCurrentQuestion().answer.machineScore > 0);
    }

    @Test
    public void failedEvaluationSwitchesTheService() throws Exception {
        homework.topics.get(0).questions.get(0).canUseKDXF = true;
        HwContentActivity a = open();
        Question q = a.homeworkManager.getCurrentQuestion();
        microphone(-1);
        // Each failure flips canUseKDXF, so the first attempt goes to kdxf and the second to
        // /evaluate.
        for (String service : new String[]{"/kdxf/eval ", "/evaluate "}) {
            a.findViewById(R.id.content_record).performClick();
            // Start and stop at once; with no microphone data the evaluation fails.
            a.findViewById(R.id.content_record).performClick();
            waitFor(() -> "录音失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(server.requests.get(0).startsWith(service));
            server.requests.clear();
            ShadowToast.reset();
            // False after the kdxf failure, true again after the /evaluate one.
            assertEquals(service.equals("/evaluate "), q.canUseKDXF);
            // The failed recording's file is deleted.
            assertFalse(new File(a.homeworkManager.getRecordPath(q)).exists());
            assertEquals(View.INVISIBLE, a.recordingIndicator.getVisibility());
        }
    }

    /**
     * A dubbing homework: zoo.wav (1 s at amplitude 1000) is the topic's media, its questions read
     * 200-400 ms and 600-800 ms.
     */
    void dubbing() throws Exception {
        homework.type = 4;
        for (int i = 0; i < 2; i++) {
            Question q = homework.topics.get(0).questions.get(i);
            q.timeline = new Question.Timeline();
            q.timeline.start = 200 + 400 * i;
            q.timeline.stop = 400 + 400 * i;
        }
        writeWav(homeworkFile("zoo.wav"), 1000, 1000);
        // q101's recording is 300 ms at 5000, longer than its 200 ms span.
        writeWav(homeworkFile("record_11_101.wav"), 300, 5000);
    }

    @Test
    public void composeDubsTheTopicAndPreviewsIt() throws Exception {
        dubbing();
        // q102's recording is 100 ms at 9000, half of its span.
        writeWav(homeworkFile("record_11_102.wav"), 100, 9000);
        HwContentActivity a = open();
        a.findViewById(R.id.content_compose).performClick();
        // Composing finishes in the background; submitting clears when it ends.
        waitFor(() -> !a.submitting);

        assertEquals("配音视频合成完毕", ShadowToast.getTextOfLatestToast());
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("预览", preview.getStringExtra("INTENT_TITLE"));
        assertEquals(1, preview.getIntExtra("INTENT_FROM", 0));
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(Paths.get(preview.getStringExtra("INTENT_PATH"))))
                .order(ByteOrder.LITTLE_ENDIAN);
        // At 100 ms the media plays; at 300 q101's dub; at 450 the media again, since the 300 ms
        // dub is cut at its span end of 400; at 650 q102's dub; at 750 the media again, after the
        // 100 ms dub ended at 700.
        int[] expected = {1000, 5000, 1000, 9000, 1000};
        int[] at = {100, 300, 450, 650, 750};
        for (int i = 0; i < at.length; i++) {
            // A 44-byte header plus 32 bytes per ms, so 300 ms sits at byte 9644; abs because the
            // square wave may be in its negative half.
            assertEquals(expected[i], Math.abs(out.getShort(44 + at[i] * 32)));
        }
        // 44 + 32000 bytes: 1000 ms of output, the length of zoo.wav.
        assertEquals(32044, out.capacity());
        // The preview Intent opens VideoActivity, which shows its title.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, preview).setup().get();
        assertEquals("预览", ((TextView) video.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void composeWithARecordingMissingShowsWhy() throws Exception {
        dubbing();
        HwContentActivity a = open();
        a.findViewById(R.id.content_compose).performClick();
        waitFor(() -> !a.submitting);
        // Only q102 lacks a recording; the toast names the second sentence and no preview starts.
        assertEquals("第2句还没有配音", ShadowToast.getTextOfLatestToast());
        // The dialog shown while composing is closed again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dubbingCountsOnlyRecordingsWithinTheSpan() throws Exception {
        scoreAll(80);
        dubbing();
        HwContentActivity a = open();
        // A stored score is not enough: q101's 300 ms recording overruns its 200 ms span.
        assertFalse(a.hasScoredAnswer(a.homeworkManager.getCurrentQuestion()));
        writeWav(homeworkFile("record_11_101.wav"), 200, 5000);
        // A 200 ms recording fits the span exactly and counts.
        assertTrue(a.hasScoredAnswer(a.homeworkManager.getCurrentQuestion()));
    }
}
