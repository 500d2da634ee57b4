/*
 * Shows one rental phone's detail page and lets the user choose color, storage and network options
 * and add the phone to a cart. onCreate fills the header from the launching intent's extras. It
 * then starts a background OkHttp request whose HTML body is rendered in the WebView. Tapping the
 * list or cart button first builds the bottom option dialog (DialogList) and then fetches the
 * model's option JSON (phone), whose UI step fills that dialog's radio groups, so the dialog must
 * exist first. Submitting checks the three selection TextViews, requires a stored user id, sends
 * the choices to the cart endpoint and opens Cart only when the reply is exactly "ok".
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RadioButton;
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
 * Acts as the click listener for the page buttons and for the dialog's close and submit buttons,
 * dispatching by view id in onClick.
 */
public class Phone extends AppCompatActivity implements View.OnClickListener{

    private ProgressDialog progressdialog;

    /**
     * Options block inside the dialog; DialogList sets it and phoneJSON makes it visible once the
     * radio buttons are added.
     */
    private LinearLayout linear;
    private RadioButton radio1,radio2;
    private ImageView imageview,Pic;
    /**
     * Model starts as the page's model TextView and is rebound by DialogList to the dialog's one;
     * Pric and Ren are the dialog's price and rent labels, which change with the chosen capacity.
     */
    private TextView Model,Price,Rental,Rent,Pric,Ren;
    /**
     * Hold the current color, storage and network choices; an empty text means nothing is chosen
     * yet, which submitplan checks before sending.
     */
    private TextView Color,Store,Network;
    /**
     * rent arrives as a string in the extras and is shown unchanged with a ".00" suffix; uid is
     * read from preferences only at submit time.
     */
    private String name,image,uid,rent;
    /**
     * Raw color flags from the option JSON; the value "0" means that color is not offered.
     */
    private String color1,color2,color3,color4,color5,color6;
    /**
     * Per-capacity prices as strings; "0" means the size is not offered, otherwise the string must
     * parse as an int for the rent calculation.
     */
    private String price32,price64,price128,price256,price512;
    /**
     * mid is the phone id placed in every request URL; rent32 to rent512 are monthly rents derived
     * in phoneJSON.
     */
    private int mid,price,rent32,rent64,rent128,rent256,rent512;
    /**
     * Last element parsed from the option array, read later in showresponse for extra keys passed
     * on to Cart.
     */
    private JSONObject phones;

    private SharedPreferences sp;
    /**
     * dialog and root are rebuilt on each DialogList call; root also supplies the context for the
     * generated radio buttons and the view they are looked up in.
     */
    private Dialog dialog;
    private LinearLayout root;
    /**
     * group1 holds colors, group2 storage sizes and group3 network versions; only group1 and
     * group2 get buttons added in this class.
     */
    private RadioGroup group1,group2,group3;

    //加载
    private Loading loading;

