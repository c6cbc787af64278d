/*
 * Lists SearchUpAndDownStatement records as RecyclerView rows of six text fields and passes row
 * taps to an optional listener. RecyclerView creates rows through onCreateViewHolder, where
 * myViewHodler looks up the six TextViews once so binding does not search the view tree again. It
 * then fills them per position in onBindViewHolder, using getItemCount for the row count. The list
 * and listener live in the adapter and every holder reads them from there.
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
import com.example.znxk.pojo.SearchUpAndDownStatement;

import java.util.ArrayList;

/*
    查询车辆上下线统计 adapter
*/

public class SearchUpAndDownStatementAdapter extends RecyclerView.Adapter<SearchUpAndDownStatementAdapter.myViewHodler> {

    private Context context;
    /**
     * Kept as the caller's own list, not a copy, so edits to it need a notify call before
     * RecyclerView redraws.
     */
    private ArrayList<SearchUpAndDownStatement> list;
    private OnItemClickListener onItemClickListener;


    public SearchUpAndDownStatementAdapter(Context context, ArrayList<SearchUpAndDownStatement> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public myViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, as RecyclerView adds each row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_up_and_down_statement_list_item,parent,false);
        return new myViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHodler holder, int position) {
        SearchUpAndDownStatement searchUpAndDownStatement = list.get(position);

        // Each getter's result is shown through setText unchanged.
        holder.tv_id.setText(searchUpAndDownStatement.getId());
        holder.licence.setText(searchUpAndDownStatement.getLicence());
        holder.tailboard.setText(searchUpAndDownStatement.getTailboard());
        holder.num.setText(searchUpAndDownStatement.getNum());
        holder.beginTime.setText(searchUpAndDownStatement.getBeginTime());
        holder.endTime.setText(searchUpAndDownStatement.getEndTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id, tailboard, licence, beginTime, endTime, num;

        public myViewHodler(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tailboard = itemView.findViewById(R.id.tailboard);
            licence = itemView.findViewById(R.id.licence);
            beginTime = itemView.findViewById(R.id.beginTime);
            endTime = itemView.findViewById(R.id.endTime);
            num = itemView.findViewById(R.id.num);

            // The listener is checked on every tap rather than captured here, so it may be set or
            // cleared after rows exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getLayoutPosition gives the row's index in the current layout, used to
                        // fetch the tapped record.
                        onItemClickListener.OnItemClick(view, list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Null is accepted and simply disables tap forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Item的点击事件，Item被点击的时候，调用该接口
     * */
    public interface OnItemClickListener {
        void OnItemClick(View view, SearchUpAndDownStatement statement);
    }
}
