/*
 * Collects the details of a new card and submits them to the app server after an SMS code check.
 * onCreate reads the user id from the "user" preferences, binds the form fields and fills the
 * spinner with a fixed list of bank names whose selection is mirrored into the Bank text view. The
 * sms button sends the phone number to sms.aspx and, on a "0" reply, starts a CountTimer on that
 * button. The add button checks every field in order, then sends them all with the code to
 * bankadd.aspx; an "ok" reply returns RESULT_OK with data_return "ok" to the caller and closes the
 * screen.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Bankad extends AppCompatActivity implements View.OnClickListener{
    private String web;
    private String uid;
    /**
     * Shared by sms() and add(); the dialog created by the most recent request is the one that
     * showCode or showResponse dismisses.
     */
    private ProgressDialog progressdialog;
    private SharedPreferences sp;
    private EditText Number,Cvn,Valid,Name,Idcard,Phone,Code;
    private Spinner Spinner;
    private TextView Bank,sms,add;
    private ArrayAdapter<String> adapter;
    private List<String> list = new ArrayList<String>();
    /**
     * Countdown attached to the sms view; it is created only after a successful send.
     */
    private CountTimer countTimer; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankad);
        web="http://www.app-server.example/app/";
        
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");
        
        // Without a stored user id the Login screen is started and this one finished; finish()
        // does not return, so the form setup below still runs.
        if(uid==null||uid.length()<=0){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }

        Number=(EditText)findViewById(R.id.number);
        Cvn=(EditText)findViewById(R.id.cvn);
        Valid=(EditText)findViewById(R.id.valid);
        Name=(EditText)findViewById(R.id.name);
        Idcard=(EditText)findViewById(R.id.idcard);
        Phone=(EditText)findViewById(R.id.phone);
        Code=(EditText)findViewById(R.id.code);
        sms=(TextView)findViewById(R.id.sms);
        add=(TextView)findViewById(R.id.add);
        sms.setOnClickListener(this);
        add.setOnClickListener(this);
        
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        
        
        // Fixed names for the spinner; the text of the chosen entry is what add() sends as
        // bank_bank.
        list.add("工商银行");
        list.add("建设银行");
        list.add("农业银行");
        list.add("招商银行");
        list.add("中国银行");
        list.add("民生银行"); 
        list.add("广发银行");
        list.add("浦发银行");
        list.add("光大银行");
        list.add("平安银行");
        list.add("交通银行");
        list.add("中信银行");
        list.add("兴业银行");
        
        Bank=(TextView)findViewById(R.id.bank);
        Spinner=(Spinner)findViewById(R.id.spinner);
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner.setAdapter(adapter);
        // A Spinner reports its initial selection to this listener, so Bank normally holds the
        // first name before add() reads it. "Nothing" is written if the selection is cleared.
        Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){     
        public void onItemSelected(AdapterView<?> arg0,  View arg1, int arg2, long arg3) {         
                /* 将所选银行名称显示到 Bank 中 */   
                Bank.setText(""+adapter.getItem(arg2));      
            }     
            public void onNothingSelected(AdapterView<?> arg0) {     
                Bank.setText("Nothing");
            }
       });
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
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
            	add();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.sms:
                sms();
                break;
            default:
                break;
            }
    }
    
    /**
     * An empty phone number only shows a toast. Otherwise the number goes to sms.aspx on a
     * background thread, with HttpUrl encoding user_id and mobile as query parameters.
     */
    private void sms() {
       	final String phone=Phone.getText().toString().trim();
        if(phone.isEmpty()){
            Toast.makeText(this,"您的手机号码为空",Toast.LENGTH_SHORT).show();
        }else{
        	progressdialog = new ProgressDialog(Bankad.this);
        	progressdialog.setTitle("提示");
    		progressdialog.setMessage("正在发送中，请稍后...");
    		// The dialog can be closed with back but not by touching outside it.
    		progressdialog.setCancelable(true);
    		progressdialog.setCanceledOnTouchOutside(false);
    		progressdialog.show();
    		new Thread(new Runnable() {
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();      
                        HttpUrl url = HttpUrl.parse(web+"sms.aspx").newBuilder()
                                .addQueryParameter("user_id",uid)
                                .addQueryParameter("mobile",phone)
                                .build();
                        Request request = new Request.Builder().url(url).build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        // The raw body is passed on unchanged, and showCode decides whether the
                        // send succeeded.
                        showCode(responseData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure the dialog and this activity are handed to Loading.fail.
                        Loading.fail(Bankad.this, progressdialog);
                    }
                }
            }).start();
        }
	}
    
	/**
	 * Only the exact body "0" counts as sent; anything else, including "0" with surrounding
	 * whitespace, shows the failure toast.
	 */
	private void showCode(final String response) {
        runOnUiThread(new Runnable() {
            public void run() {
            	progressdialog.dismiss();
                if(response.equals("0")){
                    Toast.makeText(Bankad.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                    sms=(TextView) findViewById(R.id.sms);
                    // CountTimer receives 1000*60 = 60,000 ms and 1,000 ms along with the sms
                    // view.
                    countTimer=new CountTimer(1000*60,1000,sms);
                    countTimer.start();
                }else{
                    Toast.makeText(Bankad.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                }
            }
      });
	}
	
	/**
	 * Fields are checked in form order and only the first empty one is reported; e.g. with number
	 * and cvn both blank, only the card-number toast appears. Bank is neither trimmed nor checked,
	 * so it carries whatever the spinner last wrote, including "Nothing".
	 */
	private void add() {
       	final String bank=Bank.getText().toString();
       	final String number=Number.getText().toString().trim();
       	final String cvn=Cvn.getText().toString().trim();
       	final String valid=Valid.getText().toString().trim();
       	final String name=Name.getText().toString().trim();
       	final String idcard=Idcard.getText().toString().trim();
       	final String phone=Phone.getText().toString().trim(); 
        final String code=Code.getText().toString().trim(); 
        if(number.isEmpty()){
            Toast.makeText(this,"您的信用卡号为空",Toast.LENGTH_SHORT).show();
        }else if (cvn.isEmpty()) {
            Toast.makeText(this,"您的安全码为空",Toast.LENGTH_SHORT).show();
        }else if (valid.isEmpty()) {
            Toast.makeText(this,"您的有效期为空",Toast.LENGTH_SHORT).show();
        }else if (name.isEmpty()) {
            Toast.makeText(this,"您的持卡人姓名为空",Toast.LENGTH_SHORT).show();
        }else if (idcard.isEmpty()) {
            Toast.makeText(this,"您的身份证号为空",Toast.LENGTH_SHORT).show();
        }else if (phone.isEmpty()) {
            Toast.makeText(this,"您的手机号码为空",Toast.LENGTH_SHORT).show();
        }else if (code.isEmpty()) {
            Toast.makeText(this,"您的验证码为空",Toast.LENGTH_SHORT).show();
        }else{
        	progressdialog = new ProgressDialog(Bankad.this);
        	progressdialog.setTitle("提示");
	   		progressdialog.setMessage("正在添加中，请稍后...");
			progressdialog.setCancelable(true);
			progressdialog.setCanceledOnTouchOutside(false);
	   		progressdialog.show();
	   		new Thread(new Runnable() {
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();      
                        // All nine values travel as URL query parameters of a GET request, encoded
                        // by HttpUrl.
                        HttpUrl url = HttpUrl.parse(web+"bankadd.aspx").newBuilder()
                                .addQueryParameter("user_id",uid)
                                .addQueryParameter("bank_bank",bank)
                                .addQueryParameter("bank_number",number)
                                .addQueryParameter("bank_cvn",cvn)
                                .addQueryParameter("bank_valid",valid)
                                .addQueryParameter("bank_name",name)
                                .addQueryParameter("bank_idcard",idcard)
                                .addQueryParameter("bank_phone",phone)
                                .addQueryParameter("code",code)
                                .build();
                        Request request = new Request.Builder().url(url).build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        showResponse(responseData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Bankad.this, progressdialog);
                    }
                }
            }).start();
        }
    }
	/**
	 * Only the exact body "ok" counts as success. setResult is called before finish() so that the
	 * caller's onActivityResult receives RESULT_OK and data_return "ok". Any other body shows the
	 * wrong-code toast and keeps the form open.
	 */
	private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            public void run() {
            	progressdialog.dismiss();
                if(response.equals("ok")){
                    Toast.makeText(Bankad.this,"添加成功",Toast.LENGTH_SHORT).show();
         	    	Intent intent = new Intent();
         	    	intent.putExtra("data_return", "ok");
         			setResult(RESULT_OK, intent);
					finish();
                }else{
                    Toast.makeText(Bankad.this,"手机验证码有误",Toast.LENGTH_SHORT).show();
                }
            }
      });
	}
}
