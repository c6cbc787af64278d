/*
 * Shows a dropdown list in a popup and reports which row was tapped. The constructor inflates the
 * list layout and wires the ListView's clicks to this class. A caller then supplies the rows with
 * setAdapter and a receiver with setItemListener. A tap dismisses the popup and passes the row
 * position on.
 */
package com.example.znxk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.znxk.R;
import com.example.znxk.adapter.ChooseAdapter;

import java.util.List;
import java.util.Map;

/**
 * @description POPUP-下拉popuwindow
 */
public class ChoosePopwindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ChooseAdapter mAdapter;
    private ListView mListView;
    private ChooseAdapter.IOnItemSelectListener mItemSelectListener;

    public ChoosePopwindow(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    private void init() {
        View view= LayoutInflater.from(mContext).inflate(R.layout.choose_window,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focus together with a non-null background lets Android dismiss the popup on an outside
        // touch or the back key, and the transparent color leaves the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView=view.findViewById(R.id.spinner_lv);
        mListView.setOnItemClickListener(this);
    }

    public void refreshData(List<Map<String, String>> list, int selIndex) {
        // Null lists and an index of -1 are ignored, and nothing happens until setAdapter has
        // supplied an adapter.
        if (list != null && selIndex != -1) {
            if (mAdapter != null) {
                mAdapter.refreshData(list, selIndex);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means the listener runs with the popup already closed; it gets only the
        // position, not the row data.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(position);
        }
    }

    public void setItemListener(ChooseAdapter.IOnItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    public void setAdapter(ChooseAdapter adapter) {
        this.mAdapter = adapter;
        mListView.setAdapter(mAdapter);
    }
}
