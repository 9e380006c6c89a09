/*
 * A bus event holding one untyped payload, fixed at construction and read back.
 */
package com.zalbevia.student.bus.event;

public class VideoEvent {
    private final Object data;

    public VideoEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
