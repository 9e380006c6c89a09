/*
 * Base screen for working on homework. onCreate decodes the homework and student homework from the
 * launching intent into the shared homework manager, and recorded scores are saved to and restored
 * from a local evaluation DAO keyed by homework and question id. Submission shows a confirm
 * dialog, then either creates an exercise and uploads it, or uploads directly, with a progress bar
 * fed by UploadCallback. The submitting flag blocks a second submit until the upload or compose
 * callbacks clear it.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.sunflower.FlowerCollector;
import com.zalbevia.util.JsonUtils;
import com.zalbevia.student.listener.PlaybackListener;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.AudioPlayer;
import com.zalbevia.student.manager.CacheManager;
import com.zalbevia.student.manager.EvaluationDao;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.ScoreViewManager;
import com.zalbevia.student.manager.SpeechRecognizerManager;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwConfig;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordScore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwHomeworkBaseActivity extends AppBaseActivity {

    /**
     * Page name reported to FlowerCollector when the page starts and ends.
     */
    private final static String pageTag = HwHomeworkBaseActivity.class.getSimpleName();

    /**
     * Intent kind: 1 means a student homework was passed and 2 means a bare homework; onCreate may
     * change 2 to 1.
     */
    protected Integer type;
    protected Homework homework;
    protected StudentHomework studentHomework;
    /**
     * Set by uploadWork and cleared by UploadCallback and the compose runnables; submitHomework
     * returns at once while it is true.
     */
    protected boolean submitting;

    protected HomeworkManager homeworkManager;
    protected AudioPlayer audioManager;
    protected SpeechRecognizerManager speechManager;
    protected EvaluationDao evaluationDao;
    protected CacheManager cacheManager;
    protected ScoreViewManager scoreViewManager;

    protected HwTypeAndMode currentTypeAndMode;
    protected HwTypeAndMode gotoTypeAndMode;

    // for score
    private Evaluation currentEvaluation;

    // for progress
    private final int progressMax = 100;
    /**
     * Non-null only while the upload progress dialog is showing; the helpers check for null, so
     * calls made after hiding are ignored.
     */
    protected ProgressBar progressBar;

    public HwHomeworkBaseActivity() {
        super();
    }

    // lets the upload callback reach the private progress helpers
    static void finishUploadProgress(HwHomeworkBaseActivity activity) {
        activity.hideUploadProgress();
    }

    static void updateUploadProgress(HwHomeworkBaseActivity activity, float progressRatio) {
        activity.setUploadProgress(progressRatio);
    }

    /**
     * Type 2 carries only the homework; onCreate then builds a local exercise record for it.
     */
    public static Intent newHomeworkIntent(Context packageContext, Class<?> cls,
                                           Homework homework) {
        Intent intent = new Intent(packageContext, cls);
        intent.putExtra("INTENT_TYPE", 2);
        intent.putExtra("INTENT_HOMEWORK", JsonUtils.toJson(homework));
        return intent;
    }

    public static Intent newStudentHomeworkWithHomeworkIntent(Context packageContext, Class<?> cls,
                                                              StudentHomework s, Homework h) {
        Intent intent = new Intent(packageContext, cls);
        intent.putExtra("INTENT_TYPE", 1);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", JsonUtils.toJson(s));
        intent.putExtra("INTENT_HOMEWORK", JsonUtils.toJson(h));
        return intent;
    }

    public static Intent newStudentHomeworkIntent(Context packageContext, Class<?> cls,
                                                  StudentHomework s) {
        Intent intent = new Intent(packageContext, cls);
        intent.putExtra("INTENT_TYPE", 1);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", JsonUtils.toJson(s));
        return intent;
    }

    /**
     * Same as newStudentHomeworkIntent but with FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when an activity is started from a non-activity context.
     */
    public static Intent newTaskStudentHomeworkIntent(Context packageContext, Class<?> cls,
                                                      StudentHomework s) {
        Intent intent = new Intent(packageContext, cls).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_TYPE", 1);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", JsonUtils.toJson(s));
        return intent;
    }

    @Override
    protected void onPushReceived(BasePushResponse pushResponse) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The managers are fetched before the intent is read because the homework and student
        // homework are handed to the homework manager below.
        homeworkManager = HomeworkManager.getInstance(this);
        audioManager = AudioPlayer.getInstance(getApplicationContext());
        speechManager = new SpeechRecognizerManager(this, this.networkManager);
        evaluationDao = EvaluationDao.getInstance(this);
        cacheManager = CacheManager.getInstance();
        scoreViewManager = ScoreViewManager.getInstance(this);

        // A missing extra falls back to 1, the student-homework path.
        type = getIntent().getIntExtra("INTENT_TYPE", 1);

        homework = JsonUtils.fromJson(getIntent().getStringExtra("INTENT_HOMEWORK"), Homework.class);
        // When no homework decodes, both type-and-mode fields stay null and the manager is given
        // no homework.
        if (homework != null) {
            currentTypeAndMode = homework.curTypeAndMode;
            gotoTypeAndMode = homework.gotoModeTypeAndMode;
            homeworkManager.setHomework(homework);
        }

        if (type == 1) {
            studentHomework = JsonUtils.fromJson(getIntent().getStringExtra("INTENT_STUDENT_HOMEWORK"), StudentHomework.class);
        } else {
            // Builds a local exercise record when none exists, with id 0, status 1 and isExercise
            // true, copying the homework id and type when a homework exists.
            if (studentHomework == null) {
                studentHomework = new StudentHomework();
                studentHomework.id = 0;
                studentHomework.status = 1;
                if (homework != null) {
                    studentHomework.homeworkId = homework.id;
                    studentHomework.type = homework.type;
                }
                studentHomework.isExercise = true;
            }
            // Mode 2 switches to the student-homework path and gives the homework an empty config;
            // homework is not null here because currentTypeAndMode is only set from a non-null
            // homework.
            if (currentTypeAndMode != null && currentTypeAndMode.mode == 2) {
                type = 1;
                homework.hwConfig = new HwConfig();
            }
        }
        if (studentHomework != null) {
            homeworkManager.setStudentHomework(studentHomework);
        }
        // Starts at the first question only when the homework has topics.
        if (null != homework && null != homework.topics) {
            homeworkManager.setCurrentIndex(0, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The collector's page start and end are paired across onResume and onPause, so each
        // visible period of this page is recorded.
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(pageTag);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FlowerCollector.onPageEnd(pageTag);
        FlowerCollector.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* score view related - START */
    public boolean hasScoredAnswer(Question question) {
        boolean rst = false;
        if(question.timeline != null && 4 == homeworkManager.getHomework().type) {
            int readingStartTimeMs = question.timeline.start;
            int readingEndTimeMs = question.timeline.stop;
            int readingDuration = readingEndTimeMs - readingStartTimeMs;
            rst = scoreViewManager.isScoredWithin(homeworkManager.getQuestionPosition(question.topicId, question.id), readingDuration);
        } else {
            rst = scoreViewManager.isScored(homeworkManager.getQuestionPosition(question.topicId, question.id));
        }
        return rst;

    }

    public void scoreQuestion(Question question, PlaybackListener listener) {
        // Questions are located by topic id and question id through getQuestionPosition; playback,
        // score checks and clearing all key on that position.
        scoreViewManager.playRecording(homeworkManager.getQuestionPosition(question.topicId, question.id), listener);
    }

    public void clearAnswer(Question question) {
        question.answer = null;
        scoreViewManager.clearScore(homeworkManager.getQuestionPosition(question.topicId, question.id));
    }

    public void attachScoreView(TextView v) {
        scoreViewManager.attachView(v);
    }

    protected void resetScoring() {
        scoreViewManager.reset();
    }

    /**
     * Rebuilds each question's answer from saved evaluations. With status 1, existing answers are
     * dropped first. Then any question with a saved evaluation gets a new Answer holding its
     * machine score and word scores, so a saved evaluation replaces the existing answer whatever
     * the status. Questions without one keep their answer unless the status is 1.
     */
    protected void loadAnswers(Homework h) {
        if (null != h.topics && h.topics.size() > 0) {
            for (Topic t : h.topics) {
                if (null != t.questions && t.questions.size() > 0) {
                    for (Question q : t.questions) {
                        if (studentHomework.status == 1) {
                            if (null != q.answer) {
                                q.answer = null;
                            }
                        }
                        // Looked up by the manager's homework id and the question id, the same
                        // keys saveEvaluation writes.
                        currentEvaluation = evaluationDao.findEvaluation(homeworkManager.getHomework().id, q.id);
                        if (null != currentEvaluation) {
                            q.answer = new Answer();
                            String wordScoreJson = currentEvaluation.getWordScoreList();
                            q.answer.wordScores = parseWordScores(wordScoreJson);
                            q.answer.machineScore = currentEvaluation.getMachineScore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads back the array written by buildWordScoreJson, where each element needs a double
     * "score" and a "word". Any error stops the loop and returns the scores parsed so far,
     * possibly none.
     */
    private List<WordScore> parseWordScores(String wordScoreJson) {
        List<WordScore> wordScores = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(wordScoreJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject wordScoreJsonItem = (JSONObject) array.get(i);
                WordScore wordScoreItem = new WordScore();
                wordScoreItem.score = wordScoreJsonItem.getDouble("score");
                wordScoreItem.word = wordScoreJsonItem.getString("word");
                wordScores.add(wordScoreItem);
            }
        } catch (Exception e) {
            Log.e("HwContentAdapter", e.getMessage());
        }
        return wordScores;
    }

    /**
     * Persists the current question's score so loadAnswers can restore it later; the current
     * question must have an answer with word scores, since both are dereferenced.
     */
    protected void saveEvaluation() {
        Question currentQuestion = homeworkManager.getCurrentQuestion();
        Evaluation evaluation = new Evaluation();
        evaluation.setHomeworkId(homeworkManager.getHomework().id);
        evaluation.setQuestionId(currentQuestion.id);
        evaluation.setMachineScore(currentQuestion.answer.machineScore);
        evaluation.setWordScoreList(buildWordScoreJson());
        evaluationDao.saveEvaluation(evaluation);
    }

    /**
     * Serializes the current question's word scores as objects with "word" and "score", the shape
     * parseWordScores expects; an entry that fails to serialize is skipped and the rest are kept.
     */
    protected String buildWordScoreJson() {
        Question currentQuestion = homeworkManager.getCurrentQuestion();
        JSONArray jsonArray = new JSONArray();
        int size = currentQuestion.answer.wordScores.size();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("word", currentQuestion.answer.wordScores.get(i).word);
                jsonObj.put("score", currentQuestion.answer.wordScores.get(i).score);
                jsonArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /* score view related - END */

    /* homework submit/upload/create related - START */
    public void submitHomeworkDefault() {
        submitHomework(null);
    }

    public void submitHomework(TextView btn) {
        // not to submit/save when submitting/saving
        if (submitting) {
            return;
        }
        // Exercises skip the manager's submit-error check; for homework, a non-null message is
        // shown and stops the submission.
        if(!studentHomework.isExercise){
            String msg = homeworkManager.getSubmitError();
            if (msg != null) {
                dismissLoading();
                if (null != btn) {
                    btn.setEnabled(true);
                }
                showToast(msg);
                return;
            }
        }
        dismissLoading();
        // The prompt differs for exercise and homework, chosen from the manager's student
        // homework, which onCreate set from this activity's.
        String buttonMsg = homeworkManager.getStudentHomework().isExercise ? "作品保存后不能修改，确认提交？" : "作业提交后不能修改，确认提交？";
        if (null != btn) {
            // The button is re-enabled before the dialog appears, so it is usable again whichever
            // dialog button is chosen.
            btn.setEnabled(true);
        }
        showConfirmDialog(buttonMsg, new SubmitConfirmListener(this, btn), null);
    }

    public void createExerciseDefault() {
        createExercise(null);
    }

    /**
     * With no topic ids, nothing is sent and a failure toast is shown; otherwise the server
     * creates the exercise and EntityCreateCallback stores its id and uploads.
     */
    public void createExercise(TextView btn) {
        List<Integer> topicIds = homeworkManager.getTopicIds();
        List<Integer> entityIds = homeworkManager.getEntityIds();
        if (null != topicIds && topicIds.size() > 0) {
            networkManager.createExercise(homeworkManager.getHomework().bookId, homeworkManager.getHomework().type, topicIds, entityIds, new EntityCreateCallback(this, btn));
        } else {
            showToast("创建练习失败");
        }
    }

    public void uploadDefault() {
        uploadWork(null);
    }

    /**
     * The dialog is shown before submitting is set and the upload starts, so progress callbacks
     * find a bar to update; the button stays unclickable until UploadCallback makes it clickable
     * again.
     */
    public void uploadWork(final TextView btn) {
        setUploadProgress(0);
        // A null button falls back to the action button, which UploadCallback later makes
        // clickable again.
        TextView textView = (null == btn) ? getActionButton() : btn;
        textView.setClickable(false);
        showUploadProgress();
        submitting = true;
        homeworkManager.uploadHomework(networkManager, speechManager, new UploadCallback(this, textView));
    }

    private void showUploadProgress() {
        // Any earlier dialog is closed first, so only one progress bar is tracked.
        hideUploadProgress();
        progressBar = showProgressDialog(
                homeworkManager.getStudentHomework().isExercise ? "作品保存中..." : "作业上传中...");
    }

    private void setUploadProgress(float progressRatio) {
        if (null != progressBar) {
            // The ratio runs from 0 to 1 against progressMax 100; for example, 0.375 gives (int)
            // 37.5, which is 37.
            progressBar.setProgress((int) (progressMax * progressRatio));
        }
    }

    private void hideUploadProgress() {
        if (null != progressBar) {
            // Fills the bar before dismissing it; setting the field to null makes a second call do
            // nothing.
            progressBar.setProgress(progressMax);
            dismissLoading();
            progressBar = null;
        }
    }
    /* homework submit/upload/create related - END */
}
