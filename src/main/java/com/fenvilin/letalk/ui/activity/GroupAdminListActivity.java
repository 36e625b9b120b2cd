/*
 * Shows the admins of one group, whose id comes from the launching intent or saved state, and lets
 * the group's creator add or remove them. Loading copies the group's cached member list and runs a
 * background task. The task keeps members with role 2, fetches their profiles over HTTP in batches
 * of up to 20, and merges each profile into the local contact map or database. It then hands
 * (member, contact) pairs to the adapter on the main thread. A delete tap records the row in
 * pendingDeletePosition and sends a request through GroupManager; the GroupEvent that comes back
 * over EventBus removes that row or clears the record. An add-admin success event reloads the
 * list.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.FriendListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.task.ErrorCallback;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.OnLoadSuccessListener;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.MemberAdapter;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.cache.UserInfoCache;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 群组管理员列表界面
 */
public class GroupAdminListActivity extends BaseActivity implements MemberAdapter.OnAdminActionListener {
	private final String TAG = "GroupAdminListActivity";

	/**
	 * Group id for every lookup and request here; it is 0 when the intent carries no "key_peerid"
	 * extra.
	 */
	private long peerId;
	private FrameLayout loadImgLayout;
	private RecyclerView recyclerView;
	private RelativeLayout emptyLayout;
	private MemberAdapter adapter;
	private LinearLayout addAdminLayout;
	private ImageView addImage;
	private TextView addText;
	/**
	 * Toggled by the menu item and pushed to the adapter; while true, the add-admin row is
	 * disabled.
	 */
	private boolean isEditStatus = false;
	/**
	 * Null until onCreateOptionsMenu runs, so updateAddButtonVisibility must only be called after
	 * the menu has been created.
	 */
	private MenuItem releaseMenuItem;
	/**
	 * Adapter row waiting for the server to confirm a delete; -1 means none. Only one is tracked,
	 * so a second delete before the first event arrives overwrites it.
	 */
	private int pendingDeletePosition = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_admin_list;
	}

	private void showLoading() {
		loadImgLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadImgLayout.setVisibility(View.GONE);
	}

	private void loadImage(ImageView loadingImg) {
		ImageLoaderUtils.loadImage(this, loadingImg);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value from saved state, when present, replaces the intent value read here.
		peerId = getIntent().getLongExtra("key_peerid", 0);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("key_peerid")) {
				peerId = savedInstanceState.getLong("key_peerid");
			}
		}
		// The guard keeps a repeat pass through onCreate from registering twice; onDestroy undoes
		// this with a matching check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initToolbar();
		setToolbarTitle(getString(R.string.group_manager), false);
		initViews();
		initRecyclerView();
		// Runs last because its callbacks use the adapter, the loading layout and the empty view,
		// which are set up above.
		loadAdminList();
	}

	private void initViews() {
		addAdminLayout = (LinearLayout) findViewById(R.id.add_admin_layout);
		addImage = (ImageView) findViewById(R.id.add_img);
		addText = (TextView) findViewById(R.id.add_text);
		// A disabled layout gets no clicks, so this cannot fire while edit mode is on.
		addAdminLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debugger.d(TAG, "on click into group add manager activity");
				GroupNavigator.startGroupAddAdminActivity(GroupAdminListActivity.this, peerId);
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.admin_recy);
		loadImgLayout = (FrameLayout) findViewById(R.id.load_img_layout);
		ImageView loadingImg = (ImageView) findViewById(R.id.load_img);
		loadImage(loadingImg);
		initEmptyView();
	}

	private void initRecyclerView() {
		// Passing this activity as the listener routes the adapter's delete taps to onDeleteClick.
		adapter = new MemberAdapter(this, this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initEmptyView() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		ImageView imageView = (ImageView) findViewById(R.id.iv_list_empty);
		TextView textView = (TextView) findViewById(R.id.tv_list_empty_title);
		imageView.setImageResource(R.drawable.ic_empty_content);
		textView.setText(getString(R.string.empty_group_no_admin));
		// Starts hidden; only updateEmptyView shows it, after a load ends or a delete succeeds.
		emptyLayout.setVisibility(View.GONE);
	}

	private void updateEmptyView() {
		if (adapter.getItemCount() <= 0) {
			Debugger.d(TAG, "admin list is empty");
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void loadAdminList() {
		// If the group is not in GroupManager's cache, nothing loads: no spinner appears and the
		// empty view stays hidden.
		GroupEntity groupEntity = GroupManager.getInstance().getGroupById(peerId);
		if (groupEntity != null) {
			// The background task iterates this copy rather than the group entity's own list.
			List<GroupMember> memberList = new ArrayList<>(groupEntity.getMemberList());
			AsyncLoadTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> asyncLoadTask = new AsyncLoadTask<>(this);
			// 后台线程异步加载好友详细信息
			asyncLoadTask.setLoadFunction(new AsyncLoadFunction<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>>() {
				@Override
				public List<Pair<GroupMember, ContactEntity>> load(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> loaderTask, List<GroupMember> memberList) {
					Debugger.d(TAG, "load admin list data");
					List<Pair<GroupMember, ContactEntity>> friendInfos;
					// Null or empty input yields an empty list.
					if (memberList == null || memberList.isEmpty()) {
						friendInfos = new ArrayList<>();
					} else {
						friendInfos = new ArrayList<>();
						List<Long> userIds = new ArrayList<>();
						LongSparseArray<GroupMember> memberMap = new LongSparseArray<>();
						// Cancellation is checked before the loop, after each admin and at the
						// end; a cancelled task returns an empty list and drops partial results.
						if (loaderTask.isCancelled()) {
							return (new ArrayList<>());
						}
						for (GroupMember m : memberList) {
							// Only members with role 2 are fetched. Each is indexed by user id so
							// the returned profiles can be matched back to members. With 45 such
							// members, the loop sends batches of 20 and 20, and the block below
							// sends the last 5.
							if (m.getRole() == 2) {
								userIds.add(m.getUserId());
								memberMap.put(m.getUserId(), m);
								if (loaderTask.isCancelled()) {
									return (new ArrayList<>());
								}
								// 每满20个用户请求一次
								if (userIds.size() >= 20) {
									FriendListResponse response = requestMemberInfo(userIds);
									// A null or unsuccessful response drops that batch without
									// notice: its admins are missing from the list, and the ids
									// are cleared anyway.
									if (response != null && response.success) {
										buildAdminPairs(response, memberMap, friendInfos);
									}
									// 清空已请求的用户id
									userIds.clear();
								}
							}
						}
						// 处理掉没有到20个的member的friendInfos
						if (userIds.size() > 0) {
							FriendListResponse response = requestMemberInfo(userIds);
							if (response != null && response.success) {
								buildAdminPairs(response, memberMap, friendInfos);
							}
							// 清空已请求的用户id
							userIds.clear();
						}
						// Results gathered before cancellation are thrown away.
						return loaderTask.isCancelled() ? new ArrayList<Pair<GroupMember, ContactEntity>>() : friendInfos;
					}
					return friendInfos;
				}
			});
			// 主线程加载成功后列表展示
			asyncLoadTask.setOnSuccessListener(new OnLoadSuccessListener<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>>() {
				@Override
				public void onSuccess(int i, List<Pair<GroupMember, ContactEntity>> friendInfos, List<GroupMember> groupMembers) {
					// Both callbacks skip UI work once the activity is finishing.
					if (!isFinishing()) {
						Debugger.d(TAG, "load admin list data success friendInfos size:" + friendInfos.size());
						hideLoading();
						adapter.setData(friendInfos);
						updateEmptyView();
					}
				}
			});
			// 主线程加载失败处理
			asyncLoadTask.setErrorCallback(new ErrorCallback<List<GroupMember>>() {
				@Override
				public void onError(int i, Exception e, List<GroupMember> groupMembers) {
					if (!isFinishing()) {
						Debugger.w(TAG, "load admin list data fail");
						hideLoading();
						updateEmptyView();
					}
				}
			});
			// The spinner is shown just before execution, and both the success and error callbacks
			// hide it.
			showLoading();
			asyncLoadTask.execute(memberList);
		}
	}

	private void updateAddButtonVisibility() {
		GroupEntity entity = GroupManager.getInstance().getGroupById(peerId);
		// Only the group's creator sees the edit menu item and the add-admin row; anyone else, or
		// a group missing from the cache, gets both hidden.
		if (entity != null && entity.getCreatorId() == LoginManager.getInstance().getLoginId()) {
			releaseMenuItem.setVisible(true);
			addAdminLayout.setVisibility(View.VISIBLE);
		} else {
			addAdminLayout.setVisibility(View.GONE);
			releaseMenuItem.setVisible(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a re-created menu from holding duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_release, menu);
		releaseMenuItem = menu.findItem(R.id.menu_release);
		releaseMenuItem.setTitle(getString(R.string.message_edit_of_system));
		updateAddButtonVisibility();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_release) {
			// The first tap enters edit mode, titles the item "done" and disables the add row; the
			// next tap reverses all three. The adapter gets the new state either way.
			if (isEditStatus) {
				isEditStatus = false;
				releaseMenuItem.setTitle(getString(R.string.message_edit_of_system));
				addImage.setEnabled(true);
				addText.setEnabled(true);
				addAdminLayout.setEnabled(true);
			} else {
				isEditStatus = true;
				releaseMenuItem.setTitle(getString(R.string.common_done));
				addImage.setEnabled(false);
				addText.setEnabled(false);
				addAdminLayout.setEnabled(false);
			}
			Debugger.d(TAG, "on click admin actionBar right button mIsEditStatus:" + isEditStatus);
			adapter.setEditStatus(isEditStatus);
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	// 请求群组成员信息
	private FriendListResponse requestMemberInfo(List<Long> userIdList) {
		FriendListResponse response = null;
		// 网络不可用的情况下，无法请求接口
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return null;
		}
		Debugger.d(TAG, "start req findGroupMemberInfo");
		ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);

		// Query parameters select the user service method and carry the login session and app
		// version; the id list travels as JSON in one form field named "data".
		Map<String, Object> urlParams = new HashMap<>();
		urlParams.put("ticket", LoginManager.getInstance().getTicket());
		urlParams.put("_s", "user");
		urlParams.put("_m", "find_userBaseInfoList");
		urlParams.put("type", "w");
		urlParams.put("device", "android");
		urlParams.put("vercode", LoginManager.getInstance().getVersionCode());

		Map<String, Object> params = new HashMap<>();
		params.put("userIds", userIdList);

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("data", JsonUtils.toJson(params));
		FormBody formBody = builder.build();

		// retryCount goes 1 to 4 and the loop stops once it passes 3, so at most four calls are
		// made. A non-2xx response and any exception both lead to another try. The first parsed
		// response ends the loop, and if every try fails the method returns null. Each pass builds
		// a new Call because a Retrofit Call can be executed only once.
		int retryCount = 0;
		do {
			retryCount++;
			// 默认重试3次
			Call<ResponseBody> responseBodyCall = apiService.post("https://api.service.example/api/w/invoke.htm", urlParams, formBody);
			try {
				Response<ResponseBody> retrofitResponse = responseBodyCall.execute();
				if (retrofitResponse.isSuccessful()) {
					Debugger.d(TAG, "start req findGroupMemberInfo success");
					ResponseBody body = retrofitResponse.body();
					// The body is decoded with the platform default charset before JSON parsing; a
					// parse exception lands in the generic catch and triggers a retry.
					response = JsonUtils.fromJson(new String(body.bytes(), Charset.defaultCharset()), FriendListResponse.class);
					break;
				}
			} catch (IOException e) {
				Debugger.e(TAG, "findGroupMemberInfo e:" + e.getMessage());
			} catch (Exception e) {
				Debugger.e(TAG, "findGroupMemberInfo e:" + e.getMessage());
			}
		} while (retryCount <= 3);
		return response;
	}

	/**
	 * Appends matched (member, contact) pairs to the caller's friendInfos, then writes every
	 * touched contact to the database in one batch.
	 */
	private List<Pair<GroupMember, ContactEntity>> buildAdminPairs(FriendListResponse listResponse, LongSparseArray<GroupMember> memberMap, List<Pair<GroupMember, ContactEntity>> friendInfos) {
		// A response with no users adds nothing and writes nothing.
		if (listResponse.userList == null || listResponse.userList.isEmpty()) {
			return new ArrayList<>();
		}
		List<ContactEntity> contactList = new ArrayList<>();
		for (ContactEntity contact : listResponse.userList) {
			if (contact == null) {
				continue;
			}
			updateMemberInfo(contact, memberMap, contactList, friendInfos);
		}
		if (!contactList.isEmpty()) {
			// One batch write per response, after all profiles have been merged.
			IMServiceManager.getInstance().getDbManager().getContactDao().batchInsertOrUpdate(contactList);
		}
		return new ArrayList<>();
	}

	/**
	 * Profiles whose peer id is not in memberMap are ignored. A profile already in the
	 * related-friend map updates the cached entry, sets hiddenFlag and status to 0, refreshes
	 * UserInfoCache and is stored back. Otherwise the stored contact, or failing that the response
	 * object, gets hiddenFlag and status 1. Every matched profile gets relationType 1 and is added
	 * to both lists.
	 */
	private void updateMemberInfo(ContactEntity contact, LongSparseArray<GroupMember> memberMap, List<ContactEntity> contactList, List<Pair<GroupMember, ContactEntity>> friendInfos) {
		if (contact != null) {
			GroupMember member = memberMap.get(contact.getPeerId());
			if (member != null) {
				if (contactList == null) {
					contactList = new ArrayList<>();
				}
				ContactEntity friendInfo;
				// The put further down writes into the map this call returns.
				Map<Long, ContactEntity> relatedFriendList = IMServiceManager.getInstance().getContactManager().getRelatedFriendMap();
				if (relatedFriendList.containsKey(contact.getPeerId())) {
					friendInfo = relatedFriendList.get(contact.getPeerId());
					// If the key maps to null, the response object itself becomes the entry.
					if (friendInfo == null) {
						friendInfo = contact;
					} else {
						// 用接口返回的最新数据更新本地联系人
						friendInfo.setRealName(contact.getRealName());
						friendInfo.setGender(contact.getGender());
						friendInfo.setMainName(contact.getMainName());
						friendInfo.setUserType(contact.getUserType());
					}
					friendInfo.setAvatarUrl(contact.getAvatarUrl());
					friendInfo.setRelationType(1);
					friendInfo.setHiddenFlag(0);
					friendInfo.setStatus(0);
					contactList.add(friendInfo);
					UserInfoCache.put(DisplayNameUtils.getDisplayName(friendInfo), friendInfo.getPinyin());
					relatedFriendList.put(friendInfo.getPeerId(), friendInfo);
				} else {
					friendInfo = IMServiceManager.getInstance().getDbManager().getContactDao().getByPeerId(contact.getPeerId());
					if (friendInfo != null) {
						friendInfo.setRelationType(1);
						// 用接口返回的最新数据更新本地联系人
						friendInfo.setRealName(contact.getRealName());
						friendInfo.setGender(contact.getGender());
						friendInfo.setMainName(contact.getMainName());
						friendInfo.setAvatarUrl(contact.getAvatarUrl());
						friendInfo.setUserType(contact.getUserType());
						friendInfo.setHiddenFlag(1);
						friendInfo.setStatus(1);
						friendInfo.setRelationType(1);
						contactList.add(friendInfo);
					} else {
						friendInfo = contact;
						friendInfo.setHiddenFlag(1);
						friendInfo.setStatus(1);
						friendInfo.setRelationType(1);
						contactList.add(friendInfo);
					}
				}
				Debugger.d(TAG, "change friendInfo:" + friendInfo.toString());
				friendInfos.add(new Pair<>(member, friendInfo));
			}
		}
	}

	/**
	 * EventBus delivers this on the main thread. Both delete outcomes close dialog 1, which
	 * onDeleteClick opened, and reset pendingDeletePosition; only success removes the recorded row
	 * and rechecks the empty view.
	 */
	public void onEventMainThread(GroupEvent event) {
		switch (event.getEvent()) {
			case GROUP_DELETE_ADMIN_FAIL:
				Debugger.d(TAG, "delete admin fail");
				dismissDialog(1);
				pendingDeletePosition = -1;
				ToastUtils.makeText(this, getString(R.string.common_delete_fail), Toast.LENGTH_SHORT).show();
				break;
			case GROUP_DELETE_ADMIN_SUCCESS:
				Debugger.d(TAG, "delete admin success");
				dismissDialog(1);
				if (adapter != null) {
					adapter.removeItem(pendingDeletePosition);
					pendingDeletePosition = -1;
				}
				updateEmptyView();
				ToastUtils.makeText(this, getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();
				break;
			case GROUP_ADD_ADMIN_SUCCESS:
				// A newly added admin triggers a full reload rather than an insert into the
				// adapter.
				loadAdminList();
				break;
			default:
				break;
		}
	}

	// 删除管理员接口调用
	@Override
	public void onDeleteClick(int position) {
		// The network is checked before any dialog opens or any position is recorded.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			return;
		}
		if (adapter != null) {
			Pair<GroupMember, ContactEntity> admin = adapter.getItem(position);
			if (admin != null) {
				Debugger.d(TAG, "on click delete FriendInfo id:" + admin.second.getPeerId());
				showDialog(1);
				long userId = LoginManager.getInstance().getLoginId();
				String ticket = LoginManager.getInstance().getLoginUser().getTicket();
				// The removal is sent as a one-element array holding the admin's peer id and user
				// type, with the caller's login id and session ticket.
				ProtoMessages.AddManagerRequest request = new ProtoMessages.AddManagerRequest();
				request.userId = admin.second.getPeerId();
				request.userType = admin.second.getUserType();
				ProtoMessages.AddManagerRequest[] adminRequest = {request};
				// Set before sending, so the success event knows which row to remove.
				pendingDeletePosition = position;
				GroupManager.getInstance().deleteGroupAdmins(userId, ticket, peerId, adminRequest);
			}
		}
	}
}
