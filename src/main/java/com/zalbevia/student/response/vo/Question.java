/*
 * One question of a topic: its text and audio, the student's answer, the span of the topic's media
 * it reads, and its options with an explanation.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Question {
    public int id;
    public int topicId;
    public int type;
    public String text;
    public String audioUrl;
    /**
     * Null until the question is scored or answered; the content screen tests clear it and wait
     * for an evaluation to fill it in again.
     */
    public Answer answer;
    /**
     * Picks the kdxf service for evaluation; each failed evaluation flips it, so the next attempt
     * goes to the other service.
     */
    public boolean canUseKDXF;
    public Timeline timeline;
    public QuestionSelections questionSelections;
    public String answerExplain;

    /**
     * The span of the topic's media that this question reads, in ms.
     */
    public static class Timeline {
        public int start;
        public int stop;
    }

    public static class QuestionSelections {
        public List<QuestionSelection> selections;
    }
}
