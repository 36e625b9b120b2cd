/*
 * Shows the current user's offline course downloads in two tabs, with a storage bar and an edit
 * toggle. Choosing a tab queries ResourceDao for a fixed set of status codes and builds a fresh
 * fragment from the result, the current edit flag and the shared refreshListener. That fragment
 * then replaces whatever is in the single container. The fragments call back through
 * refreshListener, which re-reads free space and shows or hides the edit button from the current
 * fragment's item count. editMode lives in the activity and is pushed into the current fragment on
 * each toggle, while totalSize is read once at creation and reused by every size update.
 */
package com.fenvilin.player.strongclasslib.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.course.core.leke.LekeDownLoadingFragment;
import com.fenvilin.player.strongclasslib.course.core.leke.LekeDownloadFragment;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.ArrayList;

public class LekeOfflineDownloadActivity extends BaseCmakeActivity implements
        View.OnClickListener {

    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView editButton;
    private RelativeLayout exitView;
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    /**
     * The radio ids act as tab keys: selectTab compares against them and also turns the id into
     * the fragment tag.
     */
    private final int downloadRadioId = R.id.pad_offline_download_radio_1;

    private final int downloadingRadioId = R.id.pad_offline_download_radio_2;

    /**
     * Set by every selectTab call. It stays null until the first call, or becomes null when the id
     * matches neither tab; the edit toggle and the refresh count then leave the fragment alone.
     */
    private Fragment currentFragment = null;

    private int currentRadioId = 0;

    /**
     * Read only once, in initViews. If no storage path was set at that point it stays 0, and
     * updateSizeInfo then draws the bar full.
     */
    private long totalSize = 0;
    private long freeSize = 0;
    /**
     * Kept across tab switches: selectTab passes the current value into each new fragment, so a
     * new tab opens in the same mode.
     */
    private boolean editMode = false;

    /**
     * 列表刷新
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            // Free space is re-read before the recount, so the bar follows any change the fragment
            // just made on disk.
            updateSizeInfo();
            if (currentFragment != null) {
                // The two fragment types expose their lists under different getters. Any other
                // fragment type leaves count at 0, which hides the button.
                int count = 0;
                if (currentFragment instanceof LekeDownloadFragment) {
                    count = ((LekeDownloadFragment) currentFragment).getCourseList().size();
                } else if (currentFragment instanceof LekeDownLoadingFragment) {
                    count = ((LekeDownLoadingFragment) currentFragment).getItems().size();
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
        // Must run before setContentView inside initViews, because Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.leke_offline_download_view);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_color_pad), 0, true);
        progressBar = (ProgressBar) findViewById(R.id.pad_pro_offline_download_size);
        sizeText = (TextView) findViewById(R.id.pad_txt_offline_download_size);
        editButton = (TextView) findViewById(R.id.pad_btn_offline_download_edit);
        exitView = (RelativeLayout) findViewById(R.id.pad_btn_offline_download_view_excting);
        radioGroup = (RadioGroup) findViewById(R.id.pad_offline_download_radio_group);
        editButton.setOnClickListener(this);
        // Stays hidden until selectTab finds items. setEditMode(false) also puts the non-edit
        // label on the button.
        editButton.setVisibility(View.GONE);
        setEditMode(false);

        exitView.setOnClickListener(this);
        // A user tab change always goes through selectTab, which builds a new fragment and does
        // not reuse the earlier one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
            }
        });
        progressBar.setMax(100);
        // Opens on the download tab by calling selectTab directly. This call does not change which
        // radio button is checked.
        selectTab(downloadRadioId);

        // totalSize is read only when a storage path is set, which matches the early return in
        // updateSizeInfo.
        if (CmakeGlobalData.filePath != null && !CmakeGlobalData.filePath.equals("")) {
            totalSize = FileUtils2.getTotalSpace();
        }
        updateSizeInfo();
    }

    /**
     * Only sets the flag and swaps the button label between the edit and done strings. onClick
     * tells the fragment separately.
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
        if (currentRadioId == downloadRadioId) {
            // This tab queries status code 3 only, and the other tab queries five different codes,
            // so the two status sets never overlap.
            ArrayList<CourseDownloadInfo> items = ResourceDao.queryCoursesByStatuses(
                    new int[] { 3 }, CmakeGlobalData.getUserId());
            if (items.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            // The fragment gets the live editMode value and the same refreshListener instance for
            // its callbacks.
            fragment = LekeDownloadFragment.newInstance(items, editMode, refreshListener);
        } else if (currentRadioId == downloadingRadioId) {

            // Course-level records are used here too, so both fragments receive CourseDownloadInfo
            // lists.
            ArrayList<CourseDownloadInfo> items = ResourceDao.queryCoursesByStatuses(new int[] {
                            4, 2, 6, 5, 1 },
                    CmakeGlobalData.getUserId());
            if (items.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            fragment = LekeDownLoadingFragment.newInstance(items, editMode, refreshListener);
        }
        currentFragment = fragment;
        if (fragment != null) {
            // The radio id is used as the tag. A fragment already held under that tag, such as one
            // restored after recreation, is replaced by this new instance.
            replaceFragment(String.valueOf(id),
                    R.id.pad_offline_download_fragment_main_root, fragment);
        }
    }

    public void replaceFragment(String tag, int res, Fragment fragment) {
        // Skips the commit when the activity is finishing, when there is no fragment, or when the
        // tag is empty.
        if (isFinishing() || fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // commitAllowingStateLoss lets a tab switch after onSaveInstanceState go through instead
        // of throwing. Such a change can be lost if the activity is later restored.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // replace removes every fragment in res, including one held under tag.
        trans.replace(res, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * 刷新总空间，空闲空间
     */
    public void updateSizeInfo() {
        // Without a storage path neither the text nor the bar is touched.
        if (CmakeGlobalData.filePath == null || CmakeGlobalData.filePath.equals("")) {
            return;
        }
        freeSize = FileUtils2.getAvailableSpace();
        long usedSize = 0;
        // Used space is clamped at 0 when free space reads larger than total, for example when
        // totalSize stayed 0.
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
        // Example: a total of 1000 with 250 free gives 750 used, so 750*100/1000 = 75. A zero
        // total avoids the division and shows 100.
        if (totalSize > 0) {
            progressBar.setProgress(Math.min((int) (usedSize * 100 / totalSize), 100));
        } else {
            progressBar.setProgress(100);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The toggle needs a current fragment. The flag and label flip first, then the new value
        // goes to the fragment, whose setter name differs between the two types.
        if (id == R.id.pad_btn_offline_download_edit) {
            if (currentFragment != null) {
                setEditMode(!editMode);
                if (currentFragment instanceof LekeDownloadFragment) {
                    ((LekeDownloadFragment) currentFragment).setEdit(editMode);
                } else if (currentFragment instanceof LekeDownLoadingFragment) {
                    ((LekeDownLoadingFragment) currentFragment).setEditMode(editMode);
                }
            }
        } else if (id == R.id.pad_btn_offline_download_view_excting) {
            // The exit view simply closes the screen.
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
