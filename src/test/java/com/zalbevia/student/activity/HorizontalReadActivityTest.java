/*
 * Drives the horizontal reading screen with ScreenTestBase's host and homework: paging across the
 * two topics' three questions, playback of each question's audio, auto play, hiding the text and
 * handing over to the content screen. The first topic holds q101 and q102 and the second q201,
 * which the expected texts and wav names follow. Time on the main looper is advanced with idle, so
 * the timing assertions are in virtual milliseconds.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.util.JsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HorizontalReadActivityTest extends ScreenTestBase {

    /**
     * start sends the Intent from host; launch then builds the screen from it.
     */
    private HorizontalReadActivity open() {
        HorizontalReadActivity.start(host, homework);
        return launch(HorizontalReadActivity.class).get();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(HorizontalReadActivity a) {
        return a.contentTextView.getText().toString();
    }

    @Test
    public void pagesMoveAcrossTopicsAndPlay() {
        HorizontalReadActivity a = open();
        idle(10);
        assertEquals("What does Tom like", text(a));
        // The text view is capped at a fifth of the display height, so 1920 px gives 384.
        assertEquals(a.windowManager.getDefaultDisplay().getHeight() / 5, a.contentTextView.getMaxHeight());
        assertTrue(playing(homeworkFile("q101.wav")));

        // prev on the first page keeps the page and marks the button selected.
        a.prevButton.performClick();
        assertTrue(a.prevButton.isSelected());
        assertEquals("What does Tom like", text(a));
        // The two taps go from q101 to q102 and then across the topic boundary to q201.
        a.nextButton.performClick();
        a.nextButton.performClick();
        assertEquals("Where is Amy", text(a));
        assertTrue(playing(homeworkFile("q201.wav")));
        assertTrue(a.nextButton.isSelected());
        // next on the last page leaves the page as it is.
        a.nextButton.performClick();
        assertEquals("Where is Amy", text(a));
        a.prevButton.performClick();
        assertEquals("Which animals are big", text(a));
        // Leaving the last page clears next's selected state.
        assertFalse(a.nextButton.isSelected());

        // After 1.1 s q102 is no longer playing; replay starts it again.
        idle(1100);
        assertFalse(playing(homeworkFile("q102.wav")));
        a.findViewById(R.id.read_replay).performClick();
        assertTrue(playing(homeworkFile("q102.wav")));
        a.findViewById(R.id.read_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoPlayGoesOnByItselfToTheLastPage() {
        // q102 gets no audio, so its page is timed by the screen alone; the idles below pin the
        // page changes at 1.1 s and between 3.9 and 4.2 s.
        homework.topics.get(0).questions.get(1).audioUrl = null;
        HorizontalReadActivity a = open();
        a.autoPlayButton.performClick();
        assertEquals(View.VISIBLE, a.autoPlayOverlay.getVisibility());
        // Manual paging is ignored while auto play runs.
        a.nextButton.performClick();
        assertEquals("What does Tom like", text(a));

        idle(1100);
        assertEquals("Which animals are big", text(a));
        idle(2800);
        assertEquals("Which animals are big", text(a));
        idle(300);
        assertEquals("Where is Amy", text(a));
        // On the last page auto play stops by itself and does not wrap around.
        idle(1100);
        assertEquals("Where is Amy", text(a));
        assertFalse(a.autoPlaying);

        // Turned on and off again: off hides the overlay and stops q201.
        a.autoPlayButton.performClick();
        a.autoPlayButton.performClick();
        assertEquals(View.GONE, a.autoPlayOverlay.getVisibility());
        assertFalse(playing(homeworkFile("q201.wav")));
    }

    @Test
    public void modeButtonHidesAndShowsTheText() {
        HorizontalReadActivity a = open();
        // Hiding uses INVISIBLE, so the text keeps its space in the layout.
        a.modeButton.performClick();
        assertTrue(a.modeEnabled && a.modeButton.isSelected());
        assertEquals(View.INVISIBLE, a.contentTextView.getVisibility());
        a.modeButton.performClick();
        assertEquals(View.VISIBLE, a.contentTextView.getVisibility());
    }

    @Test
    public void openContentStartsTheContentScreenInGotoMode() {
        // The goto mode set here should arrive as the opened homework's current mode.
        homework.gotoModeTypeAndMode = new HwTypeAndMode();
        homework.gotoModeTypeAndMode.mode = 3;
        HorizontalReadActivity a = open();
        a.autoPlayButton.performClick();
        // Opening the content screen also stops auto play and hides its overlay.
        a.findViewById(R.id.read_open).performClick();
        assertFalse(a.autoPlayButton.isSelected());
        assertEquals(View.GONE, a.autoPlayOverlay.getVisibility());

        // The Intent was started from the activity, so it is recorded on the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HwContentActivity.class.getName(), intent.getComponent().getClassName());
        Homework opened = JsonUtils.fromJson(intent.getStringExtra("INTENT_HOMEWORK"), Homework.class);
        assertEquals(3, opened.curTypeAndMode.mode);
        // gotoModeTypeAndMode is consumed, so the content screen receives no further switch.
        assertNull(opened.gotoModeTypeAndMode);
    }
}
