/*
 * Fetches the announcement release-range options for the logged-in user in one request and hosts
 * the fragments that let the user pick among them. onCreate looks up the empty view, then reads
 * the login token and roles, and takes the announcement from the intent or from saved state. When
 * a network is available it posts a findRoleScope request. The response fills noticeTypes and
 * restores the earlier type and role choices from the announcement. The fragment container then
 * gets either a scope-specific fragment, when exactly one type comes back, or a general type list.
 * The public fields hold the state this screen builds, and back navigation pops the fragment back
 * stack before finishing.
 */
package com.fenvilin.letalk.ui.activity.affiche;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.CourseDetailEntity;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.http.rsp.affiche.NoticeTypeAndPeopleResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheTypeClassFragment;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheTypeCourseFragment;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheTypeFragment;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheTypeGradeFragment;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheTypeSchoolFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告发布范围设置容器
 * <p>
 */
public class AfficheReleaseRangeActivity extends BaseActivity {


    //返回的公告类型
    public List<NoticeTypeAndPeople> noticeTypes;

    //已经选中的位置
    public int selectedIndex = -1;

    public List<RangeGroup> rangeGroups;

    public List<RangeGroup> selectedRangeGroups;

    public List<RangeGroup> checkedRangeGroups;

    //上面传递过来的数据
    public AfficheEntity affiche;

    /**
     * Stays 0 unless initData finds a role with id 104, in which case it becomes 1; nothing here
     * resets it.
     */
    public int teacherFlag;

    //空
    private LeTalkEmptyView emptyView;

    public List<RoleInfo> roles;

    /**
     * Copy of the login token, taken once in initData.
     */
    public String ticket;

    public List<CourseDetailEntity> courseDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty view must be found first, because initData can show the no-network state or
        // the loading state right away.
        initEmptyView();
        initData(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra, so initData can restore the announcement,
        // including any edits made before the activity was recreated.
        outState.putParcelable("KEY_ANNOUNCEMENT_RANGE", affiche);
    }

    private void initEmptyView() {
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
    }

