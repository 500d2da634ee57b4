/*
 * Lists the logged-in user's product questions together with their answers. sendRequest fetches
 * the list on a background thread. An empty reply shows the empty-state layout; otherwise
 * parseJSONWithJSONObject fills the shared list and, on the UI thread, attaches a new Adapter and
 * hides that layout. The inner Adapter binds each Asks entry to a row showing model, question,
 * answer and time.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Consult extends AppCompatActivity implements View.OnClickListener {

    private String web, uid;
    /**
     * Filled by the worker thread and read by the adapter; it is cleared before each load so that
     * rows are not duplicated.
     */
    private List<Asks> list = new ArrayList<>();
    /**
     * Empty-state layout, made visible only when the server returns an empty body.
     */
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // An empty stored user id sends the user to the login screen and finishes this one.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Consult.this, Login.class));
            finish();
        }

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
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void sendRequest() {
        loading = Loading.showDialog(Consult.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "consult.aspx?user_id=" + uid)
                            .build();
                    String responseData = client.newCall(request).execute().body().string();
                    // Clearing happens before the branch, so an empty reply leaves the list empty
                    // as well.
                    list.clear();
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
            // Each array element becomes one Asks. A missing field throws and ends the loop, and
            // the entries added so far stay in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new Asks(jsonObject.getString("consult_id"), jsonObject.getString("user_name"),
                        jsonObject.getString("mobile_model"), jsonObject.getString("consult_question"),
                        jsonObject.getString("consult_answer"), jsonObject.getString("consult_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is attached even after a parse error, so whatever was parsed is still shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                recyclerview.setLayoutManager(new LinearLayoutManager(Consult.this));
                // Each load installs a new adapter rather than notifying the old one of changes.
                recyclerview.setAdapter(new Adapter(list));
                linear.setVisibility(View.GONE);
                loading.dismiss();
            }
        });
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * The adapter holds the same list object the activity fills, not a copy.
         */
        private List<Asks> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView model;
            TextView question;
            TextView answer;
            TextView time;

            public ViewHolder(View v) {
                super(v);
                model = (TextView) v.findViewById(R.id.model);
                question = (TextView) v.findViewById(R.id.question);
                answer = (TextView) v.findViewById(R.id.answer);
                time = (TextView) v.findViewById(R.id.time);
            }
        }

        public Adapter(List<Asks> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.consult_item, parent, false);
            return new ViewHolder(vi);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Asks bean = List.get(position);
            holder.model.setText(bean.getmodel());
            // The question text gets a fixed label prefix.
            holder.question.setText("问：" + bean.getquestion());
            //尚未回复时答案为空
            holder.answer.setText(bean.getanswer().equals("") ? "答：等待客服回复" : "答：" + bean.getanswer());
            holder.time.setText(bean.gettime());
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
