/*
 * Builds a TabActivity host, lets the chosen screen's start method launch from it, then takes the
 * Intent the host recorded and builds the real activity from it. A second of main-looper time lets
 * delayed work such as timers and first playback run. The visible text of the screen is then
 * printed depth first, preceded by a line with the screen's class name.
 */
package com.zalbevia.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.student.activity.HorizontalReadActivity;
import com.zalbevia.student.activity.HwContentActivity;
import com.zalbevia.student.activity.HwSelectActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app here, in Robolectric, with the backend stand-in: opens the screen named by
 * -Dscreen (select, content, read or web) through its own start method, with the homework JSON
 * file of -Dhomework (or the page of -Durl), and prints what the screen shows. Run by README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Started first so it is listening before any screen is created.
        new BackendServer(BackendServer.PORT);
        // Robolectric records Intents started from the host instead of launching them, so the
        // screen is built by hand further down.
        Activity host = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The homework file is read for every screen, web included, so it must exist; its bytes
        // are decoded as UTF-8.
        Homework homework = JsonUtils.fromJson(new String(Files.readAllBytes(
                Paths.get(System.getProperty("homework", "stubs/homework.json"))), "UTF-8"), Homework.class);
        Class<? extends Activity> screen;
        // An unset property, or any value other than content, read or web, opens the select
        // screen.
        switch (System.getProperty("screen", "select")) {
            case "content":
                HwContentActivity.start(host, homework);
                screen = HwContentActivity.class;
                break;
            case "read":
                HorizontalReadActivity.start(host, homework);
                screen = HorizontalReadActivity.class;
                break;
            case "web":
                LexueWebViewActivity.start(host, System.getProperty("url"), "Web");
                screen = LexueWebViewActivity.class;
                break;
            default:
                HwSelectActivity.startSelect(host, homework);
                screen = HwSelectActivity.class;
        }
        // Builds the screen from the Intent its start method sent, so its extras, such as the
        // homework JSON, reach it.
        Activity activity = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs a second of queued and delayed main-thread work, such as the content screen's
        // delayed first playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in their index order, so the output follows the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
