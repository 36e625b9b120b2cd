/*
 * Shows a group's member list, lets members be removed, and keeps the list in step with group and
 * friend events. Once the options menu is built, loadMembers wires the adapter, search box and
 * event subscription, then starts memberTask. That task requests profile data for the member ids
 * in batches, merges it into the contact maps and database, and orders the pairs as owners, then
 * admins, then plain members. If any batch fails, the task rebuilds the list from a per-group JSON
 * cache file that showMembers writes after a fully successful load. The selectMode and manageMode
 * flags come from the intent or saved state and decide whether the manage menu, delete bar and
 * long-press removal are offered; removals go to the group manager, and the resulting GroupEvent
 * refreshes the adapter.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncLoadFunction;
import com.fenvilin.letalk.async.AsyncLoadTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.LoaderTask;
import com.fenvilin.letalk.async.OnLoadSuccessListener;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.FriendListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberAdapter;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.cache.CacheUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName:GroupMemberListFragment
 * @Description:群成员界面
 */
public class GroupMemberListFragment extends BaseFragment
        implements AdapterView.OnItemLongClickListener {
    /**
     * Inflated in onCreateView; initViews looks up every child view through it.
     */
    private View rootView;
    private ListView listView;
    private SwipeRefreshLoadLayout refreshLayout;
    /**
     * Created anew in each loadMembers run; methods that touch it assume a load has already set it
     * up.
     */
    private GroupMemberAdapter adapter;
    /**
     * Host activity, set only when the fragment is attached to a GroupInfoAboutActivity; otherwise
     * it stays null and loadMembers finishes the host.
     */
    private GroupInfoAboutActivity activity;
    /**
     * Loading overlay, hidden when memberTask reports either success or error.
     */
    private FrameLayout progressLayout;

    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;

    private View footerView;
    private SpinKitView footerProgress;
    private TextView loadingText;
    /**
     * Search box; it stays disabled until memberTask's success callback enables it.
     */
    private SearchEditText filterEdit;
    private TextView cancelSearchView;
    /**
     * Drop-down menu built in initPopupWindow. While it shows, the host window is dimmed to 0.7
     * alpha, and the dismiss paths reset alpha to 1.
     */
    private PopupWindow popupWindow;
    /**
     * Both items are set in onCreateOptionsMenu and are null before that, so every use checks for
     * null; updateMenuItems shows one of them and hides the other.
     */
    private MenuItem cancelMenuItem;
    private MenuItem menuItem;

    private TextView deleteView;
    private LinearLayout deleteLayout;
    /**
     * Login id read in loadMembers; it is used to find the user's own member entry and to block
     * long-press removal of oneself.
     */
    private long currentUserId;
    /**
     * True when the list is used to pick members: the user's own entry is dropped, the manage menu
     * is hidden and long-press removal is off.
     */
    private boolean selectMode = false;
    /**
     * True while delete mode is on. It starts true when the intent's info type is 6, and a
     * successful load then enters delete mode at once; saved state keeps it under the key DATA.
     */
    private boolean manageMode = false;
    /**
     * Loader for the member list: its input is the group's members, and both progress and result
     * are member–contact pairs. A running instance is cancelled before a new one starts and again
     * in onDestroy.
     */
    private AsyncLoadTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> memberTask;

    /**
     * Keeps a typed reference only when the host is a GroupInfoAboutActivity, because the group
     * entity and IM service are read through it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GroupInfoAboutActivity)
            activity = (GroupInfoAboutActivity) context;
    }

    /**
     * Reads the two mode flags. For each flag the intent gives the first value, and a saved
     * instance state, when present, overrides it. For example, an intent with info type 6 but a
     * saved DATA of false restarts outside delete mode.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("select_group_member_key"))
            selectMode = intent.getBooleanExtra("select_group_member_key", false);
        if (savedInstanceState != null && savedInstanceState.containsKey("select_group_member_key"))
            selectMode = savedInstanceState.getBoolean("select_group_member_key", false);

        if (intent != null && intent.hasExtra("GROUP_INFO_TYPE"))
            manageMode = intent.getIntExtra("GROUP_INFO_TYPE", -1) == 6;
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA"))
            manageMode = savedInstanceState.getBoolean("DATA", false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_list5, container, false);
        return rootView;
    }


    /**
     * Looks up the views, then builds the popup menu; initPopupWindow reads
     * activity.getGroupEntity(), so it relies on onAttach having found a GroupInfoAboutActivity.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initPopupWindow();
    }

    /**
     * Binds views from the list layout, shows the search bar with its box disabled, and hooks up
     * the delete bar and long-press removal. The adapter and the listeners that need it are
     * attached later, in loadMembers.
     */
    private void initViews() {
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        refreshLayout = (SwipeRefreshLoadLayout) rootView.findViewById(R.id.srl_view);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);

        // The footer is added before loadMembers sets the adapter, which older platform versions
        // require for addFooterView, and is then hidden.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerProgress = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);

        rootView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        filterEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        cancelSearchView = (TextView) rootView.findViewById(R.id.tv_cancel);

        // The box is visible but disabled and unfocused until the first successful load.
        filterEdit.setVisibility(View.VISIBLE);
        filterEdit.clearFocus();
        filterEdit.setEnabled(false);


        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        deleteView = (TextView) rootView.findViewById(R.id.tv_delete);
        // The delete bar's button opens the confirmation for every member currently selected in
        // the adapter.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveConfirm();
            }
        });

        listView.setOnItemLongClickListener(this);
    }


    /**
     * Builds the manage popup: an upward arrow tinted with white, an add-member entry, and a
     * delete entry shown only to the group's creator. The paths that close it reset the host
     * window alpha to 1, undoing the 0.7 dim applied in onOptionsItemSelected.
     */
    private void initPopupWindow() {

        View popupView = View.inflate(getActivity(), R.layout.group_member_menu_dialog, null);
        ImageView arrowUpImage = (ImageView) popupView.findViewById(R.id.arrow_up);
        arrowUpImage.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(getActivity(), android.R.color.white),
                        PorterDuff.Mode.MULTIPLY)
        );

        // Right margin of 16dp, converted to pixels for this screen density.
        FrameLayout.LayoutParams arrowUpLayoutParams = (FrameLayout.LayoutParams) arrowUpImage.getLayoutParams();
        arrowUpLayoutParams.setMargins(0, 0, DensityUtils.dp2px(getActivity(), 16), 0);
        // A touch on the popup's content dismisses it and restores the window alpha; returning
        // false leaves the event unconsumed. The isAdded, isFinishing and isDestroyed checks
        // (isDestroyed exists only from API 17) keep it from touching a window that is going away.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAdded()
                        && !getActivity().isFinishing()
                        && !(Build.VERSION.SDK_INT >= 17
                        && getActivity().isDestroyed())) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        //恢复不透明度
                        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                        layoutParams.alpha = 1f;
                        getActivity().getWindow().setAttributes(layoutParams);
                    }
                }

                return false;
            }
        });
        TextView manageTv = (TextView) popupView.findViewById(R.id.tv_add);
        manageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup and restores alpha, then opens the add-member screen for this
                // group's session key.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();

                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(layoutParams);
                }
                GroupNavigator.openAddMember(getActivity()
                        , activity.getGroupEntity().getSessionKey());
            }
        });


        TextView deleteTv = (TextView) popupView.findViewById(R.id.tv_delete);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(layoutParams);
                }
                // Delete mode is refused with a toast when the list has no rows.
                enterDeleteMode();
            }
        });
        // Only the group's creator sees the delete entry; without a group entity it is hidden.
        long currentId = IMServiceManager.getInstance().getLoginManager().getLoginId();

        if (activity.getGroupEntity() != null && activity.getGroupEntity().getCreatorId() == currentId)
            deleteTv.setVisibility(View.VISIBLE);
        else
            deleteTv.setVisibility(View.GONE);
        // The last constructor argument makes the popup focusable, and with outside touches
        // enabled a tap outside it can close it.
        popupWindow = new PopupWindow(popupView
                , LinearLayout.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Fully transparent background, so only the inflated layout is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Any touch restores alpha; a touch outside the popup also dismisses it and is consumed.
        // Touches inside fall through to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAdded()
                        && !getActivity().isFinishing()
                        && !(Build.VERSION.SDK_INT >= 17
                        && getActivity().isDestroyed())) {
                    //恢复不透明度
                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(layoutParams);

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                }

                return false;
            }
        });
        // Covers dismissals that do not reset alpha themselves, such as the one in
        // updateMenuItems.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复不透明度
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
        popupWindow.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);
    }


    /**
     * Builds the confirmation text from the adapter's selected members and opens the multi-member
     * dialog, or shows a toast when nothing is selected. Each name is followed by '、'. A single
     * contact drops that last separator; for several contacts, text longer than 26 characters is
     * cut to its first 26 plus '...', and then the contact count is appended.
     */
    private void showRemoveConfirm() {
        Set<Pair<GroupMember, ContactEntity>> members = adapter.getSelectedMembers();
        if (members != null && !members.isEmpty()) {
            // A set, so a contact reached through two pairs is counted and removed once; its size
            // drives both the wording and the number shown.
            Set<ContactEntity> contactEntities = new HashSet<>();
            StringBuilder builder = new StringBuilder("");
            for (Pair<GroupMember, ContactEntity> pair : members) {
                if (pair != null) {
                    contactEntities.add(pair.second);
                    builder.append(DisplayNameUtils.getMemberName(pair.first, pair.second)
                            + "、");
                }
            }

            StringBuilder contentBuilder = new StringBuilder(getString(R.string.common_you_make_sure_take));
            // Example with the single name 'Ann': builder is 'Ann、' (4 chars), so 'Ann' is
            // appended before the single-member suffix.
            if (contactEntities.size() == 1) {
                contentBuilder.append(builder.substring(0, builder.length() - 1))
                        .append(getString(R.string.group_of_remove_member));
            } else {
                // Example with 'Ann' and 'Bob': builder is 'Ann、Bob、' (8 chars), so 'Ann、Bob' is
                // used. With 30 characters of names, the first 26 are kept plus '...'.
                if (builder.length() > 26)
                    contentBuilder.append(builder.substring(0, 26)).append("...");
                else
                    contentBuilder.append(builder.substring(0, builder.length() - 1));

                // The contact count is formatted into the localized suffix string.
                contentBuilder.append(String.format(getString(R.string.group_of_remove_member_number)
                        , contactEntities.size()));
            }
            showDeleteDialog(getActivity()
                    , false
                    , contentBuilder.toString(), contactEntities);
        } else
            ToastUtils.makeText(getActivity()
                    , getString(R.string.group_member_will_delete_to_select)
                    , Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Last dialog built by showDeleteDialog; its button listeners dismiss it through this field,
     * so building a new dialog changes which one they close.
     */
    private DialogBuilder dialog;

    /**
     * Asks for confirmation and, on OK, hands the contacts to the group manager's removeMembers
     * for the current group. A null or empty set does nothing. The result arrives later as a
     * GroupEvent, which onEventMainThread turns into leaving delete mode and reloading. isSingle
     * only decides whether a title is shown, and context is not read.
     */
    private void showDeleteDialog(
            final Context context
            , final boolean isSingle
            , String content
            , final Set<ContactEntity> members) {
        if (members != null && !members.isEmpty()) {
            dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
            if (isSingle) {
                dialog.withTitle((CharSequence) getString(R.string.friend_deleted));
            } else {
                dialog.withTitle((CharSequence) null);
            }
            dialog.withTitleColor(R.color.color_ff333333)
                    .withDividerColor("#00000000")
                    .withMessage(content)
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .withCancelableOnTouchOutside(true)
                    .withDuration(300)
                    .withEffect(AnimationType.Slidetop)
                    .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                    .withButton2Text((CharSequence) getString(R.string.tt_ok))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The removal is skipped if the fragment is detached by the time OK is
                            // tapped, but the dialog is closed either way.
                            if (isAdded()) {
                                activity.getImService()
                                        .getGroupManager()
                                        .removeMembers(members, activity.getGroupEntity().getGroupId());
                                dialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }
    }


    /**
     * Refuses with a toast when the adapter has no rows. Otherwise it sets manageMode before
     * calling updateMenuItems, so the menu swaps to the cancel item, then turns on the adapter's
     * delete mode and shows the delete bar.
     */
    private void enterDeleteMode() {
        if (adapter.getCount() <= 0) {
            ToastUtils.makeText(getActivity()
                    , getString(R.string.empty_no_group_members)
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        this.manageMode = true;
        adapter.setDeleteMode(true);
        updateMenuItems();

        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enterDeleteMode without any row check; it is called from the cancel item and after
     * a successful member change.
     */
    private void exitDeleteMode() {
        manageMode = false;
        updateMenuItems();
        adapter.setDeleteMode(false);
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up everything that depends on the host and the IM service, then starts memberTask. It
     * finishes the host activity if the fragment is not in a GroupInfoAboutActivity, or if the IM
     * service or login manager is missing. Because onCreateOptionsMenu calls it, it can run more
     * than once; each run builds a new adapter and cancels a task that is still running.
     */
    private void loadMembers() {
        if (activity == null) {
            getActivity().finish();
            return;
        }
        if (IMServiceManager.getInstance().getImService() == null) {
            getActivity().finish();
            return;
        }

        if (IMServiceManager.getInstance().getLoginManager() == null) {
            getActivity().finish();
            return;
        }

        currentUserId = activity.getImService().getLoginManager().getLoginId();

        // A new adapter on every run, so a filter or delete mode from an earlier run is dropped.
        adapter = new GroupMemberAdapter(getActivity(), activity.getGroupEntity());

        adapter.setSelectMode(selectMode);

        listView.setAdapter(adapter);
        // The adapter itself handles item clicks.
        listView.setOnItemClickListener(adapter);

        // Dragging the list hides the keyboard; returning false leaves scrolling to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideSoftInput(deleteView);
                        break;

                }
                return false;
            }
        });

        // Info type 5 only selects a different title here.
        if (activity.getInfoType() == 5) {
            setTitle(getString(R.string.group_info_select_the_person_remind));
        } else {
            setTitle(getResources().getString(R.string.group_member_list));
        }
        refreshLayout.setVisibility(View.VISIBLE);
        // Loading more is off; the whole list comes from one task.
        refreshLayout.setLoadMore(false);

        // Filters on every text change. Blank or whitespace-only input clears the filter and hides
        // the cancel link. The empty view is refreshed after each change, so a search with no hits
        // shows the empty state.
        filterEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isAdded()
                        && s != null
                        && !getActivity().isFinishing()
                        && !(Build.VERSION.SDK_INT >= 17
                        && getActivity().isDestroyed())) {

                    String keyword = s.toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        adapter.clearFilter();
                        cancelSearchView.setVisibility(View.GONE);
                    } else {
                        adapter.filter(keyword);
                        cancelSearchView.setVisibility(View.VISIBLE);
                    }
                    updateEmptyState();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });


        // Clearing the text fires the watcher above, which clears the filter.
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput(filterEdit);
                filterEdit.setText("");
                filterEdit.clearFocus();
            }
        });

        // Guarded because loadMembers can run again; registerSticky also delivers at once the last
        // sticky event of each subscribed type.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // Copy of the group's member list, so removing the user's own entry below leaves the group
        // entity unchanged.
        List<GroupMember> groupMembers = new ArrayList<>(activity.getGroupEntity().getMembers());

        GroupMember selfGroupMember = null;
        boolean isMember = false;
        // Finds the current user's own entry; isMember stays false when the user is not in the
        // list.
        if (groupMembers != null) {
            for (GroupMember groupMember : groupMembers) {
                if (currentUserId == groupMember.getUserId()) {
                    isMember = true;
                    selfGroupMember = groupMember;
                    break;
                }
            }
        }

        // In a type 1 group only the creator may manage members
        boolean isAdmin = !(activity.getGroupEntity() != null
                && activity.getGroupEntity().getGroupType() == 1
                && activity.getGroupEntity().getCreatorId() != currentUserId);


        // The manage menu is offered only to members outside select mode who pass the admin check;
        // otherwise both items are hidden.
        if (isMember && !selectMode && isAdmin) {
            updateMenuItems();
        } else {
            if (menuItem != null)
                menuItem.setVisible(false);
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(false);
        }


        // In select mode the user cannot pick themselves.
        if (isMember && selectMode) {
            groupMembers.remove(selfGroupMember);
        }
        // Pull-to-refresh only stops the spinner; it does not reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        if (memberTask != null && memberTask.getStatus() == AsyncTask.Status.RUNNING) {
            memberTask.cancel(true);
        }

        memberTask = new AsyncLoadTask<>(getContext());

        memberTask.setLoadFunction(new AsyncLoadFunction<List<GroupMember>
                , List<Pair<GroupMember, ContactEntity>>
                , List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public List<Pair<GroupMember, ContactEntity>> load(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> loaderTask, List<GroupMember> groupMembers) throws Exception {
                if (groupMembers != null && !groupMembers.isEmpty()) {
                    List<Pair<GroupMember, ContactEntity>> members
                            = new ArrayList<>();
                    List<Pair<GroupMember, ContactEntity>> admins
                            = new ArrayList<>();
                    List<Pair<GroupMember, ContactEntity>> owns
                            = new ArrayList<>();

                    if (!loaderTask.isCancelled()) {

                        // Maps user id to member entry; a repeated id keeps its last entry but is
                        // still queried once per occurrence.
                        Map<Long, GroupMember> groupMemberMap = new HashMap<>();
                        // Set to false when any batch request fails, which switches the result to
                        // the disk cache.
                        boolean isPublish = true;
                        // User info is requested in batches of 20 ids
                        List<Long> idBatch
                                = new ArrayList<>();
                        for (GroupMember groupMember : groupMembers) {
                            idBatch.add(groupMember.getUserId());
                            groupMemberMap.put(groupMember.getUserId(), groupMember);
                            if (loaderTask.isCancelled()) {
                                return new ArrayList<>();
                            }
                            // Example: 45 members give requests of 20 and 20 inside the loop, then
                            // 5 after it. A failed batch only clears isPublish; later batches
                            // still run and still save their contacts to the database.
                            if (idBatch.size() >= 20) {
                                FriendListResponse friendResponse = queryUserBaseInfo(idBatch);
                                // A null response covers both no network and four failed attempts;
                                // an empty data list is skipped without marking failure.
                                if (friendResponse == null
                                        || !friendResponse.success) {
                                    isPublish = false;
                                } else if (friendResponse.data == null
                                        || friendResponse.data.isEmpty()) {
                                } else {
                                    List<ContactEntity> contactsFromFriends = new ArrayList<>();
                                    for (ContactEntity e : friendResponse.data) {
                                        if (e == null) {
                                            continue;
                                        }
                                        GroupMemberListFragment.this.collectMember(
                                                e
                                                , groupMemberMap
                                                , contactsFromFriends
                                                , members
                                                , owns
                                                , admins);
                                    }

                                    if (loaderTask.isCancelled()) {
                                        return new ArrayList<>();
                                    }
                                    // After each batch, posts the plain-member pairs gathered so
                                    // far.
                                    loaderTask.postProgress(members);
                                    if (!contactsFromFriends.isEmpty()) {
                                        // Each batch's updated or new contacts are saved at once.
                                        IMServiceManager.getInstance().getImService().getDbInterface().saveContacts(contactsFromFriends);
                                    }
                                }
                                idBatch.clear();
                            }
                        }

                        // The leftover batch of fewer than 20 ids is handled in the same way.
                        if (idBatch.size() > 0) {
                            FriendListResponse friendResponse = queryUserBaseInfo(idBatch);
                            if (friendResponse == null
                                    || !friendResponse.success) {
                                isPublish = false;
                            } else if (friendResponse.data == null
                                    || friendResponse.data.isEmpty()) {
                            } else {
                                List<ContactEntity> contactsFromFriends = new ArrayList<>();
                                for (ContactEntity e : friendResponse.data) {
                                    if (e == null) {
                                        continue;
                                    }
                                    GroupMemberListFragment.this.collectMember(
                                            e
                                            , groupMemberMap
                                            , contactsFromFriends
                                            , members
                                            , owns
                                            , admins);
                                }

                                if (loaderTask.isCancelled()) {
                                    return new ArrayList<>();
                                }
                                loaderTask.postProgress(members);
                                if (!contactsFromFriends.isEmpty()) {
                                    IMServiceManager.getInstance().getImService().getDbInterface().saveContacts(contactsFromFriends);
                                }
                            }
                            idBatch.clear();
                        }
                        if (loaderTask.isCancelled()) {
                            return new ArrayList<>();
                        }
                        if (!isPublish) {
                            // A request failed: fall back to the member info cached on disk
                            members.clear();
                            owns.clear();
                            admins.clear();
                            // Reads the cache written by showMembers: one JSON array of contacts
                            // per line, up to the first empty line or the end of the file, where
                            // readUtf8Line returns null. Each entry goes through collectMember
                            // again, so it is still matched against the current member list and
                            // updates the in-memory contact maps.
                            List<ContactEntity> temps
                                    = new ArrayList<>();
                            long groupId = activity.getGroupEntity().getGroupId();
                            // Same file name that showMembers writes: the group id plus .txt in
                            // the app cache directory.
                            File file = new File(getContext().getCacheDir(), groupId + ".txt");

                            BufferedSource source = null;
                            try {
                                source = Okio.buffer(Okio.source(file));
                                while (true) {
                                    String temp = source.readUtf8Line();
                                    if (TextUtils.isEmpty(temp))
                                        break;
                                    List<ContactEntity> contactEntities = JsonUtils.parseList(temp, ContactEntity.class);
                                    if (contactEntities != null && !temp.isEmpty()) {


                                        for (ContactEntity e : contactEntities) {
                                            if (e == null) {
                                                continue;
                                            }
                                            GroupMemberListFragment.this.collectMember(
                                                    e
                                                    , groupMemberMap
                                                    , temps
                                                    , members
                                                    , owns
                                                    , admins);
                                        }

                                        if (loaderTask.isCancelled()) {
                                            return new ArrayList<>();
                                        }
                                        loaderTask.postProgress(members);

                                        continue;
                                    }
                                }

                                groupMemberMap.clear();
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                if (source != null)
                                    source.close();
                            }
                        } else {
                            // All batches succeeded, so the cache is written. At this point
                            // members holds only the plain-member pairs, because owners and admins
                            // are merged in below.
                            GroupMemberListFragment.this.showMembers(members);
                        }
                    } else {
                        return new ArrayList<>();
                    }

                    // For example, owns [A], admins [B, C] and members [D] become [A, B, C, D].
                    // Admins go right after the owners.
                    if (owns.size() > 0)
                        members.addAll(0, owns);
                    if (admins.size() > 0)
                        members.addAll(owns.size(), admins);
                    return members;
                }

                return null;
            }
        });

        // When the host is still alive, shows the pairs, enables search and hides the overlay. For
        // a manage-mode start it then enters delete mode, now that the adapter has rows.
        memberTask.setOnSuccessListener(new OnLoadSuccessListener<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public void onSuccess(int data, List<Pair<GroupMember, ContactEntity>> pairs,
                          List<GroupMember> request
            ) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())
                        && isAdded()) {
                    adapter.setData(pairs, true);

                    filterEdit.setEnabled(true);

                    progressLayout.setVisibility(View.GONE);
                    if (manageMode) {
                        enterDeleteMode();
                    }
                }
            }
        });
        // Only hides the overlay; the list stays as it was.
        memberTask.setOnErrorListener(new ErrorCallback<List<GroupMember>>() {
            @Override
            public void onError(int taskId, Exception e, List<GroupMember> list) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())
                        && isAdded())
                    progressLayout.setVisibility(View.GONE);
            }
        });

        memberTask.setOnProgressListener(new ProgressCallback<List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public void onProgress(int data, List<Pair<GroupMember, ContactEntity>>... progress) {
                if (!isAdded() || getActivity() == null || getActivity().isFinishing() || Build.VERSION.SDK_INT < 17
                        || !getActivity().isDestroyed()) {
                }
            }
        });

        memberTask.setTaskId(1);
        // Starts the task with the copied member list, minus the user's own entry in select mode.
        memberTask.execute(groupMembers);
    }


    // Caches the members' contact info on disk, 20 entries per line
    private void showMembers(List<Pair<GroupMember, ContactEntity>> pairs) {
        long groupId = activity.getGroupEntity().getGroupId();
        List<ContactEntity> temps
                = new ArrayList<>();
        // Okio.sink truncates the file, so each fully successful load replaces the previous cache.
        // Example: 45 contacts give two lines of 20, each ending in a newline, then a last line of
        // 5 with no newline, which readUtf8Line still returns. Pairs without a contact are
        // skipped, and write errors are only printed.
        File file = new File(getContext().getCacheDir(), groupId + ".txt");
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            for (Pair<GroupMember, ContactEntity> entity : pairs) {
                if (entity.second == null)
                    continue;
                temps.add(entity.second);
                if (temps.size() >= 20) {
                    sink = sink.writeUtf8(JsonUtils.toJson(temps));
                    sink.writeUtf8("\n");
                    sink.flush();
                    temps.clear();
                }
            }
            if (temps.size() > 0) {
                sink.writeUtf8(JsonUtils.toJson(temps)).flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sink != null)
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Fetches basic profiles for the given ids with a blocking Retrofit call, and returns null at
     * once when there is no network. The request is a form body whose data field is the JSON
     * object with key userIds, plus fixed query parameters and the session value from
     * LoginManager. It returns the parsed response on the first HTTP success, whatever its own
     * success flag says; a non-2xx status or any exception leads to another attempt.
     */
    private FriendListResponse queryUserBaseInfo(List<Long> idList) {
        if (!NetworkUtils.isNetworkAvailable(getContext()))
            return null;
        ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);

        Map<String, Object> params
                = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "user");
        params.put("_m", "find_userBaseInfoList");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, List<Long>> map
                = new HashMap<>();
        map.put("userIds", idList);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonUtils.toJson(map));
        FormBody body = builder.build();
        // failCount is incremented before each try and the loop repeats while it is at most 3, so
        // there are four attempts (failCount 1, 2, 3 and 4) before null is returned.
        int failCount = 0;
        do {
            failCount++;
            Call<ResponseBody> responseCall = apiService.post("https://api.chat.example/api/w/invoke.htm", params, body);
            try {
                Response<ResponseBody> response = responseCall.execute();
                if (response.isSuccessful()) {
                    // The body is decoded with the platform default charset before JSON parsing.
                    String responseString = new String(response.body().bytes(), Charset.defaultCharset());
                    FriendListResponse friendListResponse = JsonUtils.parseObject(responseString, FriendListResponse.class);
                    return friendListResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (failCount <= 3);
        return null;
    }
    /**
     * Turns one server contact into a member–contact pair and records the contact for saving; a
     * contact whose id is not in groupMemberMap is ignored. A contact already in the in-memory map
     * is updated in place with the server's profile fields, marked synced, non-stranger and
     * non-temporary, and its pinyin name is cached under its display name. Otherwise the database
     * copy, or the server object itself when none exists, is marked stranger and temporary.
     */
    private void collectMember(ContactEntity e
            , Map<Long, GroupMember> groupMemberMap
            , List<ContactEntity> contactsFromFriends
            , List<Pair<GroupMember, ContactEntity>> members
            , List<Pair<GroupMember, ContactEntity>> owns
            , List<Pair<GroupMember, ContactEntity>> admins) {
        if (e == null) {
            return;
        }

        GroupMember groupMember = groupMemberMap.get(e.getUserId());
        if (groupMember == null)
            return;
        if (contactsFromFriends == null)
            contactsFromFriends = new ArrayList<>();

        Map<Long, ContactEntity> contactEntityHashMap
                = IMServiceManager.getInstance().getContactManager().getContactMap();


        ContactEntity finalExit = null;

        if (contactEntityHashMap.containsKey(e.getUserId())) {
            ContactEntity o = contactEntityHashMap.get(e.getUserId());
            // A key mapped to null falls back to the server object.
            if (o == null) {
                o = e;
            } else {
                o.setNickName(e.getNickName());
                o.setAvatar(e.getAvatar());
                o.setRealName(e.getRealName());
                o.setSignature(e.getSignature());
            }
            o.setGender(e.getGender());
            o.setSyncStatus(1);
            o.setStranger(0);
            o.setTemporary(0);
            contactsFromFriends.add(o);
            CacheUtils.put(DisplayNameUtils.getDisplayName(o), o.getPinyinName());
            // The contact is stored back into both contact maps under the same user id.
            contactEntityHashMap.put(o.getUserId(), o);
            ContactManager.getInstance().getContactMap().put(o.getUserId(), o);
            finalExit = o;
        } else {

            ContactEntity o
                    = IMServiceManager.getInstance().getImService().getDbInterface()
                    .getContact(e.getUserId());
            // Not known locally: the server object is used as is, flagged stranger and temporary.
            if (o == null) {
                e.setStranger(1);
                e.setTemporary(1);
                e.setSyncStatus(1);
                contactsFromFriends.add(e);
                o = e;
            } else {
                o.setSyncStatus(1);
                o.setNickName(e.getNickName());
                o.setAvatar(e.getAvatar());
                o.setRealName(e.getRealName());
                o.setGender(e.getGender());
                o.setSignature(e.getSignature());
                o.setStranger(1);
                o.setTemporary(1);
                o.setSyncStatus(1);
                contactsFromFriends.add(o);
            }

            finalExit = o;
            ContactManager.getInstance().putContact(o.getUserId(), o);
        }
        // The creator check comes first, so the creator lands in owns whatever their role; role 2
        // goes to admins and every other role to members.
        if (e.getUserId() == activity.getGroupEntity().getCreatorId())
            owns.add(new Pair<>(groupMember, finalExit));
        else if (groupMember.getRole() == 2)
            admins.add(new Pair<>(groupMember, finalExit));
        else
            members.add(new Pair<>(groupMember, finalExit));
    }

    /**
     * Shows one of the two toolbar items according to manageMode: the cancel item while deleting,
     * the popup menu item otherwise. Entering delete mode also closes the popup if it is open.
     * Null items are skipped, so a call made before the menu exists does nothing but possibly
     * dismiss the popup.
     */
    private void updateMenuItems() {
        if (manageMode) {
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(true);
            if (menuItem != null)
                menuItem.setVisible(false);

            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(false);
            if (menuItem != null)
                menuItem.setVisible(true);
        }
    }

    /**
     * Replaces the menu with this fragment's items and keeps references to them before calling
     * loadMembers, so that load's updateMenuItems call can toggle real items. A menu rebuild
     * therefore also restarts the member load.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_group_member, menu);


        menuItem = menu.findItem(R.id.menu_menu);
        cancelMenuItem = menu.findItem(R.id.menu_cancel);

        loadMembers();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            // Toggles the popup, dimming the host window to 0.7 alpha when opening. From API 19 it
            // drops down from the toolbar with right gravity. Before that, the gravity overload of
            // showAsDropDown is not available, so the popup is placed at the top right, offset by
            // the platform status bar height plus the toolbar height.
            case R.id.menu_menu:
                if (popupWindow != null && !popupWindow.isShowing()) {
                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                    layoutParams.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(layoutParams);

                    if (Build.VERSION.SDK_INT >= 19) {
                        popupWindow.showAsDropDown(toolbar
                                , 0, 0, Gravity.RIGHT);
                    } else {
                        try {
                            int id = getActivity().getResources()
                                    .getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = getActivity().getResources()
                                    .getDimensionPixelSize(id);
                            popupWindow.showAtLocation(toolbar
                                    , Gravity.TOP | Gravity.RIGHT
                                    , 0
                                    , statusBarHeight + toolbar.getHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(layoutParams);

                    popupWindow.dismiss();
                }
                break;
            // Leaves delete mode and swaps the cancel item back for the menu item.
            case R.id.menu_cancel:
                exitDeleteMode();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * EventBus delivers these on the main thread. A change failure or timeout shows a toast only
     * while the fragment is resumed. Success leaves delete mode and reloads the adapter from the
     * group manager. Removal of the shown group closes the screen; removal of any other group is
     * ignored.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {

            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                if (isResumed()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.change_temp_group_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case GROUP_MEMBER_CHANGE_SUCCESS:
                exitDeleteMode();
                handleMemberChangeEvent(event);
                break;

            case GROUP_INFO_REMOVE:

                if (isAdded() && activity.getGroupEntity().getGroupId() == event.getGroupId()) {
                    getActivity().finish();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Any friend profile update reloads every member pair of the shown group from the group
     * manager, whichever contact changed.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.event) {

            case FRIEND_INFO_UPDATE:
                long groupId = activity.getGroupEntity().getGroupId();
                List<Pair<GroupMember, ContactEntity>> data
                        = activity.getImService()
                        .getGroupManager()
                        .getGroupMemberPairs(groupId);
                adapter.setData(data, true);
                break;
            default:
                break;
        }
    }

    /**
     * Applies only to the shown group and only when the change list is non-empty. Change types 0
     * and 1 both reload all pairs from the group manager rather than patching the list; other
     * types are ignored.
     */
    private void handleMemberChangeEvent(GroupEvent event) {
        long groupId = event.getGroup().getGroupId();
        if (groupId != activity.getGroupEntity().getGroupId()) {
            return;
        }
        List<Long> currentDatas = event.getChangeList();
        if (currentDatas == null || currentDatas.size() <= 0) {
            return;
        }
        int changeType = event.getChangeType();
        switch (changeType) {
            case 0:
            case 1:
                List<Pair<GroupMember, ContactEntity>> data
                        = activity.getImService()
                        .getGroupManager()
                        .getGroupMemberPairs(groupId);
                adapter.setData(data, true);
                break;

            default:
                break;

        }
    }

    /**
     * Swaps the list for the empty view when the adapter reports no rows, which includes a filter
     * with no matches.
     */
    private void updateEmptyState() {
        if (adapter.getCount() <= 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);

            this.emptyImage.setImageResource(R.drawable.ic_empty_content);
            this.emptyTitle.setText(getString(R.string.empty_no_group_members));

            this.refreshLayout.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * These keys match the ones read back in onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("select_group_member_key", selectMode);
        outState.putBoolean("DATA", manageMode);
    }

    /**
     * Stops event delivery and cancels a running load, so neither reaches the fragment after it is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (memberTask != null
                && memberTask.getStatus() == AsyncTask.Status.RUNNING)
            memberTask.cancel(true);
    }

    /**
     * Long-press removal is for the group's creator only. In normal mode it opens the
     * single-member dialog for the pressed row, except for the user's own row or a row without a
     * contact. In select or manage mode the long press is consumed with no action; for anyone but
     * the creator it is not consumed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        boolean handled = false;
        if (activity.getGroupEntity().getCreatorId() != activity.getImService().getLoginManager().getLoginId()) {
            handled = false;
        } else if (!selectMode && !manageMode) {
            Pair<GroupMember, ContactEntity> pair =
                    (Pair<GroupMember, ContactEntity>) adapter.getItem(position);
            if (pair == null) {
                handled = false;
            } else if (pair.second == null) {
                handled = false;
            } else if (pair.second.getUserId() == currentUserId) {
                handled = false;
            } else {
                Set<ContactEntity> contactEntities = new HashSet<>(1);
                contactEntities.add(pair.second);
                handled = true;
                showDeleteDialog(getActivity()
                        , true
                        , getString(R.string.group_member_will_delete_to_confirm), contactEntities);
            }


        } else {
            handled = true;
        }
        return handled;
    }
}
