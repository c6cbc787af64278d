/*
 * Supplies rows for a RecyclerView that reports a practically endless item count, each row
 * inflated from one layout holding an image view; nothing is bound per position, so every row
 * looks the same as the inflated layout.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;

public class AutoPollAdapter extends RecyclerView.Adapter<AutoPollAdapter.BaseViewHolder> {

    private final Context mContext;

    public AutoPollAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.auto_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE lets the list keep scrolling far past any real data, since positions
        // are never used to index anything.
        return Integer.MAX_VALUE;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BaseViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_login_bg);
        }
    }
}
