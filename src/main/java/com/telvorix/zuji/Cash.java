/*
 * Lets the logged-in user withdraw from their balance to a chosen bank card. On create it checks
 * the stored user id and loads the balance on a background thread. Picking a card in Bankd returns
 * its id, bank and number through onActivityResult. Submit requires both an amount and a card,
 * sends the withdrawal, and on an ok reply returns RESULT_OK to its caller and closes.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

//余额提现
public class Cash extends AppCompatActivity implements View.OnClickListener {

    private TextView account, bank;
    private EditText Amount;
    /**
     * cash holds the trimmed amount from the last submit. user_account is written by the worker
     * thread and read later on the UI thread.
     */
    private String web, uid, user_account, cash;
    //所选银行卡ID
    private String bid = "";
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash);
        web = "http://www.rental-app.example/app/";
        account = (TextView) findViewById(R.id.account);
        bank = (TextView) findViewById(R.id.bank);
        Amount = (EditText) findViewById(R.id.cash);
        LinearLayout banks = (LinearLayout) findViewById(R.id.banks);
        TextView submit = (TextView) findViewById(R.id.submit);
        ImageView back = (ImageView) findViewById(R.id.back);
        banks.setOnClickListener(this);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("userid", "");
        // The balance is loaded only in the else branch, so a missing login skips the request
        // entirely.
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
                    Request request = new Request.Builder().url(web + "my.aspx?user_id=" + uid).build();
                    Response response = client.newCall(request).execute();
                    // The balance is the user_account field of the first object in the returned
                    // array; if anything throws, the field keeps its previous value.
                    user_account = new JSONArray(response.body().string()).getJSONObject(0).getString("user_account");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fixed .00 is appended, so a balance of 120 is shown as 120.00.
                        account.setText(user_account + ".00");
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    //Bankd 选卡返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // bid stays empty until a card comes back from the picker. The card is shown with a
            // masked prefix followed by the returned number.
            bid = data.getStringExtra("id");
            bank.setText(data.getStringExtra("bank") + " **** **** **** " + data.getStringExtra("number"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.banks:
                startActivityForResult(new Intent(this, Bankd.class), 1);
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The input is trimmed, so an amount of only spaces counts as empty. The amount is checked
        // before the card, so its prompt wins when both are missing.
        cash = Amount.getText().toString().trim();
        if (cash.isEmpty()) {
            Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
        } else if (bid.isEmpty()) {
            Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // The amount is URL-encoded because it is free text; bank_id is the id
                        // returned by the card picker.
                        Request request = new Request.Builder()
                                .url(web + "cash.aspx?user_id=" + uid + "&cash=" + URLEncoder.encode(cash, "UTF-8") + "&bank_id=" + bid)
                                .build();
                        Response response = client.newCall(request).execute();
                        showResponse(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                if (response.equals("ok")) {
                    Toast.makeText(Cash.this, "提现成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK with an empty intent signals success to the starting activity; no
                    // data is carried back.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(Cash.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
