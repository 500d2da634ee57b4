/*
 * Settings menu screen: it needs a stored user id and sends the user to Login without one. Each
 * menu row opens its own screen. Back and logout both close it with RESULT_OK, and logout first
 * clears the stored id and password.
 */
package com.telvorix.zuji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;

public class Set extends AppCompatActivity implements View.OnClickListener{

    private String uid,name,pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.set);

		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		uid = sp.getString("userid", "");
		name = sp.getString("username", "");
		pass = sp.getString("password", "");
		// finish() does not return from onCreate, so the menu rows are still wired up before the
		// activity closes.
		if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Set.this,Login.class));
            finish();
        }

		LinearLayout user = (LinearLayout) findViewById(R.id.user);
		LinearLayout password = (LinearLayout) findViewById(R.id.password);
		LinearLayout trust = (LinearLayout) findViewById(R.id.trust);
		LinearLayout address = (LinearLayout) findViewById(R.id.address);
		LinearLayout bank = (LinearLayout) findViewById(R.id.bank);
		LinearLayout weipay = (LinearLayout) findViewById(R.id.weipay);
		LinearLayout alipay = (LinearLayout) findViewById(R.id.alipay);
		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		LinearLayout logout = (LinearLayout) findViewById(R.id.logout);
		
		user.setOnClickListener(this);
		password.setOnClickListener(this);
		trust.setOnClickListener(this);
		address.setOnClickListener(this);
		bank.setOnClickListener(this);
		weipay.setOnClickListener(this);
		alipay.setOnClickListener(this);
		about.setOnClickListener(this);
		logout.setOnClickListener(this);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

    }
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
	@Override
	public void onClick(View v) {

        // Menu rows only start other activities and leave this one open; back and logout are the
        // only cases that close it.
        switch (v.getId()) {
			case R.id.user:
            startActivity(new Intent(Set.this, User.class));
            break;
			case R.id.password:
            startActivity(new Intent(Set.this, Password.class));
            break;
			case R.id.trust:
            startActivity(new Intent(Set.this, Trust.class));
            break;
			case R.id.address:
            startActivity(new Intent(Set.this, Addres.class));
            break;
			case R.id.bank:
            startActivity(new Intent(Set.this, Bank.class));
            break;
			case R.id.weipay:
            startActivity(new Intent(Set.this, Weipay.class));
            break;
			case R.id.alipay:
            startActivity(new Intent(Set.this, Alipay.class));
            break;
			case R.id.about:
            startActivity(new Intent(Set.this, About.class));
            break;
			case R.id.back:	
			// Back and logout return the same RESULT_OK with an empty Intent, so a caller cannot
			// tell them apart by the result alone.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
			case R.id.logout:		
            // Logout empties userid and password in the same "user" preferences the activities
            // check, but keeps username; apply updates memory at once and writes to disk later, so
            // a screen opened next sees the empty id and goes to Login.
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("userid", "");
            ed.putString("password", "");
            ed.apply();
			setResult(RESULT_OK, new Intent());
			finish();
			break;
			default:
            break;
        }
    }
	
}
