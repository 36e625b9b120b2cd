/*
 * Lets a logged-in teacher pick the classes they teach, grouped by school stage and subject, and
 * then save that choice. When the view is created, the stage list is either restored from saved
 * state or fetched from the server with the "getClasses" method. After a fetch, stages are sorted
 * by their order and each stage's subjects by descending subjectId. refreshTabs then fills the
 * host activity's classes-by-grade map, using keys of the form "stageName subjectName", and builds
 * one ClassListFragment page per key. Submitting collects a (subjectId, classId) pair for every
 * class whose checked flag is 1, asks the user to confirm, and posts the pairs with "setClasses".
 * The save controls stay disabled until that request's callback re-enables them.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.LeoFragmentCourseinfoSchoolcalzzshowpageBinding;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.BaseResponse;
import com.fenvilin.letalk.http.response.SubjectStageListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.entity.ClassInfo;
import com.fenvilin.letalk.protobuf.entity.GradeClassInfo;
import com.fenvilin.letalk.protobuf.entity.SubjectClassInfo;
import com.fenvilin.letalk.protobuf.entity.SubjectInfoStage;
import com.fenvilin.letalk.ui.activity.ClazzSelectActivity;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseManageClazzFragment extends BaseDataBindingFragment<LeoFragmentCourseinfoSchoolcalzzshowpageBinding> {

    public ClazzSelectActivity activity;
    public ClassPagerAdapter pagerAdapter;
    public UserEntity currentUser;
    public Button confirmButton;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public DialogBuilder dialog;

    private IMService imService;
    private MenuItem saveMenuItem;
    private FrameLayout progressLayout;
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<SubjectInfoStage> subjectStages = new ArrayList<SubjectInfoStage>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is only set when the host is a ClazzSelectActivity. refreshTabs and
        // submitSelection dereference it without a check, so this fragment depends on that host.
        if (context instanceof ClazzSelectActivity) {
            activity = (ClazzSelectActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取imservice
        imService = IMServiceManager.getInstance().getIMService();
        // Without the IM service the screen backs out. onViewCreated still runs initViews, but it
        // returns before anything is loaded.
        if (imService == null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.leo_fragment_courseinfo_schoolcalzzshowpage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        hideKeyboard();
        if (imService == null) {
            return;
        }
        currentUser = imService.getLoginManager().getLoginUser();
        // The restore path skips the network entirely. The key is only written by
        // onSaveInstanceState when the list is non-empty, so an empty result is fetched again.
        if (savedInstanceState != null && savedInstanceState.containsKey("Subject_Class_List")) {
            subjectStages = savedInstanceState.getParcelableArrayList("Subject_Class_List");
            refreshTabs();
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                emptyLayout.setVisibility(View.GONE);
                loadClasses(currentUser.getUserId());
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                // setBackground needs API 16. On older devices the previous image stays in place,
                // but the title below is still updated.
                if (Build.VERSION.SDK_INT >= 16) {
                    emptyImage.setBackground(getResources().getDrawable(R.drawable.network_no));
                }
                emptyTitle.setText(getString(R.string.network_err_oh_dear));
            }
        }
    }

    private void showLoading() {
        binding.header.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.header.progressBar.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        ImageLoaderUtils.hideKeyboard(getActivity(), binding.header.toolbar);
    }

    /**
     * Fetches the stage, subject and class tree for this user and school. The header map names
     * service "user" and method "getClasses". The single "data" form field carries the JSON
     * {userId, schoolId}. The header progress bar is shown now and hidden in either callback once
     * the guard passes.
     */
    private void loadClasses(long userId) {
        final Map<String, Object> headParam = new HashMap<>();
        headParam.put("ticket", LoginManager.getInstance().getTicket());
        headParam.put("_s", "user");
        headParam.put("_m", "getClasses");
        headParam.put("type", "w");
        headParam.put("device", "android");
        headParam.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, Object> dataParam = new HashMap<>();
        dataParam.put("userId", userId);
        dataParam.put("schoolId", imService.getLoginManager().getLoginUser().getSchool().schoolId);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonUtils.toJson(dataParam));
        FormBody body = builder.build();
        showLoading();
        ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);
        Call<ResponseBody> operationCall = apiService.invoke("https://api.school.example/api/w/invoke.htm", headParam, body);
        operationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit callbacks can arrive after the fragment is detached or the activity is
                // finishing or destroyed. Touching views, resources or getActivity() then would
                // fail, so the callback returns early. isDestroyed exists only from API 17.
                if (!ChooseManageClazzFragment.this.isAdded() || ChooseManageClazzFragment.this.getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= 17 && ChooseManageClazzFragment.this.getActivity().isDestroyed())) {
                    return;
                }
                hideLoading();
                if (response.isSuccessful()) {
                    try {
                        // The body is decoded with the platform default charset. An IOException
                        // from reading bytes() falls to the catch below and shows the server-error
                        // toast.
                        SubjectStageListResponse classesResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), SubjectStageListResponse.class);
                        if (classesResponse != null) {
                            // The order of checks matters. Null or empty data shows the empty
                            // state even when success is false. The server message or a generic
                            // error toast appears only when data is present but success is false.
                            if (classesResponse.data != null && !classesResponse.data.isEmpty()) {
                                if (classesResponse.success) {
                                    subjectStages = classesResponse.data;
                                    // Sorts stages ascending by order. For example, orders 3, 1, 2
                                    // become 1, 2, 3.
                                    Collections.sort(subjectStages, new Comparator<SubjectInfoStage>() {
                                        @Override
                                        public int compare(SubjectInfoStage o1, SubjectInfoStage o2) {
                                            if (o2.order > o1.order) {
                                                return -1;
                                            } else if (o2.order < o1.order) {
                                                return 1;
                                            }
                                            return 0;
                                        }
                                    });

                                    for (SubjectInfoStage stage : subjectStages) {
                                        // Sorts each stage's subjects by descending subjectId. For
                                        // example, ids 5, 9, 2 become 9, 5, 2. This fixes the
                                        // order in which keys are offered to the activity in
                                        // refreshTabs.
                                        Collections.sort(stage.subjectClasses, new Comparator<SubjectClassInfo>() {
                                            @Override
                                            public int compare(SubjectClassInfo o1, SubjectClassInfo o2) {
                                                if (o2.subjectId > o1.subjectId) {
                                                    return 1;
                                                } else if (o2.subjectId < o1.subjectId) {
                                                    return -1;
                                                }
                                                return 0;
                                            }
                                        });
                                    }
                                    refreshTabs();
                                } else {
                                    if (!TextUtils.isEmpty(classesResponse.message)) {
                                        ToastUtils.makeText(ChooseManageClazzFragment.this.getActivity(), classesResponse.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastUtils.makeText(ChooseManageClazzFragment.this.getActivity(), ChooseManageClazzFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                                }
                                emptyTitle.setText(getString(R.string.empty_no_data));
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 16) {
                                emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                            }
                            emptyTitle.setText(getString(R.string.empty_no_data));
                        }
                    } catch (IOException e) {
                        ToastUtils.makeText(ChooseManageClazzFragment.this.getActivity(), ChooseManageClazzFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-2xx HTTP status shows the no-network image with the server-error text.
                    // It also forces the title visible.
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 16) {
                        emptyImage.setBackground(getResources().getDrawable(R.drawable.network_no));
                    }
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.common_server_internal_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!ChooseManageClazzFragment.this.isAdded() || ChooseManageClazzFragment.this.getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= 17 && ChooseManageClazzFragment.this.getActivity().isDestroyed())) {
                    return;
                }
                // The progress bar is hidden only after the guard, so a detached fragment leaves
                // its views untouched.
                hideLoading();
                emptyLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 16) {
                    emptyImage.setBackground(getResources().getDrawable(R.drawable.network_no));
                }
                emptyTitle.setVisibility(View.VISIBLE);
                emptyTitle.setText(getString(R.string.network_service_out));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore check in onViewCreated. Nothing is stored when the list is empty,
        // so a recreated view fetches again.
        if (subjectStages != null && !subjectStages.isEmpty()) {
            outState.putParcelableArrayList("Subject_Class_List", (ArrayList<? extends Parcelable>) subjectStages);
        }
    }

    /**
     * Rebuilds all pages from subjectStages. It first clears the activity's map and the page list,
     * so repeated calls do not stack old entries. Each subject in each stage is put under the key
     * stageName + " " + subjectName; stage "Junior" with subject "Math" gives the key "Junior
     * Math".
     */
    private void refreshTabs() {
        activity.getClassesByGrade().clear();
        fragments.clear();
        for (SubjectInfoStage stage : subjectStages) {
            for (SubjectClassInfo classInfo : stage.subjectClasses) {
                activity.putClasses(stage.stageName + " " + classInfo.subjectName, classInfo.gradeClasses);
            }
        }

        // When no key was produced, no tabs or pages are created and the empty layout is not shown
        // either.
        if (!activity.getClassesByGrade().isEmpty()) {
            for (String gradeName : activity.getClassesByGrade().keySet()) {
                // setupWithViewPager, called after the adapter is set, repopulates the tab strip
                // from the adapter's page titles.
                tabLayout.addTab(tabLayout.newTab().setText(gradeName));
                Bundle bundle = new Bundle();
                // Each page gets its own key under "Stage_Subject_Id" so that it can look up its
                // classes in the activity's map.
                bundle.putString("Stage_Subject_Id", gradeName);
                ClassListFragment fragment = new ClassListFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            // The adapter stores the fragments list by reference, and that list was cleared and
            // refilled above. Both branches therefore set a new adapter built from the current
            // keys, so the pager sees the rebuilt pages.
            if (pagerAdapter == null) {
                pagerAdapter = new ClassPagerAdapter(getChildFragmentManager(),
                        fragments, new ArrayList<String>(activity.getClassesByGrade().keySet()));
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter = null;
                pagerAdapter = new ClassPagerAdapter(getChildFragmentManager(),
                        fragments, new ArrayList<String>(activity.getClassesByGrade().keySet()));
                viewPager.setAdapter(pagerAdapter);
            }
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Must run before any other method touches these view fields. onViewCreated calls it before
     * the IM service check for that reason.
     */
    private void initViews() {
        setTitle("授课班级");
        confirmButton = (Button) binding.getRoot().findViewById(R.id.btn_confirmselected);
        viewPager = (ViewPager) binding.getRoot().findViewById(R.id.vp_clazzinfo);
        tabLayout = (TabLayout) binding.getRoot().findViewById(R.id.tl_subjectstagename);
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        emptyLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) binding.getRoot().findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) binding.getRoot().findViewById(R.id.tv_list_empty_title);
        // The dialog is built once per view and reused by every submit. onDestroyView sets it to
        // null.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        // progressLayout is the overlay shown while saving; disableSaving and enableSaving toggle
        // it. It is separate from the header progress bar used while loading.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the save action in this menu. saveMenuItem stays null until
        // this runs, which is why disableSaving and enableSaving check it.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed here. Every other item goes to the superclass, and its
        // result is returned.
        boolean ret = true;
        if (item.getItemId() == R.id.menu_save) {
            submitSelection();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void submitSelection() {
        final List<Pair<Long, Long>> classesList = new ArrayList<>();
        List<GradeClassInfo> classList = new ArrayList<>();
        for (List<GradeClassInfo> classInfos : activity.getClassesByGrade().values()) {
            classList.addAll(classInfos);
        }
        // Walks stage, then subject, then grade, then class. A class with checked == 1 under
        // subject 7 with classId 101 adds the pair (7, 101). The same class listed under two
        // subjects adds one pair per subject.
        for (SubjectInfoStage stage : subjectStages) {
            for (SubjectClassInfo subjectClassInfo : stage.subjectClasses) {
                for (GradeClassInfo gradeClassInfo : subjectClassInfo.gradeClasses) {
                    for (ClassInfo classInfo : gradeClassInfo.classes) {
                        if (classInfo.checked == 1) {
                            classesList.add(new Pair<>(Long.valueOf(subjectClassInfo.subjectId), Long.valueOf(classInfo.classId)));
                        }
                    }
                }
            }
        }
        // With nothing checked, a toast is shown and no dialog opens.
        if (classesList.isEmpty()) {
            ToastUtils.makeText(getActivity(), getString(R.string.subject_please_choose_class), Toast.LENGTH_SHORT).show();
        } else {
            // Asks for confirmation first. Cancel only dismisses the dialog. OK sends the save
            // only when the network is available, and the dialog is dismissed in both cases.
            dialog.withTitle((CharSequence) null)
                    .withTitleColor(R.color.color_ff333333).withDividerColor("#11000000")
                    .withMessage(R.string.whether_save_selected_clazzinfo).withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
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
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                // Controls are disabled before the request so a second tap cannot
                                // send it twice. Every path through saveClasses calls enableSaving
                                // again.
                                disableSaving();
                                saveClasses(imService.getLoginManager().getUserId(), classesList);
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Posts the chosen pairs with method "setClasses". The data JSON holds userId, schoolId and
     * classList, one {subjectId, classId} map per pair. For example, pairs (7, 101) and (7, 102)
     * give classList [{subjectId 7, classId 101}, {subjectId 7, classId 102}]. On success the
     * activity finishes.
     */
    private void saveClasses(long userId, List<Pair<Long, Long>> classes) {
        final Map<String, Object> headParam = new HashMap<>();
        headParam.put("ticket", LoginManager.getInstance().getTicket());
        headParam.put("_s", "user");
        headParam.put("_m", "setClasses");
        headParam.put("type", "w");
        headParam.put("device", "android");
        headParam.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, Object> dataParam = new HashMap<>();
        dataParam.put("userId", userId);
        // When the service or its login manager is unavailable, nothing is sent and the controls
        // disabled by submitSelection are re-enabled.
        if (IMServiceManager.getInstance().getIMService() != null &&
                IMServiceManager.getInstance().getIMService().getLoginManager() != null) {
            dataParam.put("schoolId", imService.getLoginManager().getLoginUser().getSchool().schoolId);
            List<Map<String, Object>> classList = new ArrayList<>();
            if (classes != null && !classes.isEmpty()) {
                for (Pair<Long, Long> pair : classes) {
                    Map<String, Object> pairMap = new HashMap<>();
                    pairMap.put("subjectId", pair.first);
                    pairMap.put("classId", pair.second);
                    classList.add(pairMap);
                }
            }
            dataParam.put("classList", classList);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", JsonUtils.toJson(dataParam));
            FormBody body = builder.build();
            ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);
            Call<ResponseBody> operationCall = apiService.invoke("https://api.school.example/api/w/invoke.htm", headParam, body);
            operationCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!ChooseManageClazzFragment.this.isAdded() || ChooseManageClazzFragment.this.getActivity().isFinishing()
                            || (Build.VERSION.SDK_INT >= 17 && ChooseManageClazzFragment.this.getActivity().isDestroyed())) {
                        return;
                    }
                    // Controls are re-enabled before the result is read so that any failure leaves
                    // the user able to retry.
                    enableSaving();
                    if (response.isSuccessful()) {
                        BaseResponse baseResponse;
                        try {
                            baseResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), BaseResponse.class);
                            // A body that parses to null only re-enables the controls and shows no
                            // toast.
                            if (baseResponse != null) {
                                if (baseResponse.success) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.subject_set_class_success), Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.subject_set_class_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.subject_set_class_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.subject_set_class_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!ChooseManageClazzFragment.this.isAdded() || ChooseManageClazzFragment.this.getActivity().isFinishing()
                            || (Build.VERSION.SDK_INT >= 17 && ChooseManageClazzFragment.this.getActivity().isDestroyed())) {
                        return;
                    }
                    enableSaving();
                    ToastUtils.makeText(getActivity(), getString(R.string.subject_set_class_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            enableSaving();
        }
    }

    private void disableSaving() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }
        confirmButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void enableSaving() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }
        confirmButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog = null;
    }

    /**
     * Serves the pages built by refreshTabs. Titles and pages come from the same key set in the
     * same loop, so their sizes match and getCount can use titles.
     */
    private class ClassPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> pageFragments;

        public ClassPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.pageFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For any position within range, the modulo returns the position unchanged.
            return titles.get(position % titles.size());
        }
    }
}
