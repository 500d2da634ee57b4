/*
 * Lets the logged-in user view and submit education details: school, major, level, start time and
 * graduation time. onCreate checks the stored user id, binds the five inputs and two buttons, then
 * sendRequest fetches the user record. When a non-empty school comes back, the inputs are
 * prefilled and the add button is swapped for ad. add() trims the inputs into the same fields the
 * fetch filled, checks them in order, and sends them URL-encoded; showResponse finishes on "ok" or
 * reports failure. The fetch and the submit share the loading field.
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

public class Study extends AppCompatActivity implements View.OnClickListener
{
    //网址
    private String web;
    //保存登录状态
    private SharedPreferences sp;
    //用户ID
    private String uid;
    //判断是否存在
    private String school,major,study,educate,graduate;
    //布局控件
    private EditText School,Major,Study_2,Educate,Graduate;
    /**
     * add submits the form; ad replaces add once saved data exists. onClick has cases only for
     * back and add, so taps on ad match no case.
     */
    private TextView add,ad;
    //加载布局
    private Loading loading;
    private ProgressDialog progressdialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study);

        //网址
        web="http://www.rental-service.example/app/";
        //加载保存登录状态参数
        sp=getSharedPreferences("user", MODE_PRIVATE);
        uid=sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");
        // finish() only schedules closing, so the view setup and sendRequest below still run.
        if(uid==null||uid.length()<=0){startActivity(new Intent(this,Login.class));finish();}

        School=(EditText)findViewById(R.id.school);
        Major=(EditText)findViewById(R.id.major);
        Study_2=(EditText)findViewById(R.id.study);
        Educate=(EditText)findViewById(R.id.educate);
        Graduate=(EditText)findViewById(R.id.graduate);
        add=(TextView)findViewById(R.id.add);
        ad=(TextView)findViewById(R.id.ad);
        add.setOnClickListener(this);
        ad.setOnClickListener(this);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        // This must come after the findViewById calls, because its UI callback writes into those
        // views.
        sendRequest();
    }

    //取出数据
    private void sendRequest()
    {
        loading =Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"user.aspx?user_id="+uid).build();
                    Response response=client.newCall(request).execute();
                    String responseData=response.body().string();
                    parseJSONWithJSONObject(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                    // After the catch, execution continues into the runOnUiThread block below,
                    // which also calls loading.dismiss().
                    Loading.fail(Study.this, loading);
                }
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // school doubles as an existence flag: null (nothing parsed) or "" leaves
                        // the inputs empty and add visible.
                        if(school!=null && !school.equals(""))
                        {
                            School.setText(school);
                            Major.setText(major);
                            Study_2.setText(study);
                            Educate.setText(educate);
                            Graduate.setText(graduate);
                            add.setVisibility(View.GONE);
                            ad.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    //解析数据
    private void parseJSONWithJSONObject(String jsonData){
        try{
            JSONArray jsonArray=new JSONArray(jsonData);
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                school=jsonObject.getString("user_school");
                major=jsonObject.getString("user_major");
                study=jsonObject.getString("user_study");
                educate=jsonObject.getString("user_educate");
                graduate=jsonObject.getString("user_graduate");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //统计页面开始
    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume here and StatService.onPause below are paired so page time is
        // measured between them.
        StatService.onResume(this);
    }

    //统计页面结束
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back://关闭
                finish();
                break;

            case R.id.add://提交学历信息
                add();
                break;
        }
    }

    private void add()
    {

        // This overwrites the fetched values, so from here on the fields hold what the user typed.
        school=School.getText().toString().trim();
        major=Major.getText().toString().trim();
        study=Study_2.getText().toString().trim();
        educate=Educate.getText().toString().trim();
        graduate=Graduate.getText().toString().trim();
        // Checks run in field order, and only the first empty one is reported; e.g. with school
        // and major both blank, only the school message appears.
        if (school.isEmpty()) {Toast.makeText(this,"您的就读大学为空",Toast.LENGTH_SHORT).show();}
        else if (major.isEmpty()) {Toast.makeText(this,"您的所学专业为空",Toast.LENGTH_SHORT).show();}
        else if (study.isEmpty()) {Toast.makeText(this,"您的学历水平为空",Toast.LENGTH_SHORT).show();}
        else if (educate.isEmpty()) {Toast.makeText(this,"您的入学时间为空",Toast.LENGTH_SHORT).show();}
        else if (graduate.isEmpty()) {Toast.makeText(this,"您的毕业时间为空",Toast.LENGTH_SHORT).show();}
        else
        {
            loading =Loading.showDialog(this);
            loading.show();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A new client is built per submit. The encoding below uses UTF-8, so a
                        // space becomes + and each Chinese character becomes three %XX escapes;
                        // uid is appended unencoded.
                        OkHttpClient client = new OkHttpClient();
                        //输入内容编码后再拼接到网址中
                        Request request = new Request.Builder()
                                .url(web+"study.aspx?user_id="+uid+"&user_school="+URLEncoder.encode(school,"UTF-8")+"&user_major="+URLEncoder.encode(major,"UTF-8")+"&user_study="+URLEncoder.encode(study,"UTF-8")+"&user_educate="+URLEncoder.encode(educate,"UTF-8")+"&user_graduate="+URLEncoder.encode(graduate,"UTF-8"))
                                .build();
                        Response response=client.newCall(request).execute();
                        String responseData=response.body().string();
                        showResponse(responseData);
                    }
                    catch (Exception e) {e.printStackTrace();Loading.fail(Study.this,loading);}
                }
            }).start();
        }
    }

    //控制状态
    private void showResponse(final String response)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only an exact "ok" closes the page; any other reply dismisses the dialog and
                // keeps the form open so the user can retry.
                if(response.equals("ok")) {Toast.makeText(Study.this,"提交成功",Toast.LENGTH_SHORT).show();loading.dismiss();finish();}
                else {loading.dismiss();Toast.makeText(Study.this,"提交失败",Toast.LENGTH_SHORT).show();}
            }
        });
    }
}
