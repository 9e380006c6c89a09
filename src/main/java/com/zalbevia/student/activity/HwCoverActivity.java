/*
 * Starts the cover screen for a student homework, passing the homework serialized as JSON under
 * INTENT_STUDENT_HOMEWORK.
 */
package com.zalbevia.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.util.JsonUtils;

/**
 * The larger app's cover of a student homework; only opened from here.
 */
public class HwCoverActivity extends Activity {
    public static void reopen(Context context, StudentHomework studentHomework) {
        // No flags are set, so each call starts the screen with a plain intent from the given
        // context.
        Intent intent = new Intent(context, HwCoverActivity.class);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", JsonUtils.toJson(studentHomework));
        context.startActivity(intent);
    }
}
