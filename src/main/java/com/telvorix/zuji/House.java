/*
 * Lets a logged-in user view and submit a home address and housing type. onCreate checks for a
 * stored userid, binds the fields and calls sendRequest. sendRequest fetches user.aspx on a worker
 * thread and lets parseJSONWithJSONObject set house and housetype. The UI thread then fills the
 * fields and, when an address exists, swaps the add view for ad. Tapping add checks both trimmed
 * fields and sends them to house.aspx on a worker thread. showResponse then closes the page on
 * "ok" or toasts the server's text.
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

public class House extends AppCompatActivity implements View.OnClickListener{

    /**
     * house and housetype first hold the fetched values; add() then overwrites them with the
     * trimmed input before submitting.
     */
    private String uid,web,house,housetype;
    /**
     * add is the tappable submit view; ad is shown in its place once an address is already on
     * file.
     */
    private TextView add,ad;
    private Loading loading;
    private EditText House_2,Housetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        // getString falls back to an empty string, so a missing userid fails the length test.
        if (uid==null||uid.length()<=0){
            startActivity(new Intent(House.this,Login.class));
            finish();
        }

        House_2 = (EditText) findViewById(R.id.house);
        Housetype = (EditText) findViewById(R.id.housetype);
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
                    // The body is read and parsed in one chain; the parser catches its own JSON
                    // errors, so only network errors reach this catch.
                    parseJSONWithJSONObject(client.newCall(request).execute().body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-empty house switches to the filled state; housetype is shown
                        // alongside it as fetched.
                        if (house != null && !house.equals("")) {
                            House_2.setText(house);
                            Housetype.setText(housetype);
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }
                        // The dialog is closed whether or not the fetch or parse succeeded.
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * With several array elements the last one wins, since each pass overwrites both fields.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                house = jsonObject.getString("user_house");
                housetype = jsonObject.getString("user_housetype");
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
        house = House_2.getText().toString().trim();
        housetype = Housetype.getText().toString().trim();

        // The checks run in order, so only the first empty field is reported and nothing is sent.
        if (house.isEmpty()) {
            Toast.makeText(House.this, "您的居住地址为空", Toast.LENGTH_SHORT).show();
        } else if (housetype.isEmpty()) {
            Toast.makeText(House.this, "您的住房类型为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(House.this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // Both values are URL-encoded as UTF-8, so spaces and Chinese text reach
                        // the query intact; uid is appended as stored.
                        Request request = new Request.Builder().url(web+"house.aspx?user_id="+uid+"&user_house="+URLEncoder.encode(house, "UTF-8")+"&user_housetype="+URLEncoder.encode(housetype, "UTF-8")).build();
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
                // The literal body "ok" means success and closes the page. Any other text is shown
                // as the server's message, and the page stays open for another try.
                if (response.equals("ok")) {
                    Toast.makeText(House.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(House.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
