/*
 * Lists the current user's download records with status 4, 2, 6, 5 or 1 as DownLoadSectionItemView
 * rows, and shows an empty placeholder when there are none. The first list and the edit flag
 * arrive through newInstance's arguments. After that, reloadData queries ResourceDao again,
 * rebinds the adapter and notifies the outer listener. It runs when a row is deleted and when a
 * DownloadProgressEvent with status 3 arrives. Edit mode only toggles each row's delete button.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownLoadingFragment extends Fragment {
    private DownLoadAdapter adapter;
    private ArrayList<SectionDownloadInfo> entries = new ArrayList<>();
    private ListView listView;
    private RelativeLayout emptyView;
    private boolean isEdit = false;
    /**
     * This outer listener is told after every reload; newInstance sets it directly on the instance
     * rather than putting it in the argument Bundle.
     */
    private RefreshListener listener;


    /**
     * Handed to every row, so a delete in any row triggers reloadData.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            reloadData();
        }
    };

    /**
     * 刷新加载正在下载中的
     * DownloadProgressEvent接收到下载的进度
     * {@link DownLoadSectionItemView#onEventMainThread(DownloadProgressEvent)}
     */
    public void reloadData() {
        // Filters by status in the query. Status 3 is not listed, so a record that reaches it
        // drops out on the next reload.
        entries = ResourceDao.queryResourcesByStatuses(new int[]{4, 2, 6, 5, 1}, CmakeGlobalData.getUserId());
        showEntries(entries);
        if(listener != null){
            listener.refesh();//通知下载管理界面刷新
        }
    }

    public ArrayList<SectionDownloadInfo> getEntries() {
        return entries;
    }

    /**
     * modelList and isEdit travel in the arguments and are read back in onCreate, while the
     * listener is set on the new instance.
     */
    public static DownLoadingFragment newInstance(ArrayList<SectionDownloadInfo> modelList, boolean isEdit,RefreshListener listener) {
        DownLoadingFragment fragment = new DownLoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("modelList", modelList);
        bundle.putBoolean("isEdit", isEdit);
        fragment.setArguments(bundle);
        fragment.setRefreshListener(listener);
        return fragment;
    }

    public void setRefreshListener(RefreshListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle!=null){
            if (bundle.containsKey("modelList")){
                entries = (ArrayList<SectionDownloadInfo>) bundle.getSerializable("modelList");
            }
            if (bundle.containsKey("isEdit")){
                isEdit = bundle.getBoolean("isEdit");
            }
        }


    }

    /**
     * notifyDataSetChanged makes getView run again for the visible rows, which is where isEdit is
     * read.
     */
    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers when the view is created and unregisters only in onDestroy, so events also
        // arrive while the view is torn down. The isRegistered check prevents a second
        // registration when the view is created again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return createContentView(inflater, container);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.downloading_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.downloading_fragmentList);
        emptyView = (RelativeLayout) view.findViewById(R.id.downloading_not_have_res);
        showEntries(entries);
        return view;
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
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 当某门课的Item课下载完成后刷新整个列表
    public void onEventMainThread(DownloadProgressEvent event) {
        // Only completion triggers a reload, which drops the finished item from this list; each
        // row handles its own progress updates.
        if(event.status == 3){
            reloadData();
        }
    }


    /**
     * Uses listView and emptyView from createContentView, so it must not run before onCreateView.
     */
    private void showEntries(ArrayList<SectionDownloadInfo> entries){
        this.entries = entries;
        if (this.entries.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }

        if(adapter == null) {
            adapter = new DownLoadAdapter(getActivity());
            adapter.addItems(entries);
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addItems(entries);
            adapter.notifyDataSetChanged();
            // The adapter survives a recreated view, so it is attached again whenever the current
            // ListView holds a different adapter.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
        }
    }

    private class DownLoadAdapter extends ArrayAdapter<SectionDownloadInfo> {

        public DownLoadAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if(v == null) {
                v = new DownLoadSectionItemView(getContext());
            }
            DownLoadSectionItemView itemView = (DownLoadSectionItemView) v;
            itemView.setDelBtnVisbile(View.INVISIBLE);
            // Rows are recycled through convertView, so every per-row setting is applied again on
            // each call. setIsDowning comes before setData because the size display in setData
            // depends on it.
            itemView.setDelBtnVisbile(isEdit? View.VISIBLE: View.INVISIBLE);
            itemView.setIsDowning(true);
            itemView.setOfflineDownLoadListener(refreshListener);
            itemView.setData(getItem(position));
            return v;
        }

        public void addItems(List<SectionDownloadInfo> lists) {
            // Locks the given list while its items are copied into the adapter one at a time.
            synchronized(lists) {
                for(int i=0; i<lists.size(); i++) {
                    add(lists.get(i));
                }
            }
        }
    }

}
