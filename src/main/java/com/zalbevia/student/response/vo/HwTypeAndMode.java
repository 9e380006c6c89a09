/*
 * A pair of homework type and mode; the tests set mode 3 to get practice behaviour, where answers
 * are checked on confirm.
 */
package com.zalbevia.student.response.vo;

public class HwTypeAndMode {
    public int type;
    public int mode;
}
