/*
 * Shows the logged-in user's sign-in credit amount and lets them apply for it. onCreate reads the
 * stored user id; with none it opens Login, otherwise a background thread fetches the user's sign
 * record. parseJSONWithJSONObject copies that record into the user_* fields, and the UI thread
 * then shows them. The submit click depends on user_bill and user_sign from that fetch, so it can
 * only proceed once the fetch has filled them. It sends a second request, and showResponse either
 * opens Signok and finishes with RESULT_OK or shows the server's reply as a toast.
 */
package com.telvorix.zuji;

import android.app.Dialog;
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

public class Sign extends AppCompatActivity implements View.OnClickListener
{
    //网址
    private String web;
    //控件属性
    private LinearLayout root;
    /**
     * Only one of submit and cancel is meant to be visible: once the fetched user_signs is
     * non-empty, submit is hidden and cancel is shown.
     */
    private TextView money,sign,submit,cancel;
    //用户ID
    private String uid,name,pass;
    //判断是否签到
    private String user_name;
    /**
     * These fields are written on the worker thread by parseJSONWithJSONObject and read later on
     * the UI thread; each stays null until a fetch parses. user_bill gates submit, and user_sign
     * is both displayed and sent as the cash amount.
     */
    private String user_bill;
    private String user_sign;
    private String user_day;
    private String user_signs;
    //加载布局
    private Loading loading;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign);

        //网址
        web="http://www.rental-service.example/app/";

        //加载保存登录状态参数
        SharedPreferences sp=getSharedPreferences("user", MODE_PRIVATE);
        // getString falls back to "" when the key is absent, and the check below treats an empty
        // id the same as a missing login.
        uid=sp.getString("userid", "");
        name=sp.getString("username", "");
        pass=sp.getString("password", "");
        // finish() does not end onCreate, so the view lookups and listener setup below still run
        // after Login is opened.
        if(uid==null||uid.length()<=0){startActivity(new Intent(this,Login.class));finish();}
        else{sendRequestWithOKHttp();}

        //控件属性
        money=(TextView)findViewById(R.id.money);
        sign=(TextView)findViewById(R.id.sign);
        ImageView back=(ImageView)findViewById(R.id.back);
        TextView help=(TextView)findViewById(R.id.help);
        TextView income=(TextView)findViewById(R.id.income);
        submit=(TextView)findViewById(R.id.submit);
        cancel=(TextView)findViewById(R.id.cancel);
        back.setOnClickListener(this);
        help.setOnClickListener(this);
        income.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    //判断是否签到
    private void sendRequestWithOKHttp(){
        // The dialog is kept in the loading field so both the worker thread and the UI callback
        // can dismiss it or pass it to Loading.fail.
        loading =Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    OkHttpClient client=new OkHttpClient();
                    Request request=new Request.Builder()
                            .url(web+"sign.aspx?user_id="+uid).build();
                    // execute() blocks until the server answers, which is why the whole call runs
                    // on its own thread.
                    Response response=client.newCall(request).execute();
                    String responseData=response.body().string();
                    parseJSONWithJSONObject(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // user_signs stays null if the request threw, the parse failed before that key, or
                // the array was empty, so null is the failure signal and the UI update is skipped.
                if(user_signs==null){Loading.fail(Sign.this,loading);return;}
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // For example, user_sign "50" is shown as "¥50.00".
                        money.setText("¥"+user_sign+".00");
                        sign.setText(user_name+"您已享签到提额"+user_day+"天");
                        // A non-empty user_signs means the user has already signed; an empty
                        // string keeps the layout's default buttons.
                        if(!user_signs.equals("")){submit.setVisibility(View.GONE);cancel.setVisibility(View.VISIBLE);}
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }


    /**
     * Expects a JSON array; each element overwrites the fields, so only the last object's values
     * remain. Keys are read in the order user_bill, user_name, user_sign, user_signs, user_day,
     * and getString throws on a missing key. For example, if user_day is absent, the first four
     * fields keep their new values and user_day keeps its old one.
     */
    private void parseJSONWithJSONObject(String jsonData){
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                user_bill=jsonObject.getString("user_bill");
                user_name=jsonObject.getString("user_name");
                user_sign=jsonObject.getString("user_sign");
                user_signs=jsonObject.getString("user_signs");
                user_day=jsonObject.getString("user_day");
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back://退出
                finish();
                break;

            case R.id.help://说明
                Intent help=new Intent(this, Helpinfo.class);
                help.putExtra("help","41");
                startActivity(help);
                break;

            case R.id.income://收支
            startActivity(new Intent(this, Incomes.class));
            break;

            case R.id.submit://申请提额
                // A null user_bill means the opening fetch never parsed, so there is nothing to
                // send.
                if(user_bill==null){Toast.makeText(this,"网络请求失败",Toast.LENGTH_SHORT).show();break;}
                // Only the exact string "0" allows the request; any other value shows the toast in
                // the else branch.
                if(user_bill.equals("0"))
                {
                    loading =Loading.showDialog(this);
                    loading.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                OkHttpClient client = new OkHttpClient();
                                Request request = new Request.Builder()
                                        .url(web+"signok.aspx?user_id="+uid+"&cash="+user_sign).build();
                                Response response=client.newCall(request).execute();
                                String responseData = response.body().string();
                                showResponse(responseData);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // Network or read failures skip showResponse, so Loading.fail is
                                // the only path that handles the dialog here.
                                Loading.fail(Sign.this,loading);
                            }
                        }
                    }).start();
                }
                else{Toast.makeText(this,"账单还完享签到提额",Toast.LENGTH_SHORT).show();}
                break;

        }
    }

    //控制状态
    private void showResponse(final String response)
    {
        // showResponse is called from the worker thread, so all dialog and view work is posted to
        // the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loading.dismiss();
                // Only an exact "ok" counts as success; any other body is shown to the user
                // verbatim.
                if(response.equals("ok"))
                {
                    startActivity(new Intent(Sign.this, Signok.class));
                    // The result is set before finish() so the activity that started this one
                    // receives RESULT_OK.
                    setResult(RESULT_OK, new Intent());
                    finish();//结束当前页面
                }else
                {
                    Toast.makeText(Sign.this,response,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
