/*
 * Shows a paged list of announcements in three views (all, starred, unread), chosen from a
 * drop-down popup, plus an edit mode for selecting several items to remove or delete. Loading,
 * star toggling, removal and deletion all go through AnnouncementViewModel. Results come back to
 * the list Observer set up in loadAffiches and to three field observers, which hide the loading
 * overlay, update the adapter and leave edit mode. AfficheEvent messages from EventBus keep the
 * adapter in step with changes made elsewhere. listMode, currentFilter, isEditMode and the page
 * number stored as the swipe layout's tag are shared state that refresh, load-more and event
 * handling all read. The observers and edit-mode code use the menu item fields, so they rely on
 * onCreateOptionsMenu having run first.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.DB.entity.Role;
import com.fenvilin.letalk.DB.entity.UserEntity;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.ActivityAnnouncementListBinding;
import com.fenvilin.letalk.http.entity.BaseAffiche;
import com.fenvilin.letalk.http.response.AfficheClearResponse;
import com.fenvilin.letalk.http.response.AfficheListResponse;
import com.fenvilin.letalk.http.response.AfficheTypeResponse;
import com.fenvilin.letalk.http.response.AfficheUpdateResponse;
import com.fenvilin.letalk.imservice.event.AfficheEvent;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.imservice.manager.ChannelManager;
import com.fenvilin.letalk.protobuf.helper.KeyBuilder;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.AnnouncementAdapter;
import com.fenvilin.letalk.ui.viewmodel.AnnouncementViewModel;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 公告列表界面
 *
 */

public class AnnouncementListActivity extends BaseDataBindingActivity<ActivityAnnouncementListBinding> implements AnnouncementAdapter.AnnouncementItemListener {
    // 顶部操作选项
    private static final int FILTER_ALL = 12288;
    /**
     * The three filter codes only need to differ from one another. currentFilter holds one of
     * them, and updateFilterHighlight maps it to the selected popup entry.
     */
    private static final int FILTER_STAR = 12289;
    private static final int FILTER_UNREAD = 12290;
    /**
     * Created once in initPopupWindow. Showing it dims the window to alpha 0.7, and every dismiss
     * path sets alpha back to 1.
     */
    private PopupWindow popupWindow;
    /**
     * Set from listMode after each successful list load, not from the popup entry that was tapped.
     */
    private int currentFilter;
    private TextView tvAll, tvMark, tvUnread, tvEdit;
    /**
     * While true, pull-to-refresh is refused, ADD events do not show the new tip, and back or home
     * leave edit mode instead of leaving the screen.
     */
    private Boolean isEditMode = false;
    /**
     * Read inverted: true means the next tap on the all-check item selects everything, and false
     * means it clears the selection.
     */
    private Boolean isAllSelected = false;
    private AnnouncementAdapter adapter;
    /**
     * Sent as the "flag" paging parameter. Load-more sets it to the adapter's last item, and
     * refresh resets it to null.
     */
    private BaseAffiche lastAffiche;
    /**
     * The menu_cancel item, which starts ReleaseAnnouncementActivity. It starts hidden and only
     * updateManagePermission makes it visible.
     */
    private MenuItem cancelMenuItem;
    private MenuItem allCheckMenuItem;
    private MenuItem menuItem;
    /**
     * Inflated and added once in initFooterAndActions. It stays hidden until a load returns fewer
     * than 30 items.
     */
    private View footerView;
    private SpinKitView progressBar;
    private TextView loadingText;

    // 当前列表状态（全部、收藏、未读）
    private int listMode;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog confirmDialog;

    /**
     * Obtained through ViewModelProviders in initViewModel. It must be assigned before any
     * observer is registered or any request is made.
     */
    private AnnouncementViewModel viewModel;

