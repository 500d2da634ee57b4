/*
 * Activity for a user's help questions and answers, shown as two lists that are fetched from the
 * server. On start it reads the stored user id and sends the user to Login when that id is empty.
 * It then loads server.aspx into the first list, reloads it every ten seconds and loads
 * servers.aspx into the second list on pull-to-refresh. Tapping a preset help item or sending
 * typed text posts a request, and an exact "ok" reply reloads the first list. Each request runs on
 * its own thread, and its results go back to views through runOnUiThread.
 */
package com.telvorix.zuji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Server extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced by each fetch with a new Adapter built over that fetch's rows, whichever list it
     * fills.
     */
    private Adapter adapter;
    /**
     * The single progress dialog field that every request shows, dismisses or fails on; each new
     * request overwrites it, so a callback acts on whatever dialog the field holds when it runs.
     */
    private Loading loading;
    /**
     * web is the base URL that every request appends its page name and query to; uid is sent as
     * user_id on every call.
     */
    private String web,name,pass,uid,ask;
    private EditText msg;
    private Button send;
    private TextView help1,help2,help5,help7,help8,help12,help13,help16,help17,help18,help19,help21,help23,help26,help27,help34;
    private ImageView logo;
    private ScrollView scrollview;
    private List<Servers> list = new ArrayList<>();
    /**
     * recyclerview shows the server.aspx rows (initial load, poll, after a submit); recyclerviews
     * shows the servers.aspx rows from pull-to-refresh.
     */
    private RecyclerView recyclerview,recyclerviews;
    private Handler handler;
    private Timer timer;
    private Runnable runnable;
    private RefreshLayout refreshLayout;
    private List<Serves> lis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server);

        web = "http://www.app-server.example/app/";
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        uid = sp.getString("userid", "");
        name = sp.getString("username", "");
        pass = sp.getString("password", "");
        // finish() only marks the activity to close; onCreate keeps running below, so views, the
        // poll timer and the first request are still set up.
        if (uid == null || uid.length() <= 0) {
            startActivity(new Intent(Server.this, Login.class));
            finish();
        }

        scrollview=(ScrollView) findViewById(R.id.scrollview);

        logo=(ImageView) findViewById(R.id.logo);
        // CircleTransform crops the logo drawable to a circle before Picasso puts it in the view.
        Picasso.with(this).load(R.drawable.logo).transform(new CircleTransform()).into(logo);

        msg=(EditText) findViewById(R.id.msg);
        send=(Button) findViewById(R.id.send);

        send.setOnClickListener(this);

        help1=(TextView) findViewById(R.id.help1);
        help2=(TextView) findViewById(R.id.help2);
        help5=(TextView) findViewById(R.id.help5);
        help8=(TextView) findViewById(R.id.help8);
        help7=(TextView) findViewById(R.id.help7);
        help12=(TextView) findViewById(R.id.help12);
        help13=(TextView) findViewById(R.id.help13);
        help16=(TextView) findViewById(R.id.help16);
        help17=(TextView) findViewById(R.id.help17);
        help18=(TextView) findViewById(R.id.help18);
        help19=(TextView) findViewById(R.id.help19);
        help21=(TextView) findViewById(R.id.help21);
        help23=(TextView) findViewById(R.id.help23);
        help26=(TextView) findViewById(R.id.help26);
        help27=(TextView) findViewById(R.id.help27);
        help34=(TextView) findViewById(R.id.help34);

        help1.setOnClickListener(this);
        help2.setOnClickListener(this);
        help5.setOnClickListener(this);
        help8.setOnClickListener(this);
        help7.setOnClickListener(this);
        help12.setOnClickListener(this);
        help13.setOnClickListener(this);
        help16.setOnClickListener(this);
        help17.setOnClickListener(this);
        help18.setOnClickListener(this);
        help19.setOnClickListener(this);
        help21.setOnClickListener(this);
        help23.setOnClickListener(this);
        help26.setOnClickListener(this);
        help27.setOnClickListener(this);
        help34.setOnClickListener(this);

        handler = new Handler();
        // Self-rescheduling poll: each run starts a quiet reload, then posts itself again, so
        // reloads come every 10 s until the callbacks are removed.
        runnable = new Runnable() {
            @Override
            public void run() {
                //handler自带方法实现定时器
                sendRequestWith();//定时器需要执行的方法体
                handler.postDelayed(this, 10000);//每十秒执行一次runnable.
            }
        };
        // The first poll comes 10 s after creation; the immediate load is the
        // sendRequestWithOKHttp call at the end of onCreate.
        handler.postDelayed(runnable, 10000);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Server.this.finish();
            }
        });

        refreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh header stays visible until parseJSON, or the empty-body branch of
                // sendRequest, calls finishRefresh.
                sendRequest();
            }
        });

        sendRequestWithOKHttp();
    }
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable breaks the repost chain; without it the poll would keep firing
        // after the activity is gone.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onClick(View v) {
        // Each preset help view sends its own fixed id string as help_id; the send button instead
        // submits the typed question.
        switch (v.getId()) {
            case R.id.help1:
                String a1 = "1";
                sendAsk(a1);
                break;
            case R.id.help2:
                String a2 = "2";
                sendAsk(a2);
                break;
            case R.id.help5:
                String a5 = "5";
                sendAsk(a5);
                break;
            case R.id.help26:
                String a26 = "26";
                sendAsk(a26);
                break;
            case R.id.help27:
                String a27 = "27";
                sendAsk(a27);
                break;
            case R.id.help7:
                String a7 = "7";
                sendAsk(a7);
                break;
            case R.id.help8:
                String a8 = "8";
                sendAsk(a8);
                break;
            case R.id.help34:
                String a34 = "34";
                sendAsk(a34);
                break;
            case R.id.help12:
                String a12 = "12";
                sendAsk(a12);
                break;
            case R.id.help13:
                String a13 = "13";
                sendAsk(a13);
                break;
            case R.id.help17:
                String a17 = "17";
                sendAsk(a17);
                break;
            case R.id.help16:
                String a16 = "16";
                sendAsk(a16);
                break;
            case R.id.help18:
                String a18 = "18";
                sendAsk(a18);
                break;
            case R.id.help19:
                String a19 = "19";
                sendAsk(a19);
                break;
            case R.id.help21:
                String a21 = "21";
                sendAsk(a21);
                break;
            case R.id.help23:
                String a23 = "23";
                sendAsk(a23);
                break;
            case R.id.send:
                ask();
                break;
                default:
        }
    }
    /**
     * Shows the dialog, then runs a blocking OkHttp GET off the main thread and passes the raw
     * body to showAsk; any exception (network, no body) goes to Loading.fail with the current
     * dialog.
     */
    private void sendAsk(String send){
        loading = Loading.showDialog(Server.this);
        loading.show();
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    OkHttpClient client = new OkHttpClient();
                    // help_id goes in without URL encoding; its only callers pass fixed digit
                    // strings from onClick.
                    Request request = new Request.Builder()
                            .url(web+"askhelp.aspx?user_id="+uid+"&help_id="+send)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    showAsk(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Server.this, loading);
                }
            }
        }).start(); //！切记要开启线程
    }
    private void showAsk(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an exact "ok" body counts as success ("OK" or "ok\n" shows the failure
                // toast), and success reloads the first list, which opens a new dialog.
                if (response.equals("ok")){
                    loading.dismiss();
                    sendRequestWithOKHttp();
                }else{
                    loading.dismiss();
                    Toast.makeText(Server.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Trims the input; a blank or whitespace-only entry just shows a toast and sends nothing.
     */
    private void ask(){
        ask =  msg.getText().toString().trim();
        if (ask.isEmpty()) {
            Toast.makeText(this, "您输入的问题为空", Toast.LENGTH_SHORT).show();
        } else {
            // The box is cleared before the request runs, so the typed text is gone even if the
            // request then fails.
            msg.getText().clear();
            loading = Loading.showDialog(Server.this);
            loading.show();
            new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(web+"asksend.aspx?user_id="+uid+"&ask_question="+URLEncoder.encode(ask, "UTF-8"))
                                .build();
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        showResponse(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.fail(Server.this, loading);
                    }
                }
            }).start(); //！切记要开启线程
        }
    }
    /**
     * Same handling as showAsk: exact "ok" dismisses and reloads the first list; anything else
     * dismisses and shows a toast.
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("ok")){
                    loading.dismiss();
                    sendRequestWithOKHttp();
                }else{
                    loading.dismiss();
                    Toast.makeText(Server.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Visible load of the first list: shows the dialog, fetches server.aspx and, on a non-empty
     * body, hands off to parseJSONWithJSONObject, which dismisses the dialog.
     */
    private void sendRequestWithOKHttp(){

        loading = Loading.showDialog(Server.this);
        loading.show();

        new Thread(new Runnable(){

            @Override
            public void run(){
                try{
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()

                            .url(web+"server.aspx?user_id="+uid)

                            .build();

                    Response response = client.newCall(request).execute();

                    String responseData = response.body().string();

                    list = new ArrayList<>();

                    // An empty body leaves the current rows in place and only scrolls to the
                    // bottom and closes the dialog.
                    if (responseData.equals("")) {

                        Server.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Posting the scroll queues it after pending layout, so it uses
                                // the final content height.
                                scrollview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 滚动到底部
                                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                                loading.dismiss();
                            }
                        });

                    }else{

                        parseJSONWithJSONObject(responseData);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Loading.fail(Server.this, loading);

                }

            }

        }).start();

    }

    /**
     * Runs on the request thread: builds one Servers row per array element, then swaps a new
     * adapter into the first list on the UI thread.
     */
    private void parseJSONWithJSONObject(String jsonData) {

        final List<Servers> rows = new ArrayList<>();

        // getString throws if a key is missing, and the catch ends the loop with the rows read so
        // far; e.g. if the third object lacks ask_time, two rows are shown, and a body that is not
        // a JSON array gives an empty list.
        try {

            JSONArray jsonArray = new JSONArray(jsonData);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("ask_id");

                String head = jsonObject.getString("user_head");

                String question = jsonObject.getString("ask_question");
                String answer = jsonObject.getString("ask_answer");
                String help = jsonObject.getString("ask_help");
                String time = jsonObject.getString("ask_time");

                Servers Bean = new Servers(id,head,question, answer, help, time);

                rows.add(Bean);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        runOnUiThread(new Runnable() {

            public void run() {

                // A new layout manager and adapter replace the old ones on every load instead of
                // updating the existing adapter's data.
                recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

                LinearLayoutManager layoutmanager = new LinearLayoutManager(Server.this);

                recyclerview.setLayoutManager(layoutmanager);

                adapter = new Adapter(rows);

                recyclerview.setAdapter(adapter);

                recyclerview.setHasFixedSize(true);

                // Turning off nested scrolling lets the enclosing ScrollView do all scrolling, so
                // the list grows to full height inside it.
                recyclerview.setNestedScrollingEnabled(false);

                loading.dismiss();

                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        // 滚动到底部
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

                adapter.notifyDataSetChanged();

            }

        });

    }
    /**
     * Quiet reload used by the poll: same server.aspx request as sendRequestWithOKHttp, but no
     * dialog; an empty body changes nothing and errors are only printed.
     */
    private void sendRequestWith(){

        new Thread(new Runnable(){

            @Override
            public void run(){
                try{
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()

                            .url(web+"server.aspx?user_id="+uid)

                            .build();

                    Response response = client.newCall(request).execute();

                    String responseData = response.body().string();

                    list = new ArrayList<>();

                    if (responseData.equals("")) {

                        Server.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                            }
                        });

                    }else{

                        parseJSONWith(responseData);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }).start();

    }

    /**
     * Same parsing as parseJSONWithJSONObject, but the UI step only resets the adapter; it
     * dismisses no dialog and does not scroll.
     */
    private void parseJSONWith(String jsonData) {

        final List<Servers> rows = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(jsonData);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("ask_id");

                String head = jsonObject.getString("user_head");

                String question = jsonObject.getString("ask_question");
                String answer = jsonObject.getString("ask_answer");
                String help = jsonObject.getString("ask_help");
                String time = jsonObject.getString("ask_time");

                Servers Bean = new Servers(id,head,question, answer, help, time);

                rows.add(Bean);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        runOnUiThread(new Runnable() {

            public void run() {

                recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

                LinearLayoutManager layoutmanager = new LinearLayoutManager(Server.this);

                recyclerview.setLayoutManager(layoutmanager);

                adapter = new Adapter(rows);

                recyclerview.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            }

        });

    }


    /**
     * Pull-to-refresh load of the second list from servers.aspx; success and empty-body paths both
     * dismiss the dialog and end the refresh.
     */
    private void sendRequest(){

        loading = Loading.showDialog(Server.this);
        loading.show();

        new Thread(new Runnable(){

            @Override
            public void run(){
                try{
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()

                            .url(web+"servers.aspx?user_id="+uid)

                            .build();

                    Response response = client.newCall(request).execute();

                    String responseData = response.body().string();

                    list = new ArrayList<>();

                    if (responseData.equals("")) {

                        Server.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                loading.dismiss();
                                refreshLayout.finishRefresh();
                            }
                        });

                    }else{

                        parseJSON(responseData);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Loading.fail(Server.this, loading);

                }

            }

        }).start();

    }

    /**
     * Same row parsing as the other loaders, with the same partial result on a bad element, but it
     * fills recyclerviews and ends the pull-to-refresh.
     */
    private void parseJSON(String jsonData) {

        final List<Servers> rows = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(jsonData);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("ask_id");

                String head = jsonObject.getString("user_head");

                String question = jsonObject.getString("ask_question");
                String answer = jsonObject.getString("ask_answer");
                String help = jsonObject.getString("ask_help");
                String time = jsonObject.getString("ask_time");

                Servers Bean = new Servers(id,head,question, answer, help, time);

                rows.add(Bean);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        runOnUiThread(new Runnable() {

            public void run() {

                recyclerviews = (RecyclerView) findViewById(R.id.recyclerviews);

                LinearLayoutManager layoutmanager = new LinearLayoutManager(Server.this);

                recyclerviews.setLayoutManager(layoutmanager);

                adapter = new Adapter(rows);

                recyclerviews.setAdapter(adapter);

                recyclerviews.setHasFixedSize(true);

                recyclerviews.setNestedScrollingEnabled(false);

                loading.dismiss();

                refreshLayout.finishRefresh();

                adapter.notifyDataSetChanged();

            }

        });

    }

    /**
     * Binds Servers rows to the servers layout; it keeps a reference to the list it is given and
     * reads rows from it on bind and on click.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Servers> List;

        public Adapter(List<Servers> List) {

            this.List = List;

        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.servers, parent, false);

            final ViewHolder holder = new ViewHolder(vi);

            // The listener is set once per holder; reading getAdapterPosition at click time picks
            // the row the recycled holder currently shows.
            holder.help.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    Servers bean = List.get(position);
                    // Opens Serves with the row's ask_id under the "id" extra.
                    Intent intent = new Intent(v.getContext(), Serves.class);
                    Bundle bd = new Bundle();
                    bd.putString("id", bean.getid());
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {

            Servers bean = List.get(i);

            // head holds an image URL from the server; both images are cropped to circles by
            // Picasso.
            Picasso.with(Server.this).load(bean.gethead()).transform(new CircleTransform()).into(holder.head);
            Picasso.with(Server.this).load(R.drawable.logo).transform(new CircleTransform()).into(holder.logo);

            holder.question.setText(bean.getquestion());
            // answer and help are rendered as HTML, so server markup appears formatted; question
            // and time are shown as plain text.
            holder.answer.setText(Html.fromHtml(bean.getanswer()));
            holder.help.setText(Html.fromHtml(bean.gethelp()));
            holder.time.setText(bean.gettime());

        }

        @Override
        public int getItemCount() {

            return List.size();

        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View view;

            ImageView head,logo;

            TextView question,answer,help,time;

            public ViewHolder(View v) {

                super(v);

                view = v;

                head = (ImageView) v.findViewById(R.id.head);

                logo = (ImageView) v.findViewById(R.id.logo);

                question = (TextView) v.findViewById(R.id.question);

                answer = (TextView) v.findViewById(R.id.answer);

                help = (TextView) v.findViewById(R.id.help);

                time = (TextView) v.findViewById(R.id.time);

            }

        }

    }
	
}
