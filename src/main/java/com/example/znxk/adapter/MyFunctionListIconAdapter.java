/*
 * Shows a list of MyFunctionListIcon entries as rows of a title and an icon image, and hands the
 * tapped entry to an optional click listener. The constructor keeps the caller's list by
 * reference; binding reads each entry's iconName and imgResId fields directly, and clicks look up
 * the entry by the row's layout position.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.MyFunctionListIcon;

import java.util.ArrayList;

public class MyFunctionListIconAdapter extends RecyclerView.Adapter<MyFunctionListIconAdapter.myViewHodler>{

    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<MyFunctionListIcon> myFunctionListIconArrayList;

    public MyFunctionListIconAdapter(Context context, ArrayList<MyFunctionListIcon> myFunctionListIconArrayList) {
        super();
        this.context=context;
        this.myFunctionListIconArrayList=myFunctionListIconArrayList;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null root inflates without a parent, leaving RecyclerView to attach
        // the row itself.
        View inflate = View.inflate(context, R.layout.layout_my_function_list_item, null);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        MyFunctionListIcon myFunctionListIcon = myFunctionListIconArrayList.get(position);
        hodler.mItemIconName.setText(myFunctionListIcon.iconName);
        // imgResId is passed as a drawable resource id, so it must name an existing resource.
        hodler.mItemIconImg.setImageResource(myFunctionListIcon.imgResId);
    }

    @Override
    public int getItemCount() {
        return myFunctionListIconArrayList.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView mItemIconName;
        private ImageView mItemIconImg;

        public myViewHodler(View itemView) {
            super(itemView);
            mItemIconName = itemView.findViewById(R.id.tv_title);
            mItemIconImg = itemView.findViewById(R.id.iv_icon);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so it can be set before or after
                    // rows exist; with none set, taps do nothing.
                    if(onItemClickListener!=null){
                        onItemClickListener.OnItemClick(v,myFunctionListIconArrayList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void OnItemClick(View view, MyFunctionListIcon dataBean);
    }
}
