/*
 * Runs a countdown on a TextView used as a code-request button. Each tick shows the whole seconds
 * left and keeps the view unclickable; when it finishes, the label is restored and the view
 * becomes clickable again.
 */
package com.telvorix.zuji;

import android.os.CountDownTimer;
import android.widget.TextView;

//验证码倒计时
public class CountTimer extends CountDownTimer {

    private TextView view;

    public CountTimer(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setClickable(false);
        // Integer division drops the fraction, so 59500 ms left shows as 59.
        view.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        view.setText("获取验证码");
        view.setClickable(true);
    }
}
