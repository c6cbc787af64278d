/*
 * Turns a list of OpenAndCloseStatement records into RecyclerView rows of seven text views: id,
 * licence, begin and end time, state, position and the value from getSecond. A tap on a row looks
 * up the record at the row's layout position and hands it, with the view, to the listener if one
 * is set. The constructor stores the caller's list by reference, so changes to it must be followed
 * by the adapter's notify calls.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.OpenAndCloseStatement;

import java.util.ArrayList;

public class OpenAndCloseStatementAdapter extends RecyclerView.Adapter<OpenAndCloseStatementAdapter.myViewHodler>{

    /**
     * Stays null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<OpenAndCloseStatement> list;

    public OpenAndCloseStatementAdapter(Context context, ArrayList<OpenAndCloseStatement> list) {
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies its layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_open_and_close_statement_list_item, parent, false);
        return new myViewHodler(itemView);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        // Every field is written on each bind, so a recycled holder shows only the current record.
        OpenAndCloseStatement statement = list.get(position);
        hodler.tv_id.setText(statement.getId());
        hodler.tv_licence.setText(statement.getLicence());
        hodler.tv_beginTime.setText(statement.getBeginTime());
        hodler.tv_endTime.setText(statement.getEndTime());
        hodler.tv_state.setText(statement.getState());
        hodler.tv_position.setText(statement.getPosition());
        hodler.tv_second.setText(statement.getSecond());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id,tv_licence,tv_beginTime,tv_endTime,tv_state,tv_position,tv_second;

        public myViewHodler(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_licence = itemView.findViewById(R.id.tv_licence);
            tv_beginTime = itemView.findViewById(R.id.tv_beginTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_position = itemView.findViewById(R.id.tv_position);
            tv_second = itemView.findViewById(R.id.tv_second);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // getLayoutPosition gives the position as currently laid out, matching the
                        // record the user sees.
                        onItemClickListener.OnItemClick(v,list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Callback receiving the tapped row view and its record.
     */
    public interface OnItemClickListener{
        void OnItemClick(View view, OpenAndCloseStatement dataBean);
    }
}
