/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them. onCreate reads
 * the stored user id and the other user's "id" extra, binds the views and listeners, and then
 * calls sendRequest. sendRequest fetches faninfo.aspx with both ids on a worker thread; parseJSON
 * fills the fields, and the UI block shows them and picks the button set from the user_ifelse
 * flag. The submit and care clicks call fanok.aspx and cancel calls fandel.aspx, each on its own
 * thread. showResponse then either opens the Friendok screen and finishes, or shows the reply and
 * reloads the profile.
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
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Faninfo extends AppCompatActivity implements View.OnClickListener {

    // 基础数据
    private String web;

    // 缓存
    private String uid;
    private SharedPreferences sp;

    // 信息
    private TextView Name, Level, Province, School,
            Major, Study, Company, Job;

    // 接收数据
    private String id;

    // 头部
    private ImageView Head;

    // 数据
    private String head;
    /**
     * These fields are set by parseJSON on the worker thread. ifelse decides which buttons the UI
     * block shows, and it stays null until a reply has been parsed.
     */
    private String name, level, province, city, school, major, study, company, job, ifelse;

    // 按钮
    private TextView Submit, Cancel, Care;

    // 信息
    private LinearLayout Enjoy, Share;

    // 获取数据模块
    private Loading loading;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faninfo);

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
            startActivity(new Intent(Faninfo.this, Login.class));
            finish();
        }

        // 获取调用页面信息
        Intent intent = getIntent();
        // id is the other user's id. It is sent as friend_id in every request here and passed on
        // to Fansign and Fanshare under "id".
        id = intent.getExtras().getString("id");

        // 信息数据
        Name = (TextView) findViewById(R.id.name);
        Level = (TextView) findViewById(R.id.level);
        Province = (TextView) findViewById(R.id.province);
        School = (TextView) findViewById(R.id.school);
        Major = (TextView) findViewById(R.id.major);
        Study = (TextView) findViewById(R.id.study);
        Company = (TextView) findViewById(R.id.company);
        Job = (TextView) findViewById(R.id.job);

        // 头部
        Head = (ImageView) findViewById(R.id.head);

        // 显示内容
        Submit = (TextView) findViewById(R.id.submit);
        Cancel = (TextView) findViewById(R.id.cancel);
        Care = (TextView) findViewById(R.id.care);

        // 信息
        Enjoy = (LinearLayout) findViewById(R.id.enjoy);
        Share = (LinearLayout) findViewById(R.id.share);

        // 按钮
        ImageView Back = (ImageView) findViewById(R.id.back);
        TextView Help = (TextView) findViewById(R.id.help);

        // 监听
        Back.setOnClickListener(this);
        Help.setOnClickListener(this);

        // 按钮点击
        Care.setOnClickListener(this);
        Cancel.setOnClickListener(this);
        Submit.setOnClickListener(this);
        Enjoy.setOnClickListener(this);
        Share.setOnClickListener(this);

        // 请求数据
        sendRequest();

    }

    // 数据请求
    private void sendRequest() {

        // 提示框
        loading = Loading.showDialog(this);
        // The dialog is kept in a field so the UI block and showResponse dismiss the same
        // instance; each network click below replaces it with a fresh one first.
        loading.show();

        // 请求接口，落地数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Both ids are concatenated into the query, so id 7 and uid 3 request
                    // faninfo.aspx?friend_id=7&user_id=3.
                    Request request = new Request.Builder()
                            .url(web+"faninfo.aspx?friend_id="+id+"&user_id="+uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    // parseJSON only logs its own errors. The ifelse check after it is therefore
                    // what sends an empty or unparseable reply to the catch, with the body as the
                    // exception message.
                    String responseData = response.body().string();
                    // 解析
                    parseJSON(responseData);
                    // 没有解析出资料：按请求失败处理
                    if (ifelse == null) throw new Exception(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Faninfo.this, loading);
                    return;
                }
                // 插入数据
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Name.setText(name);
                        Level.setText(level);
                        // Province and city are joined with no separator, so province "A" and city
                        // "B" show "AB".
                        Province.setText(province + city);
                        School.setText(school);
                        Major.setText(major);
                        Study.setText(study);
                        Company.setText(company);
                        Job.setText(job);
                        // 头像
                        Picasso.with(Faninfo.this).load(head).transform(new CircleTransform()).into(Head);
                        // 按钮
                        if ("1".equals(ifelse)){
                            // Comparing against the literal first keeps a null flag on the else
                            // path. "1" shows unfollow plus the sign and share entries; any other
                            // value shows the follow buttons.
                            Cancel.setVisibility(View.VISIBLE);
                            Enjoy.setVisibility(View.VISIBLE);
                            Share.setVisibility(View.VISIBLE);
                        }else {
                            Care.setVisibility(View.VISIBLE);
                            Submit.setVisibility(View.VISIBLE);
                            // Setting GONE here, rather than relying on the layout, lets a later
                            // reload hide entries that an earlier reply had shown.
                            Cancel.setVisibility(View.GONE);
                            Enjoy.setVisibility(View.GONE);
                            Share.setVisibility(View.GONE);
                        }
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
            JSONArray jsonArray = new JSONArray(jsonData);
            // Every element overwrites the same fields, so the last one wins. An empty array
            // assigns nothing and leaves ifelse as it was.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                head = jsonObject.getString("user_head");
                level = jsonObject.getString("user_level");
                name = jsonObject.getString("user_realname");
                province = jsonObject.getString("user_province");
                city = jsonObject.getString("user_city");
                school = jsonObject.getString("user_school");
                major = jsonObject.getString("user_major");
                study = jsonObject.getString("user_study");
                company = jsonObject.getString("user_company");
                job = jsonObject.getString("user_job");
                ifelse = jsonObject.getString("user_ifelse");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 统计
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    // 统计
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // 监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Submit and care send the same fanok.aspx request, while cancel sends
                // fandel.aspx. Each one creates a new dialog, and showResponse or Loading.fail
                // receives it.
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(web+"fanok.aspx?friend_id="+id+"&user_id="+uid)
                                    .build();
                            Response response = client.newCall(request).execute();
                            String responseData = response.body().string();
                            showResponse(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure showResponse is never reached, so the buttons and the
                            // profile stay as they were.
                            Loading.fail(Faninfo.this, loading);
                        }
                    }
                }).start();
                break;
            case R.id.help:
                startActivity(new Intent(this, Helpinfo.class).putExtra("help", "32"));
                break;
            case R.id.cancel:
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(web+"fandel.aspx?friend_id="+id+"&user_id="+uid)
                                    .build();
                            Response response = client.newCall(request).execute();
                            String responseData = response.body().string();
                            // The reply is handled exactly as for a follow request, so
                            // showResponse makes no distinction between adding and removing.
                            showResponse(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Loading.fail(Faninfo.this, loading);
                        }
                    }
                }).start();
                break;
            case R.id.care:
                loading = Loading.showDialog(this);
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(web+"fanok.aspx?friend_id="+id+"&user_id="+uid)
                                    .build();
                            Response response = client.newCall(request).execute();
                            String responseData = response.body().string();
                            showResponse(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Loading.fail(Faninfo.this, loading);
                        }
                    }
                }).start();
                break;
            case R.id.enjoy:
                // Both entry screens receive the same other-user id under "id".
                startActivity(new Intent(this, Fansign.class).putExtra("id", id));
                break;
            case R.id.share:
                startActivity(new Intent(this, Fanshare.class).putExtra("id", id));
                break;
            default:
                break;
        }
    }

    // 获取数据
    private void showResponse(final String response) {
        // Called from the click threads, so it switches to the UI thread before it touches the
        // dialog or starts activities. The body must equal ok exactly, with no whitespace, to take
        // the success path; any other text is shown in a toast as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 取消载入
                loading.dismiss();
                // 判断状态 - 注意Response
                if (response.equals("ok")) {
                    // 跳转页面
                    startActivity(new Intent(Faninfo.this, Friendok.class));
                    // RESULT_OK is set before finish, so a caller that started this screen for a
                    // result receives it while Friendok opens.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }else{
                    // 提示并重新请求
                    Toast.makeText(Faninfo.this, response, Toast.LENGTH_SHORT).show();
                    // This path also records RESULT_OK. The screen then stays open, and
                    // sendRequest reloads the profile with a new dialog so the buttons follow the
                    // server's current flag.
                    setResult(RESULT_OK, new Intent());
                    sendRequest();
                }
            }
        });
    }
}
