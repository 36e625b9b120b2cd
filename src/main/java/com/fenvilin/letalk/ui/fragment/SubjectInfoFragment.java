/*
 * Shows the signed-in user's school stages with their subjects, lets the user toggle subjects on
 * or off, and sends the chosen set back to the server. onViewCreated either restores stageList
 * from the saved Bundle or calls loadSubjects, whose response replaces stageList and reaches
 * refreshStageList. Each StageAdapter row wraps that stage's subjectList in a SubjectInfoAdapter,
 * whose tag clicks flip SubjectInfo.status between 0 and 1 inside the shared stageList objects.
 * The save menu runs confirmSave, which requires at least one status of 1, asks for confirmation,
 * turns every selected subject into a (schoolStageId, subjectId) pair and passes them to
 * submitSubjects. A successful submit finishes the activity.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.SubjectInfoBinding;
import com.fenvilin.letalk.datebase.entity.SubjectStageInfo;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.BaseResponse;
import com.fenvilin.letalk.http.response.SubjectListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.entity.SubjectInfo;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import g.ac;
import g.p;

import i.d_2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The binding field used by the progress and keyboard helpers is inherited from
 * BaseDataBindingFragment, which is parameterized with SubjectInfoBinding.
 */
public class SubjectInfoFragment extends BaseDataBindingFragment<SubjectInfoBinding> {

    /**
     * Taken from IMServiceManager in onCreate. When it is null, onViewCreated stops early, so none
     * of the view fields below are set.
     */
    private IMService imService;
    /**
     * Set in onViewCreated from the login manager. Its user id is sent by both loadSubjects and
     * submitSubjects.
     */
    private UserEntity userEntity;
    /**
     * One reused builder for the save confirmation. It is created in initViews and released in
     * onDestroyView.
     */
    private DialogBuilder dialog;
    /**
     * Stays null until onCreateOptionsMenu runs. The list can arrive before the menu exists, so
     * refreshStageList checks it for null.
     */
    private MenuItem saveMenuItem;

    /**
     * Shared by both adapters, onSaveInstanceState and the save flow. Subject toggles change the
     * SubjectInfo objects inside it, so the saved state and the submitted pairs reflect the user's
     * choices. Loading or restoring replaces the whole list.
     */
    private List<SubjectStageInfo> stageList = new ArrayList<>();
    private StageAdapter stageAdapter;
    private ListView listView;

