/*
 * Lists MyTaskList entries, writing each entry's id, start, end and state fields into four text
 * views per row, and passes the tapped entry to an optional listener. Binding and the click
 * handler both index the list given to the constructor, which is kept by reference.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.MyTaskList;

import java.util.ArrayList;

public class MyTaskListAdapter extends RecyclerView.Adapter<MyTaskListAdapter.myViewHodler> {

    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<MyTaskList> list;

    public MyTaskListAdapter(Context context, ArrayList<MyTaskList> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so RecyclerView attaches the row itself.
        View inflate = View.inflate(context, R.layout.layout_my_task_list_item, null);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        MyTaskList myTaskList = list.get(position);
        // All four views are set on every bind, so a recycled row carries nothing over from its
        // previous entry.
        hodler.id.setText(myTaskList.id);
        hodler.start.setText(myTaskList.start);
        hodler.end.setText(myTaskList.end);
        hodler.state.setText(myTaskList.state);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder {

        private TextView id, start, end, state;

        public myViewHodler(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.task_id);
            start = itemView.findViewById(R.id.start);
            end = itemView.findViewById(R.id.end);
            state = itemView.findViewById(R.id.tv_state);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setOnItemClickListener supplies a listener; the field
                    // is read at click time.
                    if (onItemClickListener != null) {
                        // getLayoutPosition picks the entry currently laid out in this row.
                        onItemClickListener.OnItemClick(v, list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped view and the entry behind it.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, MyTaskList dataBean);
    }
}
