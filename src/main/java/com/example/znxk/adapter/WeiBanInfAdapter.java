/*
 * Lists WeiBanInf records as RecyclerView rows of four text fields and reports row taps to an
 * optional listener. RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * TextViews, onBindViewHolder to fill them from the record at that position, and getItemCount for
 * the number of rows.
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
import com.example.znxk.pojo.WeiBanInf;

import java.util.ArrayList;

/*
    车辆未呗统计 adapter
*/

public class WeiBanInfAdapter extends RecyclerView.Adapter<WeiBanInfAdapter.myViewHodler> {

    private Context context;
    /**
     * Shared with the caller rather than copied, so list changes need a notify call to appear.
     */
    private ArrayList<WeiBanInf> list;
    private OnItemClickListener onItemClickListener;


    public WeiBanInfAdapter(Context context, ArrayList<WeiBanInf> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public myViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here because RecyclerView adds the row; parent supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_weiban_inf_list_item,parent,false);
        return new myViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHodler holder, int position) {
        WeiBanInf weiBanInf = list.get(position);

        // Public fields are read directly, and SIM fills the sim view.
        holder.tv_id.setText(weiBanInf.id);
        holder.licence.setText(weiBanInf.licence);
        holder.tailboard.setText(weiBanInf.tailboard);
        holder.sim.setText(weiBanInf.SIM);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id, tailboard, licence, sim;

        public myViewHodler(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tailboard = itemView.findViewById(R.id.tailboard);
            licence = itemView.findViewById(R.id.licence);
            sim = itemView.findViewById(R.id.sim);

            // Reading the listener on each tap lets it be set later, and a null listener means
            // taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The record given to the listener is the one at the row's current layout
                        // position.
                        onItemClickListener.OnItemClick(view, list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Null is allowed and turns off tap reporting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Item的点击事件，Item被点击的时候，调用该接口
     * */
    public interface OnItemClickListener {
        void OnItemClick(View view, WeiBanInf weiBanInf);
    }
}
