/*
 * Shows one finished download row with its name, size and a delete button. setData fills the texts
 * from the section info; a delete tap removes the database record and the download task for the
 * current user, then calls the listener so the owner can reload.
 */
package com.fenvilin.player.strongclasslib.course.core.leke;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

/**
 * 下载完成记录item
 */
public class LekeDownloadItemView extends RelativeLayout implements View.OnClickListener {

	private RefreshListener listener;
	private TextView nameView;
	private TextView sizeView;
	private TextView deleteButton;
	private SectionDownloadInfo task;

	public LekeDownloadItemView(Context context) {
		this(context, null);
	}

	public LekeDownloadItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LekeDownloadItemView(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.leke_download_item_view, this, true);
		deleteButton = (TextView) view
				.findViewById(R.id.btn_download_item_view_del);
		sizeView = (TextView) view
				.findViewById(R.id.txt_download_item_file_size);
		nameView = (TextView) view
				.findViewById(R.id.txt_download_item_name);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Zero or a negative size clears the text; otherwise the label string is followed by the
	 * formatted size.
	 */
	private void setFileSize(long size) {
		if (size <= 0) {
			sizeView.setText("");
		} else {
			String text = getResources().getString(R.string.download_section_item_view_file_size);
			text += TimeUtils.formatFileSize(size);
			sizeView.setText(text);
		}
	}

	private void setName(String name) {
		if (TextUtils.isEmpty(name)) {
			nameView.setText("");
		} else {
			nameView.setText(name);
		}
	}

	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setData(SectionDownloadInfo task) {
		this.task = task;
		// With a null task or a null section model the texts keep their old values, while task is
		// still replaced, so a null task makes delete taps do nothing.
		if (this.task != null && this.task.sectionModel != null) {
			setName(this.task.sectionModel.cwName);
			setFileSize(this.task.sectionModel.zipSize);
		}
	}

	public void setDeleteVisible(boolean visible) {
		// INVISIBLE keeps the button's space, so rows keep the same layout in and out of edit
		// mode.
		deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_download_item_view_del&&task!=null) {
			// The database record goes first, then the task, and the listener runs last so the
			// reload comes after both calls.
			ResourceDao.deleteResource(task.sectionModel.cwId, Long.valueOf(CmakeGlobalData.getUserId()));
			DownloadManager.getInstance().deleteTask(task);
			if(listener!=null){
				listener.refesh();
			}
		}
	}
}
