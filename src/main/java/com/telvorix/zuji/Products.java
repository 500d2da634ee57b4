/*
 * Shows one product passed in through the Intent extras (id, price, rent, name, image). It fills a
 * four-page banner and fetches an order text and an HTML description from the server. Tapping list
 * or cart fetches the product's options and builds a bottom dialog with up to six flavor choices
 * plus single store and period choices. Each choice writes into the Taste, Color, Store and
 * Network text views. Submitting from the dialog checks that those views are filled and requires a
 * stored user id, then calls carts.aspx; on "ok" it opens Carts with the chosen product. Network
 * calls run on background threads, and runOnUiThread callbacks update the views.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Products extends AppCompatActivity implements View.OnClickListener {
    private BannerView bannerView;
    private ImageView iv1, iv2, iv3, iv4;
    /**
     * price starts as the Intent value but is overwritten by mobile_price in phoneJSON; the later
     * value is the one passed to Carts. uid is read only at submit time.
     */
    private String web, uid, price, rent, name, image, order, taste1, taste2, taste3, taste4, taste5, taste6;
    private int mid;
    private WebSettings mWebSetting;
    private ProgressDialog progressdialog;
    private WebView webview;
    private ViewPagerAdapter mAdapter;
    private SharedPreferences sp;
    /**
     * Model first points at the page's model view and is reassigned to the dialog's model view in
     * DialogList. t1–t6, s1, n1 and Pric exist only after a dialog has been built.
     */
    private TextView Model, Order, Price, Rent, Taste, Color, Store, Network, t1, t2, t3, t4, t5, t6, s1, n1, Pric;
    private Dialog dialog;
    private Loading loading;
    private ImageView Pic;
    /**
     * root is the inflated dialog layout. Every dialog-option click uses it to find and mark
     * views, so it must be set by DialogList before those clicks can happen.
     */
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        web = "http://www.shop.example/app/";
        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        // The caller must put extras on the Intent. id is read with getInt, which yields 0 when
        // the key is absent; that value then goes into every request URL.
        mid = bd.getInt("id");
        price = bd.getString("price");
        rent = bd.getString("rent");
        name = bd.getString("name");
        image = bd.getString("image");
        bannerView = (BannerView) findViewById(R.id.bannes);
        // Inflated with attachToRoot false, so the pages are not added to bannerView directly;
        // they reach it through the adapter below.
        iv1 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView, false);
        iv2 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView, false);
        iv3 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView, false);
        iv4 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView, false);
        List<ImageView> mViews = new ArrayList<>();
        mViews.add(iv1);
        mViews.add(iv2);
        mViews.add(iv3);
        mViews.add(iv4);
        // All four pages go to the adapter with a listener that does nothing.
        mAdapter = new ViewPagerAdapter(mViews, new OnPageClickListener() {
            @Override
            public void onPageClick(View v, int position) {
                // Banner pages have no click action.
            }
        });
        bannerView.setAdapter(mAdapter);
        // Picasso loads the same image URL into all four pages, so the banner cycles one picture.
        Picasso.with(this).load(image).into(iv1);
        Picasso.with(this).load(image).into(iv2);
        Picasso.with(this).load(image).into(iv3);
        Picasso.with(this).load(image).into(iv4);
        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        ImageView server = (ImageView) findViewById(R.id.server);
        Button ask = (Button) findViewById(R.id.ask);
        Button cart = (Button) findViewById(R.id.cart);
        list.setOnClickListener(this);
        server.setOnClickListener(this);
        ask.setOnClickListener(this);
        cart.setOnClickListener(this);
        Model = (TextView) findViewById(R.id.model);
        Order = (TextView) findViewById(R.id.order);
        Price = (TextView) findViewById(R.id.price);
        Rent = (TextView) findViewById(R.id.rent);
        Model.setText(name);
        // ".00" is always appended: price "1999" shows "¥ 1999.00". A value that already has
        // decimals would show two fractional parts.
        Price.setText("¥ " + price + ".00");
        Rent.setText("¥ " + rent + ".00");
        webview = (WebView) findViewById(R.id.webview);
        mWebSetting = webview.getSettings();
        mWebSetting.setBlockNetworkImage(false);//是否显示网页中的图像
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21. ALWAYS_ALLOW lets the description load http
        // resources regardless of the page's origin.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        Taste = (TextView) findViewById(R.id.taste);
        Color = (TextView) findViewById(R.id.color);
        Store = (TextView) findViewById(R.id.store);
        Network = (TextView) findViewById(R.id.network);
        TextView Title = (TextView) findViewById(R.id.title);
        Title.setText(name);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both requests start together and finish in any order. Only sendPhone shows and dismisses
        // a loading dialog.
        sendOrder();
        sendPhone();
    }

    /**
     * Fetches the product description HTML for mid and hands the raw body to showPhone. Errors are
     * logged and reported through Loading.fail.
     */
    private void sendPhone() {
        loading = Loading.showDialog(Products.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "phone.aspx?mobile_id=" + mid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    showPhone(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Products.this, loading);
                }
            }
        }).start();
    }

    private void showPhone(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The injected style makes every image fill the WebView width with proportional
                // height and sets a large base font and line height for the text.
                String css = "<style type=\"text/css\"> img {width:100%;height:auto;}body {margin:0px;font-size:40px;line-height:80px;}</style>";
                String html = "<html><header>" + css + "</header>" + response + "</html>";
                // The server's fragment is wrapped in html tags and loaded with a null base URL as
                // UTF-8 text/html.
                webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                loading.dismiss();
            }
        });
    }

    /**
     * Fetches the order text for mid. Failures are only logged, so Order keeps whatever text the
     * layout gave it.
     */
    private void sendOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "phoneo.aspx?mobile_id=" + mid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    showOrder(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showOrder(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The response body is shown as-is, without parsing.
                Order.setText(response);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Shared by the list and cart buttons. Each successful call fetches the option list and builds
     * a new dialog through phoneJSON, replacing the previous dialog and root.
     */
    private void phone() {
        loading = Loading.showDialog(Products.this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web + "phones.aspx?mobile_id=" + mid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    phoneJSON(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Products.this, loading);
                }
            }
        }).start();
    }

    /**
     * Expects a JSON array of option objects. Each element posts its own runnable, and each
     * runnable builds a dialog. The taste fields are read when the runnable runs, so they hold
     * whichever element was parsed last by then.
     */
    private void phoneJSON(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                taste1 = jsonObject.getString("mobile_taste1");
                taste2 = jsonObject.getString("mobile_taste2");
                taste3 = jsonObject.getString("mobile_taste3");
                taste4 = jsonObject.getString("mobile_taste4");
                taste5 = jsonObject.getString("mobile_taste5");
                taste6 = jsonObject.getString("mobile_taste6");
                // Replaces the Intent price. Both the dialog price and the price sent to Carts use
                // this server value.
                price = jsonObject.getString("mobile_price");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // DialogList must run first: it creates root and assigns t1–t6, which the
                        // lines below write to.
                        DialogList();
                        // Only non-empty flavors get text and are made visible. For example,
                        // taste1="A" and taste2="" sets and shows t1 only, leaving t2 at the
                        // layout's visibility.
                        if (!taste1.equals("")) {
                            t1.setText(taste1);
                            t1.setVisibility(View.VISIBLE);
                        }
                        if (!taste2.equals("")) {
                            t2.setText(taste2);
                            t2.setVisibility(View.VISIBLE);
                        }
                        if (!taste3.equals("")) {
                            t3.setText(taste3);
                            t3.setVisibility(View.VISIBLE);
                        }
                        if (!taste4.equals("")) {
                            t4.setText(taste4);
                            t4.setVisibility(View.VISIBLE);
                        }
                        if (!taste5.equals("")) {
                            t5.setText(taste5);
                            t5.setVisibility(View.VISIBLE);
                        }
                        if (!taste6.equals("")) {
                            t6.setText(taste6);
                            t6.setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all six flavor views so the caller can mark exactly one, giving single selection
     * among flavors.
     */
    private void setSelected() {
        root.findViewById(R.id.t1).setSelected(false);
        root.findViewById(R.id.t2).setSelected(false);
        root.findViewById(R.id.t3).setSelected(false);
        root.findViewById(R.id.t4).setSelected(false);
        root.findViewById(R.id.t5).setSelected(false);
        root.findViewById(R.id.t6).setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // Dialog ids (s1, n1, closed, t1–t6, submitplan) reach this method only after DialogList
        // has registered this activity as their listener.
        switch (view.getId()) {
            // s1 and n1 are the only store and period options. Tapping one fills Store or Network
            // with a fixed label, which the submit check requires.
            case R.id.s1:
                root.findViewById(R.id.s1).setSelected(true);
                Store.setText("标配");
                break;
            case R.id.n1:
                root.findViewById(R.id.n1).setSelected(true);
                Network.setText("1期");
                break;
            // list and cart both open the option dialog through phone(); neither adds to the cart
            // directly.
            case R.id.list:
                phone();
                break;
            case R.id.cart:
                phone();
                break;
            case R.id.closed:
                dialog.dismiss();
                break;
            case R.id.ask:
                Intent ask = new Intent(view.getContext(), Server.class);
                startActivity(ask);
                break;
            case R.id.server:
                Intent server = new Intent(view.getContext(), Server.class);
                startActivity(server);
                break;
            // Taste gets the flavor name, while Color gets the option's position "1" to "6". That
            // position is what carts.aspx receives as cart_taste.
            case R.id.t1:
                setSelected();
                root.findViewById(R.id.t1).setSelected(true);
                Taste.setText(taste1);
                Color.setText("1");
                break;
            case R.id.t2:
                setSelected();
                root.findViewById(R.id.t2).setSelected(true);
                Taste.setText(taste2);
                Color.setText("2");
                break;
            case R.id.t3:
                setSelected();
                root.findViewById(R.id.t3).setSelected(true);
                Taste.setText(taste3);
                Color.setText("3");
                break;
            case R.id.t4:
                setSelected();
                root.findViewById(R.id.t4).setSelected(true);
                Taste.setText(taste4);
                Color.setText("4");
                break;
            case R.id.t5:
                setSelected();
                root.findViewById(R.id.t5).setSelected(true);
                Taste.setText(taste5);
                Color.setText("5");
                break;
            case R.id.t6:
                setSelected();
                root.findViewById(R.id.t6).setSelected(true);
                Taste.setText(taste6);
                Color.setText("6");
                break;
            // The checks run in order: Color, then Store, then Network. Only the first empty one
            // is reported, so a user missing all three sees only the flavor prompt.
            case R.id.submitplan:
                if (Color.getText().equals("")) {
                    Toast.makeText(Products.this, "请选择商品口味", Toast.LENGTH_SHORT).show();
                } else if (Store.getText().equals("")) {
                    Toast.makeText(Products.this, "请选择商品重量", Toast.LENGTH_SHORT).show();
                } else if (Network.getText().equals("")) {
                    Toast.makeText(Products.this, "请选择商品期数", Toast.LENGTH_SHORT).show();
                } else {
                    // Preferences are read again at submit time, so a login made after the page
                    // opened is picked up.
                    sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                    uid = sp.getString("userid", "");
                    sp.getString("username", "");
                    sp.getString("password", "");
                    // With no stored id, Login is opened and the dialog stays as it was, so the
                    // user can submit again on return.
                    if (uid == null || uid.length() <= 0) {
                        startActivity(new Intent(this, Login.class));
                    } else {
                        loading = Loading.showDialog(Products.this);
                        loading.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .url(web + "carts.aspx?user_id=" + uid + "&mobile_id=" + mid + "&cart_taste=" + Color.getText())
                                            .build();
                                    Response response = client.newCall(request).execute();
                                    String responseData = response.body().string();
                                    // showresponse does its own hop to the main thread.
                                    showresponse(responseData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Loading.fail(Products.this, loading);
                                }
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    /**
     * Only an exact "ok" closes both the loading and option dialogs and opens Carts. Carts
     * receives the id, image, name, server price, flavor name and flavor position. Any other body
     * shows a fixed failure toast and keeps the dialog open.
     */
    private void showresponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("ok")) {
                    loading.dismiss();
                    dialog.dismiss();
                    Intent intent = new Intent(Products.this, Carts.class);
                    Bundle bd = new Bundle();
                    bd.putInt("id", mid);
                    bd.putString("pic", image);
                    bd.putString("model", name);
                    bd.putString("price", price);
                    bd.putString("taste", Taste.getText().toString());
                    bd.putString("color", Color.getText().toString());
                    intent.putExtras(bd);
                    startActivity(intent);
                } else {
                    loading.dismiss();
                    Toast.makeText(Products.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a new bottom dialog on every call and reassigns root, Model, Pric and all option
     * views to the new layout. Earlier dialogs' view references are dropped. Every option and the
     * close and submit buttons send their clicks to this activity's onClick.
     */
    private void DialogList() {
        dialog = new Dialog(Products.this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(Products.this).inflate(R.layout.productsmenu, null);
        Pic = (ImageView) root.findViewById(R.id.pic);
        Picasso.with(this).load(image).into(Pic);
        Model = (TextView) root.findViewById(R.id.model);
        Pric = (TextView) root.findViewById(R.id.pric);
        Model.setText(name);
        Pric.setText("¥ " + price + ".00");
        t1 = (TextView) root.findViewById(R.id.t1);
        t2 = (TextView) root.findViewById(R.id.t2);
        t3 = (TextView) root.findViewById(R.id.t3);
        t4 = (TextView) root.findViewById(R.id.t4);
        t5 = (TextView) root.findViewById(R.id.t5);
        t6 = (TextView) root.findViewById(R.id.t6);
        s1 = (TextView) root.findViewById(R.id.s1);
        n1 = (TextView) root.findViewById(R.id.n1);
        root.findViewById(R.id.t1).setOnClickListener(this);
        root.findViewById(R.id.t2).setOnClickListener(this);
        root.findViewById(R.id.t3).setOnClickListener(this);
        root.findViewById(R.id.t4).setOnClickListener(this);
        root.findViewById(R.id.t5).setOnClickListener(this);
        root.findViewById(R.id.t6).setOnClickListener(this);
        root.findViewById(R.id.s1).setOnClickListener(this);
        root.findViewById(R.id.n1).setOnClickListener(this);
        root.findViewById(R.id.closed).setOnClickListener(this);
        root.findViewById(R.id.submitplan).setOnClickListener(this);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The window is pinned to the bottom edge at offset 0,0 and stretched to the full screen
        // width in pixels.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) passes unspecified size specs, so the measured height is the content's
        // natural height. The window uses that height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Paired with onPause so Baidu Mobstat can record when this page is shown and hidden.
     */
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
}
