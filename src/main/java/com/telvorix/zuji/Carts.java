/*
 * Places a single order for one goods item passed in through the intent extras. On create it
 * checks the stored user id, fills in the item summary, then loads the user's default address on a
 * background thread. The address can be replaced by one picked in Addres, which returns through
 * onActivityResult. Submit sends the order with the address id held in the Id view, and
 * showResponse then either opens Cartok or shows the server's reply. The Loading field is
 * reassigned for each request and dismissed on the UI thread when that request's reply arrives.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

//商城商品下单（品牌页商品，一期，租分期）
public class Carts extends AppCompatActivity implements View.OnClickListener {

    private Loading loading;
    /**
     * web is the base of every request and uid comes from the user preferences; model and price
     * come from the intent and are reused in the order request.
     */
    private String web, uid, model, price;
    /**
     * Id holds the chosen address id as view text, and submit reads it back from there, so empty
     * text means no address is chosen.
     */
    private TextView Id, Name, Phone, Province, City, Road;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carts);

        web = "http://www.rental-app.example/app/";
        // An empty stored user id means nobody is logged in, so the login screen is opened and
        // this one is finished.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Carts.this, Login.class));
            finish();
        }

        Bundle bd = getIntent().getExtras();
        // The caller is expected to supply id, model, price, taste and pic; id, model and price
        // later go into the order request.
        mid = bd.getInt("id");
        model = bd.getString("model");
        price = bd.getString("price");

        ImageView Pic = (ImageView) findViewById(R.id.pic);
        TextView Model = (TextView) findViewById(R.id.model);
        TextView Goods = (TextView) findViewById(R.id.goods);
        TextView Price = (TextView) findViewById(R.id.price);
        Model.setText(model);
        Goods.setText("规格：" + bd.getString("taste"));
        // The price string gets a fixed two-decimal suffix, so a price of 3999 reads as ¥ 3999.00.
        Price.setText("¥ " + price + ".00");
        Picasso.with(this).load(bd.getString("pic")).into(Pic);

        Id = (TextView) findViewById(R.id.id);
        Name = (TextView) findViewById(R.id.name);
        Phone = (TextView) findViewById(R.id.phone);
        Province = (TextView) findViewById(R.id.province);
        City = (TextView) findViewById(R.id.city);
        Road = (TextView) findViewById(R.id.road);

        findViewById(R.id.address).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        sendRequest();
    }

    //默认收货地址
    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults stand when the reply is empty or the request or parsing throws.
                // The name then shows a placeholder and the id stays empty, which makes submit
                // refuse to send.
                String id = "", name = "暂无收货信息", phone = "", province = "", city = "", road = "";
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web + "addres.aspx?user_id=" + uid).build();
                    String responseData = client.newCall(request).execute().body().string();
                    if (!responseData.equals("")) {
                        // Only the first element of the returned array is used as the default
                        // address.
                        JSONObject jsonObject = new JSONArray(responseData).getJSONObject(0);
                        id = jsonObject.getString("address_id");
                        name = jsonObject.getString("address_name");
                        phone = jsonObject.getString("address_phone");
                        province = jsonObject.getString("address_province");
                        city = jsonObject.getString("address_city");
                        road = jsonObject.getString("address_road");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The values are copied into a final array so the UI-thread runnable can read
                // them, because the locals are reassigned and cannot be captured.
                final String[] a = {id, name, phone, province, city, road};
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAddress(a[0], a[1], a[2], a[3], a[4], a[5]);
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    private void setAddress(String id, String name, String phone, String province, String city, String road) {
        Id.setText(id);
        Name.setText(name + " ");
        Phone.setText(phone);
        Province.setText(province + " ");
        City.setText(city + " ");
        Road.setText(road);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the address picker opened from the address view; its six result extras
        // replace every shown address field.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setAddress(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("phone"),
                    data.getStringExtra("province"), data.getStringExtra("city"), data.getStringExtra("road"));
        }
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
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.address:
                startActivityForResult(new Intent(Carts.this, Addres.class), 1);
                break;
            case R.id.submit:
                // An empty address id means neither the default lookup nor the picker supplied an
                // address, so a prompt is shown and nothing is sent.
                if (Id.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择收货信息", Toast.LENGTH_SHORT).show();
                } else {
                    loading = Loading.showDialog(this);
                    loading.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OkHttpClient client = new OkHttpClient();
                                // The order goes out as a GET. Payment type and model are
                                // URL-encoded, mid is sent as order_mobile, and order_long and
                                // mobile_class are fixed at 1 and 4.
                                Request request = new Request.Builder()
                                        .url(web + "cartok.aspx?user_id=" + uid + "&order_pay=" + URLEncoder.encode("租分期", "UTF-8") + "&order_mobile=" + mid + "&order_long=1"
                                                + "&mobile_model=" + URLEncoder.encode(model, "UTF-8") + "&mobile_class=4&mobile_price=" + price + "&order_address=" + Id.getText())
                                        .build();
                                showResponse(client.newCall(request).execute().body().string());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                // Only the exact reply ok counts as success: it opens the confirmation screen and
                // closes this one. Any other reply is shown as a toast.
                if (response.equals("ok")) {
                    startActivity(new Intent(Carts.this, Cartok.class));
                    finish();
                } else {
                    Toast.makeText(Carts.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
