/*
 * A modal spinner dialog used around network requests. A page creates it with showDialog, calls
 * show() before starting its worker thread and dismisses it on the UI thread when done. Worker
 * threads can instead call fail, which posts both the dismiss and a failure toast to the
 * activity's UI thread.
 */
package com.telvorix.zuji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

//加载对话框
public class Loading extends Dialog {

    public Loading(Context context) {
        super(context);
        // Must be requested before setContentView, which follows, so the window has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it, so only dismiss(), directly or through fail, removes it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    /**
     * Only constructs the dialog; callers still have to call show().
     */
    public static Loading showDialog(Context context) {
        return new Loading(context);
    }

    //请求失败：回到主线程关闭加载对话框并提示（页面已离开则不做）
    public static void fail(final Activity activity, final Dialog dialog) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A null dialog is allowed; the toast is shown either way.
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
