/*
 * Loads and edits the user's trust contact: name, phone and relation. onCreate fetches the user
 * record from user.aspx, and if it holds a name the three fields are filled and add is swapped for
 * ad. add() checks name, phone and relation in that order, then sends them URL-encoded to
 * trust.aspx on a worker thread. showResponse closes the screen on "ok" and otherwise toasts the
 * reply. Without a stored user id the screen opens Login.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trust extends AppCompatActivity implements View.OnClickListener{

    /**
     * The three trust strings are written by the load thread and by add(), then read on the UI
     * thread after each.
     */
    private String uid,web,trustname,trustphone,trustrelation;
    /**
     * add is the clickable submit view. ad is shown in its place once a saved contact is found.
     */
    private TextView add,ad;
    private Loading loading;
    private EditText Trustname,Trustphone,Trustrelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trust);
        web = "http://www.rental-app.example/app/";
        SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        if (uid==null||uid.length()<=0){
            startActivity(new Intent(Trust.this,Login.class));
            finish();
        }

        Trustname = (EditText) findViewById(R.id.trustname);
        Trustphone = (EditText) findViewById(R.id.trustphone);
        Trustrelation = (EditText) findViewById(R.id.trustrelation);
        add = (TextView) findViewById(R.id.add);
        ad = (TextView) findViewById(R.id.ad);
        add.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Starts at once so saved values can prefill the form before the user types.
        sendRequest();
    }

    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"user.aspx?user_id="+uid).build();
                    // Parsing runs on this worker thread. The UI block below only reads the fields
                    // that parsing set.
                    parseJSONWithJSONObject(client.newCall(request).execute().body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success or failure, so loading is always dismissed. If the request
                // fails, trustname stays null and the form stays blank.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers a failed load, and the empty-string check covers a
                        // user with no contact saved.
                        if (trustname != null && !trustname.equals("")) {
                            Trustname.setText(trustname);
                            Trustphone.setText(trustphone);
                            Trustrelation.setText(trustrelation);
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // With several rows the last row's values remain. An empty array leaves the fields as
            // they were.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws on a missing key, which skips the assignments after it.
                trustname = jsonObject.getString("user_trustname");
                trustphone = jsonObject.getString("user_trustphone");
                trustrelation = jsonObject.getString("user_trustrelation");
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            case R.id.add:
                add();
                break;
        }
    }

    private void add() {
        trustname = Trustname.getText().toString().trim();
        trustphone = Trustphone.getText().toString().trim();
        trustrelation = Trustrelation.getText().toString().trim();

        // The checks stop at the first empty field, so each click shows at most one toast.
        if (trustname.isEmpty()) {
            Toast.makeText(Trust.this, "联系人姓名为空", Toast.LENGTH_SHORT).show();
        } else if (trustphone.isEmpty()) {
            Toast.makeText(Trust.this, "联系人电话为空", Toast.LENGTH_SHORT).show();
        } else if (trustrelation.isEmpty()) {
            Toast.makeText(Trust.this, "与本人关系为空", Toast.LENGTH_SHORT).show();
        } else {
            loading = Loading.showDialog(Trust.this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // Each typed value is URL-encoded as UTF-8, so a space or & cannot break
                        // the query. For example, "Ann & Bo" becomes "Ann+%26+Bo".
                        Request request = new Request.Builder().url(web+"trust.aspx?user_id="+uid+"&user_trustname="+URLEncoder.encode(trustname, "UTF-8")+"&user_trustphone="+URLEncoder.encode(trustphone, "UTF-8")+"&user_trustrelation="+URLEncoder.encode(trustrelation, "UTF-8")).build();
                        showResponse(client.newCall(request).execute().body().string());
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
                // Only the exact body "ok" closes the screen. Any other reply, error text
                // included, is shown as received and the form stays open.
                if (response.equals("ok")) {
                    Toast.makeText(Trust.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Trust.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
