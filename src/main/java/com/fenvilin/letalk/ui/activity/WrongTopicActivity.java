/*
 * Shows the wrong-answer items (错题) of a bound child, with child, subject and time filters,
 * pull-to-refresh, paging and batch deletion. On create it registers on the EventBus, builds the
 * views and the filter popup, then fetches the bound children through HttpManager2 on an io
 * thread; on the main thread it picks the first child and asks WrongTopicRepository for that
 * child's filter options and item list. The repository answers with WrongTopicEvent posts, handled
 * in onEventMainThread, which fill the adapter, cache filter responses per student id and update
 * the empty state and the delete bar. The chosen filter is kept in currentChild, currentSubject
 * and currentTime, and most list requests are rebuilt from these, with -1 for an unset filter.
 * Flags such as isRefreshRequest and isEmptyRefresh are set before a request and read when its
 * event arrives.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.WrongTopicRepository;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongSubjectInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongTimeInfo;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.ChooseAdapter;
import com.fenvilin.letalk.ui.adapter.WrongListAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.entity.ChildInfo;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.effects.DialogAnimation;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题
 */
public class WrongTopicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the filter bar and the list. It is shown or hidden opposite bindChildView, depending
     * on whether the child list request found any children.
     */
    private LinearLayout contentLayout;
    private View bindChildView;
    private TextView childText;
    private TextView subjectText;
    private TextView timeText;
    private View lineView;

    /**
     * One popup serves all three filters. Each time it opens, showChooseList swaps chooseAdapter's
     * items for the list of the filter that was tapped.
     */
    private PopupWindow popupWindow;
    private ListView chooseList;

    private ChooseAdapter chooseAdapter;
    /**
     * Only appended to in this class, by addChildren. Its first entry becomes the default child.
     */
    private List<ChildInfo> childList = new ArrayList<>();
    /**
     * Filter response (subjects and years) cached per student id from EVENT_GET_ALL_CHOOSE. The
     * subject and time buttons and updateEmptyState read it for currentChild.
     */
    private LongSparseArray<WrongFilterResponse> childSubjectMap = new LongSparseArray<>();
    /**
     * A null subject or time means "all". Requests send -1 in its place, so a subject id of -1 or
     * start and end times of -1 mean no limit.
     */
    private ChildInfo currentChild;
    private WrongSubjectInfo currentSubject;
    private WrongTimeInfo currentTime;

    private SwipeRefreshLoadLayout refreshLayout;
    private SwipeRefreshLoadLayout emptyRefreshLayout;
    private ListView contentList;
    private WrongListAdapter wrongListAdapter;
    private View footerView;
    private TextView footerText;
    private SpinKitView footerProgress;
    /**
     * Set to true just before a pull-to-refresh request and passed to the adapter's setItems when
     * the list event arrives. The list and error events reset it to false.
     */
    private boolean isRefreshRequest = false;
    /**
     * Picks the empty-page message. It is true until the first updateEmptyState and is set back to
     * true whenever a child is picked in the popup.
     */
    private boolean isFirstLoad = true;
    private SpinKitView progressView;//progress loading

    /**
     * In edit mode a tap on an item toggles its chosen mark instead of opening it, and the delete
     * bar is shown.
     */
    private boolean isEditMode = false;
    private LeTalkEmptyView emptyView;
    private boolean isAllChosen = false;//是否全选状态
    /**
     * Assigned only in onCreateOptionsMenu, so it can still be null when early callbacks run.
     * Several callers check for that.
     */
    private MenuItem editMenuItem;
    private RelativeLayout deleteLayout;
    private TextView chooseAllText;
    private TextView deleteText;
    private TextView emptyChooseText;
    /**
     * Tells the list and error handlers which refresh spinner to stop: the one over the empty
     * view, or the one over the list.
     */
    private boolean isEmptyRefresh = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wroing_toptic_layout;
    }

    /**
     * Order matters here. The views must exist before loadChildList, because its observer writes
     * to them. The isRegistered check keeps a second register call from failing if this method
     * runs again on the same instance.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("WrongTopicActivity", "onCreate");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //init
        setupToolbar();
        setToolbarTitle(getString(R.string.common_wrong_topic_title), false);
        initViews();
        initPopup();
        //请求接口获取 孩子列表信息
        loadChildList();
    }

    /**
     * 加载绑定的孩子列表信息
     */
    private void loadChildList() {
        // Runs on the main thread because of observeOn below. Only onNext does work; a completion
        // without items leaves the screen as requestChildList already set it.
        Observer<Object> childObserver = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object childInfos) {
                addChildren((List<ChildInfo>) childInfos);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // Switches from the bind prompt to the content, takes the first child as current, then
            // requests that child's filter options and an unfiltered list (subject -1, times -1,
            // empty string). applyChildState runs last so filters and the edit item are hidden for
            // a child whose getSchool() is false.
            private void addChildren(List<ChildInfo> chileren) {
                childList.addAll(chileren);
                if (childList.size() > 0) {
                    if (editMenuItem != null) {
                        editMenuItem.setVisible(true);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    bindChildView.setVisibility(View.GONE);
                    emptyView.hideLoading();
                    currentChild = childList.get(0);
                    childText.setText(currentChild.getStudentName());
                    //TODO 默认选择第一个孩子
                    WrongTopicRepository.getInstance().requestChildCourseList(childList.get(0));
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(), -1, -1L, -1L, "");
                    applyChildState(currentChild);
                }
            }
        };

        // subscribe runs on an io thread via subscribeOn. requestChildList finishes the stream
        // from its HTTP callback with either onNext or onComplete, never onError.
        Observable.create(new ObservableOnSubscribe<List<ChildInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChildInfo>> e) {
                Debugger.d("WrongTopicActivity", "get getChildList start");
                requestChildList(e);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(childObserver);
    }

    /**
     * Posts the request and turns each outcome into a stream signal. Empty JSON, a response
     * without text (onResponse) and any thrown exception all end in onComplete with no items. A
     * non-empty parsed list is emitted with onNext, and an empty parsed list also shows the
     * bind-child prompt.
     */
    private void requestChildList(final ObservableEmitter<List<ChildInfo>> e) {
        try {
            HttpManager2.getInstance().requestJson("https://api.service.example/api/w/invoke.htm",
                                                   IMLoginManager.getInstance().getToken(),
                                                   "wrongtopic",
                                                   "findNowChildList",
                                                   null,
                                                   new HttpManager2.KeyedItem(16407L, null),
                                                   new HttpManager2.SimpleCallback() {
                                                       @Override
                                                       public void onResponseText(HttpManager2.KeyedItem request, String json) {
                                                           if (TextUtils.isEmpty(json)) {
                                                               Debugger.d("WrongTopicActivity", "get getChildList fail json is null");
                                                               e.onComplete();
                                                           } else {
                                                               // The anonymous TypeToken subclass keeps the
                                                               // List<ChildInfo> element type at runtime. Without
                                                               // it, Gson would parse the array elements as generic
                                                               // maps.
                                                               List<ChildInfo> childInfos = new Gson().fromJson(json,
                                                                                                                new TypeToken<List<ChildInfo>>() {
                                                                                                                }.getType());
                                                               if (childInfos != null && childInfos.size() > 0) {
                                                                   Debugger.d("WrongTopicActivity", "get getChildList Success");
                                                                   e.onNext(childInfos);
                                                               } else {
                                                                   // No bound children: the edit action and content are
                                                                   // hidden and the prompt to bind a child is shown
                                                                   // instead.
                                                                   editMenuItem.setVisible(false);
                                                                   contentLayout.setVisibility(View.GONE);
                                                                   bindChildView.setVisibility(View.VISIBLE);
                                                                   e.onComplete();
                                                                   Debugger.d("WrongTopicActivity", "get getChildList fail");
                                                               }

                                                           }
                                                       }

                                                       @Override
                                                       public void onResponse(HttpManager2.KeyedItem request) {
                                                           e.onComplete();
                                                           Debugger.d("WrongTopicActivity", "get getChildList onFailure");
                                                       }
                                                   });
        } catch (Exception e1) {
            e.onComplete();
            Debugger.d("WrongTopicActivity", "get getChildList fail e:" + e1.getMessage());
        }
    }


    /**
     * Looks up the views and starts with the content visible and the bind prompt hidden until the
     * child list answers. The three filter headers share this activity's onClick.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.wrong_content_layout);
        lineView = findViewById(R.id.view_line);
        FrameLayout childLayout = (FrameLayout) findViewById(R.id.choose_child_layout);
        FrameLayout subjectLayout = (FrameLayout) findViewById(R.id.choose_subject_layout);
        FrameLayout timeLayout = (FrameLayout) findViewById(R.id.choose_time_layout);
        childText = (TextView) findViewById(R.id.choose_child_text);
        subjectText = (TextView) findViewById(R.id.choose_child_course);
        timeText = (TextView) findViewById(R.id.choose_child_time);
        bindChildView = findViewById(R.id.in_bind_child);
        bindChildView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Does nothing unless IMProxy has a login service. Otherwise it opens the bind flow with
        // argument 2 and closes this screen.
        findViewById(R.id.btn_bind_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IMProxy.getInstance().getLoginService() != null) {
                    //去绑定
                    ChatUiHelper.goToRelatedBind(WrongTopicActivity.this,2);
                    finish();
                }
            }
        });
        initListView();//初始化列表
        progressView = (SpinKitView) findViewById(R.id.fl_progress);
        progressView.setVisibility(View.GONE);

        initEmptyView();
        initDeleteViews();
        childLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    /**
     * Both childDeleteText and deleteText are looked up by R.id.delete_text, so they are the same
     * view. The listener set on one handles clicks on the delete text.
     */
    private void initDeleteViews() {
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        TextView childDeleteText = (TextView) findViewById(R.id.delete_text);
        chooseAllText = (TextView) findViewById(R.id.choose_all_text);
        deleteText = (TextView) findViewById(R.id.delete_text);
        childDeleteText.setOnClickListener(this);
        chooseAllText.setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);
        contentList = (ListView) findViewById(R.id.content_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the child list has arrived there is nothing to refresh, so the spinner is
                // stopped at once.
                if (currentChild == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(WrongTopicActivity.this)) {
                    // Marks the coming list event as a refresh. It also asks for the course list
                    // again, so the subject and time options are refreshed with the items.
                    isRefreshRequest = true;
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(),
                                                                             currentSubject == null ? -1 : currentSubject.subjectId,
                                                                             currentTime == null ? -1 : currentTime.startTime,
                                                                             currentTime == null ? -1 : currentTime.endTime,
                                                                             "");
                    WrongTopicRepository.getInstance().requestChildCourseList(currentChild);
                } else {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(WrongTopicActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                              .show();
                }

            }
        });
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(WrongTopicActivity.this)) {
                    Debugger.d("WrongTopicActivity",
                               "load more start :" + currentChild + ";subject;" + currentSubject + ":timeIfo:"
                                       + currentTime);
                    // Paging is keyed on time. The last adapter item's modifiedOn is sent in the
                    // start-time slot, while the subject and end time keep the current filter. For
                    // example, a last item with modifiedOn 5000 under subject 3 and no time filter
                    // gives requestWrongTopicList(id, 3, 5000, -1, "").
                    long lastItemTime = -1;
                    if (wrongListAdapter != null) {
                        WrongListInfo wrongListInfo = (WrongListInfo) wrongListAdapter.getItem(wrongListAdapter.getCount() - 1);
                        lastItemTime = wrongListInfo.getInfo().modifiedOn;
                    }
                    Debugger.d("WrongTopicActivity", "load more start param startTime :" + lastItemTime);
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(),
                                                                             currentSubject == null ? -1 : currentSubject.subjectId,
                                                                             lastItemTime,
                                                                             currentTime == null ? -1 : currentTime.endTime,
                                                                             "");
                } else {
                    // Offline: the footer is shown with the network message and without its
                    // progress spinner.
                    refreshLayout.setLoadMore(false);
                    footerText.setText(getString(R.string.network_unavailable));
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles the chosen mark. Otherwise the item is stored in
                // the repository and checkWrongDeleted is called; its answer comes back as
                // EVENT_WRONG_IS_DELETE, which either drops the item or opens the detail screen.
                WrongListInfo wrongInfo = (WrongListInfo) wrongListAdapter.getItem(position);
                if (wrongInfo != null) {
                    if (isEditMode) {//编辑模式
                        wrongListAdapter.toggleChosen(wrongInfo);
                    } else {//普通模式
                        if (!NetworkUtils.isNetworkAvailable(WrongTopicActivity.this)) {
                            ToastUtils.makeText(WrongTopicActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                                      .show();
                        } else {
                            WrongTopicRepository.getInstance().setCurrentWrongInfo(wrongInfo);
                            WrongTopicRepository.getInstance().checkWrongDeleted(wrongInfo, currentChild.getStudentId());
                        }
                    }
                }
            }
        });

        refreshLayout.setLoadMore(true);
        // The footer is added before setAdapter, which ListView on older Android versions
        // requires. It stays hidden until a page result or a load-more failure shows it.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        contentList.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.tv_loading);
        footerProgress = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        if (wrongListAdapter == null) {
            wrongListAdapter = new WrongListAdapter(this);
        }
        contentList.setAdapter(wrongListAdapter);
    }

    /**
     * 是否展示班级 科目以及时间筛选功能
     */
    private void applyChildState(ChildInfo child) {
        if (child == null) {
            Debugger.d("WrongTopicActivity", "setNonStudentOfChild child info is null");
            return;
        }
        boolean hasSchool = child.getSchool();
        if (!hasSchool) {
            subjectText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if (editMenuItem != null) {
                editMenuItem.setVisible(false);
            }
            deleteLayout.setVisibility(View.GONE);
        } else {
            subjectText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            if (editMenuItem != null) {
                editMenuItem.setVisible(true);
            }
            if (isEditMode) {
                deleteLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 初始化空数据View
     */
    private void initEmptyView() {
        // The empty view has its own swipe layout. Its refresh sends the same requests as the
        // list's refresh but also sets isEmptyRefresh, so the result handler stops this spinner
        // and not the list's.
        emptyRefreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_empty_view);
        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(WrongTopicActivity.this)) {
                    isEmptyRefresh = true;
                    isRefreshRequest = true;
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(),
                                                                             currentSubject == null ? -1 : currentSubject.subjectId,
                                                                             currentTime == null ? -1 : currentTime.startTime,
                                                                             currentTime == null ? -1 : currentTime.endTime,
                                                                             "");
                    WrongTopicRepository.getInstance().requestChildCourseList(currentChild);
                } else {
                    emptyRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(WrongTopicActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                              .show();
                }
            }
        });
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        emptyView.hideLoading();
        emptyView.setTitleColor(ContextCompat.getColor(this, R.color.color_999999));
    }

    /**
     * 配置空数据页面显示
     */
    private void updateEmptyState() {
        if (wrongListAdapter == null || wrongListAdapter.getCount() == 0) {
            WrongFilterResponse wrongFilterResponse = childSubjectMap.get(currentChild.getStudentId());
            //当前孩子没有班级id 那么该状态页面显示 您的孩子没有使用错题本查询功能 其他情况多为 您孩子还没有上传错题
            if (currentChild != null && !currentChild.getSchool()) {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.common_you_child_no_use_wrong_top_tic);
            } else if (!isFirstLoad && wrongFilterResponse != null && wrongFilterResponse.getSubjects().size() > 1) {//触发过筛选功能之后 则显示XXX下暂无错题
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_wrong_top_tic);
            } else {
                emptyView.showEmpty(R.drawable.ic_empty_content,
                            String.format(getString(R.string.empty_no_upload_wrong_top_tic_point), currentChild.getStudentName()));
            }
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            isEditMode = false;
            editMenuItem.setTitle(getString(R.string.common_edit));
            wrongListAdapter.setChoiceMode(isEditMode);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyRefreshLayout.setVisibility(View.GONE);
            emptyView.hide();
        }
        // Cleared on every call, so only the first result after creation or after picking a child
        // falls through to the "not uploaded" message by this flag.
        isFirstLoad = false;
    }

    /**
     * popwindow初始化
     */
    private void initPopup() {
        // The popup is full-size and focusable, with a transparent background drawable so outside
        // taps dismiss it. Its dismiss listener puts back the down arrow on whichever filter
        // header was marked selected when it opened.
        View view = View.inflate(this, R.layout.popup_wrongtopic_choose_layout, null);
        chooseList = (ListView) view.findViewById(R.id.choose_list);
        FrameLayout popLayout = (FrameLayout) view.findViewById(R.id.pop_layout);
        emptyChooseText = (TextView) view.findViewById(R.id.empty_choose_item);

        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (childText.isSelected()) {
                    childText.setSelected(false);
                    StringUtils.setDrawableIcon(childText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down,
                                                false,
                                                false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                }
                if (subjectText.isSelected()) {
                    subjectText.setSelected(false);
                    StringUtils.setDrawableIcon(subjectText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down, false, false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                }
                if (timeText.isSelected()) {
                    timeText.setSelected(false);
                    StringUtils.setDrawableIcon(timeText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down, false, false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                }
            }
        });
        // A tap on the popup's background or on its "no options" text closes it.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        emptyChooseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        if (chooseAdapter == null) {
            chooseAdapter = new ChooseAdapter(this);
        }

        chooseList.setAdapter(chooseAdapter);
        chooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are told apart by class: ChildInfo sets type 0, WrongSubjectInfo type 1,
                // WrongTimeInfo type 2. The type is passed to chooseAdapter.select. An item of any
                // other class leaves type at -1 but still triggers a new list request.
                Object choose = chooseAdapter.getItem(position);
                if (choose != null) {
                    int type = -1;
                    if (choose instanceof ChildInfo) {//孩子切换
                        isFirstLoad = true;
                        Debugger.d("WrongTopicActivity", "click choose child");
                        // Picking the child already shown keeps its subject and time filters. A
                        // different child clears the filters, the header texts and the adapter's
                        // selection before it becomes current.
                        if (currentChild != null && currentChild.getStudentId() == ((ChildInfo) choose).getStudentId()) {
                        } else {
                            Debugger.d("WrongTopicActivity", "click choose def child id");
                            chooseAdapter.resetSelection();
                            subjectText.setText(getString(R.string.common_wrong_topic_all_subject));
                            timeText.setText(getString(R.string.common_wrong_topic_all_time));
                            currentChild = null;
                            currentSubject = null;
                            currentTime = null;
                        }
                        type = 0;
                        currentChild = (ChildInfo) choose;
                        // Picking a child also requests its course list, so the subject and time
                        // options match the new child when the filter response event arrives.
                        WrongTopicRepository.getInstance().requestChildCourseList(currentChild);
                        String text = currentChild.getStudentName();
                        childText.setText(text);
                        applyChildState(currentChild);
                    } else if (choose instanceof WrongSubjectInfo) {//班级切换
                        Debugger.d("WrongTopicActivity", "click choose child subject");
                        type = 1;
                        currentSubject = (WrongSubjectInfo) choose;
                        String subjectNAme = currentSubject.subjectName;
                        String defText = getString(R.string.common_wrong_topic_all_subject);
                        // An empty subject name or time key falls back to the "all" text, as for
                        // the placeholder entry with id -1.
                        subjectText.setText(TextUtils.isEmpty(subjectNAme) ? defText : subjectNAme);
                    } else if (choose instanceof WrongTimeInfo) {
                        Debugger.d("WrongTopicActivity", "click choose child time");
                        type = 2;
                        currentTime = (WrongTimeInfo) choose;
                        String keyTime = currentTime.key;
                        String defText = getString(R.string.common_wrong_topic_all_time);
                        timeText.setText(TextUtils.isEmpty(keyTime) ? defText : keyTime);
                    }
                    //如果此时是编辑状态 改成普通状态
                    if (isEditMode) {
                        isEditMode = false;
                        editMenuItem.setTitle(getString(R.string.common_edit));
                        deleteLayout.setVisibility(View.GONE);
                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicEvent.WrongTopicAction.EVENT_CHOOSE_DELETE));
                    }
                    chooseAdapter.select(position, type);
                    if (wrongListAdapter != null) {
                        // The list is cleared before the request, so the result lands in an empty
                        // adapter. The list handler then sees it as a first fill and scrolls to
                        // the top.
                        wrongListAdapter.clearAll();
                        wrongListAdapter.setChoiceMode(isEditMode);
                    }
                    progressView.setVisibility(View.GONE);
                    emptyView.hideLoading();
                    footerView.setVisibility(View.GONE);
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(),
                                                                             currentSubject == null ? -1 : currentSubject.subjectId,
                                                                             currentTime == null ? -1 : currentTime.startTime,
                                                                             currentTime == null ? -1 : currentTime.endTime,
                                                                             "");
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * 显示筛选条件--班级/筛选条件/
     */
    public void showChooseList(Object chooseData, int type) {
        if (chooseData instanceof List && ((List) chooseData).size() > 0) {
            List<Object> lists = new ArrayList<>();
            lists.addAll((List<Object>) chooseData);
            if (chooseAdapter != null) {
                if (type == 1 && lists.size() <= 1) {
                    chooseList.setVisibility(View.GONE);
                    emptyChooseText.setVisibility(View.VISIBLE);
                } else {
                    chooseList.setVisibility(View.VISIBLE);
                    emptyChooseText.setVisibility(View.GONE);
                    chooseAdapter.setItems(lists);
                }
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (popupWindow != null) {
            // On API 24 and later the popup is placed at explicit screen coordinates just below
            // lineView. Its height is cut to the space left below the line while it is still
            // MATCH_PARENT or at least screen height. For example, with a 1920 px screen, lineView
            // at y 300 and 2 px tall, the popup becomes 1618 px high and is shown at y 302. Once
            // set, that height is kept for later openings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                lineView.getLocationOnScreen(location);
                int ph = popupWindow.getHeight();
                if (ph == RelativeLayout.LayoutParams.MATCH_PARENT || DensityUtils.getScreenHeight(this) <= ph) {
                    popupWindow.setHeight(DensityUtils.getScreenHeight(this) - location[1] - lineView.getHeight());
                }
                //以屏幕左上角为原点， showAtLocation 里的位置都是px
                popupWindow.showAtLocation(lineView, Gravity.NO_GRAVITY, location[0], location[1] + lineView.getHeight());
                popupWindow.update();
            } else {
                if (popupWindow != null) {
                    // Before API 24 the popup hangs directly under lineView with its own height.
                    popupWindow.showAsDropDown(lineView, 0, 0);
                    popupWindow.update();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_child_layout://孩子切换
                if (currentChild != null) {
                    childText.setSelected(true);
                    StringUtils.setDrawableIcon(childText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down,
                                                true,
                                                false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                    showChooseList(childList, 0);
                }
                break;
            case R.id.choose_subject_layout://根据孩子id 选择筛选列表
                if (currentChild != null && currentChild.getSchool()) {
                    subjectText.setSelected(true);
                    StringUtils.setDrawableIcon(subjectText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down, true, false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                    WrongFilterResponse wrongFilterResponse = childSubjectMap.get(currentChild.getStudentId());
                    if (wrongFilterResponse != null) {
                        List<WrongSubjectInfo> subjects = wrongFilterResponse.getSubjects();
                        showChooseList(subjects, 1);
                    }
                }
                break;
            case R.id.choose_time_layout://根据孩子id 选择筛选列表
                if (currentChild != null && currentChild.getSchool()) {
                    timeText.setSelected(true);
                    StringUtils.setDrawableIcon(timeText,
                                                R.drawable.ic_pull_up_select,
                                                R.drawable.ic_pull_down, true, false,
                                                DensityUtils.dp2px(WrongTopicActivity.this, 5.0F));
                    WrongFilterResponse wrongFilterResponse = childSubjectMap.get(currentChild.getStudentId());
                    if (wrongFilterResponse != null) {
                        List<WrongTimeInfo> times = wrongFilterResponse.getYears();
                        showChooseList(times, 2);
                    }
                }
                break;
            case R.id.choose_all_text://选中所有或是取消选择所有
                // Toggles select-all across the adapter. The icon flips, and the delete text takes
                // the same two colours that EVENT_CHOOSE_DELETE uses for "nothing chosen" and
                // "something chosen".
                if (isAllChosen) {
                    isAllChosen = false;
                    wrongListAdapter.clearChosen();
                    StringUtils.setDrawableIcon(chooseAllText,
                                                R.drawable.ic_choose_tag,
                                                R.drawable.ic_choose_no_tag,
                                                false,
                                                true,
                                                DensityUtils.dp2px(this, 15.0F));
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                } else {
                    isAllChosen = true;
                    wrongListAdapter.selectAll();
                    StringUtils.setDrawableIcon(chooseAllText,
                                                R.drawable.ic_choose_tag,
                                                R.drawable.ic_choose_no_tag,
                                                true,
                                                true,
                                                DensityUtils.dp2px(this, 15.0F));
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.color_4ea375));
                }
                break;
            case R.id.delete_text://删除错题
                Debugger.d("WrongTopicActivity", "click delete wrong btn");
                // With nothing chosen the tap does nothing and no dialog opens.
                List<WrongListInfo> deleteData = wrongListAdapter.getChosenItems();
                if (deleteData == null || deleteData.size() == 0) {
                    return;
                }
                showDeleteDialog();

                break;
        }
    }


    /**
     * 展示删除弹窗
     */
    private void showDeleteDialog() {
        final DialogBuilder dialog = new DialogBuilder(WrongTopicActivity.this, R.style.LeTalk_Dialog);
        dialog.setTitle(null)
              .setMessage(getString(R.string.common_confirm_delete))
              .setMessageColor(R.color.color_ff5a5a5a)
              .setBackgroundColor("#FFFFFF")
              .setCancelable(true)
              .setDuration(100)
              .setAnimation(DialogAnimation.Fadein)
              .setCanceledOnTouchOutside(true)
              .setNegativeText(getString(R.string.tt_cancel))
              .setPositiveText(getString(R.string.common_confirm))
              .setNegativeListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                  }
              })
              .setPositiveListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                      if (!NetworkUtils.isNetworkAvailable(WrongTopicActivity.this)) {
                          ToastUtils.makeText(WrongTopicActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                                    .show();
                      } else {
                          progressView.setVisibility(View.VISIBLE);
                          Debugger.d("WrongTopicActivity", "click delete wrong start");
                          List<WrongListInfo> deleteData = new ArrayList<>();
                          deleteData.addAll(wrongListAdapter.getChosenItems());
                          WrongTopicRepository.getInstance().deleteWrongTopics(currentChild.getStudentId(), deleteData);
                      }
                  }
              });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so menu_edit is never added twice. editMenuItem is
        // captured here for the visibility and title changes elsewhere.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//返回
            finish();
        } else if (item.getItemId() == R.id.menu_edit) {
            if (isEditMode) {
                Debugger.d("WrongTopicActivity", "click MenuItem edit ");
                wrongListAdapter.clearChosen();
                isEditMode = false;
                editMenuItem.setTitle(getString(R.string.common_edit));
                deleteLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new WrongTopicEvent(WrongTopicEvent.WrongTopicAction.EVENT_CHOOSE_DELETE));
            } else {
                Debugger.d("WrongTopicActivity", "click MenuItem cancel");
                isEditMode = true;
                editMenuItem.setTitle(getString(R.string.common_cancel));
                deleteLayout.setVisibility(View.VISIBLE);
            }
            wrongListAdapter.setChoiceMode(isEditMode);
        }
        return true;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so view updates here need
     * no thread switch. Each action below handles one kind of result from WrongTopicRepository.
     */
    public void onEventMainThread(WrongTopicEvent event) {
        if (event == null) {
            return;
        }
        switch (event.action) {
            case EVENT_GET_ALL_CHOOSE://筛选列表
                // When the event lacks either the child or the filter response, nothing new is
                // cached. If a cached subject list with more than one entry exists for that child,
                // it is cut down to the single placeholder (-1, ""). After that, the subject popup
                // shows its "no options" text and updateEmptyState stops using the filter message.
                if (event.getChooseData() == null || event.getFilterResponse() == null) {
                    WrongFilterResponse wrongFilterResponse = event.getChooseData() == null ? null
                            : childSubjectMap.get(event.getChooseData().getStudentId());
                    if (wrongFilterResponse != null && wrongFilterResponse.getSubjects().size() > 1) {
                        List<WrongSubjectInfo> list = wrongFilterResponse.getSubjects();
                        childSubjectMap.remove(event.getChooseData().getStudentId());
                        list.clear();
                        list.add(new WrongSubjectInfo(-1, ""));
                        wrongFilterResponse.setSubjects(list);
                        childSubjectMap.put(event.getChooseData().getStudentId(), wrongFilterResponse);
                    }
                    return;
                }
                childSubjectMap.put(event.getChooseData().getStudentId(), event.getFilterResponse());
                break;
            case EVENT_GET_WRONG_LIST_DATA://错题列表
                // An event carrying any non-empty message is ignored here, so neither spinner is
                // stopped by it.
                if (!TextUtils.isEmpty(event.getMessage())) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                if (isEmptyRefresh) {
                    emptyRefreshLayout.setRefreshing(false);
                    isEmptyRefresh = false;
                } else {
                    isEmptyRefresh = false;
                    refreshLayout.setRefreshing(false);
                }
                // Captured before setItems so a change from no items to some items can be
                // detected, which triggers the scroll to the top below.
                boolean isAdapterEmpty = wrongListAdapter.getCount() == 0;
                List<WrongListInfo> newOriginalDatas = event.getWrongList();
                wrongListAdapter.setItems(newOriginalDatas, isRefreshRequest);
                isRefreshRequest = false;
                // An empty page shows the "no more data" footer. A page with items hides the
                // footer.
                if (newOriginalDatas == null || newOriginalDatas.size() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.common_no_more_data));
                    footerView.setVisibility(View.VISIBLE);
                    refreshLayout.setLoadMore(true);
                } else {
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    refreshLayout.setLoadMore(false);
                }
                if (isAdapterEmpty && wrongListAdapter.getCount() > 0) {   // 第首次加载数据后回到列表顶部
                    contentList.setSelection(0);
                }
                updateEmptyState();
                // Posted to this same handler so the select-all state is recomputed against the
                // new item count. For example, 5 of 5 chosen followed by a further page of 3
                // becomes 5 of 8, and select-all switches off.
                EventBus.getDefault().post(new WrongTopicEvent(WrongTopicEvent.WrongTopicAction.EVENT_CHOOSE_DELETE));
                break;
            case EVENT_CHOOSE_DELETE:
                // Select-all is turned off when fewer items are chosen than the adapter holds, or
                // when it was on but nothing is chosen. It is turned on when every item is chosen
                // and there is at least one. For example, 0 items with the flag already off
                // matches neither test and leaves the icon as it is.
                if (wrongListAdapter.getChosenItems().size() != wrongListAdapter.getCount() || (isAllChosen
                        && wrongListAdapter.getChosenItems().size() == 0)) {
                    isAllChosen = false;
                    StringUtils.setDrawableIcon(chooseAllText,
                                                R.drawable.ic_choose_tag,
                                                R.drawable.ic_choose_no_tag,
                                                false,
                                                true,
                                                DensityUtils.dp2px(this, 15.0F));
                } else if (wrongListAdapter.getChosenItems().size() == wrongListAdapter.getCount() && wrongListAdapter.getCount() != 0) {
                    isAllChosen = true;
                    StringUtils.setDrawableIcon(chooseAllText,
                                                R.drawable.ic_choose_tag,
                                                R.drawable.ic_choose_no_tag,
                                                true,
                                                true,
                                                DensityUtils.dp2px(this, 15.0F));
                }
                if (wrongListAdapter != null && wrongListAdapter.getChosenItems().size() > 0) {
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.color_4ea375));
                } else {
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                }
                break;
            case EVENT_ERRORT://请求失败
                // On failure both request flags are reset and the matching spinner is stopped.
                // updateEmptyState then shows the empty page if the adapter has no items.
                isRefreshRequest = false;
                progressView.setVisibility(View.GONE);
                if (isEmptyRefresh) {
                    emptyRefreshLayout.setRefreshing(false);
                    isEmptyRefresh = false;
                } else {
                    isEmptyRefresh = false;
                    refreshLayout.setRefreshing(false);
                }
                updateEmptyState();
                break;
            case EVENT_WRONG_IS_DELETE://错题是否被删除判断
                // The answer to a tap's deletion check. An item already deleted is removed from
                // the list with a toast; otherwise the detail screen opens.
                if (event.isDeleted()) {//删除事件
                    WrongListInfo deleteData = event.getWrong();
                    List<WrongListInfo> deleteDatas = new ArrayList<>();
                    deleteDatas.add(deleteData);
                    wrongListAdapter.removeItems(deleteDatas);
                    updateEmptyState();
                    ToastUtils.makeText(this, getString(R.string.common_wrong_top_tic_delete), Toast.LENGTH_SHORT).show();
                } else {//跳转到查看页面
                    openDetailActivity();
                }
                break;
            case EVENT_WRONG_DELETE://删除错题本成功
                Debugger.d("WrongTopicActivity", "before delete,all data count:" + wrongListAdapter.getCount());
                // After a confirmed delete, the items are removed and the chosen marks cleared. If
                // that empties the list, a new request with the current filters refills it, and
                // the progress view stays up until that request's event. Otherwise the progress
                // view is hidden now.
                List<WrongListInfo> deleteDatas = event.getWrongList();
                wrongListAdapter.removeItems(deleteDatas);
                wrongListAdapter.clearChosen();
                if (wrongListAdapter.getCount() == 0) {
                    WrongTopicRepository.getInstance().requestWrongTopicList(currentChild.getStudentId(),
                                                                             currentSubject == null ? -1 : currentSubject.subjectId,
                                                                             currentTime == null ? -1 : currentTime.startTime,
                                                                             currentTime == null ? -1 : currentTime.endTime,
                                                                             "");
                } else {
                    progressView.setVisibility(View.GONE);
                }
                Debugger.d("WrongTopicActivity", "after delete,all data count:" + wrongListAdapter.getCount());
                deleteText.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                break;
            case EVENT_WRONG_DELETE_FAIL:
                progressView.setVisibility(View.GONE);
                Debugger.d("WrongTopicActivity", "delete wrong top tic fail");
                ToastUtils.makeText(this, getString(R.string.common_delete_fail_point), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * 查看详情
     */
    private void openDetailActivity() {
        WrongListInfo wrongListInfo = (WrongListInfo) wrongListAdapter.getItem(0);
        Intent intent = new Intent(this, WrongTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_WRONG_CHILD", currentChild.getStudentId());
        bundle.putLong("KEY_WRONG_FIRST_ITEM_UPDATE_TIME",
                       wrongListInfo.getInfo().modifiedOn);
        bundle.putInt("KEY_WRONG_SUBJECT_ID",
                      currentSubject == null ? -1 : currentSubject.subjectId);
        bundle.putString("KEY_WRONG_SUBJECT_NAME",
                         currentSubject == null ? getString(R.string.common_all) : currentSubject.subjectName);
        bundle.putLong("KEY_WRONG_CHOOSE_START_TIME",
                       currentTime == null ? -1 : currentTime.startTime);
        bundle.putLong("KEY_WRONG_CHOOSE_END_TIME",
                       currentTime != null ? currentTime.endTime : -1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Unregisters from the EventBus so events are no longer delivered to this activity once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
