/*
 * Menu tab that ties each of five text views in fragment_search to its own query activity and
 * starts that activity on tap. onCreateView inflates the layout, initView finds the five views,
 * and initListener then registers this fragment as their click listener; the order matters because
 * the listeners need the views that were found.
 */
package com.example.znxk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.znxk.R;
import com.example.znxk.activity.SearchOpenAndCloseStatementActivity;
import com.example.znxk.activity.SearchOperationActivity;
import com.example.znxk.activity.SearchParkStatementActivity;
import com.example.znxk.activity.SearchTrackActivity;
import com.example.znxk.activity.SearchUpAndDownStatementActivity;

/**
 * Menu of five query screens, each opened from its own text view.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; initView looks up all five text views inside it.
     */
    private View mView;

    private TextView tv_upDown; // 上下明细
    private TextView tv_openClose; // 开关明细
    private TextView tv_track; // 轨迹查询
    private TextView tv_operate; // 作业查询
    private TextView tv_park; // 停车查询

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search, container, false);

        // Must run before initListener, which sets listeners on the views found here.
        initView(); // 初始化用到的控件
        initListener(); // 添加事件监听器

        return mView;
    }


    /**
     * 添加事件监听器
     */
    private void initListener() {
        tv_upDown.setOnClickListener(this);
        tv_openClose.setOnClickListener(this);
        tv_track.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        tv_park.setOnClickListener(this);
    }

    /**
     * 初始化用到的控件
     */
    private void initView() {
        tv_upDown = mView.findViewById(R.id.tv_upDown);
        tv_openClose = mView.findViewById(R.id.tv_openClose);
        tv_track = mView.findViewById(R.id.tv_track);
        tv_operate = mView.findViewById(R.id.tv_operate);
        tv_park = mView.findViewById(R.id.tv_park);
    }

    /**
     * NonConstantResourceId is suppressed because the switch uses R.id values, which lint warns
     * may not be constants. Each case builds an explicit intent for one activity and starts it
     * itself. The empty intent made first is never started, and an id not listed does nothing.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Intent goToSearchActivity = new Intent();
        switch (v.getId()){
            case R.id.tv_upDown: // 上下明细
                goToSearchActivity = new Intent(getActivity(), SearchUpAndDownStatementActivity.class);
                startActivity(goToSearchActivity);
                break;
            case R.id.tv_openClose: // 开关明细
                goToSearchActivity = new Intent(getActivity(), SearchOpenAndCloseStatementActivity.class);
                startActivity(goToSearchActivity);
                break;
            case R.id.tv_track: // 轨迹查询
                goToSearchActivity = new Intent(getActivity(), SearchTrackActivity.class);
                startActivity(goToSearchActivity);
                break;
            case R.id.tv_operate: // 作业查询
                goToSearchActivity = new Intent(getActivity(), SearchOperationActivity.class);
                startActivity(goToSearchActivity);
                break;
            case R.id.tv_park: // 停车查询
                goToSearchActivity = new Intent(getActivity(), SearchParkStatementActivity.class);
                startActivity(goToSearchActivity);
                break;
        }
    }

}
