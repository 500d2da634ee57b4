/*
 * A fragment that shows the signed-in user's income figures, a four-page image banner and an
 * unread-message dot, reloading them on creation, on pull-to-refresh and after a login.
 * onCreateView builds the banner pages and click listeners, then calls network(), which calls
 * login() only when the network status is 1 or 2. login() reads the saved user id from the "user"
 * preferences. With an id it starts three background threads (message flag, banner images, income
 * figures), and each posts its result to the UI thread through the hosting activity. Without an id
 * it fetches only the banner and shows zero values. Taps without a saved id open Login for request
 * code 1, and a RESULT_OK reply reloads this fragment and its sibling fragments.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Income extends Fragment {

    private View view;
    private RefreshLayout refreshLayout;
    private LinearLayout enj, sha, acc;
    private ImageView message, iv1, iv2, iv3, iv4;
    private TextView msg, income, sign, signs, cash, account;
    /**
     * web is the base prefix for every request URL. uid, name and pass are reloaded from
     * preferences by each login() call. The user_* fields are written by parseJSONWith on a worker
     * thread and then read on the UI thread. adver1 and adver2 are image URLs written by
     * parseJSON.
     */
    private String web, uid, name, pass, user_income, user_sign, user_signs, user_cash, user_account, active, adver1, adver2;
    private SharedPreferences sp;
    private Loading loading;
    private BannerView bannerView;
    private ViewPagerAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.income, container, false);
        web = "http://www.rental-app.example/app/";
        bannerView = (BannerView) view.findViewById(R.id.banne);
        // The four pages are inflated from the same layout, with attachToRoot false, so bannerView
        // supplies only layout params and the adapter decides where each page is added.
        iv1 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView, false);
        iv2 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView, false);
        iv3 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView, false);
        iv4 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView, false);
        List<ImageView> mViews = new ArrayList<>();
        mViews.add(iv1);
        mViews.add(iv2);
        mViews.add(iv3);
        mViews.add(iv4);
        // The position is the page's index in mViews. Page 1 opens Active and page 2 opens
        // Incomes, while pages 0 and 3 ignore taps.
        mAdapter = new ViewPagerAdapter(mViews, new OnPageClickListener() {
            @Override
            public void onPageClick(View v, int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        startActivity(new Intent(view.getContext(), Active.class));
                        break;
                    case 2:
                        startActivity(new Intent(view.getContext(), Incomes.class));
                        break;
                    case 3:
                        break;
                }
            }
        });
        bannerView.setAdapter(mAdapter);
        message = (ImageView) view.findViewById(R.id.message);
        msg = (TextView) view.findViewById(R.id.msg);
        income = (TextView) view.findViewById(R.id.income);
        sign = (TextView) view.findViewById(R.id.sign);
        signs = (TextView) view.findViewById(R.id.signs);
        cash = (TextView) view.findViewById(R.id.cash);
        account = (TextView) view.findViewById(R.id.account);
        message.setOnClickListener(new MyListener());
        LinearLayout sig = (LinearLayout) view.findViewById(R.id.sig);
        enj = (LinearLayout) view.findViewById(R.id.enj);
        sha = (LinearLayout) view.findViewById(R.id.sha);
        acc = (LinearLayout) view.findViewById(R.id.acc);
        sig.setOnClickListener(new MyListener());
        enj.setOnClickListener(new MyListener());
        sha.setOnClickListener(new MyListener());
        acc.setOnClickListener(new MyListener());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // finishRefresh runs right after network() has only started its background threads, so the
        // refresh indicator closes before the new data arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                network();
                refreshLayout.finishRefresh();
            }
        });
        // The first load runs at creation, so a returning signed-in user sees figures without
        // pulling to refresh.
        network();
        return view;
    }

    /**
     * Each handled view checks the same condition: a non-empty saved uid lets the tap through (Msg
     * for the message icon, Incomes for the four rows). Otherwise Login is started with request
     * code 1, so a successful login comes back through onActivityResult.
     */
    class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message:
                    if (uid != null && uid.length() > 0) {
                        startActivityForResult(new Intent(view.getContext(), Msg.class), 1);
                    } else {
                        startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                    }
                    break;
                case R.id.sig:
                    if (uid != null && uid.length() > 0) {
                        startActivity(new Intent(view.getContext(), Incomes.class));
                    } else {
                        startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                    }
                    break;
                case R.id.enj:
                    if (uid != null && uid.length() > 0) {
                        startActivity(new Intent(view.getContext(), Incomes.class));
                    } else {
                        startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                    }
                    break;
                case R.id.sha:
                    if (uid != null && uid.length() > 0) {
                        startActivity(new Intent(view.getContext(), Incomes.class));
                    } else {
                        startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                    }
                    break;
                case R.id.acc:
                    if (uid != null && uid.length() > 0) {
                        startActivity(new Intent(view.getContext(), Incomes.class));
                    } else {
                        startActivityForResult(new Intent(view.getContext(), Login.class), 1);
                    }
                    break;
            }
        }
    }

    /**
     * Only request code 1 with RESULT_OK is acted on. Cancelled or other results leave every
     * screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    login();
                    // The sibling fragments are looked up by the tags f1, f2, f3 and f5 and
                    // refreshed so all tabs reflect the new account. This requires all four to be
                    // added under those tags, because a lookup returning null would throw on the
                    // login() call.
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    Home fg1 = (Home) fragmentManager.findFragmentByTag("f1");
                    Brand fg2 = (Brand) fragmentManager.findFragmentByTag("f2");
                    Money fg3 = (Money) fragmentManager.findFragmentByTag("f3");
                    My fg5 = (My) fragmentManager.findFragmentByTag("f5");
                    fg1.login();
                    fg2.login();
                    fg3.login();
                    fg5.login();
                }
                break;
        }
    }

    /**
     * The status returned by Network.getNetWorkStart is compared only against 1 and 2, which both
     * lead to login(). Any other value leaves the screen as it is.
     */
    private void network() {
        int network = Network.getNetWorkStart(view.getContext());
        if (network == 1) {
            login();
        } else if (network == 2) {
            login();
        }
    }

    /**
     * login() is called from onCreateView, from refresh and from onActivityResult, so the
     * logged-out branch can set the views directly. An empty stored id counts as logged out.
     */
    public void login() {
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid", "");
        name = sp.getString("username", "");
        pass = sp.getString("password", "");
        if (uid != null && uid.length() > 0) {
            sendMsg();
            sendAdver();
            sendIncome();
        } else {
            sendAdver();
            msg.setText("");
            // These are the placeholder values shown whenever no user id is saved.
            income.setText("¥0.00");
            sign.setText("0.00");
            signs.setText("0.00");
            account.setText("0.00");
            cash.setText("额度收益0.00元，红包收益0.00元");
        }
    }

    /**
     * Only a body that is exactly "ok" shows the dot, and any other body clears it. A network or
     * read exception is only logged and leaves the dot as it was.
     */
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
                    Activity activity = getActivity();
                    // getActivity() returns null once the fragment is detached. Returning here
                    // skips the UI update when the response arrives after the user has left.
                    if (activity == null) return;
                    if (responseData.equals("ok")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg.setText("●");
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg.setText("");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendAdver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "app.aspx?id=1")
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSON(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI update runs even after a failed request. It then loads whatever adver1
                // and adver2 already hold: values from an earlier successful parse, or null if
                // none has succeeded yet.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The two images alternate across the four pages: adver2 on pages 0 and 2,
                        // adver1 on pages 1 and 3.
                        Picasso.with(view.getContext()).load(adver2).into(iv1);
                        Picasso.with(view.getContext()).load(adver1).into(iv2);
                        Picasso.with(view.getContext()).load(adver2).into(iv3);
                        Picasso.with(view.getContext()).load(adver1).into(iv4);
                    }
                });
            }
        }).start();
    }

    /**
     * A JSON array of objects is expected. Every element overwrites the same fields, so the last
     * element wins. An empty array leaves the fields unchanged. A missing key throws and stops the
     * loop, keeping any fields already assigned from that element.
     */
    private void parseJSON(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                active = jsonObject.getString("active");
                adver1 = jsonObject.getString("cash1");
                adver2 = jsonObject.getString("cash2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The income URL uses the uid read by the latest login(). The result is applied even when the
     * request failed, in which case the previous or null user_* values are shown.
     */
    private void sendIncome() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "income.aspx?user_id=" + uid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSONWith(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ".00" is appended to the raw server string, so a user_income of "25"
                        // displays as "¥25.00".
                        income.setText("¥" + user_income + ".00");
                        sign.setText(user_sign + ".00");
                        signs.setText(user_signs + ".00");
                        account.setText(user_account + ".00");
                        // The summary line uses user_cash for its first amount and user_account
                        // for its second, so the second figure matches the account field set
                        // above.
                        cash.setText("额度收益" + user_cash + ".00元，红包收益" + user_account + ".00元");
                    }
                });
            }
        }).start();
    }

    /**
     * This follows the same pattern as parseJSON: it overwrites the fields from each array element
     * in turn, and a parse error is logged with any earlier assignments kept.
     */
    private void parseJSONWith(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                user_income = jsonObject.getString("user_income");
                user_sign = jsonObject.getString("user_sign");
                user_signs = jsonObject.getString("user_signs");
                user_cash = jsonObject.getString("user_cash");
                user_account = jsonObject.getString("user_account");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
