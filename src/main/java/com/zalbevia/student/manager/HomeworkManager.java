/*
 * Keeps the one open homework and the student's copy of it, plus a cursor of topic index and
 * question index that the navigation methods move. getAllQuestions joins every topic's questions
 * in order into one flat list. That list backs positions, the completeness check and the upload.
 * Media, recordings and dubbing output live in a per-homework folder under the app's files
 * directory. setHomework must run before any navigation, path or submit call, and
 * setStudentHomework before submit or uploadHomework. uploadHomework posts each recording and then
 * all answers on a worker thread.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalbevia.network.BaseException;
import com.zalbevia.student.activity.HwHomeworkBaseActivity;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.util.JsonUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the open homework, its student homework and the current topic and question.
 */
public class HomeworkManager {
    private static HomeworkManager instance;

    /**
     * Holds only the application context, used for the files directory.
     */
    private final Context context;
    // the homework screen that last asked for the manager; submit() runs on it
    private HwHomeworkBaseActivity screen;
    private Homework homework;
    private StudentHomework studentHomework;
    /**
     * Together with questionIndex, this is a cursor into homework.topics and that topic's
     * questions; a topic with a null question list keeps questionIndex at 0.
     */
    private int topicIndex;
    private int questionIndex;
    /**
     * Holds the points from the last successful submit; it is written on the upload thread.
     */
    private int earnedPoints;

    /**
     * uploadHomework posts both callbacks to the main thread.
     */
    public interface UploadListener {
        void onUploadFinished(boolean success, List<BaseException> exceptions);

        void onUploadProgress(float progressRatio);
    }

    /**
     * Only points is taken from the submit answer's JSON.
     */
    static class SubmitResponse {
        int points;
    }

