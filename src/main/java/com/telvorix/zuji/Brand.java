/*
 * A fragment that lists products in a single-column grid, with eight category tabs, a search entry
 * and a message icon. The icon gets a dot when mymsg.aspx replies "ok". login() rereads the saved
 * user, checks messages when someone is logged in, and loads the tab labels from shop.aspx and the
 * default list from buy.aspx. Tapping tabs 1 to 7 loads buys.aspx filtered by the tab number, and
 * tab 0 reloads everything through network(). Each request runs on its own thread and passes its
 * results to the UI thread, skipping that update when getActivity() is null. Pull-to-refresh and a
 * RESULT_OK from Msg or Login both reload.
 */
package com.telvorix.zuji;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Brand extends Fragment {

	/**
	 * txt_0 to txt_7 are the category tabs, and text to text7 hold their labels from shop.aspx.
	 */
	private TextView txt_0,txt_1,txt_2,txt_3,txt_4,txt_5,txt_6,txt_7,msg,search;
	private RecyclerView recyclerview;
	private RefreshLayout refreshLayout;
	private String text,text1,text2,text3,text4,text5,text6,text7,uid,name,pass,web;
	private View view;
	private ImageView message;
	private Adapter adapter;
	private SharedPreferences sp;
	private Loading loading;
	/**
	 * These are the rows the adapter shows. They are replaced only on the UI thread.
	 */
	private List<Buys> list = new ArrayList<Buys>();
	private Handler mHandler = new Handler();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buy, container, false);
		
		web = "http://www.rental.example/app/";
		txt_0 = (TextView) view.findViewById(R.id.txt_0);
		txt_1 = (TextView) view.findViewById(R.id.txt_1);
		txt_2 = (TextView) view.findViewById(R.id.txt_2);
		txt_3 = (TextView) view.findViewById(R.id.txt_3);
		txt_4 = (TextView) view.findViewById(R.id.txt_4);
		txt_5 = (TextView) view.findViewById(R.id.txt_5);
		txt_6 = (TextView) view.findViewById(R.id.txt_6);
		txt_7 = (TextView) view.findViewById(R.id.txt_7);
		search = (TextView) view.findViewById(R.id.search);
		msg = (TextView) view.findViewById(R.id.msg);
		message = (ImageView) view.findViewById(R.id.message);
		
		txt_0.setOnClickListener(new MyListener());
		txt_1.setOnClickListener(new MyListener());
		txt_2.setOnClickListener(new MyListener());
		txt_3.setOnClickListener(new MyListener());
		txt_4.setOnClickListener(new MyListener());
		txt_5.setOnClickListener(new MyListener());
		txt_6.setOnClickListener(new MyListener());
		txt_7.setOnClickListener(new MyListener());
		search.setOnClickListener(new MyListener());
		message.setOnClickListener(new MyListener());

		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		uid = sp.getString("userid", "");
		name = sp.getString("username", "");
		pass = sp.getString("password", "");
		
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
		
		// finishRefresh is called right away, before the reload threads finish; the loading dialog
		// covers the wait.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh(RefreshLayout refreshlayout) {
				network();
				refreshLayout.finishRefresh();
			}
		});	

		network();
		
		return view;
	}
	
	private void network(){
		// Values 1 and 2 both reload. Any other value does nothing here, unlike networks(), which
		// shows a toast on 0.
		int network = Network.getNetWorkStart(view.getContext());
		if (network == 1) {
			login();
		} else if(network == 2){
			login();
		}
	}
	
	/**
	 * Loads one category when the value is 1 or 2, or shows a no-mobile-network toast when the
	 * value is 0.
	 */
	private void networks(String send){
		int network = Network.getNetWorkStart(view.getContext());
		if (network == 1) {
			sendRequest(send);
		} else if(network == 2){
			sendRequest(send);
		}else if(network == 0){
			Toast.makeText(view.getContext(), "当前没有手机网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void login()
	{	
		// The saved user is reread on every call, so a login finished in another screen takes
		// effect on the next reload.
		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		uid = sp.getString("userid", "");
		name = sp.getString("username", "");
		pass = sp.getString("password", "");
		
		// Only a logged-in user is checked for messages; otherwise the dot is cleared.
		if(uid != null && uid.length()>0){
			sendMsg();
		}else{
			msg.setText("");
		}
		
		// These two requests run at the same time on separate threads, and neither waits for the
		// other.
		sendRequestWith();
		sendRequestWithOKHttp();
		
	}
	
	private void sendRequestWith(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(web + "shop.aspx?id=4").build();
					Response response = client.newCall(request).execute();					
					String responseData = response.body().string();
					parseJSONWith(responseData);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getActivity() is null once the fragment is detached, and then the UI update is
				// skipped.
				Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {			
						txt_0.setText(text);
						txt_1.setText(text1);
						txt_2.setText(text2);
						txt_3.setText(text3);
						txt_4.setText(text4);
						txt_5.setText(text5);
						txt_6.setText(text6);
						txt_7.setText(text7);
						// text7 is assigned last in the parse loop, and org.json getString never
						// returns null. So a non-null text7 means text1 to text6 are set too, and
						// the equals calls below cannot meet null. If the fetch failed before
						// text7 was set, the tabs keep null text and stay visible.
						if (text7 == null) return;
						// Tabs with empty labels are hidden, while txt_0 always stays visible.
						if (text1.equals(""))
						{
							txt_1.setVisibility(View.GONE);
						}
						if (text2.equals(""))
						{
							txt_2.setVisibility(View.GONE);
						}
						if (text3.equals(""))
						{
							txt_3.setVisibility(View.GONE);
						}
						if (text4.equals(""))
						{
							txt_4.setVisibility(View.GONE);
						}
						if (text5.equals(""))
						{
							txt_5.setVisibility(View.GONE);
						}
						if (text6.equals(""))
						{
							txt_6.setVisibility(View.GONE);
						}
						if (text7.equals(""))
						{
							txt_7.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
	
	private void parseJSONWith(String jsonData){
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			// Each array element overwrites all eight labels, so the last element wins.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				text = jsonObject.getString("name");
				text1 = jsonObject.getString("name1");
				text2 = jsonObject.getString("name2");
				text3 = jsonObject.getString("name3");
				text4 = jsonObject.getString("name4");
				text5 = jsonObject.getString("name5");
				text6 = jsonObject.getString("name6");
				text7 = jsonObject.getString("name7");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendMsg(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(web + "mymsg.aspx?user_id=" + uid).build();
					Response response = client.newCall(request).execute();	
					// This is checked before the body is read, so a detached fragment gets no UI
					// update.
					Activity activity = getActivity();
					if (activity == null) return;
					// Only the exact body "ok" shows the dot; any other reply clears it.
					if (response.body().string().equals("ok")) {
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
	
	/**
	 * Request code 1 comes from both the Msg launch and the Login launch in MyListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	    case 1:
	        if(resultCode == Activity.RESULT_OK) {
				// Reloads this fragment, then calls login() on the sibling fragments found by tag
				// in the activity's fragment manager: f1 as Home, f3 as Money, f5 as My and f4 as
				// Income. The lookups are used without null checks, so each tag must be present.
				login();
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				Home fg1 = (Home) fragmentManager.findFragmentByTag("f1");
				Money fg3 = (Money) fragmentManager.findFragmentByTag("f3");
				My fg4 = (My) fragmentManager.findFragmentByTag("f5");
				fg1.login();
				fg3.login();
				fg4.login();
				((Income) fragmentManager.findFragmentByTag("f4")).login();
	        }
	        break;
	    }
	}
	
	class MyListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_0:
				// Each tab clears every selection before marking itself, so exactly one tab ends
				// up selected.
				setSelected();
				txt_0.setSelected(true);
				// Tab 0 reloads the labels and the unfiltered list instead of requesting a
				// filtered one.
				network();
				break;
			case R.id.txt_1:
				setSelected();
				txt_1.setSelected(true);
				// The tab number is sent as mobile_type in the buys.aspx request.
				networks("1");
				break;
			case R.id.txt_2:
				setSelected();
				txt_2.setSelected(true);
				networks("2");
				break;
			case R.id.txt_3:
				setSelected();
				txt_3.setSelected(true);
				networks("3");
				break;
			case R.id.txt_4:
				setSelected();
				txt_4.setSelected(true);
				networks("4");
				break;
			case R.id.txt_5:
				setSelected();
				txt_5.setSelected(true);
				networks("5");
				break;
			case R.id.txt_6:
				setSelected();
				txt_6.setSelected(true);
				networks("6");
				break;
			case R.id.txt_7:
				setSelected();
				txt_7.setSelected(true);
				networks("7");
				break;
			case R.id.search:
				startActivity(new Intent(view.getContext(), Search.class));
				break;
			case R.id.message:
				// uid is the value last read from preferences, either in onCreateView or in
				// login().
				if(uid != null && uid.length()>0){
					startActivityForResult(new Intent(view.getContext(), Msg.class), 1);
				}else{
					startActivityForResult(new Intent(view.getContext(), Login.class), 1);
				}
				break;
			}
		}
	}
	
	private void setSelected() {
		txt_0.setSelected(false);
		txt_1.setSelected(false);
		txt_2.setSelected(false);
		txt_3.setSelected(false);
		txt_4.setSelected(false);
		txt_5.setSelected(false);
		txt_6.setSelected(false);
		txt_7.setSelected(false);
	}
	
    private void sendRequestWithOKHttp(){
    	loading = Loading.showDialog(view.getContext());
        loading.show();
        // Resets the selection to txt_0, which matches the unfiltered list this method loads.
        setSelected();
        txt_0.setSelected(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are parsed into a local list, so the shared list is changed only on the UI
                // thread.
                final List<Buys> rows = new ArrayList<Buys>();
                try {
	    			OkHttpClient client = new OkHttpClient();
	    			Request request = new Request.Builder().url(web + "buy.aspx?mobile_class=4").build();
	    			Response response = client.newCall(request).execute();					
	    			String responseData = response.body().string();
	    			parseJSONWithJSONObject(responseData, rows);				
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			// When the request fails, the loading dialog is passed to Loading.fail and no
	    			// UI update runs.
	    			Loading.fail(getActivity(), loading);
	    			return;
	    		}
	    		Activity activity = getActivity();
	    		if (activity == null) return;
	    		activity.runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    			    list.clear();
	    			    list.addAll(rows);
	    			    recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
    		    		// Every full load creates a new layout manager and adapter, which replace
    		    		// any previous ones.
    		    		GridLayoutManager layoutmanager = new GridLayoutManager(view.getContext(),1);
    		    		recyclerview.setLayoutManager(layoutmanager);
    		    		adapter = new Adapter(list);
    		    		recyclerview.setAdapter(adapter);
		                loading.dismiss();
	    			}
	    		});
            }
        }).start();
    }
    
	private void sendRequest(final String send){
		loading = Loading.showDialog(view.getContext());
        loading.show();
		new Thread(new Runnable() {			
			@Override
			public void run() {
				final List<Buys> rows = new ArrayList<Buys>();
				try {
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(web + "buys.aspx?mobile_class=4&mobile_type=" + send).build();
					Response response = client.newCall(request).execute();					
					String responseData = response.body().string();
					parseJSONWithJSONObject(responseData, rows);		
				} catch (Exception e) {
					e.printStackTrace();
					Loading.fail(getActivity(), loading);
					return;
				}
				Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(rows);
						// The adapter is created here on first use, in case a filtered load
						// finishes before any full load has built it.
						if (adapter == null) {
							recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
							recyclerview.setLayoutManager(new GridLayoutManager(view.getContext(),1));
							recyclerview.setAdapter(adapter = new Adapter(list));
						}
						// If the adapter already exists, it wraps list, so notifying it is enough.
						adapter.notifyDataSetChanged();
		                loading.dismiss();
					}
				});
			}
		}).start();
	}
  
    /**
     * Adds one Buys per array element. A bad element or missing key stops the loop, but the rows
     * added before it are kept.
     */
    private void parseJSONWithJSONObject(String jsonData, List<Buys> rows){
    	try {
    		JSONArray jsonArray = new JSONArray(jsonData);
    		for (int i = 0; i < jsonArray.length(); i++) {
	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		// mobile_id is read as an int, while the other fields stay strings.
	    		int id = jsonObject.getInt("mobile_id");
	    		String price = jsonObject.getString("mobile_price");
	    		String rent = jsonObject.getString("mobile_rent");
	    		String model = jsonObject.getString("mobile_model");
	    		String image = jsonObject.getString("mobile_pic");
	    		
	    		Buys newsBean = new Buys(id,price,rent,model,image);
	    		rows.add(newsBean);
    		}		    
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
    	
    	/**
    	 * This is the same object as the fragment's list, because both places that build the
    	 * adapter pass in list.
    	 */
    	private List<Buys> List;
 	  
    	class ViewHolder extends RecyclerView.ViewHolder {
    	    View brandview;
    	    ImageView brandimage;
    	    TextView brandname;
    	    TextView brandprice;
    	    TextView brandrent;

    	    public ViewHolder(View v) {
    	        super(v);
    	        brandview = v;
    	        brandimage = (ImageView) v.findViewById(R.id.brandimage);
    	        brandname = (TextView) v.findViewById(R.id.brandname);
    	        brandprice = (TextView) v.findViewById(R.id.brandprice);
    	        brandrent = (TextView) v.findViewById(R.id.brandrent);
    	        }
    	    }
    	
  
    	public Adapter(List<Buys> List) {
    		this.List = List;
    	}
  
    	@Override
    	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    		View vi = LayoutInflater.from(parent.getContext()).inflate(
	    		R.layout.buys, parent, false);
    		final ViewHolder holder = new ViewHolder(vi);
	    	
	   		holder.brandview.setOnClickListener(new View.OnClickListener() {
    	       @Override
    	       public void onClick(View v) {
    	       // The click reads from the fragment's list, which is the object the adapter binds,
    	       // so the position matches the row on screen.
    	       int position = holder.getAdapterPosition();
    	       Buys buy = list.get(position);
    	       Intent intent = new Intent(v.getContext(), Products.class);
    	       // Passes id, price, rent, name and image to Products as extras.
    	       Bundle bd = new Bundle();
    	       bd.putInt("id", buy.getid());
    	       bd.putString("price", buy.getprice());
    	       bd.putString("rent", buy.getrent());
    	       bd.putString("name", buy.getname());
    	       bd.putString("image", buy.getimage());
    	       intent.putExtras(bd);
    	       startActivity(intent);
    	       } 
    	       });
	
   		return holder;
 	}
 
    	@Override
    	public void onBindViewHolder(ViewHolder holder, int position) {
    		Buys buy = List.get(position);
    		holder.brandname.setText(buy.getname());
    		// The price is shown as "¥ " plus the value plus ".00", so "1999" becomes "¥ 1999.00".
    		holder.brandprice.setText("¥ " + buy.getprice() + ".00");
			// Picasso shows drawable b while the image loads.
			Picasso.with(view.getContext()).load(buy.getimage()).placeholder(R.drawable.b).into(holder.brandimage);
    	}
  
    	@Override
    	public int getItemCount() {
    		return List.size();
    	}
  
    }
}
