/*
 * Shows one topic of a homework at a time: the topic's text, images, audio and video go into the
 * list header, and the topic's questions fill a QuestionAdapter below it. onCreate sets the submit
 * mode, prepares each question's answer and option letters, binds the views and then calls
 * refreshViews. The page buttons, the confirm button and the incomplete-question jump each move
 * homeworkManager to another topic and then call refreshViews again. Read-only and submit state
 * come from studentHomework.status, the current topic's isConfirmed flag and
 * currentTypeAndMode.mode. EventBus handlers keep only one player sounding and resume or pause a
 * given player, and landscape hides everything except the topic's video players.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.adapter.QuestionAdapter;
import com.zalbevia.student.bus.event.MediaEvent;
import com.zalbevia.student.bus.event.RefreshEvent;
import com.zalbevia.student.bus.event.ResetEvent;
import com.zalbevia.student.bus.event.VideoEvent;
import com.zalbevia.student.manager.AudioPlayer;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.EventVideo;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.view.VideoView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 独立题目页面的activity
 */
public class HwSelectActivity extends HwHomeworkBaseActivity {

    /*---------------------------------独立题目的视频播放器，包含横屏视频播放器---------------------------------------------*/
    // 独立题目的视频播放器以及后续添加的视频播放器
    private List<VideoView> videoViews;

    /*---------------------------------视图组件----------------------------------------------------------*/

    // listview的题目列表，和header，footer
    public ListView questionList;
    private View listHeaderView;
    private View listFooterView;
    // listview的刷题适配器
    QuestionAdapter questionAdapter;
    // listview相关
    private LinearLayout topicContainer;
    private View headerView;
    private TextView topicTitleView;
    private View topicLine;
    // 布局填充器
    private LayoutInflater inflater;

    // 底部的 "前一题 后一题"箭头 和 "提交答案"按钮
    private View pageContainer;
    private TextView prevButton;
    private TextView nextButton;
    private TextView confirmButton;

    // 答案解析的视图
    View answerContainer;
    private TextView answerRightView;
    private TextView answerAnalysisView;
    private ImageView answerCloseView;

    // 全局蒙版
    public RelativeLayout maskView;
    // maskView中录音的那一个层
    public View stopRecordContainer;
    public ImageView stopRecordImage;
    /**
     * The player that renderTopic added last; onConfigurationChanged shows its control view in
     * both orientations.
     */
    private VideoView videoView;

    /*---------------------------------状态数据---------------------------------------------------*/
    // 是否提交模式
    public boolean isSubmitMode;
    // 是否只读
    public boolean readOnly = false;

    /**
     * Launches this screen with only the homework; the base class helper builds the intent.
     */
    public static void startSelect(Context context, Homework homework) {
        context.startActivity(newHomeworkIntent(context, HwSelectActivity.class, homework));
    }

    /**
     * Launches with the student's homework record as well as the homework itself.
     */
    public static void startSelectWithStudent(Context context, StudentHomework studentHomework, Homework homework) {
        context.startActivity(newStudentHomeworkWithHomeworkIntent(context, HwSelectActivity.class, studentHomework, homework));
    }

