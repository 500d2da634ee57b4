/*
 * Shows the friendok layout and closes itself when either its back or its submit view is tapped.
 * StatService is told of each resume and pause.
 */
package com.telvorix.zuji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.mobstat.StatService;

//关注或取消关注成功页面，返回或点击完成即关闭
public class Friendok extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendok);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // Both views share this listener, so no id check is needed and any click finishes.
        finish();
    }
}
