/*
 * One answer option of a question; isAnswer marks the right ones, and id is what an Answer's
 * selectionIdList holds.
 */
package com.zalbevia.student.response.vo;

public class QuestionSelection {
    public String id;
    public String text;
    public String sequence;
    public boolean isAnswer;
}
