/*
 * Shows the user's saved addresses, fetched as a JSON array from the address endpoint, in a
 * RecyclerView. A "no data" layout appears when the server replies with an empty string. The fetch
 * and parsing happen on a background thread into a local list, which is then swapped into the
 * shared list on the UI thread. Tapping a row opens the edit screen when this screen was started
 * plainly, or returns the chosen address when it was started for a result. Add and edit both use
 * request code 1, so a successful return from either triggers a fresh fetch.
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//收货地址管理
public class Addres extends AppCompatActivity implements View.OnClickListener{
    private SharedPreferences sp;
    private String uid,name,pass;
    private String web;
    private Loading loading;
    private RecyclerView recyclerview;
    private LinearLayout linear;
    /**
     * The adapter and the row click handler share this backing list. It is changed only on the UI
     * thread and is cleared before each refill so rows are not duplicated.
     */
    private List<Addresss> list=new ArrayList<>();
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        web="http://api.rental-shop.example/app/";
        sp=getSharedPreferences("user", Context.MODE_PRIVATE);
        uid=sp.getString("userid","");
        name=sp.getString("username","");
        pass=sp.getString("password","");
        if(uid==null||uid.length()<=0){
            Intent intent=new Intent(Addres.this,Login.class);
            startActivity(intent);
            finish();
        }
        linear=(LinearLayout)findViewById(R.id.linear);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        Button add=(Button)findViewById(R.id.add);
        add.setOnClickListener(this);

        sendRequestWithOKHttp();//获取地址数据
    }
    @Override
    protected void onResume(){
        super.onResume();
        StatService.onResume(this);//统计时长
    }
    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);//统计时长
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        loading.dismiss();//离开页面时关闭请稍后
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.add://添加
                Intent intent=new Intent(Addres.this,Add.class);
                // Request code 1 is also used when a row opens the edit screen, so
                // onActivityResult reloads after an add, an edit or a delete.
                startActivityForResult(intent,1);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){//从添加页面返回
        switch (requestCode){
            case 1:
                // Only RESULT_OK triggers a reload. Pressing back on the child screen gives
                // RESULT_CANCELED by default, so the current list stays as it is.
                if(resultCode==RESULT_OK){
                    String returnedData=data.getStringExtra("data_return");//添加成功后刷新数据
                    sendRequestWithOKHttp();
                }
                break;
            default:
        }
    }
    private void sendRequestWithOKHttp(){//获取数据
        // Every fetch, including each reload after returning from a child screen, reassigns the
        // shared wait dialog before the thread starts.
        loading=loading.showDialog(this);
        loading.show();//请稍后
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client=new OkHttpClient();
                    Request request=new Request.Builder()
                            .url(web+"address.aspx?user_id="+uid)
                            .build();
                    Response response=client.newCall(request).execute();
                    String responseData=response.body().string();
                    // An empty body means the user has no saved addresses. The shared list is
                    // emptied, the existing adapter is notified if there is one, and the
                    // empty-state layout is shown.
                    if(responseData.equals("")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();//清空集合里的数据,防止重复添加
                                if(adapter!=null) adapter.notifyDataSetChanged();
                                linear.setVisibility(View.VISIBLE);
                                loading.dismiss();//取消请稍后
                            }
                        });
                    }else{
                        parseJSONWithJSONObject(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Loading.fail(Addres.this, loading);
                }
            }
        }).start();
    }
    private void parseJSONWithJSONObject(String jsonData){//解析
        // Rows are built in a local list on the worker thread, so the shared list the adapter
        // reads is changed only inside runOnUiThread.
        final List<Addresss> rows=new ArrayList<>();
        try{
            JSONArray jsonArray=new JSONArray(jsonData);
            for(int i =0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // getString throws if a key is missing, and the catch keeps the rows parsed so
                // far. For example, if the third object lacks address_road, the first two rows are
                // still shown.
                String id=jsonObject.getString("address_id");
                String name=jsonObject.getString("address_name");
                String phone=jsonObject.getString("address_phone");
                String province=jsonObject.getString("address_province");
                String city=jsonObject.getString("address_city");
                String road=jsonObject.getString("address_road");
                Addresss Bean=new Addresss(id,name,phone,province,city,road);
                rows.add(Bean);//添加数据
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(rows);
                // Each successful load sets up a new layout manager and a new adapter over the
                // same shared list instead of notifying the old adapter.
                recyclerview=(RecyclerView)findViewById(R.id.recyclerview);
                LinearLayoutManager layoutmanager=new LinearLayoutManager(Addres.this);//为默认垂直方向，就不用设置了
                recyclerview.setLayoutManager(layoutmanager);
                adapter=new Adapter(list);
                recyclerview.setAdapter(adapter);
                linear.setVisibility(View.GONE);//隐藏无数据提示
                loading.dismiss();//取消请稍后
            }
        });//界面更新要放在主线程里运行
    }
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{//地址列表适配器
        /**
         * This is the same list object as the activity's list, because the adapter is only ever
         * built with that field.
         */
        private List<Addresss> List;
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView name,phone,province,city,road;
            View view;
            public ViewHolder(View v){
                super(v);
                view=v;
                name=(TextView)v.findViewById(R.id.name);
                phone=(TextView)v.findViewById(R.id.phone);
                province=(TextView)v.findViewById(R.id.province);
                city=(TextView)v.findViewById(R.id.city);
                road=(TextView)v.findViewById(R.id.road);
            }
        }
        public Adapter(List<Addresss> List) {//构造函数赋值了一个数据源
            this.List = List;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){//创建viewholder实例
            View vi= LayoutInflater.from(parent.getContext()).inflate(R.layout.addres,parent,false);
            final ViewHolder holder=new ViewHolder(vi);
            holder.view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The position is read at tap time so it matches the list as it is after any
                    // reload.
                    int position=holder.getAdapterPosition();
                    Addresss bean=list.get(position);
                    Intent intent=new Intent();
                    Bundle bd=new Bundle();
                    bd.putString("id",bean.getid());
                    bd.putString("name",bean.getname());
                    bd.putString("phone",bean.getphone());
                    bd.putString("province",bean.getprovince());
                    bd.putString("city",bean.getcity());
                    bd.putString("road",bean.getroad());
                    intent.putExtras(bd);
                    // getCallingActivity() is null when this screen was opened with startActivity,
                    // so the tap opens the edit screen. When it was opened with
                    // startActivityForResult, the address extras go back to the caller and this
                    // screen closes.
                    if(getCallingActivity()==null){//从设置进入时编辑地址
                        startActivityForResult(new Intent(Addres.this,Addedit.class).putExtras(bd),1);
                        return;
                    }
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
            return holder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {//赋值
            Addresss bean=List.get(position);
            // Two trailing spaces pad name, province and city from the text that follows them in
            // the row.
            holder.name.setText(bean.getname()+"  ");
            holder.phone.setText(bean.getphone());
            holder.province.setText(bean.getprovince()+"  ");
            holder.city.setText(bean.getcity()+"  ");
            holder.road.setText(bean.getroad());
        }
        @Override
        public int getItemCount(){//返回数据条数
            // This returns 0 before the first load and after an empty reply.
            return List.size();
        }
    }
}
