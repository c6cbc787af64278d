/*
 * Shows a fixed list of park records in a vertical RecyclerView, with a back icon that closes the
 * screen. onCreate creates the adapter over the list field first and then fills that same list
 * object in initData; no request or handler is involved.
 */
package com.example.znxk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.adapter.ParkStatementAdapter;
import com.example.znxk.pojo.ParkStatement;

import java.util.ArrayList;

public class ParkStatementActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private RecyclerView mRv;
    /**
     * Must stay the same object passed to the adapter in initRecyclerView, since initData adds to
     * it afterwards.
     */
    private ArrayList<ParkStatement> list=new ArrayList<>();
    private ParkStatementAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_statement);
        initRecyclerView();
        initData();
        initView();
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
    }

    /**
     * Adds three entries after the adapter was created over this list, with no notify call; the
     * entries differ only in their first field.
     */
    private void initData() {
        ParkStatement info1 = new ParkStatement("1", "苏J 88888", "2021-07-31 11:15:20", "2021-07-31 11:16:20", "1");
        ParkStatement info2 = new ParkStatement("2", "苏J 88888", "2021-07-31 11:15:20", "2021-07-31 11:16:20", "1");
        ParkStatement info3 = new ParkStatement("3", "苏J 88888", "2021-07-31 11:15:20", "2021-07-31 11:16:20", "1");
        list.add(info1);
        list.add(info2);
        list.add(info3);
    }

    private void initRecyclerView() {
        mRv = findViewById(R.id.rv_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ParkStatementAdapter(getApplicationContext(), list);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ParkStatementAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, ParkStatement bean) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is given this listener, so the single case covers every click routed
        // here.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
