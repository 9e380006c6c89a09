/*
 * One block of a topic's content, carrying a text or the URL of its image, audio or video.
 */
package com.zalbevia.student.response.vo;

/**
 * type 1 is text, 2 an image, 3 an audio and 4 a video.
 */
public class TopicContent {
    public int type;
    public String text;
    public String imageUrl;
    public String audioUrl;
    public String videoUrl;
}
