/*
 * Collects a card, phone number and SMS code to authorize payment for an order passed in through
 * intent extras. The card is chosen in Bankd via startActivityForResult; the returned id goes into
 * the Id view and the label into Bank. sms() requests a code and, on "0000", starts a CountTimer
 * on the sms button. pay() validates the inputs and sends the order id, the card id read from Id,
 * the phone and the code; showResponse maps result codes to messages. Network calls run on plain
 * threads, UI work is posted with runOnUiThread, and both requests share the progressdialog field.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Unipay extends AppCompatActivity implements View.OnClickListener
{
    //网址
    private String web;
    //保存登录状态
    private SharedPreferences sp;
    //界面布局
    private TextView Id,Bank,Number,Type;
    private EditText Phone,Code;
    private ProgressBar progressbar;
    //判断是否存在
    private List<String> list=new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private Spinner Spinner;
    //验证码
    private Button button;
    private ProgressDialog progressdialog;
    /**
     * Replaced on every successful code send; it is built with 60000, 1000 and the sms button.
     */
    private CountTimer countTimer;
    //传递的参数
    private String oid,pay;
    //用户ID
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unipay);

        //网址
        web="http://www.rental-service.example/app/";
        //加载保存登录状态参数
        sp=getSharedPreferences("user", MODE_PRIVATE);
        uid=sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");
        // finish() does not stop onCreate, so the extras and view setup below still run.
        if(uid==null||uid.length()<=0){startActivity(new Intent(this,Login.class));finish();}

        //获取传递的参数
        Intent intent=getIntent();
        // The launching intent must carry extras. "id" becomes oid, which pay() sends as order_id.
        Bundle bd=intent.getExtras();
        oid=bd.getString("id");
        pay=bd.getString("pay");

        Bank=(TextView)findViewById(R.id.bank);
        Phone=(EditText)findViewById(R.id.phone);
        Code=(EditText)findViewById(R.id.code);
        LinearLayout banks=(LinearLayout)findViewById(R.id.banks);
        banks.setOnClickListener(this);
        Button sms=(Button)findViewById(R.id.sms);
        sms.setOnClickListener(this);
        // This local Button named pay hides the pay field only within onCreate.
        Button pay=(Button)findViewById(R.id.pay);
        pay.setOnClickListener(this);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    //判断是否存在
    private void sendRequestWithOKHttp()
    {
        // Queries the user's saved card. An empty body means none, so the UI shows a placeholder
        // label and an empty Id; any other body is parsed as a card list.
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    OkHttpClient client=new OkHttpClient();
                    Request request=new Request.Builder()
                            .url(web+"paybank.aspx?user_id="+uid).build();
                    Response response=client.newCall(request).execute();
                    String responseData=response.body().string();
                    // The empty check comes first because "" is not a valid JSON array and would
                    // only reach the parse's catch.
                    if(responseData.equals(""))
                    {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                Id=(TextView)findViewById(R.id.id);
                                Bank=(TextView)findViewById(R.id.bank);
                                Id.setText("");
                                Bank.setText("暂无信用卡");
                                progressbar.setVisibility(View.GONE);
                            }
                        });
                    }
                    else
                    {
                        parseJSONWithJSONObject(responseData);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //解析数据
    private void parseJSONWithJSONObject(String jsonData){
        // Each card element posts its own UI update, overwriting Id and Bank, so the last card in
        // the array is what ends up displayed. id and bank are final so the posted Runnable can
        // capture them.
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i=0; i<jsonArray.length(); i++)
            {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                final String id=jsonObject.getString("bank_id");
                final String bank=jsonObject.getString("bank_bank");
                String number=jsonObject.getString("bank_number");
                String type=jsonObject.getString("bank_type");

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Id=(TextView)findViewById(R.id.id);
                        Bank=(TextView)findViewById(R.id.bank);
                        Id.setText(id);
                        Bank.setText(bank);
                        progressbar.setVisibility(View.GONE);
                    }
                });
            }
        }catch (Exception e){e.printStackTrace();}
    }

    //统计页面开始
    @Override
    protected void onResume() {
        super.onResume();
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

            case R.id.sms://获取验证码
                sms();
                break;

            case R.id.pay://确认支付
                pay();
                break;

            case R.id.banks://选择信用卡
                Intent bank=new Intent(this, Bankd.class);
                // Request code 1 matches case 1 in onActivityResult.
                startActivityForResult(bank,  1);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        switch (requestCode)
        {
            case 1:
                // Cancelling in Bankd returns another result code, which keeps the current
                // selection; data is read only on RESULT_OK.
                if(resultCode==RESULT_OK)
                {
                    String bid=data.getStringExtra("id");
                    String bank=data.getStringExtra("bank");
                    String number=data.getStringExtra("number");
                    String type=data.getStringExtra("type");
                    Id=(TextView)findViewById(R.id.id);
                    Bank=(TextView)findViewById(R.id.bank);
                    Id.setText(bid);
                    // For example, bank "X" with number "1234" is shown as "X **** **** ****
                    // 1234", while Id keeps the card id that pay() sends.
                    Bank.setText(bank+" **** **** **** "+number);
                }
                break;
        }
    }


    private void sms()
    {
        // final so the worker thread can capture it.
        final String phone=Phone.getText().toString().trim();
        if (phone.isEmpty()){Toast.makeText(this,"您的手机号码为空",Toast.LENGTH_SHORT).show();}
        else
        {
            // A new dialog is created for each send and stored in the shared field; the later
            // callback dismisses whichever dialog the field holds at that moment. It can be closed
            // with back but not by touching outside it.
            progressdialog =new ProgressDialog(this);
            progressdialog.setTitle("提示");
            progressdialog.setMessage("正在发送中，请稍后...");
            progressdialog.setCancelable(true);
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.show();

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web+"paysms.aspx?user_id="+uid+"&mobile="+URLEncoder.encode(phone,"UTF-8")).build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        showCode(responseData);
                    }catch (Exception e){e.printStackTrace();Loading.fail(Unipay.this, progressdialog);}
                }
            }).start();
        }
    }

    //控制状态
    private void showCode(final String response)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressdialog.dismiss();
                // "0000" is the only success code; any other reply shows a failure toast and
                // starts no timer, so the button stays as it was.
                if(response.equals("0000"))

                {
                    Toast.makeText(Unipay.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                    button=(Button)findViewById(R.id.sms);
                    countTimer=new CountTimer(60000,1000,button);
                    countTimer.start();
                }else{Toast.makeText(Unipay.this,"验证码发送失败",Toast.LENGTH_SHORT).show();}
            }
        });
    }

    private void pay()
    {
        // Bank is compared untrimmed against "". Checks run in the order bank, phone, code, and
        // the first failure shows a toast and sends nothing.
        String bank=Bank.getText().toString();
        final String phone=Phone.getText().toString().trim();
        final String code=Code.getText().toString().trim();
        if (bank.equals("")) {Toast.makeText(this,"请选择您的信用卡",Toast.LENGTH_SHORT).show();}
        else if (phone.isEmpty()) {Toast.makeText(this,"您的手机号码为空",Toast.LENGTH_SHORT).show();}
        else if (code.isEmpty()) {Toast.makeText(this,"您的验证码为空",Toast.LENGTH_SHORT).show();}
        else
        {
            progressdialog =new ProgressDialog(this);
            progressdialog.setTitle("提示");
            progressdialog.setMessage("正在支付中，请稍后...");
            progressdialog.setCancelable(true);
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.show();

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request
                                .Builder()
                                .url(web+"pay.aspx?user_id="+uid+"&order_id="+oid+"&order_bank="+Id.getText()+"&bank_phone="+URLEncoder.encode(phone,"UTF-8")+"&code="+URLEncoder.encode(code,"UTF-8"))
                                .build();
                        Response response=client.newCall(request).execute();
                        String responseData=response.body().string();
                        showResponse(responseData);
                    }catch (Exception e){e.printStackTrace();Loading.fail(Unipay.this, progressdialog);}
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
                progressdialog.dismiss();
                // "0000" means success: it opens Order and closes this page. Each other listed
                // code shows its own fixed message and leaves the form open for correction.
                if(response.equals("0000"))
                {
                    Toast.makeText(Unipay.this,"信用卡预授权成功",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Unipay.this,Order.class));
                    finish();
                }
                else if(response.equals("0113"))
                {
                    Toast.makeText(Unipay.this,"您的身份证格式错误",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0116"))
                {
                    Toast.makeText(Unipay.this,"信用卡有效期格式错误",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0117"))
                {
                    Toast.makeText(Unipay.this,"该信用卡不支持分期业务",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0119"))
                {
                    Toast.makeText(Unipay.this,"信用卡有效期不足",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0148"))
                {
                    Toast.makeText(Unipay.this,"短信验证码验证失败",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0364"))
                {
                    Toast.makeText(Unipay.this,"信用卡额度不足",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0365"))
                {
                    Toast.makeText(Unipay.this,"信用卡密码、有效期或CVN有误",Toast.LENGTH_SHORT).show();
                }
                else if(response.equals("0366"))
                {
                    Toast.makeText(Unipay.this,"您的身份证或手机号有误",Toast.LENGTH_SHORT).show();
                }
                else{Toast.makeText(Unipay.this,"您的信用卡信息有误",Toast.LENGTH_SHORT).show();}
            }
        });
    }
}
