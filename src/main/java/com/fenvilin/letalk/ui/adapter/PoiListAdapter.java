/*
 * Lists AMap POI results with a title, an address built by StringUtils.buildAddress from the
 * item's location fields and snippet, and a check mark on the selected row. Results are appended
 * batch by batch through addItems and emptied with clear. selectedIndex starts at 0, so the first
 * result counts as selected until changed.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {
    private Context context;

    private List<PoiItem> poiItems = new ArrayList<>();
    private int selectedIndex = 0;

    private boolean showCheck = true;

    public PoiListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces. A null or empty list is ignored without a refresh.
     */
    public void addItems(List<PoiItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        // 添加新的数据
        poiItems.addAll(items);

        // 刷新数据
        notifyDataSetChanged();
    }

    public void clear() {
        poiItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Neither this nor setShowCheck refreshes the list; the change shows once the adapter is next
     * notified or rows rebind. The index is not range-checked here.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setShowCheck(boolean show) {
        this.showCheck = show;
    }

    /**
     * Null when the index is out of range. For example, after clear the default index 0 has no
     * item.
     */
    public PoiItem getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < poiItems.size()) {
            return poiItems.get(selectedIndex);
        }

        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int i) {
        return poiItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fine_tuning_layout, parent, false);
            viewHolder = new PoiViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PoiViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);
        return convertView;
    }

    private class PoiViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView checkView;

        private PoiViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.text_title);
            subtitleView = (TextView) view.findViewById(R.id.text_title_sub);
            checkView = (ImageView) view.findViewById(R.id.image_check);
        }

        private void bind(int position) {
            // A position past the list end leaves the row's previous content unchanged.
            if (position < poiItems.size()) {
                PoiItem item = poiItems.get(position);
                titleView.setText(item.getTitle());
                subtitleView.setText(
                        StringUtils.buildAddress(item.getProvinceName(), item.getCityName(),
                                item.getAdName(), item.getSnippet())
                );

                if (!showCheck) {
                    checkView.setVisibility(View.GONE);
                } else {
                    // Unselected rows use INVISIBLE, so the check keeps its space. With showCheck
                    // off it is GONE on every row.
                    checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }
}