    /**
     * Looked up in initViews and shown or hidden by showLoading and hideLoading around the submit
     * request. The load request uses binding.layoutProgress instead.
     */
    private FrameLayout progressLayout;
    /**
     * Shown by refreshStageList when stageList is empty. The request callbacks show emptyImage and
     * emptyText directly.
     */
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment still passes through onViewCreated after onBackPressed, which is why that
        // method repeats the null check.
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_subjectinfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imService == null) {
            return;
        }
        // Must run before any branch below, because both the restore path and the network path use
        // listView and the empty views.
        initViews();
        hideKeyboard();
        userEntity = imService.getLoginManager().getUserEntity();
        // The restore path sends no request. The list is whatever onSaveInstanceState wrote,
        // including statuses the user toggled before the recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("Subject_Stage_List")) {
            stageList = savedInstanceState.getParcelableArrayList("Subject_Stage_List");
            refreshStageList();
        } else {
            // With no network nothing is retried here. stageList stays empty, so the save menu is
            // created disabled.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                loadSubjects(userEntity.getUserId());
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.network_err_oh_dear));
            }
        }
    }

    /**
     * Used only around the load request. The submit request uses showLoading and hideLoading on
     * progressLayout instead.
     */
    private void showProgress() {
        binding.layoutProgress.progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        binding.layoutProgress.progressView.setVisibility(View.GONE);
    }

    /**
     * Passes the progress layout's anchorView to ImageLoaderUtils.hideKeyboard.
     */
    private void hideKeyboard(){
        ImageLoaderUtils.hideKeyboard(getActivity(), binding.layoutProgress.anchorView);
    }

    /**
     * Sends the user and school ids with method name getSubjects and shows the result in the list.
     * For user 42 at school 7, data holds userId=42 and schoolId=7 before it is turned into JSON.
     */
    private void loadSubjects(long userId) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        // If the service or its login manager is missing, nothing is sent and no progress or empty
        // view is shown.
        if (IMServiceManager.getInstance().getIMService() != null && IMServiceManager.getInstance().getIMService().getLoginManager() != null) {
            showProgress();
            Map<String, Object> params = new HashMap<>();
            // The session fields (ticket, _s, _m, type, device, vercode) travel as separate
            // params. The ids travel inside the JSON data field.
            params.put("ticket", LoginManager.getInstance().getTicket());
            params.put("_s", "user");
            params.put("_m", "getSubjects");
            params.put("type", "w");
            params.put("device", "android");
            params.put("vercode", LoginManager.getInstance().getVerCode());
            // Read at call time from the login manager's user entity, so that entity and its
            // school must be non-null here.
            data.put("schoolId", IMServiceManager.getInstance().getIMService().getLoginManager().getUserEntity().getSchool().id);
            p.a_2 formDataBuilder = new p.a_2();
            // The whole data map goes out as one JSON string under the key "data".
            formDataBuilder.a("data", JsonUtils.toJson(data));
            p requestBody = formDataBuilder.a();
            ApiService apiService = ApiClient.getInstance().retrofit.a(ApiService.class);
            i.b_2<ac> call = apiService.invoke("https://api.example/api/w/invoke.htm", params, requestBody);
            // The first a receives the server response and the overload with a Throwable receives
            // the failure. Both run after this method has returned.
            call.a(new d_2<ac>() {
                @Override
                public void a(i.b_2<ac> call, i.l<ac> response) {
                    // The reply can arrive after the fragment is detached or the activity is
                    // closing, when getString and view access would fail. isDestroyed exists only
                    // from API 17, hence the version check.
                    if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
                        return;
                    }
                    hideProgress();
                    // When response.a() is true, the body bytes are decoded with the platform
                    // default charset and parsed as a SubjectListResponse.
                    if (response.a()) {
                        SubjectListResponse subjectListResponse = null;
                        try {
                            subjectListResponse = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), SubjectListResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (subjectListResponse != null) {

                            // A non-empty data list is checked before success. So an empty or
                            // missing list shows the empty view even when success is true. A
                            // failed response that carries data keeps the current list and shows
                            // either the server message or the generic error.
                            if (subjectListResponse.data != null && !subjectListResponse.data.isEmpty()) {
                                if (subjectListResponse.success) {
                                    stageList = subjectListResponse.data;
                                    refreshStageList();
                                } else if (TextUtils.isEmpty(subjectListResponse.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), subjectListResponse.message, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                emptyImage.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                // View.setBackground needs API 16 (JELLY_BEAN). On older devices
                                // only the text changes.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                                }
                                emptyText.setText(getString(R.string.empty_no_data));
                            }
                        } else {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                            }
                            emptyText.setText(getString(R.string.empty_no_data));
                        }
                    } else {
                        // When response.a() is false, the no-network image is shown with the
                        // server error text.
                        emptyImage.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            emptyImage.setBackground(getResources().getDrawable(R.drawable.network_no));
                        }
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getString(R.string.common_server_internal_error));
                    }
                }

                @Override
                public void a(i.b_2<ac> call, Throwable t) {
                    if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
                        return;
                    }
                    hideProgress();
                    // Timeouts get their own short toast, and every other failure gets the generic
                    // long one. Both then show the no-network empty state.
                    if (t instanceof SocketTimeoutException) {
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_password_server_overtime), Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                    emptyImage.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        emptyImage.setBackground(getResources().getDrawable(R.drawable.network_no));
                    }
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.common_server_internal_error));
                }
            });
        }

    }

    /**
     * Sets the screen title, finds the list, progress and empty views under the binding root, sets
     * a 24dp gap between stage rows, builds the dialog and starts with progressLayout hidden.
     */
    private void initViews() {
        setTitle("\u5b66\u6bb5\u5b66\u79d1");

        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        listView = (ListView) binding.getRoot().findViewById(android.R.id.list);
        emptyLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) binding.getRoot().findViewById(R.id.iv_list_empty);
        emptyText = (TextView) binding.getRoot().findViewById(R.id.tv_list_empty_title);

        listView.setDividerHeight(DensityUtils.dip2px(getActivity(), 24));
        progressLayout = (FrameLayout) progressLayout.findViewById(R.id.fl_progress);
        listView.setDividerHeight(DensityUtils.dip2px(getActivity(), 24));
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs stageList to be an ArrayList at save time. The field starts as one, and
        // restore assigns the result of getParcelableArrayList.
        outState.putParcelableArrayList("Subject_Stage_List", (ArrayList<? extends Parcelable>) stageList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps only this fragment's save item in the menu before menu_save is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        // The item is enabled only when stages exist. Later loads update it through
        // refreshStageList.
        if (stageList != null && !stageList.isEmpty()) {
            saveMenuItem.setEnabled(true);
        } else {
            saveMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            confirmSave();
            // Returning true marks the save item as handled, so the click goes no further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs in three steps: it rejects an empty list, it checks that some subject has status 1, and
     * only then it shows the confirmation dialog. Nothing is sent before the user confirms.
     */
    private void confirmSave() {
        if (stageList == null || stageList.isEmpty()) {
            ToastUtils.makeText(getActivity(), getString(R.string.empty_can_not), Toast.LENGTH_SHORT).show();
            return;
        }
        List<SubjectInfo> subjectInfoList = new ArrayList<>();
        boolean isUnSelected = true;
        if (stageList != null && !stageList.isEmpty()) {
            // The labeled break leaves both loops at the first selected subject. For stages A{0,0}
            // and B{0,1}, the scan stops at B's second subject with isUnSelected false.
            stageLoop:
            for (SubjectStageInfo stageInfo : stageList) {
                // Each stage's subjectList must be non-null, or the loop throws.
                for (SubjectInfo subjectInfo : stageInfo.subjectList) {
                    if (subjectInfo.status == 1) {
                        isUnSelected = false;
                        break stageLoop;
                    }
                }
            }
        }
        if (isUnSelected) {
            ToastUtils.makeText(getActivity(), getString(R.string.subject_please_select_section), Toast.LENGTH_SHORT).show();
        } else {
            // Builds the confirmation dialog. Cancel only dismisses it, and confirm collects the
            // selection and submits it.
            dialog.withTitle((CharSequence) null)
                    .withTitleColor(R.color.color_ff333333)
                    .withBackgroundColor("#11000000")
                    .withMessage(R.string.whether_save_selected_subject)
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withConfirmColor("#FFFFFF")
                    .withCancelable(true)
                    .withDuration(300)
                    .withEffect(AnimationType.Fadein)
                    .withCancelText((CharSequence) getString(R.string.tt_cancel))
                    .withConfirmText((CharSequence) getString(R.string.tt_ok))
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Built from the current statuses when confirm is pressed. A stage 3
                            // with subject 10 at status 1 and subject 11 at status 0 yields the
                            // single pair (3, 10).
                            List<Pair<Long, Long>> itemList = new ArrayList<>();
                            if (stageList != null && !stageList.isEmpty()) {
                                for (SubjectStageInfo stageInfo : stageList) {
                                    for (SubjectInfo subjectInfo : stageInfo.subjectList) {
                                        if (subjectInfo.status == 1) {
                                            itemList.add(new Pair<Long, Long>(stageInfo.schoolStageId, subjectInfo.subjectId));
                                        }
                                    }
                                }
                            }
                            // Network is checked again at confirm time. showLoading runs here, and
                            // hideLoading runs in the submit callbacks.
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showLoading();
                                submitSubjects(userEntity.getUserId(), itemList);
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();

        }
    }

    /**
     * Sends the selected pairs with method name setSubjects. Each pair becomes a map with
     * schoolStageId and subjectId inside data.subjectList. For the pair (3, 10), the list holds
     * one map with schoolStageId=3 and subjectId=10.
     */
    private void submitSubjects(long userId, List<Pair<Long, Long>> itemList) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);

        if (IMServiceManager.getInstance().getIMService() != null && IMServiceManager.getInstance().getIMService().getLoginManager() != null) {
            List<Object> stageItemList = new ArrayList<>();
            // A null or empty itemList still sends an empty subjectList. confirmSave never calls
            // this method without at least one selected subject.
            if (itemList != null && !itemList.isEmpty()) {
                for (Pair<Long, Long> item : itemList) {
                    Map<String, Object> stageItem = new HashMap<>();
                    stageItem.put("schoolStageId", item.first);
                    stageItem.put("subjectId", item.second);
                    stageItemList.add(stageItem);
                }
            }
            data.put("subjectList", stageItemList);

            Map<String, Object> params = new HashMap<>();
            params.put("ticket", LoginManager.getInstance().getTicket());
            params.put("_s", "user");
            params.put("_m", "setSubjects");
            params.put("type", "w");
            params.put("device", "android");
            params.put("vercode", LoginManager.getInstance().getVerCode());

            p.a_2 formDataBuilder = new p.a_2();
            formDataBuilder.a("data", JsonUtils.toJson(data));
            p requestBody = formDataBuilder.a();
            ApiService apiService = ApiClient.getInstance().retrofit.a(ApiService.class);
            i.b_2<ac> call = apiService.invoke("https://api.example/api/w/invoke.htm", params, requestBody);
            call.a(new d_2<ac>() {
                @Override
                public void a(i.b_2<ac> call, i.l<ac> response) {
                    // Same detached-fragment guard as in loadSubjects. It must come before
                    // hideLoading, which touches views.
                    if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
                        return;
                    }
                    hideLoading();
                    // When response.a() is true, the body is parsed as a BaseResponse. A read
                    // error counts as a failed submit.
                    if (response.a()) {
                        BaseResponse baseResponse = null;
                        try {
                            baseResponse = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), BaseResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.subject_set_section_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only a parsed response with success true shows the success toast and
                        // closes the activity. Every other outcome keeps the screen and the
                        // selection, so the user can save again.
                        if (baseResponse != null && baseResponse.success) {
                            ToastUtils.makeText(getActivity(), getString(R.string.subject_set_section_success), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.subject_set_section_fail), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.subject_set_section_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void a(i.b_2<ac> call, Throwable t) {
                    if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
                        return;
                    }
                    hideLoading();
                    // A timeout shows the overtime message, and any other failure shows the
                    // save-failed message.
                    if (t instanceof SocketTimeoutException) {
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_password_server_overtime), Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.subject_set_section_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * One row per stage. It reads stageList when called rather than holding its own copy.
     */
    public class StageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stageList == null ? 0 : stageList.size();
        }

        @Override
        public Object getItem(int position) {
            return stageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StageViewHolder stageViewHolder;
            // A recycled row reuses its holder from the view tag. Only a new row is inflated and
            // looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_subject_stage, null);
                stageViewHolder = new StageViewHolder();
                stageViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                stageViewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
                convertView.setTag(stageViewHolder);
            } else {
                stageViewHolder = (StageViewHolder) convertView.getTag();
            }
            // The stage's subjectList is passed by reference, so toggles made in the grid change
            // stageList itself.
            SubjectStageInfo stageInfo = (SubjectStageInfo) getItem(position);
            stageViewHolder.titleView.setText(stageInfo.schoolStageName);
            //根据该阶段下的所有科目显示
            SubjectInfoAdapter subjectInfoAdapter = new SubjectInfoAdapter(stageInfo.subjectList);
            // A new SubjectInfoAdapter is set on every bind, so the grid always matches the stage
            // at this position, even on a recycled row.
            stageViewHolder.gridView.setAdapter(subjectInfoAdapter);
            return convertView;
        }

        private class StageViewHolder {
            TextView titleView;
            GridView gridView;
        }
    }

    /**
     * One tag per subject of a single stage. It keeps the list it is given, not a copy.
     */
    public class SubjectInfoAdapter extends BaseAdapter {

        private List<SubjectInfo> subjects;

        public SubjectInfoAdapter(List<SubjectInfo> subjects) {
            this.subjects = subjects;
        }

        @Override
        public int getCount() {
            return subjects == null ? 0 : subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder tagViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag, null);
                tagViewHolder = new TagViewHolder();
                tagViewHolder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(tagViewHolder);
            } else {
                tagViewHolder = (TagViewHolder) convertView.getTag();
            }

            SubjectInfo subjectInfo = (SubjectInfo) getItem(position);
            tagViewHolder.tagView.setText(subjectInfo.subjectName);
            // The view tag holds the bound SubjectInfo. The click handler reads the subject
            // currently shown, even after the row is recycled.
            tagViewHolder.tagView.setTag(subjectInfo);
            // Status 0 is drawn as a white tag with grey text. Any other value, such as 1, is
            // drawn green with white text.
            if (subjectInfo.status == 0) {
                tagViewHolder.tagView.setBackgroundColor(getResources().getColor(android.R.color.white));
                tagViewHolder.tagView.setTextColor(getResources().getColor(R.color.color_5a5a5a));
            } else {
                tagViewHolder.tagView.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
                tagViewHolder.tagView.setTextColor(getResources().getColor(android.R.color.white));
            }

            tagViewHolder.tagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final SubjectInfo subjectInfo = (SubjectInfo) v.getTag();
                    // Toggles status between 0 and 1, and any other value becomes 0. The change
                    // goes straight into the shared stageList object.
                    if (subjectInfo.status == 0) {
                        subjectInfo.status = 1;
                    } else {
                        subjectInfo.status = 0;
                    }
                    // Repaints only the clicked view, using the same colors as getView, without
                    // notifying the adapter.
                    TextView v1 = (TextView) v;
                    if (subjectInfo.status == 0) {
                        v1.setBackgroundColor(getResources().getColor(android.R.color.white));
                        v1.setTextColor(getResources().getColor(R.color.color_5a5a5a));
                    } else {
                        v1.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
                        v1.setTextColor(getResources().getColor(android.R.color.white));
                    }
                }
            });
            return convertView;
        }

        private class TagViewHolder {
            TextView tagView;
        }
    }

    /**
     * Sets a new StageAdapter on the list, syncs the save item with whether stages exist, and
     * shows either the list or emptyLayout.
     */
    private void refreshStageList() {
        stageAdapter = new StageAdapter();
        listView.setAdapter(stageAdapter);
        boolean hasStages = stageList != null && !stageList.isEmpty();
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(hasStages);
        }
        emptyLayout.setVisibility(hasStages ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasStages ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the list visible again when submit finishes.
     */
    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the dialog builder with the view. initViews builds a new one when the view is
        // created again.
        dialog = null;
    }
}
