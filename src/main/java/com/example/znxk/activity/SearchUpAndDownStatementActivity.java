/*
 * Lets the user choose a vehicle, a lift state and a date range, then posts a report query to the
 * server and lists the returned rows; tapping a row opens UpAndDownStatementActivity with that
 * row. onCreate builds the result list, starts the vehicle-list request, wires two PopTool
 * selectors over mList1 and mList2, and then hooks up the buttons. Both network calls run on new
 * threads and reach the UI only through two handlers. Runnables and empty Messages go to
 * syncHandler, which refreshes the adapter, and Toast text goes to msgHandler in a Bundle. Chosen
 * dates live only as button text: a five-character prefix plus "yyyy年MM月dd日", which the code
 * strips with substring(5) before parsing.
 */
package com.example.znxk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.adapter.SearchUpAndDownStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.fragment.CustomDatePickerDialogFragment;
import com.example.znxk.fragment.CustomDatePickerDialogFragment1;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchUpAndDownStatement;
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
 * 功能：查询尾板升降统计表
 */
public class SearchUpAndDownStatementActivity extends AppCompatActivity
        implements View.OnClickListener,
        CustomDatePickerDialogFragment.OnSelectedDateListener,
        CustomDatePickerDialogFragment1.OnSelectedDateListener {
    private Button beginTime,endTime,btn_search;
    private ImageView mIvBack,image1,image2;
    private TextView title1,title2,value1,value2,key1,key2;
    private PopLayout mPopLayout1,mPopLayout2;
    private PopTool mPopTool1,mPopTool2;
    private RelativeLayout relativeLayout1,relativeLayout2;
    // 界面展示的车牌号列表
    private List<Map<String, String>> mList1 = new ArrayList<>();
    // 界面展示的升降状态列表
    private List<Map<String, String>> mList2 = new ArrayList<>();
    // 列表展示recyclerView
    private RecyclerView mRv;
    /**
     * Built over the list field itself, so the rows shown are whatever list holds at the next
     * notifyDataSetChanged; list is only changed on the main thread through syncHandler.
     */
    private SearchUpAndDownStatementAdapter mAdapter;
    // 尾板升降统计表
    private ArrayList<SearchUpAndDownStatement> list = new ArrayList<>();
    // 时间间隔一天的时间戳
    private long day = 24L * 3600 * 1000;
    /**
     * Parses the text that onSelectedDate writes after its prefix. Single-digit months and days
     * such as "3月" still parse, because numeric fields accept fewer digits when a non-digit
     * follows.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    // 后台提示信息
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A Message whose Bundle has no "msg" string shows nothing; the worker threads rely on
            // this when they send an empty Bundle after success.
            if (msg != null && msg.getData() != null) {
                if (!StringUtils.isBlank(msg.getData().getString("msg"))) {
                    super.handleMessage(msg);
                    Toast.makeText(SearchUpAndDownStatementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };
    // 更新界面参数
    private Handler syncHandler = new Handler(Looper.myLooper()) {
        // Only refreshes the report list adapter; worker threads post an empty Message here after
        // posting the change to list.
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_up_and_down_statement);
        // Must run before any worker thread posts to syncHandler, since the refresh reads
        // mAdapter; the null check there covers the gap anyway.
        initRecyclerView();
        // 初始化选择条列表的数据
        initList();
        // Must come before the setText calls below, because title1 and title2 are only taken from
        // the PopLayouts here. The vehicle entries posted by getVehicleList cannot land before
        // this, since posted Runnables run after onCreate returns.
        init();
        title1.setText("车牌号:");
        title2.setText("升降状态:");
        // These buttons are only read by click handlers, so assigning them after init() is enough.
        beginTime = findViewById(R.id.beginTime);
        endTime = findViewById(R.id.endTime);
        btn_search = findViewById(R.id.btn_search);
        mIvBack = findViewById(R.id.iv_back);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    /**
     * 获取车牌号列表
     */
    private void getVehicleList() {
        // 获取token
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        // 判断token是否为空
        if (StringUtils.isBlank(token)) {
            // A blank token sends the user to login. CLEAR_TASK with NEW_TASK drops this
            // activity's task, so the user cannot come back here with no token.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("cmd", "GetVehicleList");
        obj.put("token", token);
        // Runs the blocking POST away from the main thread; nothing from here touches views or
        // lists directly.
        new Thread(() -> {
            // 请求服务
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, obj);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Only a result field equal to "1" counts as success; a null result or any other value
            // gives the generic error toast.
            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(response.getResult().getString("data"))) {
                    JSONArray arr;
                    try {
                        arr = JSONArray.parseArray(response.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "查询车牌号列表错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        // Returns early, so it sends its own toast message here instead of
                        // reaching the send at the end.
                        return;
                    }
                    if (arr != null && arr.size() != 0) {
                        for (int i=0; i<arr.size(); i++) {
                            JSONObject obj1 = arr.getJSONObject(i);
                            // Each entry keeps the vehicleId under "key" and the licence under
                            // "value", the same two-key shape as the state entries in initList.
                            Map<String, String> map = new HashMap<>();
                            map.put("key", obj1.getString("vehicleId"));
                            map.put("value", obj1.getString("licence"));
                            // Each add is posted to the main thread because PopTool was given
                            // mList1 itself and reads it there.
                            syncHandler.post(() -> mList1.add(map));
                        }
                        // This refresh reaches only the report adapter; the vehicle selector reads
                        // mList1 directly.
                        syncHandler.sendMessage(new Message());
                    } else {
                        bundle.putString("msg", "车牌号列表暂无");
                    }
                } else {
                    bundle.putString("msg", "车牌号列表暂无");
                }
            } else {
                bundle.putString("msg", "查询车牌号列表错误");
            }
            // On success the Bundle is still empty, so msgHandler shows no toast.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }).start();
    }

    /**
     * 尾板升降统计表列表
     */
    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        mAdapter = new SearchUpAndDownStatementAdapter(getApplicationContext(), list);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(mAdapter);
        // 监听
        mAdapter.setOnItemClickListener(new SearchUpAndDownStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, SearchUpAndDownStatement data) {
                // 默认点击事件
                Intent intent = new Intent(SearchUpAndDownStatementActivity.this, UpAndDownStatementActivity.class);
                // The clicked row travels as an Intent extra, so the detail screen gets a
                // serialized copy rather than the list element.
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beginTime:
                // 设置事件
                showDatePickDialog();
                break;
            case R.id.endTime:
                // 设置事件
                showDatePickDialog1();
                break;
            // The query only starts a thread; the list becomes visible at once and fills when the
            // posted rows arrive.
            case R.id.btn_search:
                // 查询事件
                getTailgateLiftCountList();
                // 展示列表
                mRv.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                // 返回事件
                finish();
                break;
        }
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        // 获取车牌号列表
        getVehicleList();
        // Fixed state options: key "0" for all, "1" for up, "2" for down. The key text is what
        // getTailgateLiftCountList sends as state.
        Map<String, String> map1 = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        Map<String, String> map3 = new HashMap<>();
        map1.put("key", "0");
        map1.put("value", "全部");
        map2.put("key", "1");
        map2.put("value", "上升");
        map3.put("key", "2");
        map3.put("value", "下降");
        mList2.add(map1);
        mList2.add(map2);
        mList2.add(map3);
    }

    /**
     * 选择时间：年月日
     */
    private void showDatePickDialog() {
        CustomDatePickerDialogFragment customDatePickerDialogFragment = new CustomDatePickerDialogFragment();
        customDatePickerDialogFragment.setOnSelectedDateListener(this);
        Bundle bundle = new Bundle();
        Calendar currentDate = Calendar.getInstance();
        try {
            // Before any pick the button shows only "开始时间" (4 characters), so an empty string is
            // parsed. That throws, and currentDate stays at now.
            String time1 = beginTime.getText().toString();
            // 当前日期
            currentDate.setTime(dateFormat.parse(time1.length() > 5 ? time1.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zeroes the time of day so the picker gets a bare date and the lower bound is a midnight.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentDate);
        // 最早开始日期
        long startTimeMillis = currentDate.getTimeInMillis() - day * 365;
        // 获取现在日期
        long endTimeMillis = Calendar.getInstance().getTimeInMillis();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startTimeMillis);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endTimeMillis);
        bundle.putSerializable("datepicker_start_date", startDate);
        bundle.putSerializable("datepicker_end_date", endDate);
        customDatePickerDialogFragment.setArguments(bundle);
        // 显示时间对话框
        customDatePickerDialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    private void showDatePickDialog1() {
        CustomDatePickerDialogFragment1 customDatePickerDialogFragment = new CustomDatePickerDialogFragment1();
        customDatePickerDialogFragment.setOnSelectedDateListener(this);
        Bundle bundle = new Bundle();
        Calendar currentDate = Calendar.getInstance();
        try {
            // Same parse-or-now fallback as the begin picker, applied to the end button's text.
            String time1 = endTime.getText().toString();
            // 当前日期
            currentDate.setTime(dateFormat.parse(time1.length() > 5 ? time1.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentDate);
        // 最早开始日期
        long startTimeMillis = currentDate.getTimeInMillis();
        try {
            String time1 = beginTime.getText().toString();
            // 以开始时间作为最早可选日期
            startTimeMillis = dateFormat.parse(time1.length() > 5 ? time1.substring(5) : "").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 获取现在日期
        long endTimeMillis = Calendar.getInstance().getTimeInMillis();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startTimeMillis);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endTimeMillis);
        bundle.putSerializable("datepicker_start_date", startDate);
        bundle.putSerializable("datepicker_end_date", endDate);
        customDatePickerDialogFragment.setArguments(bundle);
        // 显示时间对话框
        customDatePickerDialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    /**
     * 时间选择回调
     */

    @Override
    public void onSelectedDate(int year, int month, int day) {
        // The prefix must stay exactly five characters, because the parsing code strips it with
        // substring(5). Adding 1 turns the zero-based month into its display value, so month 0
        // shows as "1月".
        beginTime.setText("开始时间:"+year+"年"+(month+1)+"月"+day+"日");
    }
    @Override
    public void onSelectedDate1(int year, int month, int day) {
        endTime.setText("结束时间:"+year+"年"+(month+1)+"月"+day+"日");
    }

    /**
     * Takes the title, key, value, image and row views out of each PopLayout and gives them, with
     * a list, to a PopTool. Where the query fields read from depends on this.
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
        // Both selectors get the list objects themselves; mList1 is still being filled from the
        // vehicle request thread, through syncHandler.
        mPopTool1 = new PopTool(relativeLayout1,title1,key1,value1,image1,mList1,this);
        mPopTool2 = new PopTool(relativeLayout2,title2,key2,value2,image2,mList2,this);
    }

    /**
     * 查询尾板升降统计表
     */
    private void getTailgateLiftCountList() {
        // 获取token
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        // 判断token是否为空
        if (StringUtils.isBlank(token)) {
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The selectors' key views hold the value sent to the server, not the shown label.
        String licence = key1.getText().toString();
        String state = key2.getText().toString();
        String beginTimeString = beginTime.getText().toString();
        String endTimeString = endTime.getText().toString();
        if (StringUtils.isBlank(licence)) {
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtils.isBlank(state)) {
            Toast.makeText(this, "升降状态不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtils.isBlank(beginTimeString) || StringUtils.equals("开始时间", beginTimeString)) {
            Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtils.isBlank(endTimeString) || StringUtils.equals("结束时间", endTimeString)) {
            Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Date beginDate = null;
            Date endDate = null;
            // 开始时间
            beginTimeString = beginTimeString.substring(5);
            // 结束时间
            endTimeString = endTimeString.substring(5);
            try {
                beginDate = dateFormat.parse(beginTimeString);
                endDate = dateFormat.parse(endTimeString);
            } catch (ParseException e) {
                Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
            }
            // Both dates are midnights from the same format, so an equal begin and end passes and
            // queries a single day.
            if (endDate.getTime() < beginDate.getTime()) {
                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // "Y年M月D日" becomes "Y-M-D 00:00:00" for the begin date and "Y-M-D 23:59:59" for
                // the end date, so the whole end day is included. Months and days keep the
                // picker's unpadded digits.
                beginTimeString = beginTimeString.replace("年", "-").replace("月", "-").replace("日", "") + " 00:00:00";
                endTimeString = endTimeString.replace("年", "-").replace("月", "-").replace("日", "") + " 23:59:59";
            }
        }
        // The request is a JSON object with cmd, token and a nested params object holding the four
        // filters.
        JSONObject params = new JSONObject();
        params.put("licence", licence);
        params.put("state", state);
        params.put("beginTime", beginTimeString);
        params.put("endTime", endTimeString);
        JSONObject obj = new JSONObject();
        obj.put("cmd", "GetTailgateLiftCountList");
        obj.put("token", token);
        obj.put("params", params);
        new Thread(() -> {
            // 请求服务
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, obj);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Clears old rows and refreshes first, so a failed or empty query leaves the list
            // empty instead of stale. Rows are gathered here and put into the list on the main thread.
            ArrayList<SearchUpAndDownStatement> rows = new ArrayList<>();
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());
            // Same success rule as the vehicle request: a non-null result whose "result" string is
            // "1".
            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(response.getResult().getString("data"))) {
                    JSONArray arr;
                    try {
                        arr = JSONArray.parseArray(response.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "获取尾板升降报表错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        return;
                    }
                    if (arr != null && arr.size() != 0) {
                        for (int i=0; i<arr.size(); i++) {
                            JSONObject obj1 = arr.getJSONObject(i);
                            // Each row also stores the requested state, which the server rows do
                            // not carry.
                            rows.add(new SearchUpAndDownStatement(obj1.getString("vehicleId"),obj1.getString("license"),obj1.getString("tailboard"),obj1.getString("count"),obj1.getString("beginTime"),obj1.getString("endTime"), state));
                        }
                        // Clears again before adding, so the posted rows replace the list in one
                        // main-thread step.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                    } else {
                        bundle.putString("msg", "尾板升降报表暂无");
                    }
                } else {
                    bundle.putString("msg", "尾板升降报表暂无");
                }
            } else {
                bundle.putString("msg", "获取尾板升降报表错误");
            }
            // After success the Bundle is empty and no toast appears; after an empty or failed
            // query the list has already been cleared.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }).start();
    }
}
