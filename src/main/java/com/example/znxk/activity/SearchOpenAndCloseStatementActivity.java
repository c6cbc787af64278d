/*
 * Lets the user pick a vehicle, a door state and a date range, then fetches matching door open and
 * close rows and lists them in a RecyclerView; tapping a row opens OpenAndCloseStatementActivity
 * with that row. Vehicle choices come from a GetVehicleList request at startup, while the state
 * choices are fixed in code. Each request runs on its own thread and touches no view or list
 * itself; it posts work to four handlers bound to the main looper, which toast messages, change
 * the lists and notify the adapter, and show or hide a shared progress dialog. Chosen dates live
 * only as button text, a five-character label followed by a date that format parses back.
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
import com.example.znxk.adapter.SearchOpenAndCloseStatementAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.fragment.CustomDatePickerDialogFragment;
import com.example.znxk.fragment.CustomDatePickerDialogFragment1;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchOpenAndCloseStatement;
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

public class SearchOpenAndCloseStatementActivity extends AppCompatActivity implements View.OnClickListener, CustomDatePickerDialogFragment.OnSelectedDateListener, CustomDatePickerDialogFragment1.OnSelectedDateListener {
    private PopLayout mPopLayout1, mPopLayout2;
    private PopTool mPopTool1, mPopTool2;
    private TextView key1, value1, key2, value2, title1, title2;
    private RelativeLayout relativeLayout1, relativeLayout2;
    private ImageView image1, image2;
    /**
     * Vehicle options, each a map with "key" (vehicle id) and "value" (plate); the same list
     * object is handed to mPopTool1, so later additions reach it.
     */
    private List<Map<String, String>> mList1 = new ArrayList<>();
    /**
     * Door-state options with keys "0", "1" and "2"; the same list object is handed to mPopTool2.
     */
    private List<Map<String, String>> mList2 = new ArrayList<>();

    private RecyclerView mRv;
    private SearchOpenAndCloseStatementAdapter mAdapter;
    /**
     * Backing rows for mAdapter; it is only cleared or refilled through syncHandler, so changes
     * happen on the main thread.
     */
    private ArrayList<SearchOpenAndCloseStatement> list = new ArrayList<>();

    private Button beginTime, endTime, btn_search;
    private ImageView mIvBack;      //返回按钮
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. It is a long, so multiplying by
     * 365 gives 31,536,000,000 without int overflow.
     */
    private long day = 24 * 60 * 60 * 1000;
    /**
     * Parses the date part of the button text after the five-character label, for example
     * "2024年3月5日"; numeric fields parse without zero padding, so the unpadded text from
     * onSelectedDate still parses.
     */
    private final DateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

    private ProgressDialog progressDialog;

    /**
     * Looper.myLooper() is read while the activity is built on the main thread, so all four
     * handlers run their code on the UI thread.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a non-blank "msg" are dropped, so a successful request that sets no
            // message shows no toast.
            if (msg == null || msg.getData() == null || StringUtils.isBlank(msg.getData().getString("msg"))) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every empty message sent here refreshes mAdapter. Runnables posted to this handler run in
     * the same queue order, so a refresh sent after a post sees that post's change.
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

    private Handler showDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            // The dialog is created once and reused; later show requests only reset its text and
            // show it again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SearchOpenAndCloseStatementActivity.this);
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
            if (msg == null)
                return;
            super.handleMessage(msg);
            // Hiding only when the dialog is showing makes extra hide messages harmless, for
            // example one sent before the matching show has run.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_open_and_close_statement);
        initRecyclerView();
        // GetVehicleList is called here, before init() has built mPopTool1. Its results are posted
        // to the main looper and cannot run until onCreate returns, by which time mPopTool1
        // exists.
        initList();
        init();

        // Must follow init(), which sets title1 and title2; before that they are null.
        title1.setText("车牌号:");
        title2.setText("开关状态:");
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
        mAdapter = new SearchOpenAndCloseStatementAdapter(getApplicationContext(), list);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new SearchOpenAndCloseStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, SearchOpenAndCloseStatement data) {
                Intent intent = new Intent(SearchOpenAndCloseStatementActivity.this, OpenAndCloseStatementActivity.class);
                // Passes the tapped row object as the "data" extra for the detail screen.
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_search:
                // The list is made visible at once, even if validation fails; it then shows
                // whatever rows are already there.
                GetDoorStatusCountList();
                mRv.setVisibility(View.VISIBLE);
                break;
            case R.id.beginTime:
                showDatePickDialog1();
                break;
            case R.id.endTime:
                showDatePickDialog2();
                break;
            default:
                break;
        }
    }

    //获取开始日期dialog并设置好起始依赖日期和结束日期
    private void showDatePickDialog1() {
        CustomDatePickerDialogFragment dateDialog = new CustomDatePickerDialogFragment();
        dateDialog.setOnSelectedDateListener(this);

        Bundle bundle = new Bundle();

        Calendar currentCalendar = Calendar.getInstance();
        try {
            String current = beginTime.getText().toString();
            // Strips the "开始时间:" label (five characters). A shorter text gives "", and parsing ""
            // throws ParseException, which is caught, so the picker then starts on today.
            currentCalendar.setTime(format.parse(current.length() > 5 ? current.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Truncating to midnight makes the one-year range below start on a day boundary.
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentCalendar);

        // Lower bound is 365 days before the shown start date, not before today. With the current
        // date at midnight T, the start is T − 31,536,000,000 ms. The upper bound is always the
        // present moment.
        long startMillis = currentCalendar.getTimeInMillis() - day * 365;    //开始时间设置为当前时间向前推一年
        long endMillis = Calendar.getInstance().getTimeInMillis();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startMillis);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endMillis);

        bundle.putSerializable("datepicker_start_date", startCalendar);
        bundle.putSerializable("datepicker_end_date", endCalendar);
        dateDialog.setArguments(bundle);
        dateDialog.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    //获取结束日期dialog并设置好起始依赖日期和结束日期
    private void showDatePickDialog2() {
        CustomDatePickerDialogFragment1 dateDialog = new CustomDatePickerDialogFragment1();
        dateDialog.setOnSelectedDateListener(this);

        Bundle bundle = new Bundle();

        Calendar currentCalendar = Calendar.getInstance();
        try {
            String current = endTime.getText().toString();
            // Same label stripping and fallback as the start picker, applied to the end button
            // text.
            currentCalendar.setTime(format.parse(current.length() > 5 ? current.substring(5) : ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        bundle.putSerializable("datepicker_current_date", currentCalendar);

        // The default lower bound is the end date already shown, or today; the parse below
        // replaces it with the chosen start date when one can be read, so an end date before the
        // start cannot be picked.
        long startMillis = currentCalendar.getTimeInMillis();

        try {
            String str = beginTime.getText().toString();
            String str1 = str.length() > 5 ? str.substring(5) : "";
            Date date = format.parse(str1);
            startMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long endMillis = Calendar.getInstance().getTimeInMillis();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startMillis);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endMillis);

        bundle.putSerializable("datepicker_start_date", startCalendar);
        bundle.putSerializable("datepicker_end_date", endCalendar);
        dateDialog.setArguments(bundle);
        // The fragment tag uses CustomDatePickerDialogFragment's name, not
        // CustomDatePickerDialogFragment1's.
        dateDialog.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    //获取开始时间
    @Override
    public void onSelectedDate(int year, int month, int day) {
        // The month is treated as zero-based, as Calendar does, so 2 is shown as 3月. The text
        // keeps the five-character "开始时间:" label that the pickers and the query strip with
        // substring(5).
        beginTime.setText("开始时间:" + year + "年" + (month + 1) + "月" + day + "日");
    }

    //获取结束时间
    @Override
    public void onSelectedDate1(int year, int month, int day) {
        // Builds the end text the same way, with the "结束时间:" label, which is also five characters.
        endTime.setText("结束时间:" + year + "年" + (month + 1) + "月" + day + "日");
    }

    //pop组件初始化和封装
    private void init() {
        mPopLayout1 = findViewById(R.id.pop_layout1);
        mPopLayout2 = findViewById(R.id.pop_layout2);

        // PopTool receives these views and the shared option lists; the query later reads key1 and
        // key2 text as the selected vehicle id and state key.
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

        mPopTool1 = new PopTool(relativeLayout1, title1, key1, value1, image1, mList1, SearchOpenAndCloseStatementActivity.this);
        mPopTool2 = new PopTool(relativeLayout2, title2, key2, value2, image2, mList2, SearchOpenAndCloseStatementActivity.this);
    }

    //列表初始化
    private void initList() {
        //调用GetVehicleList
        GetVehicleList();

        //开关状态选项
        Map<String, String> allState = new HashMap<>();
        Map<String, String> openState = new HashMap<>();
        Map<String, String> closeState = new HashMap<>();
        // The key ("0", "1" or "2") is what GetDoorStatusCountList sends as "state"; the value is
        // only the text shown.
        allState.put("key", "0");
        allState.put("value", "全部");
        openState.put("key", "1");
        openState.put("value", "开门");
        closeState.put("key", "2");
        closeState.put("value", "关门");
        mList2.add(allState);
        mList2.add(openState);
        mList2.add(closeState);
    }

    //调用GetDoorStatusCountList的POST请求
    private void GetDoorStatusCountList() {
        // The progress dialog is requested first, so every early return below must send a hide
        // message or the spinner stays up.
        showDialogHandler.sendMessage(new Message());

        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        String token = sp.getString("token", "");

        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            Intent intent = new Intent(SearchOpenAndCloseStatementActivity.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back from login
            // cannot return to it without a token.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        String vehicleId = key1.getText().toString();
        String state = key2.getText().toString();
        String startTime = beginTime.getText().toString();
        String endTime1 = endTime.getText().toString();

        if (StringUtils.isBlank(vehicleId)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(state)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "升降状态不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // A bare label with no picked date, such as "开始时间" without a colon, is rejected here, so
        // substring(5) below runs only on text longer than the label.
        if (StringUtils.isBlank(startTime) || StringUtils.equals("开始时间",startTime)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(endTime1) || StringUtils.equals("结束时间",endTime1)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Drops the five-character label, leaving text like "2024年3月5日" for format.
        String time1 = startTime.substring(5);
        String time2 = endTime1.substring(5);

        Date date1, date2;
        try {
            date1 = format.parse(time1);
            date2 = format.parse(time2);
        } catch (ParseException e) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Equal dates pass, so a single-day range is allowed.
        if (date2.getTime() < date1.getTime()) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchOpenAndCloseStatementActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Converts "Y年M月D日" to "Y-M-D 00:00:00" with no zero padding, so 3月5日 becomes "-3-5". The
        // end gets " 23:59:59" so that whole last day is included. These locals hide the beginTime
        // and endTime button fields for the rest of the method.
        String beginTime = time1.replace("年","-").replace("月","-").replace("日","") + " 00:00:00";
        String endTime = time2.replace("年","-").replace("月","-").replace("日","") + " 23:59:59";

        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("licence", vehicleId);
        params.put("state", state);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // The request envelope is {cmd, token, params}; GetVehicleList uses the same envelope
        // without params.
        jsonObject.put("cmd", "GetDoorStatusCountList");
        jsonObject.put("token", token);
        jsonObject.put("params", params);

        new Thread(() -> {
            BaseResponse res = RTools.doPost(IpConstant.PREFIX, jsonObject);

            Message msg = new Message();
            Bundle data = new Bundle();

            ArrayList<SearchOpenAndCloseStatement> rows = new ArrayList<>();
            // Old rows are cleared and the adapter is refreshed before the response is read, so a
            // failed or empty query leaves the list empty instead of showing the previous results.
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());

            //解析数据
            if (res.getResult() == null || !StringUtils.equals("1", res.getResult().getString("result"))) {
                // Any result other than "1", or a missing result object, becomes an error toast;
                // no rows are added.
                data.putString("msg", "查询开关门报表错误");
            } else {
                if (StringUtils.isNotBlank(res.getResult().getString("data"))) {
                    JSONArray array;
                    try {
                        // A JSONException from bad "data" text ends the thread here, after it has
                        // sent its own toast and hide messages, because the shared ones at the end
                        // are skipped.
                        array = JSONArray.parseArray(res.getResult().getString("data"));
                    } catch (JSONException e) {
                        data.putString("msg", "查询开关门报表错误");
                        msg.setData(data);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    if (array == null || array.size() == 0) {
                        data.putString("msg", "开关门报表暂无");
                    } else {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // Each row is given the state key from the request, not a value from
                            // the response; the other fields are read from the response keys
                            // shown.
                            rows.add(new SearchOpenAndCloseStatement(obj.getString("vehicleId"), obj.getString("license"), obj.getString("count"),
                                    obj.getString("beginTime"), obj.getString("endTime"), state));
                        }

                        // The list is replaced on the main thread, and the adapter notified once, after all rows are added.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        // This refresh is queued after the replace runnable, so the adapter is
                        // notified once, after all the rows are in place.
                        syncHandler.sendMessage(new Message());
                    }
                } else {
                    data.putString("msg", "开关门报表暂无");
                }
            }

            // Sent on every path that reaches here. On success data stays empty, and msgHandler
            // drops it.
            msg.setData(data);
            msgHandler.sendMessage(msg);

            // Sent last, after the list updates and the toast, so the spinner stays up until the
            // thread has queued all of its results.
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    //调用GetVehicleList的POST请求
    private void GetVehicleList() {
        // Shares the dialog with GetDoorStatusCountList; whichever hide message arrives first
        // closes it.
        showDialogHandler.sendMessage(new Message());

        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        String token = sp.getString("token", "");

        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            Intent intent = new Intent(SearchOpenAndCloseStatementActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "GetVehicleList");
        jsonObject.put("token", token);

        new Thread(() -> {
            BaseResponse res = RTools.doPost(IpConstant.PREFIX, jsonObject);

            Message msg = new Message();
            Bundle data = new Bundle();

            //解析数据
            if (res.getResult() == null || !StringUtils.equals("1", res.getResult().getString("result"))) {
                // On failure mList1 stays as it was, so the vehicle picker may have no choices.
                data.putString("msg", "查询车牌号列表错误");
            } else {
                if (StringUtils.isNotBlank(res.getResult().getString("data"))) {
                    JSONArray array;
                    try {
                        array = JSONArray.parseArray(res.getResult().getString("data"));
                    } catch (JSONException e) {
                        data.putString("msg", "查询车牌号列表错误");
                        msg.setData(data);
                        msgHandler.sendMessage(msg);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    if (array == null || array.size() == 0) {
                        data.putString("msg", "车牌号列表暂无");
                    } else {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // Reads "licence" for the plate text, while the rows in
                            // GetDoorStatusCountList read "license".
                            map.put("key", obj.getString("vehicleId"));
                            map.put("value", obj.getString("licence"));
                            // mList1 is the same list object given to mPopTool1 in init(), so
                            // vehicles added here (on the main thread) after init() are visible to it.
                            syncHandler.post(() -> mList1.add(map));
                        }

                        // The empty message refreshes mAdapter, the statement list adapter; it is
                        // queued after all the mList1.add posts from the loop.
                        syncHandler.sendMessage(new Message());
                    }
                } else {
                    data.putString("msg", "车牌号列表暂无");
                }
            }

            msg.setData(data);
            msgHandler.sendMessage(msg);

            // Ends the startup spinner once the vehicle list has been handled, whatever the
            // result.
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }
}
