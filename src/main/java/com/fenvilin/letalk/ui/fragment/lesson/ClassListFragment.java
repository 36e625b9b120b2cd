/*
 * Shows the class names supplied by its host activity as a plain list with a divider under each
 * row except the last. onAttach takes the names from a ClassListActivity host and closes the host
 * screen when there are none. onViewCreated then sets the page title from that activity and binds
 * a ViewHolder-based adapter over the same list.
 */
package com.fenvilin.letalk.ui.fragment.lesson;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.lesson.ClassListActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

import java.util.List;

public class ClassListFragment extends BaseFragment {

    private ClassListActivity activity;
    private List<String> classNames;
    private ListView listView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a ClassListActivity host supplies names and the title; with any other host,
        // activity and classNames stay null.
        if (context instanceof ClassListActivity) {
            activity = (ClassListActivity) context;
            classNames = activity.getClassNames();
        }

        // A missing or empty list closes the host screen instead of showing an empty list.
        if (classNames == null || classNames.isEmpty()) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a ListView with the platform list id, because bindAdapter sets
        // the adapter on it directly.
        listView = (ListView) view.findViewById(android.R.id.list);
        setTitle(activity.getPageTitle());
        bindAdapter();
    }

    private void bindAdapter() {
        ClassListAdapter adapter = new ClassListAdapter(getContext(), classNames);
        listView.setAdapter(adapter);
    }

    private static class ClassListAdapter extends BaseAdapter {
        private Context context;

        private List<String> items;

        private ClassListAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated once, and its child views are cached in a ViewHolder
            // stored as the tag; recycled rows read the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_list, null);
                viewHolder = new ViewHolder();

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.lineView = convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The divider shows under every row but the last: with 3 names, positions 0 and 1 show
            // it and position 2 hides it. Both branches are needed because a recycled row keeps
            // its old visibility.
            if (position < items.size() - 1) {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineView.setVisibility(View.GONE);
            }

            String title = items.get(position);
            viewHolder.titleView.setText(title);

            return convertView;
        }


        private static class ViewHolder {
            private TextView titleView;
            private View lineView;
        }
    }

}
