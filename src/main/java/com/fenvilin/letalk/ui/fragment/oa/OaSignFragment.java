/*
 * Runs the attendance sign-in screen hosted by FieldSignInMainActivity: a user header, then a list
 * that mixes shift time rules, sign records and one sign-button entry. The list is built only
 * after two separate inputs have both arrived. Attendance data comes back from OaSignRepository as
 * an AttendanceEvent, and a location fix is pushed in by the activity through onLocationResult;
 * the flags isAttendanceResult and isLocationResult hold back handleAttendanceData until both are
 * set. Clicks from SignAdapter go through onCircleBtnClick, which branches on the status that
 * buildCircleBtnStyle computed and then submits a SignInfo, opens a sub screen or shows a dialog.
 * Results come back as EventBus events on the main thread, which merge the records and rebuild the
 * list.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.oa.DepartmentSimple;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendancePlace;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRule;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceShift;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceSummary;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceTime;
import com.fenvilin.letalk.http.entity.oa.attendance.SignInfo;
import com.fenvilin.letalk.imservice.event.AttendanceEvent;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.GaoDeFineTuningActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.SignResultSubActivity;
import com.fenvilin.letalk.ui.adapter.oasign.SignAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.GaoDeMapHelper;
import com.fenvilin.letalk.ui.helper.SecondTimer;
import com.fenvilin.letalk.ui.widget.InterceptViewGroup;
import com.fenvilin.letalk.ui.widget.VerticalLineRecycleView;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * OA打卡页面
 */

public class OaSignFragment extends BaseFragment {

    /**
     * Taken from the repository's cached copy in onViewCreated, or from the first
     * GET_OA_USER_SUCCESS event; once set, later events never replace it. It supplies the org,
     * department and user ids for every request this screen sends.
     */
    private OrgUserInfo oaUserInfo;


    private SimpleDraweeView userHeadImage;
    private TextView userNameText, userBelongText;
    private NestedScrollView scrollView;
    private LeTalkEmptyView emptyView;
    private InterceptViewGroup progressView;
    private SignAdapter signAdapter;
    /**
     * All three are overwritten together by onLocationResult, even with empty values; address and
     * briefAddress also change after fine tuning. location is a "longitude,latitude" string, as
     * submitSignCard splits it.
     */
    private String address, location, briefAddress;
    /**
     * Timestamps from SystemConfig's calendar that drive two 15-second throttles: lastUpdateTime
     * for record updates and lastSignTime for circle clicks. Both start at 0, so the first click
     * always passes.
     */
    private long lastUpdateTime, lastSignTime;
    /**
     * Filled from the failure event's count and reset to 0 on success; handleAttendanceData
     * compares it with 411 to choose the empty view without a retry button over the failure view
     * that has one.
     */
    private int attendanceErrorCode;
    /**
     * Becomes true on the first non-empty location and is reset to false before every manual
     * relocation, so the next result is again treated as the first: it is checked for emptiness
     * and it scrolls the list.
     */
    private boolean isLocationResult = false;
    /**
     * Set by both the success and the failure attendance event, so a failed request still opens
     * the gate in handleAttendanceData and shows the matching empty state.
     */
    private boolean isAttendanceResult = false;
    private View rootView;
    /**
     * Together with the fields below, these hold the arguments of the last buildCircleBtnStyle
     * call, so onCircleBtnClick can rebuild the button from the same inputs when it asks for a new
     * location; -1 means no button has been built yet.
     */
    private int attendanceType = -1;
    private boolean shouldRefreshOnResume = false;//跳转到明细页面后，返回时是否需要重启计时

    private AttendanceShift attendanceShift;
    private List<AttendancePlace> signLocations;
    private AttendanceTime shiftRule;
    private AttendanceRecord lastRecord;
    /**
     * The button status captured at the last circle click; SIGN_CARD_SUCCESS reads it to pick the
     * success dialog, so a submit through onAddClick reuses whatever status was captured before.
     */
    private int signCardStatus;
    /**
     * Set just before a submit request and cleared by the sign result events, so a second tap
     * while a request is in flight only shows a toast.
     */
    private boolean isSignCardSubmitting = false;
    /**
     * The last rule handed to handleAttendanceData, possibly null. The field-sign screens read its
     * last record, and UPDATE_SIGN_SUCCESS rewrites its sign list.
     */
    private AttendanceRule attendanceData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that initViews can look up child views after onCreateView has returned.
        rootView = inflater.inflate(R.layout.fragment_oa_sign, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is rebuilt while this instance lives on, and
        // EventBus throws if the same subscriber registers twice; unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the repository has no cached copy yet, requestAttendance later asks for the user
        // info, and OaUserEvent fills this field.
        if (oaUserInfo == null) {
            oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        }
        // Views must be bound first, because refreshUserDetailView and loadData both write into
        // them.
        initViews();
        refreshUserDetailView();
        loadData();
    }

