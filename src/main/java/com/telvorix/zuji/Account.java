/*
 * Shows the signed-in user's balance and links to the Cash and Acash screens. The user id comes
 * from the "user" preferences; without it the user is sent to Login and this screen closes.
 * sendRequest fetches my.aspx on a worker thread and stores user_account, then updates the label
 * and dismisses the loading dialog on the UI thread. A RESULT_OK from Cash runs the same fetch
 * again.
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

//我的余额
public class Account extends AppCompatActivity implements View.OnClickListener {

    private TextView account;
    private String web, uid, user_account;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        web = "http://www.rental-app.example/app/";
        account = (TextView) findViewById(R.id.account);
        LinearLayout cash = (LinearLayout) findViewById(R.id.cash);
        LinearLayout acash = (LinearLayout) findViewById(R.id.acash);
        ImageView back = (ImageView) findViewById(R.id.back);
        cash.setOnClickListener(this);
        acash.setOnClickListener(this);
        back.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // An empty id means nobody is logged in, and the else branch keeps the request from going
        // out with an empty user_id.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        } else {
            sendRequest();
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

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web + "my.aspx?user_id=" + uid).build();
                    Response response = client.newCall(request).execute();
                    // Reads user_account from the first object of the returned JSON array. Any
                    // network or parse error is only logged, and user_account keeps whatever value
                    // it held before.
                    user_account = new JSONArray(response.body().string()).getJSONObject(0).getString("user_account");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is posted after the try block, so the dialog is dismissed whether or not
                // the request succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The balance is shown as a whole number with ".00" appended, so "150"
                        // becomes "150.00".
                        account.setText(user_account + ".00");
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    //提现成功：刷新余额，并告知我的页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The result is held here and is delivered to the caller only when this activity
            // finishes.
            setResult(RESULT_OK, new Intent());
            sendRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cash:
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(new Intent(this, Cash.class), 1);
                break;
            case R.id.acash:
                startActivity(new Intent(this, Acash.class));
                break;
        }
    }
}
