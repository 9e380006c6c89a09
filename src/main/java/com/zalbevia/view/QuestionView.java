/*
 * Shows a question's text and, when the question has a machine score, a second line with that
 * score rounded.
 */
package com.zalbevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalbevia.student.response.vo.Question;

/**
 * Shows a question's text and its score.
 */
public class QuestionView extends TextView {
    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindQuestion(Question question) {
        String text = question.text;
        // No score line when the answer or its score is null.
        if (question.answer != null && question.answer.machineScore != null) {
            // Math.round rounds half up and gives a long, so 79.5 shows as 80 and 80.0 as 80, with
            // no decimals.
            text += "\n得分：" + Math.round(question.answer.machineScore);
        }
        setText(text);
    }
}
