/*
 * Presents SearchOpenAndCloseStatement records in RecyclerView rows showing id, licence, the value
 * of getNum, and begin and end time, and reports a tapped row's record to an optional listener.
 * The constructor keeps the caller's list by reference; item count, binding and click lookup all
 * read that same list, so any change to it needs a matching notify call on the adapter.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.SearchOpenAndCloseStatement;

import java.util.ArrayList;

public class SearchOpenAndCloseStatementAdapter extends RecyclerView.Adapter<SearchOpenAndCloseStatementAdapter.myViewHodler>{

    /**
     * Stays null until setOnItemClickListener is called; taps do nothing while it is null.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<SearchOpenAndCloseStatement> list;

    public SearchOpenAndCloseStatementAdapter(Context context, ArrayList<SearchOpenAndCloseStatement> list) {
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds the row and the
        // parent's layout params apply.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_search_open_and_close_statement_list_item, parent, false);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        // Each bind rewrites all five views, so a recycled row keeps nothing from its former
        // record.
        SearchOpenAndCloseStatement statement = list.get(position);
        hodler.tv_id.setText(statement.getId());
        hodler.licence.setText(statement.getLicence());
        hodler.num.setText(statement.getNum());
        hodler.beginTime.setText(statement.getBeginTime());
        hodler.endTime.setText(statement.getEndTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id,licence,beginTime,endTime,num;

        public myViewHodler(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            licence = itemView.findViewById(R.id.licence);
            beginTime = itemView.findViewById(R.id.beginTime);
            endTime = itemView.findViewById(R.id.endTime);
            num = itemView.findViewById(R.id.num);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // The record is looked up at tap time by layout position, matching what
                        // the row shows.
                        onItemClickListener.OnItemClick(v,list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(SearchOpenAndCloseStatementAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Callback receiving the tapped view and its record.
     */
    public interface OnItemClickListener{
        void OnItemClick(View view, SearchOpenAndCloseStatement dataBean);
    }
}