    // 观察者
    private Observer<AfficheTypeResponse> markObserver = new Observer<AfficheTypeResponse>() {
        // Receives the result of changeAfficheType. Type 1 means the ids were marked and any other
        // type means the mark was removed; adapter.markAffiches gets type == 1 as its flag. On
        // failure, the network-unavailable toast takes precedence, and the server message shows
        // only if shouldShowError() allows it.
        @Override
        public void onChanged(@Nullable AfficheTypeResponse response) {
            // Results that arrive while isActive() is false are dropped, so no views or toasts are
            // touched.
            if (isActive()) {
                binding.loadingLayout.setVisibility(View.GONE);
                if (!response.success) {
                    if (!NetworkUtils.isNetworkAvailable(AnnouncementListActivity.this)) {
                        Toast.makeText(AnnouncementListActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    } else if (shouldShowError()) {
                        Toast.makeText(AnnouncementListActivity.this, response.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // toggleAfficheFlag sends 0 for an already starred item and 1 for an unstarred
                    // one. So type 1 here means a star was just added.
                    int type = response.type;
                    List<String> ids = response.ids;
                    adapter.markAffiches(ids, type == 1);
                    if (type == 1) {
                        Toast.makeText(AnnouncementListActivity.this, "公告标记成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AnnouncementListActivity.this, "公告标记已取消", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Receives the result of removeAffiches. On success it leaves edit mode the same way back
     * does, then replaces the adapter's items with response.affiches rather than removing rows
     * locally.
     */
    private Observer<AfficheUpdateResponse> updateObserver = new Observer<AfficheUpdateResponse>() {
        @Override
        public void onChanged(@Nullable AfficheUpdateResponse response) {
            if (isActive()) {
                binding.loadingLayout.setVisibility(View.GONE);
                if (!response.success) {
                    Toast.makeText(AnnouncementListActivity.this, response.message, Toast.LENGTH_LONG).show();
                } else {
                    // This can only reveal the publish item. The edit-mode entry hid it, so
                    // calling this restores it for users whose roles allow it.
                    updateManagePermission();
                    menuItem.setVisible(true);
                    allCheckMenuItem.setVisible(false);
                    isEditMode = false;
                    binding.editBar.setVisibility(View.GONE);
                    adapter.updateAffiches(response.affiches, isEditMode);
                    updateEmptyState();
                }
            }
        }
    };

    /**
     * Receives the result of deleteSelectedAffiches. On success, instead of reloading, it drops
     * the rows that are still selected in the adapter.
     */
    private Observer<AfficheClearResponse> clearObserver = new Observer<AfficheClearResponse>() {
        @Override
        public void onChanged(@Nullable AfficheClearResponse response) {
            if (isActive()) {
                binding.loadingLayout.setVisibility(View.GONE);
                if (!response.success) {
                    Toast.makeText(AnnouncementListActivity.this, response.message, Toast.LENGTH_LONG).show();
                } else {
                    updateManagePermission();
                    menuItem.setVisible(true);
                    allCheckMenuItem.setVisible(false);
                    isEditMode = false;
                    binding.editBar.setVisibility(View.GONE);
                    // Depends on the selection made before the delete request still being held by
                    // the adapter when the response arrives.
                    adapter.removeSelected(isEditMode);
                    updateEmptyState();
                }
            }
        }
    };


    /**
     * 处理公告事件
     */
    public void onEventMainThread(AfficheEvent event) {
        // Called by EventBus on the main thread for each AfficheEvent, because onCreate registers
        // this activity. Each case adjusts only the adapter rows whose ids the event carries.
        switch (event.type) {
            case ADD:
                // The tip appears only outside edit mode, and only if at least one id is not
                // already shown. For example, ids {a, b} with only a in the adapter shows the tip,
                // while {a} alone does not.
                if (!isEditMode) {
                    HashSet<String> ids = event.ids;
                    if (ids != null && !ids.isEmpty() && adapter != null && !adapter.containsAll(ids)) {
                        binding.newTip.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case READ:
                // listMode 3 is the unread view, where an item that has just been read no longer
                // belongs, so it is removed. In the other views it stays and is only marked read.
                if (listMode == 3) {
                    adapter.removeItems(event.ids);
                } else {
                    adapter.markRead(event.ids);
                }
                break;

            case COLLECT:
                HashSet<String> ids = event.ids;
                // New collections are added to the starred list. Elsewhere they stay and are only
                // updated.
                if (listMode == 2) {
                    adapter.addItems(ids);
                } else {
                    adapter.updateItems(ids);
                }
                break;
            case CANCEL_COLLECT:
                HashSet<String> cancels = event.ids;
                // In the starred view (listMode 2), an item whose star was removed leaves the
                // list. Elsewhere its row is only refreshed.
                if (listMode == 2) {
                    adapter.removeItems(cancels);
                } else {
                    adapter.updateItems(cancels);
                }
                break;

            case DELTE:
            case OVERDUE: // 删除或过期都做删除处理
                adapter.removeItems(event.ids);
                break;
            default:
                break;
        }
    }


    /**
     * 加载数据
     */
    private void loadAffiches(BaseAffiche flag, Boolean starMode, Boolean unreadMode, int page, final int filter) {
        // Builds the request parameters: pageSize 30, the id of the paging anchor when one is
        // given, and isFavorite and haveRead, which may be null. All is sent as both null, starred
        // as isFavorite true, and unread as haveRead false.
        if (isActive()) {
            binding.loadingLayout.setVisibility(View.VISIBLE);

            // The database is initialised on demand before each request. The other request methods
            // below do the same.
            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(getApplication());
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("pageSize", 30);

            if (flag != null) {
                params.put("flag", flag.id);
            }
            params.put("isFavorite", starMode);
            params.put("haveRead", unreadMode);

            // Only the else branch attaches the list Observer below. The if branch only issues the
            // request.
            if (viewModel.getListData() != null && viewModel.getListData().d()) {
                viewModel.fetchList(params, page, this);
            } else {
                viewModel.fetchList(params, page, this).a(this, new Observer<AfficheListResponse>() {
                    @Override
                    public void onChanged(@Nullable AfficheListResponse response) {
                        binding.loadingLayout.setVisibility(View.GONE);
                        if (response.success) {
                            Boolean isFavorite = response.isFavorite;
                            Boolean haveRead = response.haveRead;
                            // The view is taken from the flags the server echoes back. Both null
                            // gives 1 (all), isFavorite true gives 2 (starred), and haveRead false
                            // gives 3 (unread). Any other combination leaves listMode unchanged.
                            if (isFavorite == null && haveRead == null) {
                                listMode = 1;
                            } else if (isFavorite != null && isFavorite) {
                                listMode = 2;
                            } else if (haveRead != null && !haveRead) {
                                listMode = 3;
                            }

                            List<BaseAffiche> affiches = response.affiches;
                            // A full page of 30 or more shows the footer spinner with loading
                            // text. A shorter page makes the footer visible with "no more data"
                            // text and hides the spinner.
                            if (affiches != null && !affiches.isEmpty() && affiches.size() >= 30) {
                                binding.swipeLayout.setLoadMore(false);
                                progressBar.setVisibility(View.VISIBLE);
                                loadingText.setText("加载数据中。。。");
                                loadingText.setOnClickListener(null);
                            } else {
                                footerView.setVisibility(View.VISIBLE);
                                binding.swipeLayout.setLoadMore(true);
                                progressBar.setVisibility(View.GONE);

                                loadingText.setText("没有更多数据了");
                                loadingText.setOnClickListener(null);
                            }

                            // Page 1 replaces the list. A later page first drops items already
                            // shown, using BaseAffiche equality through removeAll, then appends
                            // the rest. For example, 30 returned items with 2 already present
                            // appends 28.
                            if (response.page == 1) {
                                adapter.setData(affiches, isEditMode);
                            } else {
                                affiches.removeAll(adapter.getAffiches());
                                adapter.addData(affiches, isEditMode);
                            }
                            // 记录当前页数
                            binding.swipeLayout.setTag(response.page);

                            updateEmptyState();

                            // 当前顶部菜单高亮显示处理
                            if (listMode == 1) {
                                currentFilter = FILTER_ALL;
                            } else if (listMode == 2) {
                                currentFilter = FILTER_STAR;
                            } else {
                                currentFilter = FILTER_UNREAD;
                            }
                            updateFilterHighlight();

                        } else {
                            Toast.makeText(AnnouncementListActivity.this, response.message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Called with each list that getAfficheData delivers. The list is shown at once without edit
     * mode, then page 1 is requested when online. Offline, the network-failure placeholder
     * replaces the list only if nothing is shown; otherwise a toast appears.
     */
    private void showAffiches(List<BaseAffiche> affiches) {
        adapter.setData(affiches, false);
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAffiches(lastAffiche, null, null, 1, FILTER_ALL);
        } else {
            if (adapter.getCount() == 0) {
                binding.emptyLayout.setVisibility(View.VISIBLE);
                binding.emptyImage.setImageResource(R.drawable.network_no);
                binding.emptyText.setText("哎呀！网络连接失败");

                binding.swipeLayout.setVisibility(View.GONE);
            } else {
                Toast.makeText(AnnouncementListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 标记或取消标记公告
     */
    private void changeAfficheType(List<String> afficheIds, int type) {
        // Sends the ids and the type (1 to mark, 0 to unmark) through fetchTypes. markObserver
        // handles the result.
        if (isActive()) {
            binding.loadingLayout.setVisibility(View.VISIBLE);

            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(getApplication());
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("ids", afficheIds);

            viewModel.fetchTypes(params);
        }
    }

    /**
     * 移除已选择的项目
     */
    private void removeAffiches(List<String> ids) {
        // Sends the selected ids under the key "list" through fetchStatistics. updateObserver
        // handles the result.
        if (isActive()) {
            binding.loadingLayout.setVisibility(View.VISIBLE);

            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(getApplication());
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("list", ids);

            viewModel.fetchStatistics(params);
        }
    }

    /**
     * 初始化弹出框
     */
    private void initPopupWindow() {
        // Builds the popup with four entries. Each of the three filter entries closes the popup,
        // leaves edit mode and reloads page 1 with its own parameters. The edit entry switches the
        // list into multi-select mode.
        View menuView = View.inflate(this, R.layout.sys_mes_menu_dialog, null);
        ImageView arrowImageView = menuView.findViewById(R.id.arrow_up);
        // MULTIPLY with white tints the arrow image.
        arrowImageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.MULTIPLY));
        FrameLayout.LayoutParams arrowLayoutParams = (FrameLayout.LayoutParams) arrowImageView.getLayoutParams();
        // Sets the arrow 16dp in from the right edge of the menu view.
        arrowLayoutParams.setMargins(0, 0, DensityUtils.dip2px(this, 16), 0);
        // Returns false after dismissing, so a touch that lands on an entry still reaches that
        // entry's click listener.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isActive()) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                }
                return false;
            }
        });

        tvAll = menuView.findViewById(R.id.tv_all);
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
                // The edit flag is cleared before reloading, so the list callback passes false to
                // the adapter.
                isEditMode = false;
                loadAffiches(null, null, null, 1, FILTER_ALL);
            }
        });

        tvMark = menuView.findViewById(R.id.tv_gtask);
        tvMark.setText("标记");
        tvMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
                isEditMode = false;
                // Starred view: isFavorite is true and haveRead is left null.
                loadAffiches(null, true, null, 1, FILTER_STAR);
            }
        });

        tvUnread = menuView.findViewById(R.id.tv_collect);
        tvUnread.setText("未读");
        tvUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
                isEditMode = false;
                // Unread view: haveRead is false and isFavorite is left null.
                loadAffiches(null, null, false, 1, FILTER_UNREAD);
            }
        });

        tvEdit = menuView.findViewById(R.id.tv_edit);
        tvEdit.setText("编辑");
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }

                // Edit mode needs at least one item to select.
                if (adapter.getCount() == 0) {
                    Toast.makeText(AnnouncementListActivity.this, "暂无可编辑项", Toast.LENGTH_SHORT).show();
                } else {
                    isEditMode = true;
                    // Edit mode starts with nothing selected, so isAllSelected is true and the
                    // first all-check tap selects everything.
                    isAllSelected = true;

                    adapter.setEditMode(isEditMode);
                    adapter.clearSelection();

                    // In edit mode the all-check item is the only one of these three menu items
                    // left visible.
                    cancelMenuItem.setVisible(false);
                    menuItem.setVisible(false);
                    allCheckMenuItem.setVisible(true);
                    binding.editBar.setVisibility(View.VISIBLE);
                    updateFilterHighlight();
                }
            }
        });

        // The initial state is the all view, matching the first page-1 request made by
        // showAffiches.
        currentFilter = FILTER_ALL;
        listMode = 1;
        updateFilterHighlight();

        // Focusable and outside-touchable with a transparent ColorDrawable background, so touches
        // outside the popup reach the interceptor and can close it.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 让popwindow获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Restores full alpha on any touch. Only ACTION_OUTSIDE is consumed, after the popup is
        // dismissed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isActive()) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // Restores full alpha however the popup was closed, including the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        popupWindow.setAnimationStyle(R.style.LeTalk_PopupWindow_Right);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreAffiches() {
        // The next page is the stored tag plus 1, or 1 when there is no Integer tag. For example,
        // tag 2 requests page 3. The current listMode decides which filter parameters are sent
        // again.
        lastAffiche = adapter.getLastAffiche();
        int page = 1;
        if (binding.swipeLayout.getTag() != null && binding.swipeLayout.getTag() instanceof Integer) {
            page = ((Integer) binding.swipeLayout.getTag()) + 1;
        }
        if (listMode == 1) {
            loadAffiches(lastAffiche, null, null, page, FILTER_ALL);
        } else if (listMode == 2) {
            loadAffiches(lastAffiche, true, null, page, FILTER_STAR);
        } else {
            loadAffiches(lastAffiche, null, false, page, FILTER_UNREAD);
        }
        // This runs right after the request is issued, so it reflects the adapter's current
        // contents, not the page being fetched.
        updateEmptyState();
    }

    /**
     * 刷新公告列表
     */
    private void refreshAffiches() {
        // Clears the paging anchor and the new-items tip, then requests page 1 of the current
        // view.
        lastAffiche = null;
        binding.newTip.setVisibility(View.GONE);
        if (listMode == 1) {
            loadAffiches(lastAffiche, null, null, 1, FILTER_ALL);
        } else if (listMode == 2) {
            loadAffiches(lastAffiche, true, null, 1, FILTER_STAR);
        } else {
            loadAffiches(lastAffiche, null, false, 1, FILTER_UNREAD);
        }

        // The overlay and refresh spinner are hidden as soon as the request is issued. The list
        // Observer hides the overlay again when the response arrives.
        binding.loadingLayout.setVisibility(View.GONE);
        binding.swipeLayout.setRefreshing(false);

        if (NetworkUtils.isNetworkAvailable(AnnouncementListActivity.this)) {
            updateEmptyState();
        }
    }

    /**
     * 初始化自定义FooterView
     */
    private void initFooterAndActions() {
        // Sets up the list footer and the edit-bar buttons. It runs from initViewModel, before
        // initView creates the adapter that the button listeners use.
        binding.newTip.setVisibility(View.GONE);
        binding.listView.setDividerHeight(DensityUtils.dip2px(this, 1));
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        // Added once, before the adapter is set in initView.
        binding.listView.addFooterView(footerView);

        footerView.setVisibility(View.GONE);
        progressBar = footerView.findViewById(R.id.progress_bar);
        loadingText = footerView.findViewById(R.id.tv_loading);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not dp.
        layoutParams.setMargins(0, 20, 0, 0);
        loadingText.setLayoutParams(layoutParams);

        binding.bottomBar.setVisibility(View.GONE);
        binding.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal needs at least one selected id.
                List<String> ids = adapter.getSelectedIds();
                if (ids.isEmpty()) {
                    Toast.makeText(AnnouncementListActivity.this, "暂无可编辑项", Toast.LENGTH_SHORT).show();
                } else {
                    removeAffiches(ids);
                }
            }
        });

        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    // Deletion goes through a confirmation dialog. Its positive button closes the
                    // dialog and calls deleteSelectedAffiches.
                    if (!adapter.hasSelection()) {
                        Toast.makeText(AnnouncementListActivity.this, "暂无可编辑项", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmDialog = new AlertDialog(AnnouncementListActivity.this, R.style.LeTalk_Dialog);
                        confirmDialog.setTitleColor(R.color.color_ff333333).setMaskColor("#11000000")
                                .setMessage("您确认删除所选公告吗？")
                                .setTitle((CharSequence) null)
                                .setMessageColor(R.color.color_ff5a5a5a)
                                .setButtonColor("#FFFFFF")
                                .setCancelable(true)
                                .setAnimationDuration(700)
                                .setAnimation(DialogAnimation.Fadein)
                                .setNegativeText(getString(R.string.tt_cancel))
                                .setPositiveText(getString(R.string.tt_ok))
                                .setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                }).setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                deleteSelectedAffiches();
                            }
                        }).show();
                    }
                }
            }
        });
    }

    /**
     * Selects exactly one of the three filter entries and always deselects the edit entry. Any
     * other currentFilter value leaves the selection unchanged.
     */
    private void updateFilterHighlight() {
        switch (currentFilter) {
            case FILTER_ALL:
                tvAll.setSelected(true);
                tvMark.setSelected(false);
                tvUnread.setSelected(false);
                tvEdit.setSelected(false);
                break;
            case FILTER_STAR:
                tvAll.setSelected(false);
                tvMark.setSelected(true);
                tvUnread.setSelected(false);
                tvEdit.setSelected(false);
                break;
            case FILTER_UNREAD:
                tvAll.setSelected(false);
                tvMark.setSelected(false);
                tvUnread.setSelected(true);
                tvEdit.setSelected(false);
                break;
        }
    }

    /**
     * Sends the selected ids under the key "ids" through fetchDetail. clearObserver handles the
     * result and relies on the same selection still being held.
     */
    private void deleteSelectedAffiches() {
        if (isActive()) {
            binding.loadingLayout.setVisibility(View.VISIBLE);
            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(getApplication());
            }

            Map<String, Object> params = new HashMap<>();
            params.put("ids", adapter.getSelectedIds());

            viewModel.fetchDetail(params);
        }
    }

    /**
     * 判断是否授权
     */
    private void updateManagePermission() {
        // Shows the publish item if any of the login user's roles has one of the three listed ids.
        // It never hides the item, so callers that want it hidden must do that themselves.
        UserEntity entity = AccountSession.getInstance().getLoginUser();
        if (entity != null) {
            List<Role> roles = entity.getRoles();
            if (roles != null && !roles.isEmpty()) {
                for (Role role : roles) {
                    if (role.roleId == 101L || role.roleId == 103L || role.roleId == 104L) {
                        cancelMenuItem.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Chooses between the list and the "no announcements" placeholder by adapter count. Once items
     * exist, it also replaces the network-failure placeholder.
     */
    private void updateEmptyState() {
        if (adapter.getCount() > 0) {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.swipeLayout.setVisibility(View.VISIBLE);
        } else {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.emptyImage.setImageResource(R.drawable.ic_role_empty);
            binding.emptyText.setText("暂无公告");
            binding.swipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitFailed(Bundle bundle) {
        // Closes the screen when base initialisation fails, but only while it is still active.
        if (isActive()) {
            finish();
        }
    }

    @Override
    protected void initViewModel() {
        // Order matters here: initToolbar must run before getSupportActionBar, and viewModel must
        // be set before the observers are registered.
        super.initViewModel();

        viewModel = ViewModelProviders.of(this).get(AnnouncementViewModel.class);

        initFooterAndActions();

        initToolbar();

        // 初始化标题栏
        getSupportActionBar().setTitle("公告");

        // 初始化弹出框
        initPopupWindow();

        // 注册观察者
        viewModel.getTypeData().a(markObserver);
        // These three observers are passed to a() without a lifecycle owner, and onDestroy passes
        // them to b().
        viewModel.getStatisticsData().a(updateObserver);
        viewModel.getDetailData().a(clearObserver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // 订阅系统公告频道
        String channelId = KeyBuilder.build(-1002L, 7);
        // The channel key is built from fixed arguments, and the subscription is made before the
        // adapter and listeners are set up.
        ChannelManager.getInstance().subscribe(channelId);

        // The adapter calls back into this activity for opening details, toggling stars and
        // updating the select-all title.
        adapter = new AnnouncementAdapter(this, this);
        binding.listView.setAdapter(adapter);

        binding.swipeLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does nothing in edit mode, and the spinner is turned off
                // straight away.
                if (!isEditMode) {
                    binding.swipeLayout.setRefreshing(true);
                    refreshAffiches();
                } else {
                    binding.swipeLayout.setRefreshing(false);
                }
            }
        });

        binding.swipeLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreAffiches();
            }
        });

        binding.loadingLayout.setVisibility(View.GONE);
        binding.swipeLayout.setVisibility(View.VISIBLE);
        binding.swipeLayout.setLoadMore(true);
        binding.swipeLayout.setEnabled(true);

        // 实现异步获取数据
        viewModel.getAfficheData().a(this, new Observer<List<BaseAffiche>>() {
            // Each list delivered here is shown at once and is followed by a server request for
            // page 1.
            @Override
            public void onChanged(@Nullable List<BaseAffiche> affiches) {
                showAffiches(affiches);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到布局
        getMenuInflater().inflate(R.menu.menu_sys_announcement, menu);
        // The publish item starts hidden, and updateManagePermission may reveal it.
        cancelMenuItem = menu.findItem(R.id.menu_cancel);
        cancelMenuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_menu);
        // These menu fields must be set before either edit-mode changes or observer callbacks
        // reach them.
        allCheckMenuItem = menu.findItem(R.id.menu_all_check);

        updateManagePermission();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home first leaves edit mode if it is on. Only a press outside edit mode finishes the
            // activity.
            case android.R.id.home:
                if (isEditMode) {
                    updateManagePermission();
                    menuItem.setVisible(true);
                    allCheckMenuItem.setVisible(false);
                    isEditMode = false;
                    adapter.setEditMode(isEditMode);
                    adapter.clearSelection();
                    binding.editBar.setVisibility(View.GONE);
                } else {
                    finish();
                }
                result = true;
                break;

            // Despite its id, menu_cancel opens the screen for publishing an announcement.
            case R.id.menu_cancel:// 发布公告
                Intent intent = new Intent(AnnouncementListActivity.this, ReleaseAnnouncementActivity.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.menu_menu:
                // Opening the popup dims the window to 0.7. API 19 and later use showAsDropDown
                // with a gravity argument, which earlier versions lack.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                    if (Build.VERSION.SDK_INT >= 19) {
                        popupWindow.showAsDropDown(binding.headerBar.menuAnchor, 0, 0, 5);
                    } else {
                        try {
                            // Older versions place the popup at the top right, below the status
                            // bar and the anchor. For example, a 48px status bar and a 112px
                            // anchor give a 160px offset.
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                            int heightOffset = statusBarHeight + binding.headerBar.menuAnchor.getHeight(); //  popupWindow向下偏移的高度

                            popupWindow.showAtLocation(binding.headerBar.menuAnchor, Gravity.TOP | Gravity.RIGHT, 0, heightOffset);

                        } catch (Exception e) {

                        }
                    }
                } else if (popupWindow.isShowing()) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    // 隐藏窗口
                    popupWindow.dismiss();
                }
                result = true;
                break;
            case R.id.menu_all_check:
                // Each tap flips between select-all and clear, and swaps the item's title to name
                // the next action.
                if (isAllSelected) {
                    adapter.selectAll();
                    isAllSelected = false;
                    allCheckMenuItem.setTitle(R.string.cancel_all_select);
                } else {
                    adapter.clearSelection();
                    isAllSelected = true;
                    allCheckMenuItem.setTitle(R.string.all_select);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration check stops the activity from being registered twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The observers are passed to b() before the superclass teardown, and EventBus is
        // unregistered after it.
        viewModel.getTypeData().b(markObserver);
        viewModel.getDetailData().b(clearObserver);
        viewModel.getStatisticsData().b(updateObserver);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like home: it leaves edit mode first, and only a press outside edit mode
        // goes to the default back handling.
        if (isEditMode) {
            updateManagePermission();
            menuItem.setVisible(true);
            allCheckMenuItem.setVisible(false);
            isEditMode = false;
            binding.editBar.setVisibility(View.GONE);
            adapter.setEditMode(isEditMode);
            adapter.clearSelection();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void openAfficheDetail(BaseAffiche affiche) {
        // Passes the announcement id and its read flag to the detail screen, which is started for
        // a result.
        Intent intent = new Intent(AnnouncementListActivity.this, AnnouncementDetailActivity.class);
        Bundle args = new Bundle();
        args.putString("NOTICE_DETAIL_ID", affiche.id);
        args.putBoolean("EXTRA_NOTICE_READ_FLAG", affiche.haveRead);
        intent.putExtras(args);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void toggleAfficheFlag(BaseAffiche affiche) {
        // The new type is the reverse of the current star state: 0 unmarks a starred item and 1
        // marks an unstarred one. The request is sent as a one-element id list.
        int type;
        if (affiche.isFavorite) {
            type = 0;
        } else {
            type = 1;
        }
        List<String> ids = new ArrayList<>();
        ids.add(affiche.id);
        changeAfficheType(ids, type);
    }

    @Override
    public void updateSelectAllTitle() {
        // Counts as all selected only when the list is non-empty and every item is selected. For
        // example, 3 items with 2 selected gives false, so the title reads select-all and
        // isAllSelected becomes true. An empty list never counts as all selected.
        List<BaseAffiche> affiches = adapter.getAffiches();
        boolean allSelected = false;
        if (affiches != null && !affiches.isEmpty()) {
            allSelected = true;
            for (BaseAffiche affiche : affiches) {
                allSelected = allSelected & affiche.selected;
            }
        }
        if (allSelected) {
            allCheckMenuItem.setTitle(R.string.cancel_all_select);
            isAllSelected = false;
        } else {
            allCheckMenuItem.setTitle(R.string.all_select);
            isAllSelected = true;
        }
    }
}
