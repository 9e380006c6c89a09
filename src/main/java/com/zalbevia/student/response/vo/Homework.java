/*
 * A homework as parsed from JSON: its topics, the type and mode it runs in, and the mode to switch
 * to when the content screen is opened from the reading screen.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Homework {
    public int id;
    public int type;
    public int bookId;
    public List<Topic> topics;
    public HwTypeAndMode curTypeAndMode;
    public HwTypeAndMode gotoModeTypeAndMode;
    public HwConfig hwConfig;
}
