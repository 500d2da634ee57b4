/*
 * Loads and submits the user's employment details: company, location, job, wage, phone and mail.
 * onCreate checks the stored user id, binds the six inputs, and calls sendRequest. That method
 * fetches user.aspx on a worker thread, parses the reply into the six string fields, then on the
 * UI thread fills the inputs and hides add in favour of ad when a company came back. Clicking add
 * trims all six inputs into the same fields and stops at the first empty one. Otherwise it sends
 * them URL-encoded to work.aspx, and showResponse closes the screen when the reply is "ok". The
 * fields and the loading dialog are shared by the worker threads and the UI thread.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Work extends AppCompatActivity implements View.OnClickListener{

    private SharedPreferences sp;
    /**
     * The six lowercase strings hold employment data written either by parseJSONWithJSONObject on
     * a worker thread or by add() from the inputs. The last writer wins.
     */
    private String uid,web,company,location,job,wage,tel,mail;
    private ProgressDialog progressdialog;
    private TextView add,ad;
    /**
     * loading refers to the current request's dialog, and each request replaces it.
     */
    private Loading loading;
    private EditText Company,Location,Job,Wage,Tel,Mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work);
        web = "http://www.rental-app.example/app/";

        sp = getSharedPreferences("user",MODE_PRIVATE);
        uid = sp.getString("userid","");
        String username = sp.getString("username","");
        String password = sp.getString("password","");

        // An empty stored id opens Login and finishes this screen. uid is sent in both request
        // URLs.
        if (uid==null||uid.length()<=0){
            Intent intent = new Intent(Work.this,Login.class);
            startActivity(intent);
            finish();
        }

        Company = (EditText) findViewById(R.id.company);
        Location = (EditText) findViewById(R.id.location);
        Job = (EditText) findViewById(R.id.job);
        Wage = (EditText) findViewById(R.id.wage);
        Tel = (EditText) findViewById(R.id.tel);
        Mail = (EditText) findViewById(R.id.mail);
        add = (TextView) findViewById(R.id.add);
        ad = (TextView) findViewById(R.id.ad);
        add.setOnClickListener(this);
        ad.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // Existing data is fetched immediately, so the form opens filled in when the server has a
        // record.
        sendRequest();
    }

    //二、GET方法发送请求
    private void sendRequest() {
        loading = Loading.showDialog(this);
        loading.show();//等待动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"user.aspx?user_id="+uid)
                            .build();
                    // execute() blocks until the server replies, so it must stay off the main
                    // thread.
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSONWithJSONObject(responseData);
                } catch (Exception e) {

                    e.printStackTrace();
                    // A failed call is printed and passed to Loading.fail. The UI update below
                    // still runs because it sits outside the try.
                    Loading.fail(Work.this, loading);
                }

                //调用runOnUiThread()方法回到主线程更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only company decides whether a record exists. The other five values are
                        // copied as they are, and a null one shows as empty text.
                        if (company != null && !company.equals("")) {
                            Company.setText(company);
                            Location.setText(location);
                            Job.setText(job);
                            Wage.setText(wage);
                            Tel.setText(tel);
                            Mail.setText(mail);
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }

                        loading.dismiss();//等待动画
                    }
                });

            }
        }).start();
    }
    //二、解析JSON返回数组
    private void parseJSONWithJSONObject(String jsonData) {
        try {

            // The reply must be a JSON array, and later elements overwrite earlier ones. If
            // user_job is missing, getString throws after company and location are set, so job,
            // wage, tel and mail keep their previous values.
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                company = jsonObject.getString("user_company");
                location = jsonObject.getString("user_location");
                job = jsonObject.getString("user_job");
                wage = jsonObject.getString("user_wage");
                tel = jsonObject.getString("user_tel");
                mail = jsonObject.getString("user_mail");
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
        // Only back and add are handled. ad is registered as a listener but falls to default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                add();
                break;
            default:
                break;
        }
    }


    private void add() {

        // All six inputs are read and trimmed before any check, so the fields hold the new input
        // even when validation then fails.
        company = Company.getText().toString().trim();
        location = Location.getText().toString().trim();
        job = Job.getText().toString().trim();
        wage = Wage.getText().toString().trim();
        tel = Tel.getText().toString().trim();
        mail = Mail.getText().toString().trim();

        // The checks go in the order company, location, job, wage, tel, mail. The first empty one
        // shows its toast and nothing is sent.
        if (company.isEmpty()) {
            Toast.makeText(Work.this, "您的公司名称为空", Toast.LENGTH_SHORT).show();
        } else if (location.isEmpty()) {
            Toast.makeText(Work.this, "您的公司地址为空", Toast.LENGTH_SHORT).show();
        } else if (job.isEmpty()) {
            Toast.makeText(Work.this, "您的担任职位为空", Toast.LENGTH_SHORT).show();
        } else if (wage.isEmpty()) {
            Toast.makeText(Work.this, "您的月薪收入为空", Toast.LENGTH_SHORT).show();
        } else if (tel.isEmpty()) {
            Toast.makeText(Work.this, "您的公司电话为空", Toast.LENGTH_SHORT).show();
        } else if (mail.isEmpty()) {
            Toast.makeText(Work.this, "您的公司邮箱为空", Toast.LENGTH_SHORT).show();
        } else {

            loading = Loading.showDialog(Work.this);
            loading.show();//等待动画
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web+"work.aspx?user_id="+uid+"&user_company="+URLEncoder.encode(company, "UTF-8")+"&user_location="+URLEncoder.encode(location, "UTF-8")+"&user_job="+URLEncoder.encode(job, "UTF-8")+"&user_wage="+URLEncoder.encode(wage, "UTF-8")+"&user_tel="+URLEncoder.encode(tel, "UTF-8")+"&user_mail="+URLEncoder.encode(mail, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        // The raw body is passed to showResponse, which moves back to the UI
                        // thread.
                        showResponse(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Work.this, loading);
                    }
                }
            }).start();
        }
    }
    //二、回到主线程UI显示返回值
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only a body exactly equal to "ok" counts as success. Any other reply shows a
                // fixed failure toast rather than the server's text, and the dialog is dismissed
                // on both branches.
                if (response.equals("ok")) {
                    Toast.makeText(Work.this, "提交成功", Toast.LENGTH_SHORT).show();
                    loading.dismiss();//等待动画
                    finish();
                } else {
                    loading.dismiss();//等待动画
                    Toast.makeText(Work.this, "提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
