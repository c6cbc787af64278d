/*
 * Shows three fixed sample tasks in a vertical RecyclerView and closes when the back arrow is
 * tapped; tapping a task does nothing. The adapter is built over list before initData fills it,
 * and all of this runs within onCreate.
 */
package com.example.znxk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.adapter.MyTaskListAdapter;
import com.example.znxk.pojo.MyTaskList;

import java.util.ArrayList;

public class TaskManagementActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView mRv;
    private MyTaskListAdapter mAdapter;
    private ArrayList<MyTaskList> list = new ArrayList<>();
    private ImageView mIvBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_management);
        initRecyclerView();
        // Filling list after setAdapter still shows the rows, because RecyclerView reads the item
        // count when it first lays out, after onCreate returns.
        initData();
        initView();
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        this.mIvBack = findViewById(R.id.iv_back);
    }

    private void initData() {
        // Each task is built from an id, two address strings and a status label; only the status
        // differs.
        list.add(new MyTaskList("1","示例地址样本大道88号","示例地址样本大道88号","进行中"));
        list.add(new MyTaskList("2","示例地址样本大道88号","示例地址样本大道88号","进行中"));
        list.add(new MyTaskList("3","示例地址样本大道88号","示例地址样本大道88号","已完成"));
    }

    private void initRecyclerView() {
        this.mRv = findViewById(R.id.rv_list);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        mAdapter = new MyTaskListAdapter(getApplicationContext(), list);
        mRv.setAdapter(mAdapter);
        // 监听
        mAdapter.setOnItemClickListener(new MyTaskListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, MyTaskList data) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The back arrow is the only view given this listener.
        if(v.getId() == R.id.iv_back)
            finish();
    }
}
