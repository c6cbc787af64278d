/*
 * Loads a tailgate lift report for the search passed in the launching intent and shows it in a
 * RecyclerView. onCreate sets up the list and the back button, then GetTailgateLiftReportList
 * shows a spinner, checks the stored token and the "data" extra, and sends the request from a
 * background thread. That thread never changes the list itself. It posts clears, replacements and
 * refresh messages to syncHandler, sends any status text to msgHandler for a toast, and closes the
 * spinner through hideDialogHandler. All four handlers are bound to the looper of the thread that
 * builds the activity, so their work runs there in the order it was queued.
 */
package com.example.znxk.activity;

import android.app.ProgressDialog;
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
import com.example.znxk.adapter.UpAndDownStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchUpAndDownStatement;
import com.example.znxk.pojo.UpAndDownStatement;
import com.example.znxk.utils.RTools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class UpAndDownStatementActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private RecyclerView mRv;
    /**
     * Rows shown by the adapter; it is changed only by tasks posted to syncHandler, so every
     * change runs on the handlers' looper.
     */
    private ArrayList<UpAndDownStatement> list = new ArrayList<>();
    private UpAndDownStatementAdapter mAdapter;
    /**
     * Created on the first show and reused by later requests.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_and_down_statement);
        initRecyclerView();
        initView();
        initListener();
        GetTailgateLiftReportList();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
    }

    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        // The adapter is given the same list object that the load later clears and refills, each
        // time followed by notifyDataSetChanged.
        mAdapter = new UpAndDownStatementAdapter(getApplicationContext(),list);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new UpAndDownStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, UpAndDownStatement data) {

            }
        });
    }

    private void GetTailgateLiftReportList() {
        // Sent as a message so the dialog is handled on the handlers' looper; each return path
        // below sends a matching hide message.
        showDialogHandler.sendMessage(new Message());
        SharedPreferences preferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        // A missing or blank token opens the login screen with a cleared task, so this activity
        // leaves the back stack and no request is sent.
        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            startActivity( new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        // The search criteria come only from the "data" extra; without it the user gets a toast
        // and no request is made.
        SearchUpAndDownStatement upAndDownStatement = (SearchUpAndDownStatement)getIntent().getSerializableExtra("data");
        if( upAndDownStatement == null){
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "请重新查询尾板升降报表详情", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        // The "licence" parameter is filled from getId(), while each row's licence text later
        // comes from getLicence() on the same object.
        params.put("licence",upAndDownStatement.getId());
        params.put("state",upAndDownStatement.getStateId());
        params.put("beginTime",upAndDownStatement.getBeginTime());
        params.put("endTime",upAndDownStatement.getEndTime());

        jsonObject.put("cmd", "GetTailgateLiftReportList");
        jsonObject.put("token", token);
        jsonObject.put("params",params);

        new Thread(()->{
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Clearing and notifying before parsing empties the screen, so an error or empty reply
            // never leaves rows from an earlier load. Rows are gathered here and put into the list on
            // the main thread.
            ArrayList<UpAndDownStatement> rows = new ArrayList<>();
            // Queued before parsing, so an error or empty reply still leaves an empty list rather
            // than rows from an earlier load.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());
            // Only a result whose "result" field is the string "1" counts as success; a missing
            // result or any other value ends with the error toast.
            if( baseResponse.getResult() != null && StringUtils.equals("1",baseResponse.getResult().getString("result"))){
                if( StringUtils.isNotBlank(baseResponse.getResult().getString("data")) ){
                    JSONArray array = null;
                    try {
                        array = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                    }catch (JSONException e){
                        bundle.putString("msg", "获取尾板升降报表详情错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    // An array that parses but is empty gives the "none yet" toast and leaves the
                    // list cleared.
                    if( array == null || array.size() == 0 ){
                        bundle.putString("msg", "尾板升降报表详情暂无");
                    }else{
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            // State maps null to an empty string, "1" to one label and any other
                            // value to the other; the remaining fields are read from each element
                            // as strings.
                            rows.add(new UpAndDownStatement(jsonObject1.getString("vehicleId"),
                                    upAndDownStatement.getLicence(),
                                    jsonObject1.getString("beginTime"),
                                    jsonObject1.getString("endTime"),
                                    jsonObject1.getString("state")==null?"":jsonObject1.getString("state").equals("1")?"上升":"下降",
                                    jsonObject1.getString("position"),
                                    jsonObject1.getString("second"),
                                    jsonObject1.getString("contents")));
                        }
                        // Clearing again inside the same task replaces the list as a whole; the
                        // message that follows queues the refresh after the replacement.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                    }
                }else{
                    bundle.putString("msg", "尾板升降报表详情暂无");
                }
            }else{
                bundle.putString("msg", "获取尾板升降报表详情错误");
            }
            // When rows were loaded the bundle holds no "msg", so msgHandler shows no toast.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    private Handler msgHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if( msg != null ){
                if( msg.getData() != null ){
                    // Blank or missing text is ignored, which lets the worker thread send its
                    // message on every path.
                    if( !StringUtils.isBlank(msg.getData().getString("msg")) ){
                        super.handleMessage(msg);
                        Toast.makeText(UpAndDownStatementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    private Handler syncHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its content, means "refresh the whole list"; the null check
            // skips the refresh when no adapter exists.
            if( mAdapter != null ){
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private Handler showDialogHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if( msg == null ){
                return;
            }
            if( progressDialog == null ){
                progressDialog = new ProgressDialog(UpAndDownStatementActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage("请求数据中");
            // Not cancelable, so the spinner stays until a hide message arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    };

    private Handler hideDialogHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if( msg == null ){
                return;
            }
            super.handleMessage(msg);
            // Dismisses only a showing dialog, so a hide message when nothing is shown has no
            // effect.
            if( progressDialog != null && progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch( view.getId() ){
            // The back icon closes the activity; clicks on other views do nothing.
            case R.id.iv_back:
                finish();
                break;
        }
    }


}
