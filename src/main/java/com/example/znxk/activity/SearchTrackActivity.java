/*
 * Shows a map screen where the user picks a vehicle and a time range, fetches that vehicle's GPS
 * track from the server, and plays it back on an AMap map with summary figures. Network calls run
 * on plain worker threads and post back to several Handlers on the main looper, which show or hide
 * the progress dialog, toast messages, update the shared lists and switch panels. Because every
 * handler shares one looper, messages run in the order they were queued. So by the time uiHandler
 * fires initMoveMarker, the track rows are already in list, and the drawing and statistics are
 * computed from list.
 */
package com.example.znxk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.example.znxk.R;
import com.example.znxk.adapter.MapViewAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.SearchTrackStatement;
import com.example.znxk.utils.DateTimePickDialogUtil;
import com.example.znxk.utils.GeneralUtils;
import com.example.znxk.utils.PopLayout;
import com.example.znxk.utils.PopTool;
import com.example.znxk.utils.RTools;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchTrackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText beginTime, endTime;
    private Button btn_search, btn_search1;
    private TextView startArea, trackStartTime, endArea, trackEndTime, distance, speed, timeConsuming;
    private MapView mMapView;
    private AMap aMap;
    private ImageView mIvBack;
    private RelativeLayout ll_map;
    private LinearLayout ll_search;

    private TextView title, key, value;
    private ImageView image;

    /**
     * Vehicle entries as maps with "key" and "value", shared by reference with PopTool; only
     * changed on the main thread through syncHandler posts.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    private PopLayout mPopLayout;
    private PopTool mPopTool;
    private RelativeLayout relativeLayout;
    private MapViewAdapter mAdapter;
    private ProgressDialog progressDialog;
    private long day = 86400000L;
    /**
     * Format of the two time fields as shown to the user and parsed back in GetTrackData, e.g.
     * "yyyy年MM月dd日 HH:mm".
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Format of the gpsTime strings in track rows, parsed only to compute the elapsed trip time.
     */
    private final DateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Track rows from the last query, replaced on the main thread and read by readLatLngs and
     * initMoveMarker.
     */
    private ArrayList<SearchTrackStatement> list = new ArrayList<>();

    /**
     * Runs on the looper of the thread building the activity, i.e. the main thread; shows the
     * bundle's "msg" as a toast, and does nothing for a blank or absent message, so a successful
     * load sends an empty bundle and shows no toast.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@Nullable Message msg) {
            if (msg != null && msg.getData() != null) {
                String myMsg = msg.getData().getString("msg");
                if (!StringUtils.isBlank(myMsg)) {
                    super.handleMessage(msg);
                    Toast.makeText(SearchTrackActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Queued after the list-changing posts, so the adapter refresh sees the updated data; only
     * refreshes when mAdapter is non-null.
     */
    private Handler syncHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Switches from the search panel to the map panel, clears all previous overlays (old polyline,
     * start/end markers, moving marker) and redraws from list.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@Nullable Message msg) {
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            ll_map.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.GONE);
            aMap.clear();
            initMoveMarker();
        }
    };

    /**
     * Creates the spinner dialog once and reuses it; non-cancelable so the back key cannot close
     * it while a request is running.
     */
    private Handler showDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@Nullable Message msg) {
            if (msg == null) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SearchTrackActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置转圈特效
            }
            progressDialog.setMessage("请求数据中");
            progressDialog.setCancelable(false); // 阻止返回键
            progressDialog.show();
        }
    };

    /**
     * Dismisses only if the dialog exists and is showing; because it is queued after the show
     * message, it closes the dialog even when validation fails before any request starts.
     */
    private Handler hideDialogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@Nullable Message msg) {
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_track);
        // Starts the vehicle list request before the views are bound; its results arrive through
        // handler messages, which run only after onCreate returns, so the views are ready by then.
        GetVehicleList();
        // Must run before title is used on the next line, since init assigns title, key, value and
        // image from the pop layout and creates PopTool with mList.
        init();
        title.setText("车牌号：");
        beginTime = findViewById(R.id.beginTime);
        endTime = findViewById(R.id.endTime);
        beginTime.setText(dateFormat.format(new Date()));
        endTime.setText(dateFormat.format(new Date()));
        btn_search = findViewById(R.id.btn_search);
        startArea = findViewById(R.id.tv_start_area);
        trackStartTime = findViewById(R.id.tv_start_time);
        endArea = findViewById(R.id.tv_end_area);
        trackEndTime = findViewById(R.id.tv_end_time);
        distance = findViewById(R.id.tv_distance);
        speed = findViewById(R.id.tv_speed);
        timeConsuming = findViewById(R.id.tv_time_consuming);
        mIvBack = findViewById(R.id.iv_back);
        ll_map = findViewById(R.id.ll_map);
        ll_search = findViewById(R.id.ll_search);
        btn_search1 = findViewById(R.id.btn_search1);
        btn_search.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        btn_search1.setOnClickListener(this);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);

        //获取地图控件引用
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        // Continuous location refreshes every 2000 ms; the map shows the location button and
        // location layer at zoom level 15.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);       // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);     // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);                           // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));           // 改变地图的缩放级别
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);
        myLocationStyle.showMyLocation(false);                     // 设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        myLocationStyle.anchor(1.0f, 1.0f);                 // 设置小蓝点的锚点
        myLocationStyle.strokeColor(Color.BLUE);            // 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.GREEN);       // 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);                  // 设置圆形的边框粗细
    }

    private void init() {
        mPopLayout = findViewById(R.id.pop_layout);
        title = mPopLayout.getPopTitle();
        key = mPopLayout.getPopKey();
        value = mPopLayout.getPopValue();
        image = mPopLayout.getPopImg();
        relativeLayout = mPopLayout.getPopRl();
        mPopTool = new PopTool(relativeLayout, title, key, value, image, mList, SearchTrackActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the two search buttons, the back icon and the two time fields, which
        // open a date-time picker seeded with the field's current text.
        switch (v.getId()) {
            case R.id.btn_search: //获取车辆轨迹
                GetTrackData();
                break;
            case R.id.btn_search1:
                // Before going back to the search panel, closes the moving marker's info window
                // and removes its move listener, so the hidden map holds no info window or
                // listener.
                if (smoothMoveMarker.getMarker() != null) {
                    smoothMoveMarker.getMarker().hideInfoWindow();
                    smoothMoveMarker.setMoveListener(null);
                }
                ll_map.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.beginTime:
                String t1 = beginTime.getText().toString();
                new DateTimePickDialogUtil(this, t1).dateTimePicKDialog(beginTime);
                break;
            case R.id.endTime:
                String t2 = endTime.getText().toString();
                new DateTimePickDialogUtil(this, t2).dateTimePicKDialog(endTime);
                break;
        }
    }

    /**
     * @Description: 获取车牌号列表
     */
    private void GetVehicleList() {
        // Shows the progress dialog through a queued message; every exit path below queues a
        // matching hide.
        showDialogHandler.sendMessage(new Message());

        // Reads the saved token; a blank or missing token sends the user to LoginActivity with
        // NEW_TASK and CLEAR_TASK, clearing the existing task, and no request is made.
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            startActivity(new Intent(SearchTrackActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        JSONObject reqPost = new JSONObject();
        reqPost.put("cmd", "GetVehicleList");
        reqPost.put("token", token);

        // Runs the POST off the main thread; results go back only through handlers, never by
        // touching views or mList directly.
        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, reqPost);
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Success requires a non-null result whose "result" field equals "1"; anything else
            // ends in the error toast.
            if (baseResponse.getResult() != null && StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "查询车牌号列表错误");
                        message.setData(bundle);
                        msgHandler.sendMessage(message);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }
                    // An empty or null parsed array counts as "no vehicles"; only non-empty arrays
                    // add entries.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        bundle.putString("msg", "车牌号列表暂无");
                    } else {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> stringMap = new HashMap<>();
                            // Each entry maps key to vehicleId and value to licence. mList is the
                            // same list that was handed to PopTool; entries are added and the
                            // adapter refreshed on the UI thread, through syncHandler.
                            stringMap.put("key", jsonObject.getString("vehicleId"));
                            stringMap.put("value", jsonObject.getString("licence"));
                            syncHandler.post(() -> mList.add(stringMap));
                        }
                        // Queued after every add post, so the adapter refresh runs once after all
                        // entries are in mList.
                        syncHandler.sendMessage(new Message());
                    }
                } else {
                    bundle.putString("msg", "车牌号列表暂无");
                }
            } else {
                bundle.putString("msg", "查询车牌号列表错误");
            }
            // Sent on every path except a parse error, which already returned; when no message was
            // set, msgHandler shows nothing.
            message.setData(bundle);
            msgHandler.sendMessage(message);
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    /**
     * Validates the token, vehicle and time range on the main thread, then requests the track on a
     * worker thread; on success uiHandler draws it through initMoveMarker.
     */
    private void GetTrackData() {
        showDialogHandler.sendMessage(new Message());

        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (StringUtils.isBlank(token)) {
            hideDialogHandler.sendMessage(new Message());
            startActivity(new Intent(SearchTrackActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        // The text currently shown in the pop layout's key view is sent as the "licence"
        // parameter.
        String license = key.getText().toString();
        String begin_Time = beginTime.getText().toString();
        String end_Time = endTime.getText().toString();
        if (StringUtils.isBlank(license)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The placeholder texts "开始时间" and "结束时间" count as empty input, same as blank text.
        if (StringUtils.isBlank(begin_Time) || StringUtils.equals("开始时间", begin_Time)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(end_Time) || StringUtils.equals("结束时间", end_Time)) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Date begintime = null;
        Date endtime = null;
        try {
            // Both fields must match dateFormat; any text the picker or default did not produce
            // fails here and shows a generic error.
            begintime = dateFormat.parse(begin_Time);
            endtime = dateFormat.parse(end_Time);
        } catch (ParseException e) {
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchTrackActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal times are accepted; only an end strictly before the begin is rejected.
        if (endtime.getTime() < begintime.getTime()) { //比较两个和日期的大小
            hideDialogHandler.sendMessage(new Message());
            Toast.makeText(SearchTrackActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Turns the display format into the server format by replacing the Chinese date markers
        // and adding seconds, e.g. "yyyy年MM月dd日 HH:mm" becomes "yyyy-MM-dd HH:mm:00".
        String requestBeginTime = begin_Time.replace("年", "-").replace("月", "-").replace("日", "") + ":00";
        String requestEndTime = end_Time.replace("年", "-").replace("月", "-").replace("日", "") + ":00";

        JSONObject reqPost = new JSONObject();
        JSONObject para = new JSONObject();
        para.put("licence", license);
        para.put("beginTime", requestBeginTime);
        para.put("endTime", requestEndTime);

        reqPost.put("cmd", "GetTrackData");
        reqPost.put("token", token);
        reqPost.put("params", para);

        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, reqPost);
            Message message = new Message();
            Bundle bundle = new Bundle();

            // The shared list is cleared (on the main thread) before the response is checked, so a
            // failed or empty query also wipes the previous track data.
            ArrayList<SearchTrackStatement> rows = new ArrayList<>();
            syncHandler.post(list::clear);
            syncHandler.sendMessage(new Message());
            // Same success check as the vehicle list: non-null result with "result" equal to "1".
            if (baseResponse.getResult() != null && StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = JSONArray.parseArray(baseResponse.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "获取车辆轨迹错误");
                        message.setData(bundle);
                        msgHandler.sendMessage(message);
                        hideDialogHandler.sendMessage(new Message());
                        return;
                    }

                    if (jsonArray == null || jsonArray.size() == 0) {
                        bundle.putString("msg", "车辆轨迹暂无");
                    } else {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every field is kept as a string; later code parses offsetLat,
                            // offsetLon and speed as numbers and gpsTime with dateParse.
                            SearchTrackStatement statement = new SearchTrackStatement(jsonObject.getString("vehicleId"), jsonObject.getString("gpsTime"), jsonObject.getString("direction"), jsonObject.getString("longitude"), jsonObject.getString("latitude"), jsonObject.getString("speed"), jsonObject.getString("mileage"), jsonObject.getString("curOdom"), jsonObject.getString("vehicleState"), jsonObject.getString("offsetLat"), jsonObject.getString("offsetLon"), jsonObject.getString("position"));
                            // Rows are built in a local list on the worker thread and only copied
                            // into the shared list on the main thread.
                            rows.add(statement);
                        }
                        // Clears again and copies the rows in one posted task, so the list never
                        // holds a mix of old and new rows.
                        syncHandler.post(() -> { list.clear(); list.addAll(rows); });
                        syncHandler.sendMessage(new Message());
                        // Queued after the copy, so initMoveMarker reads the new rows.
                        uiHandler.sendMessage(new Message());
                    }
                } else {
                    bundle.putString("msg", "车辆轨迹暂无");
                }
            } else {
                bundle.putString("msg", "获取车辆轨迹错误");
            }
            message.setData(bundle);
            msgHandler.sendMessage(message);
            hideDialogHandler.sendMessage(new Message());
        }).start();
    }

    private SmoothMoveMarker smoothMoveMarker; //平滑移动的Marker

    /**
     * Draws the polyline, fits the camera, marks start and end, plays the car marker along the
     * points and fills in the summary fields; the local list holds map points, while this.list
     * holds the track rows they came from.
     */
    private void initMoveMarker() {
        // Drawn before the empty check, so an empty track still adds an empty polyline.
        addPolyline();
        List<LatLng> list = readLatLngs();
        // With no points there is nothing to fit or animate; the summary fields keep their old
        // text.
        if (list == null || list.size() == 0) {
            return;
        }

        //添加显示区域
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Every point is included so the camera fit, with 100 px padding, shows the whole track.
        for (int i = 0; i < list.size(); i++) {
            builder.include(list.get(i));
        }
        // 视野范围
        LatLngBounds bounds = builder.build();
        // 移动地图，所有 marker 自适应显示。
        // camera 包含经纬度信息
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

        // 标注起点图标
        aMap.addMarker(new MarkerOptions().position(list.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        // 标注终点图标
        aMap.addMarker(new MarkerOptions().position(list.get(list.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

        // A new moving marker is created for each drawn track; the previous one was removed by
        // aMap.clear in uiHandler.
        smoothMoveMarker = new SmoothMoveMarker(aMap);
        // 设置滑动的图标
        smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.car));

        smoothMoveMarker.setPoints(list);
        // 设置滑动的总时间
        smoothMoveMarker.setTotalDuration(10);

        // Both adapter callbacks return null.
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // If the SDK produced no marker for these points, only a toast is shown and no summary or
        // playback happens.
        if (smoothMoveMarker.getMarker() == null) {
            Toast.makeText(this, "车辆轨迹有误", Toast.LENGTH_SHORT).show();
        } else {
            // First and last rows give start and end position, time and the endpoints for the
            // straight-line distance.
            SearchTrackStatement statementStart = this.list.get(0);
            SearchTrackStatement statementEnd = this.list.get(this.list.size() - 1);
            double distanceD = GeneralUtils.getDistance(Double.parseDouble(statementStart.getOffsetLat()), Double.parseDouble(statementEnd.getOffsetLat()), Double.parseDouble(statementStart.getOffsetLon()), Double.parseDouble(statementEnd.getOffsetLon()));
            int sumSpeed = 0;
            for (int i = 0; i < this.list.size(); i++) {
                sumSpeed += Integer.parseInt(this.list.get(i).getSpeed());
            }
            // Integer average of the per-row speeds, e.g. speeds 10 and 15 give 25 / 2 = 12.
            int speedAver = sumSpeed / (this.list.size());

            //计算两个时间相差多少时间
            String time = null;
            Date begin = null;
            Date end = null;
            try {
                begin = dateParse.parse(statementStart.getGpsTime());
                end = dateParse.parse(statementEnd.getGpsTime());
            } catch (ParseException e) {
                // On a parse failure begin or end stays null and the elapsed time falls back to
                // "0".
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("#.#");

            if (begin != null && end != null) {
                // Elapsed time in whole seconds between the first and last gpsTime.
                long between = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
                // Hours and minutes without zero padding, e.g. 3720 s gives 3720 / 3600 = 1 and
                // 3720 % 3600 / 60 = 2, shown as "1:2".
                time = between / 3600 + ":" + between % 3600 / 60;
            } else {
                time = "0";
            }

            startArea.setText(statementStart.getPosition());
            trackStartTime.setText(statementStart.getGpsTime());
            endArea.setText(statementEnd.getPosition());
            trackEndTime.setText(statementEnd.getGpsTime());
            // One decimal place at most, e.g. 12.345 shows as "12.3" and 12.0 as "12".
            distance.setText(df.format(distanceD));
            speed.setText(speedAver + "");
            timeConsuming.setText(time);
            // Shown before playback starts so the marker's info window is visible during the move.
            smoothMoveMarker.getMarker().showInfoWindow();
            move();
        }
    }


    /**
     * Passed to the map in initMoveMarker; both callbacks return null.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        // 监听自定义infowindow窗口的infocontents事件回调
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    };

    // 获取轨迹信息
    private List<LatLng> readLatLngs() {
        // One LatLng per row from offsetLat and offsetLon, in list order; an empty or null list
        // gives an empty result.
        List<LatLng> points = new ArrayList<LatLng>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                points.add(new LatLng(Double.parseDouble(list.get(i).getOffsetLat()), Double.parseDouble(list.get(i).getOffsetLon())));
            }
        }
        return points;
    }

    private LinearLayout infoWindowLayout;

    // 移动的方法
    private void move() {
        // Plays the marker along the points set in initMoveMarker, so it must run after setPoints.
        smoothMoveMarker.startSmoothMove();
    }

    private void addPolyline() {
        List<LatLng> list = readLatLngs();
        aMap.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture))
                .addAll(list).useGradient(true).width(18));
    }
}
