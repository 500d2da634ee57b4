/*
 * Searches products by keyword. submit trims the input, and if it is non-empty, sendRequest calls
 * search.aspx on a worker thread and parses the JSON array into Searchs rows. The rows are then
 * swapped into the shared list on the UI thread. The adapter is built once in onCreate over that
 * list, so each search only replaces the contents and calls notifyDataSetChanged. Tapping a row
 * opens Product with that row's id, price, rent, name and image in a Bundle.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity implements View.OnClickListener {

    /**
     * key holds the trimmed text from the last submit. The worker thread reads it when it builds
     * the URL.
     */
    private String web, key;
    private EditText Key;
    /**
     * Changed only inside the runOnUiThread block below. The adapter reads this same object.
     */
    private List<Searchs> list = new ArrayList<>();
    private Adapter adapter;
    private LinearLayout linear;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        web = "http://www.rental-app.example/app/";

        Key = (EditText) findViewById(R.id.key);
        linear = (LinearLayout) findViewById(R.id.linear);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Created once over list. Later searches change list in place and never build a new
        // adapter.
        adapter = new Adapter(list);
        recyclerview.setAdapter(adapter);

        findViewById(R.id.submit).setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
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
            case R.id.submit:
                key = Key.getText().toString().trim();
                // Input made only of whitespace trims to empty and is rejected here without
                // sending a request.
                if (key.isEmpty()) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    sendRequest();
                }
                break;
        }
    }

    private void sendRequest() {
        loading = Loading.showDialog(Search.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are collected in a list local to this thread, so the shared list is changed
                // only on the UI thread.
                final List<Searchs> rows = new ArrayList<>();
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "search.aspx?key=" + URLEncoder.encode(key, "UTF-8"))
                            .build();
                    String responseData = client.newCall(request).execute().body().string();
                    //无结果时返回空
                    if (!responseData.equals("")) {
                        JSONArray jsonArray = new JSONArray(responseData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // mobile_id and mobile_price are read as ints and the rest as strings.
                            // A missing key or a non-numeric value throws, and only the rows
                            // parsed before it are kept.
                            rows.add(new Searchs(jsonObject.getInt("mobile_id"), jsonObject.getInt("mobile_price"),
                                    jsonObject.getString("mobile_rent"), jsonObject.getString("mobile_model"), jsonObject.getString("mobile_pic")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success or after any exception. The loading view is therefore
                // always dismissed, and the list shows whatever rows were parsed, possibly none.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(rows);
                        adapter.notifyDataSetChanged();
                        // For example, zero rows shows the empty-state layout and three rows hides
                        // it.
                        linear.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Searchs> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView image;
            TextView name;
            TextView price;
            TextView rent;

            public ViewHolder(View v) {
                super(v);
                view = v;
                image = (ImageView) v.findViewById(R.id.image);
                name = (TextView) v.findViewById(R.id.name);
                price = (TextView) v.findViewById(R.id.price);
                rent = (TextView) v.findViewById(R.id.rent);
            }
        }

        public Adapter(List<Searchs> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
            final ViewHolder holder = new ViewHolder(vi);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it matches the row's
                    // current place after notifyDataSetChanged.
                    int position = holder.getAdapterPosition();
                    // Reads the outer list, which is the same object this adapter was given.
                    Searchs bean = list.get(position);
                    Intent intent = new Intent(v.getContext(), Product.class);
                    Bundle bd = new Bundle();
                    bd.putInt("id", bean.getid());
                    bd.putInt("price", bean.getprice());
                    bd.putString("rent", bean.getrent());
                    bd.putString("name", bean.getname());
                    bd.putString("image", bean.getimage());
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Searchs bean = List.get(position);
            holder.name.setText(bean.getname());
            // The int price gets a fixed ".00", so 1999 shows as "¥ 1999.00". The rent string gets
            // the same suffix.
            holder.price.setText("¥ " + bean.getprice() + ".00");
            holder.rent.setText("月租：¥ " + bean.getrent() + ".00");
            // Picasso shows drawable b until the image arrives. Loading into a recycled ImageView
            // replaces any earlier request for that view.
            Picasso.with(Search.this).load(bean.getimage()).placeholder(R.drawable.b).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
}
