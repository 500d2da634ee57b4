/*
 * Collects a bank card's bank, number, holder name, ID number and phone, asks the server to text a
 * verification code, then submits the same fields plus that code to register the card for the
 * logged-in user. onCreate reads the user id from the "user" preferences and opens Login when it
 * is empty, and onClick handles every tap, including the bank buttons of the bottom sheet that
 * setDialog builds. sms and add each validate on the UI thread, run a blocking OkHttp GET on a new
 * thread, and pass the raw response body to showCode or showResponse, which switch back to the UI
 * thread through runOnUiThread. The Bank_* fields are shared between each validating method and
 * its worker thread, and a successful add returns RESULT_OK to the caller.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 添加银行卡
 */

public class Bankadd extends AppCompatActivity implements View.OnClickListener{

    /**
     * Base address set in onCreate and prefixed to both request paths.
     */
    private String web;
    /**
     * Stored user id, appended unencoded as user_id to both requests; an empty value is treated as
     * not logged in.
     */
    private String uid;
    private SharedPreferences sp;
    /**
     * Snapshot of the form taken by sms or add before the worker thread starts; the thread reads
     * these fields instead of the views, because views may only be touched on the UI thread.
     */
    private String Bank_bank,Bank_number,Bank_name,Bank_idcard,Bank_phone,Bank_code;

