/*
 * Groups event classes; PointsChangedEvent carries no data, only its type.
 */
package com.zalbevia.student.event;

public class EventTypes {
    public static class PointsChangedEvent {
    }
}
