/*
 * Shows a list of finished course downloads and keeps it current. The first list and the edit flag
 * come from the arguments bundle in onCreate, and onCreateView registers with EventBus and binds
 * the list. The list is read again from the database for the current user, status 3, when a
 * DownloadProgressEvent with status 3 or 1 arrives or a row calls refreshListener; each reload is
 * then passed on to the outer listener. The adapter reads courseList and isEdit straight from the
 * fragment, so rows are rebound by changing either and notifying the adapter.
 */
package com.fenvilin.player.strongclasslib.course.core.leke;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 离线下载列表
 */
public class LekeDownloadFragment extends Fragment {
    private ListView listView;
    private RelativeLayout emptyView;

    private RefreshListener listener;
    private DownloadAdapter adapter;
    private ArrayList<CourseDownloadInfo> courseList = new ArrayList<CourseDownloadInfo>();
    private boolean isEdit = false;

    /**
     * Only the list and the edit flag go into the arguments; the listener is kept in a field, so
     * an instance the system rebuilds from its arguments starts without an outer listener.
     */
    public static LekeDownloadFragment newInstance(ArrayList<CourseDownloadInfo> tasks, boolean isEdit, RefreshListener listener) {
        LekeDownloadFragment fragment = new LekeDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("courseList", tasks);
        bundle.putBoolean("isEdit", isEdit);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Handed to every row; a call from a row reloads the list here and then notifies the outer
     * listener.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            reloadCourses();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("courseList")) {
                // The list was stored as a Serializable, so it comes back untyped and is cast;
                // without the key, the empty list from the field stays.
                courseList = (ArrayList<CourseDownloadInfo>) bundle.getSerializable("courseList");
            }
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getBoolean("isEdit");
            }
        }

    }

    /**
     * Replaces courseList with a new query result rather than editing it, then rebinds; it needs
     * the views from createView, and events only arrive after the registration in onCreateView.
     */
    private void reloadCourses() {
        // 3: finished downloads
        courseList = ResourceDao.queryCoursesByStatuses(new int[]{3}, Long.valueOf(CmakeGlobalData.getUserId()));
        updateList(courseList);
        if(listener!=null){
            listener.refesh();
        }
    }

    public ArrayList<CourseDownloadInfo> getCourseList(){
        return courseList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run more than once for the same fragment, so the check avoids a second
        // registration; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.leke_download_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.pad_list_download_section_view);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.pad_download_not_have_res);
        updateList(courseList);
        return rootView;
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
     * EventBus calls this on the main thread, so it can touch the views; events with any other
     * status leave the list as it is.
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        if (event.status == 3 || event.status == 1) {
            reloadCourses();
        }

    }

    /**
     * Rows read isEdit each time getView binds them, so notifying the adapter rebinds the visible
     * rows in the new mode; before the adapter exists, only the flag is stored and used at the
     * first bind.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position for 0 and above and 0 for a negative one, e.g. 4 gives 4 and -1
            // gives 0; ids follow positions, not courses.
            return position > 0 ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every setter below runs on each bind so the row
            // matches its current position.
            View view = convertView;
            LekeDownLoadCourseItemView courseItemView;
            if (view == null) {
                courseItemView = new LekeDownLoadCourseItemView(getActivity());
                view = courseItemView;
            } else {
                courseItemView = (LekeDownLoadCourseItemView) view;
            }
            courseItemView.setCourse(courseList.get(position));
            courseItemView.setEditable(isEdit);
            courseItemView.setListener(refreshListener);
            courseItemView.bindData();
            return view;
        }
    }

    /**
     * The adapter reads the courseList field directly, so the field must be assigned before
     * notifyDataSetChanged. The adapter is created once, attached to each new list view, and
     * only notified afterwards.
     */
    private void updateList(ArrayList<CourseDownloadInfo> tasks) {
        this.courseList=tasks;
        // With an empty list, emptyView is shown; the ListView itself is not hidden.
        if(tasks.size()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new DownloadAdapter();
        }
        // A list view from a later onCreateView has no adapter yet, so it gets one attached;
        // otherwise the same adapter just refreshes.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
