/*
 * Lists the signed-in user's orders, lets the user filter them by status, and opens one in Detail.
 * onCreate sends a user without a stored userid to Login, wires five filter tabs, and loads the
 * unfiltered list. Each tab click clears every tab's selection, selects itself, and reloads. Both
 * loaders make the HTTP call on a new thread. An empty body clears the shared list on the UI
 * thread; any other body goes to parseJSONWithJSONObject, which swaps in the parsed rows and
 * attaches a new adapter. The loading field holds the latest request's dialog, dismissed on the
 * success paths and in onDestroy.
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

public class Order extends AppCompatActivity implements View.OnClickListener {

    /**
     * Five filter tabs. The first loads all orders; the other four request order_status values 1,
     * 2, 3 and 5, in that order.
     */
    private TextView txt_0;
    private TextView txt_1;
    private TextView txt_2;
    private TextView txt_3;
    private TextView txt_4;

    private String web;
    /**
     * uid is sent with every request. It comes from the user preferences and is empty when no one
     * has signed in.
     */
    private String uid;
    private String name;
    private String pass;
    /**
     * Backing list shared with every Adapter this activity creates. It is only cleared or refilled
     * inside runOnUiThread, so the RecyclerView never sees it change off the UI thread.
     */
    private List<Orders> list = new ArrayList<>();
    private RecyclerView recyclerview;
    private Adapter adapter;
    /**
     * Shown when a request returns an empty body, and hidden once parsed rows are displayed.
     */
    private LinearLayout linear;

    /**
     * Dialog of the latest request; each load replaces it with a new one from Loading.showDialog.
     */
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        web = "http://www.phone-rental.example/app/";
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        name = sp.getString("username", "");
        pass = sp.getString("password", "");
        // An empty userid means no stored sign-in, so the user is sent to Login and this activity
        // finishes. The rest of onCreate still runs, including the first request.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Order.this,Login.class));
            finish();
        }

        linear = (LinearLayout)findViewById(R.id.linear);

        txt_0 = (TextView) findViewById(R.id.txt_0);
        txt_1 = (TextView) findViewById(R.id.txt_1);
        txt_2 = (TextView) findViewById(R.id.txt_2);
        txt_3 = (TextView) findViewById(R.id.txt_3);
        txt_4 = (TextView) findViewById(R.id.txt_4);

        txt_0.setOnClickListener(this);
        txt_1.setOnClickListener(this);
        txt_2.setOnClickListener(this);
        txt_3.setOnClickListener(this);
        txt_4.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load is the unfiltered list, which also marks txt_0 as selected.
        sendRequestWithOKHttp();

    }


    /**
     * Clears the selected state of all five tabs so that onClick can then mark exactly one.
     */
    private void setSelected() {
        txt_0.setSelected(false);
        txt_1.setSelected(false);
        txt_2.setSelected(false);
        txt_3.setSelected(false);
        txt_4.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Baidu Mobile Stats; the onResume and onPause calls are paired.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always starts a request, so loading is set by the time the activity is
        // destroyed.
        loading.dismiss();
    }


    @Override
    public void onClick(View view) {
        // Each tab reloads the list. txt_4 maps to status "5", not "4", so the tab index and
        // status value differ for the last tab.
        switch (view.getId()) {
            case R.id.txt_0:
                setSelected();
                txt_0.setSelected(true);
                sendRequestWithOKHttp();
                break;
            case R.id.txt_1:
                setSelected();
                txt_1.setSelected(true);
                sendRequest("1");
                break;
            case R.id.txt_2:
                setSelected();
                txt_2.setSelected(true);
                sendRequest("2");
                break;
            case R.id.txt_3:
                setSelected();
                txt_3.setSelected(true);
                sendRequest("3");
                break;
            case R.id.txt_4:
                setSelected();
                txt_4.setSelected(true);
                sendRequest("5");
                break;
            default:
                break;
        }
    }

    /**
     * Loads every order for uid from order.aspx with no status filter. The blocking call runs on
     * its own thread; UI changes go through runOnUiThread, either here for an empty body or in
     * parseJSONWithJSONObject.
     */
    private void sendRequestWithOKHttp() {
        loading = Loading.showDialog(Order.this);
        loading.show();
        // Set directly because onCreate calls this without going through onClick. When reached
        // from onClick, it repeats the selection already made there.
        txt_0.setSelected(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "order.aspx?user_id=" + uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // An empty body means no rows. The shared list is cleared, and the adapter is
                    // notified only if one exists; it stays null until the first parsed response.
                    // Then linear is shown.
                    if (responseData.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();
                            }
                        });
                    } else {
                        parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network and read failures end here, and the current dialog is handed to
                    // Loading.fail.
                    Loading.fail(Order.this, loading);
                }
            }
        }).start();
    }

    /**
     * Same flow as sendRequestWithOKHttp, but against orders.aspx with order_status set to send.
     * For example, tab txt_2 requests orders.aspx?user_id=<uid>&order_status=2. It marks no tab
     * itself, since onClick does that first.
     */
    private void sendRequest(final String send) {
        loading = Loading.showDialog(Order.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "orders.aspx?user_id=" + uid + "&order_status=" + send)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    if (responseData.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();
                            }
                        });
                    } else {
                        parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Order.this, loading);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread. Each array element becomes one Orders, built in the local rows
     * list so the shared list stays untouched until the UI thread swaps it in. Any exception stops
     * parsing but keeps the rows built so far: if the third object lacks order_time, two rows are
     * shown.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        final List<Orders> rows = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("order_id");
                String image = jsonObject.getString("mobile_pic");
                String model = jsonObject.getString("mobile_model");
                String color = jsonObject.getString("cart_color");
                String store = jsonObject.getString("cart_store");
                String taste = jsonObject.getString("cart_taste");
                String rent = jsonObject.getString("order_rent");
                String price = jsonObject.getString("order_price");
                String pay = jsonObject.getString("order_pay");
                String status = jsonObject.getString("order_status");
                String time = jsonObject.getString("order_time");
                // Arguments follow the Orders constructor order, where image comes after price
                // rather than in JSON key order.
                Orders Bean = new Orders(id, model, color, store, taste, rent, price, image, pay, status, time);
                rows.add(Bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear then addAll keeps the same list object, which the new Adapter wraps and
                // the item click handler reads.
                list.clear();
                list.addAll(rows);
                // A new layout manager and Adapter are attached on every parsed load, so the view
                // always reflects the current list.
                recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                LinearLayoutManager layoutmanager = new LinearLayoutManager(Order.this);
                recyclerview.setLayoutManager(layoutmanager);
                adapter = new Adapter(list);
                recyclerview.setAdapter(adapter);
                linear.setVisibility(View.GONE);
                loading.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds Orders rows to the orders layout. It holds the list it was given rather than a copy,
     * so changes to the activity's list appear after notifyDataSetChanged.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Orders> List;

        class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            TextView time;
            TextView status;
            ImageView image;
            TextView rent;
            TextView model;
            TextView goods;

            /**
             * Looks up the row's child views once, so binding does not search the layout again.
             */
            public ViewHolder(View v) {
                super(v);
                view = v;
                image = (ImageView) v.findViewById(R.id.image);
                model = (TextView) v.findViewById(R.id.model);
                rent = (TextView) v.findViewById(R.id.rent);
                goods = (TextView) v.findViewById(R.id.goods);
                status = (TextView) v.findViewById(R.id.status);
                time = (TextView) v.findViewById(R.id.time);
            }
        }

        public Adapter(List<Orders> List) {
            this.List = List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders, parent, false);
            final ViewHolder holder = new ViewHolder(vi);
            // The listener is set once per holder and reads the holder's adapter position at click
            // time. That keeps it correct when the holder is reused for another row.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // Reads the activity's list, which is the same object this adapter was built
                    // with.
                    Orders bean = list.get(position);
                    Intent intent = new Intent(v.getContext(), Detail.class);
                    // Passes ten of the order's fields to Detail; time is the one field left out.
                    Bundle bd = new Bundle();
                    bd.putString("id", bean.getId());
                    bd.putString("model", bean.getModel());
                    bd.putString("color", bean.getColor());
                    bd.putString("store", bean.getStore());
                    bd.putString("taste", bean.getTaste());
                    bd.putString("rent", bean.getRent());
                    bd.putString("price", bean.getPrice());
                    bd.putString("image", bean.getImage());
                    bd.putString("pay", bean.getPay());
                    bd.putString("status", bean.getStatus());
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Orders bean = List.get(position);
            holder.time.setText(bean.getTime());
            holder.status.setText(bean.getStatus());
            holder.model.setText(bean.getModel());
            // Taste and color are joined with no separator, then a space and store. For example,
            // taste "A", color "Black" and store "64G" give 规格：ABlack 64G.
            holder.goods.setText("规格：" + bean.getTaste() + bean.getColor() + " " + bean.getStore());
            // Rent is a string, so the cents are appended as text: "99" shows as ¥ 99.00.
            holder.rent.setText("¥ " + bean.getRent() + ".00");
            // Picasso loads the image URL asynchronously into the row's ImageView, with this
            // activity as the context.
            Picasso.with(Order.this).load(bean.getImage()).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return List.size();
        }

    }

}
