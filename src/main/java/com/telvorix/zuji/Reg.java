/*
 * Registration screen: the user types a phone number, asks for an SMS code through a GET to
 * sms.aspx, then sends the phone number, password and code to reg.aspx. Each request runs on a new
 * thread with OkHttp. The result is passed to showCode or showResponse, which switch back to the
 * UI thread, close the dialog and pick a toast by comparing the response body exactly. The input
 * fields are copied into the String fields before each thread starts. The dialogs are kept in
 * fields so that the UI-thread callbacks can close them.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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

public class Reg extends AppCompatActivity implements View.OnClickListener{
    /**
     * Base address set in onCreate; each request appends an endpoint name and query string to it.
     */
    private String web;
    private EditText Phone,Code,Pass;
    private TextView reg,sms,term,login;
    private ImageView see_password;
    private ProgressDialog progressdialog;
    /**
     * Trimmed copies of the inputs, written on the UI thread just before a request thread starts
     * and read by that thread; phone and name both come from the Phone field.
     */
    private String phone,code,password,name;
    private CountTimer countTimer;
    private Loading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);

        web="http://www.rental-app.example/app/";

        Phone=(EditText)findViewById(R.id.name);
        Code=(EditText)findViewById(R.id.code);
        Pass=(EditText)findViewById(R.id.password);
        reg=(TextView)findViewById(R.id.reg);
        sms=(TextView)findViewById(R.id.sms);
        term=(TextView)findViewById(R.id.term);
        login=(TextView)findViewById(R.id.login);
        see_password=(ImageView)findViewById(R.id.see_password);

        sms.setOnClickListener(this);
        reg.setOnClickListener(this);
        term.setOnClickListener(this);
        login.setOnClickListener(this);
        see_password.setOnClickListener(this);
        // Kept as a local because only its click listener is needed.
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

    }
    /**
     * onResume and onPause forward each lifecycle event to StatService so that its resume and
     * pause calls stay paired.
     */
    protected void onResume() {

        super.onResume();
        StatService.onResume(this);
    }
    protected void onPause() {

        super.onPause();
        StatService.onPause(this);
    }
    /**
     * Back and login both just finish this activity, which returns to whatever screen started it.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.term:
                // Opens Activet with the extra "active" set to "3".
                startActivity(new Intent(Reg.this,Activet.class).putExtra("active","3"));
                break;
            case R.id.sms:
                sms();
                break;
            case R.id.reg:
                register();
                break;
            case R.id.login:
                finish();
                break;
            case R.id.see_password:
                setPasswordVisibility();
                break;
            default:
                break;
        }
    }
    /**
     * An empty phone number only shows a toast; otherwise the loading dialog is shown before the
     * background request starts.
     */
    private void sms(){
        phone=Phone.getText().toString().trim();
        if (phone.isEmpty()){
            Toast.makeText(Reg.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        }else {
            loading=Loading.showDialog(Reg.this);
            loading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        // The number is URL-encoded, so for example "+86 138" is sent as
                        // "%2B86+138".
                        Request request = new Request.Builder()
                                .url(web+"sms.aspx?user_id=0&mobile="+URLEncoder.encode(phone,"UTF-8")).build();
                        Response response= client.newCall(request).execute();
                        // The body is read on the worker thread, and showCode then moves the
                        // result to the UI thread.
                        final String responseData=response.body().string();
                        showCode(responseData);
                    }catch (Exception e){
                        e.printStackTrace();
                        // On any exception, such as a network error or an encoding error, the
                        // loading dialog is handed to Loading.fail and no countdown starts.
                        Loading.fail(Reg.this, loading);
                    }
                }
            }).start();
        }
    }
    /**
     * Only a body exactly equal to "0" counts as success; anything else, including "0" with a
     * trailing newline, shows the failure toast.
     */
    private void showCode(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                if (response.equals("0")) {
                    Toast.makeText(Reg.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    sms=(TextView)findViewById(R.id.sms);
                    // CountTimer is given 60000 ms, 1000 ms and the sms view, and is then started.
                    countTimer=new CountTimer(60000L,1000L,sms);
                    countTimer.start();
                }else{
                    Toast.makeText(Reg.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Fields are checked in the order phone, password, code, and only the first empty one is
     * reported.
     */
    private void register(){
        name=Phone.getText().toString().trim();
        password=Pass.getText().toString().trim();
        code=Code.getText().toString().trim();
        if (name.isEmpty()){
            Toast.makeText(Reg.this, "您的手机号码为空", Toast.LENGTH_SHORT).show();
        }else if (password.isEmpty()){
            Toast.makeText(Reg.this, "您的注册密码为空", Toast.LENGTH_SHORT).show();
        }else if (code.isEmpty()){
            Toast.makeText(Reg.this, "您的验证码为空", Toast.LENGTH_SHORT).show();
        }else{
            // Back can cancel the dialog, but the request thread keeps running and showResponse
            // still runs when it returns.
            progressdialog=new ProgressDialog(Reg.this);
            progressdialog.setTitle("提示");
            progressdialog.setMessage("正在注册中，请稍后...");
            progressdialog.setCancelable(true);
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.show();
            // Disabling the register button blocks a second submission while a request is in
            // flight.
            setLoginBtnClickable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web+"reg.aspx?user_name="+URLEncoder.encode(name,"UTF-8")+"&user_password="+URLEncoder.encode(password,"UTF-8")+"&code="+URLEncoder.encode(code,"UTF-8")).build();
                        Response response= client.newCall(request).execute();
                        final String responseData=response.body().string();
                        showResponse(responseData);
                    }catch (Exception e){
                        e.printStackTrace();
                        Loading.fail(Reg.this, progressdialog);
                        // The button is re-enabled through runOnUiThread because this catch block
                        // runs on the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoginBtnClickable(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }
    /**
     * Each body is checked separately: "ok" closes the screen, "on" and "no" show their own
     * toasts, and any other body only re-enables the button and closes the dialog.
     */
    private void showResponse(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoginBtnClickable(true);
                progressdialog.dismiss();
                if (response.equals("ok")) {
                    Toast.makeText(Reg.this, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (response.equals("on")){
                    Toast.makeText(Reg.this, "手机号码已注册", Toast.LENGTH_SHORT).show();
                }
                if (response.equals("no")){
                    Toast.makeText(Reg.this, "手机验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The selected state of see_password records whether the password is currently shown: selected
     * means visible.
     */
    private void setPasswordVisibility(){
        if (see_password.isSelected()) {
            see_password.setSelected(false);
            //密码不可见
            Pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            see_password.setSelected(true);
            //密码可见
            Pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }
    /**
     * Despite its name, this toggles only the register button.
     */
    public void setLoginBtnClickable(boolean clickable){
        reg.setClickable(clickable);
    }
}
