/*
 * Lets a signed-in user change the password. submit checks that both fields are non-empty, then a
 * worker thread sends the user id and both passwords to password.aspx. showResponse handles the
 * reply on the UI thread: "ok" saves the new password to the "user" preferences and closes, "no"
 * reports a wrong old password, and any other text is shown as a toast. Without a stored user id
 * the screen opens Login.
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

public class Password extends AppCompatActivity implements View.OnClickListener {

    private EditText Old, New;
    /**
     * old and pass are fields, so the worker thread and showResponse both see the trimmed text
     * read at click time.
     */
    private String web, uid, old, pass;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        }
        Old = (EditText) findViewById(R.id.oldpass);
        New = (EditText) findViewById(R.id.newpass);
        TextView submit = (TextView) findViewById(R.id.submit);
        ImageView back = (ImageView) findViewById(R.id.back);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        old = Old.getText().toString().trim();
        pass = New.getText().toString().trim();
        // The old password is checked first, so when both fields are empty only the old-password
        // toast appears.
        if (old.isEmpty()) {
            Toast.makeText(this, "您的原密码为空", Toast.LENGTH_SHORT).show();
        } else if (pass.isEmpty()) {
            Toast.makeText(this, "您的新密码为空", Toast.LENGTH_SHORT).show();
        } else {
            // Dismissed in showResponse once a reply arrives.
            loading = Loading.showDialog(this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web + "password.aspx?user_id=" + uid
                                        + "&old_password=" + URLEncoder.encode(old, "UTF-8")
                                        + "&new_password=" + URLEncoder.encode(pass, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        showResponse(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                // Only a body that is exactly "ok" counts as success. Any surrounding whitespace
                // or other text falls to the later branches.
                if (response.equals("ok")) {
                    SharedPreferences.Editor ed = getSharedPreferences("user", MODE_PRIVATE).edit();
                    // Keeps the password saved in the "user" preferences in step with the one the
                    // server just accepted.
                    ed.putString("password", pass);
                    ed.apply();
                    Toast.makeText(Password.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.equals("no")) {
                    Toast.makeText(Password.this, "原密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other reply, including an empty body, is shown exactly as received, and
                    // the screen stays open.
                    Toast.makeText(Password.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
