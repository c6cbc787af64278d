/*
 * Shows a screen for searching park statements: two date buttons open picker dialogs, a search
 * button reveals the result list, and tapping a row opens ParkStatementActivity. On creation it
 * asks the server for the user's vehicle list on a background thread. The results go into mList,
 * which PopTool shares, and are added on the main thread. Two handlers bring results back to the
 * UI: one shows non-blank toast messages, the other refreshes the adapter. The chosen dates are
 * kept only as button text, and the dialogs parse that text back to set their ranges.
 */
package com.example.znxk.activity;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.adapter.SearchParkStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.fragment.CustomDatePickerDialogFragment;
import com.example.znxk.fragment.CustomDatePickerDialogFragment1;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchParkStatement;
import com.example.znxk.utils.PopLayout;
import com.example.znxk.utils.PopTool;
import com.example.znxk.utils.RTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchParkStatementActivity extends AppCompatActivity implements View.OnClickListener, CustomDatePickerDialogFragment.OnSelectedDateListener, CustomDatePickerDialogFragment1.OnSelectedDateListener {
    private Button beginTime, endTime, btn_search;
    private RecyclerView mRv;
    private ImageView mIvBack;
    private SearchParkStatementAdapter mAdapter;

    /**
     * popwindow使用的组件
     */
    private PopLayout mPopLayout;
    /**
     * Popup views taken from mPopLayout in init; onCreate writes title only after init, because
     * until then it is null.
     */
    private TextView title, key, value;
    private ImageView image;
    private RelativeLayout relativeLayout;
    private PopTool mPopTool;
    /**
     * Vehicle entries with "key" and "value" strings, shared with PopTool; getVehicleList fills
     * it, always on the main thread.
     */
    private List<Map<String, String>> mList = new ArrayList<>();

    /**
     * Parses button text once its five-character prefix is stripped, so the pattern must match
     * what onSelectedDate and onSelectedDate1 write after that prefix.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private ArrayList<SearchParkStatement> list = new ArrayList<>();
    /**
     * Milliseconds in one day (24 * 3600 * 1000), used to step back a year in showDatePickDialog.
     */
    private long day = 86400000L;

    /**
     * Bound to the looper of the thread that creates the activity, so worker threads can reach the
     * UI through it; messages whose "msg" is null or blank are dropped, which is how a successful
     * load stays silent.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null || StringUtils.isBlank(msg.getData().getString("msg"))) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(SearchParkStatementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each message only refreshes the adapter; its content is ignored.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_park_statement);
        // Order matters: init must run before title.setText below, and getVehicleList needs mList,
        // which it fills and PopTool was given in init.
        initRecyclerView();
        init();
        getVehicleList();
        title.setText("车牌号：");
        beginTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        btn_search = findViewById(R.id.btn_search);
        mIvBack = findViewById(R.id.iv_back);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initRecyclerView(){
        mRv = findViewById(R.id.rv_list);
        // The adapter is built over list, the field the screen shows.
        mAdapter = new SearchParkStatementAdapter(getApplicationContext(), list);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        mRv.setAdapter(mAdapter);
        // 设置监听事件
        mAdapter.setOnItemClickListener(new SearchParkStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, SearchParkStatement type) {
                // The intent carries no extras, so the tapped item is not passed on.
                Intent intent = new Intent(SearchParkStatementActivity.this,ParkStatementActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startTime:
                showDatePickDialog();
                break;
            case R.id.endTime:
                showDatePickDialog1();
                break;
            case R.id.btn_search:
                // Search only makes the list visible; it sends no request and does not filter by
                // the chosen dates.
                mRv.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    private void showDatePickDialog(){
        CustomDatePickerDialogFragment datePickerDialogFragment=new CustomDatePickerDialogFragment();
        datePickerDialogFragment.setOnSelectedDateListener(this);
        Bundle bundle=new Bundle();
        Calendar currentDate=Calendar.getInstance();
        try{
            // substring(5) drops the five-character label prefix ("开始时间："); if the text is five
            // characters or fewer, parsing "" throws, the error is printed, and currentDate stays
            // at now.
            currentDate.setTime(dateFormat.parse(beginTime.getText().toString().length()>5?beginTime.getText().toString().substring(5):""));
        }catch(ParseException e){
            e.printStackTrace();
        }//String类型转成Date类型
        // Truncating to midnight makes the range start a whole number of days back.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentDate);

        // The lowest date is one year before the current date: 365 * 86400000 = 31,536,000,000 ms
        // back. The highest is this moment, so future dates are out of range.
        long tempStartDate=currentDate.getTimeInMillis()-day*365L;
        long tempEndDate=Calendar.getInstance().getTimeInMillis();
        Calendar minDate=Calendar.getInstance();
        minDate.setTimeInMillis(tempStartDate);
        Calendar maxDate=Calendar.getInstance();
        maxDate.setTimeInMillis(tempEndDate);
        bundle.putSerializable("datepicker_start_date",minDate);
        bundle.putSerializable("datepicker_end_date",maxDate);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    private void showDatePickDialog1(){
        CustomDatePickerDialogFragment1 datePickerDialogFragment1=new CustomDatePickerDialogFragment1();
        datePickerDialogFragment1.setOnSelectedDateListener(this);
        Bundle bundle=new Bundle();
        Calendar currentDate=Calendar.getInstance();
        try{
            currentDate.setTime(dateFormat.parse(endTime.getText().toString().length()>5?endTime.getText().toString().substring(5):""));
        }catch(ParseException e){
            e.printStackTrace();
        }//String类型转成Date类型
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentDate);

        // If the start text below can't be parsed, the lowest date falls back to the end date at
        // midnight, or to today at midnight.
        long tempStartDate=currentDate.getTimeInMillis();
        try{
            // The end picker cannot go before the chosen start date. The parsed start has no time
            // part, so it is already midnight.
            tempStartDate=dateFormat.parse(beginTime.getText().toString().length()>5?beginTime.getText().toString().substring(5):"").getTime();
        }catch(ParseException e){
            e.printStackTrace();
        }//String类型转成Date类型
        long tempEndDate=Calendar.getInstance().getTimeInMillis();
        Calendar minDate=Calendar.getInstance();
        minDate.setTimeInMillis(tempStartDate);
        Calendar maxDate=Calendar.getInstance();
        maxDate.setTimeInMillis(tempEndDate);
        bundle.putSerializable("datepicker_start_date",minDate);
        bundle.putSerializable("datepicker_end_date",maxDate);
        datePickerDialogFragment1.setArguments(bundle);
        // The tag is the first dialog's class name even for this second dialog.
        datePickerDialogFragment1.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }
    @Override
    public void onSelectedDate(int year, int month, int day) {
        // One is added to month, so the listener passes a zero-based month. The label prefix must
        // stay five characters long, because showDatePickDialog strips exactly that many before
        // parsing.
        String dateResult="开始时间："+year+"年"+(month+1)+"月"+day+"日";
        beginTime.setText(dateResult);
    }
    @Override
    public void onSelectedDate1(int year, int month, int day) {
        // The same format as the start label, with a five-character end prefix, so
        // showDatePickDialog1 can parse it back the same way.
        String dateResult="结束时间："+year+"年"+(month+1)+"月"+day+"日";
        endTime.setText(dateResult);
    }

    /**
     * 初始化数据
     */
    private void init(){
        /** popWindow */
        mPopLayout = findViewById(R.id.pop_layout);
        title = mPopLayout.getPopTitle();
        key = mPopLayout.getPopKey();
        value = mPopLayout.getPopValue();
        image = mPopLayout.getPopImg();
        relativeLayout = mPopLayout.getPopRl();
        mPopTool = new PopTool(relativeLayout,title,key,value,image,mList,this);
    }

    /**
     * 获取车牌列表
     */
    private void getVehicleList() {
        // A missing or blank token sends the user to LoginActivity and clears the task, so this
        // screen goes away and no request is made.
        String token = this.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        if (StringUtils.isBlank(token)) {
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        JSONObject request = new JSONObject();
        request.put("cmd", "GetVehicleList");
        request.put("token", token);
        new Thread(() -> {
            // Runs on the worker thread, because the network call must stay off the main thread.
            BaseResponse result = RTools.doPost(IpConstant.PREFIX, request);
            Message msg = new Message();
            Bundle b = new Bundle();
            // The server marks success only with the string "1" under "result"; anything else, or
            // no result object, shows the error toast.
            if (result.getResult() == null || !StringUtils.equals("1", result.getResult().getString("result"))) {
                b.putString("msg", "查询车牌号列表错误");
                msg.setData(b);
                msgHandler.sendMessage(msg);
                return;
            }
            // A blank or absent "data" falls through to the "车牌号列表暂无" toast at the end.
            if (StringUtils.isNotBlank(result.getResult().getString("data"))) {
                JSONArray data;
                try {
                    data = JSONArray.parseArray(result.getResult().getString("data"));
                } catch (JSONException jsonException) {
                    b.putString("msg", "查询车牌号列表错误");
                    msg.setData(b);
                    msgHandler.sendMessage(msg);
                    return;
                }
                // An empty array is treated like no data rather than as an error.
                if (data == null || data.size() == 0) {
                    b.putString("msg", "车牌号列表暂无");
                    msg.setData(b);
                    msgHandler.sendMessage(msg);
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    JSONObject jo = data.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    // Each entry maps vehicleId to licence in mList, the list PopTool was given in
                    // init; it is added on the main thread.
                    map.put("key", jo.getString("vehicleId"));
                    map.put("value", jo.getString("licence"));
                    // Posted rather than added directly, so mList is only changed on the main
                    // thread that PopTool reads it from.
                    syncHandler.post(() -> mList.add(map));
                }
                // Sent after all the add posts on the same looper, so the refresh runs only once
                // every entry is in mList.
                syncHandler.sendMessage(new Message());
                // The bundle has no "msg" here, so msgHandler discards it and success shows no
                // toast.
                msg.setData(b);
                msgHandler.sendMessage(msg);
                return;
            }
            b.putString("msg", "车牌号列表暂无");
            msg.setData(b);
            msgHandler.sendMessage(msg);
        }).start();
    }
}
