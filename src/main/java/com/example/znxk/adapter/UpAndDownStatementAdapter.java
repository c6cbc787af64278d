/*
 * Lists UpAndDownStatement records in a RecyclerView, each row showing eight fields, and forwards
 * row taps to an optional listener. onCreateViewHolder inflates a row and myViewHodler caches its
 * eight TextViews, whose ids all start with tv_. onBindViewHolder copies the record at each
 * position into them, and getItemCount reports the list size. The list and listener stay on the
 * adapter, and every holder's click handler reads them from there.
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
import com.example.znxk.pojo.UpAndDownStatement;

import java.util.ArrayList;

/*
    获取车辆上下线统计 adapter
*/

public class UpAndDownStatementAdapter extends RecyclerView.Adapter<UpAndDownStatementAdapter.myViewHodler> {

    private Context context;
    /**
     * The caller's list is used directly, so adding or removing records must be followed by a
     * notify call on this adapter.
     */
    private ArrayList<UpAndDownStatement> list;
    private OnItemClickListener onItemClickListener;


    public UpAndDownStatementAdapter(Context context, ArrayList<UpAndDownStatement> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public myViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the row gets the parent's layout params but is left for
        // RecyclerView to attach.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_up_and_down_statement_list_item,parent,false);
        return new myViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHodler holder, int position) {
        UpAndDownStatement upAndDownStatement = list.get(position);

        // Fields come through getters and are handed to setText as returned.
        holder.tv_id.setText(upAndDownStatement.getId());
        holder.tv_licence.setText(upAndDownStatement.getLicence());
        holder.tv_beginTime.setText(upAndDownStatement.getBeginTime());
        holder.tv_endTime.setText(upAndDownStatement.getEndTime());
        holder.tv_state.setText(upAndDownStatement.getState());
        holder.tv_position.setText(upAndDownStatement.getPosition());
        holder.tv_second.setText(upAndDownStatement.getSecond());
        holder.tv_contents.setText(upAndDownStatement.getContents());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class myViewHodler extends RecyclerView.ViewHolder{

        /**
         * Cached once per holder so rebinding a recycled row only sets text and never repeats
         * findViewById.
         */
        private TextView tv_id, tv_licence, tv_beginTime, tv_endTime, tv_state;
        private TextView tv_second, tv_position, tv_contents;

        public myViewHodler(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_licence = itemView.findViewById(R.id.tv_licence);
            tv_beginTime = itemView.findViewById(R.id.tv_beginTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_second = itemView.findViewById(R.id.tv_second);
            tv_position = itemView.findViewById(R.id.tv_position);
            tv_contents = itemView.findViewById(R.id.tv_contents);

            // The listener is looked up when the tap happens; while it is null the tap is dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The tapped record is found by the row's current layout position in the
                        // list.
                        onItemClickListener.OnItemClick(view, list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * May be set before or after the adapter is attached; null stops forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Item的点击事件，Item被点击的时候，调用该接口
     * */
    public interface OnItemClickListener {
        void OnItemClick(View view, UpAndDownStatement statement);
    }
}
