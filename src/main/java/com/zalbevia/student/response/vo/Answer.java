/*
 * Holds a student's answer to one question: a machine score with one score per word for spoken
 * answers, and the ids of the chosen options.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Answer {
    /**
     * Boxed, so null means not scored; QuestionView adds a score line only when this is set.
     */
    public Double machineScore;
    public List<WordScore> wordScores;
    public List<String> selectionIdList;
    public AnswerSelectionData answerSelectionData;

    public static class AnswerSelectionData {
        public List<String> selectionIds;
    }
}
