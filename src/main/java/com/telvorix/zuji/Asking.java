/*
 * Submits a question about one item. The item's int id, image URL and model name arrive as extras;
 * the image is loaded with Picasso and the model name is shown above the question field. A
 * non-empty, trimmed question is sent with the stored user id and item id as a GET query from a
 * background thread while a ProgressDialog is shown. showResponse then closes the dialog on the UI
 * thread and, for the reply "ok", opens the Consult screen and finishes this one.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//提交咨询
public class Asking extends AppCompatActivity implements View.OnClickListener{
    private SharedPreferences sp;
    private String uid;
    private String web;
    private String pic,model,ask;
    /**
     * This is read with getInt, so the extra must be put as an int. A missing key yields 0.
     */
    private int mid;
    private EditText Ask;
    private TextView add;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asking);
        web="http://api.rental-shop.example/app/";
        sp=getSharedPreferences("user", Context.MODE_PRIVATE);
        uid=sp.getString("userid","");
        String user_name=sp.getString("username","");
        String user_pass=sp.getString("password","");
        if(uid==null||uid.length()<=0){
            Intent intent=new Intent(Asking.this,Login.class);
            startActivity(intent);
            finish();
        }
        Intent intent=getIntent();//获取传入的数据
        Bundle bd=intent.getExtras();
        mid=bd.getInt("id");
        pic=bd.getString("pic");
        model=bd.getString("model");
        TextView Model=(TextView)findViewById(R.id.model);
        Model.setText(model);
        ImageView imageview=(ImageView)findViewById(R.id.imageview);
        // Picasso loads the image asynchronously, so the screen can appear before the picture
        // does.
        Picasso.with(this).load(pic).into(imageview);

        Ask=(EditText)findViewById(R.id.ask);
        add=(TextView)findViewById(R.id.add);
        add.setOnClickListener(this);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        StatService.onResume(this);//统计时长
    }
    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);//统计时长
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.add:
                ask();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
    private void ask(){
        ask=Ask.getText().toString().trim();
        if(ask.isEmpty()){
            Toast.makeText(Asking.this,"您的咨询问题为空",Toast.LENGTH_SHORT).show();
        }else{
            // A new dialog is created for each valid submit and stored in the field that
            // showResponse later dismisses.
            progressdialog=new ProgressDialog(this);
            progressdialog.setTitle("提示");
            progressdialog.setMessage("咨询提交中，请稍后...");
            progressdialog.setCancelable(true);//返回键是否可以关闭
            progressdialog.setCanceledOnTouchOutside(false);//点击外部不关闭
            // Cancelling the dialog with back does not stop the worker thread, and its reply still
            // reaches showResponse.
            progressdialog.show();
            new Thread(new Runnable() {   //发送数据
                @Override
                public void run() {
                    try{
                        // The question is URL-encoded as UTF-8, while the user id and the int item
                        // id are appended as they are.
                        OkHttpClient client=new OkHttpClient();
                        //问题内容需编码，避免&、#等字符截断请求
                        Request request=new Request.Builder()
                                .url(web+"asking.aspx?user_id="+uid+"&mobile_id="+mid+"&consult_question="+URLEncoder.encode(ask,"UTF-8"))
                                .build();
                        Response response=client.newCall(request).execute();
                        String responseData=response.body().string();
                        showResponse(responseData);
                    }catch (Exception e){
                        // When the request fails, the exception is printed and showResponse is not
                        // reached.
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
                progressdialog.dismiss();//关闭
                // Only an exact "ok" leads to the Consult screen. Any other reply just closes the
                // dialog and keeps the typed question.
                if (response.equals("ok")) {
                    Toast.makeText(Asking.this, "提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(Asking.this,Consult.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
