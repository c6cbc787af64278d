/*
 * Binds a list of MapView records to RecyclerView rows, copying twelve fields of each record into
 * twelve text views, and reports row clicks with the tapped record to an optional listener. The
 * list passed to the constructor is held by reference, and both binding and the click handler
 * index into it, so changes to that list must be matched by the adapter's notify calls.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.R;
import com.example.znxk.pojo.MapView;

import java.util.ArrayList;

public class MapViewAdapter extends RecyclerView.Adapter<MapViewAdapter.myViewHodler>{

    /**
     * Null until setOnItemClickListener is called; clicks are dropped while it is null.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<MapView> list;

    public MapViewAdapter(Context context, ArrayList<MapView> list) {
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false so the row gets the parent's layout
        // params while RecyclerView does the attaching.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_map_view_list_item, parent, false);
        return new myViewHodler(inflate);
    }

    @Override
    public void onBindViewHolder(myViewHodler hodler, int position) {
        // Every view is rewritten on each bind, so a recycled holder shows nothing left over from
        // its earlier record.
        MapView mapView = list.get(position);
        hodler.tv_id.setText(mapView.getId());
        hodler.licence.setText(mapView.getLicence());
        hodler.positioningTime.setText(mapView.getPositioningTime());
        hodler.speed.setText(mapView.getSpeed());
        hodler.position.setText(mapView.getPosition());
        hodler.carState.setText(mapView.getCarState());
        hodler.mileage.setText(mapView.getMileage());
        hodler.longitude.setText(mapView.getOffsetLon());
        hodler.latitude.setText(mapView.getOffsetLat());
        hodler.runningState.setText(mapView.getRunningState());
        hodler.VIN.setText(mapView.getVIN());
        hodler.engineNumber.setText(mapView.getEngineNumber());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHodler extends RecyclerView.ViewHolder{

        private TextView tv_id,licence,positioningTime,speed,position,carState,mileage,longitude,latitude,runningState,VIN,engineNumber;

        public myViewHodler(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            licence = itemView.findViewById(R.id.licence);
            positioningTime = itemView.findViewById(R.id.positioningTime);
            speed = itemView.findViewById(R.id.speed);
            position = itemView.findViewById(R.id.position);
            carState = itemView.findViewById(R.id.carState);
            mileage = itemView.findViewById(R.id.mileage);
            longitude = itemView.findViewById(R.id.longitude);
            latitude = itemView.findViewById(R.id.latitude);
            runningState = itemView.findViewById(R.id.runningState);
            VIN = itemView.findViewById(R.id.VIN);
            engineNumber = itemView.findViewById(R.id.engineNumber);
            /***
             * 条目的点击事件
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the rows
                    // were created still receives clicks.
                    if(onItemClickListener!=null){
                        // getLayoutPosition gives the row's position in the current layout, used
                        // to look up the record shown at the time of the tap.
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
     * Callback for row taps, receiving the clicked view and the record at that row.
     */
    public interface OnItemClickListener{
        void OnItemClick(View view,MapView dataBean);
    }
}
