/*
 * Shows the sections of courses in download statuses 4, 2, 6, 5 or 1 as one flat grid, sorted by
 * each section's time. Courses come from the arguments at creation, or from a database query on
 * reload. toItems flattens every course's sections into items that carry a poster path. A reload
 * runs when a grid row reports through refreshListener, or when a download progress event with
 * status 3 arrives, and it then tells the outer listener. Edit mode toggles the delete buttons on
 * rows by notifying the adapter.
 */
package com.fenvilin.player.strongclasslib.course.core.leke;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LekeDownLoadingFragment extends Fragment {
    private GridView gridView;
    private DownloadingAdapter adapter;
    /**
     * The list last passed to showItems; getItems hands out this same list.
     */
    private ArrayList<DownloadItem> items = new ArrayList<>();
    private RelativeLayout emptyView;
    private RefreshListener listener;
    private ArrayList<CourseDownloadInfo> courseList = new ArrayList<>();
    private boolean isEdit = false;

    public void reload() {
        // Replaces the argument list with the current user's courses in the listed statuses, then
        // rebuilds the grid from it.
        courseList = ResourceDao.queryCoursesByStatuses(new int[] {4, 2, 6, 5, 1}, CmakeGlobalData.getUserId());
        showItems(toItems(courseList));
        if (listener != null) {
            listener.refesh();
        }
    }
    public ArrayList<DownloadItem>getItems(){
        return items;
    }

    public static LekeDownLoadingFragment newInstance(ArrayList<CourseDownloadInfo> modelList,boolean isEdit,RefreshListener listener) {
        LekeDownLoadingFragment downloadingFragment = new LekeDownLoadingFragment();
        Bundle bundle = new Bundle();
        // Stored under modelList, the key onCreate reads back.
        bundle.putSerializable("modelList", modelList);
        bundle.putBoolean("isEdit", isEdit);
        downloadingFragment.setArguments(bundle);
        downloadingFragment.setRefreshListener(listener);
        return downloadingFragment;
    }

    /**
     * Builds a new list on each call with one item per section of every course; a course with 3
     * sections adds 3 items, and all items are then sorted together.
     */
    private ArrayList<DownloadItem> toItems(ArrayList<CourseDownloadInfo> courseList){
        ArrayList<DownloadItem>list=new ArrayList<>();
        for (int i = 0; i < courseList.size(); i++) {
            ArrayList<SectionDownloadInfo>sectionList=courseList.get(i).sectionEntryList;
            for (int j = 0; j < sectionList.size(); j++) {
                DownloadItem item=new DownloadItem();
                item.posterPath=sectionList.get(j).sectionModel.posterPath;
                item.entry=sectionList.get(j);
                list.add(item);
            }
        }
        Collections.sort(list, new SectionComparator());
        return list;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle
                                 savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("modelList")) {
                courseList = (ArrayList<CourseDownloadInfo>) bundle.getSerializable("modelList");
            }
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getBoolean("isEdit");
            }
        }

    }
    public void setEditMode(boolean isEdit) {
        this.isEdit=isEdit;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers when the view is built and unregisters only in onDestroy; the check stops a
        // second registration when the view is rebuilt.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        View result = buildView(inflater, container);
        return result;
    }
    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View result = inflater.inflate(R.layout.leke_downloading_fragment, container, false);
        gridView = (GridView) result.findViewById(R.id.pad_downloading_fragmentList);
        emptyView = (RelativeLayout) result.findViewById(R.id.pad_downloading_not_have_res);
        showItems(toItems(courseList));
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
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(DownloadProgressEvent event){
        // Only status 3 triggers a reload here.
        if(event.status == 3){
           reload();
        }
    }

    /**
     * Needs gridView and emptyView from buildView. The first call creates the adapter and fills
     * it. Later calls clear and refill it, and attach it again if the grid was rebuilt.
     */
    private void showItems(ArrayList<DownloadItem> items){
        this.items=items;
        if(items.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }

        if(adapter == null){
            adapter = new DownloadingAdapter(getActivity());
            adapter.addItems(items);
            gridView.setAdapter(adapter);
        }else{
            adapter.clear();
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            // A rebuilt grid has no adapter yet, so the existing one is attached to it again.
            if(gridView.getAdapter() != adapter){
                gridView.setAdapter(adapter);
            }
        }
    }

    private static class DownloadItem{
        public String posterPath;
        public SectionDownloadInfo entry;
    }

    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            reload();
        }
    };

    /**
     * Resource id 0 is passed because getView builds its own rows and never inflates from a
     * resource. Each bind reads the fragment's isEdit.
     */
    private class DownloadingAdapter extends ArrayAdapter<DownloadItem>{

        public DownloadingAdapter(Context context){
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when there is one; every setter below runs again, so no state
            // from the previous item is left behind.
            convertView = convertView == null ?
                    new LekeDownloadingItemView(getActivity())
                    : convertView;
            LekeDownloadingItemView downloadingItemView = (LekeDownloadingItemView)convertView;
            downloadingItemView.setData(getItem(position).entry,getItem(position).posterPath);
            // A row's refresh calls reload, which requeries the database and rebuilds the grid.
            downloadingItemView.setOfflineDownLoadListener(refreshListener);
            downloadingItemView.setDeleteVisible(isEdit);
            return convertView;
        }

        /**
         * Adds the items one by one after the adapter has been cleared, so the adapter ends up
         * holding exactly the given list in sorted order.
         */
        public void addItems(ArrayList<DownloadItem> items){
           synchronized (items){
               for (int i = 0; i < items.size(); i++) {
                   add(items.get(i));
               }
           }
        }

    }
    class SectionComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compareEntries((DownloadItem) first, (DownloadItem) second);
        }

        public int compareEntries(DownloadItem first, DownloadItem second) {
            // Sorts items by their section's time in its natural ascending order.
            return (first.entry != null && second.entry != null ) ? first.entry.time.compareTo(second.entry.time):1;
        }
    }
}
