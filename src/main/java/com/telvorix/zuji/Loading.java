package com.telvorix.zuji;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

//加载对话框
public class Loading extends Dialog {

    public Loading(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    public static Loading showDialog(Context context) {
        return new Loading(context);
    }
}
