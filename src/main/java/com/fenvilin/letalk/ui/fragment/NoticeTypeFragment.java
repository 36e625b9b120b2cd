/*
 * Lists the announcement types held on the host NoticeContentActivity, highlights the tapped one
 * and opens the page that matches its type id. All selection state lives on the activity
 * (noticeTypes, selectedTypePosition, rangeGroups, otherRangeGroups, selectedItems, announcement),
 * so it outlives this fragment and is shared with the pages it opens. onAttach must have set the
 * activity before onViewCreated, because the adapter and the click handler read those fields.
 * Tapping a type other than the previous one first clears every recipient choice and starts a new
 * announcement; re-tapping the same type keeps them.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.NoticeTypeBinding;
import com.fenvilin.letalk.http.entity.AnnouncementEntity;
import com.fenvilin.letalk.http.entity.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.Range;
import com.fenvilin.letalk.http.entity.RangeGroup;
import com.fenvilin.letalk.ui.activity.NoticeContentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 公告类型
 */
public class NoticeTypeFragment extends BaseDataBindingFragment<NoticeTypeBinding> {

    /**
     * Built in onViewCreated over the activity's type list; each tap calls notifyDataSetChanged so
     * the highlight follows the changed selected flags.
     */
    private NoticeTypeAdapter adapter;
    /**
     * Set in onAttach only when the host is a NoticeContentActivity; every other method
     * dereferences it, so the fragment expects that host.
     */
    private NoticeContentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the same list object the click handler changes, so flags set on its
        // items show after notifyDataSetChanged.
        adapter = new NoticeTypeAdapter(getActivity(), activity.noticeTypes);
        setTitle(getString(R.string.announcement_type));
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every row first so only the tapped row ends with selected true, e.g.
                // tapping row 2 after row 0 leaves only row 2 highlighted.
                clearSelection();
                // -1 means no type was chosen yet, so there is no earlier selection to reset
                // before marking and navigating.
                if (activity.selectedTypePosition == -1) {    //还未选择过类型
                    activity.noticeTypes.get(position).selected = true;
                    activity.selectedTypePosition = position;
                    adapter.notifyDataSetChanged();
                    showNoticeFragment(activity.noticeTypes.get(position).afficheTypeId);
                } else {

                    // 切换类型时清空之前的选择
                    if (position != activity.selectedTypePosition) {
                        // Unticks every role of the previously chosen type, so they are not still
                        // ticked if the user goes back to that type.
                        if (activity.noticeTypes.get(activity.selectedTypePosition).roleList != null && !activity.noticeTypes.get(activity.selectedTypePosition).roleList.isEmpty()) {
                            for (int i = 0; i < activity.noticeTypes.get(activity.selectedTypePosition).roleList.size(); i++) {
                                activity.noticeTypes.get(activity.selectedTypePosition).roleList.get(i).selected = false;
                            }
                        }
                        // Both range group lists are walked and every Range in every group is set
                        // unselected; a null or empty list is skipped.
                        List<RangeGroup> rangeGroups = activity.rangeGroups;
                        if (rangeGroups != null && !rangeGroups.isEmpty()) {
                            for (RangeGroup rangeGroup : rangeGroups) {
                                for (Range range : rangeGroup.ranges) {
                                    range.selected = false;
                                }
                            }
                        }
                        List<RangeGroup> rangeGroups1 = activity.otherRangeGroups;
                        if (rangeGroups1 != null && !rangeGroups1.isEmpty()) {
                            for (RangeGroup rangeGroup1 : rangeGroups1) {
                                for (Range range : rangeGroup1.ranges) {
                                    range.selected = false;
                                }
                            }
                        }

                        // Fresh objects replace the old ones, so the opened page starts from an
                        // empty selection and an empty announcement.
                        activity.selectedItems = new ArrayList<>();
                        activity.announcement = new AnnouncementEntity();
                    }

                    // Reached on a first change of type and on a re-tap of the same type; a re-tap
                    // skips the reset above and reopens the page with earlier choices intact.
                    activity.noticeTypes.get(position).selected = true;
                    activity.selectedTypePosition = position;
                    adapter.notifyDataSetChanged();
                    showNoticeFragment(activity.noticeTypes.get(position).afficheTypeId);
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof NoticeContentActivity) {
            activity = (NoticeContentActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_type;
    }

    /**
     * Resets the selected flag on every type; callers then set it on exactly one position.
     */
    private void clearSelection() {
        for (int i = 0; i < activity.noticeTypes.size(); i++) {
            activity.noticeTypes.get(i).selected = false;
        }
    }

    /**
     * 根据公告类型切换到对应的页面
     */
    private void showNoticeFragment(int key) {
        // Each matched key replaces fragment_container with a new page and adds it to the back
        // stack, so Back returns to this list; any other key commits nothing and the screen stays
        // as it is.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (key) {
            case 2:
                fragmentTransaction.replace(R.id.fragment_container, new SchoolNoticeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 4:
                fragmentTransaction.replace(R.id.fragment_container, new ClassNoticeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 5:
                fragmentTransaction.replace(R.id.fragment_container, new GradeNoticeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 6:
                fragmentTransaction.replace(R.id.fragment_container, new CourseNoticeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * getCount and getItem read activity.noticeTypes while getView reads items; onViewCreated
     * passes that same list, so both views of the data agree.
     */
    private class NoticeTypeAdapter extends BaseAdapter {
        private List<NoticeTypeAndPeople> items;
        private LayoutInflater inflater = null;

        public NoticeTypeAdapter(Context context, List<NoticeTypeAndPeople> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activity.noticeTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.noticeTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the TextView only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_notice_type, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_notice_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(items.get(position).afficheTypeName);
            // The selected flag picks the highlight colour; every other row gets the plain colour,
            // which also undoes a highlight left on a recycled view.
            if (items.get(position).selected) {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_4ea375));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            return convertView;
        }

        private final class ViewHolder {
            private TextView titleView;
        }
    }

}
