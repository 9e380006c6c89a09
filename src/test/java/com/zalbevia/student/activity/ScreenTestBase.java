/*
 * Gives every screen test the same start. One loopback backend is kept across tests, with its
 * request log cleared. The manager and EventBus singletons are nulled by reflection so none
 * carries state between tests. The media shadows are set, a TabActivity is built as host and the
 * sample homework is read. Tests start screens from host and build them with launch; the helpers
 * make scores, files and WAV recordings and poll the UI thread.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalbevia.student.manager.AudioPlayer;
import com.zalbevia.student.manager.CacheManager;
import com.zalbevia.student.manager.EvaluationDao;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.manager.ScoreViewManager;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.util.AppUtils;
import com.zalbevia.util.JsonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in once, gives each test fresh singletons and the sample homework.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * Static so one server outlives each test; a test that stops it must also null it so the next
     * set-up makes a new one.
     */
    static BackendServer server;
    // the last MediaPlayer made
    static ShadowMediaPlayer player;
    Homework homework;
    // the screen that the tested screens are started from
    Activity host;

    @Before
    public void setUpScreen() throws Exception {
        if (server == null) {
            server = new BackendServer(BackendServer.PORT);
        }
        // Cleared so request indexes count from the test's own first call.
        server.requests.clear();
        for (Class<?> c : new Class<?>[]{HomeworkManager.class, AudioPlayer.class, ScoreViewManager.class,
                EvaluationDao.class, CacheManager.class, ImageLoader.class, com.zalbevia.student.manager.EventBus.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Reset so a click time left by an earlier test does not carry over.
        setStatic(AppUtils.class, "lastClickTime", -1000L);
        ShadowAudioRecord.clearSource();
        // each played file lasts 1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        player = null;
        host = Robolectric.buildActivity(TabActivity.class).setup().get();
        homework = JsonUtils.fromJson(new String(Files.readAllBytes(Paths.get("stubs/homework.json")), "UTF-8"), Homework.class);
    }

    /**
     * Builds and shows the screen that the app last started.
     */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        // Removes the intent from the application's queue, so each started screen is launched once
        // and later calls see the others.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Makes every question a reading question with a stored score, as recordings leave them.
     */
    void scoreAll(double score) {
        for (Topic t : homework.topics) {
            for (Question q : t.questions) {
                q.type = 1;
                Evaluation evaluation = new Evaluation();
                evaluation.setHomeworkId(homework.id);
                evaluation.setQuestionId(q.id);
                evaluation.setMachineScore(score);
                // A double prints with a decimal, so scoreAll(80) stores machine score 80.0 and
                // word score 80.0 for every question.
                evaluation.setWordScoreList("[{\"word\":\"Tom\",\"score\":" + score + "}]");
                EvaluationDao.getInstance(host).saveEvaluation(evaluation);
            }
        }
    }

    static String homeworkFile(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "homework7");
        // Only the folder is made; the returned path may name a file not written yet.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    static boolean playing(String path) {
        // Sees only the latest MediaPlayer made, so an earlier player on the same path does not
        // count.
        return player != null && player.isReallyPlaying() && player.getDataSource().equals(DataSource.toDataSource(path));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works because only static fields are set here.
        field.set(null, value);
    }

    /**
     * Runs the UI thread until the condition holds, for 10 s at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling first lets UI work posted from background threads run; 500 rounds of 20 ms
            // make the 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * A 16 kHz mono WAV of a square wave of that amplitude (0 is silence).
     */
    static void writeWav(String path, int ms, int amplitude) throws IOException {
        // 2-byte samples at 16 kHz take 32 bytes per ms: 500 ms gives 16000 bytes, which is 8000
        // samples.
        ByteBuffer pcm = ByteBuffer.allocate(ms * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; pcm.hasRemaining(); i++) {
            // The sign flips every 20 samples, a 40-sample period, which is 400 Hz at 16 kHz.
            pcm.putShort((short) (i / 20 % 2 == 0 ? amplitude : -amplitude));
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(AudioPlayer.wavHeader(16000, 1, pcm.capacity()));
            out.write(pcm.array());
        }
    }
}
