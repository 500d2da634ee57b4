/*
 * Shows one bill, picked by the "id" extra, and lets the signed-in user repay it. On create, a
 * missing user id sends the user to Login. Otherwise billinfo.aspx is fetched on a worker thread,
 * and its fields are copied into strings that the UI thread formats into the labels. Pressing
 * submit calls billok.aspx with the user id and bill id. An "ok" reply sets RESULT_OK and closes
 * the screen, while any other reply is shown as a toast.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//账单详情（Bill 传 id）与还款
public class Billinfo extends AppCompatActivity implements View.OnClickListener {

    private TextView order, bill, date, time, status;
    /**
     * These strings are filled by the worker thread and read on the UI thread in sendRequest.
     */
    private String web, uid, id, cash_order, bill_bill, bill_date, cash_date, bill_time, bill_status;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billinfo);
        web = "http://www.rental-app.example/app/";
        // getExtras() is used without a null check, so callers must start this activity with an
        // "id" extra.
        id = getIntent().getExtras().getString("id");
        order = (TextView) findViewById(R.id.order);
        bill = (TextView) findViewById(R.id.bill);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        status = (TextView) findViewById(R.id.status);
        TextView submit = (TextView) findViewById(R.id.submit);
        ImageView back = (ImageView) findViewById(R.id.back);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(this, Login.class));
            finish();
        } else {
            sendRequest();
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

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web + "billinfo.aspx?bill_id=" + id).build();
                    Response response = client.newCall(request).execute();
                    // The response is a JSON array and only its first object is used. A missing
                    // key throws, and every field after it is left unset.
                    JSONObject jsonObject = new JSONArray(response.body().string()).getJSONObject(0);
                    cash_order = jsonObject.getString("cash_order");
                    bill_bill = jsonObject.getString("bill_bill");
                    bill_date = jsonObject.getString("bill_date");
                    cash_date = jsonObject.getString("cash_date");
                    bill_time = jsonObject.getString("bill_time");
                    bill_status = jsonObject.getString("bill_status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is posted after the try block whether or not the fetch succeeded, so the
                // dialog is dismissed in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        order.setText(cash_order);
                        // The amount gets a currency sign and ".00", so "300" becomes "¥300.00".
                        bill.setText("¥" + bill_bill + ".00");
                        // This builds the period label; with bill_date 2 and cash_date 12 it reads
                        // "第2/12期".
                        date.setText("第" + bill_date + "/" + cash_date + "期");
                        time.setText(bill_time);
                        status.setText(bill_status);
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The loading dialog shown here is dismissed in showResponse.
            case R.id.submit://还款
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(web + "billok.aspx?user_id=" + uid + "&bill_id=" + id)
                                    .build();
                            Response response = client.newCall(request).execute();
                            // showResponse does its UI work on the main thread.
                            showResponse(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                // Only the exact body "ok" means success. The result code is set before finish, so
                // the caller's onActivityResult receives RESULT_OK.
                if (response.equals("ok")) {
                    setResult(RESULT_OK, new Intent());
                    Toast.makeText(Billinfo.this, "还款成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Any other body is shown to the user as it is.
                    Toast.makeText(Billinfo.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
