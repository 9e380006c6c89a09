package com.zalbevia.student.response.vo;

/**
 * The homework's settings from the backend; mode 2 replaces them with an empty one.
 */
public class HwConfig {
}
