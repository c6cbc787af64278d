/*
 * Binds ParkStatement records to RecyclerView rows, reading the public id, licence, beginTime,
 * endTime and minute fields into five text views, and forwards a tapped row's record to an
 * optional listener. The list from the constructor is kept by reference and is what getItemCount,
 * binding and clicks all index.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.ParkStatement;

import java.util.ArrayList;

public class ParkStatementAdapter extends RecyclerView.Adapter<ParkStatementAdapter.myViewHodler>{

    /**
     * Null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<ParkStatement> list;

    public ParkStatementAdapter(Context context, ArrayList<ParkStatement> list) {
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent supplies layout params and RecyclerView adds the row
        // itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_park_statement_list_item, parent, false);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        ParkStatement parkStatement = list.get(position);
        // Fields are read directly rather than through getters; all five views are rewritten on
        // each bind, so recycled rows show only the current record.
        hodler.tv_id.setText(parkStatement.id);
        hodler.licence.setText(parkStatement.licence);
        hodler.beginTime.setText(parkStatement.beginTime);
        hodler.endTime.setText(parkStatement.endTime);
        hodler.minute.setText(parkStatement.minute);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id,licence,beginTime,endTime,minute;

        public myViewHodler(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            licence = itemView.findViewById(R.id.licence);
            beginTime = itemView.findViewById(R.id.beginTime);
            endTime = itemView.findViewById(R.id.endTime);
            minute = itemView.findViewById(R.id.minute);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // getLayoutPosition picks the record as currently laid out under the tap.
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
     * Callback receiving the tapped view and its record.
     */
    public interface OnItemClickListener{
        void OnItemClick(View view, ParkStatement dataBean);
    }
}
