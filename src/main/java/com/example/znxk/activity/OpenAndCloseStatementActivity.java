/*
 * Shows a door open/close report for the search passed in as the "data" extra. It sends a
 * GetDoorStatusReportList command on a worker thread and lists the returned rows in a
 * RecyclerView. The list field is passed to the adapter, and the worker never changes that list
 * directly. Instead it posts clear and fill steps to syncHandler, each followed by an empty
 * message that makes syncHandler call notifyDataSetChanged. A spinner dialog is shown through
 * showDialogHandler when the query starts and dismissed through hideDialogHandler on each way out,
 * and msgHandler toasts error or no-data texts.
 */
package com.example.znxk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.adapter.OpenAndCloseStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.OpenAndCloseStatement;
import com.example.znxk.pojo.SearchOpenAndCloseStatement;
import com.example.znxk.utils.RTools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OpenAndCloseStatementActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private RecyclerView mRv;
    private OpenAndCloseStatementAdapter mAdapter;
    /**
     * Given to the adapter in initRecyclerView; it is changed only by runnables posted to
     * syncHandler, so only on the main thread.
     */
    private ArrayList<OpenAndCloseStatement> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_and_close);
        // The adapter is built before the query starts, so it exists when the rows arrive.
        initRecyclerView();
        initView();
        initListener();
        GetDoorStatusReportList();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
    }

    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A missing or blank "msg" is ignored, so a query that found rows and left the bundle
            // empty shows no toast.
            if (msg != null && msg.getData().get("msg") != null && !StringUtils.isBlank(msg.getData().getString("msg"))) {
                super.handleMessage(msg);
                Toast.makeText(OpenAndCloseStatementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Any plain message triggers a refresh. A Runnable posted here runs instead of handleMessage,
     * so a post never refreshes by itself, which is why each post is followed by a message. The
     * queue runs in order, so the refresh comes after the change.
     */
    private Handler syncHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    // 当前的dialog
    private ProgressDialog progressDialog;

    private Handler showDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(OpenAndCloseStatementActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage("请求数据中");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    };

    private Handler hideDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            super.handleMessage(msg);
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    private void GetDoorStatusReportList() {
        // Sent as a message, so the dialog appears when the main looper reaches it, after this
        // method has returned.
        showDialogHandler.sendMessage(new Message());
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (StringUtils.isBlank(token)) {
            // Every early return queues the hide message after the show message on the same
            // looper, so the spinner is dismissed and does not stay up.
            hideDialogHandler.sendMessage(new Message());
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        // The search criteria must arrive as a SearchOpenAndCloseStatement under the "data" extra;
        // without it the screen only toasts and stops.
        SearchOpenAndCloseStatement searchOpenAndCloseStatement = (SearchOpenAndCloseStatement) getIntent().getSerializableExtra("data");
        if (null == searchOpenAndCloseStatement) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "请重新查询开关门报表详情", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        // The "licence" parameter is filled from the search's getId, "state" from getStateId, and
        // the time range from its begin and end times.
        params.put("licence", searchOpenAndCloseStatement.getId());
        params.put("state", searchOpenAndCloseStatement.getStateId());
        params.put("beginTime", searchOpenAndCloseStatement.getBeginTime());
        params.put("endTime", searchOpenAndCloseStatement.getEndTime());
        jsonObject.put("cmd", "GetDoorStatusReportList");
        jsonObject.put("token", token);
        jsonObject.put("params", params);

        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Rows are built off the main thread in this local list and handed over in one step
            // later.
            ArrayList<OpenAndCloseStatement> rows = new ArrayList<>();
            // Old rows are cleared and the view refreshed at the start of each query, so a failed
            // or empty query leaves an empty list.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());
            if (null != baseResponse.getResult() && StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                    JSONArray data;
                    try {
                        // "data" holds a JSON array as text; malformed text reports an error,
                        // hides the spinner and returns.
                        data = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "查询开关门报表详情错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    // An empty array is treated like missing data and gives the no-data text.
                    if (data != null && data.size() != 0) {
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            // The licence shown in every row comes from the search, not from the
                            // row. The state maps "1" to 开门, any other value such as "0" to 关门,
                            // and a missing state to "".
                            rows.add(
                                    new OpenAndCloseStatement(
                                            jsonObject1.getString("vehicleId"),
                                            searchOpenAndCloseStatement.getLicence(),
                                            jsonObject1.getString("beginTime"),
                                            jsonObject1.getString("endTime"),
                                            jsonObject1.getString("state") == null ? "" : jsonObject1.getString("state").equals("1") ? "开门" : "关门",
                                            jsonObject1.getString("position"),
                                            jsonObject1.getString("second")
                                    )
                            );
                        }
                        // Clearing again before addAll makes the list hold exactly this response's
                        // rows, in one step on the main thread.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                    } else {
                        bundle.putString("msg", "开关门报表详情暂无");
                    }
                } else {
                    bundle.putString("msg", "开关门报表详情暂无");
                }
            } else {
                bundle.putString("msg", "查询开关门报表详情错误");
            }
            // On success the bundle has no "msg", so msgHandler shows nothing.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
            // The spinner is hidden after every path that reaches the end of the worker.
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new OpenAndCloseStatementAdapter(getApplicationContext(), list);
        mRv.setAdapter(mAdapter);
        // Tapping a row does nothing; the listener body is empty.
        mAdapter.setOnItemClickListener(new OpenAndCloseStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View itemView, OpenAndCloseStatement openAndCloseStatement) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; other views fall to the default case.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
