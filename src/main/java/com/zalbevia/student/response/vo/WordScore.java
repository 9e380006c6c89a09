/*
 * The score of one word of a spoken answer.
 */
package com.zalbevia.student.response.vo;

public class WordScore {
    public String word;
    public double score;
}
