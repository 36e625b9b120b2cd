/*
 * Shows downloaded courses as an expandable list, where each group is a course and its children
 * are that course's sections. The list comes from the fragment arguments at creation and is
 * replaced from the database on reload. A reload runs when a child row reports a change through
 * refreshListener, or when a download progress event with status 3 or 1 arrives on the main
 * thread. Each reload then tells the outer callback to refresh too. Edit mode only toggles the
 * delete buttons on child rows, applied by notifying the adapter.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DownloadFargment extends Fragment {
    /**
     * Starts empty so showCourses can run even when the arguments carry no list.
     */
    private ArrayList<CourseDownloadInfo> courseList = new ArrayList<>();
    private ExpandableListView listView;
    private RelativeLayout emptyView;
    private boolean isEdit = false;
    /**
     * Held only in memory and not in the arguments bundle, so an instance rebuilt from its
     * arguments alone has no callback, and reloadData skips it.
     */
    private RefreshListener callback;
    private CourseExpandableAdapter adapter;
    /**
     * Handed to every child row, so a change reported by any row reloads the whole list from the
     * database.
     */
    private RefreshListener refreshListener =new RefreshListener() {
        @Override
        public void refesh() {
          reloadData();
        }
    };
    /**
     * The list goes into the arguments as a Serializable and is read back in onCreate; the
     * callback is set directly on the instance.
     */
    public static DownloadFargment newInstance(ArrayList<CourseDownloadInfo> courseList, boolean isEdit, RefreshListener callback){
        DownloadFargment downloadFargment=new DownloadFargment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("courseList",courseList);
        bundle.putBoolean("isEdit",isEdit);
        downloadFargment.setArguments(bundle);
        downloadFargment.setCallback(callback);
        return downloadFargment;
    }
    public void setCallback(RefreshListener callback) {
        this.callback = callback;
    }
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("courseList")) {
                courseList = (ArrayList<CourseDownloadInfo>) args.getSerializable("courseList");
            }
            if (args.containsKey("isEdit")) {
                isEdit = args.getBoolean("isEdit");
            }
        }
    }
    private void reloadData(){
        // Replaces the whole list with the current user's courses in status 3, dropping whatever
        // came from the arguments.
        courseList = ResourceDao.queryCoursesByStatuses(new int[] {3}, CmakeGlobalData.getUserId());
        showCourses(courseList);
        if (callback != null) {
            callback.refesh();
        }
    }
    public ArrayList<CourseDownloadInfo>getCourseList(){
        return courseList;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers when the view is built and unregisters only in onDestroy. The check stops a
        // second registration when the view is rebuilt while the same fragment instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return buildView(inflater, container);
    }
    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View result = inflater.inflate(R.layout.download_fragment, container, false);
        listView = (ExpandableListView) result.findViewById(R.id.list_download_section_view);
        emptyView = (RelativeLayout)result.findViewById(R.id.download_not_have_res);
        // The first call creates the adapter; later builds attach that same adapter to the new
        // list view.
        showCourses(courseList);
        return result;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * EventBus calls this by its method name on the main thread, so the UI work in reloadData is
     * allowed here.
     */
    public void onEventMainThread(DownloadProgressEvent event){
        if (event.status == 3 || event.status == 1) {
            reloadData();
        }
    }
    /**
     * getChildView reads isEdit each time it binds, so notifying the adapter is enough to show or
     * hide every delete button.
     */
    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Needs the views from buildView, because emptyView and listView are dereferenced. The adapter
     * reads the courseList field, so the field is assigned before notifying. The adapter is
     * created once; later calls notify it, or attach it to a newly built list view.
     */
    private void showCourses(ArrayList<CourseDownloadInfo> courseList) {
        this.courseList=courseList;
        if (courseList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new CourseExpandableAdapter();
        }
        if (listView.getExpandableListAdapter() != adapter) {
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads the fragment's courseList and isEdit fields directly, so swapping either field and
     * then notifying is how new data reaches the rows.
     */
    private class CourseExpandableAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return courseList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The size check returns 0 for an empty list; otherwise groupPosition must be a valid
            // index into courseList.
            return courseList.size() <= 0 ? 0 : courseList.get(groupPosition).sectionEntryList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return courseList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return courseList.size() <= 0 ? null : courseList.get(groupPosition).sectionEntryList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so an id does not identify the
            // same course after the data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout params are not
                // applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_course_info_item, null);
                holder = new GroupViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.img_download_course_pic);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.pic_download_course_indicator);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_download_course_name);
                holder.countView = (TextView) convertView.findViewById(R.id.txt_download_course_num);
                holder.gapView = convertView.findViewById(R.id.download_course_gap);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            CourseDownloadInfo courseInfo = (CourseDownloadInfo) getGroup(groupPosition);
            GlideUtils.loadImage(getActivity(), courseInfo.courseModel.imageUrl, holder.coverView);
            holder.nameView.setText(courseInfo.courseModel.courseName);
            // The format string gets one argument, the section count of this course; for example,
            // a course with 4 sections passes 4.
            holder.countView.setText(String.format(getResources().getString(R.string.download_fragement_download_progress),getChildrenCount(groupPosition)));
            // Only the first course hides its gap, so there is no spacing above the top of the
            // list.
            if (groupPosition == 0) {
                holder.gapView.setVisibility(View.GONE);
            } else {
                holder.gapView.setVisibility(View.VISIBLE);
            }
            // Set on every bind because group views are recycled and may still show another
            // group's state.
            if (isExpanded) {
                holder.indicatorView.setBackgroundResource(R.drawable.offline_expand);
            } else {
                holder.indicatorView.setBackgroundResource(R.drawable.offline_not_expand);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            DownLoadSectionItemView sectionItemView;
            if (convertView == null) {
                sectionItemView = new DownLoadSectionItemView(getActivity());
            } else {
                sectionItemView = (DownLoadSectionItemView) convertView;
            }
            // Recycled rows may carry state from another section, so every flag is set again
            // before setData.
            sectionItemView.setDownloadBtnVisbile(View.INVISIBLE);
            sectionItemView.setSpeedTxtVisbile(View.INVISIBLE);
            // Follows the fragment's edit mode at bind time.
            sectionItemView.setDelBtnVisbile(isEdit?View.VISIBLE:View.INVISIBLE);
            sectionItemView.setIsDowning(false);
            // A row's refresh goes to reloadData, which requeries the database and rebuilds the
            // list.
            sectionItemView.setOfflineDownLoadListener(refreshListener);
            sectionItemView.setData((SectionDownloadInfo) getChild(groupPosition, childPosition));
            return sectionItemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class GroupViewHolder {
            public ImageView coverView;
            public ImageView indicatorView;
            public TextView nameView;
            public TextView countView;
            public View gapView;
        }
    }
}
