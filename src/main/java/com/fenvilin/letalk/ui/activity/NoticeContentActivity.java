/*
 * Prepares a notice screen by asking the server which notice types, and which roles inside each,
 * the logged-in user may use. readArguments records the user's ticket and whether any role has id
 * 104. loadAnnouncementRange then restores the announcement being edited and, when online, calls
 * requestNoticeRoles. The response marks the announcement's current type and roles as selected in
 * noticeTypes. It then either opens the one type's fragment directly or shows NoticeTypeFragment
 * to choose. Results are kept in public fields of the activity.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.NoticeContentBinding;
import com.fenvilin.letalk.datebase.entity.UserRoleEntity;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AnnouncementEntity;
import com.fenvilin.letalk.http.entity.CourseDetailEntity;
import com.fenvilin.letalk.http.entity.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.RangeGroup;
import com.fenvilin.letalk.http.response.NoticeTypeResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ClassNoticeFragment;
import com.fenvilin.letalk.ui.fragment.CourseNoticeFragment;
import com.fenvilin.letalk.ui.fragment.GradeNoticeFragment;
import com.fenvilin.letalk.ui.fragment.NoticeTypeFragment;
import com.fenvilin.letalk.ui.fragment.SchoolNoticeFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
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

public class NoticeContentActivity extends BaseDataBindingActivity<NoticeContentBinding> {

    /**
     * Notice being edited. It is replaced by a fresh entity when none was passed, and it is saved
     * across recreation.
     */
    public AnnouncementEntity announcement;
    /**
     * Set to 1 once any login role has roleId 104, otherwise 0; it is never reset back to 0.
     */
    public int hasTeacherRole;
    public String ticket;
    /**
     * Roles of the logged-in user; null when login info is missing.
     */
    public List<UserRoleEntity> userRoles;
    public List<CourseDetailEntity> courseDetails;
    public List<RangeGroup> classRanges;
    public List<RangeGroup> schoolRanges;
    public List<RangeGroup> gradeRanges;
    /**
     * Types returned by the server, with their selected flags set from announcement.
     */
    public List<NoticeTypeAndPeople> noticeTypes;
    /**
     * Index into noticeTypes of the announcement's type. It is -1 when none matches and is forced
     * to 0 when the server returns a single type.
     */
    public int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the announcement is saved; the type lists are fetched again on recreation.
        outState.putParcelable("KEY_ANNOUNCEMENT_RANGE", announcement);

    }

    @Override
    protected void readArguments(Bundle extras) {
        LoginManager loginManager = IMServiceManager.getInstance().getLoginManager();
        ticket = loginManager.getTicket();
        UserEntity loginEntity = loginManager.getLoginInfo();
        // Without login info the role scan is skipped, but initFallback still loads the
        // announcement, so both paths reach the network request.
        if (loginEntity == null) {
            initFallback(extras);
        } else {
            userRoles = loginEntity.getRoles();
            if (userRoles != null && !userRoles.isEmpty()) {
                for (UserRoleEntity urEntity : userRoles) {
                    if (urEntity.roleId == 104)
                        hasTeacherRole = 1;
                }
            }
            loadAnnouncementRange(extras);
        }
    }

    private void loadAnnouncementRange(Bundle extras) {
        Intent getIntent = getIntent();
        // The intent is read first and saved state second, so a saved announcement overrides the
        // one the activity was launched with.
        if (getIntent != null && getIntent.hasExtra("KEY_ANNOUNCEMENT_RANGE"))
            announcement = getIntent.getParcelableExtra("KEY_ANNOUNCEMENT_RANGE");
        if (extras != null && extras.containsKey("KEY_ANNOUNCEMENT_RANGE"))
            announcement = extras.getParcelable("KEY_ANNOUNCEMENT_RANGE");
        // When offline no request is made and the empty view shows a network error; nothing here
        // retries.
        if(NetworkUtils.isConnected(this)){
            binding.emptyView.setVisibility(View.GONE);
            requestNoticeRoles();
        }else{
            binding.emptyView.setEmptyImage(R.drawable.network_no);
            binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            binding.emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initFallback(Bundle savedInstanceState) {
        loadAnnouncementRange(savedInstanceState);
    }

    /**
     * 获取有权限通知类型
     *
     */
    private void requestNoticeRoles() {
        IMService imService = IMServiceManager.getInstance().getIMService();
        // Returns without any feedback when the IM service or its login manager is not ready.
        if (imService == null || imService.getLoginManager() == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "notice");
        params.put("_m", "findRoleScope");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", LoginManager.getInstance().getVerCode());
        // Routing and auth values go in the query map, while the form body carries a single data
        // field holding an empty JSON object.
        Map<String, Object> data = new HashMap<>();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonUtils.toJson(data));
        FormBody requestBody = builder.build();
        ApiClient.getInstance().retrofit
                .create(ApiService.class)
                .post("https://api.service.example/api/w/invoke.htm", params, requestBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Callbacks can arrive after the user leaves. This guard stops the code
                        // from touching binding or committing fragments on a finishing or
                        // destroyed activity; isDestroyed is available from API 17.
                        if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
                            return;
                        if (response.isSuccessful()) {
                            try {
                                // The body is decoded with the platform default charset before
                                // JSON parsing.
                                String responseStr = new String(response.body().bytes(), Charset.defaultCharset());
                                NoticeTypeResponse result = JsonUtils.fromJson(responseStr, NoticeTypeResponse.class);
                                if (result.success) {
                                    // A missing or empty list shows the no-data view and returns
                                    // before any fragment is added.
                                    if (result.noticeTypes == null || result.noticeTypes.isEmpty()) {
                                        //返回列表为空
                                        binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
                                        binding.emptyView.setEmptyTitle(R.string.empty_no_data);
                                        binding.emptyView.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    noticeTypes = result.noticeTypes;
                                    // A new entity gives later code a non-null announcement when
                                    // no notice was passed in.
                                    if(announcement==null){
                                        announcement = new AnnouncementEntity();
                                    }else{
                                        for(int i=0;i<noticeTypes.size();i++){
                                            // Types are compared by value. If several share the
                                            // announcement's type, all of them are flagged and
                                            // selectedIndex ends on the last one.
                                            if(announcement.type==noticeTypes.get(i).type){
                                                noticeTypes.get(i).selected=true;
                                                selectedIndex = i;
                                            }
                                        }
                                        // The selectedIndex>=0 test in the loop condition skips
                                        // role matching when no type matched. A role of the chosen
                                        // type is flagged when its id appears in
                                        // announcement.roleList. For example, roles with ids 1, 2
                                        // and 3 and an announcement holding id 2 flag only the
                                        // second role.
                                        for(int i =0;selectedIndex>=0&&i<noticeTypes.get(selectedIndex).roleList.size();i++){
                                            for(int j =0;j<announcement.roleList.size();j++){
                                                if(announcement.roleList.get(j).id==noticeTypes.get(selectedIndex).roleList.get(i).id){
                                                    noticeTypes.get(selectedIndex).roleList.get(i).selected = true;
                                                }
                                            }
                                        }
                                    }
                                    if(noticeTypes.size()==1){//展示类型只有一个则跳过类型选择界面
                                        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                                            // Set to 0 even when the announcement's type did not
                                            // match, so the sole type counts as chosen.
                                            selectedIndex=0;
                                            // The fragment is picked by type code. For any code
                                            // other than 2, 4, 5 or 6 the transaction is never
                                            // committed and the container stays empty.
                                            switch (noticeTypes.get(0).type){
                                                case 2:
                                                    trx.add(R.id.fragment_container,new SchoolNoticeFragment());
                                                    trx.commit();
                                                    break;
                                                case 4:
                                                    trx.add(R.id.fragment_container,new ClassNoticeFragment());
                                                    trx.commit();
                                                    break;
                                                case 5:
                                                    trx.add(R.id.fragment_container,new GradeNoticeFragment());
                                                    trx.commit();
                                                    break;
                                                case 6:
                                                    trx.add(R.id.fragment_container,new CourseNoticeFragment());
                                                    trx.commit();
                                                    break;
                                                default:
                                                    break;
                                        }
                                    }else{
                                        // With several types the user picks one in
                                        // NoticeTypeFragment. Neither path here adds to the back
                                        // stack.
                                        NoticeTypeFragment fragment = new NoticeTypeFragment();
                                        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                                        trx.add(R.id.fragment_container, fragment);
                                        trx.commit();
                                    }

                                } else {
                                    // A non-empty server message is shown as is; otherwise a
                                    // generic load-failure text is shown.
                                    if(result.message!=null&&!result.message.equals(""))
                                        ToastUtils.makeText(NoticeContentActivity.this, result.message, Toast.LENGTH_LONG).show();
                                    else
                                        ToastUtils.makeText(NoticeContentActivity.this, getString(R.string.network_load_fail), Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Reading the body can throw, and the user then gets the same
                                // load-failure toast as for an HTTP error.
                                ToastUtils.makeText(NoticeContentActivity.this, getString(R.string.network_load_fail), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            ToastUtils.makeText(NoticeContentActivity.this, getString(R.string.network_load_fail), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
                            return;
                        ToastUtils.makeText(NoticeContentActivity.this, getString(R.string.network_load_fail), Toast.LENGTH_LONG).show();
                    }
                });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.notice_container;
    }

    @Override
    public void onBackPressed() {
        // Fragments added in requestNoticeRoles are not on the back stack, so back finishes from
        // the first screen. Any back-stack entries are popped first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else{
            finish();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Home runs the same back-stack logic as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
