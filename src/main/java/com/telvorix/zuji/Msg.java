/*
 * Fetches the signed-in user's notifications from msg.aspx on a worker thread and shows each
 * item's content and time in a RecyclerView. The user id comes from the "user" preferences, and if
 * none is stored the screen opens Login. sendRequest does the network call.
 * parseJSONWithJSONObject fills the shared list and then switches to the UI thread to attach the
 * adapter and hide the loading view. An empty reply skips parsing and leaves the empty-state
 * layout visible instead.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//消息通知：打开即已读，返回时告知调用页去掉红点
public class Msg extends AppCompatActivity implements View.OnClickListener {

    private String web;
    private String uid;
    /**
     * Filled on the worker thread and handed to Adapter by reference, so the adapter reads this
     * same list object.
     */
    private List<Smss> list = new ArrayList<>();
    /**
     * Empty-state container. It is shown when the server returns nothing and hidden once the list
     * is attached.
     */
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        }
        // Set up front so that leaving by the system back key also returns RESULT_OK, not only the
        // back image handled in onClick.
        setResult(RESULT_OK, new Intent());
        linear = (LinearLayout) findViewById(R.id.linear);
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void sendRequest() {
        // Shown before the thread starts. It is dismissed on the UI thread once the reply has been
        // handled, on either the empty or the parsed path.
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The query carries only the stored user id. The reply is either an empty
                    // string or a JSON array of message objects.
                    Request request = new Request.Builder().url(web + "msg.aspx?user_id=" + uid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // Cleared before parsing, so a repeated request does not append to the rows
                    // from the previous one.
                    list.clear();
                    // An empty body means no messages. Only the empty-state layout is shown, and
                    // no adapter is attached.
                    if (responseData.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();
                            }
                        });
                    } else {
                        parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All five sms_ keys must be present. getString throws on a missing key, which
                // ends the loop, and the rows added before it stay in list.
                list.add(new Smss(jsonObject.getString("sms_id"), jsonObject.getString("sms_mobile"),
                        jsonObject.getString("sms_content"), jsonObject.getString("sms_code"), jsonObject.getString("sms_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block even when parsing fails. For example, a two-element array whose
        // second element is broken still shows one row and dismisses the loading view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                // The layout manager and adapter are attached here, after parsing, not in
                // onCreate, so the RecyclerView gets its data only on this call.
                recyclerview.setLayoutManager(new LinearLayoutManager(Msg.this));
                recyclerview.setAdapter(new Adapter(list));
                linear.setVisibility(View.GONE);
                loading.dismiss();
            }
        });
    }

    /**
     * Binds each Smss to a msg_item row, using only its content and time.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Smss> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView content, time;

            public ViewHolder(View v) {
                super(v);
                content = (TextView) v.findViewById(R.id.content);
                time = (TextView) v.findViewById(R.id.time);
            }
        }

        public Adapter(List<Smss> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Smss bean = List.get(position);
            holder.content.setText(bean.getcontent());
            holder.time.setText(bean.gettime());
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
