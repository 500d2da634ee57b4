/*
 * Shows one product's detail page and lets the user put a configured item into the cart. Values
 * passed in the launching Intent fill the header, the banner and the price labels. Three
 * background requests to endpoints under `web` then load an HTML description into the WebView, a
 * text into Order, and a list of past orders into a RecyclerView. Tapping the list or cart button
 * fetches the option data and builds a bottom-sheet dialog of colour, capacity, taste,
 * configuration and period chips. One onClick records each choice as text in page TextViews. On
 * submit it checks those choices against `clas`, sends a cart request with the stored user id, and
 * opens Cart when the reply is "ok". Worker threads post every result back with runOnUiThread.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Serves as the single click listener for the page buttons and for every view in the dialogs it
 * builds. Ids from several layouts therefore share one switch in onClick.
 */
public class Product extends AppCompatActivity implements View.OnClickListener{

    /**
     * Model is bound twice: first to the page's model label in onCreate, then to the dialog's
     * label in DialogList. After a dialog is built, Model refers to the dialog copy.
     */
    private TextView Model,Price,Pric,Tastes,Stores,Goods,Order,Colors,Taste,Store;
    private TextView Rental,Ren,Date,Rent,Color;
    /**
     * c1–c6, s1–s5 and t1–t6 are the colour, capacity and taste chips inside the option dialog.
     * They are bound only in DialogList, so they stay null until the first option response has
     * been shown.
     */
    private TextView c1,c2,c3,c4,c5,c6;
    private TextView s1,s2,s3,s4,s5;
    private TextView t1,t2,t3,t4,t5,t6;
    private TextView d1;
    /**
     * n1 and d1 are the single configuration and period chips of the option dialog; d1's text is
     * built from loog.
     */
    private TextView n1;
    private ImageView Pic;

    /**
     * These are the option sections inside the dialog. phoneJSON hides or shows them by `clas`
     * after DialogList binds them.
     */
    private LinearLayout colour,store,taste,goods,date;

    private SharedPreferences sp;
    private String uid;

    private RecyclerView recyclerview;
    private Adapter adapter;
    /**
     * This one list instance is cleared and filled by sendBook and parseJSON on worker threads.
     * The Adapter reads the same instance on the UI thread.
     */
    private List<Book> list = new ArrayList<>();

    /**
     * Holds whichever bottom dialog (option, menugood or menucash) was built last. setSelected,
     * setSelecte and the chip cases in onClick look up ids under this root.
     */
    private Dialog dialog;
    private LinearLayout root;

    private WebView webview;
    private WebSettings mWebSetting;

    /**
     * web is the base address that every endpoint path is appended to. clas and loog come from the
     * option response; clas drives which sections show and which checks submit applies.
     */
    private String web,name,rent,clas,loog,order,image;
    /**
     * An empty colour or taste string means that chip is left at its layout default. Each
     * non-empty one becomes the text of the matching chip.
     */
    private String color1,color2,color3,color4,color5,color6,taste1,taste2,taste3,taste4,taste5,taste6;
    /**
     * A buy price of exactly "0" keeps the matching capacity chip at its default visibility. All
     * ten strings are forwarded to Cart unchanged.
     */
    private String prices32,prices64,prices128,prices256,prices512;
    private String price32,price64,price128,price256,price512;
    /**
     * mid is the product id used in every request URL. price is the integer shown on the page.
     */
    private int mid,price;
    /**
     * One loading dialog field is shared by every request that shows a spinner. Each new request
     * replaces it, and later dismiss or fail calls act on whichever instance is current.
     */
    private Loading loading;
    private ProgressDialog progressdialog;

