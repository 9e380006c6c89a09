/*
 * Loads a URL from the launch intent into a WebView under a header titled from the same intent.
 * The page client and progress callback show the header close button whenever the WebView has back
 * history, send tel: links to the dialer, and hide the progress bar when loading ends. File inputs
 * on the page open a chooser that offers a file picker plus a camera capture into a new temp
 * image. The result returns through onActivityResult under request code 1001 to whichever upload
 * callback is pending. The back key walks web history before leaving, and the WebView follows the
 * activity's resume, pause and destroy.
 */
package com.zalbevia.student.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalbevia.student.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LexueWebViewActivity extends BaseWebActivity {

    static final String TAG = LexueWebViewActivity.class.getSimpleName();

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void start(Context context, String url, String title) {
        Intent i = new Intent(context, LexueWebViewActivity.class);
        i.putExtra("INTENT_WEB_URL", url);
        i.putExtra("INTENT_TITLE", title);
        context.startActivity(i);
    }

    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (webView.canGoBack()) {
                showCloseButton();
            } else {
                hideCloseButton();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideUrlLoading = false;

            // tel: links open the dialer and the current page reloads; returning true stops the
            // WebView from navigating, while every other URL returns false and loads normally.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                view.reload();
                overrideUrlLoading = true;

            }
            return overrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webView.canGoBack()) {
                showCloseButton();
            } else {
                hideCloseButton();
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Pending callback for the older openFileChooser path; it is cleared once answered.
     */
    private ValueCallback<Uri> filePathCallbackLegacy;
    /**
     * Pending callback for onShowFileChooser; onActivityResult answers it and then clears it.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * The file: URI of the latest camera target. It is used when a chooser result carries no data
     * and is kept across requests.
     */
    String cameraFilePath;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_orgweb);

        url = getIntent().getStringExtra("INTENT_WEB_URL");
        title = getIntent().getStringExtra("INTENT_TITLE");
        setHeaderTitle(title);

        getHeaderBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.activity_weborg_webview_progressbar);
        webView = ((WebView) findViewById(R.id.activity_weborg_webview));
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // No override annotation here: older WebViews call this method by name, and the
                // two-argument form below forwards to it.
                filePathCallbackLegacy = uploadMsg;
                Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT); // if you want video, replace "*/*" with "video/*"
                intentGallery.setType("*/*");

                Intent intentImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera target is prepared only when some app can capture. If creating the
                // file fails, the capture intent has no output and cameraFilePath keeps its
                // earlier value.
                if (intentImageCapture.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        cameraFilePath = "file:" + photoFile.getAbsolutePath();
                        intentImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }
                }

                Intent chooser = Intent.createChooser(intentGallery, "File Chooser");
                // The gallery picker is the main choice, and the camera is offered as an extra
                // entry.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentImageCapture});
                startActivityForResult(chooser, 1001);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before launching so onActivityResult can answer it.
                LexueWebViewActivity.this.filePathCallback = filePathCallback;

                // for camera
                Intent takeNewPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takeNewPhotoIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        cameraFilePath = "file:" + photoFile.getAbsolutePath();
                        takeNewPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }
                }

                // for file browser
                Intent fileIntent = fileChooserParams.createIntent();

                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                chooser.putExtra(Intent.EXTRA_INTENT, fileIntent);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeNewPhotoIntent});

                // Returning true promises an answer later. When no chooser can start, the callback
                // is dropped and false is returned.
                try {
                    startActivityForResult(chooser, 1001);
                } catch (ActivityNotFoundException e) {
                    LexueWebViewActivity.this.filePathCallback = null;
                    return false;
                }

                return true;
            }


            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }


            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so page progress 50 becomes 5000.
                LexueWebViewActivity.this.setProgress(progress * 100);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);

                    if (webView.canGoBack()) {
                        showCloseButton();
                    } else {
                        hideCloseButton();
                    }
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // JavaScript, DOM storage and file access are enabled for pages loaded here. Wide viewport
        // with overview mode fits the page to the screen width, and pinch zoom works with the
        // on-screen controls hidden.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);

        webView.requestFocusFromTouch();
        progressBar.setVisibility(View.VISIBLE);

        webView.loadUrl(url);
        // Runs after loadUrl and starts the close button hidden; the client callbacks reveal it
        // later.
        setupCloseButton();

    }

    private String url;
    ProgressBar progressBar;
    WebView webView;
    String title;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through web history first and leaves through the default handling
                // only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                    consumed = true;
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    public View setupCloseButton() {
        // The same header_close_btn view is looked up again by each of the three close-button
        // methods.
        View closeButton = this.findViewById(R.id.header_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // not visible by default
        closeButton.setVisibility(View.GONE);
        return closeButton;
    }

    public void showCloseButton() {
        View closeButton = this.findViewById(R.id.header_close_btn);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        View closeButton = this.findViewById(R.id.header_close_btn);
        closeButton.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the WebView's paused or resumed state in step with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after the activity's own teardown; it must not be used afterwards.
        webView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Lollipop and later answer the Uri[] callback, and older versions answer the single-Uri
        // one. With no pending callback, the method returns without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (filePathCallback == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
                // A result without data is treated as a camera capture and answered with
                // cameraFilePath.
                if (intent == null || intent.getDataString() == null) {
                    if (cameraFilePath != null) {
                        results = new Uri[]{Uri.parse(cameraFilePath)};
                    }
                } else {
                    results = new Uri[]{Uri.parse(intent.getDataString())};
                }
            }
            // The callback receives null on cancel, or on an empty pick with no camera target, and
            // is then cleared, so each chooser request is answered once.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            if (requestCode == 1001) {
                if (null == filePathCallbackLegacy) return;
                // On the legacy path the result is null on cancel; a result without data is the
                // camera capture at cameraFilePath.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result == null && resultCode == RESULT_OK && cameraFilePath != null) {
                    result = Uri.parse(cameraFilePath);
                }
                filePathCallbackLegacy.onReceiveValue(result);
                filePathCallbackLegacy = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        // The image goes into the shared public Pictures folder, not into app storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

}
