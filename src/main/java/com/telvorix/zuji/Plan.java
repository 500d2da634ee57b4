/*
 * Shows the signed-in user's plan amount and lets them submit a plan request. onCreate reads the
 * user id from the "user" preferences, opens Login when it is empty, and then fetches the plan on
 * a background thread. The JSON reply fills user_name and user_plan, and a UI-thread callback
 * turns them into the headline and the amount. A plan of "0" keeps the submit button; any other
 * value hides it and shows cancel. Submit calls a second endpoint and opens Planok only when the
 * body is exactly "ok"; otherwise the body is shown as a toast.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan extends AppCompatActivity implements View.OnClickListener {
    /**
     * user_name and user_plan are written on the worker thread by parseJSONWithJSONObject and read
     * later in the runOnUiThread block. A null user_plan means no usable reply arrived.
     */
    private String web, pass, uid, name, user_plan, user_name;
    private TextView money, plan, submit, cancel;
    private Dialog dialog;
    private Loading loading;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan);
        // Base address; each request appends its endpoint name and query to it.
        web = "http://www.shop.example/app/";
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid", "");
        name = sp.getString("username", "");
        pass = sp.getString("password", "");
        // getString falls back to "", so a user who never logged in shows up here as an empty id.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Plan.this, Login.class));
            this.finish();
        }
        money = (TextView) findViewById(R.id.money);
        plan = (TextView) findViewById(R.id.plan);
        ImageView back = (ImageView) findViewById(R.id.back);
        LinearLayout trust = (LinearLayout) findViewById(R.id.trust);
        LinearLayout friend = (LinearLayout) findViewById(R.id.friend);
        TextView note = (TextView) findViewById(R.id.note);
        TextView help = (TextView) findViewById(R.id.help);
        submit = (TextView) findViewById(R.id.submit);
        cancel = (TextView) findViewById(R.id.cancel);
        back.setOnClickListener(this);
        trust.setOnClickListener(this);
        friend.setOnClickListener(this);
        note.setOnClickListener(this);
        help.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The request starts only after every view field is assigned, because its callback writes
        // to plan, money, submit and cancel.
        sendRequestWithOKHttp();
    }

    /**
     * Shows the loading dialog, then runs the blocking OkHttp call off the main thread. The parsed
     * result is handed back to the main thread for display.
     */
    private void sendRequestWithOKHttp() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "plan.aspx?user_id=" + uid)
                            .build();
                    // execute() blocks until the reply arrives, which is why it runs inside its
                    // own Thread.
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // Parsing runs before the null check below, and both the request and the
                    // parser catch their own exceptions, so the check is always reached.
                    parseJSONWithJSONObject(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // user_plan is still null here if the request threw, the body was not a JSON
                // array, the array was empty, or the first element lacked user_plan. In that case
                // the UI is not updated.
                if (user_plan == null) {
                    Loading.fail(Plan.this, loading);
                    return;
                }
                // View changes must run on the main thread, so the update is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plan.setText(user_name + "您的发展额度是" + user_plan + "元");
                        // Compared as a string: "0" gives "¥0.00" and leaves submit visible. "500"
                        // gives "¥500", hides submit and shows cancel. "0.00" would take the else
                        // branch.
                        if (user_plan.equals("0")) {
                            money.setText("¥" + user_plan + ".00");
                        } else {
                            money.setText("¥" + user_plan);
                            submit.setVisibility(View.GONE);
                            cancel.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Expects a top-level JSON array. Each element overwrites both fields, so the last element
     * wins; for example, [{"user_name":"A","user_plan":"0"}] sets A and "0". If user_plan is
     * missing, getString throws after user_name may already be set.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                user_name = jsonObject.getString("user_name");
                user_plan = jsonObject.getString("user_plan");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. note and help pass the fixed strings "30" and "40"
        // under the keys "active" and "help" to the screens they open.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.trust:
                startActivity(new Intent(this, Trust.class));
                break;
            case R.id.friend:
                startActivity(new Intent(this, Friend.class));
                break;
            case R.id.note:
                Intent intent = new Intent(this, Activet.class);
                Bundle bundle = new Bundle();
                bundle.putString("active", "30");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.help:
                Intent inten = new Intent(this, Helpinfo.class);
                Bundle bd = new Bundle();
                bd.putString("help", "40");
                inten.putExtras(bd);
                startActivity(inten);
                break;
            case R.id.submit:
                // A new loading dialog replaces the field, so the dismiss in showResponse closes
                // this one.
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(web + "planok.aspx?user_id=" + uid)
                                    .build();
                            Response response = client.newCall(request).execute();
                            String responseData = response.body().string();
                            // Called from the worker thread; showResponse posts its own work to
                            // the main thread.
                            showResponse(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a network or read error, showResponse is never reached, so this
                            // catch is the only place the failure is reported.
                            Loading.fail(Plan.this, loading);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * The match is exact and case-sensitive with no trimming. For example, "ok\n" would be toasted
     * rather than accepted. setResult runs before finish so the calling activity receives
     * RESULT_OK.
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                if (response.equals("ok")) {
                    startActivity(new Intent(Plan.this, Planok.class));
                    Plan.this.setResult(RESULT_OK, new Intent());
                    Plan.this.finish();
                } else {
                    Toast.makeText(Plan.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
