/*
 * Lists SearchParkStatement records as RecyclerView rows, each showing five fields, and reports
 * row taps to an optional listener. onCreateViewHolder inflates a row and caches its TextViews in
 * myViewHodler, onBindViewHolder fills them from the record at the bound position, and
 * getItemCount tells RecyclerView how many rows there are.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.SearchParkStatement;

import java.util.ArrayList;

/*
    查询车辆停运统计 adapter
*/

public class SearchParkStatementAdapter extends RecyclerView.Adapter<SearchParkStatementAdapter.myViewHodler> {

    private Context context;
    /**
     * Stored by reference, so changes the caller makes to this list show only after the adapter is
     * notified.
     */
    private ArrayList<SearchParkStatement> list;
    private OnItemClickListener onItemClickListener;

    public SearchParkStatementAdapter(Context context, ArrayList<SearchParkStatement> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public myViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_park_statement_list_item,parent,false);
        return new myViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHodler holder, int position) {
        SearchParkStatement searchParkStatement = list.get(position);

        // The record's fields are read directly, not through getters.
        holder.tv_id.setText(searchParkStatement.id);
        holder.licence.setText(searchParkStatement.licence);
        holder.beginTime.setText(searchParkStatement.beginTime);
        holder.endTime.setText(searchParkStatement.endTime);
        holder.num.setText(searchParkStatement.num);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id, licence, beginTime, endTime, num;

        public myViewHodler(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            licence = itemView.findViewById(R.id.licence);
            beginTime = itemView.findViewById(R.id.beginTime);
            endTime = itemView.findViewById(R.id.endTime);
            num = itemView.findViewById(R.id.num);

            // A null listener at tap time means the tap is ignored, and no rebind is needed after
            // setting one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The record passed on is the one at the row's current layout position in
                        // the list.
                        onItemClickListener.OnItemClick(view, list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; null turns tap reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Item的点击事件，Item被点击的时候，调用该接口
     * */
    public interface OnItemClickListener {
        void OnItemClick(View view, SearchParkStatement statement);
    }
}
