/*
 * Shows a child's wrong-answer items one page at a time in a paged view, starting from the item
 * the repository holds as current. It asks WrongTopicRepository for items on both sides of that
 * item, using its modifiedOn time as the anchor. Replies arrive as WrongTopicEvent on the main
 * thread and are merged into wrongList before being copied into the adapter. Swiping past either
 * end requests more items. A toolbar label opens a subject filter popup that resets the list, and
 * the delete button removes the shown item after confirmation. The loading, leftLoaded and
 * rightLoaded flags, with currentInfo and currentIndex, are shared by the slide handlers, the
 * popup and the event handler.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.WrongTopicRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongSubjectInfo;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.ChooseAdapter;
import com.fenvilin.letalk.ui.adapter.WrongDetailAdapter;
import com.fenvilin.letalk.ui.widget.VpRecycleView;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnSlideTouchListener so the pager reports swipes at a page index; the two callbacks
 * below turn swipes on the first or last page into paging requests.
 */
public class WrongTopicDetailActivity extends BaseActivity implements VpRecycleView.OnSlideTouchListener {
    private Toolbar toolbar;
    private VpRecycleView vpRecycleView;
    /**
     * Item on the shown page. Its modifiedOn is the anchor for paging requests, and its wrongId is
     * used to find the page again after a reload. It is null after a subject change until the next
     * reply, or when the list becomes empty.
     */
    private WrongListInfo currentInfo;
    private WrongDetailAdapter adapter;
    private TextView rightText;
    private MenuItem editMenuItem;
    private LeTalkEmptyView emptyView;

