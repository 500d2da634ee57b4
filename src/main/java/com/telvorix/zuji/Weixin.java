/*
 * Loads the user's two saved values, weifen and weifu, from the server and lets the user submit
 * them. onCreate checks the stored user id, binds the views, then calls sendRequest. That method
 * fetches user.aspx on a background thread, parses the JSON array into the weifen and weifu
 * fields, and back on the UI thread fills the inputs and hides add in favour of ad once a value
 * has come back. Clicking add trims the inputs into the same fields, rejects empty ones, and sends
 * them URL-encoded to weixin.aspx. showResponse then reports the reply and closes the screen on
 * "ok".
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Weixin extends AppCompatActivity implements View.OnClickListener{

    private SharedPreferences sp;
    /**
     * web is the base address put in front of each request path. weifen and weifu are shared
     * between the worker threads and the UI thread, and they hold whichever values were written
     * last, from the server or from the inputs.
     */
    private String uid,web,weifen,weifu;
    private ProgressDialog progressdialog;
    private TextView add,ad;
    /**
     * loading refers to the dialog of the latest request. Each request replaces it, and dismiss
     * acts on whatever instance is current at that moment.
     */
    private Loading loading;
    private EditText Weifen,Weifu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin);
        web = "http://www.rental-app.example/app/";

        sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        String username = sp.getString("username","");
        String password = sp.getString("password","");

        // An empty stored id opens Login and finishes this screen. uid is also sent in every
        // request URL.
        if (uid==null||uid.length()<=0){
            Intent intent = new Intent(Weixin.this,Login.class);
            startActivity(intent);
            finish();
        }

        Weifen = (EditText) findViewById(R.id.weifen);
        Weifu = (EditText) findViewById(R.id.weifu);
        add = (TextView) findViewById(R.id.add);
        ad = (TextView) findViewById(R.id.ad);
        add.setOnClickListener(this);
        ad.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // The fetch starts at once, so server data fills the inputs before the user edits them.
        sendRequest();
    }

    //二、GET方法发送请求
    private void sendRequest() {
        // The dialog is created and shown on the UI thread before the worker thread starts.
        loading = Loading.showDialog(this);
        loading.show();//等待动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"user.aspx?user_id="+uid)
                            .build();
                    // execute() blocks until the reply arrives, which is why it runs on this
                    // worker thread. body().string() reads the whole body into memory.
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSONWithJSONObject(responseData);
                } catch (Exception e) {

                    e.printStackTrace();
                    // Any network or read failure is printed and handed to Loading.fail. The
                    // runOnUiThread block below sits outside the try, so it still runs afterwards.
                    Loading.fail(Weixin.this, loading);
                }

                //调用runOnUiThread()方法回到主线程更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only a non-empty weifen counts as saved data. If nothing was parsed,
                        // weifen stays null and the add button stays visible.
                        if (weifen != null && !weifen.equals("")) {
                            Weifen.setText(weifen);
                            Weifu.setText(weifu);
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }

                        loading.dismiss();//等待动画
                    }
                });

            }
        }).start();
    }
    //二、解析JSON返回数组
    private void parseJSONWithJSONObject(String jsonData) {
        try {

            // The reply must be a JSON array. Each element overwrites both fields, so with two
            // elements the second one's values remain. A missing key makes getString throw, and
            // the error is printed.
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                weifen = jsonObject.getString("user_weifen");
                weifu = jsonObject.getString("user_weifu");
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
        // Only back and add have cases here. ad is also registered as a listener, but its clicks
        // reach default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                add();
                break;
            default:
                break;
        }
    }


    private void add() {

        // Trimming makes input of only spaces count as empty. The trimmed values overwrite the
        // fields that the request URL reads.
        weifen = Weifen.getText().toString().trim();
        weifu = Weifu.getText().toString().trim();

        // The checks run in order and stop at the first empty field, so one click shows at most
        // one toast.
        if (weifen.isEmpty()) {
            Toast.makeText(Weixin.this, "您的支付分值为空", Toast.LENGTH_SHORT).show();
        } else if (weifu.isEmpty()) {
            Toast.makeText(Weixin.this, "您的分付额度为空", Toast.LENGTH_SHORT).show();
        } else {

            loading = Loading.showDialog(Weixin.this);
            loading.show();//等待动画
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // Each value is URL-encoded as UTF-8 so spaces or '&' cannot break the
                        // query; for example, "7 0" is sent as "7+0". uid is appended as stored.
                        Request request = new Request.Builder()
                                .url(web+"weixin.aspx?user_id="+uid+"&user_weifen="+URLEncoder.encode(weifen, "UTF-8")+"&user_weifu="+URLEncoder.encode(weifu, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        // The raw body goes to showResponse, which switches to the UI thread
                        // before it touches any views.
                        showResponse(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Weixin.this, loading);
                    }
                }
            }).start();
        }
    }
    //二、回到主线程UI显示返回值
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before either branch, so it closes whatever the reply
                // says.
                loading.dismiss();//等待动画
                // Only a body exactly equal to "ok" counts as success and closes the screen. Any
                // other body, even "ok" followed by a newline, is shown as the toast text.
                if (response.equals("ok")) {
                    Toast.makeText(Weixin.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(Weixin.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
