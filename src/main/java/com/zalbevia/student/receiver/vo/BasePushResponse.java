package com.zalbevia.student.receiver.vo;

/**
 * A push message, posted on the EventBus; every screen hears it through onPushReceived.
 */
public class BasePushResponse {
}
