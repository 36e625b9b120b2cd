/*
 * Shows the About settings screen: the title, agreement links, the installed version name and an
 * upgrade row whose look follows the Bugly Beta upgrade state. refreshUpgradeState is the one
 * place that sets the upgrade row. It is called from onResume, from a Beta download listener that
 * exists only between onResume and onPause, and from UPGRADE_NOTIFY events on the EventBus, which
 * stays registered from onCreate to onDestroy. initViews binds the view fields it touches during
 * onViewCreated, so they are set before any of these calls run.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.media.BuglyUpgradeStrategy;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.libs.util.AppInfo;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import de.greenrobot.event.EventBus;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private View rootView; //  载入的布局文件

    /**
     * Upgrade row views, bound in initViews; refreshUpgradeState decides which of them are visible
     * and whether the row takes clicks.
     */
    private RelativeLayout upgradeLayout;
    private TextView upgradeTitle;
    private ImageView upgradeArrow;
    private TextView upgradeState;
    private TextView upgradeNotify;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so UPGRADE_NOTIFY events reach
        // onEventMainThread for the whole fragment lifetime; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh once on resume, because download progress may have changed while no listener was
        // registered.
        refreshUpgradeState();
        // Each download callback redraws the row from Beta's current task state, so the listener
        // only triggers the refresh; onPause removes it again.
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                refreshUpgradeState();
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                refreshUpgradeState();
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int i, String s) {
                refreshUpgradeState();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Beta.unregisterDownloadListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first so that unregister runs only for a subscriber EventBus actually holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        //标题栏
        setTitle(getResources().getString(R.string.setting_about_letalk));
        //使用条款
        TextView agreementText = (TextView) rootView.findViewById(R.id.tv_xy);
        ChatUiHelper.setAgreementLinks(getActivity(),agreementText);
        //当前版本
        TextView versionText = (TextView) rootView.findViewById(R.id.tv_version);
        String version = AppInfo.getVersionName(getContext());
        // The version resource is a format string whose one placeholder takes the version name
        // read through AppInfo.
        String format = String.format(getResources().getString(R.string.letalk_version), version);
        versionText.setText(format);
        //升级
        upgradeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upgrade);
        // The upgrade row is the only view given this click listener; refreshUpgradeState disables
        // it when there is nothing to act on.
        upgradeLayout.setOnClickListener(this);
        upgradeTitle = (TextView) rootView.findViewById(R.id.iv_upgrade_title);
        upgradeArrow = (ImageView) rootView.findViewById(R.id.iv_upgrade_arrow);
        upgradeNotify = (TextView) rootView.findViewById(R.id.tv_upgrade_notify);
        upgradeState = (TextView) rootView.findViewById(R.id.iv_upgrade_state);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_upgrade:
                /** 检查升级 */
                final boolean manual = true;
                // Starts an upgrade check with the manual flag set; any outcome comes back through
                // Beta callbacks and the download listener, not through this method.
                Beta.checkUpgrade(manual, false);
                break;
            default:
                break;
        }
    }


    /**
     * Maps Beta's upgrade info and download task onto the row. No upgrade info disables the row
     * and shows the latest-version text. INIT, DELETED, FAILED or COMPLETE enable it with arrow
     * and notify. DOWNLOADING disables it and shows progress in the title. PAUSED enables it with
     * the paused text and arrow. A null task leaves the views unchanged.
     */
    private void refreshUpgradeState() {
        if (Beta.getUpgradeInfo() == null) {
            upgradeLayout.setEnabled(false);
            upgradeArrow.setVisibility(View.GONE);
            upgradeNotify.setVisibility(View.GONE);
            upgradeState.setVisibility(View.GONE);

            upgradeTitle.setVisibility(View.VISIBLE);
            upgradeTitle.setText(R.string.letalk_upgrade_last_version);
        } else {
            DownloadTask task = Beta.getStrategyTask();
            if (task == null) {
                //初始化
            } else if (task.getStatus() == DownloadTask.INIT || task.getStatus() == DownloadTask.DELETED || task.getStatus() == DownloadTask.FAILED || task.getStatus() == DownloadTask.COMPLETE) {
                //准备下载，下载失败，已删除，下载完成
                upgradeLayout.setEnabled(true);

                upgradeTitle.setVisibility(View.GONE);
                upgradeState.setVisibility(View.GONE);
                upgradeArrow.setVisibility(View.VISIBLE);
                upgradeNotify.setVisibility(View.VISIBLE);
            } else if (task.getStatus() == DownloadTask.DOWNLOADING) {
                //下载中
                upgradeLayout.setEnabled(false);

                upgradeTitle.setVisibility(View.VISIBLE);
                upgradeArrow.setVisibility(View.GONE);
                upgradeNotify.setVisibility(View.GONE);
                upgradeState.setVisibility(View.GONE);
                long totalLen = task.getTotalLength();
                // Guards the division below; with an unknown total the title keeps its previous
                // text. Example: 3,000,000 of 12,000,000 bytes saved gives 300,000,000 /
                // 12,000,000 = 25, shown as 25%, and integer division drops any fraction.
                if (totalLen > 0) {
                    String progress = String.valueOf(task.getSavedLength() * 100 / task.getTotalLength()) + "%";
                    String renewingProgress = String.format(getResources().getString(R.string.letalk_upgrade_going), progress);
                    upgradeTitle.setText(renewingProgress);
                }
            } else if (task.getStatus() == DownloadTask.PAUSED) {
                upgradeLayout.setEnabled(true);
                upgradeTitle.setVisibility(View.GONE);

                upgradeNotify.setVisibility(View.GONE);
                upgradeState.setVisibility(View.VISIBLE);
                upgradeArrow.setVisibility(View.VISIBLE);
                upgradeState.setText(R.string.letalk_upgrade_paused);
            }
        }

    }

    public void onEventMainThread(BuglyUpgradeStrategy.UpgradeEvent event) {
        // isAdded stops a late event from touching views after the fragment is detached; only
        // UPGRADE_NOTIFY causes a refresh.
        if (event != null && isAdded()) {
            switch (event) {
                case UPGRADE_NOTIFY:
                    refreshUpgradeState();
                    break;

                default:
                    break;
            }
        }
    }


}