    public static HomeworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new HomeworkManager(context.getApplicationContext());
        }
        // Each call from a homework screen rebinds screen, so submit acts on the most recent such
        // screen; calls with any other context leave it unchanged.
        if (context instanceof HwHomeworkBaseActivity) {
            instance.screen = (HwHomeworkBaseActivity) context;
        }
        return instance;
    }

    private HomeworkManager(Context context) {
        this.context = context;
    }

    public Homework getHomework() {
        return homework;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }

    public StudentHomework getStudentHomework() {
        return studentHomework;
    }

    public void setStudentHomework(StudentHomework studentHomework) {
        this.studentHomework = studentHomework;
    }

    /* position - START */

    /**
     * first: the topic's first question, else its last.
     */
    public void setCurrentIndex(int topic, boolean first) {
        topicIndex = topic;
        List<Question> questions = homework.topics.get(topic).questions;
        // Example: a topic of 4 questions with first false gives index 3; a null question list
        // gives 0 either way.
        questionIndex = first || questions == null ? 0 : questions.size() - 1;
    }

    public Topic getCurrentTopic() {
        return homework.topics.get(topicIndex);
    }

    public int getCurrentTopicIndex() {
        return topicIndex;
    }

    public Question getCurrentQuestion() {
        List<Question> questions = getCurrentTopic().questions;
        // Returns null for a topic with no questions, so callers must handle a question-less
        // topic.
        return questions == null || questions.isEmpty() ? null : questions.get(questionIndex);
    }

    public boolean isFirstTopic() {
        return topicIndex == 0;
    }

    public boolean isLastTopic() {
        return topicIndex == homework.topics.size() - 1;
    }

    public boolean isFirstQuestion() {
        return questionIndex == 0;
    }

    public boolean isLastQuestion() {
        List<Question> questions = getCurrentTopic().questions;
        // A null question list counts as being on the last question, so moveToNext goes straight
        // on to the next topic.
        return questions == null || questionIndex >= questions.size() - 1;
    }

    /**
     * Steps one question forward, crossing into the next topic's first question at the end of a
     * topic; at the homework's last question it does nothing.
     */
    public void moveToNext() {
        if (!isLastQuestion()) {
            questionIndex++;
        } else if (!isLastTopic()) {
            setCurrentIndex(topicIndex + 1, true);
        }
    }

    /**
     * Mirrors moveToNext: crossing backward lands on the previous topic's last question, so
     * walking back retraces walking forward.
     */
    public void moveToPrevious() {
        if (!isFirstQuestion()) {
            questionIndex--;
        } else if (!isFirstTopic()) {
            setCurrentIndex(topicIndex - 1, false);
        }
    }

    /**
     * Jumps a whole topic and always lands on that topic's first question, unlike moveToNext.
     */
    public void toNextQuestion() {
        if (!isLastTopic()) {
            setCurrentIndex(topicIndex + 1, true);
        }
    }

    /**
     * Also lands on the previous topic's first question, not its last as moveToPrevious does.
     */
    public void toPrevQuestion() {
        if (!isFirstTopic()) {
            setCurrentIndex(topicIndex - 1, true);
        }
    }

    /**
     * The question's index over all questions of the homework, or -1.
     */
    public int getQuestionPosition(int topicId, int questionId) {
        // Example: with topics of 2 and 3 questions, the second topic's first question is at
        // position 2. A match needs both topicId and id to agree.
        List<Question> questions = getAllQuestions();
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).topicId == topicId && questions.get(i).id == questionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new list on each call, in topic order, and skips topics whose question list is
     * null. Removing from this list leaves the topics unchanged, but its Question objects are the
     * homework's own.
     */
    public List<Question> getAllQuestions() {
        List<Question> questions = new ArrayList<>();
        for (Topic t : homework.topics) {
            if (t.questions != null) {
                questions.addAll(t.questions);
            }
        }
        return questions;
    }
    /* position - END */

    /* files - START */
    private File getHomeworkDir(Homework h) {
        // Example: homework id 42 gives the folder homework42 under the files directory. mkdirs
        // runs on every call so the folder exists before any path into it is used.
        File dir = new File(context.getFilesDir(), "homework" + h.id);
        dir.mkdirs();
        return dir;
    }

    /**
     * A local path stays as it is; a url maps to its file in this homework's cache folder.
     */
    public String getMediaPath(String url) {
        // Example: a url ending in /media/b.mp3 maps to b.mp3 inside the homework's folder. A null
        // url, or one without a scheme separator, comes back unchanged.
        if (url == null || !url.contains("://")) {
            return url;
        }
        return new File(getHomeworkDir(homework), url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    /**
     * Gives the same result as getMediaPath.
     */
    public String getLocalPath(String url) {
        return getMediaPath(url);
    }

    /**
     * Returns null when the current topic has no question.
     */
    public String getCurrentMediaPath() {
        Question question = getCurrentQuestion();
        return question == null ? null : getMediaPath(question.audioUrl);
    }

    public String getRecordPath(Question question) {
        // Example: topic 3 and question 7 give record_3_7.wav. Both the recorder and the upload
        // find recordings by this name, so changing it loses track of existing files.
        return new File(getHomeworkDir(homework), "record_" + question.topicId + "_" + question.id + ".wav").getPath();
    }

    /**
     * Uses the given topic's id, not question.topicId as getRecordPath does, and always writes
     * into the current homework's folder.
     */
    public String getDubbingOutputPath(Topic topic, Question question) {
        return new File(getHomeworkDir(homework), "dubbing_" + topic.id + "_" + question.id + ".wav").getPath();
    }

    public void clearHomeworkData(Homework h) {
        // Removes only plain files and empty subfolders, since File.delete cannot remove a
        // non-empty folder; the folder itself stays. A null listing is skipped.
        File[] files = getHomeworkDir(h).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
    /* files - END */

    /* submit - START */

    /**
     * The first question without an answer: no selection for type 5, no machine score otherwise.
     */
    public Question getIncompleteQuestion() {
        // A null answer is incomplete for any type. Type 5 is done once it has at least one
        // selection id. Every other type needs a machine score, so a recorded but unscored answer
        // still counts as missing.
        for (Question q : getAllQuestions()) {
            if (q.answer == null
                    || (5 == q.type ? q.answer.selectionIdList == null || q.answer.selectionIdList.isEmpty()
                    : q.answer.machineScore == null)) {
                return q;
            }
        }
        return null;
    }

    public String getSubmitError() {
        Question q = getIncompleteQuestion();
        // Returns null when everything is done. Otherwise the message carries the question's
        // 1-based position: flat index 2 shows as 3.
        return q == null ? null : "第" + (getQuestionPosition(q.topicId, q.id) + 1) + "题还没有完成";
    }

    /**
     * Gives one id per topic in topic order, including topics without questions.
     */
    public List<Integer> getTopicIds() {
        List<Integer> ids = new ArrayList<>();
        for (Topic t : homework.topics) {
            ids.add(t.id);
        }
        return ids;
    }

    /**
     * Gives question ids in the same flat order as getAllQuestions.
     */
    public List<Integer> getEntityIds() {
        List<Integer> ids = new ArrayList<>();
        for (Question q : getAllQuestions()) {
            ids.add(q.id);
        }
        return ids;
    }

    /**
     * Confirms the current topic, so its answers are shown.
     */
    public void toHwSubmit() {
        // Flags only the current topic; the other topics keep their flag.
        getCurrentTopic().isConfirmed = true;
    }

    /**
     * Submits on the screen that asked, as its confirm dialog does.
     */
    public void submit() {
        // Needs an earlier getInstance call from a homework screen and a student homework already
        // set. The screen's own method decides between creating an exercise and uploading.
        if (studentHomework.isExercise) {
            screen.createExerciseDefault();
        } else {
            screen.uploadDefault();
        }
    }

    public int getEarnedPoints() {
        return earnedPoints;
    }

    /**
     * Off the UI thread: each recording, then the answers; the listener hears on the UI thread.
     */
    public void uploadHomework(final NetworkManager networkManager, SpeechRecognizerManager speechManager,
                               final UploadListener listener) {
        // Ends any running recording before the upload starts.
        speechManager.stopRecord();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The student homework id and the question list are taken now, on the calling thread, and
        // the worker uses this snapshot.
        final int studentHomeworkId = studentHomework.id;
        final List<Question> questions = getAllQuestions();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> answers = new HashMap<>();
                    for (int i = 0; i < questions.size(); i++) {
                        Question q = questions.get(i);
                        File record = new File(getRecordPath(q));
                        // A question without a recording file sends only its answer. A failed
                        // recording post throws and ends the whole upload as a failure.
                        if (record.exists()) {
                            networkManager.post(networkManager.backendUrl("/recording?studentHomeworkId="
                                    + studentHomeworkId + "&questionId=" + q.id), Files.readAllBytes(record.toPath()), Object.class);
                        }
                        // Answers are keyed by question id as a string; a null answer is still put
                        // under its id.
                        answers.put(String.valueOf(q.id), q.answer);
                        // The denominator has one slot more than there are questions, so the final
                        // submit counts as the last step. With 4 questions, progress goes 0.2,
                        // 0.4, 0.6, 0.8 and never reaches 1 here.
                        final float progress = (i + 1f) / (questions.size() + 1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUploadProgress(progress);
                            }
                        });
                    }
                    Map<String, Object> submission = new HashMap<>();
                    submission.put("studentHomeworkId", studentHomeworkId);
                    submission.put("homeworkId", homework.id);
                    submission.put("answers", answers);
                    // earnedPoints is set before finish posts the success callback.
                    earnedPoints = networkManager.post(networkManager.backendUrl("/homework/submit"),
                            JsonUtils.toJson(submission).getBytes("UTF-8"), SubmitResponse.class).points;
                    finish(true, null);
                } catch (Exception e) {
                    // Any failure, whether network or file reading, is reported as a single
                    // exception. Errors that are not BaseException get code -1, the same code the
                    // blocking post uses for I/O failures.
                    finish(false, Collections.singletonList(e instanceof BaseException ? (BaseException) e
                            : new BaseException(-1, e.getMessage())));
                }
            }

            // Posts to the main looper, so the listener always runs on the UI thread.
            private void finish(final boolean success, final List<BaseException> exceptions) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFinished(success, exceptions);
                    }
                });
            }
        }).start();
    }
    /* submit - END */
}