    private void initData(Bundle savedInstanceState) {
        ticket = IMLoginManager.getInstance().getToken();
        ContactUser loginUser = IMLoginManager.getInstance().getLoginInfo();
        if (loginUser != null) {
            roles = loginUser.getRoles();

            if (roles != null && !roles.isEmpty()) {
                for (RoleInfo roleInfo : roles) {
                    // The loop does not stop at the first match; several matching roles still
                    // leave the flag at 1.
                    if (roleInfo.roleId == 104L) {
                        teacherFlag = 1;
                    }
                }
            }
        }
        Intent intent = getIntent();
        // 得到传递过来的公告信息
        if (intent != null && intent.hasExtra("KEY_ANNOUNCEMENT_RANGE")) {
            affiche = intent.getParcelableExtra("KEY_ANNOUNCEMENT_RANGE");
        }
        // Read after the intent extra, so a saved copy wins over the one originally passed in.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_ANNOUNCEMENT_RANGE")) {
            affiche = savedInstanceState.getParcelable("KEY_ANNOUNCEMENT_RANGE");
        }
        // When offline, no request is made and the no-network state is shown; this class offers no
        // retry.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestReleaseRange();
        } else {
            emptyView.show(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }


    /**
     * 一次性全部获取
     */
    private void requestReleaseRange() {

        // Returns without showing the loading state when the IM service or its user info manager
        // is unavailable.
        if (IMProxy.getInstance().getIMService() == null || IMProxy.getInstance().getIMService().getUserInfoManager() == null) {
            return;
        }

        emptyView.showLoading();

        // These service routing and client fields are sent through postBody's map argument,
        // separate from the form body.
        Map<String, Object> map = new HashMap<>();
        map.put("ticket", IMLoginManager.getInstance().getToken());
        map.put("_s", "notice");
        map.put("_m", "findRoleScope");
        map.put("type", "w");
        map.put("device", "android");
        map.put("vercode", IMLoginManager.getInstance().getVersionCode());

        // params stays empty, so the form field data carries the JSON of an empty map.
        Map<String, Object> params = new HashMap<>();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(params));
        FormBody formBody = builder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                .postBody("https://api.notice-service.example/api/w/invoke.htm", map, formBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Drops the response once the activity is finishing, so no views or
                        // fragment transactions are touched on a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        // isDestroyed exists only from API 17, hence the version check before
                        // calling it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            try {
                                // Reads the whole body and decodes it with the platform default
                                // charset; bytes() can throw the IOException handled below.
                                String result = new String(response.body().bytes(), Charset.defaultCharset());
                                NoticeTypeAndPeopleResponse info = JsonParser.parseResult(result, NoticeTypeAndPeopleResponse.class);

                                if (info.success) {
                                    if (info.noticeTypes != null && !info.noticeTypes.isEmpty()) {
                                        emptyView.hide();
                                        noticeTypes = info.noticeTypes;
                                        // With no earlier announcement, a fresh entity is created
                                        // and no type is preselected.
                                        if (affiche == null) {
                                            affiche = new AfficheEntity();

                                        } else {
                                            // Marks every type whose id equals affiche.status as
                                            // selected; if several match, selectedIndex ends on
                                            // the last one.
                                            for (int i = 0; i < noticeTypes.size(); i++) {
                                                if (affiche.status == noticeTypes.get(i).afficheTypeId) {
                                                    noticeTypes.get(i).selected = true;
                                                    selectedIndex = i;
                                                }
                                            }
                                            //恢复check状态
                                            for (int i = 0; selectedIndex >= 0 && i < noticeTypes.get(selectedIndex).roleList.size(); i++) {
                                                // For the selected type, flags each role whose id
                                                // appears in affiche.roles. For example, roleList
                                                // ids [3, 7] and announcement role ids [7] flag only
                                                // role 7; the outer loop's selectedIndex >= 0 guard
                                                // skips all of this when no type matched.
                                                for (int j = 0; j < affiche.roles.size(); j++) {
                                                    if (affiche.roles.get(j).roleId == noticeTypes.get(selectedIndex).roleList.get(i).roleId) {
                                                        // 恢复check状态
                                                        noticeTypes.get(selectedIndex).roleList.get(i).defaultRole = true;
                                                    }
                                                }
                                            }
                                        }
                                        // With exactly one type, the list is skipped and that
                                        // type's scope fragment opens directly. selectedIndex is
                                        // forced to 0, overriding any restored value, and ids
                                        // other than those listed below leave the container empty.
                                        if (noticeTypes.size() == 1) {
                                            FragmentTransaction ftInfo = getSupportFragmentManager().beginTransaction();
                                            selectedIndex = 0;
                                            // noticeScopeCode 2：全校，4：全班，5：全年级，6：全科
                                            switch (noticeTypes.get(selectedIndex).afficheTypeId) {
                                                case 2:
                                                    ftInfo.replace(R.id.fragment_container, new AfficheTypeSchoolFragment());
                                                    // commitAllowingStateLoss is used because this
                                                    // callback can arrive after the activity has saved
                                                    // its state, where a plain commit would throw.
                                                    ftInfo.commitAllowingStateLoss();
                                                    break;
                                                case 4:
                                                    ftInfo.replace(R.id.fragment_container, new AfficheTypeClassFragment());
                                                    ftInfo.commitAllowingStateLoss();
                                                    break;
                                                case 5:
                                                    ftInfo.replace(R.id.fragment_container, new AfficheTypeGradeFragment());
                                                    ftInfo.commitAllowingStateLoss();
                                                    break;
                                                case 6:
                                                    ftInfo.replace(R.id.fragment_container, new AfficheTypeCourseFragment());
                                                    ftInfo.commitAllowingStateLoss();
                                                    break;

                                                default:
                                                    break;
                                            }
                                        } else {
                                            // With two or more types, the user first picks a type
                                            // from this list fragment.
                                            AfficheTypeFragment typeFagment = new AfficheTypeFragment();
                                            FragmentTransaction ftInfo = getSupportFragmentManager().beginTransaction();
                                            ftInfo.replace(R.id.fragment_container, typeFagment);
                                            ftInfo.commitAllowingStateLoss();
                                        }
                                    } else {
                                        // A successful reply with a null or empty type list shows
                                        // the empty-content state.
                                        emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
                                    }
                                } else if (info.message != null && !info.message.equals("")) {
                                    // On success == false the server's message is shown if it has
                                    // one; otherwise the generic timeout text is shown.
                                    ToastUtils.makeText(AfficheReleaseRangeActivity.this, info.message, Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(AfficheReleaseRangeActivity.this, getString(R.string.network_timeout), Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(AfficheReleaseRangeActivity.this, getString(R.string.network_timeout), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Covers non-2xx HTTP statuses.
                            ToastUtils.makeText(AfficheReleaseRangeActivity.this, getString(R.string.network_timeout), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Stops early once the activity is no longer alive, so no empty view or
                        // toast is shown on a closed screen.
                        if (!isActivityAlive()) {
                            return;
                        }
                        emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
                        ToastUtils.makeText(AfficheReleaseRangeActivity.this, getString(R.string.network_timeout), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_affiche_range_container;
    }

    @Override
    public void onBackPressed() {
        // Pops the top fragment when one is on the back stack and finishes only when the stack is
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through the same back-stack logic as the hardware back
            // key.
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
