/*
 * Shows the signed-in user's income and expense records as a scrolling list. onCreate reads the
 * user id that Login stored, builds the header from title(), and starts sendRequest(). sendRequest
 * fetches web + url() on a worker thread while a Loading dialog is up. An empty reply reveals the
 * linear view and closes the dialog. Any other reply goes to parseJSONWithJSONObject, which fills
 * the shared list with Incomeu items. It then attaches an Adapter over that list and closes the
 * dialog on the UI thread.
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

//收支明细（Acash、Fansign、Fanshare 换地址和标题沿用此页）
public class Incomes extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base address; url() supplies the relative path that sendRequest appends to it.
     */
    String web;
    String uid;
    /**
     * Written by the worker thread during parsing and then handed by reference to the Adapter on
     * the UI thread.
     */
    private List<Incomeu> list = new ArrayList<>();
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incomes);
        web = "http://www.rental-app.example/app/";
        // Login writes the server's user id under "userid" in the "user" preferences; an empty
        // value means no one is logged in.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // Without a stored id the Login page is opened and this page is asked to close.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        }
        ((TextView) findViewById(R.id.title)).setText(title());
        linear = (LinearLayout) findViewById(R.id.linear);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        sendRequest();
    }

    /**
     * Package-private, so a subclass in this package can return another header text.
     */
    String title() {
        return "收支明细";
    }

    /**
     * Relative request path. Login only stores an all-digit id, so uid goes into the query as it
     * is.
     */
    String url() {
        return "incomes.aspx?user_id=" + uid;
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
            finish();
        }
    }

    /**
     * The blocking OkHttp execute() call runs on its own thread because Android forbids network
     * I/O on the main thread.
     */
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
                    String responseData = response.body().string();
                    // Emptied before each fill so repeated loads do not append duplicate rows.
                    list.clear();
                    // An empty body shows the linear view and dismisses the dialog; no adapter is
                    // set in this case.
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

    /**
     * Expects a JSON array of objects, each with string keys income_id, income_cash, income_time
     * and income_name. A missing key or malformed text throws, which ends the loop but keeps the
     * items already added. The UI step below still runs.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new Incomeu(jsonObject.getString("income_id"), jsonObject.getString("income_cash"),
                        jsonObject.getString("income_time"), jsonObject.getString("income_name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views may only be touched on the UI thread, so the RecyclerView setup is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                recyclerview.setLayoutManager(new LinearLayoutManager(Incomes.this));
                recyclerview.setAdapter(new Adapter(list));
                // Hidden here because this branch follows a non-empty reply, even when parsing
                // produced no items.
                linear.setVisibility(View.GONE);
                loading.dismiss();
            }
        });
    }

    /**
     * Adapts the shared list to incomes_item rows; it reads the list at bind time rather than
     * keeping a copy of it.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Incomeu> List;

        /**
         * Caches the three TextViews of a row so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, time, cash;

            public ViewHolder(View v) {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                time = (TextView) v.findViewById(R.id.time);
                cash = (TextView) v.findViewById(R.id.cash);
            }
        }

        public Adapter(List<Incomeu> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.incomes_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Incomeu bean = List.get(position);
            holder.name.setText(bean.getname());
            holder.time.setText(bean.gettime());
            // The amount is shown with ".00" appended, so a cash value of "150" is displayed as
            // "150.00".
            holder.cash.setText(bean.getcash() + ".00");
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
