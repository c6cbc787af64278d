/*
 * Grid layout manager with a switch that can turn vertical scrolling off.
 */
package com.example.znxk.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 可关闭竖向滚动的 GridLayoutManager
 */
public class ScrollGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: disabling blocks vertical scrolling, while enabling only
        // restores the base check, so a horizontal grid still cannot scroll vertically.
        return isScrollEnabled && super.canScrollVertically();
    }
}