    /**
     * Reads id, price, rent, name and image from the extras, fills the page header and configures
     * the WebView before starting the detail request, because that request's result is loaded into
     * the WebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone);

        LinearLayout list = (LinearLayout)findViewById(R.id.list);
        ImageView server = (ImageView)findViewById(R.id.server);
        Button ask = (Button)findViewById(R.id.ask);
        Button cart = (Button)findViewById(R.id.cart);

        list.setOnClickListener(this);
        server.setOnClickListener(this);
        ask.setOnClickListener(this);
        cart.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        // Bundle.getInt returns 0 for an absent key, so a missing id leads to requests for
        // mobile_id=0.
        mid = bd.getInt("id");
        price = bd.getInt("price");
        rent = bd.getString("rent");
        name = bd.getString("name");
        image = bd.getString("image");

        Model = (TextView)findViewById(R.id.model);
        Price = (TextView)findViewById(R.id.price);
        Rent = (TextView)findViewById(R.id.rent);
        Rental = (TextView)findViewById(R.id.rental);
        imageview = (ImageView)findViewById(R.id.imageview);

        Model.setText(name);
        // Formatted as "市场价：¥ <price>.00", so 4999 shows as "¥ 4999.00"; the int is shown as a
        // whole amount.
        Price.setText("市场价："+"\u00A5 " +price + ".00" );
        Rent.setText("\u00A5 " + rent + ".00" );
        Rental.setText("\u00A5 " + rent + ".00" );
        // Picasso loads the image URL asynchronously into the view.
        Picasso.with(this).load(image).into(imageview);

        webview = (WebView) findViewById(R.id.webview);
        mWebSetting = webview.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width; the style block added
        // in showResponse also scales images to full width.
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);

        Color = (TextView)findViewById(R.id.color);
        Store = (TextView)findViewById(R.id.store);
        Network = (TextView)findViewById(R.id.network);

        TextView Title = (TextView)findViewById(R.id.title);
        Title.setText(name);

        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendRequestWithOKHttp();
    }

    //请求网络加载图文详情
    private WebView webview;
    private WebSettings mWebSetting;
    /**
     * Fetches the model's HTML detail on a new thread, since execute() blocks, then hands the body
     * to showResponse to render on the UI thread; any exception, including a network failure, is
     * passed to Loading.fail together with the dialog shown here.
     */
    private void sendRequestWithOKHttp(){
        //加载对话框
        loading = Loading.showDialog(this);
        loading.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("http://www.phone-rental.example/app/phone.aspx?mobile_id="+mid)
                            .build();
                    Response response = client.newCall(request).execute();
                    // string() reads the whole body; whatever body comes back is passed on as HTML
                    // without a status check.
                    String responseData = response.body().string();
                    showResponse(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                    Loading.fail(Phone.this, loading);
                }
            }
        }).start();
    }

    /**
     * WebView calls must run on the UI thread, so both the rendering and the dismissal of the
     * loading dialog are posted there.
     */
    private void showResponse(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String css = "<style type=\"text/css\"> img {width:100%;height:auto;}body {margin:0px;}</style>";
                // Wraps the fetched fragment in a minimal html document with the style block in
                // front; because the base URL is null, relative links in the fragment do not
                // resolve against the server.
                String html = "<html><header>" + css + "</header>" + response + "</html>";
                webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                loading.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    //Json一个一个解析数据的对象--phone_dialog
    private void phone(){
        //加载对话框
        loading = Loading.showDialog(this);
        loading.show();

        // Same pattern as the detail request but against the options endpoint. The body is parsed
        // by phoneJSON on this worker thread, and only the view updates are posted to the UI
        // thread. It needs DialogList to have run first so that root, group1, group2 and linear
        // exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("http://www.phone-rental.example/app/phones.aspx?mobile_id="+mid)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    phoneJSON(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                    Loading.fail(Phone.this, loading);
                }
            }
        }).start();
    }

    /**
     * Expects a JSON array of option objects. For each element it copies the color flags and
     * capacity prices into fields, derives the rents and posts a runnable that adds one radio
     * button per offered option. The runnable reads the shared fields when it runs, not values
     * captured at posting. A parse error or a non-numeric price is only printed, and no UI update
     * is posted for that element or any later one.
     */
    private void phoneJSON(String jsonData){
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                phones = jsonObject;

                color1 = jsonObject.getString("mobile_color1");
                color2 = jsonObject.getString("mobile_color2");
                color3 = jsonObject.getString("mobile_color3");
                color4 = jsonObject.getString("mobile_color4");
                color5 = jsonObject.getString("mobile_color5");
                color6 = jsonObject.getString("mobile_color6");

                price32 = jsonObject.getString("mobile_price32");
                price64 = jsonObject.getString("mobile_price64");
                price128 = jsonObject.getString("mobile_price128");
                price256 = jsonObject.getString("mobile_price256");
                price512 = jsonObject.getString("mobile_price512");

                // Monthly rent is price × 106 / 1200 in integer math, that is price plus 6% spread
                // over 12 months, truncated: 3000 gives 318000 / 1200 = 265, and "0" gives 0.
                rent32 = Integer.parseInt(price32) * 106 / 1200;
                rent64 = Integer.parseInt(price64) * 106 / 1200;
                rent128 = Integer.parseInt(price128) * 106 / 1200;
                rent256 = Integer.parseInt(price256) * 106 / 1200;
                rent512 = Integer.parseInt(price512) * 106 / 1200;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A flag equal to "0" skips that slot; any other value adds a button with
                        // the fixed color name for its slot: white, gold, black, blue, red,
                        // purple.
                        if(!color1.equals("0")){
                            RadioButton radiobutton1 = new RadioButton(root.getContext());
                            radiobutton1.setButtonDrawable(R.drawable.radio_button);
                            radiobutton1.setPadding(30,30,30,30);
                            radiobutton1.setText("白色");
                            // A negative index to addView appends the button after the existing
                            // children; the button gets no explicit id.
                            group1.addView(radiobutton1,-2);
                        }
                        if(!color2.equals("0")){
                            RadioButton radiobutton2 = new RadioButton(root.getContext());
                            radiobutton2.setButtonDrawable(R.drawable.radio_button);
                            radiobutton2.setPadding(30,30,30,30);
                            radiobutton2.setText("金色");
                            group1.addView(radiobutton2,-2);
                        }
                        if(!color3.equals("0")){
                            RadioButton radiobutton3 = new RadioButton(root.getContext());
                            radiobutton3.setButtonDrawable(R.drawable.radio_button);
                            radiobutton3.setPadding(30,30,30,30);
                            radiobutton3.setText("黑色");
                            group1.addView(radiobutton3,-2);
                        }
                        if(!color4.equals("0")){
                            RadioButton radiobutton4 = new RadioButton(root.getContext());
                            radiobutton4.setButtonDrawable(R.drawable.radio_button);
                            radiobutton4.setPadding(30,30,30,30);
                            radiobutton4.setText("蓝色");
                            group1.addView(radiobutton4,-2);
                        }
                        if(!color5.equals("0")){
                            RadioButton radiobutton5 = new RadioButton(root.getContext());
                            radiobutton5.setButtonDrawable(R.drawable.radio_button);
                            radiobutton5.setPadding(30,30,30,30);
                            radiobutton5.setText("红色");
                            group1.addView(radiobutton5,-2);
                        }
                        if(!color6.equals("0")){
                            RadioButton radiobutton6 = new RadioButton(root.getContext());
                            radiobutton6.setButtonDrawable(R.drawable.radio_button);
                            radiobutton6.setPadding(30,30,30,30);
                            radiobutton6.setText("紫色");
                            group1.addView(radiobutton6,-2);
                        }

                        // Storage buttons follow the same "0" rule using the price strings; their
                        // labels must match the texts compared in group2's listener, or picking a
                        // size will not update price and rent.
                        if(!price32.equals("0")){
                            RadioButton radiobutton1 = new RadioButton(root.getContext());
                            radiobutton1.setButtonDrawable(R.drawable.radio_button);
                            radiobutton1.setPadding(30,30,30,30);
                            radiobutton1.setText("32G");
                            group2.addView(radiobutton1,-2);
                        }
                        if(!price64.equals("0")){
                            RadioButton radiobutton2 = new RadioButton(root.getContext());
                            radiobutton2.setButtonDrawable(R.drawable.radio_button);
                            radiobutton2.setPadding(30,30,30,30);
                            radiobutton2.setText("64G");
                            group2.addView(radiobutton2,-2);
                        }
                        if(!price128.equals("0")){
                            RadioButton radiobutton3 = new RadioButton(root.getContext());
                            radiobutton3.setButtonDrawable(R.drawable.radio_button);
                            radiobutton3.setPadding(30,30,30,30);
                            radiobutton3.setText("128G");
                            group2.addView(radiobutton3,-2);
                        }
                        if(!price256.equals("0")){
                            RadioButton radiobutton4 = new RadioButton(root.getContext());
                            radiobutton4.setButtonDrawable(R.drawable.radio_button);
                            radiobutton4.setPadding(30,30,30,30);
                            radiobutton4.setText("256G");
                            group2.addView(radiobutton4,-2);
                        }
                        if(!price512.equals("0")){
                            RadioButton radiobutton5 = new RadioButton(root.getContext());
                            radiobutton5.setButtonDrawable(R.drawable.radio_button);
                            radiobutton5.setPadding(30,30,30,30);
                            radiobutton5.setText("512G");
                            group2.addView(radiobutton5,-2);
                        }
                        // The options become visible and the loading dialog closes only after the
                        // buttons exist.
                        linear.setVisibility(View.VISIBLE);
                        loading.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the page buttons and the dialog's close and submit buttons, which DialogList
     * registers with this same listener.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.server:
                startActivity(new Intent(view.getContext(), Server.class));
                break;
            case R.id.ask:
                // Passes the id, image URL and name to Asking under the keys id, pic and model.
                Intent intent = new Intent(this, Asking.class);
                Bundle bd = new Bundle();
                bd.putInt("id", mid);
                bd.putString("pic",image);
                bd.putString("model",name);
                intent.putExtras(bd);
                startActivity(intent);
                break;
            case R.id.closed:
                // dialog is assigned in DialogList, and the closed button exists only inside that
                // dialog, so this runs after DialogList.
                dialog.dismiss();
                break;
            case R.id.submitplan:
                // Checks run in the order color, storage, network and stop at the first empty one
                // with a prompt to choose it.
                if(Color.getText().equals("")){
                    Toast.makeText(this,"请选择机型颜色",Toast.LENGTH_SHORT).show();
                }else if(Store.getText().equals("")){
                    Toast.makeText(this,"请选择内存容量",Toast.LENGTH_SHORT).show();
                }else if(Network.getText().equals("")){
                    Toast.makeText(this,"请选择版本配置",Toast.LENGTH_SHORT).show();
                }else {
                    // An empty stored userid means no login, so the user is sent to Login instead
                    // of submitting.
                    sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                    uid = sp.getString("userid", "");
                    sp.getString("username","");
                    String pass = sp.getString("password","");
                    if (uid != null && uid.length() > 0) {
                        //加载对话框
                        loading = Loading.showDialog(this);
                        loading.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    OkHttpClient client = new OkHttpClient();
                                    // The chosen texts go into the cart URL as the cart_color,
                                    // cart_store and cart_network query values; the reply is
                                    // handled by showresponse.
                                    Request request = new Request.Builder()
                                            .url("http://www.phone-rental.example/app/cart.aspx?user_id="+uid+"&mobile_id="+mid
                                                    +"&cart_color="+Color.getText()+"&cart_store="+Store.getText()+"&cart_network="+Network.getText())
                                            .build();
                                    Response response = client.newCall(request).execute();
                                    String responseData = response.body().string();
                                    showresponse(responseData);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Loading.fail(Phone.this, loading);
                                }
                            }
                        }).start();
                        break;
                    } else {
                        startActivity(new Intent(this, Login.class));
                        break;
                    }
                }
                // Reached only when a validation prompt was shown; both login branches break
                // earlier.
                break;
            // Both list and cart open the option dialog first and then load the options, the order
            // that phoneJSON depends on.
            case R.id.list:
                DialogList();
                phone();
                break;
            case R.id.cart:
                DialogList();
                phone();
                break;
            default:
               break;
        }
    }

    /**
     * Only an exact "ok" body counts as success. It closes both dialogs and opens Cart with the
     * model data, the capacity prices and the extra per-capacity values read from phones. Any
     * other body shows a failure toast and leaves the option dialog open.
     */
    private void showresponse(final String response){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if(response.equals("ok")){
                   loading.dismiss();
                   dialog.dismiss();
                   Intent intent = new Intent(Phone.this,Cart.class);
                   Bundle bd = new Bundle();
                   bd.putInt("id", mid);
                   bd.putString("pic", image);
                   bd.putString("model", name);
                   bd.putInt("price", price);
                   bd.putString("rent", rent);
                   bd.putString("price32",price32);
                   bd.putString("price64",price64);
                   bd.putString("price128",price128);
                   bd.putString("price256",price256);
                   bd.putString("price512",price512);
                   // optString yields an empty string for a missing key, so absent values reach
                   // Cart as empty strings instead of throwing.
                   bd.putString("clas", phones.optString("mobile_class"));
                   bd.putString("loog", phones.optString("mobile_long"));
                   // For each of the five sizes, builds keys such as prices32, rent32 and rents32
                   // from the matching mobile_ fields.
                   for (String g : new String[]{"32", "64", "128", "256", "512"}) {
                       bd.putString("prices" + g, phones.optString("mobile_prices" + g));
                       bd.putString("rent" + g, phones.optString("mobile_rent" + g));
                       bd.putString("rents" + g, phones.optString("mobile_rents" + g));
                   }
                   bd.putString("taste", "");
                   bd.putString("color",Color.getText().toString());
                   // store is passed with a leading space, e.g. " 64G".
                   bd.putString("store"," "+Store.getText().toString());
                   intent.putExtras(bd);
                   startActivity(intent);
               }else{
                   loading.dismiss();
                   Toast.makeText(Phone.this,"提交失败",Toast.LENGTH_SHORT).show();
               }
            }
        });
    }

    /**
     * Inflates a fresh bottom dialog on each call and rebinds Model, Pric, Ren, linear and the
     * three groups to it. It shows it with the price and rent from the extras until a storage size
     * is picked.
     */
    private void DialogList(){
        dialog = new Dialog(this,R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.phone_dialog,null);

        Pic = (ImageView)root.findViewById(R.id.pic);
        Picasso.with(this).load(image).into(Pic);

        Model = (TextView)root.findViewById(R.id.model);
        Pric = (TextView)root.findViewById(R.id.pric);
        Ren = (TextView)root.findViewById(R.id.ren);

        Model.setText(name);
        Pric.setText("市场价："+"\u00A5 " +price + ".00" );
        Ren.setText("\u00A5 " + rent + ".00" );

        linear = (LinearLayout)root.findViewById(R.id.linear);

        group1 = (RadioGroup)root.findViewById(R.id.group1);
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The buttons are added without ids, so this lookup relies on the id RadioGroup
                // assigns to the checked child.
                RadioButton radio1 = (RadioButton)root.findViewById(checkedId);
                Color.setText(radio1.getText());
            }
        });

        group2 = (RadioGroup)root.findViewById(R.id.group2);
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Besides recording the size, swaps the dialog's price and rent to that size's values;
            // choosing 64G with price64 "3000" shows ¥ 3000.00 and ¥ 265.00.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radio2 = (RadioButton)root.findViewById(checkedId);
                Store.setText(radio2.getText());
                if(radio2.getText().equals("32G")){
                    Pric.setText("市场价："+"\u00A5 " +price32 + ".00" );
                    Ren.setText("\u00A5 " + rent32 + ".00" );
                }
                if(radio2.getText().equals("64G")){
                    Pric.setText("市场价："+"\u00A5 " +price64 + ".00" );
                    Ren.setText("\u00A5 " + rent64 + ".00" );
                }
                if(radio2.getText().equals("128G")){
                    Pric.setText("市场价："+"\u00A5 " +price128 + ".00" );
                    Ren.setText("\u00A5 " + rent128 + ".00" );
                }
                if(radio2.getText().equals("256G")){
                    Pric.setText("市场价："+"\u00A5 " +price256 + ".00" );
                    Ren.setText("\u00A5 " + rent256 + ".00" );
                }
                if(radio2.getText().equals("512G")){
                    Pric.setText("市场价："+"\u00A5 " +price512 + ".00" );
                    Ren.setText("\u00A5 " + rent512 + ".00" );
                }
            }
        });

        group3 = (RadioGroup)root.findViewById(R.id.group3);
        group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radio3 = (RadioButton)root.findViewById(checkedId);
                // Records the chosen network version for the submit check and the cart URL.
                Network.setText(radio3.getText());
            }
        });

        // Close and submit are routed through onClick by their ids.
        root.findViewById(R.id.closed).setOnClickListener(this);
        root.findViewById(R.id.submitplan).setOnClickListener(this);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        // Pins the dialog to the bottom edge and, below, sets it to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) passes UNSPECIFIED specs, so the height becomes the layout's natural
        // height now, before any radio buttons are added.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the StatService.onPause call below so the Baidu stats library can track time
        // spent on this page.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }
}
