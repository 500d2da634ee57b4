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

public class Home extends Fragment{

    private View view;
    private SharedPreferences sp;
    private String web,uid,name,pass;
    private BannerView bannerViewPager;
    private List<ImageView> mViews;
    private ViewPagerAdapter mAdapter;
    private ImageView iv1,iv2, iv3, iv4, iv5, iv6, iv7, iv8;
    private String adver1,adver2,adver3,adver4,adver5,adver6;
    private ImageView ic1,ic2,ic3,ic4,ic5,ic6,ic7,ic8;
    private ImageView ih1,ih2,ih3,ih4,ih5,ih6;
    private String icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,icon10,icon11,icon12,icon13,icon14,icon15,icon16,icon17,icon18,icon19,icon20;
    private ImageView p1,p2,p3,p4;
    private String part1,part2,part3,part4;
    private TextView t1,t2,t3,t4,t5,t6,t7,t8;
    private String text1,text2,text3,text4,text5,text6,text7,text8;
    private TextView h1,h2,h3,h4,h5,h6;
    private String help1,help2,help3,help4,help5,help6;
    private TextView msg;
    private Loading loading;
    private LinearLayout Help,Part;
    private String help,part;
    private RefreshLayout refreshLayout;
    private ImageView message,Huawei,Apple,Oppo,Vivo,Samsung,Xiaomi,About;
    private String about,apple,huawei,samsung,oppo,vivo,xiaomi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home,container,false);
        web = "http://www.rental.example/app/";
        bannerViewPager = (BannerView)view.findViewById(R.id.banner);
        iv1 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv2 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv3 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv4 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv5 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv6 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv7 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);
        iv8 = (ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerViewPager, false);

        mViews = new ArrayList<>();
        mViews.add(iv1);
        mViews.add(iv2);
        mViews.add(iv3);
        mViews.add(iv4);
        mViews.add(iv5);
        mViews.add(iv6);
        mViews.add(iv7);
        mViews.add(iv8);

        mAdapter = new ViewPagerAdapter(mViews, new OnPageClickListener() {
            @Override
            public void onPageClick(View v, int position) {
                Intent in;
                in = new Intent(view.getContext(), Adver.class);

                Main main = (Main) getActivity();
                switch (position) {
                    case 1:
                        main.gotoBrand();
                        break;
                    case 2:
                        main.gotoBrand();
                        break;
                    case 3:
                        main.gotoBrand();
                        break;
                    case 4:
                        main.gotoBrand();
                        break;
                    case 5:
                        main.gotoBrand();
                        break;
                    case 6:
                        main.gotoBrand();
                        break;
                }
            }
        });
        bannerViewPager.setAdapter(mAdapter);

        Help = (LinearLayout)view.findViewById(R.id.help);
        Part = (LinearLayout)view.findViewById(R.id.part);
        ic1 = (ImageView)view.findViewById(R.id.a1);
        ic2 = (ImageView)view.findViewById(R.id.a2);
        ic3 = (ImageView)view.findViewById(R.id.a3);
        ic4 = (ImageView)view.findViewById(R.id.a4);
        ic5 = (ImageView)view.findViewById(R.id.a5);
        ic6 = (ImageView)view.findViewById(R.id.a6);
        ic7 = (ImageView)view.findViewById(R.id.a7);
        ic8 = (ImageView)view.findViewById(R.id.a8);
        ih1 = (ImageView)view.findViewById(R.id.ih1);
        ih2 = (ImageView)view.findViewById(R.id.ih2);
        ih3 = (ImageView)view.findViewById(R.id.ih3);
        ih4 = (ImageView)view.findViewById(R.id.ih4);
        ih5 = (ImageView)view.findViewById(R.id.ih5);
        ih6 = (ImageView)view.findViewById(R.id.ih6);
        t1 = (TextView)view.findViewById(R.id.t1);
        t2 = (TextView)view.findViewById(R.id.t2);
        t3 = (TextView)view.findViewById(R.id.t3);
        t4 = (TextView)view.findViewById(R.id.t4);
        t5 = (TextView)view.findViewById(R.id.t5);
        t6 = (TextView)view.findViewById(R.id.t6);
        t7 = (TextView)view.findViewById(R.id.t7);
        t8 = (TextView)view.findViewById(R.id.t8);
        h1 = (TextView)view.findViewById(R.id.h1);
        h2 = (TextView)view.findViewById(R.id.h2);
        h3 = (TextView)view.findViewById(R.id.h3);
        h4 = (TextView)view.findViewById(R.id.h4);
        h5 = (TextView)view.findViewById(R.id.h5);
        h6 = (TextView)view.findViewById(R.id.h6);
        msg = (TextView)view.findViewById(R.id.msg);
        p1 = (ImageView)view.findViewById(R.id.p1);
        p2 = (ImageView)view.findViewById(R.id.p2);
        p3 = (ImageView)view.findViewById(R.id.p3);
        p4 = (ImageView)view.findViewById(R.id.p4);

        message = (ImageView)view.findViewById(R.id.message);
        About = (ImageView)view.findViewById(R.id.about);
        Apple = (ImageView)view.findViewById(R.id.apple);
        Huawei = (ImageView)view.findViewById(R.id.huawei);
        Samsung = (ImageView)view.findViewById(R.id.samsung);
        Oppo = (ImageView)view.findViewById(R.id.oppo);
        Vivo = (ImageView)view.findViewById(R.id.vivo);
        Xiaomi = (ImageView)view.findViewById(R.id.xiaomi);

        ic1.setOnClickListener(new MyListener());
        ic2.setOnClickListener(new MyListener());
        ic3.setOnClickListener(new MyListener());
        ic4.setOnClickListener(new MyListener());
        ic5.setOnClickListener(new MyListener());
        ic6.setOnClickListener(new MyListener());
        ic7.setOnClickListener(new MyListener());
        ic8.setOnClickListener(new MyListener());
        ih1.setOnClickListener(new MyListener());
        ih2.setOnClickListener(new MyListener());
        ih3.setOnClickListener(new MyListener());
        ih4.setOnClickListener(new MyListener());
        ih5.setOnClickListener(new MyListener());
        ih6.setOnClickListener(new MyListener());

        message.setOnClickListener(new MyListener());
        About.setOnClickListener(new MyListener());
        Apple.setOnClickListener(new MyListener());
        Huawei.setOnClickListener(new MyListener());
        Samsung.setOnClickListener(new MyListener());
        Oppo.setOnClickListener(new MyListener());
        Vivo.setOnClickListener(new MyListener());
        Xiaomi.setOnClickListener(new MyListener());

        LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.help1);
        LinearLayout layout2 = (LinearLayout)view.findViewById(R.id.help2);
        LinearLayout layout3 = (LinearLayout)view.findViewById(R.id.help3);
        LinearLayout layout4 = (LinearLayout)view.findViewById(R.id.help4);
        LinearLayout layout5 = (LinearLayout)view.findViewById(R.id.help5);
        LinearLayout layout6 = (LinearLayout)view.findViewById(R.id.help6);
        TextView search = (TextView)view.findViewById(R.id.search);
        layout1.setOnClickListener(new MyListener());
        layout2.setOnClickListener(new MyListener());
        layout3.setOnClickListener(new MyListener());
        layout4.setOnClickListener(new MyListener());
        layout5.setOnClickListener(new MyListener());
        layout6.setOnClickListener(new MyListener());
        search.setOnClickListener(new MyListener());

        // 获取RefreshLayout
        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                network();
            }
        });

        //判断网络状态
        network();

        return view;
    }

    private void network() {
        //判断网络状态
        int network = Network.getNetWorkStart(view.getContext());
        if (network == 1) {
            login();
        }else if(network == 2) {
            login();
        }
    }

    //登录校验
    public void login(){
        //登录信息
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid","");
        name = sp.getString("username","");
        pass = sp.getString("password","");
        if(uid != null && uid.length()>0){
            sendMsg();
            sendRequestWithOKHttp();
        }else{
            msg.setText("");
            sendRequestWithOKHttp();
        }
    }

    //检查未读消息
    private void sendMsg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"mymsg.aspx?user_id="+uid).build();
                    Response response = client.newCall(request).execute();
                    Activity activity = getActivity();
                    if (activity == null) return;
                    if(response.body().string().equals("ok")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg.setText("●");
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg.setText("");
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //读取首页数据
    private void sendRequestWithOKHttp(){
        loading = Loading.showDialog(view.getContext());
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(web+"app.aspx?id=1").build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    parseJSONWithJSONObject(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(view.getContext()).load(adver6).into(iv1);
                        Picasso.with(view.getContext()).load(adver1).into(iv2);
                        Picasso.with(view.getContext()).load(adver2).into(iv3);
                        Picasso.with(view.getContext()).load(adver3).into(iv4);
                        Picasso.with(view.getContext()).load(adver4).into(iv5);
                        Picasso.with(view.getContext()).load(adver5).into(iv6);

                        Picasso.with(view.getContext()).load(adver6).into(iv7);
                        Picasso.with(view.getContext()).load(adver1).into(iv8);
                        Picasso.with(view.getContext()).load(icon1).into(ic1);
                        Picasso.with(view.getContext()).load(icon2).into(ic2);
                        Picasso.with(view.getContext()).load(icon3).into(ic3);
                        Picasso.with(view.getContext()).load(icon4).into(ic4);
                        Picasso.with(view.getContext()).load(icon5).into(ic5);
                        Picasso.with(view.getContext()).load(icon6).into(ic6);
                        Picasso.with(view.getContext()).load(icon7).into(ic7);
                        Picasso.with(view.getContext()).load(icon8).into(ic8);
                        Picasso.with(view.getContext()).load(icon17).into(ih1);
                        Picasso.with(view.getContext()).load(icon14).into(ih2);
                        Picasso.with(view.getContext()).load(icon19).into(ih3);
                        Picasso.with(view.getContext()).load(icon16).into(ih4);
                        Picasso.with(view.getContext()).load(icon15).into(ih5);
                        Picasso.with(view.getContext()).load(icon20).into(ih6);
                        Picasso.with(view.getContext()).load(part1).into(p1);
                        Picasso.with(view.getContext()).load(part2).into(p2);
                        Picasso.with(view.getContext()).load(part3).into(p3);
                        Picasso.with(view.getContext()).load(part4).into(p4);

                        Picasso.with(view.getContext()).load(about).into(About);
                        Picasso.with(view.getContext()).load(apple).into(Apple);
                        Picasso.with(view.getContext()).load(huawei).into(Huawei);
                        Picasso.with(view.getContext()).load(samsung).into(Samsung);
                        Picasso.with(view.getContext()).load(oppo).into(Oppo);
                        Picasso.with(view.getContext()).load(vivo).into(Vivo);
                        Picasso.with(view.getContext()).load(xiaomi).into(Xiaomi);

                        t1.setText(text1);
                        t2.setText(text2);
                        t3.setText(text3);
                        t4.setText(text4);
                        t5.setText(text5);
                        t6.setText(text6);
                        t7.setText(text7);
                        t8.setText(text8);
                        h1.setText(help1);
                        h2.setText(help2);
                        h3.setText(help3);
                        h4.setText(help4);
                        h5.setText(help5);
                        h6.setText(help6);

                        if("1".equals(help)){
                            Help.setVisibility(View.VISIBLE);
                        }else{
                            Help.setVisibility(View.GONE);
                        }

                        if("1".equals(part)){
                            Part.setVisibility(View.VISIBLE);
                        }else{
                            Part.setVisibility(View.GONE);
                        }

                        refreshLayout.finishRefresh();
                        loading.dismiss();
                    }
                });
            }
        }).start();
    }

    private void parseJSONWithJSONObject(String jsonData){
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                about = jsonObject.getString("about");
                adver1 = jsonObject.getString("adver1");
                adver2 = jsonObject.getString("adver2");
                adver3 = jsonObject.getString("adver3");
                adver4 = jsonObject.getString("adver4");
                adver5 = jsonObject.getString("adver5");
                adver6 = jsonObject.getString("adver6");
                icon1 = jsonObject.getString("icon1");
                icon2 = jsonObject.getString("icon2");
                icon3 = jsonObject.getString("icon3");
                icon4 = jsonObject.getString("icon4");
                icon5 = jsonObject.getString("icon5");
                icon6 = jsonObject.getString("icon6");
                icon7 = jsonObject.getString("icon7");
                icon8 = jsonObject.getString("icon8");
                icon9 = jsonObject.getString("icon9");
                icon10 = jsonObject.getString("icon10");
                icon11 = jsonObject.getString("icon11");
                icon12 = jsonObject.getString("icon12");
                icon13 = jsonObject.getString("icon13");
                icon14 = jsonObject.getString("icon14");
                icon15 = jsonObject.getString("icon15");
                icon16 = jsonObject.getString("icon16");
                icon17 = jsonObject.getString("icon17");
                icon18 = jsonObject.getString("icon18");
                icon19 = jsonObject.getString("icon19");
                icon20 = jsonObject.getString("icon20");
                text1 = jsonObject.getString("text1");
                text2 = jsonObject.getString("text2");
                text3 = jsonObject.getString("text3");
                text4 = jsonObject.getString("text4");
                text5 = jsonObject.getString("text5");
                text6 = jsonObject.getString("text6");
                text7 = jsonObject.getString("text7");
                text8 = jsonObject.getString("text8");
                help = jsonObject.getString("help");
                help1 = jsonObject.getString("help1");
                help2 = jsonObject.getString("help2");
                help3 = jsonObject.getString("help3");
                help4 = jsonObject.getString("help4");
                help5 = jsonObject.getString("help5");
                help6 = jsonObject.getString("help6");
                part = jsonObject.getString("part");
                part1 = jsonObject.getString("part1");
                part2 = jsonObject.getString("part2");
                part3 = jsonObject.getString("part3");
                part4 = jsonObject.getString("part4");
                apple = jsonObject.getString("apple");
                huawei = jsonObject.getString("huawei");
                samsung = jsonObject.getString("samsung");
                oppo = jsonObject.getString("oppo");
                vivo = jsonObject.getString("vivo");
                xiaomi = jsonObject.getString("xiaomi");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //跳转回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    //重新登录
                    login();

                    //刷新其他页面
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    Brand fg2 = (Brand) fragmentManager.findFragmentByTag("f2");
                    Money fg3 = (Money) fragmentManager.findFragmentByTag("f3");
                    Income fg4 = (Income) fragmentManager.findFragmentByTag("f4");
                    My fg5 = (My) fragmentManager.findFragmentByTag("f5");
                    fg2.login();
                    fg3.login();
                    fg4.login();
                    fg5.login();
                }
                break;
        }
    }

    class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //调用main方法
            Main main = (Main) getActivity();
            switch(v.getId()){
                case R.id.help1:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.help2:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.help3:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.help4:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.help5:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.help6:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.message://通知
                    if(uid != null && uid.length()>0){
                        startActivityForResult(new Intent(view.getContext(), Msg.class),1);
                    }else {
                        startActivityForResult(new Intent(view.getContext(), Login.class),1);
                    }
                    break;
                case R.id.search://搜索
                    startActivity(new Intent(view.getContext(), Search.class));
                    break;
                case R.id.a1:
                    main.gotoBrand();
                    break;
                case R.id.a2:
                    main.gotoBrand();
                    break;
                case R.id.a3:
                    main.gotoMoney();
                    break;
                case R.id.a4:
                    main.gotoIncome();
                    break;
                case R.id.a5:
                    if(uid != null && uid.length()>0){
                        startActivity(new Intent(view.getContext(), Order.class));
                    }else {
                        startActivityForResult(new Intent(view.getContext(), Login.class),1);
                    }
                    break;
                case R.id.a6:
                    if(uid != null && uid.length()>0){
                        startActivity(new Intent(view.getContext(), Cash.class));
                    }else {
                        startActivityForResult(new Intent(view.getContext(), Login.class),1);
                    }
                    break;
                case R.id.a7:
                    startActivity(new Intent(view.getContext(), Active.class));
                    break;
                case R.id.a8:
                    startActivity(new Intent(view.getContext(), Help.class));
                    break;
                case R.id.about:
                    startActivity(new Intent(view.getContext(), Active.class));
                    break;
                case R.id.apple:
                    main.gotoBrand();
                    break;
                case R.id.huawei:
                    main.gotoBrand();
                    break;
                case R.id.samsung:
                    main.gotoBrand();
                    break;
                case R.id.oppo:
                    main.gotoBrand();
                    break;
                case R.id.vivo:
                    main.gotoBrand();
                    break;
                case R.id.xiaomi:
                    main.gotoBrand();
                    break;
                case R.id.ih1:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "1"));
                    break;
                case R.id.ih2:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "2"));
                    break;
                case R.id.ih3:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "7"));
                    break;
                case R.id.ih4:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "4"));
                    break;
                case R.id.ih5:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "3"));
                    break;
                case R.id.ih6:
                    startActivity(new Intent(view.getContext(), Helpask.class).putExtra("type", "9"));
                    break;
            }
        }
    }

}
