/*
 * A tab fragment that shows the user's three money figures and a new-message dot, with
 * pull-to-refresh. network() checks the connection state and calls login(), which rereads the
 * stored user id. With an id it starts two independent requests, sendMsg and sendMy; without one
 * it resets the display. The three clickable areas send a logged-out user to Login and otherwise
 * open Msg, Sign or Plan, all with request code 1. A RESULT_OK for code 1 reloads this fragment
 * and calls login() on the Home, Brand, Income and My fragments found by Main's tags, so every tab
 * picks up the new login state.
 */
package com.telvorix.zuji;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Money extends Fragment {

    private View view;
    private RefreshLayout refreshLayout;
    private TextView msg, money, use, used;
    /**
     * The user_ fields are filled by parseJSON on a worker thread and read on the UI thread.
     */
    private String web, uid, user_money, user_use, user_used;
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.money, container, false);
        web = "http://www.rental-app.example/app/";
        msg = (TextView) view.findViewById(R.id.msg);
        money = (TextView) view.findViewById(R.id.money);
        use = (TextView) view.findViewById(R.id.use);
        used = (TextView) view.findViewById(R.id.used);
        ImageView message = (ImageView) view.findViewById(R.id.message);
        LinearLayout sign = (LinearLayout) view.findViewById(R.id.sign);
        LinearLayout plan = (LinearLayout) view.findViewById(R.id.plan);
        // One listener type serves all three views and dispatches on the clicked view's id.
        message.setOnClickListener(new MyListener());
        sign.setOnClickListener(new MyListener());
        plan.setOnClickListener(new MyListener());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                network();
                // Called right after starting the requests, so the refresh indicator closes at
                // once and the figures change later, when the threads finish.
                refreshLayout.finishRefresh();
            }
        });
        network();
        return view;
    }

    class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only login() sets uid. If network() saw neither state 1 nor 2, uid is still null and
            // any click opens Login.
            if (uid == null || uid.length() <= 0) {
                // Login is started with the same code 1, so a successful login also triggers the
                // full refresh below.
                startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                return;
            }
            switch (v.getId()) {
                case R.id.message:
                    startActivityForResult(new Intent(view.getContext(), Msg.class), 1);
                    break;
                case R.id.sign:
                    startActivityForResult(new Intent(view.getContext(), Sign.class), 1);
                    break;
                case R.id.plan:
                    startActivityForResult(new Intent(view.getContext(), Plan.class), 1);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login, Msg, Sign and Plan all use code 1, so RESULT_OK from any of them refreshes every
        // tab.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    login();
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    // The casts rely on Main's tag-to-class pairing; each of these classes must
                    // provide a public login().
                    Home fg1 = (Home) fragmentManager.findFragmentByTag("f1");
                    Brand fg2 = (Brand) fragmentManager.findFragmentByTag("f2");
                    Income fg4 = (Income) fragmentManager.findFragmentByTag("f4");
                    My fg5 = (My) fragmentManager.findFragmentByTag("f5");
                    fg1.login();
                    fg2.login();
                    fg4.login();
                    fg5.login();
                }
                break;
        }
    }

    private void network() {
        // States 1 and 2 both lead to login(); any other value skips loading, and the views keep
        // their inflated text.
        int network = Network.getNetWorkStart(view.getContext());
        if (network == 1) {
            login();
        } else if (network == 2) {
            login();
        }
    }

    public void login() {
        // Read again on every call so that an id saved by Login since the last load is seen.
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid", "");
        if (uid != null && uid.length() > 0) {
            sendMsg();
            sendMy();
        } else {
            // Clears the dot and shows zero amounts when no user is logged in.
            msg.setText("");
            money.setText("0.00");
            use.setText("0.00");
            used.setText("0.00");
        }
    }

    private void sendMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "mymsg.aspx?user_id=" + uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    final String responseData = response.body().string();
                    // getActivity() is called inside the try, so an exception from it is caught
                    // along with network errors.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply of "ok" shows the dot; any other reply clears it.
                            msg.setText(responseData.equals("ok") ? "●" : "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //我的额度
    private void sendMy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "my.aspx?user_id=" + uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSON(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the try/catch, so the texts are set even when the request or parse
                // failed, using whatever the fields hold then.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ".00" is appended to the server's value, so "300" is shown as "300.00".
                        money.setText(user_money + ".00");
                        use.setText(user_use + ".00");
                        used.setText(user_used + ".00");
                    }
                });
            }
        }).start();
    }

    /**
     * Expects an array of objects with user_money, user_use and user_used. Each element overwrites
     * the fields, so the last one wins. A missing key throws and keeps the values already
     * assigned.
     */
    private void parseJSON(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                user_money = jsonObject.getString("user_money");
                user_use = jsonObject.getString("user_use");
                user_used = jsonObject.getString("user_used");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
