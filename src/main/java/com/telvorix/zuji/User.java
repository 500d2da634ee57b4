/*
 * Shows the signed-in user's profile menu, where each row opens its own activity through the
 * shared onClick switch. On create it reads the stored user id and, when it is empty, starts Login
 * and finishes this screen. Resume and pause are passed on to StatService.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class User extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);

        // The "user" preferences are read with "" as the default, so a missing key gives an empty
        // string, and the check below treats that as not signed in.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String uid = sp.getString("userid", "");
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");

        // A null or empty id sends the user to Login, and finish() drops this screen from the back
        // stack so Back does not return to it.
        if (uid == null || uid.length() <= 0) {
            Intent intent = new Intent(User.this, Login.class);
            startActivity(intent);
            finish();
        }

        LinearLayout idcard = (LinearLayout) findViewById(R.id.idcard);
        LinearLayout mobile = (LinearLayout) findViewById(R.id.mobile);
        LinearLayout alipay = (LinearLayout) findViewById(R.id.alipay);
        LinearLayout weixin = (LinearLayout) findViewById(R.id.weixin);
        LinearLayout study = (LinearLayout) findViewById(R.id.study);
        LinearLayout work = (LinearLayout) findViewById(R.id.work);
        LinearLayout house = (LinearLayout) findViewById(R.id.house);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView help = (TextView) findViewById(R.id.help);

        // All nine views share this activity as their listener, so onClick must tell them apart by
        // view id; adding a row needs both a listener here and a case there.
        back.setOnClickListener(this);
        help.setOnClickListener(this);
        idcard.setOnClickListener(this);
        mobile.setOnClickListener(this);
        alipay.setOnClickListener(this);
        weixin.setOnClickListener(this);
        study.setOnClickListener(this);
        work.setOnClickListener(this);
        house.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService receives matching onResume and onPause calls that follow this activity's
        // lifecycle.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Each case maps one view id to one action. Ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.help:
                // Helpinfo receives the string "26" under the key "help"; it is passed as a
                // String, not an int.
                Intent intent = new Intent(User.this,Helpinfo.class);
                intent.putExtra("help","26");
                startActivity(intent);
                break;

            case R.id.idcard:
                // Row intents use the clicked view's context, which is this activity, so they
                // behave the same as User.this.
                Intent intent1 = new Intent(v.getContext(), Idcard.class);
                startActivity(intent1);
                break;

            case R.id.mobile:
                Intent intent2 = new Intent(v.getContext(), Mobile.class);
                startActivity(intent2);
                break;

            case R.id.alipay:
                // The alipay row opens Huabei, not an activity named after the row.
                Intent intent3 = new Intent(v.getContext(), Huabei.class);
                startActivity(intent3);
                break;

            case R.id.weixin:
                Intent intent4 = new Intent(v.getContext(), Weixin.class);
                startActivity(intent4);
                break;

            case R.id.study:
                Intent intent5 = new Intent(v.getContext(), Study.class);
                startActivity(intent5);
                break;

            case R.id.work:
                Intent intent6 = new Intent(v.getContext(), Work.class);
                startActivity(intent6);
                break;

            case R.id.house:
                Intent intent7 = new Intent(v.getContext(), House.class);
                startActivity(intent7);
                break;

            default:
                break;
        }
    }
}