    private void initViews() {
        userHeadImage = rootView.findViewById(R.id.oa_user_head_img);
        userNameText = rootView.findViewById(R.id.oa_user_name);
        userBelongText = rootView.findViewById(R.id.oa_user_belong);
        progressView = rootView.findViewById(R.id.sign_load_progress);
        scrollView = rootView.findViewById(R.id.scroll_view_layout);
        VerticalLineRecycleView recyclerView = rootView.findViewById(R.id.ve_recycle);
        // The list sits inside the NestedScrollView, so it does not scroll on its own and the
        // outer view scrolls the whole page.
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = rootView.findViewById(R.id.sign_empty);
        // Without an item animator, updateLocationRecord and updateSignRecord redraw rows in place
        // with no change animation.
        recyclerView.setItemAnimator(null);
        // The adapter is created once and survives view rebuilds; its SecondTimer clock is stopped
        // in onDestroy.
        if (signAdapter == null) {
            signAdapter = new SignAdapter(getActivity(), new SecondTimer());
            signAdapter.setListener(signClickListener);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(signAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debugger.d("OaSignFragment", "onResume");
        // The flag is set whenever a sub screen that stops the activity's timer is opened, at that
        // same moment. Restarting it here makes each stop pair with exactly one restart.
        if (shouldRefreshOnResume) {
            shouldRefreshOnResume = false;
            ((FieldSignInMainActivity) getActivity()).restartTimeTask();
        }
    }

    /**
     * Receives the row actions from SignAdapter and routes each to a request, a sub screen or a
     * toast.
     */
    private SignAdapter.OnSignActionListener signClickListener = new SignAdapter.OnSignActionListener() {

        @Override
        public void onMarketSignClick() {
            onCircleBtnClick();
        }

        @Override
        public void onUpdateClick(int signId) {
            Calendar now = SystemConfig.getInstance().getCalendar();
            // Example: with the last update at 10:00:00, a tap at 10:00:12 gives 12000 ms, which
            // is at or below 15000, so the toast shows and no request is sent.
            if (now.getTimeInMillis() - lastUpdateTime <= 15 * 1000) {
                ToastUtils.makeText(getActivity(), getString(R.string.oa_sign_no_update_sign_point), Toast.LENGTH_SHORT).show();
                return;
            }
            // The progress view is hidden again by the early exits in updateSignRecord or by the
            // UPDATE_SIGN_SUCCESS and UPDATE_SIGN_FAIL events.
            showProgress();
            updateSignRecord(signId);
        }

        @Override
        public void onApplyClick() {
            ToastUtils.makeText(getActivity(), getString(R.string.common_looking_forward_to), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLackClick() {
        }

        @Override
        public void onFieldClick(int signType) {
            if (getActivity() != null) {
                // The last entry of the stored sign list; details from it are passed to the field
                // screen only when its nature is 21.
                AttendanceRecord lastRecord = null;
                if (attendanceData != null) {
                    List<AttendanceRecord> attendanceRecords = attendanceData.getSignList();
                    if (attendanceRecords != null && attendanceRecords.size() > 0) {
                        lastRecord = attendanceRecords.get(attendanceRecords.size() - 1);
                    }
                }
                Intent intent = new Intent(getActivity(), SignResultSubActivity.class);
                intent.putExtra("KEY_SIGN_ADDRESS_STR", address);
                intent.putExtra("KEY_SIGN_LO_LA__STR", location);
                if (lastRecord != null && lastRecord.getAttendanceNature() == 21) {
                    // Concatenated as longitude first, then latitude, the same order the location
                    // field uses.
                    intent.putExtra("KEY_SIGN_LAST_RECORD_LOCATION", StringUtils.concat(lastRecord.getLongitude(), ",", lastRecord.getLatitude()));
                    intent.putExtra("KEY_SIGN__LAST_RECORD_CUSTOMER", lastRecord.getCustomer() == null ? "" : lastRecord.getCustomer());
                    intent.putExtra("KEY_SIGN__LAST_RECORD_NOTE", lastRecord.getRemarks() == null ? "" : lastRecord.getRemarks());
                    intent.putExtra("KEY_SIGN__LAST_RECORD_PHOTO", lastRecord.getPhoto() == null ? "" : lastRecord.getPhoto());
                }
                intent.putExtra("KEY_SIGN_BRIEF_ADDRESS", briefAddress);
                // Set together with stopping the activity's timer, so onResume restarts it exactly
                // once when this screen comes back.
                shouldRefreshOnResume = true;
                startActivityForResult(intent, 102);
                ((FieldSignInMainActivity) getActivity()).stopTimeTask();
            }
        }


        @Override
        public void onAddClick() {
            Debugger.d("OaSignFragment", "click addSignRecord");
            // Goes straight to submitSignCard, with no throttle and no status check, so
            // signCardStatus keeps the value from the last circle click.
            submitSignCard();
        }

        @Override
        public void onFineTuningClick() {
            Debugger.d("OaSignFragment", "click market fine_tuning btn;");
            // Without a location fix there is no starting point to fine-tune, so the click does
            // nothing.
            if (location != null) {
                Intent intent = new Intent(getActivity(), GaoDeFineTuningActivity.class);
                intent.putExtra("KEY_SIGN_LO_LA__STR", location);
                shouldRefreshOnResume = true;
                // A result of 101 for this request code carries the adjusted address back into
                // onActivityResult.
                startActivityForResult(intent, 100);
                if (getActivity() != null) {
                    ((FieldSignInMainActivity) getActivity()).stopTimeTask();
                }
            }
        }
    };


    /**
     * Handles a tap on the sign button. After the 15-second throttle it reads the button entry
     * that buildCircleBtnStyle placed in the adapter and branches on that entry's status and on
     * the display type stored in its distance field.
     */
    private void onCircleBtnClick() {
        Debugger.d("OaSignFragment", "clickCircleBtn click");
        Calendar now = SystemConfig.getInstance().getCalendar();
        if (now.getTimeInMillis() - lastSignTime <= 15 * 1000) {
            ToastUtils.makeText(getActivity(), getString(R.string.oa_sign_no_update_sign_point), Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result, or a detached activity, ends the click here with only a log line.
        AttendanceSummary circleBtnStyle = signAdapter.findLocationRecord();
        if (circleBtnStyle == null || getActivity() == null) {
            Debugger.d("OaSignFragment", "clickCircleBtn AttendanceCircleSignBtnInfo is null*");
            return;
        }

        signCardStatus = circleBtnStyle.getStatus();//当前的打卡状态，根据这个字段判断当前是那种类型的打卡(上班、下班、迟到等等)
        Debugger.d("OaSignFragment", "clickCircleBtn mSignCardStatus:" + signCardStatus);
        int type = circleBtnStyle.getDistance();
        // -10 is only produced when a location result arrived without an address or coordinates.
        // Resetting isLocationResult before the rebuild makes buildCircleBtnStyle take its
        // "locating" branch, status -1, until onLocationResult delivers the new fix.
        if (signCardStatus == -10) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((FieldSignInMainActivity) getActivity()).checkLocationPermission(getActivity());
                //手动点击刷新时，强制重置为false，不然定位结果返回时，会跳过已更新的逻辑。
                isLocationResult = false;
                AttendanceSummary rebuiltSummary = buildCircleBtnStyle(attendanceType,
                        attendanceShift, shiftRule, lastRecord, signLocations, address, location);
                signAdapter.updateLocationRecord(rebuiltSummary);
                // showLoading hides the list; updateContentVisibility shows it again once the new
                // location result arrives.
                showLoading();
            }
        } else if (TextUtils.isEmpty(location) || TextUtils.isEmpty(address)) {
            Debugger.d("OaSignFragment", "clickCircleBtn address is null");
        } else {
            // Display type 2 and statuses 6 to 9 go to the field-sign screen. buildCircleBtnStyle
            // stores the full address in the entry's time field and the location in its photo
            // field, so these extras carry what the button showed when it was built.
            if (type == 2 || signCardStatus == 6 || signCardStatus == 7 || signCardStatus == 8 || signCardStatus == 9) {
                AttendanceRecord lastRecord = null;
                if (attendanceData != null) {
                    List<AttendanceRecord> attendanceRecords = attendanceData.getSignList();
                    if (attendanceRecords != null && attendanceRecords.size() > 0) {
                        lastRecord = attendanceRecords.get(attendanceRecords.size() - 1);
                    }
                }

                Intent intent = new Intent(getActivity(), SignResultSubActivity.class);
                intent.putExtra("KEY_SIGN_ADDRESS_STR", circleBtnStyle.getTime());
                intent.putExtra("KEY_SIGN_LO_LA__STR", circleBtnStyle.getPhoto());
                if (lastRecord != null && lastRecord.getAttendanceNature() == 21) {
                    intent.putExtra("KEY_SIGN_LAST_RECORD_LOCATION", StringUtils.concat(lastRecord.getLongitude(), ",", lastRecord.getLatitude()));
                    intent.putExtra("KEY_SIGN__LAST_RECORD_CUSTOMER", lastRecord.getCustomer() == null ? "" : lastRecord.getCustomer());
                    intent.putExtra("KEY_SIGN__LAST_RECORD_NOTE", lastRecord.getRemarks() == null ? "" : lastRecord.getRemarks());
                    intent.putExtra("KEY_SIGN__LAST_RECORD_PHOTO", lastRecord.getPhoto() == null ? "" : lastRecord.getPhoto());
                }
                intent.putExtra("KEY_SIGN_BRIEF_ADDRESS", briefAddress);
                // The flag only has to be set before onResume, which runs after this click
                // returns, so its place after startActivityForResult still pairs the timer stop
                // with one restart.
                startActivityForResult(intent, 102);
                shouldRefreshOnResume = true;
                ((FieldSignInMainActivity) getActivity()).stopTimeTask();

            } else if (signCardStatus == -5) {
                // -5 marks a click outside the allowed time window; the remark built by
                // buildCircleBtnStyle names the earliest allowed time.
                ChatUiHelper.showMessageDialog(getActivity(), null, circleBtnStyle.getRemark(), getString(R.string.common_me_know));
            } else if (signCardStatus == 5) {
                // Status 5 asks for confirmation first; only the dialog's right button submits.
                showConfirmDialog(getActivity());
            } else {
                // Every other status submits at once, behind the progress view that the sign
                // result events hide.
                showProgress();
                submitSignCard();
            }
        }
    }


    //更新打卡记录
    private void updateSignRecord(int signId) {
        // The outcome arrives as an UPDATE_SIGN_SUCCESS or UPDATE_SIGN_FAIL AttendanceEvent, which
        // hides the progress view.
        Debugger.d("OaSignFragment", "click updateSignRecord signId:" + signId);
        // Without a network no request is sent, so the progress view shown by the caller is
        // hidden again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            hideProgress();
            return;
        }
        // Without the org user info no request can be built, so the progress view is closed at
        // once.
        if (oaUserInfo != null) {
            OaSignRepository.getInstance().updateSignInfo(oaUserInfo.getOrgId(), IMLoginManager.getInstance().getPeerId(), signId);
        } else {
            hideProgress();
        }
    }


    private void submitSignCard() {
        // Expects oaUserInfo to be set, a location in "longitude,latitude" form and a numeric user
        // id; Long.parseLong throws NumberFormatException on any other id.
        Debugger.d("OaSignFragment", "buildSignInfo start；mIsSignCardSubmiting：" + isSignCardSubmitting);
        //防止用户在请求时，重复打卡
        if (isSignCardSubmitting) {
            ToastUtils.makeText(getActivity(), getString(R.string.oa_please_re_do), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            hideProgress();
            return;
        }
        // Cleared only by the SIGN_CARD_SUCCESS or SIGN_CARD_FAIL event, which also hide the
        // progress view.
        isSignCardSubmitting = true;
        // Example: "116.40,39.90" splits into lngLat[0] = "116.40" for the longitude and lngLat[1]
        // = "39.90" for the latitude.
        String[] lngLat = location.split(",");
        SignInfo signInfo = new SignInfo();
        signInfo.setAddress(briefAddress);//签到地点
        signInfo.setCustomer(null);
        signInfo.setDptId(oaUserInfo.getDptId());
        signInfo.setFullAddress(address);
        signInfo.setIp(NetworkUtils.getIpAddress2(getActivity()));
        signInfo.setLatitude(lngLat[1]);//纬度
        signInfo.setLongitude(lngLat[0]);//经度
        signInfo.setLekeNo(oaUserInfo.getLekeNo());
        signInfo.setLekeUserId(IMLoginManager.getInstance().getPeerId());
        signInfo.setOrgId(oaUserInfo.getOrgId());
        signInfo.setPhoneUnique(StringUtils.getDeviceId(getActivity()));
        signInfo.setPhoto(null);
        signInfo.setRemarks(null);
        signInfo.setUserId(Long.parseLong(oaUserInfo.getUserId()));
        // Both scope flags are sent as true for every submission from this method, whatever the
        // range checks in buildCircleBtnStyle found.
        signInfo.setInAttendanceScope(true);
        signInfo.setInSigninScope(true);
        Calendar now = SystemConfig.getInstance().getCalendar();
        // The time comes from SystemConfig's calendar rather than the device clock, formatted as
        // year-month-day and 24-hour time with seconds.
        signInfo.setSignTime(DateHelper.formatTimestamp(now.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        String json = JsonParser.toJson(signInfo);
        Debugger.d("OaSignFragment", "clickCircleBtn signInfo:" + json);
        // The reply comes back as SIGN_CARD_SUCCESS or SIGN_CARD_FAIL and is handled in
        // onEventMainThread(AttendanceEvent).
        OaSignRepository.getInstance().submitSignInfo(json);
    }


    public void showConfirmDialog(Activity context) {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), hence the SDK check
        // before calling it.
        if (context.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed())) {
            return;
        }
        final DialogBuilder dialog = new DialogBuilder(context, R.style.LeTalk_Dialog);

        // Neither the back key nor an outside touch closes the dialog, so the user must pick a
        // button; the left one only dismisses, the right one submits.
        dialog.withTitle(null).withTitleColor("#00000000").withMessage(context.getString(R.string.oa_confirm_sign_early))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOutside(false).setCancelable(false).withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withLeftButtonText(context.getString(R.string.oa_no_sign_card))
                .withRightButtonText(context.getString(R.string.oa_still_sign_card)).withLeftButtonTextColor(ContextCompat.getColor(context, R.color.color_2cd18a))
                .withRightButtonTextColor(ContextCompat.getColor(context, R.color.color_999999))
                .setLeftButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d("OaSignFragment", "showConfirmDialog still sign card");
                dialog.dismiss();
                submitSignCard();
            }
        });
        // The same finishing and destroyed checks run again right before show, so the dialog is
        // never attached to a dead window.
        if (!context.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !context.isDestroyed())) {
            dialog.show();
        }
    }


