/*
 * Shows the signed-in user's saved cards as a list fetched over HTTP from the app server. onCreate
 * reads the user id from the "user" preferences, wires the three filter tabs and the add button,
 * then loads the full list. Each tab calls either sendRequestWithOKHttp (all cards, bank.aspx) or
 * sendRequest (banks.aspx filtered by bank_type). Both run the call on a background thread; a
 * non-empty body goes through parseJSONWithJSONObject into Show, which swaps the rows into the
 * shared list on the UI thread, while an empty body clears the list and shows the linear
 * placeholder. A RESULT_OK from Bankadd (request 1) or Bankedit (request 2) reloads the full list.
 */
package com.telvorix.zuji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bank extends AppCompatActivity implements View.OnClickListener {
	private String web;
	private String uid,name,pass;
	private LinearLayout linear;
	private TextView txt_0,txt_1,txt_2;
	/**
	 * Progress dialog for the request in flight; it is replaced on each request and dismissed from
	 * the UI-thread callbacks.
	 */
	private Loading loading;
    private RecyclerView recyclerview;
    private Adapter adapter;
    /**
     * Backing list shared by the adapter and the row click handler; it is only modified on the UI
     * thread, by Show or by the empty-response branches.
     */
    private List<Banks> list = new ArrayList<Banks>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank);
		web="http://www.app-server.example/app/";
		
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		uid = sp.getString("userid", "");
        name = sp.getString("username", "");
        pass = sp.getString("password", "");
        
        // Without a stored user id the Login screen is started and this one finished; finish()
        // does not return, so the setup below and the first request still run.
        if(uid==null||uid.length()<=0){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }
		
		linear=(LinearLayout)findViewById(R.id.linear);
		txt_0=(TextView)findViewById(R.id.txt_0);
		txt_1=(TextView)findViewById(R.id.txt_1);
		txt_2=(TextView)findViewById(R.id.txt_2);
		txt_0.setOnClickListener(this);
		txt_1.setOnClickListener(this);
		txt_2.setOnClickListener(this);
		
		Button add=(Button)findViewById(R.id.add);
		add.setOnClickListener(this);
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
        sendRequestWithOKHttp();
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
    
	/**
	 * Clears the highlight on all three tabs so the caller can then mark exactly one.
	 */
	private void setSelected(){
		txt_0.setSelected(false);
		txt_1.setSelected(false);
		txt_2.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Request code 1 lets onActivityResult reload the list after a card is added.
			case R.id.add:
				Intent intent = new Intent(this, Bankadd.class);
				startActivityForResult(intent,1);
				break;
			// The first tab shows all cards through bank.aspx; the other two go through banks.aspx
			// with a bank_type value.
			case R.id.txt_0:
				setSelected();
				txt_0.setSelected(true);
				sendRequestWithOKHttp();
				
				break;
			case R.id.txt_1:
				setSelected();
				txt_1.setSelected(true);
				sendRequest("0");
				break;
			case R.id.txt_2:
				setSelected();
				txt_2.setSelected(true);
				sendRequest("1");
				break;
			default:
				break;
			}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the add screen (1) and the edit screen (2) trigger a full reload on RESULT_OK; any
        // other result leaves the list as it is.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                	sendRequestWithOKHttp();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                	sendRequestWithOKHttp();
                }
                break;
            default:
        }
    }
    
	private void sendRequestWithOKHttp(){
 		loading = Loading.showDialog(this);
 		loading.show();
		// Marks the all-cards tab even when called from onCreate or onActivityResult, so the
		// highlight matches the unfiltered list being loaded.
		txt_0.setSelected(true);
		new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();      
                    Request request = new Request.Builder().url(web+"bank.aspx?user_id="+uid).build();
                    Response response = client.newCall(request).execute();
                    // The whole body is read as one string; an empty body is treated as an empty
                    // list, so the rows are cleared and the placeholder layout is shown.
                    String responseData = response.body().string();
                    if(responseData.equals("")){
                    	// Views may only be touched on the main thread, so the clearing, the
                    	// notify and the dismissal are posted with runOnUiThread.
                    	runOnUiThread(new Runnable() {
	                    	public void run() {
	                			list.clear();
	                			if(adapter!=null) adapter.notifyDataSetChanged();
	                			linear.setVisibility(View.VISIBLE);
			 		    		loading.dismiss();
		                    }
                		});
                    }else{
                    	parseJSONWithJSONObject(responseData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Network, read or parse-dispatch failures land here, and the dialog is handed
                    // to Loading.fail together with this activity.
                    Loading.fail(Bank.this, loading);
                }
            }
        }).start();
	}
	
	/**
	 * Same flow as sendRequestWithOKHttp, but against banks.aspx with the given bank_type. Tab
	 * highlighting is left to onClick.
	 */
	private void sendRequest(final String send){
 		loading = Loading.showDialog(this);
 		loading.show();
		new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();      
                    Request request = new Request.Builder().url(web+"banks.aspx?user_id="+uid+"&bank_type="+send).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    if(responseData.equals("")){
                    	runOnUiThread(new Runnable() {
	                    	public void run() {
	                			list.clear();
	                			if(adapter!=null) adapter.notifyDataSetChanged();
	                			linear.setVisibility(View.VISIBLE);
			 		    		loading.dismiss();
		                    }
                		});
                    }else{
                    	parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Bank.this, loading);
                }
            }
        }).start();
	}
	
    /**
     * Runs on the UI thread. It copies rows into the shared list, then builds a fresh
     * LinearLayoutManager and Adapter on every load, so the RecyclerView is rebuilt rather than
     * updated in place, and it hides the placeholder.
     */
    private void Show(final List<Banks> rows){
	    runOnUiThread(new Runnable() {
        	public void run() {
        		list.clear();
        		list.addAll(rows);
        		recyclerview=(RecyclerView)findViewById(R.id.recyclerview);
                LinearLayoutManager layoutmanager=new LinearLayoutManager(Bank.this);
                recyclerview.setLayoutManager(layoutmanager);
            	adapter=new Adapter(list);
            	recyclerview.setAdapter(adapter);
            	linear.setVisibility(View.GONE);
        		loading.dismiss();
        		adapter.notifyDataSetChanged();
           }
	    }); 
    }
    
	/**
	 * Builds Banks objects from a JSON array whose elements carry bank_id, bank_bank, bank_number,
	 * bank_type, bank_icon and bank_main. A missing key stops parsing there, but the rows gathered
	 * so far still reach Show; e.g. if element 3 of 5 lacks bank_icon, two rows are shown. A body
	 * that is not an array shows an empty list with the placeholder hidden.
	 */
	private void parseJSONWithJSONObject(String jsonData){
        List<Banks> rows = new ArrayList<Banks>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
   			 	String id = jsonObject.getString("bank_id");
 			 	String bank = jsonObject.getString("bank_bank");
 			 	String number = jsonObject.getString("bank_number");
 			 	String type = jsonObject.getString("bank_type");
 			 	String icon = jsonObject.getString("bank_icon");
 			 	String main = jsonObject.getString("bank_main");
				Banks Bean=new Banks(id,bank,number,type,icon,main);
				rows.add(Bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Show(rows);   
    }
    
	/**
	 * Binds each Banks entry to a banks row layout; the list it holds is the same object as the
	 * activity's list field.
	 */
	class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private List<Banks> List;
        
	    class ViewHolder extends RecyclerView.ViewHolder {
	        View view;
		    TextView bank,number,type,main;
	        ImageView icon;

	        public ViewHolder(View v) {
	            super(v);
	            view=v;
	            bank=(TextView)v.findViewById(R.id.bank);
	            number=(TextView)v.findViewById(R.id.number);
	            type=(TextView)v.findViewById(R.id.type);
	            icon=(ImageView)v.findViewById(R.id.icon);
	            main=(TextView)v.findViewById(R.id.main);
	        }
	    }

	    public Adapter(List<Banks> List) {
	        this.List = List;
	    }
	    
	    @Override
	    public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.banks,parent,false);
	        final ViewHolder holder = new ViewHolder(vi);
	        // The listener is attached once per holder; getAdapterPosition resolves the row at
	        // click time, so a recycled holder opens the entry it currently shows.
	        holder.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	int position = holder.getAdapterPosition();   
                	// Reads from the activity's list, which is the same instance this adapter was
                	// given in Show.
                	Banks bean = list.get(position);      	
            		Intent intent = new Intent(Bank.this, Bankedit.class);
             		Bundle bd = new Bundle();
             		bd.putString("id",bean.getid());
             		bd.putString("bank",bean.getbank());
		            bd.putString("number",bean.getnumber());
		            bd.putString("type",bean.gettype());
		            bd.putString("icon",bean.geticon());
            		intent.putExtras(bd);
            		// Request code 2 makes onActivityResult reload the list when the edit screen
            		// returns RESULT_OK.
            		startActivityForResult(intent,2);   		
                }
           });
	        return holder;
	    }

	    @Override
	    public void onBindViewHolder(Adapter.ViewHolder holder,int position) {
	        Banks bean = List.get(position);    
	        holder.bank.setText(bean.getbank());
	        // The server's bank_number is appended after three masked groups, so "1234" is shown
	        // as •••• •••• •••• 1234.
	        holder.number.setText("•••• •••• •••• "+bean.getnumber());
	        holder.type.setText(bean.gettype());
	        holder.main.setText(bean.getmain());
            // Picasso loads the icon URL asynchronously into the holder's ImageView.
            Picasso.with(Bank.this).load(bean.geticon()).into(holder.icon);
	    }


	    @Override
	    public int getItemCount() {
	        return List.size();
	    }
	}
}
