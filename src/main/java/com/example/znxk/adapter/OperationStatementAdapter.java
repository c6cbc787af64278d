/*
 * Shows OperationStatement records in RecyclerView rows of nine text views: id, licence, begin and
 * end time, position, and the rise, decline, open and close counts. Binding copies each getter's
 * value into its view; a row tap looks up the record by layout position and reports it to the
 * optional listener. The list is the one passed to the constructor, kept by reference, and is read
 * by getItemCount, binding and clicks alike.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.OperationStatement;

import java.util.ArrayList;

public class OperationStatementAdapter extends RecyclerView.Adapter<OperationStatementAdapter.myViewHodler>{

    /**
     * Null until setOnItemClickListener is called; taps are dropped while it is null.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<OperationStatement> list;

    public OperationStatementAdapter(Context context, ArrayList<OperationStatement> list) {
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params
        // while RecyclerView does the attaching.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_operation_statement_list_item, parent, false);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        // All nine views are rewritten on each bind, so nothing from a recycled row's earlier
        // record remains.
        OperationStatement operationStatement = list.get(position);
        hodler.tv_id.setText(operationStatement.getId());
        hodler.tv_licence.setText(operationStatement.getLicence());
        hodler.tv_beginTime.setText(operationStatement.getBeginTime());
        hodler.tv_endTime.setText(operationStatement.getEndTime());
        hodler.tv_position.setText(operationStatement.getPosition());
        hodler.tv_riseCount.setText(operationStatement.getRiseCount());
        hodler.tv_declineCount.setText(operationStatement.getDeclineCount());
        hodler.tv_openCount.setText(operationStatement.getOpenCount());
        hodler.tv_closeCount.setText(operationStatement.getCloseCount());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id,tv_licence,tv_beginTime,tv_endTime,tv_position,tv_riseCount,tv_declineCount,tv_openCount,tv_closeCount;

        public myViewHodler(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_licence = itemView.findViewById(R.id.tv_licence);
            tv_beginTime = itemView.findViewById(R.id.tv_beginTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_position = itemView.findViewById(R.id.tv_position);
            tv_riseCount = itemView.findViewById(R.id.tv_riseCount);
            tv_declineCount = itemView.findViewById(R.id.tv_declineCount);
            tv_openCount = itemView.findViewById(R.id.tv_openCount);
            tv_closeCount = itemView.findViewById(R.id.tv_closeCount);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so setting it after rows were built
                    // still takes effect.
                    if(onItemClickListener!=null){
                        onItemClickListener.OnItemClick(v,list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; null stops click reporting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Callback receiving the tapped view and the record behind it.
     */
    public interface OnItemClickListener{
        void OnItemClick(View view, OperationStatement dataBean);
    }
}
