/*
 * Signs a user in with phone number and password. The phone field is pre-filled from the stored
 * "username". After both trimmed fields pass the empty checks, login() disables the button, shows
 * Loading and sends the URL-encoded pair from a worker thread. showResponse reads the plain-text
 * reply on the UI thread. An all-digit reply is the user id; it is saved with the phone and
 * password in the "user" preferences, and RESULT_OK goes back to the caller. The "log" entry opens
 * the Log page for a result, and its success also finishes this page with RESULT_OK, so callers
 * get the same result from either route.
 */
package com.telvorix.zuji;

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

public class Login extends AppCompatActivity implements View.OnClickListener {

    private TextView login;
    /**
     * Input fields. The lowercase phone and password fields hold the trimmed text captured at
     * click time, which the worker thread and showResponse both read later.
     */
    private EditText Phone, Pass;
    private String web, phone, password;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        web = "http://www.rental-app.example/app/";
        Phone = (EditText) findViewById(R.id.name);
        Pass = (EditText) findViewById(R.id.password);
        login = (TextView) findViewById(R.id.login);
        TextView log = (TextView) findViewById(R.id.log);
        TextView reg = (TextView) findViewById(R.id.reg);
        ImageView back = (ImageView) findViewById(R.id.back);
        login.setOnClickListener(this);
        log.setOnClickListener(this);
        reg.setOnClickListener(this);
        back.setOnClickListener(this);
        readAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void readAccount() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // Empty on first use, when nothing has been saved yet.
        Phone.setText(sp.getString("username", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.log:
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(Login.this, Log.class), 1);
                break;
            case R.id.reg:
                startActivity(new Intent(Login.this, Reg.class));
                break;
        }
    }

    //验证码登录成功
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Passes success on to whoever started Login; Money starts it with code 1 and
            // refreshes every tab on RESULT_OK.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void login() {
        phone = Phone.getText().toString().trim();
        password = Pass.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(Login.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(Login.this, "您的登录密码为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(this);
            loading.show();
            // Blocks a second tap from starting a parallel request; the button is re-enabled in
            // showResponse or in the failure path.
            setLoginBtnClickable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web + "login.aspx?user_name=" + URLEncoder.encode(phone, "UTF-8")
                                        + "&user_password=" + URLEncoder.encode(password, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        final String responseData = response.body().string();
                        showResponse(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a network or read failure, showResponse is never reached, so the
                        // dialog is closed and the failure toast shown here, and the button is
                        // re-enabled on the UI thread.
                        Loading.fail(Login.this, loading);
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

    /**
     * Reply codes: "on" means the phone is not registered, "no" means a wrong password, and one or
     * more digits is the user id. Anything else, including an empty body, which \d+ does not
     * match, gives the generic failure toast. For example, "1024" is saved as userid "1024".
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoginBtnClickable(true);
                loading.dismiss();
                if (response.equals("on")) {
                    Toast.makeText(Login.this, "手机号码未注册", Toast.LENGTH_SHORT).show();
                } else if (response.equals("no")) {
                    Toast.makeText(Login.this, "登录密码错误", Toast.LENGTH_SHORT).show();
                } else if (response.matches("\\d+")) {
                    Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("userid", response);
                    ed.putString("username", phone);
                    ed.putString("password", password);
                    // apply() updates the in-memory preferences at once and writes the file in the
                    // background, so pages that read "userid" right after this finish see the new
                    // value.
                    ed.apply();
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setLoginBtnClickable(boolean clickable) {
        // Toggles only click handling on the login view; its look is not changed.
        login.setClickable(clickable);
    }
}
