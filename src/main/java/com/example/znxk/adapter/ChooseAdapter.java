/*
 * Feeds a ListView-style widget from a list of string maps, showing each map's value entry in one
 * text view per row. The constructor fixes the inflater from the context, getView reuses recycled
 * rows through a tagged holder, and refreshData swaps the backing list that getCount, getItem and
 * getView all read.
 */
package com.example.znxk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.znxk.R;

import java.util.List;
import java.util.Map;

public class ChooseAdapter extends BaseAdapter {

    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    public static class ViewHolder {
        public TextView text;
    }

    private List<Map<String, String>> mList;
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // tag so the else branch can fetch the text view without another findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.choose_item, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.cup_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = mList.get(position);

        // Only the "value" key is shown; any other keys in the map are ignored.
        holder.text.setText(map.get("value"));

        return convertView;
    }

    public ChooseAdapter(Context context, List<Map<String, String>> list) {
        super();
        mList = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list that every other method reads; it does not call notifyDataSetChanged, so
     * the caller must do so for the list to redraw.
     */
    public void refreshData(List<Map<String, String>> list, int selectedItem) {
        mList = list;
        if (selectedItem < 0) {
            selectedItem = 0;
        }
        if (selectedItem >= mList.size()) {
            selectedItem = mList.size() - 1;
        }

    }


}
