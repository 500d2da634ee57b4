/*
 * Hosts five tab fragments in one container and switches between them. All five are added in one
 * transaction under tags "f1" to "f5", and every one but the first is hidden. Switching tabs
 * therefore only hides and shows fragments, and each keeps its views and state. Each tab's
 * TextView uses its selected state as the highlight. show() keeps the visible fragment and the
 * highlighted tab in step. The gotoBrand, gotoMoney and gotoIncome methods let other code switch
 * tabs the same way.
 */
package com.telvorix.zuji;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class Main extends AppCompatActivity implements View.OnClickListener {

    private TextView tab1, tab2, tab3, tab4, tab5;
    /**
     * Created once in onCreate and reused for the activity's lifetime.
     */
    private Fragment f1, f2, f3, f4, f5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab4 = (TextView) findViewById(R.id.tab4);
        tab5 = (TextView) findViewById(R.id.tab5);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        //五个页面一起加入，按标签互相查找
        f1 = new Home();
        f2 = new Brand();
        f3 = new Money();
        f4 = new Income();
        f5 = new My();
        // Money looks these tags up and casts them to Home, Brand, Income and My, so each tag must
        // stay paired with the same fragment class.
        getFragmentManager().beginTransaction()
                .add(R.id.content, f1, "f1").add(R.id.content, f2, "f2").add(R.id.content, f3, "f3")
                .add(R.id.content, f4, "f4").add(R.id.content, f5, "f5")
                .hide(f2).hide(f3).hide(f4).hide(f5).commit();
        // Matches the highlight to f1, the only fragment left visible.
        tab1.setSelected(true);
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
        switch (v.getId()) {
            case R.id.tab1:
                show(f1, tab1);
                break;
            case R.id.tab2:
                show(f2, tab2);
                break;
            case R.id.tab3:
                show(f3, tab3);
                break;
            case R.id.tab4:
                show(f4, tab4);
                break;
            case R.id.tab5:
                show(f5, tab5);
                break;
        }
    }

    /**
     * Public entry points to switch tabs; each uses show() so the tab highlight changes with the
     * fragment.
     */
    public void gotoBrand() {
        show(f2, tab2);
    }

    public void gotoMoney() {
        show(f3, tab3);
    }

    public void gotoIncome() {
        show(f4, tab4);
    }

    /**
     * Hides all five and shows the target in a single transaction, then clears every tab and
     * selects only the given one. For example, show(f3, tab3) leaves only f3 visible and only tab3
     * highlighted.
     */
    private void show(Fragment f, TextView tab) {
        getFragmentManager().beginTransaction()
                .hide(f1).hide(f2).hide(f3).hide(f4).hide(f5).show(f).commit();
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab5.setSelected(false);
        tab.setSelected(true);
    }
}
