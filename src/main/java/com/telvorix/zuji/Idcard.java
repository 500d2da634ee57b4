/*
 * Lets a logged-in user view and submit a real name and ID card number. onCreate checks for a
 * stored userid, binds the fields and calls sendRequest. sendRequest fetches user.aspx on a worker
 * thread, and parseJSONWithJSONObject sets realname and idcard. The UI thread then fills the
 * fields and, when a name exists, swaps the add view for ad. Tapping add checks both trimmed
 * fields and sends them to idcard.aspx on a worker thread. showResponse then closes the page on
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

public class Idcard extends AppCompatActivity implements View.OnClickListener{

    /**
     * realname and idcard first hold the fetched values; add() then overwrites them with the
     * trimmed input before submitting.
     */
    private String uid,web,realname,idcard;
    /**
     * add is the tappable submit view; ad is shown in its place once a name is already on file.
     */
    private TextView add,ad;
    private Loading loading;
    private EditText Realname,Idcard_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcard);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        // getString falls back to an empty string, so a missing userid fails the length test.
        if (uid==null||uid.length()<=0){
            startActivity(new Intent(Idcard.this,Login.class));
            finish();
        }

        Realname = (EditText) findViewById(R.id.realname);
        Idcard_2 = (EditText) findViewById(R.id.idcard);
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
                        // Only a non-empty realname switches to the filled state; idcard is shown
                        // alongside it as fetched.
                        if (realname != null && !realname.equals("")) {
                            Realname.setText(realname);
                            Idcard_2.setText(idcard);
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
                realname = jsonObject.getString("user_realname");
                idcard = jsonObject.getString("user_idcard");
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
        realname = Realname.getText().toString().trim();
        idcard = Idcard_2.getText().toString().trim();

        // The checks run in order, so only the first empty field is reported and nothing is sent.
        if (realname.isEmpty()) {
            Toast.makeText(Idcard.this, "您的真实姓名为空", Toast.LENGTH_SHORT).show();
        } else if (idcard.isEmpty()) {
            Toast.makeText(Idcard.this, "您的身份证号为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(Idcard.this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // Both values are URL-encoded as UTF-8, so Chinese names and any letters
                        // in the number reach the query intact; uid is appended as stored.
                        Request request = new Request.Builder().url(web+"idcard.aspx?user_id="+uid+"&user_realname="+URLEncoder.encode(realname, "UTF-8")+"&user_idcard="+URLEncoder.encode(idcard, "UTF-8")).build();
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
                    Toast.makeText(Idcard.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Idcard.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
