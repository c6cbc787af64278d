/*
 * Turns a clickable row into a dropdown picker. The constructor stores the views, and init builds
 * a ChooseAdapter over the list with row 0 selected, places it in a ChoosePopwindow and registers
 * this object as the item listener. Clicking the row shows the popup at half the screen width
 * below the value TextView. Choosing an item copies that entry's "key" and "value" strings into
 * the key and value TextViews.
 */
package com.example.znxk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.znxk.adapter.ChooseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopTool implements ChooseAdapter.IOnItemSelectListener {
    private ChooseAdapter mAdapter;
    private ChoosePopwindow choosePopwindow;
    private List<Map<String, String>> mListType = new ArrayList<>();

    private RelativeLayout relativeLayout;
    private TextView title;
    private TextView key;
    private TextView value;
    private ImageView image;


    public PopTool(RelativeLayout relativeLayout, TextView title, TextView key, TextView value, ImageView image, List<Map<String, String>> mListType, Context context) {
        this.relativeLayout = relativeLayout;
        this.image = image;
        // The caller's list is kept by reference and shared with the adapter, so later changes to
        // it affect both the rows shown and the lookups in onItemClick.
        this.mListType = mListType;
        this.title = title;
        this.value = value;
        this.key = key;
        init(context);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpinWindow(context);
            }
        });
    }

    /**
     * The constructor calls this; calling it again replaces the adapter and the popup.
     */
    public void init(Context context) {
        mAdapter = new ChooseAdapter(context, mListType);
        mAdapter.refreshData(mListType, 0);
        choosePopwindow = new ChoosePopwindow(context);
        choosePopwindow.setAdapter(mAdapter);
        choosePopwindow.setItemListener(this);
    }


    public void showSpinWindow(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float widthScale = dm.density;
        final int screenWidth = dm.widthPixels;
        choosePopwindow.setWidth(screenWidth / 2);
        choosePopwindow.showAsDropDown(value);
    }

    @Override
    public void onItemClick(int index) {
        // index is the tapped row position, so it must line up with the list the adapter shows; a
        // map without the key returns null here.
        String keyPop = mListType.get(index).get("key");
        String valuePop = mListType.get(index).get("value");
        key.setText(keyPop);
        value.setText(valuePop);

    }
}
