/*
 * Drives the web screen through Robolectric's WebView shadow. Each test opens it from the shared
 * host with a fixed URL and title, then calls the WebViewClient or WebChromeClient the screen
 * installed, as a page would. It then checks the views, the started intents and the callbacks. The
 * chooser test reads each outcome from picked, so the chooser call, the result and the check must
 * stay in that order.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.zalbevia.student.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LexueWebViewActivityTest extends ScreenTestBase {

    /**
     * Last array given to a chooser callback; it is null after a cancelled pick.
     */
    private Uri[] picked;

    /**
     * start only queues the intent; launch takes it and builds the screen, so this order is
     * required.
     */
    private LexueWebViewActivity open() {
        LexueWebViewActivity.start(host, "http://site/page", "Notice");
        return launch(LexueWebViewActivity.class).get();
    }

    @Test
    public void loadsWithTitleAndWalksHistory() {
        LexueWebViewActivity a = open();
        ShadowWebView web = shadowOf(a.webView);
        assertEquals("Notice", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
        assertEquals("http://site/page", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        View close = a.findViewById(R.id.header_close_btn);

        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(a.webView, "http://site/page");
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // With history, the back key is consumed and steps the WebView back once instead of
        // closing the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // Close visibility is rechecked on resource loads too, so losing history hides the button
        // without a new page finishing.
        web.getWebViewClient().onLoadResource(a.webView, "http://site/a.css");
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void telLinkOpensTheDialer() {
        LexueWebViewActivity a = open();
        // A tel: link is taken over and sent to the dialer with the same URI.
        assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "tel:12345"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
    }

    @Test
    public void fileChooserHandsBackPickCameraShotOrNull() {
        LexueWebViewActivity a = open();
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        ValueCallback<Uri[]> callback = uris -> picked = uris;
        // Per round: a result with data hands back that URI; a null or data-less OK result falls
        // back to the camera file; a cancel gives the callback null.
        Intent[] results = {new Intent().setData(Uri.parse("content://files/1")), null, new Intent(), null};
        String[] expected = {"content://files/1", "file:/pictures/shot.jpg", "file:/pictures/shot.jpg", null};
        for (int i = 0; i < 4; i++) {
            assertTrue(chrome.onShowFileChooser(a.webView, callback, params));
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            // Set once the chooser is open, so each result is judged against a known camera path.
            a.cameraFilePath = "file:/pictures/shot.jpg";
            shadowOf(a).receiveResult(chooser, i < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
            if (expected[i] == null) {
                assertNull(picked);
            } else {
                assertEquals(expected[i], picked[0].toString());
            }
        }
        // A further cancel delivered directly must only return without throwing.
        a.onActivityResult(1001, Activity.RESULT_CANCELED, null);

        // Before Lollipop the page asks through openFileChooser.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        ValueCallback<Uri> legacy = uri -> picked = new Uri[]{uri};
        // openFileChooser is not in the public WebChromeClient API, so it is reached by reflection
        // with its exact parameter types.
        ReflectionHelpers.callInstanceMethod(chrome, "openFileChooser",
                ClassParameter.from(ValueCallback.class, legacy), ClassParameter.from(String.class, "image/*"));
        // A data-less OK result falls back to the camera path left from the loop, handed back as
        // one Uri.
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertEquals("file:/pictures/shot.jpg", picked[0].toString());
    }
}
