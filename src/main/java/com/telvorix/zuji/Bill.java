/*
 * Lists the logged-in user's bills for one month and lets the user switch months. onCreate builds
 * year and month labels from the current date, then loads the current month. Two tabs pick the
 * current or next month, and a third opens a bottom sheet with three year buttons and twelve month
 * buttons. Every load fetches bill.aspx on a worker thread. An empty body shows the empty-state
 * layout, while other bodies go through parseJSON, which swaps the rows into the shared list on
 * the UI thread. The year used for later loads lives in yea, which the tabs and the year buttons
 * update and sendRequest reads.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bill extends AppCompatActivity implements View.OnClickListener {

    /**
     * year and month drive the first load; year0 and year1 label the previous-year and next-year
     * buttons in the bottom sheet.
     */
    private String uid, name, pass, web, year, month,year0,month0,year1,month1;
    private TextView txt_0, txt_1, txt_2, Year, Year0,Year1;
    private Loading loading;
    private RecyclerView recyclerview;
    private LinearLayout linear,root;
    private Dialog dialog;
    private Calendar calendar;
    /**
     * The year sent by sendRequest. It is only ever set to the current year, the one before or the
     * one after, so exactly one year button matches it when the sheet opens.
     */
    private int yea;

    /**
     * Backs the adapter and is only changed on the UI thread: cleared on an empty reply and
     * refilled by parseJSON.
     */
    private List<Bills> list = new ArrayList<>();
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill);

        web="http://www.rental-app.example/app/";
        SharedPreferences sp=getSharedPreferences("user", MODE_PRIVATE);
        uid=sp.getString("userid","");
        name=sp.getString("username","");
        pass=sp.getString("password","");
        if(uid==null||uid.length()<=0){
            Intent i=new Intent(this,Login.class);
            startActivity(i);
            finish();
        }

        linear = (LinearLayout) findViewById(R.id.linear);
        calendar = Calendar.getInstance();
        yea=calendar.get(calendar.YEAR);
        year=calendar.get(calendar.YEAR)+"";
        year0=(calendar.get(calendar.YEAR)-1)+"";
        year1=(calendar.get(calendar.YEAR)+1)+"";
        // Calendar.MONDAY and Calendar.MONTH are both the constant 2, so this reads the zero-based
        // month; adding 1 gives 1 to 12, e.g. March gives 2+1 = "3".
        month=(calendar.get(calendar.MONDAY)+1)+"";
        month0=(calendar.get(calendar.MONDAY))+"";
        // Next month with wrap-around: in March (2), (2+1)%12+1 = "4"; in December (11),
        // (11+1)%12+1 = "1".
        month1=(calendar.get(calendar.MONDAY)+1)%12+1+"";
        txt_0 = (TextView) findViewById(R.id.txt_0);
        txt_1 = (TextView) findViewById(R.id.txt_1);
        txt_2 = (TextView) findViewById(R.id.txt_2);
        txt_0.setOnClickListener(this);
        txt_1.setOnClickListener(this);
        txt_2.setOnClickListener(this);
        txt_0.setText(month+"月账单");
        txt_1.setText(month1+"月账单");

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load always uses the current year and month and marks the first tab as
        // selected.
        sendRequestWith();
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
     * Clears all three tabs so that only the one set afterwards shows as selected.
     */
    private void setSelected() {
        txt_0.setSelected(false);
        txt_1.setSelected(false);
        txt_2.setSelected(false);
    }

    /**
     * Clears the three year buttons; Year, Year0 and Year1 exist only after setDialog has run,
     * which is the case on every path that calls this.
     */
    private void setSelecte() {
        Year.setSelected(false);
        Year0.setSelected(false);
        Year1.setSelected(false);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_0:
                setSelected();
                txt_0.setSelected(true);
                // The current-month tab always resets the year to the current one, even after
                // another year was chosen in the sheet.
                yea=calendar.get(calendar.YEAR);
                sendRequest(month);
                break;
            case R.id.txt_1:
                setSelected();
                txt_1.setSelected(true);
                // If the next month wraps to "1", the bill belongs to the next year; in December
                // this asks for January of year+1.
                yea=calendar.get(calendar.YEAR)+(month1.equals("1")?1:0);
                sendRequest(month1);
                break;
            case R.id.txt_2:
                setSelected();
                txt_2.setSelected(true);
                // A new sheet is built on each open, and the year button that matches the stored
                // yea is highlighted.
                setDialog();
                if(yea==calendar.get(calendar.YEAR)) {
                    Year.setSelected(true);
                }
                if(yea==(calendar.get(calendar.YEAR)-1)) {
                    Year0.setSelected(true);
                }
                if(yea==(calendar.get(calendar.YEAR)+1)) {
                    Year1.setSelected(true);
                }
                break;
            // Submit and close only dismiss the sheet; a tapped year is already stored in yea.
            case R.id.submit:
                dialog.dismiss();
                break;
            case R.id.close:
                dialog.dismiss();
                break;
            // The year buttons only change yea and the highlight; nothing is fetched until a month
            // button is tapped.
            case R.id.year0:
                setSelecte();
                Year0.setSelected(true);
                yea=calendar.get(calendar.YEAR)-1;
                break;
            case R.id.year:
                setSelecte();
                Year.setSelected(true);
                yea=calendar.get(calendar.YEAR);
                break;
            case R.id.year1:
                setSelecte();
                Year1.setSelected(true);
                yea=calendar.get(calendar.YEAR)+1;
                break;
            // The month buttons fetch that month for the year held in yea, then close the sheet;
            // the third tab stays selected.
            case R.id.m1:
                sendRequest("1");
                dialog.dismiss();
                break;
            case R.id.m2:
                sendRequest("2");
                dialog.dismiss();
                break;
            case R.id.m3:
                sendRequest("3");
                dialog.dismiss();
                break;
            case R.id.m4:
                sendRequest("4");
                dialog.dismiss();
                break;
            case R.id.m5:
                sendRequest("5");
                dialog.dismiss();
                break;
            case R.id.m6:
                sendRequest("6");
                dialog.dismiss();
                break;
            case R.id.m7:
                sendRequest("7");
                dialog.dismiss();
                break;
            case R.id.m8:
                sendRequest("8");
                dialog.dismiss();
                break;
            case R.id.m9:
                sendRequest("9");
                dialog.dismiss();
                break;
            case R.id.m10:
                sendRequest("10");
                dialog.dismiss();
                break;
            case R.id.m11:
                sendRequest("11");
                dialog.dismiss();
                break;
            case R.id.m12:
                sendRequest("12");
                dialog.dismiss();
                break;
        }
    }

    /**
     * The first load, using the year and month strings from onCreate. It otherwise matches
     * sendRequest, which uses yea.
     */
    private void sendRequestWith() {
        loading=Loading.showDialog(Bill.this);
        loading.show();
        txt_0.setSelected(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"bill.aspx?year="+year+"&month="+month+"&user_id="+uid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // An empty body means no bills: the list is emptied, the adapter (still null
                    // before the first successful parse) is refreshed if it exists, and the
                    // empty-state layout is shown.
                    if (responseData.equals("")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();
                            }
                        });
                    }else {
                        parseJSON(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request or read hands the error and the open loading dialog to
                    // Loading.fail on this worker thread.
                    Loading.fail(Bill.this, loading);
                }
            }
        }).start();
    }

    /**
     * Loads the month given as a string for the year in yea, which is read when the URL is built
     * on the worker thread.
     */
    private void sendRequest(final String send) {
        loading=Loading.showDialog(Bill.this);
        loading.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(web+"bill.aspx?year="+yea+"&month="+send+"&user_id="+uid).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    if (responseData.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();
                            }
                        });
                    }else {
                        parseJSON(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Bill.this, loading);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and fills a local list first, so the shared list changes only on
     * the UI thread. Each array element needs all six keys, because getString throws on a missing
     * key. The catch keeps the rows read before the failing element, and a body that is not a JSON
     * array gives no rows.
     */
    private void parseJSON(String jsonData) {
        final List<Bills> rows = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id=jsonObject.getString("bill_id");
                String bill=jsonObject.getString("bill_bill");
                String cash=jsonObject.getString("cash_order");
                String bate=jsonObject.getString("bill_date");
                String date= jsonObject.getString("cash_date");
                String time=jsonObject.getString("bill_time");

                // Constructor order is id, bill, cash, bate, date, time; the adapter reads these
                // back through the matching getters.
                Bills Bean=new Bills(id,bill,cash,bate,date,time);
                rows.add(Bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(rows);
                // Each parsed reply sets up a new layout manager and a new adapter over the same
                // list and hides the empty-state layout.
                recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                LinearLayoutManager layoutmanager = new LinearLayoutManager(Bill.this);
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
     * Wraps the list it is given; Bill always passes its shared list, so the field List and the
     * outer list are the same object.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{
        private List<Bills> List;
        class ViewHolder extends RecyclerView.ViewHolder{
            View view;
            TextView cash;
            TextView bill;
            TextView time;

            public ViewHolder(View v){
                super(v);
                view=v;
                cash=(TextView)v.findViewById(R.id.cash);
                bill=(TextView)v.findViewById(R.id.bill);
                time=(TextView)v.findViewById(R.id.time);
            }
        }

        public Adapter(List<Bills> List){
            this.List=List;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bills,parent,false);
            final ViewHolder holder=new ViewHolder(vi);
            // One listener per holder; the position is read at tap time with getAdapterPosition,
            // so a recycled holder still opens the row it shows now.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    Bills bean = list.get(position);
                    Intent i=new Intent(v.getContext(),Billinfo.class);
                    Bundle bd = new Bundle();
                    // Only the bill id goes to Billinfo.
                    bd.putString("id", bean.getid());
                    i.putExtras(bd);
                    startActivity(i);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Bills bean=List.get(position);
            // The text is cash followed by bate/date inside the period label, e.g. cash "A", bate
            // "3" and date "12" give "A 第3/12期".
            holder.cash.setText(bean.getcash()+" 第"+bean.getbate()+"/"+bean.getdate()+"期");
            // The amount gets a currency sign and a fixed ".00", e.g. "150" shows as "¥150.00 ＞".
            holder.bill.setText("¥"+bean.getbill()+".00 ＞");
            holder.time.setText(bean.gettime());
        }

        @Override
        public int getItemCount() {
            return List.size();
        }
    }

    /**
     * Builds a new bottom sheet on each call and binds Year, Year0 and Year1, which setSelecte and
     * onClick depend on. It routes every year, month, close and submit button to this activity's
     * onClick.
     */
    private void setDialog() {
        dialog = new Dialog(this, R.style.BottomDialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.billmenu, null);
        Year=(TextView) root.findViewById(R.id.year);
        Year0=(TextView) root.findViewById(R.id.year0);
        Year1=(TextView) root.findViewById(R.id.year1);
        Year.setText(year);
        Year0.setText(year0);
        Year1.setText(year1);
        root.findViewById(R.id.year).setOnClickListener(this);
        root.findViewById(R.id.year0).setOnClickListener(this);
        root.findViewById(R.id.year1).setOnClickListener(this);
        root.findViewById(R.id.m1).setOnClickListener(this);
        root.findViewById(R.id.m2).setOnClickListener(this);
        root.findViewById(R.id.m3).setOnClickListener(this);
        root.findViewById(R.id.m4).setOnClickListener(this);
        root.findViewById(R.id.m5).setOnClickListener(this);
        root.findViewById(R.id.m6).setOnClickListener(this);
        root.findViewById(R.id.m7).setOnClickListener(this);
        root.findViewById(R.id.m8).setOnClickListener(this);
        root.findViewById(R.id.m9).setOnClickListener(this);
        root.findViewById(R.id.m10).setOnClickListener(this);
        root.findViewById(R.id.m11).setOnClickListener(this);
        root.findViewById(R.id.m12).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);
        root.findViewById(R.id.submit).setOnClickListener(this);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides, so root reports its natural
        // height, which becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
