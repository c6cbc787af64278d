/*
 * Shows the operation report rows that the server returns for search criteria passed in the
 * starting intent. onCreate wires the RecyclerView to the list field, then
 * GetTailgateReportByPlace builds a JSON request and posts it on a worker thread. The worker never
 * touches views or the list directly. It hands each UI step to Handlers bound to the main looper,
 * which show and hide a progress dialog, clear or fill the list, refresh the adapter and toast
 * messages. Because these handlers share one looper, their work runs in the order the worker
 * queues it.
 */
package com.example.znxk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.example.znxk.adapter.OperationStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.OperationStatement;
import com.example.znxk.pojo.SearchOperationStatement;
import com.example.znxk.utils.RTools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OperationActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView mIvBack;
    private RecyclerView mRv;
    /**
     * Changed only on the main thread: the worker builds its rows separately and swaps them in
     * through a runnable posted to syncHandler, so the adapter never sees a half-filled list.
     */
    private ArrayList<OperationStatement> list = new ArrayList<>();
    private OperationStatementAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Toasts the text under key "msg"; a bundle without it, or holding only blanks, is dropped
     * silently, which is how the success path sends its final message without a toast.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg!=null && msg.getData().get("msg")!=null
                    && !StringUtils.isBlank(msg.getData().getString("msg"))){
                super.handleMessage(msg);
                Toast.makeText(OperationActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Any message here only refreshes the adapter; a runnable posted earlier to the same queue,
     * such as the list clear or fill, has already run by then.
     */
    private Handler syncHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Creates the spinner dialog on first use and reuses it afterwards; it is non-cancelable, so
     * it stays up until hideDialogHandler dismisses it.
     */
    private Handler showDialogHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg == null )return;
            if (progressDialog ==null){
                progressDialog = new ProgressDialog(OperationActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage("请求数据中");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    };
    /**
     * Dismisses only a dialog that is showing, so a hide that arrives without a show, or a second
     * hide, does nothing.
     */
    private Handler hideDialogHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg == null )return;
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        // The adapter is given the same list object that syncHandler clears and fills.
        // Reassigning list would disconnect it from the adapter.
        initRecyclerView();

        initView();
        initListener();
        GetTailgateReportByPlace();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
    }

    /**
     * Queues the dialog, checks the token and the criteria, then fetches on a worker thread; every
     * exit path, the early returns included, queues a hide so the spinner is not left up.
     */
    private void GetTailgateReportByPlace() {
        //打开进度对话框
        showDialogHandler.sendMessage(new Message());
        //获取token
        String token = getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "");
        // The show message is already queued, so the hide sent here runs right after it; login
        // then opens in a new task with the old back stack cleared.
        if (StringUtils.isBlank(token)){
            hideDialogHandler.sendMessage(new Message());
            startActivity(new Intent(OperationActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        // Criteria come from the "data" extra; without them there is nothing to query, so the
        // method stops with a toast.
        SearchOperationStatement searchOperationStatement = (SearchOperationStatement) getIntent().getSerializableExtra("data");
        if (searchOperationStatement == null){
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(OperationActivity.this, "请重新查询尾板操作报表", Toast.LENGTH_SHORT).show();
            return;
        }

        // Request body: {"cmd":"GetTailgateReportByPlace","token":...,"params":{licence, state,
        // beginTime, endTime}}, with licence taken from getId().
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("licence", searchOperationStatement.getId());
        jsonObject1.put("state", searchOperationStatement.getStateId());
        jsonObject1.put("beginTime", searchOperationStatement.getBeginTime());
        jsonObject1.put("endTime", searchOperationStatement.getEndTime());
        jsonObject.put("cmd","GetTailgateReportByPlace");
        jsonObject.put("token",token);
        jsonObject.put("params", jsonObject1);
        new Thread(()->{
            // The blocking POST runs off the main thread; everything after it reaches the UI only
            // through the handlers.
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();

            ArrayList<OperationStatement> rows = new ArrayList<>();
            // Clearing and refreshing before the result is checked means any failure below leaves
            // an empty list on screen.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());

            //获取失败
            if(baseResponse.getResult() == null
                    || !StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                // Treated as an error when the response has no result object or its "result" field
                // is not the string "1".
                bundle.putString("msg", "查询尾板操作详情错误");
                msg.setData(bundle);
                msgHandler.sendMessage(msg);
                hideDialogHandler.sendMessage(new Message());
                return;
            }

            //获取数据为空
            if(StringUtils.isNotBlank(baseResponse.getResult().getString("data"))){
                //转json数据失败
                JSONArray infoArr;
                try {
                    // A malformed "data" string throws here and gets the same error toast as a
                    // failed request.
                    infoArr = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                }catch (JSONException ex){
                    bundle.putString("msg", "查询尾板操作详情错误");
                    msg.setData(bundle);
                    msgHandler.sendMessage(msg);
                    hideDialogHandler.sendMessage(new Message());
                    return;
                }
                //没有尾板操作报表
                if(infoArr == null || infoArr.size() == 0){
                    // An empty or null array only sets the no-records toast; the list stays
                    // cleared.
                    bundle.putString("msg", "尾板操作报表详情暂无");
                }else {
                    for (int i = 0; i < infoArr.size(); i++) {
                        JSONObject item = infoArr.getJSONObject(i);
                        // Each row mixes fields from the search criteria (id, licence, tailboard,
                        // tailgate id) with per-item counts, times and location from the response;
                        // a key missing from the item comes through as null.
                        OperationStatement info = new OperationStatement(
                                searchOperationStatement.getId(),
                                searchOperationStatement.getLicence(),
                                searchOperationStatement.getTailboard(),
                                item.getString("riseCount"),
                                item.getString("declineCount"),
                                item.getString("openCount"),
                                item.getString("closeCount"),
                                item.getString("beginTime"),
                                item.getString("endTime"),
                                searchOperationStatement.getTailgateId(),
                                item.getString("position"),
                                item.getString("longitude"),
                                item.getString("latitude")
                        );
                        rows.add(info);
                    }
                    // The list is replaced and refreshed once, on the main thread, after every row has been added.
                    syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                    syncHandler.sendMessage(new Message());
                }

            }else{
                // A blank "data" field counts as no records, not as an error.
                bundle.putString("msg", "尾板操作报表详情暂无");
            }


            // After a successful fill the bundle is still empty, so this message produces no
            // toast.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);

            // Queued after the fill and refresh, so the spinner closes only once the list has been
            // updated.
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLinearLayoutManager);
        mAdapter = new OperationStatementAdapter(getApplicationContext(), list);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OperationStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, OperationStatement bean) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
