/*
 * Shows the moneyu layout with two exits that end differently. Back just closes the screen. Submit
 * opens Idcard and closes this screen with RESULT_OK, so a caller waiting for a result can tell
 * the two apart.
 */
package com.telvorix.zuji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

//尚未实名认证
public class Moneyu extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneyu);
        TextView submit = (TextView) findViewById(R.id.submit);
        ImageView back = (ImageView) findViewById(R.id.back);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the StatService.onPause call below, so the statistics service sees when this
        // page is in the foreground.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Idcard is started before finish(). Leaving by back or by the system key keeps
                // the default RESULT_CANCELED.
                startActivity(new Intent(this, Idcard.class));
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