    /**
     * Loaded items in display order. Left replies are prepended and right replies appended, then
     * the whole list is copied into the adapter.
     */
    private List<WrongListInfo> wrongList = new ArrayList<>();
    /**
     * Set only by the slide handlers and cleared by every list or error event, so a second swipe
     * cannot send a duplicate request while one is pending.
     */
    private boolean loading = false;
    /**
     * These two flags delay filling the adapter until both initial requests have answered. Nothing
     * here resets them to false, so after that first pair every later reply refills the adapter at
     * once.
     */
    private boolean leftLoaded = false;
    private boolean rightLoaded = false;
    /**
     * wrongChildId goes to every repository call. Left requests pass firstItemUpdateTime and the
     * anchor as their two time arguments. Right requests pass the anchor and chooseEndTime.
     * chooseStartTime is the anchor used after a subject change.
     */
    private long wrongChildId, firstItemUpdateTime, chooseStartTime, chooseEndTime;
    private int subjectId;
    private String subjectName;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    private ChooseAdapter subjectAdapter;
    /**
     * Starts at -1 rather than the incoming subjectId, so the first popup choice reloads even if
     * it matches the subject passed in the intent (unless that id is itself -1).
     */
    private int lastSubjectId = -1;
    private int currentIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wrong_detail_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("WrongTopicDetailActivity", "onCreate");
        // Registering before initData sends the first requests means the event handler is already
        // in place when their replies are posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Keeps the activity open when a touch lands outside its window.
        this.setFinishOnTouchOutside(false);
        setupToolbar();
        setToolbarTitle(getString(R.string.common_wrong_topic_title), false);
        // Order matters: initData uses the pager and empty view found by initViews, and
        // initPopupWindow reads wrongChildId and subjectId set by initData.
        initViews();
        initData();
        initPopupWindow();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        vpRecycleView = (VpRecycleView) findViewById(R.id.vp_recy);
        vpRecycleView.setOnPagerChangeListener(new VpRecycleView.OnPagerChangeListener() {
            @Override
            public void onPageChanged(int position) {
                // Ignores positions outside the adapter's list, for example while the adapter has
                // been cleared.
                List<WrongListInfo> infos = adapter.getItems();
                if (infos == null || infos.size() <= position || position < 0) {
                    return;
                }
                currentInfo = infos.get(position);
                currentIndex = position;
                Debugger.d("WrongTopicDetailActivity",
                        "setOnPagerChangeListener:" + adapter.getItems().size() + ":mCurrentIndex:" + currentIndex);
            }
        });
        vpRecycleView.setSlideTouchListener(this);
        // Opens the delete confirmation for the item on the current page.
        findViewById(R.id.delete_wrong_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.d("WrongTopicDetailActivity", "wrong delete dialog show");
                Debugger.d("WrongTopicDetailActivity", "setOnClickListener:" + adapter.getItems().size());
                showDeleteDialog();
            }
        });
        //第一次进入错误列表，显示引导提示
        SystemConfig.getInstance().init(this);
        SystemConfig.SystemConfigKey key = SystemConfig.SystemConfigKey.WRONG_GUIDE;
        String guide = SystemConfig.getInstance().getConfigString(key);
        // The guide appears until its dismiss listener has stored "first", so it shows once and
        // then stops after the first dismissal.
        if (!"first".equals(guide)) {
            showGuideDialog();
        }
        //没有数据的展示
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        emptyView.setTitleColor(ContextCompat.getColor(this, R.color.color_999999));
    }

    /**
     * 显示引导提示框
     */
    private void showGuideDialog() {
        // Builds a transparent, full-width dialog. The width comes from the default display and is
        // applied after show(), then the guide layout is set as the content. Tapping anywhere on
        // the guide closes it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.guide_dialog_layout, null);
        FrameLayout guideLayout = (FrameLayout) view.findViewById(R.id.wrong_guide_layout);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cancel, outside touch and the guide tap all end in dismiss, so the seen flag is saved on
        // each of these paths.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //保存进入页面的配置信息
                SystemConfig.getInstance().init(WrongTopicDetailActivity.this);
                SystemConfig.getInstance().setConfigString(SystemConfig.SystemConfigKey.WRONG_GUIDE, "first");
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);//修改默认的背景色
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        dialog.show();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.setContentView(view);
    }

    /**
     * 初始化popupWindow
     */
    private void initPopupWindow() {
        // The popup fills its anchor area and is focusable. The transparent background is set so
        // outside touches and the back key can dismiss it on older platform versions.
        View popupView = View.inflate(this, R.layout.popup_wrongtopic_choose_layout, null);
        ListView subjectListView = (ListView) popupView.findViewById(R.id.choose_list);
        FrameLayout popLayout = (FrameLayout) popupView.findViewById(R.id.pop_layout);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The popup's root frame acts as the outer area; a tap there closes the popup without
        // changing the subject.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Created once with no items; showSubjectPopup fills it each time the popup opens.
        if (subjectAdapter == null) {
            subjectAdapter = new ChooseAdapter(WrongTopicDetailActivity.this);
        }
        subjectListView.setAdapter(subjectAdapter);
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item does nothing, not even closing the popup. A non-null item that is
                // not a WrongSubjectInfo only closes it.
                Object object = subjectAdapter.getItem(position);
                if (object != null) {
                    if (object instanceof WrongSubjectInfo) {
                        Debugger.d("WrongTopicDetailActivity", "click choose child subject");
                        WrongSubjectInfo info = (WrongSubjectInfo) object;
                        subjectName = info.subjectName;
                        subjectId = info.subjectId;
                        String subjectAll = getString(R.string.common_all);
                        // An empty subject name shows the "all" label.
                        rightText.setText(!TextUtils.isEmpty(subjectName) ? subjectName : subjectAll);
                        subjectAdapter.select(position, 1);
                        // Only a changed subject reloads. Clearing everything and nulling
                        // currentInfo means the next reply finds no current item, so index stays 0
                        // and the first loaded item becomes current. Only the right side is
                        // requested, anchored at chooseStartTime.
                        if (lastSubjectId != subjectId) {
                            adapter.clear();
                            wrongList.clear();
                            currentInfo = null;
                            currentIndex = 0;
                            Debugger.d("WrongTopicDetailActivity", "mAdaptersa:" + adapter.getItems().size());
                            loadRightData(chooseStartTime);
                        }
                        // Recorded even when unchanged, so choosing the same subject again does
                        // not reload.
                        lastSubjectId = subjectId;
                    }

                    popupWindow.dismiss();
                }
            }
        });
        // Preselects the row for the incoming subject. The rows come from the same cached subject
        // list, so the index matches.
        int selectIndex = findSelectedSubjectIndex();
        subjectAdapter.select(selectIndex, 1);
    }

    /**
     * 查找学科科目选中的索引
     */
    private int findSelectedSubjectIndex() {
        int selectIndex = 0;
        WrongFilterResponse response = WrongTopicRepository.getInstance().getCachedChildCourse(wrongChildId);
        if (response == null || response.getSubjects() == null || response.getSubjects().size() == 0) {
            return selectIndex;
        }
        List<WrongSubjectInfo> subjectList = response.getSubjects();
        for (int i = 0; i < subjectList.size(); i++) {
            WrongSubjectInfo subjectInfo = subjectList.get(i);
            if (subjectInfo.subjectId == subjectId) {
                selectIndex = i;
                break;
            }
        }
        return selectIndex;
    }

    /**
     * 更新空状态
     */
    private void updateEmptyState() {
        // On empty, it hides the content and also clears wrongList, so later replies are merged
        // into a fresh list instead of stale items.
        if (adapter == null || adapter.getItems().size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_wrong_top_tic);
            wrongList.clear();
        } else {
            emptyView.hide();
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSlideRight(int loadIndex) {
        // Acts only when the first page is swiped toward the start, no request is pending and an
        // item is shown. It asks for the items before the current one, anchored on its modifiedOn.
        if (loadIndex == 0 && !loading && currentInfo != null) {
            Debugger.d("WrongTopicDetailActivity", "left slid to load first data");
            loading = true;
            emptyView.showLoading();
            loadLeftData(currentInfo.getInfo().modifiedOn);
        }
    }

    @Override
    public void onSlideLeft(int loadIndex) {
        // Mirror of onSlideRight for the last page: it asks for the items after the current one.
        if ((loadIndex == adapter.getItems().size() - 1) && !loading && currentInfo != null) {
            Debugger.d("WrongTopicDetailActivity", "right slid to load last data");
            emptyView.showLoading();
            loading = true;
            loadRightData(currentInfo.getInfo().modifiedOn);
        }
    }

    /**
     * The starting item comes from the repository, not the bundle. The bundle supplies the child,
     * subject and time bounds, and missing keys read as 0 or null. Both first requests share the
     * current item's anchor and leave loading false, so an empty reply to them shows no toast.
     */
    private void initData() {
        Debugger.d("WrongTopicDetailActivity", "initData");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                currentInfo = WrongTopicRepository.getInstance().getCurrentWrongInfo();
                wrongChildId = bundle.getLong("KEY_WRONG_CHILD");
                firstItemUpdateTime = bundle.getLong("KEY_WRONG_FIRST_ITEM_UPDATE_TIME");
                subjectId = bundle.getInt("KEY_WRONG_SUBJECT_ID");
                subjectName = bundle.getString("KEY_WRONG_SUBJECT_NAME");
                chooseStartTime = bundle.getLong("KEY_WRONG_CHOOSE_START_TIME");
                chooseEndTime = bundle.getLong("KEY_WRONG_CHOOSE_END_TIME");
                wrongList.add(currentInfo);
            }
        }
        if (adapter == null) {
            adapter = new WrongDetailAdapter(this, wrongChildId);
        }
        vpRecycleView.setAdapter(adapter);
        emptyView.showLoading();
        loadLeftData(currentInfo.getInfo().modifiedOn);
        loadRightData(currentInfo.getInfo().modifiedOn);
    }

    /**
     * The direction tag "1" is read back by the event handler as event.getMessage() to prepend the
     * results.
     */
    private void loadLeftData(long recordId) {
        Debugger.d("WrongTopicDetailActivity", "slipLeftGetData");
        WrongTopicRepository.getInstance().requestWrongTopicList(wrongChildId, subjectId, firstItemUpdateTime, recordId, "1");
    }

    /**
     * Tag "2" makes the event handler append the results.
     */
    private void loadRightData(long recordId) {
        Debugger.d("WrongTopicDetailActivity", "slipRightGetData");
        WrongTopicRepository.getInstance().requestWrongTopicList(wrongChildId, subjectId, recordId, chooseEndTime, "2");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilds the menu. The toolbar label is the action view's text, and tapping it opens the
        // popup only when a cached subject list exists for this child.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_drawable_and_text, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        rightText = (TextView) editMenuItem.getActionView().findViewById(R.id.right_text_and_ic);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WrongFilterResponse response = WrongTopicRepository.getInstance().getCachedChildCourse(wrongChildId);
                if (response != null) {
                    List<WrongSubjectInfo> subjects = response.getSubjects();
                    showSubjectPopup(subjects);
                }
            }
        });
        setDefaultSubjectText(rightText);
        return true;
    }

    /**
     * 设置默认的科目
     */
    private void setDefaultSubjectText(TextView textView) {
        WrongFilterResponse response = WrongTopicRepository.getInstance().getCachedChildCourse(wrongChildId);
        if (response != null && response.getSubjects() != null && response.getSubjects().size() > 0) {
            for (WrongSubjectInfo child : response.getSubjects()) {
                if (child.subjectId == subjectId) {
                    if (TextUtils.isEmpty(child.subjectName)) {
                        textView.setText(getString(R.string.common_all));
                    } else {
                        textView.setText(child.subjectName);
                    }
                    return;
                }
            }
            textView.setText(getString(R.string.common_all));
        } else {
            textView.setText(getString(R.string.common_all));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are consumed with no action.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * EventBus runs onEventMainThread handlers on the main thread, so views can be updated
     * directly. Any event hides the loading view.
     */
    public void onEventMainThread(WrongTopicEvent event) {
        if (event != null) {
            emptyView.hide();
            switch (event.action) {
                case EVENT_GET_WRONG_LIST_DATA: {
                    List<WrongListInfo> wrongListInfoList = event.getWrongList();
                    String direction = event.getMessage();
                    // An empty left reply to a swipe shows the "already first" toast and leaves
                    // the list unchanged. An empty reply to the initial request, where loading is
                    // false, falls through to the merge.
                    if ("1".equals(direction)) {
                        leftLoaded = true;
                        if (wrongListInfoList.size() == 0 && loading) {
                            loading = false;
                            String hint = getString(R.string.common_current_first);
                            ToastUtils.makeText(this, hint, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else if ("2".equals(direction)) {
                        // Same rule for the right side with the "already last" toast. Here
                        // rightLoaded is set only after the empty check passes.
                        if (wrongListInfoList.size() == 0 && loading) {
                            loading = false;
                            String hint = getString(R.string.common_current_last);
                            ToastUtils.makeText(this, hint, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        rightLoaded = true;
                    }
                    if (wrongListInfoList != null && wrongListInfoList.size() > 0) {
                        if ("1".equals(direction)) {
                            leftLoaded = true;
                            wrongList.addAll(0, wrongListInfoList);
                        } else if ("2".equals(direction)) {
                            rightLoaded = true;
                            wrongList.addAll(wrongListInfoList);
                        }
                    }
                    // Example: wrongList starts as [C], a left reply [A,B] makes [A,B,C], and a
                    // right reply [D] makes [A,B,C,D]. The adapter is refilled, C is found by
                    // wrongId at index 2, and the pager moves there. If C is not found, the index
                    // stays 0.
                    if (rightLoaded && leftLoaded) {
                        if (wrongList.size() > 0) {
                            adapter.clear();
                            adapter.addItems(wrongList);
                        }
                        List<WrongListInfo> infos = adapter.getItems();
                        int index = 0;
                        if (infos.size() > 0) {
                            for (int i = 0; i < infos.size(); i++) {
                                if (currentInfo != null && infos.get(i).getInfo().wrongId.equals(currentInfo.getInfo().wrongId)) {
                                    index = i;
                                    break;
                                }
                            }
                            //找不到当前错题时选中第一项
                            if (index == 0) {
                                currentInfo = infos.get(0);
                            }
                        }
                        currentIndex = index;
                        vpRecycleView.setOnPagerPosition(index);
                        updateEmptyState();
                    }
                    // Cleared after every list reply, including one that waits for the other side.
                    loading = false;
                    break;
                }
                case EVENT_ERRORT: {
                    // Clearing the flag lets the user retry by swiping again after a failed
                    // request.
                    loading = false;
                    break;
                }
                // If the last page was shown, the index steps back by the number deleted. For
                // example, 5 items with index 4 and one deletion give 3, the new last page.
                // Otherwise the same index now shows the following item. It is clamped at 0, and
                // an empty result nulls currentInfo so swipes are ignored.
                case EVENT_WRONG_DELETE: {
                    List<WrongListInfo> deleteDatas = event.getWrongList();
                    int selectIndex = currentIndex;
                    List<WrongListInfo> currentDatas = adapter.getItems();
                    Debugger.d("WrongTopicDetailActivity", "wrong detail delete before data count:"
                            + currentDatas.size() + ";deleteDatas count:" + deleteDatas.size());
                    if (currentIndex == currentDatas.size() - 1) {
                        selectIndex = selectIndex - deleteDatas.size();
                    }
                    if (selectIndex < 0) {
                        selectIndex = 0;
                    }
                    currentIndex = selectIndex;
                    adapter.removeItems(deleteDatas);
                    // wrongList is kept in step with the adapter so the next merge does not bring
                    // deleted items back.
                    wrongList.removeAll(deleteDatas);

                    Debugger.d("WrongTopicDetailActivity", "wrong detail delete after data count:"
                            + adapter.getItems().size() + ":selectIndex:" + selectIndex);
                    if (adapter.getItems().size() > 0) {
                        currentInfo = adapter.getItems().get(selectIndex);
                        vpRecycleView.setOnPagerPosition(selectIndex);
                    } else {
                        currentInfo = null;
                    }
                    updateEmptyState();
                    break;
                }
                case EVENT_WRONG_DELETE_FAIL: {
                    // A failed delete leaves the list and the current page as they were and only
                    // shows a toast.
                    Debugger.d("WrongTopicDetailActivity", "delete wrong top tic fail");
                    String tipError = getString(R.string.common_delete_fail_point);
                    ToastUtils.makeText(this, tipError, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        // Confirming closes the dialog first, then either shows a no-network toast or sends a
        // one-item delete list for currentInfo. The delete events in the handler above then update
        // the pages.
        final DialogBuilder dialog = new DialogBuilder(WrongTopicDetailActivity.this, R.style.LeTalk_Dialog);
        dialog.withTitle(null).withMessage(getString(R.string.common_confirm_delete)).withMessageColor(R.color.color_ff5a5a5a).withBackgroundColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein).withCancelable(true);
        dialog.withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.common_confirm)).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!NetworkUtils.isNetworkAvailable(WrongTopicDetailActivity.this)) {
                    String hint = getString(R.string.network_unavailable);
                    ToastUtils.makeText(WrongTopicDetailActivity.this, hint, Toast.LENGTH_SHORT).show();
                } else {
                    List<WrongListInfo> deleteDatas = new ArrayList<>();
                    deleteDatas.add(currentInfo);
                    WrongTopicRepository.getInstance().deleteWrongTopics(wrongChildId, deleteDatas);
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示科目选择弹框
     */
    public void showSubjectPopup(final Object data) {
        if (data != null && data instanceof List && ((List) data).size() > 0) {
            List<Object> temp = new ArrayList<>();
            temp.addAll((List<Object>) data);
            if (subjectAdapter != null) {
                subjectAdapter.setItems(temp);
            }
        }
        // An open popup is closed first so it can be shown again at the recomputed position.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (popupWindow != null) {
            // On API 24 and up the popup is placed just below the toolbar. Its height is limited
            // to the screen below it, for example 1920 − 72 − 168 = 1680 for a toolbar at y 72 and
            // 168 px high. Once set, later calls keep that height unless it reaches the screen
            // height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                toolbar.getLocationOnScreen(location);
                final int windowHeight = popupWindow.getHeight();
                //popup高度为-1（全屏）或不小于屏幕高度时，重新计算高度
                if (windowHeight == -1 || DensityUtils.getScreenHeight(this) <= windowHeight) {
                    popupWindow.setHeight(DensityUtils.getScreenHeight(this) - location[1] - toolbar.getHeight());
                }
                popupWindow.showAtLocation(toolbar, Gravity.NO_GRAVITY, location[0], location[1] + toolbar.getHeight());
                popupWindow.update();
            } else {
                if (popupWindow != null) {
                    // Older versions anchor the popup directly under the toolbar with no offset.
                    popupWindow.showAsDropDown(toolbar, 0, 0);
                    popupWindow.update();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event callbacks to this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
