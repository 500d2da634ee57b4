/*
 * Lists the user's friends and followers, each row showing a head image, real name and time.
 * sendRequest loads the list in the background. An empty reply shows the empty-state layout;
 * otherwise the parsed Book entries get a new Adapter on the UI thread. Tapping a row opens
 * Faninfo for that user with request code 1. When Faninfo returns RESULT_OK, this screen reloads
 * the list and also sets RESULT_OK for its own caller.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//好友与粉丝
public class Fan extends AppCompatActivity implements View.OnClickListener {

    private String web;
    private String uid;
    /**
     * Shared between the worker thread, which fills it, and the adapter and row clicks, which read
     * it.
     */
    private List<Book> list = new ArrayList<>();
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fan);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // An empty stored user id opens the login screen and finishes this one.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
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
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    //关注有变：刷新列表，并告知我的页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves both the list and this activity's
        // result unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            sendRequest();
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
                    Request request = new Request.Builder().url(web + "fan.aspx?user_id=" + uid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // Cleared before the empty check, so an empty reply also empties the list.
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
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element becomes one Book. A missing field ends the loop, and earlier
                // entries remain.
                list.add(new Book(jsonObject.getString("user_id"), jsonObject.getString("user_head"),
                        jsonObject.getString("user_realname"), jsonObject.getString("friend_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is attached even after a parse error, so any entries parsed before it are
        // shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                recyclerview.setLayoutManager(new LinearLayoutManager(Fan.this));
                recyclerview.setAdapter(new Adapter(list));
                linear.setVisibility(View.GONE);
                loading.dismiss();
            }
        });
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * Holds the same list object as the activity, not a copy.
         */
        private List<Book> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView head;
            TextView user, time;

            public ViewHolder(View v) {
                super(v);
                view = v;
                head = (ImageView) v.findViewById(R.id.head);
                user = (TextView) v.findViewById(R.id.user);
                time = (TextView) v.findViewById(R.id.time);
            }
        }

        public Adapter(List<Book> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.fan_item, parent, false);
            final ViewHolder holder = new ViewHolder(vi);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the row's current place.
                    // It indexes the activity's list, which is the same object the adapter holds.
                    Book bean = list.get(holder.getAdapterPosition());
                    startActivityForResult(new Intent(v.getContext(), Faninfo.class).putExtra("id", bean.getid()), 1);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Book bean = List.get(position);
            holder.user.setText(bean.getuser());
            holder.time.setText(bean.gettime());
            // Picasso shows the default head drawable while loading and crops the image to a
            // circle through CircleTransform.
            Picasso.with(Fan.this).load(bean.gethead()).placeholder(R.drawable.head).transform(new CircleTransform()).into(holder.head);
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