    private BannerView bannerView;
    private ImageView iv1,iv2,iv3,iv4;
    private ViewPagerAdapter mAdapter;
    /**
     * Capacity rents shown in the dialog. rents32–rents512 are used instead of rent32–rent512 when
     * clas is "2". rents itself is parsed but not read elsewhere in this class.
     */
    private String rent32,rent64,rent128,rent256,rent512,rents;
    private String rents32,rents64,rents128,rents256,rents512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product);

        web="http://www.rental-shop.example/app/";

        Intent intent=getIntent();
        Bundle bd=intent.getExtras();
        // The launching Intent is expected to carry id, price, rent, name and image. Bundle.getInt
        // returns 0 for a missing int key, so a missing id would request product 0.
        mid=bd.getInt("id");
        price=bd.getInt("price");
        rent=bd.getString("rent");
        name=bd.getString("name");
        image=bd.getString("image");

        // The four banner pages are inflated from the same layout with attachToRoot false. This
        // leaves the ViewPagerAdapter free to add them to the pager itself.
        bannerView = (BannerView) findViewById(R.id.bannes);
        iv1 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView,false);
        iv2 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView,false);
        iv3 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView,false);
        iv4 = (ImageView) LayoutInflater.from(this).inflate(R.layout.adver_cycle, bannerView,false);

        List<ImageView> mViews = new ArrayList<>();
        mViews.add(iv1);
        mViews.add(iv2);
        mViews.add(iv3);
        mViews.add(iv4);
        mAdapter = new ViewPagerAdapter(mViews, new OnPageClickListener() {
            @Override
            public void onPageClick(View v, int position) {
                switch (position){
                    default:
                        break;
                }
            }
        });
        bannerView.setAdapter(mAdapter);
        // All four banner pages load the same image URL passed in the Intent.
        Picasso.with(this).load(image).into(iv1);
        Picasso.with(this).load(image).into(iv2);
        Picasso.with(this).load(image).into(iv3);
        Picasso.with(this).load(image).into(iv4);


        // This local `list` shadows the field of the same name for the rest of onCreate. Here it
        // is only the clickable layout with id list.
        LinearLayout list=(LinearLayout)findViewById(R.id.list);
        LinearLayout good=(LinearLayout)findViewById(R.id.good);
        LinearLayout cash=(LinearLayout)findViewById(R.id.cash);
        ImageView server=(ImageView)findViewById(R.id.server);
        Button ask=(Button)findViewById(R.id.ask);
        Button cart=(Button)findViewById(R.id.cart);
        // All six page controls go through onClick. There, list and cart both open the option
        // dialog, and server and ask both start Server.
        list.setOnClickListener(this);
        good.setOnClickListener(this);
        cash.setOnClickListener(this);
        server.setOnClickListener(this);
        ask.setOnClickListener(this);
        cart.setOnClickListener(this);

        Model = (TextView)findViewById(R.id.model);
        Order = (TextView)findViewById(R.id.order);
        Price = (TextView)findViewById(R.id.price);
        Rent = (TextView)findViewById(R.id.rent);
        Rental = (TextView)findViewById(R.id.rental);
        Model.setText(name);
        // price is an int, so a value of 2999 shows as "¥ 2999.00". rent is a String and is
        // concatenated the same way into two labels.
        Price.setText("¥ "+price+".00");
        Rent.setText("¥ "+rent+".00");
        Rental.setText("¥ "+rent+".00");

        webview=(WebView)findViewById(R.id.webview);
        mWebSetting = webview.getSettings();
        // Allows network images, and uses a wide viewport with overview mode so server HTML is
        // scaled to the view width. The mixed-content setting is applied only from API 21, where
        // that setting exists.
        mWebSetting.setBlockNetworkImage(false);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT >= 21){
            mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Color = (TextView)findViewById(R.id.color);
        Store = (TextView)findViewById(R.id.store);
        Taste = (TextView)findViewById(R.id.taste);
        Colors = (TextView)findViewById(R.id.colors);
        Stores = (TextView)findViewById(R.id.stores);
        Tastes = (TextView)findViewById(R.id.tastes);
        Goods = (TextView)findViewById(R.id.goods);
        Date = (TextView)findViewById(R.id.date);



        TextView Title = (TextView)findViewById(R.id.title);
        Title.setText(name);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three requests run in parallel on separate threads. Only sendPhone creates the
        // loading dialog; both showPhone and parseJSON dismiss whichever one is current.
        sendOrder();
        sendPhone();
        sendBook(mid);


    }
    /**
     * Fetches an HTML fragment for mid and hands it to showPhone. On any exception, including a
     * network failure, it logs and passes the current loading dialog to Loading.fail.
     */
    private void sendPhone(){
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"phone.aspx?mobile_id="+mid ).build();
                    Response response = client.newCall(request).execute();
                    // body().string() reads the whole body whatever the HTTP status, so an error
                    // page is displayed like normal content.
                    String responseData = response.body().string();
                    showPhone(responseData);

                }catch (Exception e){
                    e.printStackTrace();
                    Loading.fail(Product.this, loading);
                }
            }
        }).start();
    }
    /**
     * Loads the HTML with a null base URL, so the WebView uses about:blank as its base and
     * relative links in the fragment have no server to resolve against. It then dismisses the
     * spinner.
     */
    private void showPhone(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadDataWithBaseURL(null,response, "text/html", "utf-8",null);

                loading.dismiss();

            }
        });
    }
    /**
     * Fetches a plain text for mid and shows it in Order. A failure is only logged, and Order
     * keeps its layout text.
     */
    private void sendOrder(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"phoneo.aspx?mobile_id="+mid ).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    showOrder(responseData);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void showOrder(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Order.setText(response);
            }
        });
    }


    /**
     * send is the product id. The shared list is cleared before parsing, so each call replaces
     * rather than appends the order rows.
     */
    private void sendBook(final int send){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"book.aspx?mobile_id="+send).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    list.clear();

                    // An empty body posts an empty runnable. The RecyclerView is then never given
                    // an adapter, and this path dismisses no loading dialog.
                    if(responseData.equals("")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else {
                        parseJSON(responseData);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Expects a JSON array of objects that each have order_id, user_head, user_name and
     * order_time. A missing key or bad JSON throws at that element and ends the loop, but rows
     * already added are kept. The UI step below still runs, so a three-element array whose second
     * object lacks user_name shows one row.
     */
    private void parseJSON(String jsonData) {

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("order_id");
                String head = jsonObject.getString("user_head");
                String user = jsonObject.getString("user_name");
                String time = jsonObject.getString("order_time");
                Book Bean = new Book(id,head,user,time);
                list.add(Bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The layout manager and adapter are attached only here, not in onCreate, so the
                // list area stays empty until this response arrives. Each call creates a new
                // Adapter over the same list.
                recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                LinearLayoutManager layoutmanager = new LinearLayoutManager(Product.this);
                recyclerview.setLayoutManager(layoutmanager);
                adapter  = new Adapter(list);
                recyclerview.setAdapter(adapter);

                loading.dismiss();
                adapter.notifyDataSetChanged();

                // Sets RESULT_OK with an empty Intent once the order list is shown. An activity
                // that started this one for a result sees OK when it finishes.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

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
     * Fetches the option data for mid and passes it to phoneJSON. A network failure goes to
     * Loading.fail; each successful call builds a fresh option dialog.
     */
    private void phone(){
        loading = Loading.showDialog(this);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"phones.aspx?mobile_id="+mid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    phoneJSON(responseData);

                }catch (Exception e){
                    e.printStackTrace();
                    Loading.fail(Product.this, loading);
                }
            }
        }).start();
    }
    /**
     * For every element of the array, it overwrites all the option fields and posts one UI
     * runnable that builds and fills a new dialog. With two elements, two dialogs are built, and
     * dialog and root keep the second. A missing key throws JSONException, which the catch only
     * logs.
     */
    private void phoneJSON(String jsonData) {

        try {

            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                clas = jsonObject.getString("mobile_class");
                loog = jsonObject.getString("mobile_long");

                color1 = jsonObject.getString("mobile_colour1");
                color2 = jsonObject.getString("mobile_colour2");
                color3 = jsonObject.getString("mobile_colour3");
                color4 = jsonObject.getString("mobile_colour4");
                color5 = jsonObject.getString("mobile_colour5");
                color6 = jsonObject.getString("mobile_colour6");

                price32= jsonObject.getString("mobile_price32");
                price64= jsonObject.getString("mobile_price64");
                price128= jsonObject.getString("mobile_price128");
                price256= jsonObject.getString("mobile_price256");
                price512= jsonObject.getString("mobile_price512");
                prices32= jsonObject.getString("mobile_prices32");
                prices64= jsonObject.getString("mobile_prices64");
                prices128= jsonObject.getString("mobile_prices128");
                prices256= jsonObject.getString("mobile_prices256");
                prices512= jsonObject.getString("mobile_prices512");

                rent32 = jsonObject.getString("mobile_rent32");
                rent64 = jsonObject.getString("mobile_rent64");
                rent128 = jsonObject.getString("mobile_rent128");
                rent256 = jsonObject.getString("mobile_rent256");
                rent512 = jsonObject.getString("mobile_rent512");
                rents = jsonObject.getString("mobile_rents");
                rents32 = jsonObject.getString("mobile_rents32");
                rents64 = jsonObject.getString("mobile_rents64");
                rents128 = jsonObject.getString("mobile_rents128");
                rents256 = jsonObject.getString("mobile_rents256");
                rents512 = jsonObject.getString("mobile_rents512");


                taste1 = jsonObject.getString("mobile_taste1");
                taste2 = jsonObject.getString("mobile_taste2");
                taste3 = jsonObject.getString("mobile_taste3");
                taste4 = jsonObject.getString("mobile_taste4");
                taste5 = jsonObject.getString("mobile_taste5");
                taste6 = jsonObject.getString("mobile_taste6");


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // DialogList must run first, because it binds the chips and sections used
                        // in the rest of this runnable. Otherwise c1 and the others would still be
                        // null.
                        DialogList();

                        // Each colour chip gets its name and is made visible only when its string
                        // is non-empty. For example, colours "Black", "White", "" and so on reveal
                        // c1 and c2 only.
                        if (!color1.equals("")){
                           c1.setText(color1);
                            c1.setVisibility(View.VISIBLE);
                        }
                        if (!color2.equals("")){
                            c2.setText(color2);
                            c2.setVisibility(View.VISIBLE);
                        }
                        if (!color3.equals("")){
                            c3.setText(color3);
                            c3.setVisibility(View.VISIBLE);
                        }
                        if (!color4.equals("")){
                            c4.setText(color4);
                            c4.setVisibility(View.VISIBLE);
                        }
                        if (!color5.equals("")){
                            c5.setText(color5);
                            c5.setVisibility(View.VISIBLE);
                        }
                        if (!color6.equals("")){
                            c6.setText(color6);
                            c6.setVisibility(View.VISIBLE);
                        }
                        // Taste chips follow the same empty-string rule as the colour chips.
                        if (!taste1.equals("")){
                            t1.setText(taste1);
                            t1.setVisibility(View.VISIBLE);
                        }
                        if (!taste2.equals("")){
                            t2.setText(taste2);
                            t2.setVisibility(View.VISIBLE);
                        }
                        if (!taste3.equals("")){
                            t3.setText(taste3);
                            t3.setVisibility(View.VISIBLE);
                        }
                        if (!taste4.equals("")){
                            t4.setText(taste4);
                            t4.setVisibility(View.VISIBLE);
                        }
                        if (!taste5.equals("")){
                            t5.setText(taste5);
                            t5.setVisibility(View.VISIBLE);
                        }
                        if (!taste6.equals("")){
                            t6.setText(taste6);
                            t6.setVisibility(View.VISIBLE);
                        }
                        // Only visibility is set for capacity chips. Their labels come from the
                        // layout, and the displayed size text is set later in onClick.
                        if(!price32.equals("0")){
                            s1.setVisibility(View.VISIBLE);
                        }
                        if(!price64.equals("0")){
                            s2.setVisibility(View.VISIBLE);
                        }
                        if(!price128.equals("0")){
                            s3.setVisibility(View.VISIBLE);
                        }
                        if(!price256.equals("0")){
                            s4.setVisibility(View.VISIBLE);
                        }
                        if(!price512.equals("0")){
                            s5.setVisibility(View.VISIBLE);
                        }
                        // clas "6", "7" and "9" hide the capacity section and show the
                        // configuration section. "8" also swaps the colour section for the taste
                        // section. Other values leave the layout defaults.
                        if( clas.equals("6")){
                            store.setVisibility(View.GONE);
                            goods.setVisibility(View.VISIBLE);
                        }
                        if( clas.equals("7")){
                            store.setVisibility(View.GONE);
                            goods.setVisibility(View.VISIBLE);
                        }
                        if( clas.equals("8")){
                            colour.setVisibility(View.GONE);
                            taste.setVisibility(View.VISIBLE);
                            store.setVisibility(View.GONE);
                            goods.setVisibility(View.VISIBLE);
                        }
                        if( clas.equals("9")){
                            store.setVisibility(View.GONE);
                            goods.setVisibility(View.VISIBLE);
                        }


                        // d1 shows loog followed by a fixed suffix character. Date stays empty
                        // until the user taps d1, and submit checks for that.
                        d1.setText(loog+"期");

                        loading.dismiss();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Clears colour and taste chips together. Picking a taste therefore also unselects a chosen
     * colour chip, though Colors and Color keep their text, so the colour choice still counts for
     * submit.
     */
    private void setSelected(){
        root.findViewById(R.id.c1).setSelected(false);
        root.findViewById(R.id.c2).setSelected(false);
        root.findViewById(R.id.c3).setSelected(false);
        root.findViewById(R.id.c4).setSelected(false);
        root.findViewById(R.id.c5).setSelected(false);
        root.findViewById(R.id.c6).setSelected(false);
        root.findViewById(R.id.t1).setSelected(false);
        root.findViewById(R.id.t2).setSelected(false);
        root.findViewById(R.id.t3).setSelected(false);
        root.findViewById(R.id.t4).setSelected(false);
        root.findViewById(R.id.t5).setSelected(false);
        root.findViewById(R.id.t6).setSelected(false);

    }
    /**
     * Clears only the five capacity chips before one of them is marked selected.
     */
    private void setSelecte(){
        root.findViewById(R.id.s1).setSelected(false);
        root.findViewById(R.id.s2).setSelected(false);
        root.findViewById(R.id.s3).setSelected(false);
        root.findViewById(R.id.s4).setSelected(false);
        root.findViewById(R.id.s5).setSelected(false);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cash:

                Menucash();

                 break;
            case R.id.good:

                Menugood();

                break;
            case R.id.server:
                startActivity(new Intent(view.getContext(), Server.class));
                break;
            case R.id.list:
                phone();
                break;
            case R.id.ask:
                startActivity(new Intent(view.getContext(), Server.class));
                break;
            case R.id.cart:
                phone();
                break;

            // close and closed both dismiss whichever dialog is current.
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.closed:
                dialog.dismiss();
                break;

            // Each colour case marks its chip, shows the colour name in Colors, and stores a
            // 1-based index in Color. Submit checks Color, and the cart request sends the index,
            // not the name.
            case R.id.c1:
                setSelected();
                root.findViewById(R.id.c1).setSelected(true);
                Colors.setText(color1);
                Color.setText("1");
                break;
            case R.id.c2:
                setSelected();
                root.findViewById(R.id.c2).setSelected(true);
                Colors.setText(color2);
                Color.setText("2");
                break;
            case R.id.c3:
                setSelected();
                root.findViewById(R.id.c3).setSelected(true);
                Colors.setText(color3);
                Color.setText("3");
                break;
            case R.id.c4:
                setSelected();
                root.findViewById(R.id.c4).setSelected(true);
                Colors.setText(color4);
                Color.setText("4");
                break;
            case R.id.c5:
                setSelected();
                root.findViewById(R.id.c5).setSelected(true);
                Colors.setText(color5);
                Color.setText("5");
                break;
            case R.id.c6:
                setSelected();
                root.findViewById(R.id.c6).setSelected(true);
                Colors.setText(color6);
                Color.setText("6");
                break;
            // Each capacity case shows the rent for that size in the dialog's Ren label, choosing
            // the rents* value when clas is "2". For example, tapping s2 with clas "2" and rents64
            // "150" shows "¥ 150.00". Store then holds the index "2", and Stores holds the size
            // text.
            case R.id.s1:
                setSelecte();
                root.findViewById(R.id.s1).setSelected(true);
                if( clas.equals("2")){
                   Ren.setText("¥ "+rents32+".00");
                }else {
                    Ren.setText("¥ "+rent32+".00");
                }
                Stores.setText(" 32G");
                Store.setText("1");
                break;
            case R.id.s2:
                setSelecte();
                root.findViewById(R.id.s2).setSelected(true);
                if( clas.equals("2")){
                    Ren.setText("¥ "+rents64+".00");
                }else {
                    Ren.setText("¥ "+rent64+".00");
                }
                Stores.setText(" 64G");
                Store.setText("2");
                break;
            case R.id.s3:
                setSelecte();
                root.findViewById(R.id.s3).setSelected(true);
                if( clas.equals("2")){
                    Ren.setText("¥ "+rents128+".00");
                }else {
                    Ren.setText("¥ "+rent128+".00");
                }
                Stores.setText(" 128G");
                Store.setText("3");
                break;
            case R.id.s4:
                setSelecte();
                root.findViewById(R.id.s4).setSelected(true);
                if( clas.equals("2")){
                    Ren.setText("¥ "+rents256+".00");
                }else {
                    Ren.setText("¥ "+rent256+".00");
                }
                Stores.setText(" 256G");
                Store.setText("4");
                break;
            case R.id.s5:
                setSelecte();
                root.findViewById(R.id.s5).setSelected(true);
                if( clas.equals("2")){
                    Ren.setText("¥ "+rents512+".00");
                }else {
                    Ren.setText("¥ "+rent512+".00");
                }
                Stores.setText(" 512G");
                Store.setText("5");
                break;
            // Taste cases mirror the colour cases: Tastes gets the name and Taste gets the 1-based
            // index that submit checks and sends.
            case R.id.t1:
                setSelected();
                root.findViewById(R.id.t1).setSelected(true);
                Tastes.setText(taste1);
                Taste.setText("1");
                break;
            case R.id.t2:
                setSelected();
                root.findViewById(R.id.t2).setSelected(true);
                Tastes.setText(taste2);
                Taste.setText("2");
                break;
            case R.id.t3:
                setSelected();
                root.findViewById(R.id.t3).setSelected(true);
                Tastes.setText(taste3);
                Taste.setText("3");
                break;
            case R.id.t4:
                setSelected();
                root.findViewById(R.id.t4).setSelected(true);
                Tastes.setText(taste4);
                Taste.setText("4");
                break;
            case R.id.t5:
                setSelected();
                root.findViewById(R.id.t5).setSelected(true);
                Tastes.setText(taste5);
                Taste.setText("5");
                break;
            case R.id.t6:
                setSelected();
                root.findViewById(R.id.t6).setSelected(true);
                Tastes.setText(taste6);
                Taste.setText("6");
                break;
            // n1 and d1 are single chips, so they are only ever set selected and are never
            // cleared.
            case R.id.n1:
                root.findViewById(R.id.n1).setSelected(true);
                Goods.setText("标配");
                break;
            case R.id.d1:
                root.findViewById(R.id.d1).setSelected(true);
                Date.setText(loog+"期");
                break;

            // Submit runs the checks in order, and the first missing choice shows its prompt and
            // stops. Colour is required for clas 1–7 and 9, capacity for 1–5, taste for 8,
            // configuration for 6–9, and a period for every class.
            case R.id.submitplan:

                // For example, clas "8" skips the colour and capacity checks, so with Taste empty
                // it shows the taste prompt even when Goods is also empty. For a clas value
                // outside 1–9, only the period check applies.
                if(clas.equals("1")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("2")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("3")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("4")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("5")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("6")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("7")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("9")&&Color.getText().equals("")){Toast.makeText(this,"请选择商品颜色",Toast.LENGTH_SHORT).show();

                }else if(clas.equals("1")&&Store.getText().equals("")){Toast.makeText(this,"请选择商品容量",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("2")&&Store.getText().equals("")){Toast.makeText(this,"请选择商品容量",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("3")&&Store.getText().equals("")){Toast.makeText(this,"请选择商品容量",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("4")&&Store.getText().equals("")){Toast.makeText(this,"请选择商品容量",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("5")&&Store.getText().equals("")){Toast.makeText(this,"请选择商品容量",Toast.LENGTH_SHORT).show();

                }else if(clas.equals("8")&&Taste.getText().equals("")){Toast.makeText(this,"请选择商品口味",Toast.LENGTH_SHORT).show();

                }else if(clas.equals("6")&&Goods.getText().equals("")){Toast.makeText(this,"请选择商品配置",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("7")&&Goods.getText().equals("")){Toast.makeText(this,"请选择商品配置",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("8")&&Goods.getText().equals("")){Toast.makeText(this,"请选择商品配置",Toast.LENGTH_SHORT).show();
                }else if(clas.equals("9")&&Goods.getText().equals("")){Toast.makeText(this,"请选择商品配置",Toast.LENGTH_SHORT).show();

                }else if(Date.getText().equals("")){Toast.makeText(this,"请选择商品期数",Toast.LENGTH_SHORT).show();

                }else {

                    // The user id is read from the "user" preferences at submit time, so a login
                    // completed in between is picked up on the next submit.
                    sp = getSharedPreferences("user", MODE_PRIVATE);
                    uid = sp.getString("userid", "");
                    String username = sp.getString("username", "");
                    String password = sp.getString("password", "");

                    // With no stored user id, it closes the option dialog and opens Login. The
                    // user must reopen the dialog and choose again afterwards.
                    if (uid == null || uid.length() <= 0) {
                        dialog.dismiss();
                        startActivity(new Intent(Product.this,Login.class));

                    }else {

                        loading = Loading.showDialog(this);
                        loading.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    OkHttpClient client = new OkHttpClient();
                                    // Sends the index strings held in Color, Store and Taste, for
                                    // example "1", "2" and an empty taste, rather than the
                                    // displayed names. Goods and Date are checked before submit
                                    // but are not included in the request.
                                    Request request = new Request.Builder().url(web + "cart.aspx?user_id=" + uid + "&mobile_id=" + mid + "&mobile_class=" + clas + "&cart_color=" + Color.getText() + "&cart_store=" + Store.getText() + "&cart_taste=" + Taste.getText()).build();
                                    Response response = client.newCall(request).execute();
                                    String responseData = response.body().string();
                                    showresponse(responseData);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Loading.fail(Product.this, loading);
                                }
                            }
                        }).start();
                    }
                }
                break;

        }
    }



    /**
     * Only a body of exactly "ok" counts as success; it closes the spinner and dialog and opens
     * Cart. Any other body, including an error page, dismisses the spinner and shows a failure
     * toast.
     */
    private void showresponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(response.equals("ok")){

                    loading.dismiss();
                    dialog.dismiss();

                    Intent intent = new Intent(Product.this,Cart.class);
                    Bundle bd = new Bundle();
                    bd.putInt("id", mid);
                    bd.putString("pic", image);
                    bd.putString("model", name);
                    bd.putString("clas", clas);
                    bd.putString("loog", loog);
                    bd.putInt("price", price);
                    bd.putString("price32", price32);
                    bd.putString("price64", price64);
                    bd.putString("price128", price128);
                    bd.putString("price256", price256);
                    bd.putString("price512", price512);
                    bd.putString("prices32", prices32);
                    bd.putString("prices64", prices64);
                    bd.putString("prices128", prices128);
                    bd.putString("prices256", prices256);
                    bd.putString("prices512", prices512);
                    bd.putString("rent", rent);
                    bd.putString("rent32", rent32);
                    bd.putString("rent64", rent64);
                    bd.putString("rent128", rent128);
                    bd.putString("rent256", rent256);
                    bd.putString("rent512", rent512);
                    bd.putString("rents32", rents32);
                    bd.putString("rents64", rents64);
                    bd.putString("rents128", rents128);
                    bd.putString("rents256", rents256);
                    bd.putString("rents512", rents512);
                    // Cart receives the displayed names from Colors, Stores and Tastes, unlike the
                    // indices sent in the cart request.
                    bd.putString("color", Colors.getText().toString());
                    bd.putString("store", Stores.getText().toString());
                    bd.putString("taste", Tastes.getText().toString());
                    intent.putExtras(bd);
                    startActivity(intent);
                }else {
                    loading.dismiss();
                    Toast.makeText(Product.this,"提交失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the option bottom sheet from productmenu and replaces dialog and root. It rebinds
     * Model and all chip fields to this new view tree. Ren starts at the base rent and changes
     * only when a capacity is chosen.
     */
    private  void DialogList() {

        dialog = new Dialog(this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.productmenu, null);

        Pic = (ImageView)root.findViewById(R.id.pic);
        Picasso.with(this).load(image).into(Pic);

        Model = (TextView)root.findViewById(R.id.model);
        Pric = (TextView)root.findViewById(R.id.pric);
        Ren = (TextView)root.findViewById(R.id.ren);
        Model.setText(name);
        Ren.setText("¥ "+rent+".00");

        colour = (LinearLayout)root.findViewById(R.id.colour);
        store = (LinearLayout)root.findViewById(R.id.store);
        taste = (LinearLayout)root.findViewById(R.id.taste);
        goods = (LinearLayout)root.findViewById(R.id.goods);
        date = (LinearLayout)root.findViewById(R.id.date);



        c1=(TextView)root.findViewById(R.id.c1);
        c2=(TextView)root.findViewById(R.id.c2);
        c3=(TextView)root.findViewById(R.id.c3);
        c4=(TextView)root.findViewById(R.id.c4);
        c5=(TextView)root.findViewById(R.id.c5);
        c6=(TextView)root.findViewById(R.id.c6);

        s1=(TextView)root.findViewById(R.id.s1);
        s2=(TextView)root.findViewById(R.id.s2);
        s3=(TextView)root.findViewById(R.id.s3);
        s4=(TextView)root.findViewById(R.id.s4);
        s5=(TextView)root.findViewById(R.id.s5);

        t1=(TextView)root.findViewById(R.id.t1);
        t2=(TextView)root.findViewById(R.id.t2);
        t3=(TextView)root.findViewById(R.id.t3);
        t4=(TextView)root.findViewById(R.id.t4);
        t5=(TextView)root.findViewById(R.id.t5);
        t6=(TextView)root.findViewById(R.id.t6);



        n1 = (TextView)root.findViewById(R.id.n1);
        d1 = (TextView)root.findViewById(R.id.d1);


        // Every chip plus the closed and submitplan buttons route to onClick. productmenu wires no
        // view with id close, so only closed dismisses this sheet.
        root.findViewById(R.id.c1).setOnClickListener(this);
        root.findViewById(R.id.c2).setOnClickListener(this);
        root.findViewById(R.id.c3).setOnClickListener(this);
        root.findViewById(R.id.c4).setOnClickListener(this);
        root.findViewById(R.id.c5).setOnClickListener(this);
        root.findViewById(R.id.c6).setOnClickListener(this);
        root.findViewById(R.id.s1).setOnClickListener(this);
        root.findViewById(R.id.s2).setOnClickListener(this);
        root.findViewById(R.id.s3).setOnClickListener(this);
        root.findViewById(R.id.s4).setOnClickListener(this);
        root.findViewById(R.id.s5).setOnClickListener(this);
        root.findViewById(R.id.t1).setOnClickListener(this);
        root.findViewById(R.id.t2).setOnClickListener(this);
        root.findViewById(R.id.t3).setOnClickListener(this);
        root.findViewById(R.id.t4).setOnClickListener(this);
        root.findViewById(R.id.t5).setOnClickListener(this);
        root.findViewById(R.id.t6).setOnClickListener(this);
        root.findViewById(R.id.n1).setOnClickListener(this);
        root.findViewById(R.id.d1).setOnClickListener(this);
        root.findViewById(R.id.closed).setOnClickListener(this);
        root.findViewById(R.id.submitplan).setOnClickListener(this);

        // Anchors the sheet to the bottom at full screen width. measure(0,0) passes an UNSPECIFIED
        // spec, so the window height becomes the layout's natural height.
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = this.getResources().getDisplayMetrics().widthPixels;
        root.measure(0,0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    /**
     * Shows the menugood layout as the same kind of bottom sheet, with only its two close buttons
     * wired. Building it replaces dialog and root.
     */
    private  void Menugood() {

        dialog = new Dialog(this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menugood, null);


        root.findViewById(R.id.closed).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = this.getResources().getDisplayMetrics().widthPixels;
        root.measure(0,0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }
    /**
     * Same bottom-sheet construction as Menugood, using the menucash layout instead.
     */
    private  void Menucash() {

        dialog = new Dialog(this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menucash, null);


        root.findViewById(R.id.closed).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = this.getResources().getDisplayMetrics().widthPixels;
        root.measure(0,0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }
    /**
     * Inner class, so it can pass Product.this to Picasso. It keeps the list reference it is
     * given, so rows reflect whatever parseJSON added to the shared list.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Book> List ;

        class ViewHolder extends RecyclerView.ViewHolder {

            View view;
            ImageView head;
            TextView user;
            TextView time;

            public ViewHolder(final View v) {
                super(v);
                view = v;
                head =(ImageView)v.findViewById(R.id.head);
                user =(TextView) v.findViewById(R.id.user);
                time =(TextView)v.findViewById(R.id.time);
            }
        }
        public Adapter(List<Book> List) {this.List = List;}

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.book, parent, false);
            final ViewHolder holder = new ViewHolder(vi);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            // Reads the row's Book from the shared list by position. getItemCount uses the same
            // list, so positions stay within its current size.
            final Book bean = List.get(position);

            holder.user.setText(bean.getuser());
            holder.time.setText(bean.gettime());
            // The avatar shows the head placeholder while loading and is cropped by
            // CircleTransform before display.
            Picasso.with(Product.this).load(bean.gethead()).placeholder(R.drawable.head).transform(new CircleTransform()).into(holder.head);

        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity to StatService on resume; it is paired with the onPause call
        // below, so page time is tracked between the two.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