    /*---------------------------------eventbus----------------------------------------*/
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Re-reads only the topic counter and the submit button colour, without rebuilding the
        // topic or question views.
        refreshHeader();
    }

    @Subscribe
    public void onEventMainThread(VideoEvent event) {
        // The event carries an EventVideo naming the player to act on; when playing, the player is
        // started first and then seeked to curPosition.
        EventVideo eventVideo = (EventVideo) event.getData();
        long point = eventVideo.curPosition;
        VideoView videoView = eventVideo.videoView;
        if (eventVideo.isPlaying) {
            videoView.play();
            videoView.seekTo(point);
        } else {
            videoView.pause();
        }
    }

    @Subscribe
    public void onEventMainThread(MediaEvent event) {
        try {
            Media media = (Media) event.getData();
            if (media.type == 1) {//如果是videoView播放音频，则播放前停止所有videoView的播放
                // videoViews holds only the current topic's players, because renderTopic clears
                // and refills it on every refresh.
                if (videoViews.size() > 0) {
                    for (VideoView view : videoViews) {
                        view.pause();
                    }
                }
            } else {//如果是audioManager在播放，点击其他音频之前停止audioManager和其他videoView的音频播放
                audioManager.stop();

                if (videoViews.size() > 0) {
                    for (VideoView view : videoViews) {
                        if (!view.equals(media.videoView)) {//停掉除当前videoView之外的所有的其他videoView
                            view.pause();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Subscribe
    public void onEventMainThread(ResetEvent event) {
        // Clears cacheManager's state whenever a ResetEvent is posted; onStop releases it instead.
        cacheManager.reset();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 不要自动休眠
        // 显示页面
        setContentView(R.layout.activity_select);
        // 初始化成员
        initFlags();
        // 绑定视图
        bindViews();
        // 刷新视图
        refreshViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, topic audio is stopped and cacheManager is released.
        audioManager.stop();
        cacheManager.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            // Back is always consumed, because goBack either leaves landscape or finishes, so the
            // default back handling never runs.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换的时候改变视图位置
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:// 横屏
                // Landscape goes fullscreen, hides the page buttons and header, and detaches the
                // adapter and footer so only the list header remains; inside it only VideoView
                // children stay visible.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.controlView.setVisibility(View.VISIBLE);
                pageContainer.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                questionList.setAdapter(null);
                questionList.removeFooterView(listFooterView);
                topicTitleView.setVisibility(View.GONE);// 视频的组件屏蔽掉
                topicLine.setVisibility(View.GONE);
                for (int i = 0; i < topicContainer.getChildCount(); i++) {
                    View v = topicContainer.getChildAt(i);
                    if (v instanceof VideoView) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                topicContainer.setVisibility(View.VISIBLE);// 只显示视频播放器
                break;
            case Configuration.ORIENTATION_PORTRAIT:// 竖屏
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the fullscreen bit and leaves the other window flags as they were.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                videoView.controlView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                pageContainer.setVisibility(View.VISIBLE);
                topicLine.setVisibility(View.VISIBLE);
                // Restores the adapter and re-adds the footer that the landscape branch removed.
                questionList.setAdapter(questionAdapter);
                questionList.addFooterView(listFooterView);
                topicTitleView.setVisibility(View.VISIBLE);// 视频的组件显示出来
                // Every header child becomes visible again, including the dividers and non-video
                // rows that were hidden for landscape.
                for (int i = 0; i < topicContainer.getChildCount(); i++) {
                    View v = topicContainer.getChildAt(i);
                    v.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /*---------------------------------内部逻辑-----------------------------------------------------*/

    // 返回：横屏时切回竖屏，否则关闭页面
    final void goBack() {
        // In landscape, back only requests portrait and leaves the activity open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    private void initFlags() {
        videoViews = new ArrayList<VideoView>();
        inflater = LayoutInflater.from(this);
        // A saved record (nonzero id) is in submit mode only at status 1. Without one, mode 3
        // forces answering mode and mode 4 forces submit mode, and any other mode keeps the
        // default false.
        if (studentHomework.id != 0) {
            if (studentHomework.status == 1) {
                isSubmitMode = true;
            }
        } else {
            if (currentTypeAndMode.mode == 3) {
                isSubmitMode = false;
            }
            if (currentTypeAndMode.mode == 4) {
                isSubmitMode = true;
            }
        }
        // Runs before bindViews, so answers and option letters are ready when refreshViews first
        // fills the list.
        initAnswers();
    }

    /*---------------------------------初始化数据-----------------------------------------------------*/

    private void initAnswers() {
        // Walks every question of every topic, so homework.topics and each topic's questions must
        // be non-null.
        for (Topic t : homework.topics) {
            for (Question q : t.questions) {

                // Gives each question an Answer so the lines below can write into it without a
                // null check.
                if (q.answer == null) {
                    q.answer = new Answer();
                }

                if (5 == q.type) {// 独立选择题
                    // Status 2 or 3 restores the saved choices from answerSelectionData; a missing
                    // or empty saved list leaves selectionIdList as it was.
                    if (2 == studentHomework.status || 3 == studentHomework.status) {
                        // 通过学生解答数据中的selectionIds 获取学生选的选项
                        if (q.answer.answerSelectionData != null
                                && q.answer.answerSelectionData.selectionIds != null && q.answer.answerSelectionData.selectionIds.size() > 0) {
                            q.answer.selectionIdList = q.answer.answerSelectionData.selectionIds;
                        }
                    } else {// 其他状态下选中的都是空的数组，学生自己解答
                        // Every other status starts type 5 questions with a fresh empty choice
                        // list, replacing any earlier one.
                        q.answer.selectionIdList = new ArrayList<String>();
                    }

                }
                if (q.questionSelections != null && q.questionSelections.selections != null
                        && q.questionSelections.selections.size() > 0) {
                    // 按位置给选项编号 A、B、C…
                    for (int i = 0; i < q.questionSelections.selections.size(); i++) {
                        // Adds 65 to the position, so 0 gives A, 1 gives B and 2 gives C, stored
                        // as a one-character string.
                        q.questionSelections.selections.get(i).sequence = (char) (i + 65) + "";
                    }
                }
            }
        }
    }

    /*---------------------------------绑定View-----------------------------------------------------*/

    private void bindViews() {
        // The mask and its record-stop layer are public; this class only looks them up.
        maskView = (RelativeLayout) findViewById(R.id.select_maskview);
        stopRecordContainer = findViewById(R.id.select_maskview_stoprecord_container);
        stopRecordImage = (ImageView) findViewById(R.id.select_maskview_stoprecord_img);
        // Order matters: initHeaderView creates listHeaderView, which initQuestionList then adds
        // to the list.
        initHeader();
        initHeaderView();
        initQuestionList();
        initPageButtons();
        initAnswerPanel();
    }

    /**
     * 初始化头部
     */
    private void initHeader() {
        headerView = findViewById(R.id.header);
        getHeaderBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The header button acts as submit only in submit mode on a homework with status 1.
        // refreshHeader recolours it later.
        if (isSubmitMode && 1 == studentHomework.status) {
            getHeaderRightButton().setText("提交");
            getHeaderRightButton().setBackgroundResource(R.drawable.shape_fiveradius_black);
            getHeaderRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitHomeworkDefault();
                }
            });
        }
    }

    /**
     * 初始化listview的headerView
     */
    private void initHeaderView() {
        // 系统listview的headerView
        listHeaderView = inflater.inflate(R.layout.header_select, null);
        // The header is inflated with no parent and attached in initQuestionList. topicTitleView,
        // topicContainer and topicLine live inside it and are what renderTopic and
        // onConfigurationChanged change.
        topicTitleView = (TextView) listHeaderView.findViewById(R.id.select_topic_title);
        topicContainer = (LinearLayout) listHeaderView.findViewById(R.id.select_topic_container);
        topicLine = listHeaderView.findViewById(R.id.select_topic_line);
    }

    /**
     * 初始化题目列表
     */
    private void initQuestionList() {
        // ListView
        questionList = (ListView) findViewById(R.id.select_questionlist);
        // The adapter starts empty; renderQuestions fills it with the current topic's questions.
        questionAdapter = new QuestionAdapter(this, R.layout.item_selectquestion, new ArrayList<Question>());
        questionList.setAdapter(questionAdapter);
        questionList.addHeaderView(listHeaderView);

        listFooterView = this.inflater.inflate(R.layout.footer_select, null);
        questionList.addFooterView(listFooterView);
    }

    /**
     * 初始化翻页按钮
     */
    private void initPageButtons() {
        pageContainer = findViewById(R.id.select_page_container);
        prevButton = (TextView) findViewById(R.id.select_questionoption_prev);
        nextButton = (TextView) findViewById(R.id.select_questionoption_next);
        confirmButton = (TextView) findViewById(R.id.select_questionoption_confirm);
        // 向前翻页
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page button moves homeworkManager first and then rebuilds the whole screen,
                // because refreshViews reads the current topic from it.
                homeworkManager.toPrevQuestion();
                refreshViews();
            }
        });
        // 向后翻目
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeworkManager.toNextQuestion();
                refreshViews();
            }
        });

        // The confirm button shows only at status 1 outside submit mode; in submit mode the header
        // button does the submitting.
        if (1 == studentHomework.status) {
            if (isSubmitMode) { // 提交时
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toHwSubmit, refreshViews re-reads the current topic's isConfirmed flag,
                // which forces readOnly when set.
                homeworkManager.toHwSubmit();
                refreshViews();
            }
        });
    }

    private void initAnswerPanel() {
        // The panel keeps its layout visibility until showAnswer reveals it; its close button
        // hides it again.
        answerContainer = findViewById(R.id.select_answer_container);
        answerRightView = (TextView) findViewById(R.id.select_answer_right);
        answerAnalysisView = (TextView) findViewById(R.id.select_answer_analysis);
        answerCloseView = (ImageView) findViewById(R.id.select_answer_close);
    }

    /*---------------------------------刷新视图-----------------------------------------------------*/

    final void refreshViews() {
        // -设置只读
        if (1 == studentHomework.status) {
            // Status 1 is the only editable status, and every other status is read-only.
            readOnly = false;
        } else {
            readOnly = true;
        }

        // 查看答案
        if (homeworkManager.getCurrentTopic().isConfirmed)
            readOnly = true;

        // Header first, then topic views, question list and page buttons, all taken from
        // homeworkManager's current topic.
        refreshHeader();
        renderTopic();
        renderQuestions();
        updatePageButtons();
    }

    // 刷新标题中的题号和提交按钮的样式
    public void refreshHeader() {
        // Shows the one-based topic position over the topic count; for example, index 2 of 5
        // topics gives 3/5.
        setHeaderTitle((homeworkManager.getCurrentTopicIndex() + 1) + "/" + homeworkManager.getHomework().topics.size());

        if (isSubmitMode && 1 == studentHomework.status) {
            // The submit button turns blue once getIncompleteQuestion finds nothing left, and
            // stays black while any question is incomplete.
            if (homeworkManager.getIncompleteQuestion() == null) {
                getHeaderRightButton().setBackgroundResource(R.drawable.shape_fiveradius_blue);
            } else {
                getHeaderRightButton().setBackgroundResource(R.drawable.shape_fiveradius_black);
            }
        }
    }

    /**
     * 绘制题目的内容
     */
    private void renderTopic() {
        // Clearing both first keeps videoViews limited to the current topic's players, which are
        // the ones the MediaEvent handler pauses.
        topicContainer.removeAllViews();
        videoViews.clear();
        Topic topic = homeworkManager.getCurrentTopic();

        if (topic.foreignTitle != null) {
            topicTitleView.setText(topic.foreignTitle);
        }

        if (topic.topicContents != null) {
            List<TopicContent> topicContents = topic.topicContents.contents;
            if (topicContents != null && topicContents.size() > 0) {

                for (TopicContent t : topicContents) {
                    // 分隔线 inflate出来加
                    View lineView = inflater.inflate(R.layout.item_line, null);
                    View contentView = null;
                    switch (t.type) {
                        case 1:
                            // 文字部分
                            contentView = inflater.inflate(R.layout.item_selecttopic_text, null);

                            TextView textView = (TextView) contentView.findViewById(R.id.selecttopic_text);
                            textView.setText(t.text);

                            topicContainer.addView(lineView);
                            break;
                        case 2:
                            topicContainer.addView(lineView);
                            // 图片部分
                            contentView = inflater.inflate(R.layout.item_selecttopic_image, null);
                            // 图片
                            ImageLoader.getInstance().loadImage(getApplicationContext(),
                                    homeworkManager.getMediaPath(t.imageUrl),
                                    (ImageView) contentView.findViewById(R.id.selecttopic_image));
                            break;
                        case 3:
                            topicContainer.addView(lineView);
                            // 其他播放器
                            contentView = inflater.inflate(R.layout.item_selecttopic_audio, null);
                            long time = AudioPlayer.getDuration(homeworkManager.getMediaPath(t.audioUrl));
                            final ImageView audioImg = (ImageView) contentView.findViewById(R.id.selecttopic_audio_img);

                            View audioBtn = contentView.findViewById(R.id.selecttopic_audio_container);
                            audioBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hands the raw audioUrl, the text and the icon to
                                    // audioManager; only the duration lookup above goes through
                                    // getMediaPath.
                                    audioManager.play(new Media(t.audioUrl, t.text, audioImg));
                                }
                            });

                            TextView timeText = (TextView) contentView.findViewById(R.id.selecttopic_audio_length);
                            // Truncates rather than rounds: a duration of 3456 becomes
                            // 3456/1000*10 = 34.56, cut to 34, then divided by 10 to give 3.4.
                            double showTime = ((double) ((int) ((double) time / 1000 * 10))) / 10;// 以秒为单位，保留一位小数
                            timeText.setText(showTime + "s");
                            break;
                        case 4:
                            topicContainer.addView(lineView);
                            // 视频播放器
                            contentView = inflater.inflate(R.layout.item_selecttopic_videoview, null);
                            VideoView topicVideoView = (VideoView) contentView.findViewById(R.id.selecttopic_videoview);
                            topicVideoView.setVideo(homeworkManager.getMediaPath(t.videoUrl), t.text);
                            // Registers the player for the MediaEvent handler and makes it the one
                            // onConfigurationChanged uses; with several videos, the last one added
                            // wins.
                            videoViews.add(topicVideoView);
                            videoView = topicVideoView;
                            topicVideoView.optionView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    if (contentView != null) {
                        topicContainer.addView(contentView);
                    }
                }
            }
        }
    }

    /**
     * renderQuestions:(绘制问题列表).
     */
    private void renderQuestions() {
        // Replaces the whole list with the current topic's questions on each refresh.
        questionAdapter.clear();
        questionAdapter.addAll(homeworkManager.getCurrentTopic().questions);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新分页信息以及按钮显示（隐藏）
     */
    private void updatePageButtons() {
        // 分页信息
        if (homeworkManager.isFirstTopic()) {
            // With a single topic, both arrows are hidden.
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (homeworkManager.isLastTopic()) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示解析答案的面板
     */
    public void showAnswer(Question q) {
        // The panel is made clickable and brought to front so it covers the list and takes its
        // touches while open.
        answerContainer.setVisibility(View.VISIBLE);
        answerContainer.setClickable(true);
        answerContainer.bringToFront();
        if (q.type == 5) {
            answerRightView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("正确答案是: ");
            // answerStart marks where the letters begin. With correct options at positions 0 and
            // 2, the text is the prefix followed by AC, and only AC gets the answer colour.
            int answerStart = builder.length();
            // Type 5 questions must carry questionSelections. Letters follow list position,
            // matching the sequence labels set in initAnswers.
            List<QuestionSelection> selections = q.questionSelections.selections;
            for (int i = 0; i < selections.size(); i++) {
                if (selections.get(i).isAnswer) {
                    builder.append((char) (i + 65) + "");
                }
            }
            String answerS = builder.toString();
            SpannableString spannableString = new SpannableString(answerS);
            // The answer letters after the prefix are green and the prefix white.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, answerStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#70deb2")), answerStart, answerS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerRightView.setText(spannableString);
        } else {
            answerRightView.setVisibility(View.INVISIBLE);
        }

        if (q.answerExplain != null) {
            answerAnalysisView.setText(q.answerExplain);
        } else {
            // A null explanation shows a fixed placeholder text.
            answerAnalysisView.setText("暂无解析");
        }

        // The close listener is set again on each call; closing hides the panel and stops it
        // taking clicks.
        answerCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerContainer.setVisibility(View.GONE);
                answerContainer.setClickable(false);
            }
        });
    }

    /**
     * 跳到未完成题目所在的题
     */
    private void jumpToIncomplete(Question q) {
        // Moves to the topic whose id matches the question's topicId. If none matches, the current
        // topic stays, and the screen is refreshed either way.
        for (int i = 0; i < homework.topics.size(); i++) {
            if (homework.topics.get(i).id == q.topicId) {
                homeworkManager.setCurrentIndex(i, true);
            }
        }
        refreshViews();
    }

    @Override
    public void submitHomeworkDefault() { // 点击提交按钮，提交作业
        // With an incomplete question, the button jumps to its topic instead of submitting. Only a
        // fully answered homework reaches the confirm dialog, which is worded for an exercise or a
        // homework.
        if (homeworkManager.getIncompleteQuestion() != null) {
            jumpToIncomplete(homeworkManager.getIncompleteQuestion());
        } else {
            showConfirmDialog(studentHomework.isExercise ? "作品提交后不能修改，确认提交？" : "作业提交后不能修改，确认提交？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button submits; the negative listener is null.
                            homeworkManager.submit();
                        }
                    }, null);
        }
    }
}
