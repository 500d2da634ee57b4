/*
 * Shows shipping progress for one order, identified by the id in its intent. Courier name,
 * tracking number, logo and times go into views, and an HTML fragment from the server is rendered
 * in a WebView. onCreate checks the stored user id, sets up the WebView and the views, then calls
 * sendRequest. sendRequest fetches express.aspx on a worker thread, lets parseJSON fill the fields
 * and updates the views on the UI thread. Back and cancel both close the screen, and server opens
 * the service screen.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Express extends AppCompatActivity implements View.OnClickListener {

    // 基础数据
    private String web;
    private String oid;
    /**
     * These fields are written by parseJSON on the worker thread and read by the UI block in
     * sendRequest; html holds page markup, not a URL.
     */
    private String delivery, take, logo, name, number, html;

    // 数据
    private TextView Delivery, Take, Name, Number;
    private ImageView Logo;

    // 获取数据模块
    private Loading loading;

    // Web
    private WebView webview;
    private WebSettings mWebSetting;

    // 缓存
    private SharedPreferences sp;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express);

        // 服务器
        web = "http://api.rental.example/app/";

        // 读取数据
        sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");

        // 判断是否登录
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Express.this, Login.class));
            finish();
        }

        // 接收数据
        Intent intens = getIntent();
        // Only the "id" extra is read, and it is the key Detail uses when it opens this screen.
        oid = intens.getExtras().getString("id");

        // 初始化Web
        webview = (WebView) this.findViewById(R.id.webview);
        mWebSetting = webview.getSettings();
        mWebSetting.setBlockNetworkImage(false);//解决图片不显示
        //自适应屏幕
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, so older devices skip the call. With
        // ALWAYS_ALLOW, http resources referenced by the loaded HTML are fetched as well.
        if (Build.VERSION.SDK_INT >= 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 数据
        Delivery = (TextView) findViewById(R.id.delivery);
        Take = (TextView) findViewById(R.id.take);
        Logo = (ImageView) findViewById(R.id.logo);
        Name = (TextView) findViewById(R.id.name);
        Number = (TextView) findViewById(R.id.number);

        // 按钮
        ImageView Back = (ImageView) findViewById(R.id.back);
        TextView Cancel = (TextView) findViewById(R.id.cancel);
        TextView Server = (TextView) findViewById(R.id.server);

        // 监听
        Back.setOnClickListener(this);
        Cancel.setOnClickListener(this);
        Server.setOnClickListener(this);

        // 请求数据 - 注意这里的全局变量是oid
        sendRequest();

    }

    // 数据请求
    private void sendRequest() {

        // 提示框
        loading = Loading.showDialog(this);
        // The dialog is stored in a field so the UI block, the failure path and onDestroy dismiss
        // the same instance.
        loading.show();

        // 请求接口，落地数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"express.aspx?order_id="+oid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // 解析
                    parseJSON(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Express.this, loading);
                    return;
                }
                // 插入数据
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Delivery.setText(delivery);
                        Take.setText("快递时间 "+take);
                        Name.setText("快递公司："+name);
                        Number.setText("快递单号："+number);
                        // Picasso shows the order2 drawable until the logo URL has loaded.
                        Picasso.with(Express.this).load(logo).placeholder(R.drawable.order2).into(Logo);
                        // html is rendered as markup and not loaded as a URL, and the null base
                        // URL leaves relative links in it with nothing to resolve against.
                        webview.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);
                        // 取消载入
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    // JSON解析
    private void parseJSON(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // Each array element overwrites the same fields, so the last element wins; an empty
            // array assigns nothing.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                delivery = jsonObject.getString("delivery");
                take = jsonObject.getString("take");
                logo = jsonObject.getString("logo");
                name = jsonObject.getString("name");
                number = jsonObject.getString("number");
                html = jsonObject.getString("html");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // 请求数据
    private void sendExpress() {

        // 提示框
        loading = Loading.showDialog(this);
        // Requests the same endpoint as sendRequest, but passes the raw body to showExpress, which
        // renders it whole in the WebView instead of parsing it as JSON.
        loading.show();

        // 请求接口，落地数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"express.aspx?order_id="+oid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // 显示数据
                    showExpress(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No code follows the catch, so the thread simply ends after the failure is
                    // reported.
                    Loading.fail(Express.this, loading);
                }
            }
        }).start();
    }

    // 显示数据
    private void showExpress(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; loading is the dialog that sendExpress has just created.
                webview.loadDataWithBaseURL(null, response, "text/html",  "utf-8", null);
                // 取消载入
                loading.dismiss();
            }
        });
    }

    // 统计
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    // 统计
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // 离开页面时关闭提示框
    protected void onDestroy() {
        super.onDestroy();
        // loading is assigned when onCreate calls sendRequest, so it is set by the time the
        // activity is destroyed.
        loading.dismiss();
    }

    // 监听
    @Override
    public void onClick(View v) {
        // Back and cancel both just finish, which returns to whichever screen opened this one.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.server:
                startActivity(new Intent(v.getContext(), Server.class));
                break;
            default:
                break;
        }
    }

}
