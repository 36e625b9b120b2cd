/*
 * Shows a group reached through a shared QR code and lets the logged-in user apply to join it.
 * onDataLoaded reads a serialized GroupInfo from the launch intent or saved state, checks that
 * GroupManager knows the group, and draws the passed-in name and avatar. observeGroupInfo then
 * starts three loads at once: a fresh server copy of the group, the current user's detail (from
 * LoginPrefs, or requested and answered through an EventBus ResponseEvent), and the group
 * creator's schools on an IO thread. Each load sets its own flag and calls checkAllLoaded, which
 * hides the loading dialog once all three have reported. Tapping join checks the user's role
 * against the creator's schools, then asks the view model to apply and routes its result code to a
 * chat, a toast or the question screen.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.GroupBaseQrcodeInfoBinding;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.ResponseEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.util.List;

public class GroupQrInfoActivity extends BaseDataBindingActivity<GroupBaseQrcodeInfoBinding> implements View.OnClickListener {

    private GroupQrInfoViewModel.GroupInfo groupInfo;
    private GroupQrInfoViewModel viewModel;
    /**
     * Keeps -1 when the shared GroupInfo supplies no sharer; joinGroup passes this value unchanged
     * to applyJoinGroup.
     */
    private long sharerUserId = -1;//分享者用户id
    private UserDetail userDetail;
    private GroupEntity groupEntity;
    /**
     * Stays null until the creator lookup emits a list, so an onError or onComplete outcome leaves
     * it null and checkJoinPermission refuses to proceed.
     */
    private List<RoleSchoolInfo> creatorSchools;
    /**
     * The three loaded flags are set once their load reports, whether it succeeded or failed;
     * checkAllLoaded needs all three true before it hides the loading dialog.
     */
    private boolean userDetailLoaded = false;
    private boolean creatorLoaded = false;
    private boolean groupInfoLoaded = false;
    /**
     * Held so onDestroy can cancel the creator lookup and stop its callbacks from touching the
     * activity afterwards.
     */
    private Disposable creatorDisposable;

    @Override
    protected void initViews() {
        super.initViews();
        // Registration must happen before loadCurrentUserDetail can request a detail, or the
        // GetUserDetail answer is never delivered; the guard avoids registering the same
        // subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.group_of_detail_info), false);
        viewModel = ViewModelProviders.of(this).get(GroupQrInfoViewModel.class);
    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            groupInfo = (GroupQrInfoViewModel.GroupInfo) intent.getSerializableExtra("DATA");
        }
        // Read after the intent so a saved copy, possibly the refreshed server version, wins over
        // the original extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            groupInfo = (GroupQrInfoViewModel.GroupInfo) savedInstanceState.getSerializable("DATA");
        }
        // A missing, zero or negative group id goes to the error dialog, whose button finishes the
        // activity.
        if (groupInfo != null && groupInfo.groupId != null && groupInfo.groupId > 0) {
            //先获取群数据，群不存在时提示异常
            groupEntity = GroupManager.getInstance().getGroup(groupInfo.groupId);
            // The error dialog is non-cancelable, so the user can only leave the screen; nothing
            // else is loaded in this case.
            if (groupEntity == null) {
                Debugger.d("GroupQrInfoActivity", "mGroupEntity is null");
                showErrorDialog(null, getString(R.string.group_info_the_data_exception), getString(R.string.tt_ok));
            } else {
                // If reading sharerUserId throws NullPointerException, the catch leaves
                // sharerUserId at its default of -1.
                try {
                    sharerUserId = groupInfo.sharerUserId;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                //显示群数据
                FrescoUtils.setPlaceholderImage(this, binding.sdGroupAvatar, groupInfo.groupUrl, R.drawable.ic_group_default);
                binding.tvGroupName.setText(groupInfo.groupName);
                binding.btJoinGroup.setOnClickListener(this);
                // Only reached when the group exists locally, so groupEntity is non-null for
                // loadCreatorSchools.
                observeGroupInfo();
            }
        } else {
            showErrorDialog(null, getString(R.string.group_info_the_data_exception), getString(R.string.tt_ok));
        }

    }

    private void observeGroupInfo() {
        // Closed by checkAllLoaded once all three loads have reported, not by this observer alone.
        showLoadingDialog();
        viewModel.loadGroupInfo(groupInfo.groupId).observe(this, new Observer<Pair<Integer, GroupQrInfoViewModel.GroupInfo>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, GroupQrInfoViewModel.GroupInfo> integerGroupInfoPair) {
                if (integerGroupInfoPair != null) {
                    // The flag is set before the result code is examined so that a failed fetch
                    // still counts toward closing the loading dialog.
                    groupInfoLoaded = true;
                    checkAllLoaded();
                    // Code 0 replaces groupInfo with the server copy and redraws it; 1 and 2 only
                    // toast and keep the shared copy; any other code is counted as loaded and
                    // otherwise ignored.
                    if (integerGroupInfoPair.first == 0) {
                        groupInfo = integerGroupInfoPair.second;
                        FrescoUtils.setPlaceholderImage(GroupQrInfoActivity.this, binding.sdGroupAvatar, groupInfo.groupUrl, R.drawable.ic_group_default);
                        binding.tvGroupName.setText(groupInfo.groupName);
                    } else if (integerGroupInfoPair.first == 1) {
                        ToastUtils.makeText(GroupQrInfoActivity.this, getString(R.string.group_info_get_fail), Toast.LENGTH_SHORT).show();
                    } else if (integerGroupInfoPair.first == 2) {
                        ToastUtils.makeText(GroupQrInfoActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // These start right after the group observer, so the three loads run side by side;
        // loadCurrentUserDetail may set its flag at once from the cached copy.
        loadCurrentUserDetail();
        loadCreatorSchools();
    }

    private void showErrorDialog(String title, String message, String button) {
        // Used for states the screen cannot recover from: the only button closes the activity, and
        // back is disabled by withCancelable(false).
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle(title).setTitleColor(R.color.color_ff333333).setBackground("#00000000").setGravity(Gravity.CENTER).setMessage(message).setMessageColor(R.color.color_ff5a5a5a)
                .setButtonColor("#FFFFFF").withCancelable(false).setDuration(100).setAnimation(DialogAnimation.Fadein)
                .setPositiveText(button).setPositiveTextColor(getResources().getColor(R.color.color_2cd18a))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupQrInfoActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void checkAllLoaded() {
        // All three must be true; whichever load reports last closes the dialog, whatever order
        // they finish in.
        if (groupInfoLoaded && creatorLoaded && userDetailLoaded) {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current groupInfo, which may be the refreshed server copy, under the same
        // "DATA" key that onDataLoaded reads back.
        outState.putSerializable("DATA", groupInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_base_qrcode__info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_join_group:
                //加入群
                if (groupInfo != null && groupInfo.groupId > 0) {
                    checkJoinPermission(groupInfo.groupId);
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread; only GetUserDetail responses are handled here.
     */
    public void onEventMainThread(ResponseEvent event) {
        switch (event.request) {
            case GetUserDetail: {
                switch (event.status) {
                    case RSP_FAILURE: {
                        // On failure userDetail stays null, so the dialog closes but a later join
                        // tap shows the data-error dialog.
                        userDetailLoaded = true;
                        checkAllLoaded();
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    }
                    case RSP_SUCCESS: {
                        UserDetail userDetail = (UserDetail) event.data;
                        // Responses for any other user are ignored and left sticky; only the
                        // logged-in user's detail is stored, cached in LoginPrefs and consumed.
                        if (userDetail != null && IMLoginManager.getInstance().getPeerId() == userDetail.userId) {
                            userDetailLoaded = true;
                            this.userDetail = userDetail;
                            LoginPrefs.getInstance().saveUserDetail(this.userDetail);
                            checkAllLoaded();
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                        break;
                    }
                }
            }
            break;
        }
    }

    //获取当前登录用户信息
    private void loadCurrentUserDetail() {
        // A cached detail marks the load done at once; otherwise the request is answered
        // asynchronously through onEventMainThread.
        userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        if (userDetail == null) {
            UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
        } else {
            userDetailLoaded = true;
        }
    }

    //获取群主所在的学校
    private void loadCreatorSchools() {
        Debugger.d("GroupQrInfoActivity", "getGroupCreatorDetail start");
        // Every terminal path marks the creator load as done, so the loading dialog never waits on
        // this lookup forever; only onNext fills creatorSchools.
        io.reactivex.Observer<List<RoleSchoolInfo>> observer = new io.reactivex.Observer<List<RoleSchoolInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                creatorDisposable = d;
            }

            @Override
            public void onNext(List<RoleSchoolInfo> roleSchoolInfos) {
                creatorLoaded = true;
                // The list may be empty, for example when the server detail has an empty
                // nowRoleSchoolList; it is still non-null, so joining is allowed to proceed to the
                // role check.
                creatorSchools = roleSchoolInfos;
                checkAllLoaded();
            }

            @Override
            public void onError(Throwable e) {
                Debugger.d("GroupQrInfoActivity", "getGroupCreatorDetail throwable:" + e.getMessage());
                creatorLoaded = true;
                checkAllLoaded();
            }

            @Override
            public void onComplete() {
                Debugger.d("GroupQrInfoActivity", "getGroupCreatorDetail onComplete");
                creatorLoaded = true;
                checkAllLoaded();
            }
        };
        // Looks up the creator's schools in order: the friend record's school list, its school
        // JSON, a cached user JSON file, then a server sync; the first non-empty source wins.
        Observable.create(new ObservableOnSubscribe<List<RoleSchoolInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RoleSchoolInfo>> emitter) throws Exception {
                // Runs on an IO thread because of subscribeOn, so the database, file and network
                // calls here stay off the main thread.
                ContactEntity entity = DatabaseManager.getInstance().getFriendByPeerId(groupEntity.getCreatorId());
                List<RoleSchoolInfo> list = null;
                if (entity != null) {
                    if (entity.getSchools() != null) {
                        list = entity.getSchools();
                    } else if (!TextUtils.isEmpty(entity.getSchoolJson())) {
                        list = JsonParser.parseListFromJson(entity.getSchoolJson(), RoleSchoolInfo.class);
                    }
                }
                // An empty list from the friend record is treated like no data, so the file and
                // server fallbacks still run.
                if (list == null || list.size() == 0) {
                    UserDetail userDetail = null;
                    File dir = new File(getApplication().getCacheDir() + File.separator + "user");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // For a creator id of 42 the cache file is <cacheDir>/user/user_42, holding
                    // one UserDetail as JSON.
                    File file = new File(dir, "user_" + groupEntity.getCreatorId());
                    try {
                        if (file.exists() && file.isFile()) {
                            // Reads the whole file as a single UTF-8 JSON string before parsing.
                            BufferedSource bufferedSource = Okio.buffer(Okio.source(file));
                            String detail = bufferedSource.readUtf8();
                            bufferedSource.close();
                            userDetail = JsonParser.fromJson(detail, UserDetail.class);
                        }
                        if (userDetail == null) {
                            // Only asked when no cached file could be parsed into a UserDetail.
                            UserDetailResponse response = IMContactManager.getInstance().syncUserDetail(groupEntity.getCreatorId());
                            if (response != null) {
                                userDetail = response.userDetail;
                            }
                        }
                        // A null nowRoleSchoolList leaves list null, which ends the stream with
                        // onComplete below.
                        if (userDetail != null) list = userDetail.nowRoleSchoolList;
                    } catch (Exception e) {
                        // Any read, parse or sync exception ends the stream with onError; the
                        // emitter then drops the onNext or onComplete call that follows.
                        emitter.onError(new Throwable(e));
                    }
                }
                // A null list completes without a value, so creatorSchools stays null and joining
                // is refused.
                if (list != null) {
                    emitter.onNext(list);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    //根据权限，校验是否可以加群
    private void checkJoinPermission(long groupId) {
        Debugger.d("GroupQrInfoActivity", "checkAddUserInfoRole start");
        // Either piece missing means a load failed; the error dialog then finishes the activity
        // rather than letting the user retry.
        if (userDetail == null || creatorSchools == null) {
            showErrorDialog(null, getString(R.string.group_info_the_data_exception), getString(R.string.tt_ok));
            return;
        }
        boolean isOnlyStudent = RoleUtils.isOnlyStudent(userDetail.nowRoleSchoolList, false);
        //判断有没有相同的学校
        boolean isSameSchool = UserNameUtils.hasCommonSchool(userDetail.nowRoleSchoolList, creatorSchools);
        Debugger.d("GroupQrInfoActivity", "checkAddUserInfoRole isOnlyStudent:" + isOnlyStudent + ";isSameSchool:" + isSameSchool);
        // Only a user who is student-only and shares no school with the creator is blocked; a
        // non-student, or a student at a common school, goes on to apply.
        if (isOnlyStudent && !isSameSchool) {
            showErrorDialog(getString(R.string.group_add_fail), getString(R.string.group_add_fail_point), getString(R.string.common_me_know));
        } else {
            //加入群
            joinGroup(groupId);
        }
    }

    //加入群
    private void joinGroup(long groupId) {
        showLoadingDialog();
        // Result codes: 0 with empty text means joined and opens the group chat; 0 with text
        // toasts it; 1 toasts the server message or a timeout text; 2 toasts a timeout; 3 and 4
        // open the question screen.
        viewModel.applyJoinGroup(groupId, sharerUserId).observe(this, new Observer<Pair<Integer, String>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, String> integerStringPair) {
                if (integerStringPair != null) {
                    // Any non-null result closes the loading dialog before the code is examined.
                    dismissLoadingDialog();
                    if (integerStringPair.first == 0) {
                        String result = integerStringPair.second;
                        if (TextUtils.isEmpty(result)) {
                            //加群成功
                            ChatUiHelper.openChatBySessionKey(GroupQrInfoActivity.this, SessionKeyBuilder.buildSessionKey(groupInfo.groupId, 2));
                            GroupQrInfoActivity.this.finish();
                        } else {
                            ToastUtils.makeText(GroupQrInfoActivity.this, result, Toast.LENGTH_SHORT).show();
                        }
                    } else if (integerStringPair.first == 1) {
                        //错误情况
                        String message = integerStringPair.second;
                        ToastUtils.makeText(GroupQrInfoActivity.this, TextUtils.isEmpty(message) ? getString(R.string.network_timeout) : message, Toast.LENGTH_SHORT).show();
                    } else if (integerStringPair.first == 2) {
                        ToastUtils.makeText(GroupQrInfoActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    } else if (integerStringPair.first == 3) {
                        // Falls back to a new entity with status 1 when the group is not known
                        // locally; GroupQrQuestionActivity shows its generic title and second
                        // message for status 1.
                        GroupEntity entity = GroupManager.getInstance().getGroup(groupId);
                        if (entity == null) {
                            entity = new GroupEntity();
                            entity.setGroupStatus(1);
                        }
                        ChatUiHelper.openGroupQrQuestion(GroupQrInfoActivity.this, entity);
                    } else if (integerStringPair.first == 4) {
                        // Always uses a placeholder with status 1, so the question screen shows
                        // its generic text without group details.
                        GroupEntity entity = new GroupEntity();
                        entity.setGroupStatus(1);
                        ChatUiHelper.openGroupQrQuestion(GroupQrInfoActivity.this, entity);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels the creator lookup if it is still running, so its observer cannot
        // update a destroyed activity.
        if (creatorDisposable != null && !creatorDisposable.isDisposed()) {
            creatorDisposable.dispose();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
