/*
 * Shows a list of SearchOperationStatement records in a RecyclerView, one row per record, and
 * passes row taps to an optional listener. RecyclerView calls onCreateViewHolder to inflate a row
 * and cache its nine TextViews in myViewHodler. It then calls onBindViewHolder to copy the record
 * at that position into those views, and getItemCount to size the list. All holders reach the list
 * and listener through the outer adapter instance.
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
import com.example.znxk.pojo.SearchOperationStatement;

import java.util.ArrayList;

/*
    查询车辆运营统计 adapter
*/

public class SearchOperationAdapter extends RecyclerView.Adapter<SearchOperationAdapter.myViewHodler> {

    private Context context;
    /**
     * Held by reference, not copied, so after the caller changes this list it must call one of the
     * adapter's notify methods for the rows to match.
     */
    private ArrayList<SearchOperationStatement> list;
    private OnItemClickListener onItemClickListener;

    public SearchOperationAdapter(Context context, ArrayList<SearchOperationStatement> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public myViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving the RecyclerView to add the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_operation_statement_list_item,parent,false);
        return new myViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHodler holder, int position) {
        SearchOperationStatement searchOperationStatement = list.get(position);

        // Each value goes to setText exactly as the getter returns it, with no formatting.
        holder.tv_id.setText(searchOperationStatement.getId());
        holder.licence.setText(searchOperationStatement.getLicence());
        holder.tailboard.setText(searchOperationStatement.getTailboard());
        holder.riseCount.setText(searchOperationStatement.getRiseCount());
        holder.declineCount.setText(searchOperationStatement.getDeclineCount());
        holder.openCount.setText(searchOperationStatement.getOpenCount());
        holder.closeCount.setText(searchOperationStatement.getCloseCount());
        holder.beginTime.setText(searchOperationStatement.getBeginTime());
        holder.endTime.setText(searchOperationStatement.getEndTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id, tailboard, licence, beginTime, endTime;
        private TextView riseCount, declineCount, openCount, closeCount;

        public myViewHodler(@NonNull View itemView) {
            super(itemView);

            tv_id = itemView.findViewById(R.id.tv_id);
            tailboard = itemView.findViewById(R.id.tailboard);
            licence = itemView.findViewById(R.id.licence);
            beginTime = itemView.findViewById(R.id.beginTime);
            endTime = itemView.findViewById(R.id.endTime);
            riseCount = itemView.findViewById(R.id.riseCount);
            declineCount = itemView.findViewById(R.id.declineCount);
            openCount = itemView.findViewById(R.id.openCount);
            closeCount = itemView.findViewById(R.id.closeCount);

            // The listener field is read at tap time, so a listener set after rows were bound
            // still receives their taps, and while it is null taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getLayoutPosition is the row's index as currently laid out, and it
                        // selects the record handed to the listener.
                        onItemClickListener.OnItemClick(view, list.get(getLayoutPosition()));
                    }
                }
            });
        }

    }

    /**
     * Can be called at any time, including with null to stop passing taps on.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Item的点击事件，Item被点击的时候，调用该接口
     * */
    public interface OnItemClickListener {
        void OnItemClick(View view, SearchOperationStatement statement);
    }
}
