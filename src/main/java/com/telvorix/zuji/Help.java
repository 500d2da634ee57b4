/*
 * Lists six help categories whose labels come from the server and opens Helpask for the one
 * tapped. onCreate binds the six TextViews in the order help1 to help6 and starts sendRequest.
 * sendRequest fetches app.aspx?id=1 on a worker thread and reads fields help1 to help6 from the
 * first array element into texts. Back on the UI thread, it copies texts into the views and closes
 * the Loading dialog. helps and texts share index order, so index i pairs view help(i+1) with
 * field help(i+1).
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//帮助中心：六类帮助，顺序与首页相同
public class Help extends AppCompatActivity implements View.OnClickListener {

    private String web;
    /**
     * Both arrays hold six entries, and the loops use the literal 6. Changing the count means
     * changing both sizes, the ids array and all three loops together.
     */
    private TextView[] helps = new TextView[6];
    private String[] texts = new String[6];
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        web = "http://www.rental-app.example/app/";
        // The order of this array fixes which index, and so which server field, each view
        // receives.
        int[] ids = {R.id.help1, R.id.help2, R.id.help3, R.id.help4, R.id.help5, R.id.help6};
        for (int i = 0; i < 6; i++) {
            helps[i] = (TextView) findViewById(ids[i]);
            helps[i].setOnClickListener(this);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        sendRequest();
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
                    Request request = new Request.Builder().url(web + "app.aspx?id=1").build();
                    Response response = client.newCall(request).execute();
                    JSONObject jsonObject = new JSONArray(response.body().string()).getJSONObject(0);
                    for (int i = 0; i < 6; i++) {
                        // Field names are built from the index: for example, i = 2 reads help3.
                        texts[i] = jsonObject.getString("help" + (i + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI update runs after the try whether or not parsing succeeded, so the dialog
                // is closed either way. Any entry that was not read stays null when it is set on
                // its view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 6; i++) {
                            helps[i].setText(texts[i]);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Each category passes a type string to Helpask. The values do not follow view order
            // (the third and fifth views send 7 and 3), so they must be kept exactly as written.
            case R.id.help1:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "1"));
                break;
            case R.id.help2:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "2"));
                break;
            case R.id.help3:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "7"));
                break;
            case R.id.help4:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "4"));
                break;
            case R.id.help5:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "3"));
                break;
            case R.id.help6:
                startActivity(new Intent(this, Helpask.class).putExtra("type", "9"));
                break;
        }
    }
}
