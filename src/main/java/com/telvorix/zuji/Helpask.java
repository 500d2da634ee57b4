/*
 * Shows the question titles for one help type and opens Helpinfo for the one tapped. onCreate
 * reads the type extra and starts sendRequest, which queries helpask.aspx on a worker thread. An
 * empty body leaves linear visible. Otherwise parseJSONWithJSONObject fills list with id/title
 * pairs and then, on the UI thread, attaches a RecyclerView adapter over list and hides linear.
 * Both paths close the Loading dialog that was opened before the request.
 */
package com.telvorix.zuji;

import android.content.Intent;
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

//某类帮助的问题标题（type），点击看 Helpinfo
public class Helpask extends AppCompatActivity implements View.OnClickListener {

    private String web;
    private String type;
    //每行 {help_id, help_title}
    private List<String[]> list = new ArrayList<>();
    /**
     * Left visible when the server returns an empty body, and hidden once the list is attached.
     */
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpask);
        web = "http://www.rental-app.example/app/";
        // The type extra goes into the query string as given, without encoding.
        type = getIntent().getStringExtra("type");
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

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web + "helpask.aspx?help_type=" + type).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // list is cleared before each fill so that rows are never appended to earlier
                    // ones.
                    list.clear();
                    // An empty body means no questions for this type: no adapter is set and only
                    // linear is shown.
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
     * Each array element yields a {help_id, help_title} pair. A parse error stops at the failing
     * element but keeps the rows already added, and the list is still shown, because the UI step
     * sits after the catch.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new String[]{jsonObject.getString("help_id"), jsonObject.getString("help_title")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout manager and adapter are set on the UI thread only after list is
                // complete, so the adapter never sees a list that is still being filled.
                RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                recyclerview.setLayoutManager(new LinearLayoutManager(Helpask.this));
                recyclerview.setAdapter(new Adapter(list));
                linear.setVisibility(View.GONE);
                loading.dismiss();
            }
        });
    }

    /**
     * Binds each pair's title into an inflated helpask_item row; the holder treats the row view
     * itself as the title.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<String[]> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;

            public ViewHolder(View v) {
                super(v);
                // The inflated root is cast directly, so the helpask_item layout's root must be a
                // TextView.
                title = (TextView) v;
            }
        }

        public Adapter(List<String[]> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.helpask_item, parent, false);
            final ViewHolder holder = new ViewHolder(vi);
            // The listener is attached once per holder and reads the adapter position at click
            // time, so a recycled holder opens the row it currently shows.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pair's element 0 is help_id, which is sent to Helpinfo as the help
                    // extra.
                    String[] bean = list.get(holder.getAdapterPosition());
                    startActivity(new Intent(v.getContext(), Helpinfo.class).putExtra("help", bean[0]));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Element 1 of each pair is the title text.
            holder.title.setText(List.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
