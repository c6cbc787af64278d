/*
 * Lets the user pick a vehicle licence, a tailgate state and a begin and end date, then fetches a
 * tailgate operation report and lists it, opening OperationActivity for a tapped row. Both server
 * calls read a token from SharedPreferences, post a JSON command on a worker thread, and report
 * back through Handlers tied to the main looper: msgHandler shows toasts, showDialogHandler and
 * hideDialogHandler drive one shared progress dialog, and syncHandler applies list changes and
 * refreshes the adapter. The licence choices in mList1 arrive asynchronously and reach the first
 * PopTool because it holds the same list object. The date buttons hold prefixed text that the
 * search and both pickers parse back into dates.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.adapter.SearchOperationAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.fragment.CustomDatePickerDialogFragment;
import com.example.znxk.fragment.CustomDatePickerDialogFragment1;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchOperationStatement;
import com.example.znxk.utils.PopLayout;
import com.example.znxk.utils.PopTool;
import com.example.znxk.utils.RTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for its own buttons and as the listener for both date pickers:
 * onSelectedDate receives the begin date and onSelectedDate1 the end date.
 */
public class SearchOperationActivity extends AppCompatActivity implements View.OnClickListener
        , CustomDatePickerDialogFragment.OnSelectedDateListener, CustomDatePickerDialogFragment1.OnSelectedDateListener {

    private PopLayout mPopLayout1;
    private PopLayout mPopLayout2;

    private TextView title1;
    private TextView title2;

    private TextView key1;
    private TextView key2;

    private ImageView image1;
    private ImageView image2;

    private TextView value1;
    private TextView value2;

    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;

    private PopTool mPopTool1;
    private PopTool mPopTool2;

    private Button beginTime;
    private Button endTime;
    private Button btn_search;

    private ImageView mIvBack;

    private RecyclerView mRv;
    private SearchOperationAdapter mAdapter;

    /**
     * mList1 starts empty and is filled by GetVehicleList; mList2 holds the fixed state choices
     * built in initList. Each entry is a map with "key" and "value" strings.
     */
    private List<Map<String, String>> mList1 = new ArrayList<>();
    private List<Map<String, String>> mList2 = new ArrayList<>();

    /**
     * Backing list shared with mAdapter; it is changed only inside Runnables run by syncHandler,
     * so the adapter always sees it on the main thread.
     */
    private ArrayList<SearchOperationStatement> list = new ArrayList<>();

    /**
     * One day in milliseconds, 1000*60*60*24 = 86,400,000, which still fits in an int before being
     * widened to long.
     */
    private long day = 1000 * 60 * 60 * 24;

    /**
     * Parses button text after its five-character prefix; SimpleDateFormat also accepts
     * single-digit months and days such as 3月9日 here. It is used only on the main thread.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Shows a toast only when the "msg" entry is non-blank, so a success path that sends
            // an empty Bundle produces no toast.
            if (msg != null && msg.getData() != null && !StringUtils.isBlank(msg.getData().getString("msg"))) {
                super.handleMessage(msg);
                Toast.makeText(SearchOperationActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Worker threads post the changes to list and mList1 here; they and this refresh run on the UI thread.
     */
    private Handler syncHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Created lazily by showDialogHandler and reused for every request.
     */
    private ProgressDialog progressDialog;

    private Handler showDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SearchOperationActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            // Message and non-cancelable flag are reapplied on each show, so a reused dialog
            // behaves the same as a new one.
            progressDialog.setMessage("请求数据中");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    };

    private Handler hideDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            super.handleMessage(msg);
            // A hide that arrives when nothing is showing does nothing, so the validation paths
            // and the worker threads can each send one without checking.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_operation);
        // Order matters: the adapter must exist before any syncHandler refresh, and init must run
        // before title1 and title2 are used below. GetVehicleList, started inside initList, only
        // fills mList1 later through posted Runnables, so mPopTool1 being built afterwards in init
        // still sees those entries.
        initRecyclerView();
        initList();
        init();
        title1.setText("车牌号:");
        title2.setText("尾板状态:");
        beginTime = findViewById(R.id.beginTime);
        endTime = findViewById(R.id.endTime);
        btn_search = findViewById(R.id.btn_search);
        mIvBack = findViewById(R.id.iv_back);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        mAdapter = new SearchOperationAdapter(getApplicationContext(), list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SearchOperationAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, SearchOperationStatement searchOperationStatement) {
                // Hands the tapped row to OperationActivity under the "data" extra.
                Intent intent = new Intent(SearchOperationActivity.this, OperationActivity.class);
                intent.putExtra("data", searchOperationStatement);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.beginTime:
                showDatePickDialog();
                break;
            case R.id.endTime:
                showDatePickDialog1();
                break;
            case R.id.btn_search:
                SelTailgateOperateReport();
                // The list is made visible even when validation stops the search early.
                mRv.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Starts the licence request, then builds the five state choices with keys "0" to "4" (all,
     * rise, fall, open, close); the selected key is later sent as the report's state.
     */
    private void initList() {
        GetVehicleList();
        Map<String, String> first = new HashMap<>();
        Map<String, String> second = new HashMap<>();
        Map<String, String> third = new HashMap<>();
        Map<String, String> forth = new HashMap<>();
        Map<String, String> fifth = new HashMap<>();
        first.put("key", "0");
        first.put("value", "全部");
        second.put("key", "1");
        second.put("value", "上升");
        third.put("key", "2");
        third.put("value", "下降");
        forth.put("key", "3");
        forth.put("value", "开门");
        fifth.put("key", "4");
        fifth.put("value", "关门");
        mList2.add(first);
        mList2.add(second);
        mList2.add(third);
        mList2.add(forth);
        mList2.add(fifth);
    }

    /**
     * 获取车牌列表
     */
    private void GetVehicleList() {
        // The progress dialog is queued first; every exit path below sends a matching hide.
        showDialogHandler.sendMessage(new Message());
        SharedPreferences spToken = getSharedPreferences("token", MODE_PRIVATE);
        String token = spToken.getString("token", "");
        // Without a token the user is sent to login with the task cleared, so back does not return
        // to this screen.
        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            Intent it = new Intent(SearchOperationActivity.this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            return;
        }
        JSONObject params = new JSONObject();
        params.put("cmd", "GetVehicleList");
        params.put("token", token);
        // The network call runs off the main thread; results come back only through the Handlers.
        Thread t = new Thread(() -> {
            JSONArray jsonArray;
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, params);

            Message msg = new Message();
            Bundle bundle = new Bundle();

            // A response counts as success only when getResult() is non-null and its "result"
            // string equals "1"; anything else gives the error toast.
            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(response.getResult().getString("data"))) {
                    try {
                        // A malformed "data" string sends its own toast and hide and returns,
                        // skipping the shared ending below.
                        jsonArray = JSONArray.parseArray(response.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "查询车牌号列表错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    // An empty array is treated like missing data and only produces the
                    // no-licences toast.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        bundle.putString("msg", "车牌号列表暂无");
                    } else {
                        // Each row becomes a choice whose key is vehicleId and whose displayed
                        // value is licence.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("key", json.getString("vehicleId"));
                            map.put("value", json.getString("licence"));
                            // mList1 is the list given to mPopTool1 in init, so these entries
                            // become the licence choices; they are added on the main thread.
                            syncHandler.post(() -> mList1.add(map));
                        }
                        // Queued after all the add Runnables, so on the same looper the refresh
                        // runs only once every entry is in mList1.
                        syncHandler.sendMessage(new Message());
                    }
                } else {
                    bundle.putString("msg", "车牌号列表暂无");
                }
            } else {
                bundle.putString("msg", "查询车牌号列表错误");
            }
            // Shared ending for the no-data, error and success cases: the toast appears only if a
            // message was put in the bundle, and the dialog is always hidden.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
            hideDialogHandler.sendMessage(new Message());
        });
        t.start();
    }

    /**
     * Validates the filters on the main thread, converts the dates to day-bounded timestamps, then
     * fetches the report on a worker thread and replaces the list contents with the result.
     */
    private void SelTailgateOperateReport() {
        showDialogHandler.sendMessage(new Message());
        SharedPreferences spToken = getSharedPreferences("token", MODE_PRIVATE);
        String token = spToken.getString("token", "");
        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            Intent it = new Intent(SearchOperationActivity.this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            return;
        }
        // The key text of each PopLayout is what gets sent; the first is sent under "licence" and
        // the second as "state".
        String vehicleId = key1.getText().toString();
        String state = key2.getText().toString();
        String beginTimeStr = beginTime.getText().toString();
        String endTimeStr = endTime.getText().toString();
        if (StringUtils.isBlank(vehicleId)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(state)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "升降状态不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button still showing its bare label means no date was picked, which is treated the
        // same as blank.
        if (StringUtils.isBlank(beginTimeStr) || StringUtils.equals("开始时间", beginTimeStr)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(endTimeStr) || StringUtils.equals("结束时间", endTimeStr)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops the five-character prefix ("开始时间:" or "结束时间:") that onSelectedDate and
        // onSelectedDate1 write, leaving text like Y年M月D日.
        beginTimeStr = beginTimeStr.substring(5);
        endTimeStr = endTimeStr.substring(5);
        Date beginDate;
        Date endDate;
        try {
            beginDate = dateFormat.parse(beginTimeStr);
            endDate = dateFormat.parse(endTimeStr);
        } catch (ParseException e) {
            hideDialogHandler.sendMessage(new Message());
            // Reached only if the remaining text does not match the pattern.
            Toast.makeText(SearchOperationActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal dates pass, so a single-day range is allowed.
        if (endDate.getTime() < beginDate.getTime()) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOperationActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rewrites Y年M月D日 as Y-M-D and appends midnight; month and day keep their unpadded form,
        // so 3月9日 becomes 3-9.
        beginTimeStr = beginTimeStr.replace("年", "-")
                .replace("月", "-").replace("日", "") + " 00:00:00";
        // The end day gets 23:59:59 so its whole final day is covered.
        endTimeStr = endTimeStr.replace("年", "-")
                .replace("月", "-").replace("日", "") + " 23:59:59";
        JSONObject params = new JSONObject();
        JSONObject cp = new JSONObject();
        cp.put("licence", vehicleId);
        cp.put("state", state);
        cp.put("beginTime", beginTimeStr);
        cp.put("endTime", endTimeStr);
        params.put("cmd", "SelTailgateOperateReport");
        params.put("token", token);
        // The filters travel nested under "params", beside cmd and token.
        params.put("params", cp);
        Thread t = new Thread(() -> {
            JSONArray jsonArray;
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, params);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Rows are collected on the worker thread and handed over in one step, so the shared
            // list is never touched off the main thread.
            ArrayList<SearchOperationStatement> rows = new ArrayList<>();
            // The old results are cleared and refreshed right after the response arrives, so a
            // failed or empty search leaves an empty list rather than stale rows.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());

            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(response.getResult().getString("data"))) {
                    try {
                        jsonArray = JSONArray.parseArray(response.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "获取尾板操作报表错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    if (jsonArray == null || jsonArray.size() == 0) {
                        bundle.putString("msg", "尾板操作报表暂无");
                    } else {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // Every field comes from the response except the last, which is the
                            // state filter the user chose.
                            SearchOperationStatement operationStatement =
                                    new SearchOperationStatement(json.getString("vehicleId"),
                                            json.getString("licence"), json.getString("tailboard"),
                                            json.getString("riseCount"), json.getString("declineCount"),
                                            json.getString("openCount"), json.getString("closeCount"),
                                            json.getString("beginTime"), json.getString("endTime"),
                                            json.getString("tailgateId"), state);
                            rows.add(operationStatement);
                        }
                        // Clearing again inside the same Runnable keeps the swap atomic on the
                        // main thread.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                    }
                } else {
                    bundle.putString("msg", "尾板操作报表暂无");
                }
            } else {
                bundle.putString("msg", "获取尾板操作报表错误");
            }
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
            hideDialogHandler.sendMessage(new Message());
        });
        t.start();
    }

    /**
     * Opens the begin-date picker preset to the current begin date, allowing dates from 365 days
     * before that date up to now.
     */
    private void showDatePickDialog() {
        CustomDatePickerDialogFragment dialogFragment = new CustomDatePickerDialogFragment();
        dialogFragment.setOnSelectedDateListener(this);
        Bundle args = new Bundle();
        Calendar calendar = Calendar.getInstance();
        try {
            String tmp = beginTime.getText().toString();
            // With only the label shown the text is five characters or fewer, so "" is parsed,
            // ParseException is caught and the calendar keeps the current time.
            calendar.setTime(dateFormat.parse(tmp.length() > 5 ? tmp.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Truncating to midnight makes the lower bound a whole-day boundary.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        args.putSerializable("datepicker_current_date", calendar);
        // 365 * day is computed in long because day is a long: 365 * 86,400,000 = 31,536,000,000
        // ms, beyond the int range.
        long startDate = calendar.getTimeInMillis() - 365 * day;
        long endDate = Calendar.getInstance().getTimeInMillis();
        // 开始日期
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate);
        // 结束日期
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate);
        // 设置起始日期
        args.putSerializable("datepicker_start_date", startCalendar);
        // 设置结束日期
        args.putSerializable("datepicker_end_date", endCalendar);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    /**
     * Opens the end-date picker preset to the current end date, allowing dates from the chosen
     * begin date up to now.
     */
    private void showDatePickDialog1() {
        CustomDatePickerDialogFragment1 dialogFragment = new CustomDatePickerDialogFragment1();
        dialogFragment.setOnSelectedDateListener(this);
        Bundle args = new Bundle();
        Calendar calendar = Calendar.getInstance();
        try {
            String temp = endTime.getText().toString();
            calendar.setTime(dateFormat.parse(temp.length() > 5 ? temp.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        args.putSerializable("datepicker_current_date", calendar);
        // Falls back to the preset end date (or today at midnight) when no begin date has been
        // parsed, so the earliest allowed day is the preset day itself.
        long startDate = calendar.getTimeInMillis();
        try {
            String temp = beginTime.getText().toString();
            // On a begin date this resolves to that day's midnight, so the end picker cannot go
            // before it.
            startDate = dateFormat.parse(temp.length() > 5 ? temp.substring(5) : "").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The upper bound is the present moment, so neither picker allows future dates.
        long endDate = Calendar.getInstance().getTimeInMillis();
        // 开始日期
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate);
        // 结束日期
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate);
        // 设置起始日期
        args.putSerializable("datepicker_start_date", startCalendar);
        // 设置结束日期
        args.putSerializable("datepicker_end_date", endCalendar);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        // The month arrives zero-based and is shifted by one, so 0 is written as 1月; the "开始时间:"
        // prefix is what SelTailgateOperateReport strips with substring(5).
        beginTime.setText("开始时间:" + year + "年" + (month + 1) + "月" + day + "日");
    }

    @Override
    public void onSelectedDate1(int year, int month, int day) {
        // Same format as the begin date, with the five-character "结束时间:" prefix.
        endTime.setText("结束时间:" + year + "年" + (month + 1) + "月" + day + "日");
    }

    /**
     * Pulls the title, key, value, image and container views out of both PopLayouts and wires a
     * PopTool to each with its choice list.
     */
    private void init() {
        mPopLayout1 = findViewById(R.id.pop_layout1);
        mPopLayout2 = findViewById(R.id.pop_layout2);

        title1 = mPopLayout1.getPopTitle();
        key1 = mPopLayout1.getPopKey();
        value1 = mPopLayout1.getPopValue();

        title2 = mPopLayout2.getPopTitle();
        key2 = mPopLayout2.getPopKey();
        value2 = mPopLayout2.getPopValue();

        image1 = mPopLayout1.getPopImg();
        image2 = mPopLayout2.getPopImg();

        relativeLayout1 = mPopLayout1.getPopRl();
        relativeLayout2 = mPopLayout2.getPopRl();

        // mList1 is passed as the same list object GetVehicleList later appends to, which is how
        // licences loaded after this call become choices.
        mPopTool1 = new PopTool(relativeLayout1, title1, key1, value1, image1, mList1, this);
        mPopTool2 = new PopTool(relativeLayout2, title2, key2, value2, image2, mList2, this);
    }
}
