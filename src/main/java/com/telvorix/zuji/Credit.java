/*
 * Shows the logged-in user's credit level, money and real-name status. After the login check,
 * sendRequestWithOKHttp fetches the profile on a background thread. parseJSONWithJSONObject copies
 * three fields into activity fields, and a UI-thread runnable then writes them to the views and
 * dismisses the loading dialog. The user row opens User.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//我的信用
public class Credit extends AppCompatActivity implements View.OnClickListener {

    private TextView level, money, check;
    /**
     * The three user_ fields are set by the worker thread before the UI runnable that reads them
     * is posted.
     */
    private String web, uid, user_level, user_money, user_check;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit);
        web = "http://www.rental-app.example/app/";
        level = (TextView) findViewById(R.id.level);
        money = (TextView) findViewById(R.id.money);
        check = (TextView) findViewById(R.id.check);
        LinearLayout user = (LinearLayout) findViewById(R.id.user);
        ImageView back = (ImageView) findViewById(R.id.back);
        user.setOnClickListener(this);
        back.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // Without a stored user id the profile request is skipped and the login screen opens
        // instead.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        } else {
            sendRequestWithOKHttp();
        }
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

    private void sendRequestWithOKHttp() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "my.aspx?user_id=" + uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    parseJSONWithJSONObject(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI update is posted outside the try, so it runs even when the request or
                // parsing fails, and the dialog is dismissed either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        level.setText(user_level);
                        // A fixed .00 is appended, so a money value of 50 shows as 50.00.
                        money.setText(user_money + ".00");
                        // Only the exact string 1 counts as verified; null or any other value
                        // shows the unverified text. The constant comes first so that a null field
                        // cannot throw.
                        check.setText("1".equals(user_check) ? "已实名认证" : "未实名认证");
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // When the array holds several objects, each pass overwrites the fields, so the last
            // object's values win.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                user_level = jsonObject.getString("user_level");
                user_money = jsonObject.getString("user_money");
                user_check = jsonObject.getString("user_check");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.user:
                startActivity(new Intent(this, User.class));
                break;
        }
    }
}
