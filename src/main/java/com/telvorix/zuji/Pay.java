/*
 * Shows the installment options for one order and submits payment for the chosen term count.
 * onCreate sends a user without a stored userid to Login, reads the order id from the Intent
 * extras, and fetches pay.aspx on a worker thread. parseJSONWithJSONObject stores the amounts and
 * the required term count in fields; a UI-thread step then fills the labels and reveals option
 * groups. Tapping a plan tile writes its term count into Date and its per-term amount into Rent.
 * The pay button checks that choice against the fields before calling payok.aspx, and showResponse
 * acts on the reply.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pay extends AppCompatActivity implements View.OnClickListener {

    /**
     * Plan tiles. The number in each name is the term count a click writes into Date, from 1 up to
     * 12.
     */
    private LinearLayout P1;
    private LinearLayout P2;
    private LinearLayout P3;
    private LinearLayout P4;
    private LinearLayout P6;
    private LinearLayout P8;
    private LinearLayout P10;
    private LinearLayout P12;

    /**
     * Option groups made visible by the fetched term count: D1 and D2 for 1 to 4 terms, D3 and D4
     * for 6 to 12.
     */
    private LinearLayout D1;
    private LinearLayout D2;
    private LinearLayout D3;
    private LinearLayout D4;

    /**
     * Order id from the launching Intent; it keys both the fetch and the payment request.
     */
    private String id;
    private String web;
    private String uid;
    private SharedPreferences sp;

    /**
     * money is shown as the available amount and checked against price, the order total. Both are
     * kept as integer strings.
     */
    private String money;
    private String price;
    /**
     * Per-term amounts for each plan, read from the JSON keys of the same number and shown in the
     * R labels and in Rent.
     */
    private String price1;
    private String price2;
    private String price3;
    private String price4;
    private String price6;
    private String price8;
    private String price10;
    private String price12;

    /**
     * Term count the order requires, read from order_long. Payment goes ahead only when Date holds
     * exactly this value.
     */
    private String loog;

    private ProgressDialog progressdialog;
    private  TextView Price;
    private  TextView Money;
    /**
     * Date holds the chosen term count as text, and onClick treats empty text as no plan chosen.
     * Rent shows the chosen plan's per-term amount.
     */
    private  TextView Date;
    private  TextView Rent;
    /**
     * Labels showing each plan's per-term amount times its term count.
     */
    private TextView R1;
    private TextView R2;
    private TextView R3;
    private TextView R4;
    private TextView R6;
    private TextView R8;
    private TextView R10;
    private TextView R12;

    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        web = "http://www.phone-rental.example/app/";
        sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Pay.this,Login.class));
            finish();
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching Intent must carry extras with an "id" entry.
        id = bundle.getString("id");

        Price = (TextView) findViewById(R.id.price);
        Money = (TextView) findViewById(R.id.money);
        Date = (TextView) findViewById(R.id.date);
        Rent = (TextView) findViewById(R.id.rent);

        R1 = (TextView) findViewById(R.id.r1);
        R2 = (TextView) findViewById(R.id.r2);
        R3 = (TextView) findViewById(R.id.r3);
        R4 = (TextView) findViewById(R.id.r4);
        R6 = (TextView) findViewById(R.id.r6);
        R8 = (TextView) findViewById(R.id.r8);
        R10 = (TextView) findViewById(R.id.r10);
        R12 = (TextView) findViewById(R.id.r12);

        D1 = (LinearLayout) findViewById(R.id.d1);
        D2 = (LinearLayout) findViewById(R.id.d2);
        D3 = (LinearLayout) findViewById(R.id.d3);
        D4 = (LinearLayout) findViewById(R.id.d4);

        P1 = (LinearLayout) findViewById(R.id.p1);
        P2 = (LinearLayout) findViewById(R.id.p2);
        P3 = (LinearLayout) findViewById(R.id.p3);
        P4 = (LinearLayout) findViewById(R.id.p4);
        P6 = (LinearLayout) findViewById(R.id.p6);
        P8 = (LinearLayout) findViewById(R.id.p8);
        P10 = (LinearLayout) findViewById(R.id.p10);
        P12 = (LinearLayout) findViewById(R.id.p12);

        P1.setOnClickListener(this);
        P2.setOnClickListener(this);
        P3.setOnClickListener(this);
        P4.setOnClickListener(this);
        P6.setOnClickListener(this);
        P8.setOnClickListener(this);
        P10.setOnClickListener(this);
        P12.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.back);
        TextView pay = (TextView) findViewById(R.id.pay);
        back.setOnClickListener(this);
        pay.setOnClickListener(this);
        sendRequestWithOKHttp();
    }

    /**
     * Fetches the order's payment data from pay.aspx?order_id=<id> on a new thread, then updates
     * the labels on the UI thread.
     */
    private void sendRequestWithOKHttp() {
        loading = Loading.showDialog(Pay.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "pay.aspx?order_id=" + id)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // Parsing fills the fields on this worker thread. The runnable below is posted
                    // afterwards, so it reads values already set.
                    parseJSONWithJSONObject(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try, so it is posted after a caught exception as well as after
                // a successful fetch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Amounts are strings with the cents appended as text. For example, price
                        // "3000" shows as ¥3000.00, and price6 "500" shows as ¥500.00 x 6期.
                        Price.setText("¥" + price + ".00");
                        Money.setText("可用额度：¥" + money + ".00");
                        R1.setText("¥" + price1 + ".00 x 1期");
                        R2.setText("¥" + price2 + ".00 x 2期");
                        R3.setText("¥" + price3 + ".00 x 3期");
                        R4.setText("¥" + price4 + ".00 x 4期");
                        R6.setText("¥" + price6 + ".00 x 6期");
                        R8.setText("¥" + price8 + ".00 x 8期");
                        R10.setText("¥" + price10 + ".00 x 10期");
                        R12.setText("¥" + price12 + ".00 x 12期");
                        // At most one branch can match. "1" to "4" reveal D1 and D2, "6" to "12"
                        // reveal D3 and D4, and any other value changes no visibility.
                        if(loog.equals("1")){
                            D1.setVisibility(View.VISIBLE);
                            D2.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("2")){
                            D1.setVisibility(View.VISIBLE);
                            D2.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("3")){
                            D1.setVisibility(View.VISIBLE);
                            D2.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("4")){
                            D1.setVisibility(View.VISIBLE);
                            D2.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("6")){
                            D3.setVisibility(View.VISIBLE);
                            D4.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("8")){
                            D3.setVisibility(View.VISIBLE);
                            D4.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("10")){
                            D3.setVisibility(View.VISIBLE);
                            D4.setVisibility(View.VISIBLE);
                        }
                        if(loog.equals("12")){
                            D3.setVisibility(View.VISIBLE);
                            D4.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads every element of the array, and each one overwrites the fields, so the last object's
     * values remain. With two objects, the second supplies money and every price. A missing key
     * throws and is caught, leaving the fields read before it from that object set.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                money = jsonObject.getString("user_use");
                loog = jsonObject.getString("order_long");
                price = jsonObject.getString("order_price");
                price1 = jsonObject.getString("price1");
                price2 = jsonObject.getString("price2");
                price3 = jsonObject.getString("price3");
                price4 = jsonObject.getString("price4");
                price6 = jsonObject.getString("price6");
                price8 = jsonObject.getString("price8");
                price10 = jsonObject.getString("price10");
                price12 = jsonObject.getString("price12");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Clears all eight plan tiles so onClick can then select a single one.
     */
    private void setSelected() {
        P1.setSelected(false);
        P2.setSelected(false);
        P3.setSelected(false);
        P4.setSelected(false);
        P6.setSelected(false);
        P8.setSelected(false);
        P10.setSelected(false);
        P12.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                // Checks run in order: a plan must be chosen, it must equal loog, and price must
                // not exceed money. For example, loog "6" with Date "3" shows a toast naming 6
                // terms. With Date "6", price "3000" and money "2500", the insufficient-credit
                // toast appears instead.
                if (Date.getText().equals("")) {
                    Toast.makeText(Pay.this, "请您选择订单分期", Toast.LENGTH_SHORT).show();
                } else {
                    if(!Date.getText().equals(loog)){
                        Toast.makeText(Pay.this, "您的订单分期是" + loog + "期", Toast.LENGTH_SHORT).show();
                    }else{
                        // Both values must be integer strings for Integer.parseInt. Equal amounts
                        // pass, since the test is strictly greater.
                        if (Integer.parseInt(price) > Integer.parseInt(money)) {
                            Toast.makeText(Pay.this, "您的可用额度不足", Toast.LENGTH_SHORT).show();
                        } else {
                            loading = Loading.showDialog(Pay.this);
                            loading.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sends the chosen term count, the order total and the order
                                    // id. Date is read on this worker thread after the click has
                                    // set it.
                                    try {
                                        OkHttpClient client = new OkHttpClient();
                                        Request request = new Request.Builder()
                                                .url(web + "payok.aspx?order_date=" + Date.getText() + "&order_price=" + price + "&order_id=" + id)
                                                .build();
                                        Response response = client.newCall(request).execute();
                                        String responseData = response.body().string();
                                        // showResponse switches to the UI thread itself, so it is
                                        // called straight from this worker thread.
                                        showResponse(responseData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
                break;
            // Each tile selects itself alone, stores its term count in Date, and shows that plan's
            // per-term amount. For example, p6 gives Date "6" and price6 in Rent.
            case R.id.p1:
                setSelected();
                P1.setSelected(true);
                Date.setText("1");
                Rent.setText("每期还款：¥" + price1 + ".00");
                break;
            case R.id.p2:
                setSelected();
                P2.setSelected(true);
                Date.setText("2");
                Rent.setText("每期还款：¥" + price2 + ".00");
                break;
            case R.id.p3:
                setSelected();
                P3.setSelected(true);
                Date.setText("3");
                Rent.setText("每期还款：¥" + price3 + ".00");
                break;
            case R.id.p4:
                setSelected();
                P4.setSelected(true);
                Date.setText("4");
                Rent.setText("每期还款：¥" + price4 + ".00");
                break;
            case R.id.p6:
                setSelected();
                P6.setSelected(true);
                Date.setText("6");
                Rent.setText("每期还款：¥" + price6 + ".00");
                break;
            case R.id.p8:
                setSelected();
                P8.setSelected(true);
                Date.setText("8");
                Rent.setText("每期还款：¥" + price8 + ".00");
                break;
            case R.id.p10:
                setSelected();
                P10.setSelected(true);
                Date.setText("10");
                Rent.setText("每期还款：¥" + price10 + ".00");
                break;
            case R.id.p12:
                setSelected();
                P12.setSelected(true);
                Date.setText("12");
                Rent.setText("每期还款：¥" + price12 + ".00");
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog first. Only an exact "ok" body counts as success, which opens Payok and
     * closes this screen. Any other body, including an empty one, is shown as a toast.
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                if(response.equals("ok")){
                    startActivity(new Intent(Pay.this,Payok.class));
                    finish();
                }else{
                    Toast.makeText(Pay.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
