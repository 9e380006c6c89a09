/*
 * One topic of a homework: its title, its shared media and content blocks, and the questions that
 * go with it.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Topic {
    public int id;
    public String foreignTitle;
    public String mediaUrl;
    public boolean isConfirmed;
    public List<Question> questions;
    public TopicContents topicContents;

    public static class TopicContents {
        public List<TopicContent> contents;
    }
}
