/*
 * A phone-number login screen using an SMS verification code. onCreate wires the clicks and
 * pre-fills the phone field with the saved username. sms() asks the server for a code on a
 * background thread, and showCode starts a 60-second countdown on the sms label when the reply is
 * "0". log() sends the phone and code, and showResponse interprets the reply. An all-digit reply
 * is taken as the user id: it is saved to the "user" preferences, and the activity finishes with
 * RESULT_OK. Page visits are reported to StatService in onResume and onPause.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Log extends AppCompatActivity implements View.OnClickListener {

    private TextView log, sms, reg, login;
    private EditText Phone, Code;
    /**
     * A new countdown is created for each successful code request.
     */
    private CountTimer countTimer;
    private String web, phone, code;
    private Loading loading;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
        web = "http://www.rental-app.example/app/";
        Phone = (EditText) findViewById(R.id.name);
        Code = (EditText) findViewById(R.id.code);
        reg = (TextView) findViewById(R.id.reg);
        log = (TextView) findViewById(R.id.log);
        sms = (TextView) findViewById(R.id.sms);
        login = (TextView) findViewById(R.id.login);
        sms.setOnClickListener(this);
        reg.setOnClickListener(this);
        log.setOnClickListener(this);
        login.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        readAccount();
    }

    @Override
    protected void onResume(){
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Only the phone field is pre-filled from the stored username. The code must always be entered
     * again.
     */
    public void readAccount() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String p = sp.getString("username", "");
        Phone.setText(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sms:
                sms();
                break;
            case R.id.log:
                log();
                break;
            case R.id.reg:
                startActivity(new Intent(Log.this, Reg.class));
                // Finishing after starting Reg means pressing back from registration skips this
                // screen.
                finish();
                break;
            case R.id.login:
                finish();
                break;
        }
    }

    private void sms() {
        phone = Phone.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(Log.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is dismissed by showCode once a reply arrives, or handed to Loading.fail
            // if the request throws.
            loading = Loading.showDialog(this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web + "sms.aspx?user_id=0&mobile=" + URLEncoder.encode(phone, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        final String responseData = response.body().string();
                        showCode(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Log.this, loading);
                    }
                }
            }).start();
        }
    }

    private void showCode(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                // Only a reply of exactly "0" counts as sent. Any other body is reported as a
                // failure.
                if (response.equals("0")) {
                    Toast.makeText(Log.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    sms = (TextView) findViewById(R.id.sms);
                    // 60000 ms total with 1000 ms ticks gives sixty one-second updates on the sms
                    // label.
                    countTimer = new CountTimer(60000, 1000, sms);
                    countTimer.start();
                } else {
                    Toast.makeText(Log.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void log() {
        phone = Phone.getText().toString().trim();
        code = Code.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(Log.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        } else if (code.isEmpty()) {
            Toast.makeText(Log.this, "您的验证码为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(this);
            loading.show();
            // The login view stays unclickable while the request is in flight. It is re-enabled on
            // both the reply path and the exception path.
            setLoginBtnClickable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web + "log.aspx?user_name=" + URLEncoder.encode(phone, "UTF-8")
                                        + "&code=" + URLEncoder.encode(code, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        final String responseData = response.body().string();
                        showResponse(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Log.this, loading);
                        // Views may only be touched on the UI thread, so re-enabling from this
                        // worker thread goes through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoginBtnClickable(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoginBtnClickable(true);
                loading.dismiss();
                // The replies are checked in order: "on", "no", then any string made only of
                // digits.
                if (response.equals("on")) {
                    Toast.makeText(Log.this, "手机号码未注册", Toast.LENGTH_SHORT).show();
                } else if (response.equals("no")) {
                    Toast.makeText(Log.this, "手机验证码错误", Toast.LENGTH_SHORT).show();
                } else if (response.matches("\\d+")) {
                    Toast.makeText(Log.this, "登录成功", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("userid", response);
                    ed.putString("username", phone);
                    // The password is stored empty, because this login path uses only the SMS
                    // code.
                    ed.putString("password", "");
                    ed.apply();
                    // RESULT_OK with an empty intent tells a caller that started this screen for a
                    // result that the preferences now hold a user id.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(Log.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This toggles the view with id login, not the log view that starts the request.
     */
    public void setLoginBtnClickable(boolean clickable) {
        login.setClickable(clickable);
    }
}
