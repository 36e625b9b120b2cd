/*
 * Shows the roles the signed-in user holds or may open, and sends requests to open one. The list
 * first comes from the parcelable "openRoles" extra and passes through excludeBaseRole into the
 * adapter. Later refreshes come from loadRoleList, whose response under key 16388 rebuilds
 * roleChoices in onResult. applyRole and applyRoleWithDialog post an open-role request under key
 * 16389; on success both call IMLoginManager.checkLoginParams and reload the list, and the dialog
 * variant also posts USER_ROLE_OPEN. Returning OK from PersonalTeacherActivity fills the profile
 * fields, applies role 101 and saves a new school entry locally. Login events received through
 * EventBus reload the list.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.DatabindingContainerBinding;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.UserRoleAction;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.RoleChoiceAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.animation.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ResultCallback only for loadRoleList; the two apply methods pass anonymous
 * callbacks, so their results never reach onResult below.
 */
public class OpenRolesActivity extends BaseDataBindingActivity<DatabindingContainerBinding>
        implements HttpManager2.ResultCallback {

    /**
     * Read first from the USER_ID extra (0 when absent), then overwritten in onDataLoaded with the
     * login user id when the IM service exists; loadRoleList sends this value.
     */
    private long userId;
    /**
     * These profile fields are sent with an open-role request whose status is not 1; they stay
     * null until onActivityResult fills them from PersonalTeacherActivity.
     */
    private String intro;
    private String subject;
    private String photo;
    private String nick;
    private String name;
    private IMService imService;

    /**
     * readIntentExtras replaces this initial list with the "openRoles" extra; onResult clears and
     * refills whichever list is held at that time.
     */
    private List<RoleChoice> roleChoices = new ArrayList<>();
    private RoleChoiceAdapter adapter;

    private UserDetail userDetail;

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // Extras must be read before setupViews, because the adapter is built from roleChoices.
        readIntentExtras();
        setupViews();
        setupToolbar3();
        imService = IMProxy.getInstance().getIMService();
        // Without the IM service no request can be built, because the apply methods read the login
        // id from it, so the screen closes and never registers with EventBus.
        if (imService == null) {
            finish();
        } else {
            userId = imService.getUserInfoManager().getLoginUserId();
            // Cached detail of the login user; onActivityResult appends a school entry to it and
            // saves it back.
            userDetail = imService.getDbSessionManager().getUserDetail(imService.getUserInfoManager().getLoginUserId());
            // Registration lets onEventMainThread reload the list on login events; onDestroy
            // undoes it.
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        if (isActivityAlive())
            finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_role_info;
    }

    private void readIntentExtras() {
        roleChoices = getIntent().getParcelableArrayListExtra("openRoles");
        userId = getIntent().getLongExtra("USER_ID", 0L);
    }


    // When at least two roles are listed, drops the last one with role id 100 and status 0.
    private List<RoleChoice> excludeBaseRole(List<RoleChoice> roles) {
        // Needs two or more entries, so a list holding only the base role keeps it. The loop does
        // not break, so with several matches the last one is picked. Example: [100/0, 101/1]
        // becomes [101/1], while [100/0] alone stays as it is.
        if (roles != null && roles.size() >= 2) {
            RoleChoice removeChoice = null;
            for (RoleChoice choice: roles) {
                if (choice.roleId == 100 && choice.status == 0) {
                    removeChoice = choice;
                }
            }
            if (removeChoice != null) {
                // The list passed in is changed in place and returned, so the caller's roleChoices
                // loses the entry too.
                roles.remove(removeChoice);
            }
        }
        return roles;
    }

    private void setupToolbar3() {
        setupToolbar();
        setToolbarTitle(getString(R.string.role_open), false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow uses the activity's default back behavior.
                super.onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    private void setupViews() {
        ListView lv = (ListView) findViewById(R.id.lv_apply_info);
        LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
        bottom.setVisibility(View.VISIBLE);
        // Tapping the footer opens the help page through UrlJumpProtocol.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlJumpProtocol jumpProtocol = new UrlJumpProtocol("https://static.example/pages/mobile/help/index.html");
                jumpProtocol.jumpTo(OpenRolesActivity.this);
            }
        });
        lv.setDividerHeight(1);
        // The adapter receives the same list object as roleChoices after the base-role filter.
        adapter = new RoleChoiceAdapter(excludeBaseRole(roleChoices), this);
        lv.setAdapter(adapter);
    }


    /**
     * Sends the same request as applyRole. On success it also shows a bind-child prompt when
     * roleId is 102 and isTip is true, and it always posts USER_ROLE_OPEN. A roleStatus of 1 sends
     * only userId and roleId; any other status adds the five profile fields, which may be null.
     */
    public void applyRoleWithDialog(final int roleId, int roleStatus, final boolean isTip) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", imService.getUserInfoManager().getLoginUserId());
        params.put("roleId", roleId);
        if (roleStatus != 1) {
            params.put("intro", intro);
            params.put("subject", subject);
            params.put("nick", nick);
            params.put("name", name);
            params.put("photo", photo);
        }
        // Key 16389 tags the open-role request; the anonymous callback handles it, not this
        // activity's onResult.
        final HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16389, null);
        try {
            // Uses a fixed token string and the tutor module, unlike loadRoleList, which sends the
            // login token.
            HttpManager2.getInstance().requestParsed("https://api.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_dredgeRole",
                    JsonParser.toJson(params), keyedItem, new HttpManager2.ResultCallback() {
                        @Override
                        public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse apiResponse) {
                            // After a role opens, login parameters are checked again and the role
                            // list is fetched anew.
                            IMLoginManager.getInstance().checkLoginParams();
                            loadRoleList();
                            if (roleId == 102 && isTip) {
                                final DialogBuilder dialog=new DialogBuilder(OpenRolesActivity.this,R.style.LeTalk_Dialog);
                                dialog.setTitle(null).setTitleColor(R.color.color_ff333333)
                                        .setBackground("#00000000")
                                        .setMessage("家长角色开通成功,是否立刻前往绑定孩子").setMessageColor(R.color.color_ff5a5a5a)
                                        .setButtonTextColor("#FFFFFF")
                                        .setCancelable(true)
                                        .setDuration(100)
                                        .setAnimation(DialogAnimation.Fadein)
                                        .setNegativeText(getString(R.string.tt_cancel)).setPositiveText("绑定孩子")
                                        .setNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the bind screen with argument 2, then closes
                                                // the prompt.
                                                ChatUiHelper.goToRelatedBind(OpenRolesActivity.this, 2);
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                            // Posted after every successful open, whatever the role or isTip.
                            EventBus.getDefault().post(UserRoleAction.USER_ROLE_OPEN);
                        }

                        @Override
                        public void onResultError(HttpManager2.KeyedItem keyedItem, String volleyError) {
                            // A null error means there is no server text, so a generic
                            // network-check toast is shown instead.
                            if (volleyError == null) {
                                ToastUtils.makeText(OpenRolesActivity.this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(OpenRolesActivity.this, volleyError, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // An encoding failure only prints the trace; no toast appears and the list stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Plain variant with no dialog and no event: success only rechecks login parameters and
     * reloads the list; the params follow the same roleStatus rule.
     */
    public void applyRole(final int roleId, int roleStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", imService.getUserInfoManager().getLoginUserId());
        params.put("roleId", roleId);
        if (roleStatus != 1) {
            params.put("intro", intro);
            params.put("subject", subject);
            params.put("nick", nick);
            params.put("name", name);
            params.put("photo", photo);
        }
        final HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16389, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_dredgeRole",
                    JsonParser.toJson(params), keyedItem, new HttpManager2.ResultCallback() {
                        @Override
                        public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse apiResponse) {
                            IMLoginManager.getInstance().checkLoginParams();
                            loadRoleList();
                        }

                        @Override
                        public void onResultError(HttpManager2.KeyedItem keyedItem, String volleyError) {
                            if (volleyError == null) {
                                ToastUtils.makeText(OpenRolesActivity.this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(OpenRolesActivity.this, volleyError, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse apiResponse) {
        // Only the role-list response is handled here; other keys are ignored.
        if (16388 == keyedItem.key) {
            // Clearing first keeps a reload from duplicating entries.
            roleChoices.clear();
            JsonObject data = apiResponse.datas;
            // Current roles from nowRoleSchoolList are marked selected; only roleId and roleName
            // are read, so status is not set here.
            if (data.has("nowRoleSchoolList") && data.get("nowRoleSchoolList").isJsonArray()) {
                JsonArray schoolLists = data.getAsJsonArray("nowRoleSchoolList");
                for (int i = 0; i < schoolLists.size(); i++) {
                    JsonObject value = schoolLists.get(i).getAsJsonObject();
                    final RoleChoice roleChoice = new RoleChoice();
                    roleChoice.roleId = value.get("roleId").getAsInt();
                    roleChoice.roleName = value.get("roleName").getAsString();
                    roleChoice.selected = true;
                    roleChoices.add(roleChoice);
                }
            }
            // Roles that can still be opened are parsed from expectRoleList and appended
            // unselected after the current ones. Example: current [100] and expected [101, 102]
            // give [100 selected, 101, 102].
            if (data.has("expectRoleList") && data.get("expectRoleList").isJsonArray()) {
                List<RoleChoice> roleChoiceList = JsonParser.parseList(data.get("expectRoleList"), RoleChoice.class);
                if (roleChoiceList!=null){
                    for (int i = 0;i<roleChoiceList.size();i++){
                        roleChoiceList.get(i).selected = false;
                        roleChoices.add(roleChoiceList.get(i));
                    }
                }
            }
            // The base-role filter runs again on the rebuilt list before it replaces the adapter's
            // roles.
            adapter.setRoles(excludeBaseRole(roleChoices));
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String volleyError) {
        if (volleyError == null) {
            ToastUtils.makeText(this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(this, volleyError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the user module, with the login token, for the current roles and those that can be
     * opened; the reply reaches onResult under key 16388.
     */
    public void loadRoleList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        final HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16388, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.example/api/w/invoke.htm",
                    IMLoginManager.getInstance().getToken(), "user", "nowRoleSchools_and_expectRoles",
                    JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1001 ties the returned profile to onActivityResult.
     */
    public void openTeacherProfile() {
        Intent intent = new Intent(OpenRolesActivity.this, PersonalTeacherActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // nick takes the "name" extra and name takes the "nickName" extra.
            photo = data.getStringExtra("path");
            nick = data.getStringExtra("name");
            name = data.getStringExtra("nickName");
            subject = data.getStringExtra("course");
            intro = data.getStringExtra("courseTip");
            // Status 2 is not 1, so the profile fields just read are sent with the role 101
            // request.
            applyRole(101, 2);
            List<RoleSchoolInfo> list = userDetail.nowRoleSchoolList;
            // An entry built from 100L, nick, 0L and the network name string is appended to the
            // cached nowRoleSchoolList and saved right away, without waiting for the request's
            // reply.
            RoleSchoolInfo info = new RoleSchoolInfo(100L, nick, 0L, getString(R.string.letalk_net));
            list.add(info);
            userDetail.nowRoleSchoolList = list;
            imService.getDbSessionManager().saveUserDetail(userDetail);
        }
    }

    /**
     * Called by EventBus on the main thread; LOGIN_OK and LOCAL_LOGIN_MSG_SERVICE reload the role
     * list, and other events are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case LOGIN_OK:
            case LOCAL_LOGIN_MSG_SERVICE:
                loadRoleList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
