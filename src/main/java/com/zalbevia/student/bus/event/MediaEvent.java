/*
 * A bus event wrapping one untyped payload; AudioPlayer posts it with a Media.
 */
package com.zalbevia.student.bus.event;

public class MediaEvent {
    private final Object data;

    public MediaEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
