/*
 * Fetches the tailgate list for the logged-in user and shows it in a RecyclerView. onCreate finds
 * the back button and the list, then getTailgateList checks the stored token and starts a
 * background request whose only fields are the command and the token. The worker thread builds
 * rows in a local list and hands list changes to syncHandler, which refreshes the adapter, while
 * status text goes to msgHandler as a toast. Both handlers use the looper of the thread creating
 * the activity, so updates run there in queued order.
 */
package com.example.znxk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.adapter.WeiBanInfAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.WeiBanInf;
import com.example.znxk.utils.RTools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class WeiBanManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private RecyclerView mRv;
    private WeiBanInfAdapter mAdapter;
    /**
     * Shared with the adapter and changed only by tasks posted to syncHandler.
     */
    private ArrayList<WeiBanInf> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_ban_management);
        initView();
        initListener();
        initRecyclerView();
        getTailgateList();
    }

    private void getTailgateList() {
        SharedPreferences preferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        // A blank token opens the login screen with a cleared task and sends no request.
        if (StringUtils.isBlank(token)) {
            startActivity( new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "GetTailgateList");
        jsonObject.put("token", token);
        new Thread(()->{
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Clears and refreshes first, so stale rows vanish even when the reply is an error or
            // empty. Rows are gathered here and put into the list on the main thread.
            ArrayList<WeiBanInf> rows = new ArrayList<>();
            // Queued before parsing, so error and empty replies still leave an empty list instead
            // of old rows.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());
            // Success requires a result whose "result" field is the string "1"; anything else,
            // including no result, gives the error toast.
            if( baseResponse.getResult() != null && StringUtils.equals("1",baseResponse.getResult().getString("result"))){
                if( StringUtils.isNotBlank(baseResponse.getResult().getString("data")) ){
                    JSONArray array = null;
                    try {
                        array = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                    }catch (JSONException e){
                        bundle.putString("msg", "查询尾板数据错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        return;
                    }
                    if( array == null || array.size() == 0 ){
                        bundle.putString("msg", "尾板数据暂无");
                    }else{
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            // Each array element becomes one row built from tailboardId, license,
                            // tailboardNum and sim, each read as a string.
                            rows.add(new WeiBanInf(jsonObject1.getString("tailboardId"),
                                    jsonObject1.getString("license"),
                                    jsonObject1.getString("tailboardNum"),
                                    jsonObject1.getString("sim")));
                        }
                        // Clear and fill run in one task so the list is replaced as a whole; the
                        // following message queues the refresh after it.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                    }
                }else{
                    bundle.putString("msg", "尾板数据暂无");
                }
            }else{
                bundle.putString("msg", "查询尾板数据错误");
            }
            // After a successful fill the bundle carries no "msg", so msgHandler shows nothing.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }).start();
    }


    private Handler msgHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if( msg != null ){
                if( msg.getData() != null ){
                    // Blank text is skipped, so only error and "none yet" replies show a toast.
                    if( !StringUtils.isBlank(msg.getData().getString("msg")) ){
                        super.handleMessage(msg);
                        Toast.makeText(WeiBanManagementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    private Handler syncHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Any message triggers a full refresh of the list.
            if( mAdapter != null ){
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        // The adapter gets the same list object that getTailgateList later refills.
        mAdapter = new WeiBanInfAdapter(getApplicationContext(),list);
        mRv.setAdapter(mAdapter);
    }


    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch( view.getId()){
            // The back icon finishes the activity; other views are ignored.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
