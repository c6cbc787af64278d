/*
 * Tracks vehicles on a map, with a list under the map that shows each vehicle's latest position
 * and refreshes every 10 seconds while the tab is visible. Each poll runs on the Timer's thread
 * and reads the saved token. It posts a GetVehicleLocation request from a new thread, then hands
 * the merge of the reply into the shared list to syncHandler and any error text to msgHandler for
 * a toast. Tapping a list row clears the map and drops one marker at that vehicle's offset
 * coordinates; mAMapSpotAdapter builds the marker's info window from the row bound to it. onResume
 * starts polling through onHiddenChanged, onPause and hiding stop it, and each MapView lifecycle
 * call is forwarded from the matching fragment callback.
 */
package com.example.znxk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.example.znxk.R;
import com.example.znxk.activity.LoginActivity;
import com.example.znxk.adapter.MapViewAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.MapView;
import com.example.znxk.utils.RTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class MonitoringFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initRecyclerView looks up rv_list inside it.
     */
    private View mView;
    /**
     * Static, so it is shared by all instances. Each start of polling cancels the previous Timer
     * first, so at most one runs.
     */
    private static Timer mTimer; // 计时器

    /**
     * Map view from the layout; its onCreate, onResume, onPause, onSaveInstanceState and onDestroy
     * are called from the fragment's own callbacks of the same name.
     */
    private com.amap.api.maps.MapView mMapView;
    /**
     * Map controller taken from mMapView; the row click handler fetches it again before it adds a
     * marker.
     */
    private AMap aMap;

    private RecyclerView mRv;
    private MapViewAdapter mAdapter; // 车辆位置信息列表的adapter
    /**
     * Vehicle rows, handed to MapViewAdapter in initRecyclerView. The merge in getVehicleLocation
     * edits this same list and never removes an entry, so a vehicle missing from a later reply
     * keeps its last row.
     */
    private ArrayList<MapView> list = new ArrayList<>();

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 格式化时间

    /**
     * Set true just before a request's worker thread starts and false when that thread finishes
     * handling the reply; while it is true, the list's touch listener consumes every touch.
     */
    private boolean mIsRefreshing = false; // 是否正在刷新

    // 车牌号，里程，车速，状态 地图自定义信息窗体。
    private TextView chepaihao, licheng , sudu, zhuangtai;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_monitoring, container, false);

        // Runs after mView is set because it finds rv_list inside it; it also creates mAdapter,
        // which syncHandler checks before it redraws.
        initRecyclerView();

        AMapLocationClient.updatePrivacyShow(getActivity(),true,true); // 在初始化定位前更新隐私合规提示接口。
        AMapLocationClient.updatePrivacyAgree(getActivity(),true); // 定位隐私合规参数设置
        mMapView = mView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // aMap is null on the first call, so the map comes from the MapView that was just created.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // The style is set here with its 2000 ms interval, then edited further and passed to
        // setMyLocationStyle again once the remaining options are applied.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        UiSettings uiSettings = aMap.getUiSettings();
        // 移除定位按钮
        uiSettings.setMyLocationButtonEnabled(false);
        // The location layer is on with its button removed; showMyLocation(false) below keeps the
        // location dot itself from being drawn.
        aMap.setMyLocationEnabled(true);
        // 设置地图缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);
        myLocationStyle.showMyLocation(false);
        //设置定位蓝点的 Anchor
        myLocationStyle.anchor(1.0f, 1.0f);
        //设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.strokeColor(Color.BLUE);
        //设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.radiusFillColor(Color.GREEN);
        //设置定位蓝点精度圆圈的边框宽度的方法。
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置点击地图中 Marker 事件监听器
        AMap.OnMarkerClickListener listener = new AMap.OnMarkerClickListener() {
            // 当监听到地图中 Marker 覆盖物的点击事件时，触发回调接口中的 onMarkerClick() 方法。
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Toggle: a second tap on the same marker closes the window that the first tap
                // opened.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                //返回true不会默认打开infowindow
                return true;
            }
        };
        aMap.setOnMarkerClickListener(listener);

        // Every info window on this map, including the one a list tap opens, is built by
        // mAMapSpotAdapter.
        aMap.setInfoWindowAdapter(mAMapSpotAdapter);
        return mView;
    }

    /**
     * Also called directly from onResume with isHidden(). Any running Timer is cancelled first,
     * and a new Timer is made because a cancelled one cannot be scheduled again. A delay of 0 and
     * a period of 10000 ms mean the first fetch runs at once, then one every 10 s. Hiding only
     * cancels.
     */
    @Override
    public void onHiddenChanged(boolean hidden) { // onHiddenChanged() 状态改变时也会调用
        super.onHiddenChanged(hidden);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if(!hidden){ // 判断Fragment显示时，调取获取车辆位置信息
            // 通过Timer和TimerTask实现每隔10秒调取后台获取车辆位置信息
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; the list and the adapter are touched
                    // only through syncHandler, and toasts only through msgHandler.
                    getVehicleLocation();
                }
            },0,10000);
        }
    }

    /**
     * Called on each Timer tick. Example: result "1" with data for two vehicles leads to one merge
     * runnable, one redraw message and an empty-bundle message to msgHandler. A null result
     * object, result "0", blank data, an empty array or unparsable data each end in a toast
     * instead.
     */
    private void getVehicleLocation() {
        final SharedPreferences preferences = getActivity().getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        // With a blank or missing token, login opens with NEW_TASK and CLEAR_TASK, which clear the
        // current task, and no request is sent this tick; this method does not stop the Timer.
        if (StringUtils.isBlank(token)){
            // token值不存在，跳转到登录界面
            startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "GetVehicleLocation");
        jsonObject.put("token", token);
        // Set before the worker starts so the list refuses touches for the whole request.
        mIsRefreshing = true;
        new Thread(() -> {
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle data = new Bundle();
            // A result of "1" is the one success value; a null result object or any other value
            // falls through to the error text at the end.
            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(response.getResult().getString("data"))) {
                    JSONArray locations;
                    try {
                        // data holds the array as a JSON string. A parse failure toasts, clears
                        // the flag and returns before the shared send at the end, so only one
                        // message goes out.
                        locations = JSONArray.parseArray(response.getResult().getString("data"));
                    } catch (JSONException e) {
                        data.putString("msg", "位置信息数据错误");
                        msg.setData(data);
                        msgHandler.sendMessage(msg);
                        mIsRefreshing = false;
                        return;
                    }
                    // A null array or one with zero entries merges nothing and toasts the no-data
                    // text.
                    if (locations != null && locations.size() != 0){
                        // The merge runs on the main thread, where the list is shown.
                        syncHandler.post(() -> {
                            // Merge rule for each incoming entry, matched on vehicleId: replace
                            // the row with the same id, else append. Trace with list [A] and entry
                            // B: at n=0, A differs and 0 >= size-1, so B is appended; the loop
                            // then reaches n=1, finds B and overwrites it with the same data, then
                            // breaks. With list [A] and entry A, the row at n=0 is replaced.
                            for (int i = 0; i < locations.size(); i++){
                                JSONObject jObj = locations.getJSONObject(i);
                                for (int n = 0; n < list.size(); n++){
                                    if (list.get(n).getId().equals(jObj.getString("vehicleId"))){ // 列表存在该车，将原来数据进行覆盖
                                        list.set(n, // listMapView列表，这里的set方法第一个参数为指定位置的索引,返回值为原来列表中索引对应值
                                                new MapView(
                                                        jObj.getString("vehicleId"),
                                                        jObj.getString("licence"),
                                                        jObj.getString("positionTime"),
                                                        jObj.getString("speed"),
                                                        jObj.getString("position"),
                                                        jObj.getString("vehicleState"),
                                                        jObj.getString("mileage"),
                                                        jObj.getString("longitude"),
                                                        jObj.getString("latitude"),
                                                        jObj.getString("offsetLat"),
                                                        jObj.getString("offsetLon"),
                                                        jObj.getString("runState"),
                                                        jObj.getString("vin"),
                                                        jObj.getString("engineNo")
                                                )
                                        );
                                        break;
                                    }else { // 列表不存在该车，将新数据加入
                                        // True only on the last index, so the append happens after
                                        // every existing row has been compared.
                                        if (n >= list.size() - 1) {
                                            list.add(new MapView(
                                                    jObj.getString("vehicleId"),
                                                    jObj.getString("licence"),
                                                    jObj.getString("positionTime"),
                                                    jObj.getString("speed"),
                                                    jObj.getString("position"),
                                                    jObj.getString("vehicleState"),
                                                    jObj.getString("mileage"),
                                                    jObj.getString("longitude"),
                                                    jObj.getString("latitude"),
                                                    jObj.getString("offsetLat"),
                                                    jObj.getString("offsetLon"),
                                                    jObj.getString("runState"),
                                                    jObj.getString("vin"),
                                                    jObj.getString("engineNo")

                                            ));
                                        }
                                    }
                                }
                                // listMapView为空
                                if (list.size() == 0){
                                    // Reached only when the list was empty, because the inner loop
                                    // then never runs; after this add the list is not empty, so
                                    // later entries go through the loop.
                                    list.add(new MapView(
                                            jObj.getString("vehicleId"),
                                            jObj.getString("licence"),
                                            jObj.getString("positionTime"),
                                            jObj.getString("speed"),
                                            jObj.getString("position"),
                                            jObj.getString("vehicleState"),
                                            jObj.getString("mileage"),
                                            jObj.getString("longitude"),
                                            jObj.getString("latitude"),
                                            jObj.getString("offsetLat"),
                                            jObj.getString("offsetLon"),
                                            jObj.getString("runState"),
                                            jObj.getString("vin"),
                                            jObj.getString("engineNo")
                                    ));
                                }
                            }
                        });
                        // 更新RecyclerView
                        syncHandler.sendMessage(new Message());

                    }else {
                        data.putString("msg", "位置信息数据暂无");
                    }
                }else {
                    data.putString("msg", "位置信息数据暂无");
                }
            }else {
                data.putString("msg", "位置信息数据错误");
            }
            msg.setData(data);
            msgHandler.sendMessage(msg);
            // Cleared on every path that reaches here, letting list touches through again.
            mIsRefreshing = false;
        }).start();
    }

    // 显示错误信息框
    private Handler msgHandler = new Handler(Looper.myLooper()){
        // Runs on the looper of the thread that built the fragment and shows the "msg" text sent
        // by the worker thread as a short toast.
        @Override
        public void handleMessage(Message msg) {
            // Returns early for an empty bundle, which is what the success path sends, and for a
            // message that arrives after the fragment has left its activity.
            if (getActivity() == null || msg == null || msg.getData() == null || StringUtils.isBlank(msg.getData().getString("msg"))) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(getActivity(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    // 更新RecyclerView
    private Handler syncHandler = new Handler(Looper.myLooper()){
        // The worker posts the merge runnable to this same handler and then sends this redraw
        // message, so the message is handled after the merge and notifyDataSetChanged sees the
        // updated list. A message that arrives before initRecyclerView has made the adapter is
        // dropped.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void initRecyclerView(){
        mRv = mView.findViewById(R.id.rv_list);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        // The adapter receives the fragment's list field; the merge in getVehicleLocation edits
        // that same list.
        mAdapter = new MapViewAdapter(getActivity(), list);
        mRv.setAdapter(mAdapter);

        // 刷新期间阻止车辆位置列表的触摸操作
        mRv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return mIsRefreshing; // 阻止点击事件传递
            }
        });

        mAdapter.setOnItemClickListener(new MapViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, MapView mapView) {
                // The map is fetched again from mMapView; the marker, the info window and the
                // camera move below all use it.
                aMap = mMapView.getMap();
                LatLng latLng;
                try {
                    // Uses the offset coordinates, not longitude/latitude. An unparsable or missing
                    // value puts the marker at (0, 0).
                    latLng = new LatLng(Double.valueOf(mapView.getOffsetLat()), Double.valueOf(mapView.getOffsetLon()));
                }catch (NumberFormatException | NullPointerException e){
                    latLng = new LatLng(0, 0);
                }

                //设置marker
                aMap.clear();
                // Earlier markers were cleared just above, so one marker shows at a time. The
                // title must be non-empty, because mAMapSpotAdapter returns null for a null or
                // empty title; the custom window fills its four fields from the bound row, not
                // from the title or snippet.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)//设置Marker的位置
                        .title("北京")//设置marker的InfoWindow标题
                        .snippet("DefaultMaker");//设置Marker的InfoWindow内容
                Marker marker = aMap.addMarker(markerOptions); // 在地图上添加一个 Marker 覆盖物。
                // Must come before showInfoWindow, because getInfoWindow casts getObject() to
                // MapView and reads its fields.
                marker.setObject(mapView); // 属性设置，给marker绑定一个内存对象。
                marker.showInfoWindow(); // 显示标记的信息窗口。

                // 窗口居中显示marker
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    /**
     * 地图自定义信息窗体实现
     */
    AMap.InfoWindowAdapter mAMapSpotAdapter = new AMap.InfoWindowAdapter() {

        private void render(Marker marker, View view) {
        }

        // Inflates a fresh custom_info_window on each call and writes licence, mileage, speed and
        // state from the MapView bound to the marker; the four TextView fields end up pointing at
        // the latest window. A null or empty title gives null.
        @Override
    /* 信息窗口的布局 */
        public View getInfoWindow(Marker marker) {
            View infoWindow = null;
            if (!"".equals(marker.getTitle()) && marker.getTitle() != null) {
                infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                chepaihao=infoWindow.findViewById(R.id.chepaihao);
                licheng=infoWindow.findViewById(R.id.licheng);
                sudu=infoWindow.findViewById(R.id.sudu);
                zhuangtai=infoWindow.findViewById(R.id.zhuangtai);
                MapView mapView = (MapView) marker.getObject() ;
                chepaihao.setText(mapView.getLicence());
                licheng.setText(mapView.getMileage());
                sudu.setText(mapView.getSpeed());
                zhuangtai.setText(mapView.getCarState());
                render(marker, infoWindow);
            } else {
                return null;
            }
            return infoWindow;
        }

        // Inflates the same layout as getInfoWindow but fills no text fields; a null or empty
        // title gives null.
        @Override
    /* 信息窗口内容布局 */
        public View getInfoContents(Marker marker) {
            View infoContents = null;
            if (!"".equals(marker.getTitle()) && marker.getTitle() != null) {
                infoContents = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                render(marker, infoContents);
            } else {
                return null;
            }
            return infoContents;
        }

    };

    /**
     * 生命周期mapView方法
     * 必须执行，否则会有地图加载问题
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with mMapView.onCreate in onCreateView.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls while the tab is shown: the first show and a return from a pause come through here.
        onHiddenChanged(isHidden());
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops on pause as well as on hide; onResume starts it again if the tab is shown.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the fragment's bundle; onCreateView passes that
        // bundle back to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    // 布局时忽略列表数据变化引起的IndexOutOfBoundsException
    public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

        /**
         * Three LinearLayoutManager constructors passed straight through; initRecyclerView uses
         * the three-argument one.
         */
        public RecyclerViewNoBugLinearLayoutManager(Context context) {
            super(context);
        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);

        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

        }

        /**
         * An IndexOutOfBoundsException from the normal layout is printed and dropped, so that
         * layout pass ends early instead of crashing the app; any other exception still
         * propagates.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

    }


}
