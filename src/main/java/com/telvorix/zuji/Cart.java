/*
 * Shows a rental order for one phone configuration handed over by the calling screen, lets the
 * user pick a shipping address and an installment payment method, and submits the order to the
 * server. onCreate reads the stored user id, copies the intent extras into fields, and picks the
 * price and per-period rent from the storage string and the clas value; it then starts a
 * background fetch of the user's saved address. The address views are filled either by that fetch
 * or by the result of the address screen, and the payment choice is written into Payok by the
 * bottom dialog built in setDialog. Submitting needs an address id on screen, a payment choice and
 * the ticked agreement checkbox, and a reply of exactly "ok" opens the confirmation screen.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick serves both the page's address, pay and submit rows and the buttons inside the
 * payment dialog, telling them apart by view id.
 */
public class Cart extends AppCompatActivity implements View.OnClickListener{

    private CheckBox checkbox;
    private Loading loading;
    private SharedPreferences sp;
    private String web, loog, clas, uid, model, store, color, taste, pic, rent, price32, price64, price128, price256, price512;
    private String prices32, prices64, prices128, prices256, prices512, rents32, rents64, rents128, rents256, rents512;
    /**
     * Per-period rent for each storage size, used when clas is anything other than "2".
     */
    private String rent32, rent64, rent128, rent256, rent512;
    /**
     * Id stays null until the address fetch or the address screen looks it up, which the submit
     * check relies on; Payok holds the chosen payment label that is sent with the order.
     */
    private TextView Price, Rent, Payok, Id, Name, Phone, Province, City, Road;
    /**
     * mid is sent as order_mobile; price starts from the "price" extra and is replaced when store
     * matches a known size, and this final value is sent as mobile_price.
     */
    private int mid, price, rent1, rent2, rent3;
    /**
     * Set only in setDialog, so it holds the layout of the most recently opened payment dialog.
     */
    private LinearLayout root;
    /**
     * Rebuilt on every tap of the pay row; each dialog button dismisses the current instance.
     */
    private Dialog dialog;
    private RadioGroup group;
    private InputDialog inputdialog;
    private ProgressBar progressbar;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);

        web = "http://www.phone-rental.example/app/";
        // 从SharedPreferences获取用户名密码
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // An empty default means no logged-in user, which sends the user to the login screen
        // below.
        uid = sp.getString("userid", "");
        sp.getString("username", "");
        sp.getString("password", "");
        if (uid==null||uid.length()<=0) {
            Intent intent = new Intent(Cart.this, Login.class);
            startActivity(intent);
            finish();
        }

        LinearLayout address = (LinearLayout) findViewById(R.id.address);
        LinearLayout pay = (LinearLayout) findViewById(R.id.pay);
        Button submi = (Button) findViewById(R.id.submit);
        Payok = (TextView) findViewById(R.id.payok);
        Price = (TextView) findViewById(R.id.price);
        Rent = (TextView) findViewById(R.id.rent);
        checkbox = (CheckBox) findViewById(R.id.checkbox);

        address.setOnClickListener(this);
        pay.setOnClickListener(this);
        submi.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        // Bundle.getInt returns 0 when the "id" extra is absent.
        mid = bd.getInt("id");
        pic = bd.getString("pic");
        model = bd.getString("model");
        clas = bd.getString("clas");
        loog = bd.getString("loog");
        color = bd.getString("color");
        store = bd.getString("store");
        taste = bd.getString("taste");
        // Kept only when store matches none of the five sizes below; the same holds for the
        // generic rent text set just after.
        price = bd.getInt("price");
        rent = bd.getString("rent");
        price32 = bd.getString("price32");
        price64 = bd.getString("price64");
        price128 = bd.getString("price128");
        price256 = bd.getString("price256");
        price512 = bd.getString("price512");
        prices32 = bd.getString("prices32");
        prices64 = bd.getString("prices64");
        prices128 = bd.getString("prices128");
        prices256 = bd.getString("prices256");
        prices512 = bd.getString("prices512");
        rent32 = bd.getString("rent32");
        rent64 = bd.getString("rent64");
        rent128 = bd.getString("rent128");
        rent256 = bd.getString("rent256");
        rent512 = bd.getString("rent512");
        rents32 = bd.getString("rents32");
        rents64 = bd.getString("rents64");
        rents128 = bd.getString("rents128");
        rents256 = bd.getString("rents256");
        rents512 = bd.getString("rents512");

        Price.setText("¥ "+rent+".00");
        Rent.setText("每期：¥ "+rent+".00");
        // Matching is exact and includes the leading space, so store must read " 32G", not "32G".
        // The chosen price extra must hold a whole number for Integer.parseInt to succeed.
        // Example: store " 64G" with clas "1" gives price = parseInt(price64), and the labels show
        // rent64 followed by ".00".
        if (store.equals(" 32G")) {
            if (clas.equals("2")) {
                price = Integer.parseInt(prices32);
                Price.setText("¥"+rents32+".00");
                Rent.setText("每期：¥ "+rents32+".00");
            } else {
                price = Integer.parseInt(price32);
                Price.setText("¥"+rent32+".00");
                Rent.setText("每期：¥ "+rent32+".00");
            }
        }
        if (store.equals(" 64G")) {
            if (clas.equals("2")) {
                price = Integer.parseInt(prices64);
                Price.setText("¥"+rents64+".00");
                Rent.setText("每期：¥ "+rents64+".00");
            } else {
                price = Integer.parseInt(price64);
                Price.setText("¥"+rent64+".00");
                Rent.setText("每期：¥ "+rent64+".00");
            }
        }
        if (store.equals(" 128G")) {
            if (clas.equals("2")) {
                price = Integer.parseInt(prices128);
                Price.setText("¥"+rents128+".00");
                Rent.setText("每期：¥ "+rents128+".00");
            } else {
                price = Integer.parseInt(price128);
                Price.setText("¥"+rent128+".00");
                Rent.setText("每期：¥ "+rent128+".00");
            }
        }
        if (store.equals(" 256G")) {
            if (clas.equals("2")) {
                price = Integer.parseInt(prices256);
                Price.setText("¥"+rents256+".00");
                Rent.setText("每期：¥ "+rents256+".00");
            } else {
                price = Integer.parseInt(price256);
                Price.setText("¥"+rent256+".00");
                Rent.setText("每期：¥ "+rent256+".00");
            }
        }
        if (store.equals(" 512G")) {
            if (clas.equals("2")) {
                price = Integer.parseInt(prices512);
                Price.setText("¥"+rents512+".00");
                Rent.setText("每期：¥ "+rents512+".00");
            } else {
                price = Integer.parseInt(price512);
                Price.setText("¥"+rent512+".00");
                Rent.setText("每期：¥ "+rent512+".00");
            }
        }

        ImageView Pic = (ImageView) findViewById(R.id.pic);
        TextView Model = (TextView) findViewById(R.id.model);
        TextView Goods = (TextView) findViewById(R.id.goods);
        TextView Date = (TextView) findViewById(R.id.date);

        Model.setText(model);
        // Taste, color and store are joined without separators, so any spacing comes from the
        // values themselves, such as the leading space in store.
        Goods.setText("规格："+taste+color+store);
        Date.setText(loog+"期");
        // Picasso loads the image in the background and sets it on the view when ready.
        Picasso.with(this).load(pic).into(Pic);

        // 跳转
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called last so the address views it fills already belong to the inflated layout.
        sendRequestWithOKHttp();
    }

    /**
     * Shows the loading dialog and then fetches the user's saved address on a new thread, because
     * OkHttp's execute() blocks; every view change is posted back with runOnUiThread since views
     * may only be touched on the main thread.
     */
    private void sendRequestWithOKHttp() {
        loading = Loading.showDialog(this);
        loading.show();
        // 开启线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"addres.aspx?user_id="+uid).build();
                    Response response = client.newCall(request).execute();
                    final String responseData = response.body().string();
                    // An empty body means no saved address: the views are cleared, which leaves Id
                    // text empty so submit asks the user to choose an address.
                    if(responseData.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Id = (TextView) findViewById(R.id.id);
                                Name = (TextView) findViewById(R.id.name);
                                Phone = (TextView) findViewById(R.id.phone);
                                Province = (TextView) findViewById(R.id.province);
                                City = (TextView) findViewById(R.id.city);
                                Road = (TextView) findViewById(R.id.road);
                                Id.setText("");
                                Name.setText("暂无收货信息");
                                Phone.setText("");
                                Province.setText("");
                                City.setText("");
                                Road.setText("");
                                loading.dismiss();
                            }
                        });
                    } else {
                        // Parsing still runs on the worker thread; it posts its own UI updates.
                        parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or read failure is handed to Loading.fail together with the
                    // dialog being shown.
                    Loading.fail(Cart.this, loading);
                }
            }
        }).start();
    }
    /**
     * Reads a JSON array of address objects and posts one UI update per element; each update
     * overwrites the same views, so with two elements the second address is the one left on
     * screen. Trailing spaces are added to name, province and city so the side-by-side fields read
     * as separate words.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws JSONException when a key is missing, which falls to the catch
                // below and reports failure.
                final String id = jsonObject.getString("address_id");
                final String name = jsonObject.getString("address_name");
                final String phone = jsonObject.getString("address_phone");
                final String province = jsonObject.getString("address_province");
                final String city = jsonObject.getString("address_city");
                final String road = jsonObject.getString("address_road");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Id = (TextView) findViewById(R.id.id);
                        Name = (TextView) findViewById(R.id.name);
                        Phone = (TextView) findViewById(R.id.phone);
                        Province = (TextView) findViewById(R.id.province);
                        City = (TextView) findViewById(R.id.city);
                        Road = (TextView) findViewById(R.id.road);
                        Id.setText(id);
                        Name.setText(name+" ");
                        Phone.setText(phone);
                        Province.setText(province+" ");
                        City.setText(city+" ");
                        Road.setText(road);
                        loading.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Loading.fail(Cart.this, loading);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode==RESULT_OK) {
                    String aid = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    String phone = data.getStringExtra("phone");
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String road = data.getStringExtra("road");

                    // Filled in the same format as the server fetch, so submit reads the chosen
                    // address id from Id either way.
                    Id = (TextView) findViewById(R.id.id);
                    Name = (TextView) findViewById(R.id.name);
                    Phone = (TextView) findViewById(R.id.phone);
                    Province = (TextView) findViewById(R.id.province);
                    City = (TextView) findViewById(R.id.city);
                    Road = (TextView) findViewById(R.id.road);
                    Id.setText(aid);
                    Name.setText(name+" ");
                    Phone.setText(phone);
                    Province.setText(province+" ");
                    City.setText(city+" ");
                    Road.setText(road);
                }
                break;
            default:
        }
    }

    //百度统计
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics service can time each visit to this
        // screen.
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        loading.dismiss();//离开页面时关闭提示框
    }

    /**
     * Depends on root, which is only set once setDialog has run.
     */
    private void setSelected() {
        (root.findViewById(R.id.alipay)).setSelected(false);
        (root.findViewById(R.id.fenqile)).setSelected(false);
    }

    public void onClick(View v){
        switch(v.getId()) {
            case R.id.address:
                Intent intent = new Intent(Cart.this,Addres.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.pay:
                setDialog();
                break;
            case R.id.submit:
                // Id is null before any address has been loaded and has empty text when the server
                // returned none.
                if (Id == null || Id.getText().equals("")) {
                    Toast.makeText(this, "请选择收货信息", Toast.LENGTH_SHORT).show();
                } else if (Payok.getText().equals("请选择")) {
                    Toast.makeText(this, "请选择分期支付", Toast.LENGTH_SHORT).show();
                } else if (checkbox.isChecked()) {
                    loading = Loading.showDialog(this);
                    loading.show();
                    // 开启线程来发起网络请求
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OkHttpClient client = new OkHttpClient();
                                // The order goes out as a GET with query parameters: the payment
                                // label, phone id, period count, model, clas, the storage-adjusted
                                // price and the shown address id.
                                Request request = new Request.Builder()
                                        .url( web+"cartok.aspx?user_id="+uid+"&order_pay="+Payok.getText()+"&order_mobile="+mid+"&order_long="+loog+
                                                "&mobile_model="+model+"&mobile_class="+clas+"&mobile_price="+price+"&order_address="+Id.getText() )
                                        .build();
                                Response response = client.newCall(request).execute();
                                String responseData = response.body().string();
                                // Called from the worker thread; showResponse moves the result
                                // handling onto the main thread.
                                showResponse(responseData);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Loading.fail(Cart.this, loading);
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(this, "请确认同意订单信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.alipay:
                // Each payment option writes its label into Payok, which both clears the
                // placeholder check in submit and becomes the order_pay value.
                Payok.setText("花呗分期");
                dialog.dismiss();
                break;
            case R.id.weixin:
                Payok.setText("微信付");
                dialog.dismiss();
                break;
            case R.id.zufenqi:
                Payok.setText("租分期");
                dialog.dismiss();
                break;
            // The confirm and close buttons only dismiss, keeping whatever label Payok already
            // shows.
            case R.id.paysubmit:
                dialog.dismiss();
                break;
            case R.id.close:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Only an exact "ok" body counts as success; any other text, including "ok" with surrounding
     * whitespace, shows the failure toast. On success this screen finishes after opening the
     * confirmation screen, so Back does not return to the submitted cart.
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("ok")) {
                    loading.dismiss();
                    Intent intent = new Intent(Cart.this,Cartok.class);
                    startActivity(intent);
                    finish();
                } else {
                    loading.dismiss();
                    Toast.makeText(Cart.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 设置Dialog对象
    private void setDialog() {
        // A new dialog and layout are made on each call, and the listeners are rebound to this
        // activity so its onClick handles the option buttons.
        dialog = new Dialog(this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cartmenu, null);
        root.findViewById(R.id.alipay).setOnClickListener(this);
        root.findViewById(R.id.weixin).setOnClickListener(this);
        root.findViewById(R.id.zufenqi).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);
        root.findViewById(R.id.paysubmit).setOnClickListener(this);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity plus a width equal to the screen's pixel width makes the dialog a
        // full-width sheet along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  /*获取对话框当前的参数值*/
        lp.x = 0;      /*新位置X坐标*/
        lp.y = 0;      /*新位置Y坐标*/
        lp.width = getResources().getDisplayMetrics().widthPixels;       /*宽度*/
        // A measure spec of 0 means UNSPECIFIED with size 0, so the layout reports its natural
        // content height, which is then used as the window height.
        root.measure(0, 0); /*高度*/
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f;       /*透明度*/
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
