/*
 * A bus event holding one untyped payload, set once at construction.
 */
package com.zalbevia.student.bus.event;

public class ResetEvent {
    private final Object data;

    public ResetEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
