/*
 * Shows the notice types held by the hosting release-range activity as a list, marks the tapped
 * one as selected and opens a fragment specific to that type. All list and selection state lives
 * on the activity and is read and written here directly: noticeTypes, selectedIndex, rangeGroups,
 * selectedRangeGroups, courseDetails and affiche. Moving to a different type first resets the
 * previous type's default roles, range check marks and draft data. Only then is the new row marked
 * and the fragment container replaced.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.setting.Range;
import com.fenvilin.letalk.ui.activity.affiche.AfficheReleaseRangeActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：公告类型
 */
public class AfficheTypeFragment extends BaseFragment {
    private ListView typeListView;
    /**
     * Host activity, set in onAttach. The view setup, click handling and adapter all dereference
     * it, so they rely on the fragment being attached to an AfficheReleaseRangeActivity.
     */
    private AfficheReleaseRangeActivity releaseActivity;
    private TypeAdapter typeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_affiche_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.announcement_type));
        typeListView = (ListView) view.findViewById(R.id.lv_noticeTypeList);
        // The adapter gets the activity's own list, so selected flags changed on that list appear
        // once notifyDataSetChanged is called.
        typeAdapter = new TypeAdapter(getActivity(), releaseActivity.noticeTypes);
        typeListView.setAdapter(typeAdapter);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clears every row's flag first, so at most one type is highlighted after the
                // tapped row is re-marked below.
                clearTypeSelection();
                // A selectedIndex of -1 means no type has been chosen yet, so there is no earlier
                // type state to reset.
                if (releaseActivity.selectedIndex == -1) {
                    releaseActivity.noticeTypes.get(position).selected = true;
                    releaseActivity.selectedIndex = position;
                    typeAdapter.notifyDataSetChanged();
                    openTypeFragment(releaseActivity.noticeTypes.get(position).afficheTypeId);
                } else {
                    // Tapping the row that is already selected skips the reset and keeps its
                    // roles, ranges and draft, then reopens its fragment. For example, with
                    // selectedIndex 1, tapping row 1 skips the reset, while tapping row 3 resets
                    // and then sets selectedIndex to 3.
                    if (position != releaseActivity.selectedIndex) {
                        // Clears defaultRole on each role of the previously selected type. The
                        // null and empty guard lets types without roles pass.
                        if (releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList != null
                                && !releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.isEmpty()) {
                            for (int i = 0; i < releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.size();
                                 i++) {
                                releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(i).defaultRole = false;
                            }
                        }
                        // Unchecks every range in the available groups so no check mark carries
                        // over to the newly chosen type.
                        List<RangeGroup> rangeGroups = releaseActivity.rangeGroups;
                        if (rangeGroups != null && !rangeGroups.isEmpty()) {
                            for (RangeGroup rangeGroup : rangeGroups) {
                                for (Range range : rangeGroup.ranges) {
                                    range.checked = false;
                                }
                            }
                        }
                        // Does the same for the already selected groups, since their Range objects
                        // carry their own checked flags.
                        List<RangeGroup> selectedRangeGroups = releaseActivity.selectedRangeGroups;
                        if ((selectedRangeGroups != null) && !selectedRangeGroups.isEmpty()) {
                            for (RangeGroup rangeGroup : selectedRangeGroups) {
                                for (Range range : rangeGroup.ranges) {
                                    range.checked = false;
                                }
                            }
                        }

                        // A new course details list and a new AfficheEntity replace the draft
                        // built for the previous type.
                        releaseActivity.courseDetails = new ArrayList<>();
                        releaseActivity.affiche = new AfficheEntity();
                    }
                    releaseActivity.noticeTypes.get(position).selected = true;
                    releaseActivity.selectedIndex = position;
                    typeAdapter.notifyDataSetChanged();
                    openTypeFragment(releaseActivity.noticeTypes.get(position).afficheTypeId);
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is assigned only for this host type and is otherwise left unset.
        if (context instanceof AfficheReleaseRangeActivity) {
            releaseActivity = (AfficheReleaseRangeActivity) context;
        }
    }

    private void clearTypeSelection() {
        for (int i = 0; i < releaseActivity.noticeTypes.size(); i++) {
            releaseActivity.noticeTypes.get(i).selected = false;
        }
    }

    /**
     * Maps type id 2 to the school fragment, 4 to class, 5 to grade and 6 to course. Each replaces
     * the container and is added to the back stack, so Back returns to this list. For example,
     * typeId 5 opens AfficheTypeGradeFragment.
     */
    private void openTypeFragment(int typeId) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (typeId) {
            case 2:
                fragmentTransaction.replace(R.id.fragment_container, new AfficheTypeSchoolFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 4:
                fragmentTransaction.replace(R.id.fragment_container, new AfficheTypeClassFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 5:
                fragmentTransaction.replace(R.id.fragment_container, new AfficheTypeGradeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 6:
                fragmentTransaction.replace(R.id.fragment_container, new AfficheTypeCourseFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Any other id commits nothing, and this list stays on screen with the row still
            // marked.
            default:
                //默认,什么都不做
                break;
        }
    }

    /**
     * getCount and getItem read the activity's list, while getView reads the list given to the
     * constructor. These are the same list as passed in onViewCreated.
     */
    private class TypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<NoticeTypeAndPeople> types;

        private TypeAdapter(Context context, List<NoticeTypeAndPeople> noticeTypeAndPeoples) {
            this.inflater = null;
            this.types = noticeTypeAndPeoples;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return releaseActivity.noticeTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return releaseActivity.noticeTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row view is inflated and its holder built only when there is no recycled view to
            // reuse. Reused rows get their holder back from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_notice_type, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_notice_type);
                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();
            viewHolder.nameView.setText(types.get(position).afficheTypeName);
            // The selected row's text uses color_4ea375 and every other row uses color_999999.
            // This colour is the only sign on screen of which type is currently chosen.
            if (types.get(position).selected) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_4ea375));
            } else viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_999999));
            return view;
        }

        private final class ViewHolder {
            private TextView nameView;
        }
    }
}
