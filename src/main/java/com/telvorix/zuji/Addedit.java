/*
 * Edits or deletes one saved address. Its id and fields arrive as Intent extras and fill a label
 * and five text fields. Saving checks name, phone, province, city and road, then sends them with
 * the user id and address id to the edit endpoint. Deleting sends only the address id to the
 * delete endpoint. Both requests run on a background thread and share one wait dialog. On the UI
 * thread, showResponse or deleteResponse closes the dialog and, for "ok", returns RESULT_OK with
 * data_return so the list screen can reload.
 */
package com.telvorix.zuji;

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

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//编辑地址
public class Addedit extends AppCompatActivity implements View.OnClickListener{
    private SharedPreferences sp;
    private String uid;
    private String web;
    private TextView Id;
    private EditText Name,Phone,Province,City,Road;
    /**
     * These fields first hold the values received in the extras, then the trimmed edited values.
     * The worker threads read them after the click handler has returned.
     */
    private String id,name,phone,province,city,road;
    private Loading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addedit);
        web="http://api.rental-shop.example/app/";
        sp=getSharedPreferences("user", Context.MODE_PRIVATE);
        uid=sp.getString("userid","");
        String user_name=sp.getString("username","");
        String user_pass=sp.getString("password","");
        if(uid==null||uid.length()<=0){
            Intent intent=new Intent(Addedit.this,Login.class);
            startActivity(intent);
            finish();
        }
        Intent intent=getIntent();//获取传入的数据
        // getExtras() is used without a null check, so this screen must be started with the id,
        // name, phone, province, city and road strings, as the address list does when a row is
        // tapped.
        Bundle bd=intent.getExtras();
        id=bd.getString("id");
        name=bd.getString("name");
        phone=bd.getString("phone");
        province=bd.getString("province");
        city=bd.getString("city");
        road=bd.getString("road");

        Id=(TextView)findViewById(R.id.id);
        Name=(EditText)findViewById(R.id.name);
        Phone=(EditText)findViewById(R.id.phone);
        Province=(EditText)findViewById(R.id.province);
        City=(EditText)findViewById(R.id.city);
        Road=(EditText)findViewById(R.id.road);
        // The id is shown in a TextView, and both delete() and address() read it back from there
        // rather than from the extras.
        Id.setText(id);
        Name.setText(name);
        Phone.setText(phone);
        Province.setText(province);
        City.setText(city);
        Road.setText(road);

        TextView add=(TextView)findViewById(R.id.add);
        add.setOnClickListener(this);

        TextView del=(TextView)findViewById(R.id.del);
        del.setOnClickListener(this);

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
    protected void onDestroy(){
        super.onDestroy();
        if(loading!=null) loading.dismiss();//离开页面时关闭请稍后
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.add:
                address();
                break;
            case R.id.del:
                delete();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
    private void delete(){//删除
        // The id is read from the label without trimming and is the only query parameter sent to
        // the delete endpoint, unencoded.
        id=Id.getText().toString();
        loading=loading.showDialog(this);
        loading.show();//请稍后
        new Thread(new Runnable() {   //发送数据
            @Override
            public void run() {
                try{
                    OkHttpClient client=new OkHttpClient();
                    Request request=new Request.Builder()
                            .url(web+"addelete.aspx?address_id="+id)
                            .build();
                    Response response=client.newCall(request).execute();
                    String responseData=response.body().string();
                    // Delete replies go to deleteResponse, which differs from showResponse only in
                    // its success toast.
                    deleteResponse(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                    Loading.fail(Addedit.this, loading);
                }
            }
        }).start();
    }
    private void deleteResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();//取消请稍后
                // Only an exact "ok" closes the screen with RESULT_OK. Any other reply leaves the
                // screen open after the dialog is dismissed.
                if (response.equals("ok")) {
                    Toast.makeText(Addedit.this, "删除成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("data_return", "ok");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
    private void address(){//编辑
        id=Id.getText().toString();
        name=Name.getText().toString().trim();
        phone=Phone.getText().toString().trim();
        province=Province.getText().toString().trim();
        city=City.getText().toString().trim();
        road=Road.getText().toString().trim();

        // This uses the same first-empty-field order as adding an address, but there are five
        // checks because this form has no address-type field.
        if(name.isEmpty()){
            Toast.makeText(Addedit.this,"您的真实姓名为空",Toast.LENGTH_SHORT).show();
        }else if(phone.isEmpty()){
            Toast.makeText(Addedit.this,"您的手机号码为空",Toast.LENGTH_SHORT).show();
        }else if(province.isEmpty()){
            Toast.makeText(Addedit.this,"您的居住省份为空",Toast.LENGTH_SHORT).show();
        }else if(city.isEmpty()){
            Toast.makeText(Addedit.this,"您的居住城市为空",Toast.LENGTH_SHORT).show();
        }else if(road.isEmpty()){
            Toast.makeText(Addedit.this,"您的居住地址为空",Toast.LENGTH_SHORT).show();
        }else{
            loading=loading.showDialog(this);
            loading.show();//请稍后
            new Thread(new Runnable() {   //发送数据
                @Override
                public void run() {
                    try{
                        // The user id and address id are appended as they are, while each edited
                        // text value is URL-encoded as UTF-8 so characters such as & or # stay
                        // inside their own parameter.
                        OkHttpClient client=new OkHttpClient();
                        //参数值需编码，避免&、#等字符截断请求
                        Request request=new Request.Builder()
                                .url(web+"addedit.aspx?user_id="+uid+"&id="+id+"&name="+URLEncoder.encode(name,"UTF-8")+"&phone="+URLEncoder.encode(phone,"UTF-8")+"&province="+URLEncoder.encode(province,"UTF-8")+"&city="+URLEncoder.encode(city,"UTF-8")+"&road="+URLEncoder.encode(road,"UTF-8"))
                                .build();
                        Response response=client.newCall(request).execute();
                        String responseData=response.body().string();
                        showResponse(responseData);
                    }catch (Exception e){
                        e.printStackTrace();
                        // On any network or encoding exception, the stack trace is printed and the
                        // dialog is handed to Loading.fail.
                        Loading.fail(Addedit.this, loading);
                    }
                }
            }).start();
        }
    }
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();//取消请稍后
                if (response.equals("ok")) {
                    Toast.makeText(Addedit.this, "编辑成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // data_return tells the list screen's onActivityResult that something changed,
                    // and that screen then fetches the list again.
                    intent.putExtra("data_return", "ok");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
