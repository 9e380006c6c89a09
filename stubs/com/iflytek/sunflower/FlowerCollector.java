/*
 * Each call writes one debug log line and keeps no state.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's FlowerCollector (not served by any registry): it only logs the
 * page and session events that the screens report.
 */
public class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
