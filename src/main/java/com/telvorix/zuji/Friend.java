/*
 * Looks up a registered user by mobile number and opens that user's profile. onCreate requires a
 * stored userid and otherwise starts Login. The submit click trims the input, shows a Loading
 * dialog and queries the server on a worker thread. showResponse then moves back to the UI thread
 * to close the dialog and either toast or start Faninfo for a result. A RESULT_OK coming back from
 * Faninfo is passed on as this activity's own result.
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

//按手机号码找好友
public class Friend extends AppCompatActivity implements View.OnClickListener {

    private EditText Mobile;
    /**
     * web is the base that every request path is appended to; uid is the stored userid; mobile is
     * the last trimmed input, read later by the worker thread.
     */
    private String web, uid, mobile;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // getString falls back to an empty string, so a missing userid fails the length test.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        }
        Mobile = (EditText) findViewById(R.id.mobile);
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

    //关注有变：告知我的页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the code used when starting Faninfo, is forwarded; any other result
        // is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                mobile = Mobile.getText().toString().trim();
                // A blank entry is rejected here, so no dialog is shown and no request is sent.
                if (mobile.isEmpty()) {
                    Toast.makeText(this, "请输入好友手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            // The number is URL-encoded so that characters such as spaces or a
                            // plus sign survive the query string; uid is appended as stored.
                            Request request = new Request.Builder()
                                    .url(web + "friend.aspx?user_id=" + uid + "&mobile=" + URLEncoder.encode(mobile, "UTF-8"))
                                    .build();
                            Response response = client.newCall(request).execute();
                            // The body is read once as a string and handed to showResponse, which
                            // does all the UI work.
                            showResponse(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                // The server answers the literal "on" when no user has that number; any other body
                // is treated as the found user's id and passed to Faninfo.
                if (response.equals("on")) {
                    Toast.makeText(Friend.this, "该用户未注册", Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(new Intent(Friend.this, Faninfo.class).putExtra("id", response), 1);
                }
            }
        });
    }
}
