/*
 * The result of a kdxf evaluation: a score for the sentence and one score per word.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class KdxfEvalResult {
    public double sentenceScore;
    public List<WordScore> wordScores;
}
