/*
 * A stored evaluation: one question's machine score and word-score list within a homework, keyed
 * by both ids, with plain getters and setters.
 */
package com.zalbevia.student.db;

public class Evaluation {
    private int homeworkId;
    private int questionId;
    /**
     * Boxed, so an evaluation can hold no score at all, while ids that are never set read as 0.
     */
    private Double machineScore;
    private String wordScoreList;

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public Double getMachineScore() {
        return machineScore;
    }

    public void setMachineScore(Double machineScore) {
        this.machineScore = machineScore;
    }

    public String getWordScoreList() {
        return wordScoreList;
    }

    public void setWordScoreList(String wordScoreList) {
        this.wordScoreList = wordScoreList;
    }
}