    /**
     * Replaces the list with the empty view and chooses its content in priority order: no network
     * first, then attendance failure, then location failure, otherwise plain empty content.
     * Example: (false, false) with a network shows the empty-attendance content with no button.
     */
    private void showEmptyState(boolean attendanceFailed, boolean locationFailed) {
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyView.setEmptyContent(R.drawable.ic_no_network, getString(R.string.network_unavailable));
            emptyView.setEmptyBtnVisible(View.GONE);
        } else if (attendanceFailed) {
            emptyView.setEmptyContentRes(R.drawable.pay_fail_bg, R.string.oa_sign_attendance_fail);
            emptyView.setEmptyBtnBackGround(R.drawable.shadow_green_select_bg);
            emptyView.setOnEmptyBtnClickListener(getString(R.string.common_re_get), new LeTalkEmptyView.OnEmptyBtnClickListener() {
                @Override
                public void onEmptyBtnClick() {
                    showLoading();
                    // Clearing the flag makes handleAttendanceData wait for the new reply instead
                    // of redrawing from stale data.
                    isAttendanceResult = false;
                    requestAttendance();
                    //说明没有获取过定位，那么进行一次定位
                    if (TextUtils.isEmpty(location)) {
                        isLocationResult = false;
                        ((FieldSignInMainActivity) getActivity()).checkLocationPermission(getActivity());
                    }

                }
            });
        } else if (locationFailed) {
            emptyView.setEmptyContentRes(R.drawable.pay_fail_bg, R.string.location_fail_because);
            emptyView.setEmptyBtnBackGround(R.drawable.shadow_green_select_bg);
            emptyView.setOnEmptyBtnClickListener(getString(R.string.common_re_get), new LeTalkEmptyView.OnEmptyBtnClickListener() {
                @Override
                public void onEmptyBtnClick() {
                    showLoading();
                    // Asks the activity for a new fix; attendance is requested again only when no
                    // rule has been stored yet.
                    isLocationResult = false;
                    ((FieldSignInMainActivity) getActivity()).checkLocationPermission(getActivity());
                    if (attendanceData == null) {
                        isAttendanceResult = false;
                        requestAttendance();
                    }
                }
            });
        } else {
            emptyView.setEmptyContentRes(R.drawable.ic_empty_content, R.string.oa_sign_attendance_empty);
            emptyView.setEmptyBtnVisible(View.GONE);
        }
    }


    //根据考勤数据进行处理,区分考勤类型
    private void handleAttendanceData(AttendanceRule info) {
        attendanceData = info;
        Debugger.d("OaSignFragment", "handleData start;mIsLocationResult:" + isLocationResult + ";mIsAttendanceResult:" + isAttendanceResult);
        // Returns until both the location and the attendance reply have arrived; whichever comes
        // second triggers the real build.
        if (!isLocationResult || !isAttendanceResult) {
            return;
        }
        // A null rule means the request failed; 411 gives the empty view without a button, while
        // any other code offers a retry.
        if (info == null) {
            Debugger.d("OaSignFragment", "handleData info is null");
            if (attendanceErrorCode == 411) {//空考勤数据错误码
                showEmptyState(false, false);
            } else {
                showEmptyState(true, false);
            }
            return;
        }
        // Attendance data is present but the location has no address or coordinates, so the
        // location-failure view with a retry button is shown.
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(address)) {
            Debugger.d("OaSignFragment", "handleData info is null");
            showEmptyState(false, true);
            return;
        }
        int attendanceType = info.getAttendanceType();//考勤类型
        int displayType = info.getDayType();
        signAdapter.setDisplayMode(attendanceType, displayType);
        signAdapter.setLocation(location);
        List<Object> items = new ArrayList<>();
        List<AttendancePlace> attendanceLocations = info.getPlaceList();
        List<AttendanceRecord> attendanceRecords = info.getSignList();

        AttendanceShift attendanceShift = info.getShifts();
        if (attendanceRecords != null && attendanceRecords.size() > 0) {
            items.addAll(attendanceRecords);
        }
        // Display type 2 shows only the records plus one button, built without a time rule or
        // places; buildCircleBtnStyle's type-2 branch reads only the last record.
        if (attendanceType == 2) {
            items.add(buildCircleBtnStyle(attendanceType, attendanceShift, null,
                    attendanceRecords != null && attendanceRecords.size() > 0 ? attendanceRecords.get(attendanceRecords.size() - 1) : null,
                    null, address, location));
        } else {
            if (attendanceShift == null || attendanceShift.getAttendanceTimeList() == null) {//考勤规则为空时(未设置考勤规则)
                // With no time rules, display type 3 shows the empty view; any other type appends
                // a button with no time rule but with the places.
                if (displayType == 3) {
                    showEmptyState(false, false);
                } else {
                    items.add(buildCircleBtnStyle(attendanceType, attendanceShift, null,
                            attendanceRecords != null && attendanceRecords.size() > 0 ? attendanceRecords.get(attendanceRecords.size() - 1) : null,
                            attendanceLocations, address, location));
                }
            } else {//考勤规则存在
                List<AttendanceTime> shiftRulesTimes = attendanceShift.getAttendanceTimeList();
                // No records yet: the first rule is enabled and the button goes right after it.
                // Example: rules [R1, R2] become [R1, button, R2].
                if (attendanceRecords == null || attendanceRecords.size() == 0) {//当前打卡记录为空，显示临时位置
                    List<Object> rules = new ArrayList<>();
                    rules.addAll(shiftRulesTimes);
                    AttendanceTime firstTime = (AttendanceTime) rules.get(0);
                    firstTime.setEnable(true);
                    items.add(firstTime);
                    rules.remove(firstTime);
                    items.add(buildCircleBtnStyle(attendanceType, attendanceShift, firstTime,
                            null, attendanceLocations, address, location));
                    items.addAll(rules);
                } else {//当前打卡记录非空
                    // The records added above are dropped here, so the list starts from the rules
                    // alone and each record is then placed at a computed position.
                    items.clear();
                    items.addAll(attendanceShift.getAttendanceTimeList());
                    AttendanceTime lastTimeRule = shiftRulesTimes.get(shiftRulesTimes.size() - 1);//当前规则的最后一个点
                    AttendanceTime firstTimeRule = shiftRulesTimes.get(0);//当前规则的第一个点
                    // The position of the previously inserted record; every scan starts after it,
                    // so records keep their order. -1 before the first insert.
                    int lastIndex = -1;
                    AttendanceRecord currentRecord;
                    boolean isHaveFrontNotWorkCard = false;
                    for (int i = 0; i < attendanceRecords.size(); i++) {
                        currentRecord = attendanceRecords.get(i);
                        // The records belong to attendanceData and are processed again on every
                        // rebuild, such as after each location result, so flags from the last pass
                        // must be cleared first.
                        currentRecord.setNextStepsStatus(0);//清除后续步骤状态记录
                        currentRecord.setSelected(false);//清除选中状态
                        AttendanceRecord nextRecord = null;
                        // The net effect of these branches: a record is selected only when it is
                        // not the first one and its nature is not 11.
                        if ((i + 1) < attendanceRecords.size()) {
                            currentRecord.setSelected(true);
                            nextRecord = attendanceRecords.get(i + 1);
                            if (currentRecord.getAttendanceNature() == 11) {
                                currentRecord.setSelected(false);
                            }
                        } else {
                            if (currentRecord.getAttendanceNature() != 11) {
                                currentRecord.setSelected(true);//最后一位打卡卡点也需要选中
                            }
                        }

                        if (i == 0) {//如果是第一个点，则不需要选中
                            currentRecord.setSelected(false);
                        }

                        boolean isCurrentRecordWorkCard = false;//当前的打卡点是否是非缺卡点
                        boolean isHaveBackCard = false;//下一条打卡记录是否与当前记录对应

                        // A record counts as paired when the next record is also not nature 11 and
                        // points back to it through getSigninInId.
                        if (currentRecord.getAttendanceNature() != 11) {
                            isCurrentRecordWorkCard = true;
                            if (nextRecord != null && nextRecord.getAttendanceNature() != 11 && currentRecord.getId() == nextRecord.getSigninInId()) {
                                isHaveBackCard = true;
                            }
                        }

                        // Scans the positions after lastIndex for this record's slot. A rule with
                        // an odd type is an on-duty point and one with an even type is an off-duty
                        // point; records whose mold equals the rule's type are placed before or
                        // after that rule.
                        int indexToAdd = 0;
                        for (int j = 0; j < items.size(); j++) {
                            // Positions up to lastIndex are skipped. When lastIndex is the final
                            // position, indexToAdd follows j + 1 and ends at items.size(), so the
                            // record is appended.
                            if (j <= lastIndex) {
                                if (lastIndex == items.size() - 1) {
                                    indexToAdd = j + 1;
                                }
                                continue;
                            }

                            // Once a nature-11 record for the last rule's type is seen, this flag
                            // stays true for every later record in the loop.
                            if (currentRecord.getAttendanceMold() == lastTimeRule.getType() && currentRecord.getAttendanceNature() == 11) {
                                isHaveFrontNotWorkCard = true;
                            }

                            //计算当前这个卡点的插入位置
                            Object item = items.get(j);
                            if (item instanceof AttendanceTime) {
                                long ruleTime = ((AttendanceTime) item).getTime();
                                int timeRuleMold = ((AttendanceTime) item).getType();
                                if (timeRuleMold % 2 != 0) {//上班打卡部分
                                    // A nature-11 record is placed right after the first on-duty
                                    // rule found past lastIndex.
                                    if (!isCurrentRecordWorkCard) {
                                        indexToAdd = j + 1;
                                        break;
                                    }
                                    if (timeRuleMold == currentRecord.getAttendanceMold()) {
                                        // Example: rule 09:00, record 08:50 and a paired next
                                        // record at 08:55 give index j, before the rule; without
                                        // that pairing the record lands after the rule.
                                        if (ruleTime > currentRecord.getSignTime()) {
                                            if (isHaveBackCard && nextRecord.getSignTime() <= ruleTime) {
                                                indexToAdd = j;
                                                break;
                                            }
                                            indexToAdd = j + 1;
                                            break;
                                        }
                                        indexToAdd = j + 1;
                                        break;
                                    }
                                } else {//下班打卡部分
                                    if (!isCurrentRecordWorkCard) {
                                        // For an off-duty rule, a nature-11 record goes after the
                                        // rule when the flag is set or when its own mold is even;
                                        // otherwise it goes before the rule.
                                        if (isHaveFrontNotWorkCard) {
                                            indexToAdd = j + 1;
                                            break;
                                        } else {
                                            if (currentRecord.getAttendanceMold() % 2 == 0 && currentRecord.getAttendanceNature() == 11) {
                                                indexToAdd = j + 1;
                                                break;
                                            }
                                            indexToAdd = j;
                                            break;
                                        }
                                    } else {
                                        if (timeRuleMold == currentRecord.getAttendanceMold()) {
                                            // A work record signed before its off-duty rule goes
                                            // before the rule unless the flag is set; one signed
                                            // at or after the rule time goes after it.
                                            if (ruleTime > currentRecord.getSignTime()) {
                                                if (isHaveFrontNotWorkCard) {
                                                    indexToAdd = j + 1;
                                                    break;
                                                }
                                                indexToAdd = j;
                                                break;
                                            }
                                            indexToAdd = j + 1;
                                            break;
                                        }

                                    }
                                }
                            } else if (item instanceof AttendanceRecord) {
                                // When the next slot already holds a record, both branches give j
                                // + 1, so the new record always follows it.
                                long itemSignTime = ((AttendanceRecord) item).getSignTime();
                                if (currentRecord.getSignTime() >= itemSignTime) {
                                    indexToAdd = j + 1;
                                    break;
                                }
                                indexToAdd = j + 1;
                                break;
                            }
                        }

                        // Only the last record gets a next-step status, which depends on its
                        // nature, its time against the last rule and whether the current fix lies
                        // outside the configured places.
                        if (i == attendanceRecords.size() - 1) {
                            //最后一个打卡记录，需要计算到底有没有下一步操作的提示语
                            if (!TextUtils.isEmpty(location)) {
                                String[] locationStrs = location.split(",");
                                boolean isOutOfRange = GaoDeMapHelper.isOutOfRange(attendanceLocations, locationStrs[1], locationStrs[0]);
                                boolean isAfterLastRecord = false;
                                // isAfterLastRecord becomes true when the record is at or after
                                // the last rule's time, when it is the nature-11 record for the
                                // last rule, or when the flag above is set.
                                if (currentRecord.getSignTime() >= lastTimeRule.getTime()) {
                                    isAfterLastRecord = true;
                                }


                                if (currentRecord.getAttendanceMold() == lastTimeRule.getType() && currentRecord.getAttendanceNature() == 11) {
                                    //最后一个班次的缺卡记录
                                    isAfterLastRecord = true;
                                }
                                if (isHaveFrontNotWorkCard) {
                                    isAfterLastRecord = true;
                                }

                                // A nature-11 record for the last rule gets 1 when out of range,
                                // otherwise 5 if its sign time is 0 and 4 if not.
                                if (currentRecord.getAttendanceMold() == lastTimeRule.getType() && isAfterLastRecord && currentRecord.getAttendanceNature() == 11) {
                                    if (isOutOfRange) {
                                        currentRecord.setNextStepsStatus(1);
                                    } else {
                                        if (currentRecord.getSignTime() == 0) {
                                            currentRecord.setNextStepsStatus(5);
                                        } else {
                                            currentRecord.setNextStepsStatus(4);
                                        }

                                    }
                                }
                                // For nature 22 past the last rule, 3 means in range and 1 means
                                // out of range; a sign time of 0 then overrides either value with
                                // 5.
                                if (currentRecord.getAttendanceNature() == 22 && isAfterLastRecord) {
                                    if (currentRecord.getSignTime() >= lastTimeRule.getTime() || isHaveFrontNotWorkCard) {
                                        if (!isOutOfRange) {
                                            currentRecord.setNextStepsStatus(3);
                                        } else {
                                            currentRecord.setNextStepsStatus(1);
                                        }
                                    }
                                    if (currentRecord.getSignTime() == 0) {
                                        currentRecord.setNextStepsStatus(5);
                                    }
                                }
                                // For nature 21 the current fix is first checked against a single
                                // place built from the record's own coordinates with the value
                                // 1000; inside it gives 2, and otherwise the configured places
                                // decide between 3 and 1.
                                if (currentRecord.getAttendanceNature() == 21 && isAfterLastRecord && (currentRecord.getSignTime() >= lastTimeRule.getTime() || isHaveFrontNotWorkCard)) {
                                    List<AttendancePlace> signPlaces = new ArrayList<>();
                                    signPlaces.add(new AttendancePlace(1000, currentRecord.getLatitude(), currentRecord.getLongitude()));
                                    boolean isOutOfRangePre = GaoDeMapHelper.isOutOfRange(signPlaces, locationStrs[1], locationStrs[0]);
                                    if (!isOutOfRangePre) {
                                        currentRecord.setNextStepsStatus(2);
                                    } else {
                                        if (!isOutOfRange) {
                                            currentRecord.setNextStepsStatus(3);
                                        } else {
                                            currentRecord.setNextStepsStatus(1);
                                        }
                                    }
                                }

                            } else {
                                Debugger.d("OaSignFragment", "last record mLocation is null");
                            }
                        }
                        // Inserting shifts every later item up by one, and lastIndex moves to the
                        // new record so the next scan starts after it.
                        items.add(indexToAdd, currentRecord);
                        lastIndex = indexToAdd;
                    }

                    AttendanceRecord lastRecord = attendanceRecords.get(attendanceRecords.size() - 1);
                    long lastTime = lastRecord.getSignTime();

                    // A button is added only when the last record is earlier than the last rule's
                    // time, is not the nature-11 record for that rule and no such record was seen;
                    // otherwise every rule is disabled and no button is shown.
                    long lastTimeRuleTime = lastTimeRule.getTime();
                    //最后一次打卡早于最后班次时间，且不是最后班次的缺卡记录时，需要添加打卡的圆圈
                    if (lastTime < lastTimeRuleTime
                            && (lastRecord.getAttendanceNature() != 11 || lastRecord.getAttendanceMold() != lastTimeRule.getType())
                            && !isHaveFrontNotWorkCard) {
                        // Rules before the last record are disabled; the first rule after it is
                        // enabled and the button goes right after that rule. If no rule follows
                        // the record, lastTimeIndex keeps its start value 1 and nextItem is the
                        // last rule seen.
                        boolean isLastCardRecord = false;
                        AttendanceTime nextItem = null;
                        int lastTimeIndex = 1;
                        if (items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                Object item = items.get(i);
                                if (item instanceof AttendanceRecord) {
                                    if (((AttendanceRecord) item).getId() == lastRecord.getId()) {
                                        isLastCardRecord = true;
                                    }
                                }
                                if (item instanceof AttendanceTime) {
                                    nextItem = ((AttendanceTime) item);
                                    if (isLastCardRecord) {
                                        ((AttendanceTime) item).setEnable(true);
                                        lastTimeIndex = i + 1;
                                        break;
                                    } else {
                                        ((AttendanceTime) item).setEnable(false);
                                    }
                                }
                            }
                        }

                        // A nature-11 record with an even mold whose time falls inside the last
                        // rule's from-to window suppresses the button.
                        if (lastRecord.getAttendanceNature() == 11 && lastRecord.getAttendanceMold() % 2 == 0 && lastTime >= lastTimeRule.getTimeFrom() && lastTime <= lastTimeRule.getTimeTo()) {
                            lastTimeIndex = -1;
                        }
                        if (lastTimeIndex >= 0) {
                            items.add(lastTimeIndex, buildCircleBtnStyle(attendanceType, attendanceShift, nextItem,
                                    lastRecord, attendanceLocations, address, location));
                        }

                    } else {
                        for (int i = 0; i < items.size(); i++) {
                            Object item = items.get(i);
                            if (item instanceof AttendanceTime) {
                                ((AttendanceTime) item).setEnable(false);
                            }
                        }
                    }
                }
            }
        }
        // The adapter's contents are replaced by this freshly built list on every call.
        signAdapter.setItems(items);
    }

    /**
     * 构建打卡样式
     */
    private AttendanceSummary buildCircleBtnStyle(int displayType, AttendanceShift attendanceShift,
                                                  AttendanceTime shiftTime, AttendanceRecord lastRecordItem, List<AttendancePlace> attendanceLocations,
                                                  String address, String location) {
        // Besides returning the entry, this call saves its arguments into the fields, which
        // onCircleBtnClick uses to rebuild the button after a relocation.
        attendanceType = displayType;
        shiftRule = shiftTime;
        lastRecord = lastRecordItem;
        signLocations = attendanceLocations;
        this.attendanceShift = attendanceShift;
        AttendanceSummary signBtnInfo = new AttendanceSummary();
        // The full address goes into the time field and the location into the photo field;
        // onCircleBtnClick reads them back from these fields for the field-sign screen.
        signBtnInfo.setTime(address);
        signBtnInfo.setAddress(briefAddress);
        signBtnInfo.setPhoto(location);
        signBtnInfo.setDistance(displayType);//暂借该字段，用于页面按钮点击时的判断根据
        Debugger.d("OaSignFragment", "handCircleBtnStyle location:" + location);
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(address)) {
            // A location result that arrived empty gives -10, a retry button that asks for a new
            // fix; before any result the entry shows -1 with the locating text.
            if (isLocationResult) {
                signBtnInfo.setStatus(-10);
                signBtnInfo.setName(getString(R.string.common_re_get));
                signBtnInfo.setTime(getString(R.string.location_gps_weak));
                signBtnInfo.setState(2);
            } else {
                signBtnInfo.setStatus(-1);//此种状态(-1)时，为定位中
                signBtnInfo.setName(getString(R.string.location_ing));
                signBtnInfo.setState(1);
            }
            return signBtnInfo;
        }
        String[] locationStrs = location.split(",");

        // Display type 2: status 8 for the first sign. After a nature-21 record, a fix inside the
        // single place built from that record's coordinates gives 9 and anything else gives 8; a
        // nature-22 record also gives 8.
        if (displayType == 2) {
            signBtnInfo.setState(0);
            if (lastRecordItem == null) {//第一次打卡
                signBtnInfo.setStatus(8);
                signBtnInfo.setName(getString(R.string.oa_sign_in));
            } else {//非第一次打卡
                int attendanceNature = lastRecordItem.getAttendanceNature();
                if (attendanceNature == 21) {
                    List<AttendancePlace> signPlaces = new ArrayList<>();
                    signPlaces.add(new AttendancePlace(1000, lastRecordItem.getLatitude(), lastRecordItem.getLongitude()));
                    boolean isOutOfRange = GaoDeMapHelper.isOutOfRange(signPlaces, locationStrs[1], locationStrs[0]);
                    if (!isOutOfRange) {
                        signBtnInfo.setStatus(9);
                        signBtnInfo.setName(getString(R.string.oa_sign_back));
                    } else {
                        signBtnInfo.setStatus(8);
                        signBtnInfo.setName(getString(R.string.oa_sign_in));
                    }
                } else if (attendanceNature == 22) {
                    signBtnInfo.setStatus(8);
                    signBtnInfo.setName(getString(R.string.oa_sign_in));
                }
            }
            return signBtnInfo;
        }

        // Without configured places the range cannot be checked, so only the field-sign status 6
        // is offered.
        if (attendanceLocations == null) {//没有设置打卡位置
            signBtnInfo.setStatus(6);
            signBtnInfo.setName(getString(R.string.oa_field_sign_in));
            signBtnInfo.setState(4);
            return signBtnInfo;
        }
        boolean isOutOfRange = GaoDeMapHelper.isOutOfRange(attendanceLocations, locationStrs[1], locationStrs[0]);

        // Without a shift: out of range offers 6, or 7 after a nature-21 record; in range, status
        // 2 follows an even-mold record and status 1 otherwise.
        if (attendanceShift == null) {
            if (isOutOfRange) {
                if (lastRecordItem == null) {
                    signBtnInfo.setStatus(6);
                    signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                } else {
                    if (lastRecordItem.getAttendanceNature() == 21) {
                        signBtnInfo.setStatus(7);
                        signBtnInfo.setName(getString(R.string.oa_field_sign_back));
                    } else if (lastRecordItem.getAttendanceNature() == 22) {
                        signBtnInfo.setStatus(6);
                        signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                    } else {
                        signBtnInfo.setStatus(6);
                        signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                    }
                }
            } else {
                if (lastRecordItem == null) {//位置第一次签到时
                    signBtnInfo.setStatus(1);
                } else {
                    if (lastRecordItem.getAttendanceMold() % 2 == 0) {
                        signBtnInfo.setStatus(2);//按样式显示签退
                    } else {
                        signBtnInfo.setStatus(1);//按样式显示签到
                    }
                }
                signBtnInfo.setName(getString(R.string.oa_sign_card));
            }
            return signBtnInfo;
        }

        // Taken from SystemConfig's calendar, like every other time check on this screen.
        long currentTimeStamp = SystemConfig.getInstance().getCalendar().getTimeInMillis();

        // Out of range with a shift: status 7 only when a nature-21 record's coordinates enclose
        // the fix; a nature-11 or nature-22 record, a first sign or a fix outside that record's
        // place gives 6.
        if (isOutOfRange) {
            signBtnInfo.setState(4);
            if (lastRecordItem == null) {
                signBtnInfo.setStatus(6);
                signBtnInfo.setName(getString(R.string.oa_field_sign_in));
            } else {
                int attendanceNature = lastRecordItem.getAttendanceNature();
                if (attendanceNature == 11) {
                    signBtnInfo.setStatus(6);
                    signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                } else if (attendanceNature == 21) {
                    List<AttendancePlace> signPlaces = new ArrayList<>();
                    signPlaces.add(new AttendancePlace(1000, lastRecordItem.getLatitude(), lastRecordItem.getLongitude()));
                    boolean isOutOfRangePre = GaoDeMapHelper.isOutOfRange(signPlaces, locationStrs[1], locationStrs[0]);
                    if (!isOutOfRangePre) {
                        signBtnInfo.setStatus(7);
                        signBtnInfo.setName(getString(R.string.oa_field_sign_back));
                    } else {
                        signBtnInfo.setStatus(6);
                        signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                    }
                } else if (attendanceNature == 22) {
                    signBtnInfo.setStatus(6);
                    signBtnInfo.setName(getString(R.string.oa_field_sign_in));
                }
            }
        } else {
            signBtnInfo.setState(3);
            if (shiftTime != null) {
                long cutTime = shiftTime.getTime();
                long cutTimeFrom = shiftTime.getTimeFrom();
                long cutTimeTo = shiftTime.getTimeTo();
                // The allowances are stored in minutes and converted to milliseconds; for example,
                // 5 minutes becomes 5 * 60 * 1000 = 300000.
                long lateAllowTime = attendanceShift.getLateAllowTime() * 60 * 1000;//迟到容许
                long absentLateAllowTime = attendanceShift.getAbsenteeismLateAllowTime() * 60 * 1000;//旷工迟到容许
                long leaveEarlyAllowTime = attendanceShift.getAbsenteeismLeaveEarlyAllowTime() * 60 * 1000;//旷工早退容许
                // First sign against an on-duty rule, for example at 09:00 with 5 minutes late
                // allowance and 30 minutes absence allowance: 08:55 gives 1, 09:10 gives 3 and
                // 09:40 gives 4. When the late allowance is 0, a time past the absence window
                // gives 3 instead of 4.
                if (lastRecordItem == null) {
                    if (currentTimeStamp < cutTimeFrom) {//用户在时间范围外点击，则按钮置灰
                        signBtnInfo.setName(getString(R.string.oa_enable_sign_card));
                        signBtnInfo.setStatus(-5);
                        String show = DateHelper.formatTimestamp(cutTimeFrom, "HH:mm");
                        signBtnInfo.setRemark(StringUtils.concat(getString(R.string.oa_no_sign_work_by_because), "\n", show));
                    } else if (currentTimeStamp > cutTime + lateAllowTime && currentTimeStamp <= cutTime + absentLateAllowTime) {//过了点但符合迟到
                        signBtnInfo.setStatus(3);
                        signBtnInfo.setName(getString(R.string.oa_sign_by_late));
                    } else if (currentTimeStamp <= cutTime + lateAllowTime) {
                        signBtnInfo.setStatus(1);
                        signBtnInfo.setName(getString(R.string.oa_work_sign_card));
                    } else if (currentTimeStamp > cutTime && lateAllowTime == 0) {
                        signBtnInfo.setStatus(3);
                        signBtnInfo.setName(getString(R.string.oa_sign_by_late));
                    } else {
                        signBtnInfo.setStatus(4);
                        signBtnInfo.setName(getString(R.string.oa_sign_by_abs));//旷工
                    }
                } else {
                    // Later signs against an off-duty rule, for example at 18:00 with a window of
                    // 17:00 to 20:00 and 30 minutes early allowance: 17:10 gives 4, 17:45 gives 5,
                    // 18:30 gives 2 and 20:30 gives -5. When the early allowance is 0, a time
                    // before the rule gives 5.
                    if (currentTimeStamp < cutTimeFrom) {//用户在时间范围外点击，则按钮置灰
                        signBtnInfo.setName(getString(R.string.oa_enable_sign_card));
                        signBtnInfo.setStatus(-5);
                        String show = DateHelper.formatTimestamp(cutTimeFrom, "HH:mm");
                        signBtnInfo.setRemark(StringUtils.concat(getString(R.string.oa_no_sign_work_back_by_because), "\n", show));
                    } else if (currentTimeStamp < cutTime && currentTimeStamp >= cutTimeFrom) {
                        //没过点，即表示是早退
                        if (currentTimeStamp < (cutTime - leaveEarlyAllowTime)) {
                            if (leaveEarlyAllowTime == 0) {
                                signBtnInfo.setName(getString(R.string.oa_sign_by_early));
                                signBtnInfo.setStatus(5);
                            } else {
                                signBtnInfo.setStatus(4);
                                signBtnInfo.setName(getString(R.string.oa_sign_by_early));
                            }
                        } else {
                            signBtnInfo.setName(getString(R.string.oa_sign_by_early));
                            signBtnInfo.setStatus(5);
                        }
                    } else if (currentTimeStamp >= cutTime && currentTimeStamp <= cutTimeTo) {//正常签退时间范围
                        signBtnInfo.setName(getString(R.string.oa_sign_by_work_back));
                        signBtnInfo.setStatus(2);
                    } else {
                        signBtnInfo.setName(getString(R.string.oa_enable_sign_card));
                        signBtnInfo.setStatus(-5);
                        // Past the window the remark still shows the window's start time,
                        // formatted as HH:mm.
                        String show = DateHelper.formatTimestamp(cutTimeFrom, "HH:mm");
                        signBtnInfo.setRemark(StringUtils.concat(getString(R.string.oa_no_sign_work_back_by_because), "\n", show));
                    }

                }
            } else {
                // With no time rule, the status follows the last record's mold: after an even
                // mold, or with no record, it offers 1; after an odd mold it offers 2.
                if (lastRecordItem == null) {
                    signBtnInfo.setStatus(1);
                    signBtnInfo.setName(getString(R.string.oa_work_sign_card));
                } else {
                    if (lastRecordItem.getAttendanceMold() % 2 == 0) {
                        signBtnInfo.setStatus(1);
                        signBtnInfo.setName(getString(R.string.oa_work_sign_card));
                    } else {
                        signBtnInfo.setStatus(2);
                        signBtnInfo.setName(getString(R.string.oa_sign_by_work_back));
                    }
                }

            }
        }
        return signBtnInfo;
    }


    /**
     * Starts the first attendance request when the fragment is attached; the location side is
     * driven separately by the activity through onLocationResult.
     */
    private void loadData() {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // With no network the department line turns red with a failure text and no request is
        // sent; handleOaUserInfo sets the normal color back later.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            userBelongText.setText(getString(R.string.oa_get_user_detail_fail));
            userBelongText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fb3939));
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        requestAttendance();
    }


    /**
     * 显示加载动画或加载面板
     */
    private void showLoading() {
        // The empty view doubles as the loading panel; updateContentVisibility or showEmptyState
        // replace it later.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyView.startLoading();
    }

    /**
     * 请求考勤信息，OA用户信息为空时先请求OA用户信息
     */
    private void requestAttendance() {
        Debugger.d("OaSignFragment", "reqAttendance start");
        // With user info it updates the tab mode and department line and asks for the shift data,
        // answered by an AttendanceEvent. Without it, it asks for the user info, and
        // onEventMainThread(OaUserEvent) calls this method again.
        if (oaUserInfo != null) {
            ((FieldSignInMainActivity) getActivity()).setStatTabMode(oaUserInfo.getDirector());
            handleOaUserInfo(oaUserInfo);
            OaSignRepository.getInstance().queryAttendanceGroupShifts(oaUserInfo.getOrgId(), IMLoginManager.getInstance().getPeerId());
        } else {
            Debugger.d("OaSignFragment", "reqAttendance start,but OAUserInfo is null,so to req OAUserInfo");
            OaSignRepository.getInstance().queryOaUserInfo(IMLoginManager.getInstance().getPeerId());
        }
    }


    /**
     * 定位结果回调
     */
    public void onLocationResult(String address, String briefAddress, String locations, int code) {
        // Called by the activity with the full address, the short address and the
        // "longitude,latitude" string; it does nothing once the fragment is detached.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Debugger.d("OaSignFragment", "addLocationResult address:" + address + ";location:" + locations + ";code:" + code);
        // The fields are overwritten even when empty, so buildCircleBtnStyle later shows the -10
        // retry state for such a result.
        this.briefAddress = briefAddress;
        this.address = address;
        this.location = locations;
        boolean isRefreshLocation = false;//是否第一次
        // An empty first result shows the location-failure view and leaves the flag false, so the
        // next result is again treated as the first.
        if (!isLocationResult) {
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(locations)) {
                showEmptyState(false, true);
                return;
            }
            isRefreshLocation = true;
        }
        isLocationResult = true;
        updateContentVisibility();
        // Replays the last stored rule so the list is rebuilt with the new location; it still
        // waits if attendance has not arrived yet.
        handleAttendanceData(attendanceData);
        if (isRefreshLocation) {//只在第一次获取地址时滚动到底部
            scrollToBottom();
        }
    }

    /**
     * 刷新头像及用户名函数
     */
    public void refreshUserDetailView() {
        // Fills the header from the logged-in user's cached detail and contact entry, and returns
        // while the fragment is detached.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        // Without a cached detail, the name comes from oaUserInfo when available and the avatar
        // from the default for an unknown sex.
        if (userDetail == null) {
            Debugger.e("OaSignFragment", "setUserDetailView detail is null");
            if (oaUserInfo != null) {
                userNameText.setText(oaUserInfo.getName());
                userHeadImage.setImageResource(UserNameUtils.getSexAvatarRes(null));
            }
        } else {
            long peerId = IMLoginManager.getInstance().getPeerId();
            ContactEntity userInfoEntity = IMContactManager.getInstance().getUser(peerId);
            // Name priority: the contact's remark, then its real name, then the detail's userName;
            // if all are empty the text is left as it was.
            if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getRemark())) {
                userNameText.setText(userInfoEntity.getRemark());
            } else if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getRealName())) {
                userNameText.setText(userInfoEntity.getRealName());
            } else if (!TextUtils.isEmpty(userDetail.userName)) {
                userNameText.setText(userDetail.userName);
            }
            if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getAvatar())) {
                // The avatar URL is resized for the 36dp dimension converted to pixels; with no
                // avatar, a default image chosen from the contact entry is used.
                FrescoUtils.setAvatarImage(getActivity(), userHeadImage, ChatUiHelper.getResizedAvatarUrl
                        (DensityUtils.dp2px(getActivity(), getResources().getDimension(R.dimen.dp_px_36)), userInfoEntity.getAvatar()), userInfoEntity.getSex());
            } else {
                userHeadImage.setImageResource(UserNameUtils.getSexAvatarRes(userInfoEntity));
            }
        }

    }

    /**
     * The list becomes visible only when both results have arrived; otherwise it stays hidden
     * behind the empty or loading view.
     */
    private void updateContentVisibility() {
        Debugger.d("OaSignFragment", "mIsAttendanceResult:" + isAttendanceResult + "mIsLocationResult:" + isLocationResult);
        if (isAttendanceResult && isLocationResult) {
            scrollView.setVisibility(View.VISIBLE);
            emptyView.hide();
        } else {
            scrollView.setVisibility(View.GONE);
        }
    }


    /**
     * 好友信息更新后刷新头像及用户名
     */
    public void onEventMainThread(FriendEvent event) {
        // Only FRIEND_INFO_OK refreshes the header; every other action is ignored.
        switch (event.action) {
            case FRIEND_INFO_OK:
                refreshUserDetailView();
                break;
        }

    }


    /**
     * 考勤及打卡事件通知
     */
    public void onEventMainThread(AttendanceEvent event) {
        // Handles the replies to attendance, sign and update requests; every branch stops once the
        // activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Debugger.d("OaSignFragment", "OaSignEvent event:" + event.getStatus());
        AttendanceRule attendanceInfo;
        long recordSolvedTimeStamp;
        int icon;
        int iconColor;
        int descColor;
        String content;

        List<AttendanceRecord> records;
        String descTexts;
        String successRecordTime;
        switch (event.getStatus()) {
            case GET_ATTENDANCE_INFO_SUCCESS:
                attendanceErrorCode = 0;
                attendanceInfo = event.getAttendance();
                isAttendanceResult = true;
                if (getActivity() != null && attendanceInfo != null) {
                    // Attendance types 1 and 3 set stat type 1 on the activity and every other
                    // type sets 2; a null rule leaves the activity untouched.
                    if (attendanceInfo.getAttendanceType() == 1 || attendanceInfo.getAttendanceType() == 3) {
                        ((FieldSignInMainActivity) getActivity()).setStatType(1);
                    } else {
                        ((FieldSignInMainActivity) getActivity()).setStatType(2);
                    }
                }
                updateContentVisibility();
                handleAttendanceData(attendanceInfo);
                scrollToBottom();
                break;
            case GET_ATTENDANCE_INFO_FAIL:
                // The flag is set even on failure, so handleAttendanceData(null) can pass its gate
                // and show the right empty state.
                isAttendanceResult = true;
                updateContentVisibility();
                attendanceErrorCode = event.getCount();
                handleAttendanceData(null);
                scrollToBottom();
                break;

            case SIGN_CARD_SUCCESS://打卡成功
                isSignCardSubmitting = false;
                hideProgress();
                Debugger.d("OaSignFragment", "OaSignEvent success");
                records = event.getRecords();
                // An empty reply returns here, so no dialog is shown and lastSignTime keeps its
                // old value.
                if (records == null || records.size() == 0) {
                    return;
                }
                // New records are appended to the repository's copy when it has one, otherwise to
                // the local copy. Either way, a missing sign list is created first.
                attendanceInfo = OaSignRepository.getInstance().getAttendanceGroup();
                // New records are added to the repository's copy when it has one, otherwise to the
                // local copy; a missing sign list is created first, and the list is then rebuilt.
                if (attendanceInfo == null) {
                    attendanceInfo = attendanceData;
                }
                if (attendanceInfo != null) {
                    if (attendanceInfo.getSignList() == null) {
                        attendanceInfo.setSignList(new ArrayList<AttendanceRecord>());
                    }
                    attendanceInfo.getSignList().addAll(records);
                    handleAttendanceData(attendanceInfo);
                }

                // The dialog shows the time of the last returned record, formatted as HH:mm.
                AttendanceRecord signRecordItem = records.get(records.size() - 1);
                successRecordTime = DateHelper.formatTimestamp(signRecordItem.getSignTime(), "HH:mm");
                icon = 0;
                iconColor = 0;
                descColor = 0;
                content = null;
                descTexts = null;
                // The dialog follows the status captured at the last circle click: 1 and 2 use the
                // green color, 3 to 5 use the orange one, and status 4 picks its icon and text by
                // whether the record's mold is even.
                if (signCardStatus == 1) {
                    //上班打卡
                    iconColor = ContextCompat.getColor(getActivity(), R.color.color_39b881);
                    descColor = ContextCompat.getColor(getActivity(), R.color.color_39b881);
                    content = getString(R.string.oa_sign_work_success);
                    icon = R.drawable.ic_go_to_work_bg;
                    descTexts = getString(R.string.oa_sign_work_success_point);
                } else if (signCardStatus == 2) {
                    iconColor = ContextCompat.getColor(getActivity(), R.color.color_39b881);
                    descColor = ContextCompat.getColor(getActivity(), R.color.color_39b881);
                    content = getString(R.string.oa_sign_work_back_success);
                    icon = R.drawable.ic_after_work_bg;
                    descTexts = getString(R.string.oa_sign_work_back_success_point);
                } else if (signCardStatus == 3) {
                    iconColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    descColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    content = getString(R.string.oa_sign_late_success);
                    icon = R.drawable.ic_work_late_bg;
                    descTexts = getString(R.string.oa_sign_work_success_point);
                } else if (signCardStatus == 5) {
                    iconColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    descColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    content = getString(R.string.oa_sign_early_success);
                    icon = R.drawable.ic_leave_early_bg;
                    descTexts = getString(R.string.oa_sign_work_back_success_point);
                } else if (signCardStatus == 4) {
                    iconColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    descColor = ContextCompat.getColor(getActivity(), R.color.color_ff9900);
                    content = getString(R.string.oa_sign_abs_success);
                    if (signRecordItem.getAttendanceMold() % 2 == 0) {
                        icon = R.drawable.ic_leave_early_bg;
                        descTexts = getString(R.string.oa_sign_work_back_success_point);
                    } else {
                        icon = R.drawable.ic_work_late_bg;
                        descTexts = getString(R.string.oa_sign_work_success_point);
                    }
                } else {
                    content = null;
                }
                // iconColor stays 0 for statuses other than 1 to 5, so those signs end without a
                // dialog.
                if (iconColor != 0) {
                    ChatUiHelper.showCustomDialog(getActivity(), successRecordTime, iconColor,
                            content, descColor, icon, descTexts,
                            ContextCompat.getColor(getActivity(), R.color.color_666666), getString(R.string.common_me_know), true);
                }
                scrollToBottom();
                // Starts the 15-second window that onCircleBtnClick checks before the next sign.
                lastSignTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                break;
            case SIGN_CARD_FAIL://打卡失败
                // The flag is cleared so the user can try again right away; the server's summary
                // is shown only when it is not empty.
                hideProgress();
                isSignCardSubmitting = false;
                Debugger.d("OaSignFragment", "OaSignEvent sign card fail");
                if (!TextUtils.isEmpty(event.getSummary())) {
                    ToastUtils.makeText(getActivity(), event.getSummary(), Toast.LENGTH_SHORT).show();
                }
                break;
            case UPDATE_SIGN_SUCCESS://修改打卡状态成功时
                // The sign list is rebuilt with the updated record in place of the one with the
                // same id, and the adapter is told directly, without a full list rebuild.
                hideProgress();
                records = new ArrayList<>();
                AttendanceRecord record = null;
                AttendanceRecord selectedAttendance = event.getRecord();
                if (selectedAttendance == null) {
                    Debugger.d("OaSignFragment", "update attendance is fail,because of record is null");
                    return;
                }
                if (attendanceData != null) {
                    for (AttendanceRecord item : attendanceData.getSignList()) {
                        record = item;
                        if (selectedAttendance.getId() == item.getId()) {
                            record = selectedAttendance;
                        }
                        records.add(record);
                    }
                    attendanceData.setSignList(records);
                }
                signAdapter.updateSignRecord(selectedAttendance);
                Calendar calendar = SystemConfig.getInstance().getCalendar();
                recordSolvedTimeStamp = calendar.getTimeInMillis();
                // Starts the 15-second window that onUpdateClick checks before allowing another
                // update.
                lastUpdateTime = recordSolvedTimeStamp;
                break;
            case UPDATE_SIGN_FAIL://修改打卡状态失败时
                // Same handling as a failed sign: the progress view is hidden, the submit flag is
                // cleared and any summary is shown as a toast.
                hideProgress();
                isSignCardSubmitting = false;
                Debugger.d("OaSignFragment", "OaSignEvent sign card fail");
                if (!TextUtils.isEmpty(event.getSummary())) {
                    ToastUtils.makeText(getActivity(), event.getSummary(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 请求OA用户信息事件通知
     */
    public void onEventMainThread(OaUserEvent event) {
        // Answers the user-info request made by requestAttendance.
        if (event == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Debugger.d("OaSignFragment", "OAUserEvent event:" + event.getStatus());
        switch (event.getStatus()) {
            case GET_OA_USER_SUCCESS:
                // An existing copy is kept; only an empty field takes the event's entity.
                if (oaUserInfo == null) {
                    oaUserInfo = event.getOaEntity();
                }

                if (oaUserInfo != null) {
                    (((FieldSignInMainActivity) getActivity())).setStatTabMode(oaUserInfo.getDirector());
                    handleOaUserInfo(oaUserInfo);
                }
                // With the info now set, this call goes on to ask for the shift data; if the event
                // carried no entity, it asks for the user info again.
                requestAttendance();
                break;
        }
    }


    /**
     * 根据OA用户信息显示所属部门
     */
    private void handleOaUserInfo(OrgUserInfo info) {
        // Builds the department line from the user's department list and shows it in the normal
        // gray, replacing any red failure text.
        String currentDptName;
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            Debugger.e("OaSignFragment", "handOAUserInfo getActivity exception");
            return;
        }
        if (info == null) {
            Debugger.e("OaSignFragment", "handOAUserInfo info is null");
            return;
        }
        long deptId = info.getDptId();
        List<DepartmentSimple> deptList = info.getDptList();
        currentDptName = "";
        // Each parent is prepended when it appears after the current entry in list order. Example:
        // [Sales(id 3, parent 2), East(id 2, parent 1), HQ(id 1)] with deptId 3 gives
        // "HQ-East-Sales".
        if (deptList != null && deptList.size() > 0) {
            int currentParent = -1;
            for (DepartmentSimple item : deptList) {
                if (deptId == item.getDepartmentId()) {
                    currentDptName = item.getName();
                    currentParent = item.getParentId();
                }
                if (currentParent != -1 && currentParent == item.getDepartmentId()) {
                    currentDptName = StringUtils.concat(item.getName(), "-", currentDptName);
                    currentParent = item.getParentId();
                }
            }
        }
        Debugger.d("OaSignFragment", "handOAUserInfo currentDptName:" + currentDptName);
        userBelongText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999999));
        userBelongText.setText(currentDptName);
    }


    private void scrollToBottom() {
        // Posted so that it runs after the pending layout pass, when the new list height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 显示加载进度条
     */
    private void showProgress() {
        // An overlay shown while a sign or update request is pending; it is hidden by the result
        // events or the early exits.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载进度条
     */
    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.d("OaSignFragment", "requestCode:" + requestCode + ";resultCode:" + resultCode);
        // Fine tuning returns 101 with the new address texts. Only the address and short address
        // change, not the coordinates, and the existing button entry is patched in place.
        if (requestCode == 100 && resultCode == 101) {
            if (data != null) {
                if (data.hasExtra("fine_tuning_address")) {
                    address = data.getStringExtra("fine_tuning_address");
                    briefAddress = data.getStringExtra("fine_tuning_brief_address");
                    AttendanceSummary btnStyle = signAdapter.findLocationRecord();
                    btnStyle.setAddress(briefAddress);
                    btnStyle.setTime(address);
                    signAdapter.updateLocationRecord(btnStyle);
                }
                Debugger.d("OaSignFragment", "fine tuning success");
            }
        } else if (requestCode == 102) {
            scrollToBottom();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery; stopClock stops the adapter's SecondTimer, which
        // otherwise keeps running after the screen is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (signAdapter != null) {
            signAdapter.stopClock();
        }
    }
}
