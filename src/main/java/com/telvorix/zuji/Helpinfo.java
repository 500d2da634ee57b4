/*
 * Loads one help article and shows its title and HTML body. onCreate binds the views and starts
 * sendRequest. On a worker thread, sendRequest requests web + url() and hands the body to parse,
 * which fills title and content. Back on the UI thread, it sets the title, loads content into the
 * WebView and closes the Loading dialog. url and parse are package-private and overridable, so a
 * subclass can change the address and the parsing while keeping this flow.
 */
package com.telvorix.zuji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//帮助详情（help）；Serves、Activet、Active、Adver 换地址和解析沿用此页
public class Helpinfo extends AppCompatActivity implements View.OnClickListener {

    private String web;
    /**
     * Written by parse on the worker thread and read on the UI thread afterwards; both stay null
     * if the request or the parse fails.
     */
    String title, content;
    private TextView Title;
    private WebView webview;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpinfo);
        web = "http://www.rental-app.example/app/";
        Title = (TextView) findViewById(R.id.title);
        webview = (WebView) findViewById(R.id.webview);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        sendRequest();
    }

    /**
     * The result is relative to web; the help extra is the help_id that Helpask passes.
     */
    String url() {
        return "helpinfo.aspx?help_id=" + getIntent().getStringExtra("help");
    }

    //行：help_title、help_content（HTML）
    void parse(String data) throws Exception {
        // Only the first array element is read; getString throws if a key is absent, which
        // sendRequest catches.
        JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
        title = jsonObject.getString("help_title");
        content = jsonObject.getString("help_content");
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
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web + url()).build();
                    Response response = client.newCall(request).execute();
                    parse(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try whether or not the fetch succeeded, so the Loading dialog is
                // closed either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Title.setText(title);
                        // With a null base URL, relative links in the HTML have no page address to
                        // resolve against.
                        webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }
}
