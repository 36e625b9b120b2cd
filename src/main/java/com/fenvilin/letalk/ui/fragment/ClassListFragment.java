/*
 * Shows the classes of one subject, grouped by grade, for selection inside a ClazzSelectActivity
 * host. The subject id comes from the arguments or saved state under "Stage_Subject_Id". Once the
 * view exists, loadClasses asks the activity for that subject's grades, sorts them and hands them
 * to GradeClassAdapter. Each grade row holds a three-column grid backed by its own
 * ClassInfoAdapter. Tapping a grid cell flips the checked field of its ClassInfo, so selections
 * live in the ClassInfo objects reached through the activity's grade list rather than in any
 * adapter.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.protobuf.entity.ClassInfo;
import com.fenvilin.letalk.protobuf.entity.GradeClassInfo;
import com.fenvilin.letalk.ui.activity.ClazzSelectActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassListFragment extends BaseFragment {
    private View rootView;
    /**
     * A null or empty value makes loadClasses show the empty layout without asking the activity
     * for data.
     */
    private String subjectId;
    private ListView listView;
    private FrameLayout progressLayout;
    private GradeClassAdapter adapter;
    /**
     * Set only when the host context is a ClazzSelectActivity; loadClasses dereferences it
     * whenever subjectId is non-empty.
     */
    private ClazzSelectActivity activity;
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof ClazzSelectActivity) {
            activity = (ClazzSelectActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("Stage_Subject_Id")) {
            subjectId = bundle.getString("Stage_Subject_Id");
        }
        // Saved state is read after the arguments, so a saved id takes precedence over the
        // argument value.
        if (savedInstanceState != null && savedInstanceState.containsKey("Stage_Subject_Id")) {
            subjectId = savedInstanceState.getString("Stage_Subject_Id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_list_notool, container, false);
        // initViews runs before the view is returned, so every view field is set by the time
        // loadClasses runs in onViewCreated.
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view fields it toggles have been filled by onCreateView.
        loadClasses();
    }

    private void initViews() {
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);
        progressLayout = (FrameLayout) progressLayout.findViewById(R.id.fl_progress);
        // The spinner starts hidden because the data comes synchronously from the activity in
        // loadClasses.
        progressLayout.setVisibility(View.GONE);
    }

    private void loadClasses() {
        // Without a subject the list never gets an adapter and only the empty layout is visible.
        if (TextUtils.isEmpty(subjectId)) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        List<GradeClassInfo> grades = activity.getClasses(subjectId);
        if (grades != null) {
            // ascending by the grade's sort order
            Collections.sort(grades, new Comparator<GradeClassInfo>() {
                @Override
                public int compare(GradeClassInfo lhs, GradeClassInfo rhs) {
                    if (rhs.sortOrder > lhs.sortOrder)
                        return -1;
                    if (rhs.sortOrder < lhs.sortOrder)
                        return 1;
                    return 0;
                }
            });
        }
        // A null grades list still gets an adapter, which then reports a count of zero.
        adapter = new GradeClassAdapter(grades);
        listView.setAdapter(adapter);
        // Null or empty data hides the list and shows the empty layout; the adapter has already
        // been attached either way.
        if (activity.getClasses(subjectId) == null || activity.getClasses(subjectId).isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Backs one grade's class grid. Each cell is a ClassInfo whose checked flag picks the colours:
     * 0 means unchecked, and any other value means checked.
     */
    public class ClassInfoAdapter extends BaseAdapter {
        private List<ClassInfo> classes;

        public ClassInfoAdapter(List<ClassInfo> classes) {
            this.classes = classes;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items, so the grid renders empty instead of failing.
            return this.classes == null ? 0 : this.classes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across changes to the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when none is recycled, and its ViewHolder rides along as the
            // view tag. Every bind therefore resets the text, tag, colours and listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClassInfo info = (ClassInfo) getItem(position);
            holder.label.setText(info.className);
            // The label carries its ClassInfo as a tag, so the click listener acts on the item
            // currently bound even after the view has been recycled to another position.
            holder.label.setTag(info);
            // Checked 0 gives a white background with grey text; any other value gives the green
            // fill with white text.
            if (info.checked == 0) {
                holder.label.setBackgroundColor(getResources().getColor(android.R.color.white));
                holder.label.setTextColor(getResources().getColor(R.color.color_5a5a5a));
            } else {
                holder.label.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
                holder.label.setTextColor(getResources().getColor(android.R.color.white));
            }
            // toggles the class selection and recolors the label
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassInfo info = (ClassInfo) v.getTag();
                    if (info.checked == 0) {
                        // The toggle writes into the shared ClassInfo, so the state survives
                        // scrolling and rebinding. For example, a cell at 0 becomes 1 and turns
                        // green, while a cell at 1, or any other non-zero value, becomes 0.
                        info.checked = 1;
                    } else {
                        info.checked = 0;
                    }
                    TextView textView = (TextView) v;
                    if (info.checked == 0) {
                        textView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        textView.setTextColor(getResources().getColor(R.color.color_5a5a5a));
                    } else {
                        textView.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
                        textView.setTextColor(getResources().getColor(android.R.color.white));
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    /**
     * Top-level list adapter with one row per grade, showing the grade name above a grid of its
     * classes.
     */
    private class GradeClassAdapter extends BaseAdapter {
        private List<GradeClassInfo> grades;

        public GradeClassAdapter(List<GradeClassInfo> grades) {
            this.grades = grades;
        }

        @Override
        public int getCount() {
            // A null grades list yields zero rows, which covers the case where the activity
            // returned null.
            return this.grades == null ? 0 : this.grades.size();
        }

        @Override
        public Object getItem(int position) {
            return this.grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GradeClassViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_subject_stage, null);
                viewHolder = new GradeClassViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GradeClassViewHolder) convertView.getTag();
            }
            GradeClassInfo info = (GradeClassInfo) this.grades.get(position);
            viewHolder.titleView.setText(info.gradeName);
            // Each bind builds a fresh ClassInfoAdapter over the grade's classInfos, so a recycled
            // row shows the new grade's classes. Checked state is kept because it lives in the
            // ClassInfo objects, not in the adapter.
            viewHolder.gridView.setNumColumns(3);
            ClassInfoAdapter adapter1 = new ClassInfoAdapter(info.classInfos);
            viewHolder.gridView.setAdapter(adapter1);
            return convertView;
        }

        public class GradeClassViewHolder {
            public TextView titleView;
            GridView gridView;
        }
    }
}
