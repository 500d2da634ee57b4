/*
 * Shows one rental order in two parts: the goods part comes straight from the extras the opening
 * screen put in the intent, and the delivery part is fetched from the server's detail endpoint by
 * order id. onCreate reads the stored user id, binds the views, shows only the action that fits
 * the order status and then calls sendRequest. sendRequest runs the blocking HTTP call on a worker
 * thread and hands the body to parseJSON, which copies it into fields. A runOnUiThread block then
 * moves those fields into the text views and closes the loading dialog. Clicks open the payment,
 * tracking or service screens and pass oid and pay on.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail extends AppCompatActivity implements View.OnClickListener {

    // 基础数据
    private String web,uid,pay,status;
    /**
     * These order and address fields are written by parseJSON on the worker thread and read later
     * by the UI block in sendRequest; they stay null until a reply has been parsed.
     */
    private String order_price,order_note,order_express,address_name,address_phone,address_road,address_province,address_city;
    private String order_numbers,order_take,order_long,order_time,oid;

    // 商品数据
    private String model,color,store,taste,rent,price,image;

    // 数据
    private TextView Name,Road,Money,Note,Expres,Number,Take,Date,Time,PayOk;

    // 获取数据模块
    private LinearLayout root;
    private Loading loading;
    private ProgressDialog progressdialog;
    private Dialog dialog;
    private InputDialog inputdialog;

    // 选择框
    private RadioGroup group1;

    // 缓存
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);

        // 服务器
        web = "http://api.rental.example/app/";

        // 读取数据
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // With an empty default, a missing key counts the same as a signed-out user in the check
        // below.
        uid = sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");

        // 判断是否登录
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Detail.this, Login.class));
            finish();
        }

        // 获取前一个页面的数据
        Bundle bd = getIntent().getExtras();
        // oid, read under the "id" key, is also the order id that sendRequest sends to the server
        // and that onClick passes on to Pay and Express.
        oid = bd.getString("id");
        model = bd.getString("model");
        color = bd.getString("color");
        store = bd.getString("store");
        taste = bd.getString("taste");
        rent = bd.getString("rent");
        price = bd.getString("price");
        image = bd.getString("image");
        pay = bd.getString("pay");
        status = bd.getString("status");

        // 页面数据操作
        TextView Oid = (TextView) findViewById(R.id.oid);
        TextView Model = (TextView) findViewById(R.id.model);
        TextView Goods = (TextView) findViewById(R.id.goods);
        TextView Rent = (TextView) findViewById(R.id.rent);
        TextView Bill = (TextView) findViewById(R.id.bill);
        TextView Price = (TextView) findViewById(R.id.price);
        TextView Pay = (TextView) findViewById(R.id.pay);
        TextView Status = (TextView) findViewById(R.id.status);
        ImageView Image = (ImageView) findViewById(R.id.image);
        Oid.setText(oid);
        Model.setText(model);
        // Taste and color are joined with no separator and store follows after a space, so taste
        // "A", color "Red" and store "64G" give "规格：ARed 64G".
        Goods.setText("规格：" + taste + color + " " + store);
        // The amounts arrive as whole-number strings and ".00" is appended as text, so rent "99"
        // shows "¥ 99.00 / 每期" here and "99.00元" on the bill line.
        Rent.setText("¥ " + rent + ".00 / 每期");
        Price.setText(price + ".00元");
        Bill.setText(rent + ".00元");
        Pay.setText(pay);
        Status.setText(status);
        // Picasso fetches the image URL asynchronously and sets the picture into the view once it
        // has loaded.
        Picasso.with(this).load(image).into(Image);

        // 数据
        Name = (TextView) findViewById(R.id.name);
        Road = (TextView) findViewById(R.id.road);
        Money = (TextView) findViewById(R.id.money);
        Note = (TextView) findViewById(R.id.note);
        Expres = (TextView) findViewById(R.id.expres);
        Number = (TextView) findViewById(R.id.number);
        Take = (TextView) findViewById(R.id.take);
        Date = (TextView) findViewById(R.id.date);
        Time = (TextView) findViewById(R.id.time);

        // 按钮
        ImageView Back = (ImageView) findViewById(R.id.back);
        TextView Submit = (TextView) findViewById(R.id.submit);
        TextView Cancel = (TextView) findViewById(R.id.cancel);
        TextView Server = (TextView) findViewById(R.id.server);
        TextView Express0 = (TextView) findViewById(R.id.express);

        // 监听
        Back.setOnClickListener(this);
        Submit.setOnClickListener(this);
        Server.setOnClickListener(this);
        Express0.setOnClickListener(this);

        // 状态显示
        if (status.equals("等待支付")) {
            Submit.setVisibility(View.VISIBLE);
        }
        if (status.equals("等待配送")) {
            Cancel.setVisibility(View.VISIBLE);
        }
        // Both the awaiting-receipt and the received statuses reveal the tracking button, which
        // opens Express for this order.
        if (status.equals("等待收货")) {
            Express0.setVisibility(View.VISIBLE);
        }
        if (status.equals("已经收货")) {
            Express0.setVisibility(View.VISIBLE);
        }
        if (status.equals("订单完成")) {
            Cancel.setVisibility(View.VISIBLE);
        }
        if (status.equals("订单取消")) {
            Cancel.setVisibility(View.VISIBLE);
        }

        // 请求数据 - 注意这里的全局变量是oid
        sendRequest();

    }

    // 数据请求
    private void sendRequest() {

        // 提示框
        loading = Loading.showDialog(this);
        // The dialog is kept in a field so the UI block, the failure path and onDestroy all
        // dismiss the same instance.
        loading.show();

        // 请求接口，落地数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // OkHttp's execute() blocks until the reply arrives, which is why it runs on this
                // new thread and not on the UI thread.
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"detail.aspx?order_id="+oid)
                            .build();
                    // oid is concatenated straight into the query, so order id 1024 requests
                    // detail.aspx?order_id=1024.
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // 解析
                    parseJSON(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or body-reading exception returns here before the UI block, so the
                    // delivery views keep their layout text.
                    Loading.fail(Detail.this, loading);
                    return;
                }
                // 插入数据
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This block runs on the UI thread because views may only be changed
                        // there; it reads the fields that parseJSON set on the worker thread.
                        Name.setText(address_name + " " + address_phone);
                        Road.setText(address_province + " " + address_city + " " + address_road);
                        Note.setText(order_note);
                        Expres.setText(order_express);
                        Number.setText(order_numbers);
                        Take.setText(order_take);
                        // order_long gets the 期 suffix, so "12" shows "12期".
                        Date.setText(order_long + "期");
                        Time.setText(order_time);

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
            // The reply is a JSON array, and each element's keys are copied into the same fields,
            // so the last element wins. An empty array assigns nothing. Errors are only logged, so
            // sendRequest still goes on to the UI step.
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                address_name = jsonObject.getString("address_name");
                address_phone = jsonObject.getString("address_phone");
                address_province = jsonObject.getString("address_province");
                address_city = jsonObject.getString("address_city");
                address_road = jsonObject.getString("address_road");
                order_price = jsonObject.getString("order_price");
                order_note = jsonObject.getString("order_note");
                order_express = jsonObject.getString("order_express");
                order_numbers = jsonObject.getString("order_numbers");
                order_take = jsonObject.getString("order_take");
                order_long = jsonObject.getString("order_long");
                order_time = jsonObject.getString("order_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 统计
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so each time the screen comes forward the
        // statistics SDK is told it is shown.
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
        // Submit and express both put the order id under "id" and the pay text under "pay";
        // Express reads its "id" from this bundle.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                Intent intent = new Intent(Detail.this, Pay.class);
                Bundle bd = new Bundle();
                bd.putString("id", oid);
                bd.putString("pay", pay);
                intent.putExtras(bd);
                startActivity(intent);
                break;
            case R.id.express:
                Intent intens = new Intent(Detail.this, Express.class);
                Bundle bs = new Bundle();
                bs.putString("id", oid);
                bs.putString("pay", pay);
                intens.putExtras(bs);
                startActivity(intens);
                break;
            case R.id.server:
                startActivity(new Intent(v.getContext(), Server.class));
                break;
            default:
                break;
        }
    }

}
