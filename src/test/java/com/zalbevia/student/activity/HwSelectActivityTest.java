/*
 * Drives the select screen, which shows one topic at a time as the header of a question list: its
 * content blocks, lettered options, paging, the submit and practice modes, and how audio, video
 * and full screen interact. The helpers ask the adapters for views with no view to reuse and check
 * state on those. Chosen options are checked in the question's Answer, whose selectionIdList holds
 * option ids.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.bus.event.ResetEvent;
import com.zalbevia.student.bus.event.VideoEvent;
import com.zalbevia.student.manager.CacheManager;
import com.zalbevia.student.manager.EventBus;
import com.zalbevia.student.response.vo.EventVideo;
import com.zalbevia.view.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class HwSelectActivityTest extends ScreenTestBase {

    private HwSelectActivity open() {
        HwSelectActivity.startSelect(host, homework);
        return launch(HwSelectActivity.class).get();
    }

    private static ViewGroup topicHeader(HwSelectActivity a) {
        // The topic is the list's header, so it is position 0 of the wrapping
        // HeaderViewListAdapter.
        return (ViewGroup) ((HeaderViewListAdapter) a.questionList.getAdapter()).getView(0, null, a.questionList);
    }

    private static ViewGroup options(HwSelectActivity a, int row) {
        // questionAdapter rows leave out the header, so row 0 is the first question.
        return (ViewGroup) a.questionAdapter.getView(row, null, a.questionList).findViewById(R.id.selectquestion_options);
    }

    private static String title(HwSelectActivity a) {
        return ((TextView) a.findViewById(R.id.header_title)).getText().toString();
    }

    private static int backgroundRes(View v) {
        // The resource the background drawable was created from, which tells the black submit
        // background from the blue one.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensOnFirstTopicWithContentAndLetteredOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), "homework7").mkdirs();
        // A 2390 ms silent wav; the screen shows its length cut to one decimal, 2.3s.
        writeWav(app.getFilesDir() + "/homework7/zoo.wav", 2390, 0);
        HwSelectActivity a = open();

        // The title is the topic's position over the topic count.
        assertEquals("1/2", title(a));
        ViewGroup header = topicHeader(a);
        assertEquals("At the zoo", ((TextView) header.findViewById(R.id.select_topic_title)).getText().toString());
        ViewGroup topic = header.findViewById(R.id.select_topic_container);
        // a divider above each of text, image, audio and video
        assertEquals(8, topic.getChildCount());
        assertEquals("Tom and Amy go to the zoo.", ((TextView) topic.getChildAt(1)).getText().toString());
        assertTrue(topic.getChildAt(3) instanceof ImageView);
        assertEquals("2.3s", ((TextView) topic.findViewById(R.id.selecttopic_audio_length)).getText().toString());
        // Children run divider, text, divider, image, divider, audio, divider, video.
        assertTrue(topic.getChildAt(7) instanceof VideoView);

        assertEquals(2, a.questionAdapter.getCount());
        ViewGroup options = options(a, 0);
        // Options show as letter, dot and text.
        assertEquals("A. Tigers", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("C. Birds", ((TextView) options.getChildAt(2)).getText().toString());
    }

    @Test
    public void pagesBetweenTopics() {
        HwSelectActivity a = open();
        View prev = a.findViewById(R.id.select_questionoption_prev);
        View next = a.findViewById(R.id.select_questionoption_next);
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        assertEquals("2/2", title(a));
        assertEquals("In the park", ((TextView) topicHeader(a).findViewById(R.id.select_topic_title)).getText().toString());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();
        assertEquals("1/2", title(a));
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void submitModePicksAnswersAndTurnsSubmitBlue() {
        HwSelectActivity a = open();
        TextView submit = a.getHeaderRightButton();
        assertEquals("提交", submit.getText().toString());
        // Black while any question is unanswered.
        assertEquals(R.drawable.shape_fiveradius_black, backgroundRes(submit));

        options(a, 0).getChildAt(0).performClick();
        // On a single-answer question the second tap replaces the first, leaving only the second
        // option's id, 2.
        options(a, 0).getChildAt(1).performClick();
        assertEquals("[2]", a.homework.topics.get(0).questions.get(0).answer.selectionIdList.toString());
        // two right options: each tap adds or takes back one
        options(a, 1).getChildAt(0).performClick();
        options(a, 1).getChildAt(2).performClick();
        options(a, 1).getChildAt(1).performClick();
        options(a, 1).getChildAt(1).performClick();
        // Taps on A, C, B, B: the second B takes back the first, leaving 4 and 6 in tap order.
        assertEquals("[4, 6]", a.homework.topics.get(0).questions.get(1).answer.selectionIdList.toString());
        assertTrue(options(a, 1).getChildAt(2).isSelected());
        assertEquals(R.drawable.shape_fiveradius_black, backgroundRes(submit));

        a.findViewById(R.id.select_questionoption_next).performClick();
        options(a, 0).getChildAt(1).performClick();
        // Answering the second topic's only question completes the homework, so submit turns blue.
        assertEquals(R.drawable.shape_fiveradius_blue, backgroundRes(submit));
    }

    @Test
    public void practiceModeConfirmShowsRightAndWrongAndAnalysis() {
        // Mode 3 shows no submit label and checks answers on confirm.
        homework.curTypeAndMode.mode = 3;
        HwSelectActivity a = open();
        assertEquals("", a.getHeaderRightButton().getText().toString());
        options(a, 0).getChildAt(0).performClick();

        a.findViewById(R.id.select_questionoption_confirm).performClick();
        // Confirm locks the answers: readOnly is set and options lose their click listeners.
        assertTrue(a.readOnly);
        // The picked option A is marked wrong and the right option B right.
        assertEquals(com.zalbevia.student.adapter.QuestionAdapter.COLOR_WRONG,
                ((android.graphics.drawable.ColorDrawable) options(a, 0).getChildAt(0).getBackground()).getColor());
        assertEquals(com.zalbevia.student.adapter.QuestionAdapter.COLOR_RIGHT,
                ((android.graphics.drawable.ColorDrawable) options(a, 0).getChildAt(1).getBackground()).getColor());
        assertFalse(options(a, 0).getChildAt(2).hasOnClickListeners());

        a.questionAdapter.getView(0, null, a.questionList).findViewById(R.id.selectquestion_analysis).performClick();
        assertEquals(View.VISIBLE, a.answerContainer.getVisibility());
        // The right answer letters for the first question; the analysis shown is its
        // answerExplain.
        assertEquals("正确答案是: B", ((TextView) a.findViewById(R.id.select_answer_right)).getText().toString());
        assertEquals("Tom says he likes pandas.", ((TextView) a.findViewById(R.id.select_answer_analysis)).getText().toString());
        a.findViewById(R.id.select_answer_close).performClick();
        assertEquals(View.GONE, a.answerContainer.getVisibility());

        a.questionAdapter.getView(1, null, a.questionList).findViewById(R.id.selectquestion_analysis).performClick();
        assertEquals("正确答案是: AC", ((TextView) a.findViewById(R.id.select_answer_right)).getText().toString());
        // Two right options show as AC; a question without answerExplain gets a fallback text.
        assertEquals("暂无解析", ((TextView) a.findViewById(R.id.select_answer_analysis)).getText().toString());
    }

    @Test
    public void submitWithUnansweredQuestionJumpsToItsTopic() {
        HwSelectActivity a = open();
        a.findViewById(R.id.select_questionoption_next).performClick();
        options(a, 0).getChildAt(1).performClick();

        // Topic 1 is still unanswered, so submit jumps back to it and opens no dialog.
        a.getHeaderRightButton().performClick();
        assertEquals("1/2", title(a));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void audioAndVideoTakeTurnsAndFullScreenRotates() {
        HwSelectActivity.startSelect(host, homework);
        ActivityController<HwSelectActivity> controller = launch(HwSelectActivity.class);
        HwSelectActivity a = controller.get();
        ViewGroup topic = topicHeader(a).findViewById(R.id.select_topic_container);
        VideoView video = (VideoView) topic.getChildAt(7);
        android.widget.VideoView player = (android.widget.VideoView) video.getChildAt(0);
        ViewGroup controls = (ViewGroup) video.controlView;
        ImageView audioImage = topic.findViewById(R.id.selecttopic_audio_img);

        // Child 0 of the bar is play/pause.
        controls.getChildAt(0).performClick();
        assertTrue(player.isPlaying());
        // Starting the topic audio pauses the video and selects the audio image.
        topic.findViewById(R.id.selecttopic_audio_container).performClick();
        assertFalse(player.isPlaying());
        assertTrue(audioImage.isSelected());
        // Starting the video again deselects the audio image.
        controls.getChildAt(0).performClick();
        assertTrue(player.isPlaying());
        assertFalse(audioImage.isSelected());

        // Full screen requests landscape; the VideoEvent keeps the video playing.
        controls.getChildAt(1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(player.isPlaying());
        // Robolectric does not rotate on request; the qualifier change plus configurationChange
        // applies it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Landscape hides the header and the topic text, leaving the video.
        assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, topic.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());

        // In landscape, back returns to portrait instead of finishing.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, topic.getChildAt(1).getVisibility());
        assertFalse(a.isFinishing());

        // In portrait, back finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void busEventsReachTheScreen() {
        HwSelectActivity a = open();
        VideoView video = (VideoView) ((ViewGroup) topicHeader(a).findViewById(R.id.select_topic_container)).getChildAt(7);
        android.widget.VideoView player = (android.widget.VideoView) video.getChildAt(0);
        // A VideoEvent with isPlaying true starts the given video, and one with false pauses it.
        EventVideo eventVideo = new EventVideo();
        eventVideo.videoView = video;
        eventVideo.isPlaying = true;
        EventBus.getInstance().post(new VideoEvent(eventVideo));
        assertTrue(player.isPlaying());
        eventVideo.isPlaying = false;
        EventBus.getInstance().post(new VideoEvent(eventVideo));
        assertFalse(player.isPlaying());

        CacheManager.getInstance().put("a.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // A ResetEvent clears the image cache.
        EventBus.getInstance().post(new ResetEvent(null));
        assertNull(CacheManager.getInstance().get("a.png"));
    }
}
