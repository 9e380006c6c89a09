/*
 * Shared base for the app's screens. Each instance creates its own NetworkManager and joins the
 * app's event bus in onCreate, then leaves the bus in onDestroy. Push responses that arrive on the
 * bus are handed to onPushReceived, which subclasses override. One loading dialog at a time is
 * tracked in loadingDialog, so showLoading, showProgressDialog and dismissLoading must all go
 * through it. The header helpers look up fixed view ids and assume the current layout contains
 * them.
 */
package com.zalbevia.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.EventBus;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.receiver.vo.BasePushResponse;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens: the backend client, the bus, one loading dialog, confirm dialogs and
 * the shared header.
 */
public class AppBaseActivity extends Activity {

    protected NetworkManager networkManager;
    /**
     * Null whenever no loading dialog is showing; showProgressDialog sets it and dismissLoading
     * clears it.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkManager = new NetworkManager(this);
        // Paired with the unregister in onDestroy, so the subscription lasts exactly as long as
        // the activity.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(BasePushResponse pushResponse) {
        onPushReceived(pushResponse);
    }

    protected void onPushReceived(BasePushResponse pushResponse) {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String msg) {
        // An indeterminate bar animates without showing a progress value.
        showProgressDialog(msg).setIndeterminate(true);
    }

    /**
     * Shows the loading dialog with a bar of 0..100 and returns the bar.
     */
    public ProgressBar showProgressDialog(String msg) {
        // Dismissing first means a second call replaces the dialog, rather than leaving an earlier
        // one on screen with no field pointing at it.
        dismissLoading();
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // Not cancelable, so Back does not close it; only dismissLoading does.
        loadingDialog = new AlertDialog.Builder(this).setMessage(msg).setView(bar).setCancelable(false).show();
        return bar;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showConfirmDialog(String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // A null listener still lets its button close the dialog.
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    public void showConfirmDialog(String msg, View.OnClickListener ok, View.OnClickListener cancel) {
        showConfirmDialog(msg, toDialogListener(ok), toDialogListener(cancel));
    }

    private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        // A null View listener stays null. Otherwise the dialog's button for which is passed on as
        // the View, and the cast holds because the dialogs built here are AlertDialogs.
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    /* header - START */
    public View getHeaderBackButton() {
        // findViewById returns null if the current layout has no view with this id.
        return findViewById(R.id.header_back_btn);
    }

    public TextView getHeaderRightButton() {
        return (TextView) findViewById(R.id.header_right_btn);
    }

    /**
     * The button that uploadWork disables while it uploads.
     */
    public TextView getActionButton() {
        return getHeaderRightButton();
    }

    public void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.header_title)).setText(title);
    }
    /* header - END */
}
