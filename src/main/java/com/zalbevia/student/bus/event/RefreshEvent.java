/*
 * A bus event with one untyped payload; QuestionAdapter posts it carrying a Question.
 */
package com.zalbevia.student.bus.event;

public class RefreshEvent {
    private final Object data;

    public RefreshEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