    private Spinner Spinner;
    private ArrayAdapter<String> adapter;
    private List<String> list = new ArrayList<String>();
    private EditText Number,Name,Idcard,Phone,Code;
    private TextView Bank,Sms,Add;
    /**
     * Bank picker, rebuilt on every tap of the bank label; the close and bank cases in onClick can
     * dismiss it because those views exist only inside this dialog.
     */
    private Dialog dialog;
    private LinearLayout root;
    /**
     * Progress indicator for the SMS request: shown in sms, then dismissed in showCode or handed
     * to Loading.fail.
     */
    private Loading loading;
    /**
     * Resend countdown started only after the server answers "ok" to the SMS request.
     */
    private CountTimer countTimer;
    /**
     * Progress dialog for the add request, dismissed in showResponse or handed to Loading.fail.
     */
    private ProgressDialog progressdialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankadd);
        web= "http://www.app-server.example/app/";
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        uid=sp.getString("userid","");
        sp.getString("username","");
        sp.getString("password","");
        // With no user id the activity opens Login and finishes, but finish does not return, so
        // the rest of onCreate still binds the views before the activity closes.
        if(uid==null || uid.length()<=0)
        {
            Intent it = new Intent(Bankadd.this, Login.class);
            startActivity(it);
            finish();
        }

        Bank=(TextView)findViewById(R.id.bank);
        Number=(EditText)findViewById(R.id.number);
        Name=(EditText)findViewById(R.id.name);
        Idcard=(EditText)findViewById(R.id.idcard);
        Phone=(EditText)findViewById(R.id.phone);
        Code=(EditText)findViewById(R.id.code);
        Sms=(TextView)findViewById(R.id.sms);
        Add=(TextView) findViewById(R.id.add);
        // This activity is the single listener for its own views and for the picker's views, so
        // every click goes through onClick.
        Bank.setOnClickListener(this);
        Sms.setOnClickListener(this);
        Add.setOnClickListener(this);
        

        ImageView b = (ImageView)findViewById(R.id.back);
        b.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the stats library sees when this screen starts
        // and stops being visible.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, the bank label opens the picker, and the sms and add views start
        // their requests. Each of the 14 bank ids writes its bank name into the label and closes
        // the picker.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bank:
                setDialog();
                break;
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.sms:
                sms();
                break;
            case R.id.add:
                add();
                break;
            case R.id.boc:
                // Once the label holds a real bank name it no longer equals the placeholder that
                // sms and add reject, and this text is what gets sent as bank_bank.
                Bank.setText("中国银行");
                dialog.dismiss();
                break;
            case R.id.icbc:
                Bank.setText("工商银行");
                dialog.dismiss();
                break;
            case R.id.ccb:
                Bank.setText("建设银行");
                dialog.dismiss();
                break;
            case R.id.post:
                Bank.setText("邮储银行");
                dialog.dismiss();
                break;
            case R.id.pab:
                Bank.setText("平安银行");
                dialog.dismiss();
                break;
            case R.id.bcom:
                Bank.setText("交通银行");
                dialog.dismiss();
                break;
            case R.id.citic:
                Bank.setText("中信银行");
                dialog.dismiss();
                break;
            case R.id.gdb:
                Bank.setText("广发银行");
                dialog.dismiss();
                break;
            case R.id.spdb:
                Bank.setText("浦发银行");
                dialog.dismiss();
                break;
            case R.id.cmbc:
                Bank.setText("民生银行");
                dialog.dismiss();
                break;
            case R.id.ceb:
                Bank.setText("光大银行");
                dialog.dismiss();
                break;
            case R.id.hxb:
                Bank.setText("华夏银行");
                dialog.dismiss();
                break;
            case R.id.bob:
                Bank.setText("北京银行");
                dialog.dismiss();
                break;
            case R.id.shb:
                Bank.setText("上海银行");
                dialog.dismiss();
                break;
        }
    }

    //－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
    private void sms(){
        // The bank label is not trimmed because it is compared exactly with the placeholder text
        // set by the layout.
        Bank_bank= Bank.getText().toString();
        Bank_number=Number.getText().toString().trim();
        Bank_name=Name.getText().toString().trim();
        Bank_idcard=Idcard.getText().toString().trim();
        Bank_phone=Phone.getText().toString().trim();
        // The checks run in form order, and the first failure shows its toast and returns, so a
        // tap reports at most one missing field.
        if(Bank_bank.equals("请选择银行＞"))
        {
            Toast.makeText(this, "选择开户银行", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_number.isEmpty())
        {
            Toast.makeText(this, "输入银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_name.isEmpty())
        {
            Toast.makeText(this, "输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_idcard.isEmpty())
        {
            Toast.makeText(this, "输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_phone.isEmpty())
        {
            Toast.makeText(this, "输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the thread starts, so the user sees it for the whole blocking request.
        loading= Loading.showDialog(Bankadd.this);
        loading.show();//显示进度条
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Each user-entered value is URL-encoded as UTF-8, so a Chinese name or a
                    // character such as & or space stays inside its own parameter.
                    Request request = new Request.Builder()
                            .url(web+"banksms.aspx?user_id="+uid+"&bank_bank="+URLEncoder.encode(Bank_bank,"UTF-8")+"&bank_number="+URLEncoder.encode(Bank_number,"UTF-8")+"&bank_name="+URLEncoder.encode(Bank_name,"UTF-8")+
                                    "&bank_idcard="+URLEncoder.encode(Bank_idcard,"UTF-8")+"&bank_phone="+URLEncoder.encode(Bank_phone,"UTF-8"))
                            .build();
                    // execute blocks until the server answers, which is why this runs on a
                    // separate thread; network calls on the main thread throw
                    // NetworkOnMainThreadException.
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // The HTTP status is not checked; whatever body comes back is interpreted by
                    // showCode.
                    showCode(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, from the network, encoding or reading the body, ends in
                    // Loading.fail with this request's indicator.
                    Loading.fail(Bankadd.this, loading);
                }
            }
        }).start();
    }

    /**
     * Runs the result handling on the UI thread, because the worker thread may not touch the
     * toast, the views or the timer.
     */
    private void showCode(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();//取消进度条
                // The match is exact and case-sensitive with no trimming. For example, a body of
                // "ok\n" falls through to the last branch and is shown as a toast.
                if(response.equals("ok")) {
                    Toast.makeText(Bankadd.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    Sms= (TextView) findViewById(R.id.sms);
                    // 60000 ms in steps of 1000 ms gives 60 one-second ticks on the Sms view.
                    countTimer=new CountTimer(60000, 1000,Sms);
                    countTimer.start();
                }
                else if(response.equals("no"))
                {
                    // "no" means the server already has this card for the user.
                    Toast.makeText(Bankadd.this, "此银行卡已添加", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Any other body is shown as it is, so server error text reaches the user.
                    Toast.makeText(Bankadd.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－

    private void add(){
        // All fields are read again here, so edits made after the code was requested are what get
        // submitted.
        Bank_bank= Bank.getText().toString();
        Bank_number=Number.getText().toString().trim();
        Bank_name=Name.getText().toString().trim();
        Bank_idcard=Idcard.getText().toString().trim();
        Bank_phone=Phone.getText().toString().trim();
        Bank_code=Code.getText().toString().trim();
        if(Bank_bank.equals("请选择银行＞"))
        {
            Toast.makeText(this, "选择开户银行", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_number.isEmpty())
        {
            Toast.makeText(this, "输入银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_name.isEmpty())
        {
            Toast.makeText(this, "输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_idcard.isEmpty())
        {
            Toast.makeText(this, "输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Bank_phone.isEmpty())
        {
            Toast.makeText(this, "输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // add needs the code that sms requested, in addition to the checks sms already makes.
        if(Bank_code.isEmpty())
        {
            Toast.makeText(this, "输入手机验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("提示");
        progressdialog.setMessage("正在添加中，请稍后...");
        // Back can cancel the dialog but touches outside it cannot. Cancelling does not stop the
        // thread, so showResponse still runs when the answer arrives.
        progressdialog.setCancelable(true);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Same parameters and encoding as the SMS request, plus bank_code.
                    Request request = new Request.Builder()
                            .url(web+"bankok.aspx?user_id="+uid+"&bank_bank="+URLEncoder.encode(Bank_bank,"UTF-8")+"&bank_number="+URLEncoder.encode(Bank_number,"UTF-8")+"&bank_name="+URLEncoder.encode(Bank_name,"UTF-8")+
                                                                                                "&bank_idcard="+URLEncoder.encode(Bank_idcard,"UTF-8")+"&bank_phone="+URLEncoder.encode(Bank_phone,"UTF-8")+"&bank_code="+URLEncoder.encode(Bank_code,"UTF-8"))
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    showResponse(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions go to Loading.fail with the progress dialog instead of the
                    // Loading indicator that sms uses.
                    Loading.fail(Bankadd.this, progressdialog);
                }
            }
        }).start();
    }

    /**
     * Only an exact "ok" counts as success. Every other body, whatever it says, is reported as a
     * wrong verification code.
     */
    private void showResponse(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressdialog.dismiss();
                if(response.equals("ok")){
                    Toast.makeText(Bankadd.this, "银行卡添加成功", Toast.LENGTH_SHORT).show();
                    // The caller reads RESULT_OK; Bankd starts this screen with request code 1 and
                    // reloads its card list when it gets that result.
                    Intent intent=new Intent();
                    intent.putExtra("data_return","ok");
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else{
                    Toast.makeText(Bankadd.this, "手机验证码有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
    private void setDialog(){
        // A new dialog and view tree are built on every call, so listeners are attached again each
        // time and the old dialog reference is replaced.
        dialog = new Dialog(this, R.style.BottomDialog);
        // Inflated with no parent, so the root gets no layout params from a container, and its
        // height is found by measuring it below.
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bankmenu, null);

        // Each bank option reports to onClick, where its id picks the label text.
        root.findViewById(R.id.boc).setOnClickListener(this);
        root.findViewById(R.id.icbc).setOnClickListener(this);
        root.findViewById(R.id.ccb).setOnClickListener(this);
        root.findViewById(R.id.post).setOnClickListener(this);
        root.findViewById(R.id.pab).setOnClickListener(this);
        root.findViewById(R.id.cmbc).setOnClickListener(this);
        root.findViewById(R.id.bcom).setOnClickListener(this);
        root.findViewById(R.id.citic).setOnClickListener(this);
        root.findViewById(R.id.gdb).setOnClickListener(this);
        root.findViewById(R.id.spdb).setOnClickListener(this);
        root.findViewById(R.id.ceb).setOnClickListener(this);
        root.findViewById(R.id.hxb).setOnClickListener(this);
        root.findViewById(R.id.bob).setOnClickListener(this);
        root.findViewById(R.id.shb).setOnClickListener(this);

        root.findViewById(R.id.close).setOnClickListener(this);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        // Anchors the sheet to the bottom edge at zero offset and makes it as wide as the screen
        // in pixels.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Passing 0 for both specs means MeasureSpec UNSPECIFIED, so the measured height is the
        // menu's natural height and the window is sized to fit it exactly.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

}
