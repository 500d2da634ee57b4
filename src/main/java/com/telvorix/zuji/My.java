/*
 * Builds the account tab: a four-slide banner, profile figures, dot markers for messages, bills,
 * cash and orders, and links to account screens. onCreateView wires views and listeners and
 * captures the current year and month, then calls network() once; each pull-to-refresh calls it
 * again. network() starts adver() for banner images and login(), which reads the saved user id
 * from the "user" preferences. With an id, five worker threads each fetch one endpoint and post
 * their results to the UI thread; without an id, guest values are shown. Parsed values live in
 * fields shared by the worker threads and the UI runnables.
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
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class My extends Fragment {
	
	//幻灯片
	private BannerView bannerView; 
	/**
	 * Wraps the four banner slides and routes slide taps to the OnPageClickListener given in
	 * onCreateView.
	 */
	private ViewPagerAdapter mAdapter;
	//控件
	private String web,uid,name,pass,year,month;
	private RefreshLayout refreshLayout;
	private TextView text,member,money,account;
	private TextView a1,a2,a3,a4,b1,b2,b3,b4;
	private LinearLayout friend;
	private TextView mymsg,mybill,mycash,myorder;
	private ImageView msgs,sets,head,iv1,iv2,iv3,iv4;
	/**
	 * Written by parseJSONWithJSONObject on a worker thread, then read by the UI runnable in
	 * sendMy and by the money click handler (user_check). Each field stays null until a profile
	 * response has been parsed.
	 */
	private String user_head,user_realname,user_number,user_level,user_money,user_cash,user_cost,user_use,user_used,user_bill,user_account,user_check,user_sign,user_friend,user_fan,user_income;
	/**
	 * Written by parseJSON; adver1 and adver2 are the two image URLs, and each is shown on two of
	 * the four slides.
	 */
	private String active,adver,adver1,adver2;
	private View view;
	private Loading loading;
	private SharedPreferences sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.my, container, false);
		
		web="http://www.rental-app.example/app/";
		bannerView=(BannerView) view.findViewById(R.id.banne);
		
		//添加项目
		iv1=(ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView,false);
		iv2=(ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView,false);
		iv3=(ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView,false);
		iv4=(ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.adver_cycle, bannerView,false);
		List<ImageView> mViews=new ArrayList<ImageView>();
		mViews.add(iv1); mViews.add(iv2); mViews.add(iv3); mViews.add(iv4);
		
		//页面点击监听
		mAdapter=new ViewPagerAdapter(mViews,new OnPageClickListener(){
			@Override
			public void onPageClick(View v, int position) {
				// Only positions 1 and 2 open a screen; taps on any other position are ignored.
				switch (position){
				case 1:
					startActivity(new Intent(view.getContext(),Sign.class));
					break;
				case 2:
					startActivity(new Intent(view.getContext(),Active.class));
					break;
				}				
			}		
		});
		
		//添加
		bannerView.setAdapter(mAdapter);
	
		a1=(TextView)view.findViewById(R.id.a1);
		a2=(TextView)view.findViewById(R.id.a2);
		a3=(TextView)view.findViewById(R.id.a3);
		a4=(TextView)view.findViewById(R.id.a4);
		b1=(TextView)view.findViewById(R.id.b1);
		b2=(TextView)view.findViewById(R.id.b2);
		b3=(TextView)view.findViewById(R.id.b3);
		b4=(TextView)view.findViewById(R.id.b4);
		text=(TextView)view.findViewById(R.id.name);
		member=(TextView)view.findViewById(R.id.member);
		money=(TextView)view.findViewById(R.id.money);
		account=(TextView)view.findViewById(R.id.account);
		msgs=(ImageView)view.findViewById(R.id.msgs);
		sets=(ImageView)view.findViewById(R.id.sets);
		myorder=(TextView)view.findViewById(R.id.myorder);
		mybill=(TextView)view.findViewById(R.id.mybill);
		mycash=(TextView)view.findViewById(R.id.mycash);
		mymsg=(TextView)view.findViewById(R.id.mymsg);
		head=(ImageView)view.findViewById(R.id.head);
		// Shows the bundled default avatar, clipped to a circle, until login() or sendMy loads
		// another image into the same view.
		Picasso.with(view.getContext()).load(R.drawable.head).transform(new CircleTransform()).into(head);
		LinearLayout layout1=(LinearLayout)view.findViewById(R.id.order);
		LinearLayout layout2=(LinearLayout)view.findViewById(R.id.bill);
		LinearLayout layout3=(LinearLayout)view.findViewById(R.id.acash);
		LinearLayout layout4=(LinearLayout)view.findViewById(R.id.cash);
		LinearLayout layout5=(LinearLayout)view.findViewById(R.id.consult);
		LinearLayout layout6=(LinearLayout)view.findViewById(R.id.message);
		LinearLayout layout7=(LinearLayout)view.findViewById(R.id.credit);
		LinearLayout layout8=(LinearLayout)view.findViewById(R.id.help);
		LinearLayout layout9=(LinearLayout)view.findViewById(R.id.set);
		friend=(LinearLayout)view.findViewById(R.id.friend);
		
		// MyListener has no fields of its own, so a separate instance per view behaves the same as
		// one shared instance; it dispatches on the clicked view's id.
		b1.setOnClickListener(new MyListener());
		b2.setOnClickListener(new MyListener());
		b3.setOnClickListener(new MyListener());
		b4.setOnClickListener(new MyListener());
		head.setOnClickListener(new MyListener());
		msgs.setOnClickListener(new MyListener());
		sets.setOnClickListener(new MyListener());
		money.setOnClickListener(new MyListener());
		account.setOnClickListener(new MyListener());
		friend.setOnClickListener(new MyListener());
		
		layout1.setOnClickListener(new MyListener());
		layout2.setOnClickListener(new MyListener());
		layout3.setOnClickListener(new MyListener());
		layout4.setOnClickListener(new MyListener());
		layout5.setOnClickListener(new MyListener());
		layout6.setOnClickListener(new MyListener());
		layout7.setOnClickListener(new MyListener());
		layout8.setOnClickListener(new MyListener());
		layout9.setOnClickListener(new MyListener());
		
		//日期
		Calendar c=Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1: March gives 2+1, sent as "3" with no leading
		// zero. These values are fixed when the view is created and are not refreshed on
		// pull-to-refresh.
		year=""+c.get(Calendar.YEAR);
		month=""+(c.get(Calendar.MONTH)+1);
			
		//刷新
		refreshLayout=(RefreshLayout)view.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh(RefreshLayout refreshlayout){		 
				// network() only starts threads and returns at once, so finishRefresh ends the
				// spinner before the new data arrives.
				network();
				refreshLayout.finishRefresh();
			}			
		});
		
		//网络
		network();
		return view;		
	}
	
	private void network() {
		// States 1 and 2 run the same banner and profile loads. Any other return value sends no
		// request and leaves the screen as it is.
		int netWorkState =Network.getNetWorkStart(view.getContext());
		if(netWorkState ==1) {
			adver();
			login();
		}else if(netWorkState ==2){
			adver();
			login();
		}
	}
	
	/**
	 * Re-reads the stored credentials on every call, which is what lets onActivityResult pick up a
	 * fresh sign-in. An empty stored id (the "" default) resets the avatar, name, level, both
	 * balances, the four counters and the four markers to guest values. Otherwise it starts five
	 * independent threads, and their results may arrive in any order.
	 */
	public void login(){
		sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		uid=sp.getString("userid", "");
		name=sp.getString("username", "");
		pass=sp.getString("password", "");
		if(uid!=null && uid.length()>0){ //已登录
			sendMy();
			sendMsg();
			sendBill();
			sendCash();
			sendOrder();
		}else{
			// The logged-out branch loads a remote default avatar, not the bundled drawable used
			// in onCreateView.
			Picasso.with(view.getContext()).load("http://www.rental-app.example/images/head.png").transform(new CircleTransform()).into(head);
			text.setText("用户登录");
			member.setText("普卡会员");
			money.setText("0.00");
			account.setText("0.00");
			mymsg.setText("");
			mybill.setText("");
			mycash.setText("");
			myorder.setText("");
			a1.setText("0");
			a2.setText("0");
			a3.setText("0");
			a4.setText("0");
		}
	}

	/**
	 * Fetches the profile for uid on a worker thread and parses it into the user_* fields, then
	 * posts a single UI update.
	 */
	private void sendMy() {
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	Request request=new Request.Builder().url(web+"my.aspx?user_id="+uid).build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	parseJSONWithJSONObject(responseData);
				}catch(Exception e){
					e.printStackTrace();
				}
				Activity activity=getActivity();
				// Stops without touching views if the fragment is detached or user_number is null,
				// as it stays when no profile has ever been parsed. A failed request after an
				// earlier success still shows the previously parsed values.
				if(activity==null || user_number==null) return;
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){	
						Picasso.with(view.getContext()).load(user_head).transform(new CircleTransform()).into(head);
						// A non-empty user_number shows the server values, with ".00" appended to
						// the money and account strings; for example, "120" is shown as "120.00".
						// An empty user_number keeps only the stored username as the display name.
						if(!user_number.equals("")){
							text.setText(user_realname);
							member.setText(user_level);
							money.setText(user_money+".00");
							account.setText(user_account+".00");
							a1.setText(user_sign);
							a2.setText(user_friend);
							a3.setText(user_fan);
							a4.setText(user_income);
						}					
						if(user_number.equals("")){
							text.setText(name);				
						}
						// The friend row is made visible when user_cash parses to a number above
						// zero. Nothing in this class hides it again.
						if(Integer.parseInt(user_cash)>0){
							friend.setVisibility(View.VISIBLE);
						}
					}
				});					
			}
		}).start();
	}
	
	/**
	 * Expects a JSON array of objects. Each element overwrites all sixteen user_* fields, so if
	 * several elements are present the last one wins. A missing key throws JSONException, which
	 * ends the loop; fields assigned before that key keep their new values and the rest keep their
	 * old ones.
	 */
	private void parseJSONWithJSONObject(String jsonData){
		try{
			JSONArray jsonArray=new JSONArray(jsonData);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				user_head=jsonObject.getString("user_head");
                user_realname=jsonObject.getString("user_realname");
                user_number=jsonObject.getString("user_number");
				user_level=jsonObject.getString("user_level");
				user_money=jsonObject.getString("user_money");
				user_cash=jsonObject.getString("user_cash");
				user_cost=jsonObject.getString("user_cost");
				user_use=jsonObject.getString("user_use");
				user_used=jsonObject.getString("user_used");
				user_bill=jsonObject.getString("user_bill");
				user_account=jsonObject.getString("user_account");
				user_check=jsonObject.getString("user_check");
				user_sign=jsonObject.getString("user_sign");
				user_friend=jsonObject.getString("user_friend");
				user_fan=jsonObject.getString("user_fan");
				user_income=jsonObject.getString("user_income");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the banner data (query id=1). The UI step runs even if the request or parse failed,
	 * in which case it reuses the adver1 and adver2 values from any earlier parse.
	 */
	private void adver(){
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	Request request=new Request.Builder().url(web+"app.aspx?id=1").build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	parseJSON(responseData);
				}catch(Exception e){
					e.printStackTrace();
				}
				Activity activity=getActivity();
				if(activity==null) return;
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){							
						// The slides alternate adver2, adver1, adver2, adver1 from first to
						// fourth.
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
	 * Reads the keys active, my1 and my2 from each array element; the last element's values are
	 * the ones kept.
	 */
	private void parseJSON(String jsonData){
		try{
			JSONArray jsonArray=new JSONArray(jsonData);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				active=jsonObject.getString("active");
				adver1=jsonObject.getString("my1");
				adver2=jsonObject.getString("my2");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    //我的消息
	private void sendMsg() {
		// The response body is compared whole with "ok": an exact match puts a dot marker on
		// mymsg, and any other reply clears it. A failed request changes nothing. sendBill,
		// sendCash and sendOrder follow the same pattern for their own markers.
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	Request request=new Request.Builder().url(web+"mymsg.aspx?user_id="+uid).build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	if(responseData.equals("ok")){
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mymsg.setText("●");						
							}
						});	
			    	}else{
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mymsg.setText("");						
							}
						});	
			    	}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		}).start();
	}
	
	//我的账单
	private void sendBill() {
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	// This is the only marker query that adds the year and month captured in
			    	// onCreateView; the month is sent unpadded, for example "3" rather than "03".
			    	Request request=new Request.Builder().url(web+"mybill.aspx?year="+year+"&month="+month+"&user_id="+uid).build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	if(responseData.equals("ok")){
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mybill.setText("●");						
							}
						});	
			    	}else{
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mybill.setText("");						
							}
						});	
			    	}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		}).start();
	}
	
	//我的现金
	private void sendCash() {
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	// Drives the mycash marker by the same exact "ok" rule.
			    	Request request=new Request.Builder().url(web+"mycash.aspx?user_id="+uid).build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	if(responseData.equals("ok")){
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mycash.setText("●");						
							}
						});	
			    	}else{
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								mycash.setText("");						
							}
						});	
			    	}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		}).start();
	}
	
	//我的订单
	private void sendOrder() {
		new Thread(new Runnable(){
			@Override
			public void run(){
			    try {
			    	OkHttpClient client=new OkHttpClient();
			    	// Drives the myorder marker by the same exact "ok" rule.
			    	Request request=new Request.Builder().url(web+"myorder.aspx?user_id="+uid).build();
			    	Response response=client.newCall(request).execute();
			    	String responseData=response.body().string();
			    	if(responseData.equals("ok")){
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								myorder.setText("●");						
							}
						});	
			    	}else{
			    		getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){	
								myorder.setText("");						
							}
						});	
			    	}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		}).start();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every startActivityForResult in MyListener uses request code 1. So whenever Login or any
		// other screen opened that way returns RESULT_OK, this method reloads this tab's data.
		switch (requestCode) {
		    case 1:
			if(resultCode==Activity.RESULT_OK){
				login();
				// After refreshing itself, it looks up the fragments tagged f1 to f4 in the host
				// activity's FragmentManager, casts them to Home, Brand, Money and Income, and
				// calls login() on each.
				FragmentManager fragmentManager=getActivity().getFragmentManager();
				Home fg1=(Home)fragmentManager.findFragmentByTag("f1");
				Brand fg2=(Brand)fragmentManager.findFragmentByTag("f2");
				Money fg3=(Money)fragmentManager.findFragmentByTag("f3");
				Income fg4=(Income)fragmentManager.findFragmentByTag("f4");
				fg1.login(); fg2.login(); fg3.login(); fg4.login();
			}
		    break;
		}
	}
	
	//点击监听
	class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Every branch except help first checks for a non-empty uid; without one, it opens
			// Login with request code 1. Destinations opened with startActivityForResult trigger
			// the refresh in onActivityResult when they return RESULT_OK. Those opened with plain
			// startActivity (order, bill, acash, cash, consult, message and credit) do not.
			switch(v.getId()){
			case R.id.b1:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Sign.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.b2:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Fan.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			// b3 opens the same Fan screen as b2.
			case R.id.b3:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Fan.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.b4:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Incomes.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.head:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),User.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.msgs:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Msg.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.money:
				if(uid!=null && uid.length()>0){
					// user_check stays null until sendMy has parsed a profile. For null or any
					// value other than "0" or "1", the tap opens nothing.
					if("0".equals(user_check)){ //未实名
						startActivityForResult(new Intent(view.getContext(),Moneyu.class),1);
					}else if("1".equals(user_check)){ //已实名
						startActivityForResult(new Intent(view.getContext(),Moneys.class),1);
					}
				 }else{
					 startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			// The settings row and the sets icon both open Set.
			case R.id.set:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Set.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.account:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Account.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.sets:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Set.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.order:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Order.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.bill:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Bill.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.acash:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Acash.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.cash:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Cash.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.consult:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Server.class));			
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.message:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Msg.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			case R.id.credit:
				if(uid!=null && uid.length()>0){
					startActivity(new Intent(view.getContext(),Credit.class));
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			// Help is the only destination that opens without a stored user id.
			case R.id.help:
				startActivity(new Intent(view.getContext(),Help.class));
				break;
			case R.id.friend:
				if(uid!=null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(),Friend.class),1);
				}else{
					startActivityForResult(new Intent(view.getContext(),Login.class),1);
				}
				break;
			}
		}
	}
 }
