/*
 * Shows the user's offline downloads in two tabs, with a storage bar and an edit toggle. The
 * finished tab lists course records (CourseDownloadInfo), while the in-progress tab lists section
 * records (SectionDownloadInfo) from queryResourcesByStatuses. Each tab change queries ResourceDao
 * by fixed status codes and builds a new fragment with the current edit flag and the shared
 * refreshListener, then replaces the container's content. Fragments call refreshListener to
 * re-read free space and recount their items, which decides whether the edit button shows.
 * editMode is owned here and pushed to the current fragment on toggle, and totalSize is captured
 * once in initViews.
 */
package com.fenvilin.player.strongclasslib.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.course.core.DownLoadingFragment;
import com.fenvilin.player.strongclasslib.course.core.DownloadFargment;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.ArrayList;

public class OfflineDownloadActivity extends BaseCmakeActivity implements
        View.OnClickListener {

    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView editButton;
    private ImageView exitView;
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    /**
     * The radio ids are compared in selectTab and also reused as fragment tags.
     */
    private final int downloadRadioId = R.id.offline_download_radio_1;

    private final int downloadingRadioId = R.id.offline_download_radio_2;

    /**
     * Holds the last fragment built by selectTab. It is null before the first call, or when an
     * unknown id arrives, and onClick then ignores the edit button.
     */
    private Fragment currentFragment = null;

    private int currentRadioId = 0;

    /**
     * Set only in initViews, when a storage path exists. Left at 0, it makes updateSizeInfo show a
     * full bar.
     */
    private long totalSize = 0;
    private long freeSize = 0;
    /**
     * Passed into every new tab fragment, so switching tabs keeps the current mode.
     */
    private boolean editMode = false;

    /**
     * 列表刷新
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            // Free space is refreshed on every callback, so the bar reflects what the fragment
            // just changed.
            updateSizeInfo();
            if (currentFragment != null) {
                // DownloadFargment and DownLoadingFragment expose their lists through different
                // getters. An unknown type counts as 0 and hides the button.
                int count = 0;
                if (currentFragment instanceof DownloadFargment) {
                    count = ((DownloadFargment) currentFragment).getCourseList().size();
                } else if (currentFragment instanceof DownLoadingFragment) {
                    count = ((DownLoadingFragment) currentFragment).getEntries().size();
                }

                if (count == 0) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        // Has to come before setContentView in initViews; requesting a window feature after
        // content is set throws on Android.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.offline_download_view);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_color_m), 0, true);
        progressBar = (ProgressBar) findViewById(R.id.pro_offline_download_size);
        sizeText = (TextView) findViewById(R.id.txt_offline_download_size);
        editButton = (TextView) findViewById(R.id.btn_offline_download_edit);
        exitView = (ImageView) findViewById(R.id.btn_offline_download_view_excting);
        radioGroup = (RadioGroup) findViewById(R.id.offline_download_radio_group);
        editButton.setOnClickListener(this);
        // Hidden until a tab query returns items. The next call sets the initial label.
        editButton.setVisibility(View.GONE);
        setEditMode(false);
        exitView.setOnClickListener(this);
        // Every user tab change rebuilds the fragment through selectTab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
            }
        });
        progressBar.setMax(100);
        // Shows the finished tab first without touching the RadioGroup's checked state.
        selectTab(downloadRadioId);

        // Same condition that updateSizeInfo checks before doing anything.
        if (CmakeGlobalData.filePath != null && !CmakeGlobalData.filePath.equals("")) {
            totalSize = FileUtils2.getTotalSpace();
        }
        updateSizeInfo();
    }

    /**
     * Changes only the flag and the label text. Propagating the value to the fragment happens in
     * onClick.
     */
    private void setEditMode(boolean edit) {
        this.editMode = edit;
        editButton.setText(editMode ? getResources().getString(
                R.string.offline_download_activity_edit_com) : getResources().getString(
                R.string.offline_download_activity_edit));
    }

    public void selectTab(int id) {
        currentRadioId = id;
        Fragment fragment = null;
        // Status code 3 feeds this tab, and the codes queried below feed the other, so the two
        // sets are disjoint.
        if (currentRadioId == downloadRadioId) {
            ArrayList<CourseDownloadInfo> items = ResourceDao.queryCoursesByStatuses(
                    new int[] { 3 }, CmakeGlobalData.getUserId());
            if (items.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            fragment = DownloadFargment.newInstance(items, editMode, refreshListener);
        } else if (currentRadioId == downloadingRadioId) {
            // Unlike the first tab, this query returns section-level records and not course
            // records.
            ArrayList<SectionDownloadInfo> items = ResourceDao.queryResourcesByStatuses(new int[] {
                            4, 2, 6, 5, 1 },
                    CmakeGlobalData.getUserId());
            // The edit button appears only when the list has entries.
            if (items.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            fragment = DownLoadingFragment.newInstance(items, editMode, refreshListener);
        }
        currentFragment = fragment;
        if (fragment != null) {
            // The tag is the radio id. A fragment already holding that tag is replaced by the new
            // one.
            replaceFragment(String.valueOf(id),
                    R.id.offline_download_fragment_main_root, fragment);
        }
    }

    public void replaceFragment(String tag, int res, Fragment fragment) {
        // No commit happens for a finishing activity, a null fragment or an empty tag.
        if (isFinishing() || fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // commitAllowingStateLoss avoids an exception if the switch lands after state was saved,
        // at the risk of the change being dropped on restore.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // replace removes every fragment in res, including one held under tag.
        trans.replace(res, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * 刷新总空间，空闲空间
     */
    public void updateSizeInfo() {
        // With no storage path set, both the size text and the bar are left as they were.
        if (CmakeGlobalData.filePath == null || CmakeGlobalData.filePath.equals("")) {
            return;
        }
        freeSize = FileUtils2.getAvailableSpace();
        long usedSize = 0;
        // Keeps used space from going negative when free exceeds total, as happens when totalSize
        // is 0.
        if (totalSize >= freeSize) {
            usedSize = totalSize - freeSize;
        } else {
            usedSize = 0;
        }

        sizeText.setText(getResources().getString(
                R.string.offline_download_activity_total_size)
                + TimeUtils.formatFileSize(totalSize)
                + "/"
                + getResources().getString(
                R.string.offline_download_activity_free_size)
                + TimeUtils.formatFileSize(freeSize));
        // Example: a total of 2000 with 500 free gives 1500 used and progress 1500*100/2000 = 75.
        // A zero total skips the division and fills the bar.
        if (totalSize > 0) {
            progressBar.setProgress(Math.min((int) (usedSize * 100 / totalSize), 100));
        } else {
            progressBar.setProgress(100);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggles only with a current fragment. The flag and label change first, and then the
        // fragment receives the new value.
        if (id == R.id.btn_offline_download_edit) {
            if (currentFragment != null) {
                setEditMode(!editMode);
                if (currentFragment instanceof DownloadFargment) {
                    ((DownloadFargment) currentFragment).setEditMode(editMode);
                } else if (currentFragment instanceof DownLoadingFragment) {
                    ((DownLoadingFragment) currentFragment).setEditMode(editMode);
                }
            }
        } else if (id == R.id.btn_offline_download_view_excting) {
            // The exit view closes the activity.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
