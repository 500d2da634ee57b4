/*
 * Shows one bank card passed in through the launching intent and lets the user send it to the
 * server's bankmain.aspx endpoint. onCreate needs a saved user id in the "user" preferences and
 * otherwise opens Login. It then fills the views from the extras id, bank, number, type and icon.
 * Tapping the main view calls main(), which sends a GET with the user and card ids on a worker
 * thread. deleteResponse() then handles the reply on the UI thread. Back simply closes the screen.
 */
package com.telvorix.zuji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Bankedit extends AppCompatActivity implements View.OnClickListener{

    private TextView Bank,Number,Type;
    private ImageView Icon;
    private String uid,web,id,bank,number,type,icon;
    private SharedPreferences sp;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankedit);

        // Base URL; each request path is appended to it directly, so it must keep its trailing
        // slash.
        web="http://www.rental-app.example/app/";
        sp=getSharedPreferences("user", MODE_PRIVATE);
        // An empty default marks a missing login, which the check below sends to the Login screen.
        uid=sp.getString("userid","");
        sp.getString("username","");
        sp.getString("password","");
        if(uid==null||uid.length()<=0){
            Intent i=new Intent(this,Login.class);
            startActivity(i);
            finish();
        }

        Intent intent=getIntent();
        Bundle bd=intent.getExtras();
        // The caller must put all five string extras in the intent; id is later sent as bank_id.
        id=bd.getString("id");
        bank=bd.getString("bank");
        number=bd.getString("number");
        type=bd.getString("type");
        icon=bd.getString("icon");

        Bank=(TextView)findViewById(R.id.bank);
        Number=(TextView)findViewById(R.id.number);
        Type=(TextView)findViewById(R.id.type);
        Icon=(ImageView)findViewById(R.id.icon);
        Bank.setText(bank);
        // number is shown after a masked prefix, so "1234" appears as "•••• •••• •••• 1234".
        Number.setText("•••• •••• •••• "+number);
        Type.setText(type);
        Picasso.with(this).load(icon).into(Icon);

        ImageView back=(ImageView)findViewById(R.id.back);
        TextView main=(TextView)findViewById(R.id.main);
        main.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's start to the statistics SDK; it is paired with StatService.onPause
        // in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.main:
                main();
                break;
        }
    }

    /**
     * Shows a cancelable progress dialog, then runs the blocking OkHttp execute() on a new thread,
     * because Android does not allow network calls on the main thread.
     */
    private void main(){
        progressdialog=new ProgressDialog(this);
        progressdialog.setTitle("提示");
        progressdialog.setMessage("正在设置，请稍后...");
        progressdialog.setCancelable(true);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"bankmain.aspx?user_id="+uid+"&bank_id="+id).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    deleteResponse(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves to the UI thread to dismiss the dialog and show the toast. Only a body exactly equal
     * to "ok" counts as success; any other body just closes the dialog and leaves the screen open.
     */
    private void deleteResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressdialog.dismiss();
                if (response.equals("ok")){
                    Toast.makeText(Bankedit.this, "设置成功", Toast.LENGTH_SHORT).show();

                    Intent intent=new Intent();
                    intent.putExtra("data_return", "ok");
                    // Sets RESULT_OK with data_return "ok" as this screen's result before it
                    // closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

}
