/*
 * Binds a mobile number and its service password to the signed-in account. Without a stored user
 * id it opens Login and asks to close. Otherwise sendRequest loads the user record on a worker
 * thread, and the UI step pre-fills the fields and swaps add for ad when a non-empty mobile is on
 * file. add() checks the trimmed input and sends it, URL-encoded, with the user id. showResponse
 * closes the page on "ok" and otherwise shows the server's reply as the toast text. mobile and
 * mobilepass are shared: parsing writes them, the UI step reads them, and add() overwrites them
 * with the typed values.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Mobile extends AppCompatActivity implements View.OnClickListener{

    /**
     * mobile and mobilepass hold either the values loaded from the server or the values just
     * typed.
     */
    private String uid,web,mobile,mobilepass;
    private TextView add,ad;
    private Loading loading;
    private EditText Mobile_2,Mobilepass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        if (uid==null||uid.length()<=0){
            startActivity(new Intent(Mobile.this,Login.class));
            finish();
        }

        Mobile_2 = (EditText) findViewById(R.id.mobile);
        Mobilepass = (EditText) findViewById(R.id.mobilepass);
        add = (TextView) findViewById(R.id.add);
        ad = (TextView) findViewById(R.id.ad);
        add.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        sendRequest();
    }

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"user.aspx?user_id="+uid).build();
                    // Request, execute and body read are chained, so a failure at any step skips
                    // parsing and lands in the catch.
                    parseJSONWithJSONObject(client.newCall(request).execute().body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the try/catch, so the dialog is dismissed after success and after a
                // caught exception alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-empty stored mobile fills the fields; otherwise they stay
                        // empty and add remains visible.
                        if (mobile != null && !mobile.equals("")) {
                            Mobile_2.setText(mobile);
                            Mobilepass.setText(mobilepass);
                            // Replaces the add button with the ad view once a number is on file.
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Each array element overwrites both fields, so the last element wins. An empty array leaves
     * the fields unchanged.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mobile = jsonObject.getString("user_mobile");
                mobilepass = jsonObject.getString("user_mobilepass");
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                add();
                break;
        }
    }

    private void add() {
        // Typed values replace whatever was loaded; the worker thread and showResponse read these
        // fields.
        mobile = Mobile_2.getText().toString().trim();
        mobilepass = Mobilepass.getText().toString().trim();

        if (mobile.isEmpty()) {
            Toast.makeText(Mobile.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        } else if (mobilepass.isEmpty()) {
            Toast.makeText(Mobile.this, "您的服务密码为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(Mobile.this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // Both typed values are UTF-8 URL-encoded; uid is the stored all-digit id.
                        Request request = new Request.Builder().url(web+"mobile.aspx?user_id="+uid+"&user_mobile="+URLEncoder.encode(mobile, "UTF-8")+"&user_mobilepass="+URLEncoder.encode(mobilepass, "UTF-8")).build();
                        showResponse(client.newCall(request).execute().body().string());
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
                // Only the exact reply "ok" counts as success; any other text is shown to the user
                // as it came.
                if (response.equals("ok")) {
                    Toast.makeText(Mobile.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Mobile.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
