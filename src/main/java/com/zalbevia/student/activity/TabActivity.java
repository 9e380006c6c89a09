/*
 * Opens the main tab screen with a plain intent from the given context, adding no extras or flags.
 */
package com.zalbevia.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The larger app's main tabs; only opened from here.
 */
public class TabActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, TabActivity.class));
    }
}
