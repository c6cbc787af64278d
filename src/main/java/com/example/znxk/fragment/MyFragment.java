/*
 * Builds the profile tab: a fixed grid of three shortcuts, an icon that opens the personal center,
 * and the user's nickname loaded from the server. onCreateView wires the grid, fills its list,
 * finds the views, attaches listeners and then starts GetAppUserInfo. That method reads the saved
 * token, or sends the user to login, and posts a GetAppUserInfo request on a new thread. The
 * reply's nickname goes to uiHandler and any error text to msgHandler; both run on the looper of
 * the thread that built the fragment, so the worker thread does not touch views itself.
 */
package com.example.znxk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.activity.LoginActivity;
import com.example.znxk.activity.PersonalCenterActivity;
import com.example.znxk.activity.TaskManagementActivity;
import com.example.znxk.activity.WeiBanManagementActivity;
import com.example.znxk.adapter.MyFunctionListIconAdapter;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.pojo.MyFunctionListIcon;
import com.example.znxk.utils.RTools;
import com.example.znxk.utils.ScrollGridLayoutManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initRecyclerView and initView look up their views inside
     * it.
     */
    private View mView;

    private RecyclerView mRecyclerView;
    private MyFunctionListIconAdapter mFunctionListIconAdapter; // 我的功能列表的adapter
    /**
     * Filled once in initData; the grid click handler switches on item positions 0, 1 and 2 of
     * this list.
     */
    private ArrayList<MyFunctionListIcon> myFunctionListIconsList = new ArrayList<>(); // 我的功能列表

    private TextView tv_name; // 用户昵称
    private ImageView iv_goTo_info; // 跳转个人中心

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my, container, false);

        // The grid comes first and its items second: the adapter has already been given this list
        // when initData adds the three entries. initView must precede initListener, which attaches
        // to iv_goTo_info, and uiHandler later writes to tv_name.
        initRecyclerView(); // 初始化我的功能列表
        initData(); // 加载本地数据
        initView(); // 初始化用到的控件
        initListener(); // 添加事件监听器
        // Runs once per view creation; nothing here refreshes the nickname on resume.
        GetAppUserInfo();

        return mView;
    }


    /**
     * 添加事件监听器
     */
    private void initListener() {
        iv_goTo_info.setOnClickListener(this);
    }

    /**
     * 初始化用到的控件
     */
    private void initView() {
        tv_name = mView.findViewById(R.id.tv_name);
        iv_goTo_info = mView.findViewById(R.id.iv_goTo_info);
    }

    /**
     * 加载本地数据
     */
    private void initData(){
        // 添加我的功能数据
        myFunctionListIconsList.add(new MyFunctionListIcon(R.drawable.weiban_management_icon, "尾板管理"));
        myFunctionListIconsList.add(new MyFunctionListIcon(R.drawable.task_management_icon, "任务管理"));
        myFunctionListIconsList.add(new MyFunctionListIcon(R.drawable.personal_center_icon, "个人中心"));
    }

    /**
     * 初始化我的功能列表
     */
    private void initRecyclerView(){
        // 我的功能列表
        mRecyclerView = mView.findViewById(R.id.rv_grid1); // 装载我的功能列表的 RecyclerView
        // The adapter gets the same list object that initData fills afterwards.
        mFunctionListIconAdapter = new MyFunctionListIconAdapter(getActivity(), this.myFunctionListIconsList); // adapter
        mRecyclerView.setAdapter(mFunctionListIconAdapter);
        ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(getActivity(), 3); // 布局配置，一行显示 3 个， vertical 列表
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Scrolling is off on ScrollGridLayoutManager, and the three columns set above hold the
        // three entries in one row.
        gridLayoutManager.setScrollEnabled(false);// 设置不可滚动
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // 我的功能列表项单击事件
        mFunctionListIconAdapter.setOnItemClickListener(new MyFunctionListIconAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, MyFunctionListIcon myFunctionListIcon) {
                // The position comes from the tapped view, not from the myFunctionListIcon
                // argument. Cases 0, 1 and 2 follow the add order in initData, so reordering those
                // adds means reordering these cases.
                int pos = mRecyclerView.getChildAdapterPosition(view);
                Intent goToMyFunction = new Intent();
                switch (pos){
                    case 0: // 尾板管理
                        goToMyFunction = new Intent(getActivity(), WeiBanManagementActivity.class);
                        break;
                    case 1: // 任务管理
                        goToMyFunction = new Intent(getActivity(), TaskManagementActivity.class);
                        break;
                    case 2: // 个人中心
                        goToMyFunction = new Intent(getActivity(), PersonalCenterActivity.class);
                        break;
                }
                startActivity(goToMyFunction);
            }
        });
    }

    /**
     * 控件的单击事件
     */
    @Override
    public void onClick(View view) {
        // The empty intent is replaced and started in the single case; any other id starts
        // nothing. initListener gives this listener to iv_goTo_info alone.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.iv_goTo_info:
                // 跳转到个人中心
                intent = new Intent(getActivity(), PersonalCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handler 处理临时信息框
     */
    private Handler msgHandler = new Handler(Looper.myLooper()){
        // Shows error text from GetAppUserInfo's worker thread as a short toast.
        @Override
        public void handleMessage(Message msg) {
            // Skips messages with no "msg" value, which is what the success path sends, and any that
            // arrive after the fragment has left its activity.
            if (getActivity() == null || msg == null || msg.getData() == null || msg.getData().get("msg") == null || StringUtils.isBlank(msg.getData().get("msg").toString())) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(getActivity(), msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 获取用户基本信息
     */
    private void GetAppUserInfo(){
        // Uses the same "token" preferences file and key as the monitoring poll; the empty default
        // for a missing key is caught by the blank check below.
        final SharedPreferences preferences = getActivity().getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        if (StringUtils.isBlank(token)){
            // token值不存在，跳转到登录界面
            startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd","GetAppUserInfo");
        jsonObject.put("token",token);
        // The network call runs off the main thread; every result goes back through uiHandler or
        // msgHandler.
        new Thread(() -> {
            BaseResponse response = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle data = new Bundle();
            // Success needs result "1" and non-blank data that parses into an object; only then is
            // the nickname sent.
            if (response.getResult() != null && StringUtils.equals("1", response.getResult().getString("result"))){
                if (StringUtils.isNotBlank(response.getResult().getString("data"))){
                    JSONObject json;
                    try{
                        // Bad JSON toasts and returns before the shared send at the end, so
                        // msgHandler gets one message.
                        json = JSONObject.parseObject(response.getResult().getString("data"));
                    }catch (JSONException e){
                        data.putString("msg","查询个人信息错误");
                        msg.setData(data);
                        msgHandler.sendMessage(msg);
                        return;
                    }
                    // On success the nickname goes to uiHandler, while the bundle for msgHandler
                    // stays empty.
                    if (json != null) {
                        Message msg2 = new Message();
                        Bundle data2 = new Bundle();
                        data2.putString("nickName", json.getString("nickName"));
                        msg2.setData(data2);
                        uiHandler.sendMessage(msg2);
                    }else {
                        data.putString("msg","系统错误");
                    }
                }else {
                    data.putString("msg","查询个人信息错误");
                }
            }else {
                data.putString("msg","查询个人信息错误");
            }
            msg.setData(data);
            msgHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Handler 用于更新UI控件
     */
    private Handler uiHandler = new Handler(Looper.myLooper()){
        // Reads only the "nickName" key and writes it into tv_name.
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return;
            }
            super.handleMessage(msg);
            tv_name.setText(msg.getData().getString("nickName"));
        }
    };



}
