/*
 * Binds a list of attendance records to a RecyclerView timeline, picking a row layout from each
 * record's view type and filling it with punch times, status icons, addresses, notes, photos,
 * comments and approval controls. setData copies the records, may append a synthetic closing row,
 * reads the server clock and derives workingTime and closingTime from the shift list.
 * onBindViewHolder then reads that shared state for every row. The setters refresh nothing, so
 * their values apply from the next bind. Approval taps reach OaSignRepository through
 * requestApproval, and the job button reports its screen position through the callback given to
 * setScrollListener; a time of 0 throughout means no shift entry of that kind was found.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.AttendanceInfo;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.entity.oa.TimeTypeInfo;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.adapter.oasign.CommentAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaPhotoAdapter;
import com.fenvilin.letalk.ui.widget.CommentRecycleView;
import com.fenvilin.letalk.ui.widget.recymanager.OaGridLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤详情记录adapter
 */

public class AttendanceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows owned by the adapter: setData clears this list and copies the caller's items into it,
     * so later adds or removes on the caller's list do not reach the adapter until setData runs
     * again. Only the constructor assigns it, so it is not null afterwards.
     */
    private List<AttendanceInfo> records;
    /**
     * Shift entries scanned by getWorkingTime and getClosingTime. setData replaces it only with a
     * non-null list, so passing null keeps the previous shifts; until a non-null list arrives it
     * stays null and both getters return 0.
     */
    private List<TimeTypeInfo> shiftTimes;
    /**
     * Used to inflate rows and resolve strings and dimensions, and cast to
     * AttendanceUserDetailActivity by the job button handler when it is one.
     */
    private Context context;
    /**
     * Stays 0 until setData receives records. It is compared against each record's
     * settlement day to decide whether the apply-for-reissue entry is offered.
     */
    private long serverTime;
    /**
     * When true, the reissue entry can appear for missed punches whose settlement day is still
     * after serverTime; it also suppresses the approve and reject buttons, which need canApprove
     * true and this flag false.
     */
    private boolean allowReissue;
    /**
     * Together with allowReissue being false, this shows the confirm layout with its effective and
     * invalid buttons on pending or unapproved signed-out rows.
     */
    private boolean canApprove;
    /**
     * Passed unchanged as the first argument of every approval request sent from the row buttons.
     */
    private long teamUserId;
    /**
     * May be null: handed to every CommentAdapter created while binding and invoked by the job
     * button; only the button call checks it for null.
     */
    private ResultCallback scrollListener;


    /**
     * Starts with an empty record list; shiftTimes stays null and both derived times stay 0 until
     * setData runs.
     */
    public AttendanceDetailAdapter(Context context) {
        this.context = context;
        records = new ArrayList<>();
    }

    /**
     * Nothing is refreshed here. CommentAdapters already built keep the listener they received,
     * while the job button handlers read this field when tapped, so they use the new value at
     * once.
     */
    public void setScrollListener(ResultCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    //为adapter设置数据源
    public void setData(List<AttendanceInfo> records, List<TimeTypeInfo> shiftTimes) {
        // Replaces the rows, recomputes the derived times and refreshes the whole list. A null or
        // empty list only clears the rows and leaves serverTime at its last reading. When exactly
        // one record arrives and its attendance feature is 5, a synthetic row with mold 12 and the
        // first record's nature and features is appended, so the office layout gets a row that
        // falls into its closing-time branch; a list holding only that record becomes [record,
        // synthetic mold-12 row].
        if (records == null || records.size() == 0) {
            if (this.records != null) {
                this.records.clear();
            }
        } else {
            if (this.records != null) {
                this.records.clear();
                this.records.addAll(records);
            }
            // Checks the adapter's copy but reads nature and features from the caller's list;
            // after addAll both hold the same first element.
            if (this.records.size() == 1 && this.records.get(0).getAttendanceFeatures() == 5) {
                AttendanceInfo attendanceInfo = new AttendanceInfo();
                attendanceInfo.setAttendanceMold(12);
                attendanceInfo.setAttendanceNature(records.get(0).getAttendanceNature());
                attendanceInfo.setAttendanceFeatures(records.get(0).getAttendanceFeatures());
                this.records.add(attendanceInfo);
            }

            // SystemConfig is initialised here if needed, and serverTime is then read from its
            // calendar on every call that has records.
            if (!SystemConfig.getInstance().isInitialized()) {
                SystemConfig.getInstance().init(context);
            }
            Calendar calendar = SystemConfig.getInstance().getCalendar();
            // Each call that has records takes a fresh reading, so reissue checks compare against
            // the time of the latest setData, not the time a row is bound.
            serverTime = calendar.getTimeInMillis();

        }
        if (shiftTimes != null) {
            this.shiftTimes = shiftTimes;
        }
        // Both times have to be recomputed after shiftTimes is updated and before
        // notifyDataSetChanged, because every bind reads these fields rather than the shift list;
        // they are recomputed even when null kept the earlier shifts.
        workingTime = getWorkingTime();
        closingTime = getClosingTime();
        //刷新数据
        notifyDataSetChanged();
    }

    /**
     * Attaches a new comment to the first record whose sign-in id equals the comment's tab id,
     * creating that record's guide list when it has none, then refreshes every row. Returns
     * without refreshing for a null comment or an empty list; when no record matches, the comment
     * is dropped but the list still refreshes.
     */
    public void addComment(GuideCommentInfo guideItem) {
        if (guideItem == null || records == null || records.size() == 0) {
            return;
        }
        long signId = guideItem.getTabId();
        for (AttendanceInfo item : records) {
            if (item.getSigninInId() == signId) {
                List<GuideCommentInfo> guideList = item.getGuideList();
                if (guideList == null) {
                    guideList = new ArrayList<>();
                }
                // An existing guide list is mutated in place; setGuideList then stores either that
                // same list or the one just created.
                guideList.add(guideItem);
                item.setGuideList(guideList);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Read while binding the approval controls; rows already on screen keep their controls until
     * they are rebound.
     */
    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    /**
     * Read while binding both the reissue entry and the approval gate; like the other setters it
     * triggers no refresh.
     */
    public void setAllowReissue(boolean allowReissue) {
        this.allowReissue = allowReissue;
    }

    /**
     * The approval buttons read this field when tapped, so a new value applies to later taps even
     * on rows that were not rebound.
     */
    public void setTeamUserId(long teamUserId) {
        this.teamUserId = teamUserId;
    }

    /**
     * View type 0 inflates the office layout into an OfficeViewHolder; any other type inflates the
     * field layout into a FieldViewHolder. The type comes from getItemViewType, which returns the
     * record's own view type.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_team_user_detail_office_adapter_item, parent, false);
            viewHolder = new AttendanceDetailAdapter.OfficeViewHolder(view);
        } else  {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_team_user_detail_field_adapter_item, parent, false);
            viewHolder = new AttendanceDetailAdapter.FieldViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Fills one row from the adapter's copy at position, branching on the holder class. Holders
     * are recycled, so each branch sets visibility on the views it may change along both paths,
     * and clears icon containers before adding icons because addIconView only appends.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AttendanceInfo info = records.get(position);
        if (info != null) {
            // Office rows draw one timeline node: molds 11, 21 and 31 open the day with the
            // working time and hide the top line, molds 12, 22 and 32 close it with the closing
            // time and hide the bottom line, and any other mold hides both lines and the label but
            // keeps the circle. For mold 21 with workingTime set, the node shows the formatted
            // working time; with workingTime 0 the whole node is hidden.
            if (holder instanceof OfficeViewHolder) {

                ((OfficeViewHolder) holder).topLine.setVisibility(View.VISIBLE);
                ((OfficeViewHolder) holder).bottomLine.setVisibility(View.VISIBLE);
                ((OfficeViewHolder) holder).circle.setVisibility(View.VISIBLE);
                //设置顶部的时间
                if (info.getAttendanceMold() == 11 || info.getAttendanceMold() == 21 || info.getAttendanceMold() == 31) {
                    ((OfficeViewHolder) holder).topLine.setVisibility(View.INVISIBLE);
                    // A zero working time means getWorkingTime found no matching shift, so the
                    // node is hidden instead of labeled.
                    if (workingTime != 0) {

                        ((OfficeViewHolder) holder).attendanceTime.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).attendanceTime.setText(String.format(context.getString(R.string.oa_working_time), DateHelper.formatTimestamp(workingTime, "HH:mm")));
                    } else {
                        ((OfficeViewHolder) holder).topLine.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).bottomLine.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).circle.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).attendanceTime.setVisibility(View.GONE);
                    }
                } else if (info.getAttendanceMold() == 12 || info.getAttendanceMold() == 22 || info.getAttendanceMold() == 32) {
                    ((OfficeViewHolder) holder).bottomLine.setVisibility(View.INVISIBLE);
                    // Same rule for the closing node: it is labeled only when getClosingTime found
                    // a matching shift entry.
                    if (closingTime != 0) {
                        ((OfficeViewHolder) holder).attendanceTime.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).attendanceTime.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                    } else {
                        ((OfficeViewHolder) holder).topLine.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).bottomLine.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).circle.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).attendanceTime.setVisibility(View.GONE);
                    }
                } else {
                    ((OfficeViewHolder) holder).topLine.setVisibility(View.GONE);
                    ((OfficeViewHolder) holder).bottomLine.setVisibility(View.GONE);
                    ((OfficeViewHolder) holder).attendanceTime.setVisibility(View.GONE);
                }
                //设置打卡时间、详细地址
                ((OfficeViewHolder) holder).signTime.setText(String.format(context.getString(R.string.oa_sign_time_info), DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));
                // The full address decides whether the location block shows; a non-empty short
                // address is put in front of it with the oa_space string between.
                if (TextUtils.isEmpty(info.getFullAddress())) {
                    ((OfficeViewHolder) holder).locationDetailLayout.setVisibility(View.GONE);
                } else {
                    ((OfficeViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(info.getAddress())) {
                        ((OfficeViewHolder) holder).locationDetail.setText(info.getFullAddress());
                    } else {
                        ((OfficeViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());
                    }
                }
                ((OfficeViewHolder) holder).signType.removeAllViews();

                // The reissue entry is offered only for missed punches: without a sign-out record
                // only feature 5 qualifies; with one, a feature-5 sign-in, a feature-5 sign-out or
                // a sign-out time of 0 qualifies. Each also needs allowReissue and serverTime
                // before the settlement day. Later steps override this: features 2, 3 and 4 force
                // the entry visible, and the final peer-id check hides it for anyone but the
                // record's own user.
                if (info.getSignOutId() == 0) {
                    //当签退是补卡的情况，是否需要去申请补卡控制
                    if (info.getAttendanceFeatures() == 5) {
                        // Example: with allowReissue true, serverTime 1,000 and a settlement day
                        // of 2,000 the entry shows; once serverTime reaches 2,000 it is hidden.
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((OfficeViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((OfficeViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                    } else {
                        ((OfficeViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                } else {
                    // A sign-out record exists here, so a missing sign-out time counts as a missed
                    // punch too.
                    if (info.getAttendanceFeatures() == 5 || info.getSignAttendanceFeatures() == 5 || info.getSignOutTime() == 0) {
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((OfficeViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((OfficeViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                    } else {
                        ((OfficeViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                }
                ((OfficeViewHolder) holder).applySignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                    }
                });
                //根据考勤类型设置头部详情
                if (info.getAttendanceFeatures() == 0) {
                    ((OfficeViewHolder) holder).signType.setVisibility(View.GONE);
                    ((OfficeViewHolder) holder).signTime.setVisibility(View.VISIBLE);
                } else {
                    // Feature 0 hides the icon row and keeps the sign time. Other features show
                    // the icon row and entry label only when at least one shift time is known.
                    if (closingTime == 0 && workingTime == 0) {
                        ((OfficeViewHolder) holder).signType.setVisibility(View.GONE);
                        ((OfficeViewHolder) holder).applySignText.setVisibility(View.GONE);
                    } else {
                        ((OfficeViewHolder) holder).signType.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).applySignText.setVisibility(View.VISIBLE);
                    }
                    ((OfficeViewHolder) holder).applySignText.setText("申请补卡");
                    // Features 2, 3 and 4 switch the entry label from its default text to the
                    // alternate text and force the entry visible whatever the reissue check
                    // decided; feature 5 hides the sign time and shows the miss icon. Each branch
                    // adds one icon to signType, which was cleared above, so the office row ends
                    // with at most one icon.
                    if ( info.getAttendanceFeatures() == 1) {
                        //正常
                        ((OfficeViewHolder) holder).signTime.setVisibility(View.VISIBLE);
                        addIconView(((OfficeViewHolder) holder).signType, R.drawable.icon_type_normal);
                    } else if (info.getAttendanceFeatures() == 2) {
                        //迟到
                        ((OfficeViewHolder) holder).signTime.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).applySignText.setText("去处理");
                        addIconView(((OfficeViewHolder) holder).signType, R.drawable.icon_type_late);
                    } else if (info.getAttendanceFeatures() == 3) {
                        //早退
                        ((OfficeViewHolder) holder).signTime.setVisibility(View.VISIBLE);
                        addIconView(((OfficeViewHolder) holder).signType, R.drawable.icon_type_leave_early);
                        ((OfficeViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).applySignText.setText("去处理");
                    } else if (info.getAttendanceFeatures() == 4) {
                        //旷工
                        ((OfficeViewHolder) holder).signTime.setVisibility(View.VISIBLE);
                        addIconView(((OfficeViewHolder) holder).signType, R.drawable.icon_type_absenteeism);
                        ((OfficeViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).applySignText.setText("去处理");
                    } else if (info.getAttendanceFeatures() == 5) {
                        //漏打卡
                        ((OfficeViewHolder) holder).signType.setVisibility(View.VISIBLE);
                        ((OfficeViewHolder) holder).signTime.setVisibility(View.GONE);
                        addIconView(((OfficeViewHolder) holder).signType, R.drawable.icon_type_miss);
                    }
                }
                //只有自己可以申请补卡
                if (IMLoginManager.getInstance().getPeerId() != info.getLekeUserId()) {
                    ((OfficeViewHolder) holder).applySignIn.setVisibility(View.GONE);
                }
            } else if (holder instanceof FieldViewHolder) {

                //设置标题的时间
                ((FieldViewHolder) holder).signTimeTop.setVisibility(View.GONE);
                ((FieldViewHolder) holder).signTimeMiddle.setVisibility(View.GONE);
                ((FieldViewHolder) holder).signTimeBottom.setVisibility(View.GONE);
                ((FieldViewHolder) holder).signTimeTopOffTime.setVisibility(View.GONE);
                ((FieldViewHolder) holder).lineTop.setVisibility(View.GONE);
                //重置样式
                ((FieldViewHolder) holder).lineBottom.setVisibility(View.GONE);
                ((FieldViewHolder) holder).lineMiddle.setVisibility(View.GONE);
                ((FieldViewHolder) holder).line.setVisibility(View.INVISIBLE);

                // Field rows start from a reset state with every time label and connector block
                // hidden, then turn pieces on. The first row shows the working time above itself
                // when a working shift exists and hides topLineTop so the timeline begins at that
                // row.
                if (position == 0 && workingTime != 0) {
                    ((FieldViewHolder) holder).signTimeTop.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).signTimeTop.setText(String.format(context.getString(R.string.oa_working_time), DateHelper.formatTimestamp(workingTime, "HH:mm")));
                    ((FieldViewHolder) holder).lineTop.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).topLineTop.setVisibility(View.GONE);
                } else {
                    ((FieldViewHolder) holder).signTimeTop.setVisibility(View.GONE);
                }

                //设置整条打卡记录是否出现上下班的时间间隔
                if (closingTime != 0) {
                    // When closingTime is known, each row is compared with it to place the closing
                    // label. A row wholly before closing draws the plain line and, if last, puts
                    // the label below itself; a row that spans closing puts it between its
                    // punches; a row starting at or after closing puts it above itself. A missing
                    // sign-out time is 0, so such a row counts as ending before closing. With
                    // closing 18:00: 09:00 to 17:00 is before, 17:30 to 18:30 spans, a 19:00
                    // sign-in is after.
                    if (info.getSignInTime() < closingTime && info.getSignOutTime() < closingTime) {
                        ((FieldViewHolder) holder).line.setVisibility(View.VISIBLE);
                        // Only the last row closes the timeline with the bottom label, so rows
                        // ending before closing in the middle of the list show no label of their
                        // own.
                        if ((position + 1) == records.size()) {
                            ((FieldViewHolder) holder).lineBottom.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeBottom.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeBottom.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                        }
                    } else if ((info.getSignInTime() < closingTime && closingTime <= info.getSignOutTime())) {
                        //签到在下班时间之前，签退在下班时间之后，展示x点之后下班
                        //签到记录底部展示内容
                        ((FieldViewHolder) holder).signTimeMiddle.setVisibility(View.VISIBLE);
                        ((FieldViewHolder) holder).signTimeMiddle.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                        ((FieldViewHolder) holder).lineMiddle.setVisibility(View.VISIBLE);
                        ((FieldViewHolder) holder).bottomLineMiddle.setVisibility(View.GONE);
                    } else {
                        // A first row that starts after closing carries both times itself, the
                        // working time and the closing time stacked above it, with bottomLineTop
                        // hidden. Later rows hide the label when closingShownBefore finds an
                        // earlier field row that spans closing, or a first row that does not end
                        // before it.
                        if (position == 0) {
                            ((FieldViewHolder) holder).lineTop.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeTop.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeTop.setText(String.format(context.getString(R.string.oa_working_time), DateHelper.formatTimestamp(workingTime, "HH:mm")));
                            ((FieldViewHolder) holder).signTimeTopOffTime.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeTopOffTime.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                            ((FieldViewHolder) holder).bottomLineTop.setVisibility(View.GONE);
                        } else if (closingShownBefore(position)) {
                            ((FieldViewHolder) holder).signTimeTop.setVisibility(View.GONE);
                        } else {
                            ((FieldViewHolder) holder).signTimeTop.setVisibility(View.VISIBLE);
                            ((FieldViewHolder) holder).signTimeTop.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                        }
                    }
                } else {
                    ((FieldViewHolder) holder).signTimeTop.setVisibility(View.GONE);
                }

                //设置签到时间
                ((FieldViewHolder) holder).signInType.removeAllViews();
                ((FieldViewHolder) holder).signInTime.setText(String.format(context.getString(R.string.oa_sign_in_time_info), DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));

                // With no known shift time the sign-in icon row and the entry label are hidden, as
                // in the office layout.
                if (closingTime == 0 && workingTime == 0) {
                    ((FieldViewHolder) holder).signInType.setVisibility(View.GONE);
                    ((FieldViewHolder) holder).applySignText.setVisibility(View.GONE);
                } else {
                    ((FieldViewHolder) holder).signInType.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).applySignText.setVisibility(View.VISIBLE);
                }
                //设置签退时间
                if (info.getSignOutId() == 0) {
                    ((FieldViewHolder) holder).signOutLayout.setVisibility(View.GONE);
                } else {
                    ((FieldViewHolder) holder).signOutLayout.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).signOutType.removeAllViews();
                    // A sign-out record counts as missed when its own feature is 5 or its time is
                    // 0: the missing-sign-out text replaces the time and the miss icon is added.
                    if (info.getSignAttendanceFeatures() == 5 || info.getSignOutTime() == 0) {
                        ((FieldViewHolder) holder).signOutTime.setText(String.format(context.getString(R.string.oa_sign_out_time_info), context.getString(R.string.oa_not_sign_out)));
                        addIconView(((FieldViewHolder) holder).signOutType, R.drawable.icon_type_miss);
                    } else {
                        ((FieldViewHolder) holder).signOutTime.setText(String.format(context.getString(R.string.oa_sign_out_time_info), DateHelper.formatTimestamp(info.getSignOutTime(), "HH:mm")));
                        // Otherwise a nature other than 11 adds the field icon beside the sign-out
                        // time, but only when both shift times are known.
                        if (info.getAttendanceNature() != 11) {
                            if (closingTime != 0 && workingTime != 0) {
                                ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                                addIconView(((FieldViewHolder) holder).signOutType, R.drawable.icon_type_field);
                            }
                        }
                    }
                }

                //设置打卡地点
                if (info.getSignOutId() == 0) {
                    // Without a sign-out record only the sign-in full address is used; with one,
                    // the work-out full address comes first and the plain full address is the
                    // fallback. In each case a non-empty short address is put in front with the
                    // oa_space string.
                    if (TextUtils.isEmpty(info.getFullAddress())) {
                        ((FieldViewHolder) holder).locationDetailLayout.setVisibility(View.GONE);
                    } else {
                        ((FieldViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(info.getAddress())) {
                            ((FieldViewHolder) holder).locationDetail.setText(info.getFullAddress());
                        } else {
                            ((FieldViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(info.getWorkOutFullAddress())) {
                        ((FieldViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(info.getAddress())) {
                            ((FieldViewHolder) holder).locationDetail.setText(info.getWorkOutFullAddress());
                        } else {
                            ((FieldViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getWorkOutFullAddress());
                        }
                    } else {
                        if (TextUtils.isEmpty(info.getFullAddress())) {
                            ((FieldViewHolder) holder).locationDetailLayout.setVisibility(View.GONE);
                        } else {
                            ((FieldViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(info.getAddress())) {
                                ((FieldViewHolder) holder).locationDetail.setText(info.getFullAddress());
                            } else {
                                ((FieldViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());
                            }
                        }
                    }
                }
                //设置拜访名字
                if (TextUtils.isEmpty(info.getCustomer())) {
                    ((FieldViewHolder) holder).visitUserName.setVisibility(View.GONE);
                } else {
                    ((FieldViewHolder) holder).visitUserName.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).visitUserName.setText(StringUtils.formatLabel(context.getString(R.string.oa_visit_name), info.getCustomer()));
                }
                //设置备注
                ((FieldViewHolder) holder).remarkLayout.setVisibility(View.GONE);
                // Work-out remarks take precedence over sign-in remarks. remarkLayout was hidden
                // just above and is shown again here or by the photo block below, so it appears
                // when there is a note or at least one photo.
                if (TextUtils.isEmpty(info.getRemarks()) && TextUtils.isEmpty(info.getWorkOutRemarks())) {
                    ((FieldViewHolder) holder).visitNote.setVisibility(View.GONE);
                } else {
                    ((FieldViewHolder) holder).visitNote.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.getWorkOutRemarks())) {
                        ((FieldViewHolder) holder).visitNote.setText(info.getWorkOutRemarks());
                    } else if (!TextUtils.isEmpty(info.getRemarks())) {
                        ((FieldViewHolder) holder).visitNote.setText(info.getRemarks());
                    } else {
                        ((FieldViewHolder) holder).visitNote.setVisibility(View.GONE);
                    }
                    ((FieldViewHolder) holder).remarkLayout.setVisibility(View.VISIBLE);
                }

                // Same reissue rule as the office row. The label is reset to its default text
                // before the feature checks, so a recycled row does not keep the alternate text.
                if (info.getSignOutId() == 0) {
                    if (info.getAttendanceFeatures() == 5 ) {
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((FieldViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((FieldViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                    } else {
                        ((FieldViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                } else {
                    if (info.getAttendanceFeatures() == 5 || info.getSignAttendanceFeatures() == 5 || info.getSignOutTime() == 0) {
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((FieldViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((FieldViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                    } else {
                        ((FieldViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                }
                ((FieldViewHolder) holder).applySignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                    }
                });
                ((FieldViewHolder) holder).applySignText.setText("申请补卡");
                //根据考勤类型设置头部详情
                if (info.getAttendanceFeatures() == 1) {
                    //正常
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_normal);
                } else if (info.getAttendanceFeatures() == 2) {
                    //迟到
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_late);
                    ((FieldViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).applySignText.setText("去处理");
                } else if (info.getAttendanceFeatures() == 3) {
                    //早退
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_leave_early);
                    ((FieldViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).applySignText.setText("去处理");
                } else if (info.getAttendanceFeatures() == 4) {
                    //旷工
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_absenteeism);
                    ((FieldViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).applySignText.setText("去处理");
                } else if (info.getAttendanceFeatures() == 5) {
                    //漏打卡
                    ((FieldViewHolder) holder).signInType.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.GONE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_miss);
                }
                // Apart from the feature, a nature other than 11 with both shift times known
                // appends the field icon, so signInType can hold two icons, for example the late
                // icon followed by the field icon. The peer-id check that follows then hides the
                // entry for anyone but the record's own user.
                if (info.getAttendanceNature() != 11 && workingTime != 0 && closingTime != 0) {
                    ((FieldViewHolder) holder).signInTime.setVisibility(View.VISIBLE);
                    addIconView(((FieldViewHolder) holder).signInType, R.drawable.icon_type_field);
                }
                //只有自己可以申请补卡
                if (IMLoginManager.getInstance().getPeerId() != info.getLekeUserId()) {
                    ((FieldViewHolder) holder).applySignIn.setVisibility(View.GONE);
                }

                //设置审批情况
                if (info.getApprovalAttendanceList() != null && info.getApprovalAttendanceList().size() != 0) {
                    //已经有审批情况
                    ((FieldViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                    // Once approvals exist, attendanceState picks the control: 0 shows the
                    // effective and invalid buttons to an approver not in reissue mode and hides
                    // the state image, 1 and 2 hide the buttons and show the effective or invalid
                    // image. Both buttons send the record's sign-out id, with action 1 for
                    // effective and 2 for invalid.
                    if (info.getAttendanceState() == 0) {
                        //待审批 1.可以审批的人 2.且当前的打卡记录不是因该人而产生的 才会显示可以审批的按钮
                        if (canApprove && !allowReissue) {
                            ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((FieldViewHolder) holder).confirmLayout.setVisibility(View.VISIBLE);
                            //根据teamUserId
                            ((FieldViewHolder) holder).effectiveAttendance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // info is captured at bind time and teamUserId is read at tap
                                    // time, so the request names the record this row showed when
                                    // it was last bound.
                                    requestApproval(teamUserId, info.getSignOutId(), 1);
                                }
                            });
                            ((FieldViewHolder) holder).invalidAttendance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestApproval(teamUserId, info.getSignOutId(), 2);
                                }
                            });
                        } else {
                            ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        }
                    } else if (info.getAttendanceState() == 1) {
                        ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        ((FieldViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                        ((FieldViewHolder) holder).approvalState.setBackgroundResource(R.drawable.icon_effective_attendance);
                    } else if (info.getAttendanceState() == 2) {
                        ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        ((FieldViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                        ((FieldViewHolder) holder).approvalState.setBackgroundResource(R.drawable.icon_invalid_attendance);
                    }
                } else {
                    //当前状态是没有经过审批的
                    ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                    // Without approvals, buttons appear only for a finished sign-out: a sign-out
                    // record, a non-zero sign-out time and a sign-out feature other than 5, plus
                    // an approver not in reissue mode. A row that is only a sign-in, or whose
                    // sign-out is missing, shows neither buttons nor state image.
                    if (info.getSignOutId() != 0) {
                        if ( canApprove && !allowReissue && info.getSignAttendanceFeatures() != 5) {
                            if (info.getSignOutTime() != 0) {
                                //已经签退
                                //待审批 1.可以审批的人 2.且当前的打卡记录不是因该人而产生的 才会显示可以审批的按钮
                                ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                                ((FieldViewHolder) holder).confirmLayout.setVisibility(View.VISIBLE);
                                //根据teamUserId
                                ((FieldViewHolder) holder).effectiveAttendance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestApproval(teamUserId, info.getSignOutId(), 1);
                                    }
                                });
                                ((FieldViewHolder) holder).invalidAttendance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestApproval(teamUserId, info.getSignOutId(), 2);
                                    }
                                });
                            } else {
                                //未签退
                                ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                                ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        }
                    } else {
                        //未签退，当前打开的是签到的记录
                        ((FieldViewHolder) holder).approvalState.setVisibility(View.GONE);
                        ((FieldViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                    }
                }
                //根据打卡拍照得到的图片列表展示图片
                List<SignSubmitImg> itemList = info.getAttendanceItems();
                // Photos are laid out in a grid built fresh on every bind: exactly four photos use
                // two columns and form a 2 by 2 block, any other count uses three columns.
                if (itemList != null && itemList.size() > 0) {
                    ((FieldViewHolder) holder).remarkLayout.setVisibility(View.VISIBLE);
                    ((FieldViewHolder) holder).signImgList.setVisibility(View.VISIBLE);
                    //根据图片的数量设置
                    int span;
                    if (itemList.size() == 4) {
                        span = 2;
                    } else {
                        span = 3;
                    }
                    //每张照片的大小(3是spec数量)
                    float totalWidth = context.getResources().getDimension(R.dimen.dp_px_80)
                            + context.getResources().getDimension(R.dimen.dp_px_14)
                            + context.getResources().getDimension(R.dimen.dp_px_5) * 3;
                    // The cell width subtracts three dimension resources, the last counted three
                    // times, from the screen width and divides by 3 whatever the span. If they
                    // resolve to 80, 14 and 5 px on a 1080 px screen: 80 + 14 + 15 = 109, and
                    // (1080 - 109) / 3 = 323 after integer division. The float total is truncated
                    // before the subtraction.
                    int slineWidth = (DensityUtils.getScreenWidth(context) - (int) totalWidth) / 3;
                    //设置GridManger
                    OaGridLayoutManager oaGridLayoutManager = new OaGridLayoutManager(context, span);
                    oaGridLayoutManager.setScrollEnabled(false);
                    ((FieldViewHolder) holder).signImgList.setLayoutManager(oaGridLayoutManager);
                    //设置Adapter
                    OaPhotoAdapter photoAdapter = new OaPhotoAdapter(context, slineWidth);
                    ((FieldViewHolder) holder).signImgList.setAdapter(photoAdapter);
                    photoAdapter.addItems(itemList);
                } else {
                    ((FieldViewHolder) holder).signImgList.setVisibility(View.GONE);
                }


                // Comments get a new vertical CommentAdapter on every bind, with nested scrolling
                // off. The adapter receives the scroll listener, which may be null, and the
                // record's own user id as its current user id.
                List<GuideCommentInfo> guideList = info.getGuideList();
                if (guideList != null && guideList.size() > 0) {
                    ((FieldViewHolder) holder).commentList.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    ((FieldViewHolder) holder).commentList.setLayoutManager(layoutManager);
                    ((FieldViewHolder) holder).commentList.setHasFixedSize(true);
                    ((FieldViewHolder) holder).commentList.setNestedScrollingEnabled(false);
                    CommentAdapter commentAdapter = new CommentAdapter(context);
                    ((FieldViewHolder) holder).commentList.setAdapter(commentAdapter);
                    commentAdapter.setResultCallback(scrollListener);
                    commentAdapter.setCurrentUserId(info.getLekeUserId());
                    commentAdapter.setComments(guideList);
                } else {
                    ((FieldViewHolder) holder).commentList.setVisibility(View.GONE);
                }

                ((FieldViewHolder) holder).jobInstrButton.setOnClickListener(new View.OnClickListener() {
                    // On tap, measures the button's on-screen y, its height and its top margin.
                    // When the context is AttendanceUserDetailActivity, it asks the activity to
                    // update its detail with the negated record id, then passes those measurements
                    // with the record's user and record ids to the scroll listener. The button's
                    // layout params have to be MarginLayoutParams or the cast throws.
                    @Override
                    public void onClick(View v) {
                        int [] viewLocation = new int[2];
                        ((FieldViewHolder) holder).jobInstrButton.getLocationOnScreen(viewLocation);
                        int top = ((ViewGroup.MarginLayoutParams) ((FieldViewHolder) holder).jobInstrButton.getLayoutParams()).topMargin;
                        // In any other host context the tap ends after measuring.
                        if (context instanceof AttendanceUserDetailActivity) {
                            ((AttendanceUserDetailActivity) context).updateDetail(0,null,-info.getRecordId());
                            if (scrollListener != null) {
                                scrollListener.onResult(viewLocation[1],((FieldViewHolder) holder).jobInstrButton.getHeight(),top,
                                        info.getLekeUserId(),info.getRecordId(),null);
                            }
                        }
                    }
                });
            } else if (holder instanceof SummaryViewHolder) {
                //第一行的字样判断
                //设置标题的时间
                if (info.getAttendanceMold() == 11 || info.getAttendanceMold() == 21 || info.getAttendanceMold() == 31) {
                    // The summary branch reads molds from both sign-in and sign-out and shows a
                    // working or closing label for each matching group; these locals recompute
                    // from the shift list the same values the fields hold.
                    long workingTime = getWorkingTime();
                    ((SummaryViewHolder) holder).firstRowWorkingTime.setText(String.format(context.getString(R.string.oa_working_time), DateHelper.formatTimestamp(workingTime, "HH:mm")));
                }
                if (info.getSignOutAttendanceMold() == 12 || info.getSignOutAttendanceMold() == 22 || info.getSignOutAttendanceMold() == 32) {
                    long closingTime = getClosingTime();
                    ((SummaryViewHolder) holder).firstRowClosingTime.setText(String.format(context.getString(R.string.oa_closing_time), DateHelper.formatTimestamp(closingTime, "HH:mm")));
                }

                ((SummaryViewHolder) holder).signInType.removeAllViews();
                // A feature-5 sign-in shows the missing text with the miss icon in place of the
                // time; any other feature shows only the formatted sign time, leaving signInType
                // empty.
                if (info.getAttendanceFeatures() == 5) {
                    ((SummaryViewHolder) holder).signInTime.setText(String.format(context.getString(R.string.oa_sign_in_time_info), context.getString(R.string.oa_not_sign_out)));
                    addIconView(((SummaryViewHolder) holder).signInType, R.drawable.icon_type_miss);
                } else {
                    ((SummaryViewHolder) holder).signInType.removeAllViews();
                    ((SummaryViewHolder) holder).signInTime.setText(String.format(context.getString(R.string.oa_sign_in_time_info), DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));
                }

                //设置签退时间
                if (info.getSignOutId() == 0) {
                    ((SummaryViewHolder) holder).signOutLayout.setVisibility(View.GONE);
                } else {
                    ((SummaryViewHolder) holder).signOutLayout.setVisibility(View.VISIBLE);
                    ((SummaryViewHolder) holder).signOutType.removeAllViews();
                    // Same missed sign-out rule as the field row: feature 5 or a zero time shows
                    // the missing text and the miss icon.
                    if (info.getSignAttendanceFeatures() == 5 || info.getSignOutTime() == 0) {
                        ((SummaryViewHolder) holder).signOutTime.setText(String.format(context.getString(R.string.oa_sign_out_time_info), context.getString(R.string.oa_not_sign_out)));
                        addIconView(((SummaryViewHolder) holder).signOutType, R.drawable.icon_type_miss);
                    } else {
                        ((SummaryViewHolder) holder).signOutTime.setText(String.format(context.getString(R.string.oa_sign_out_time_info), DateHelper.formatTimestamp(info.getSignOutTime(), "HH:mm")));
                    }
                }

                // Address precedence matches the field row: the sign-in full address without a
                // sign-out record, otherwise the work-out full address and then the full address,
                // each with the short address put in front when present.
                if (info.getSignOutId() == 0) {
                    if (TextUtils.isEmpty(info.getFullAddress())) {
                        ((SummaryViewHolder) holder).locationDetailLayout.setVisibility(View.GONE);
                    } else {
                        ((SummaryViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(info.getAddress())) {
                            ((SummaryViewHolder) holder).locationDetail.setText(info.getFullAddress());
                        } else {
                            ((SummaryViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(info.getWorkOutFullAddress())) {
                        if (TextUtils.isEmpty(info.getAddress())) {
                            ((SummaryViewHolder) holder).locationDetail.setText(info.getWorkOutFullAddress());
                        } else {
                            ((SummaryViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getWorkOutFullAddress());
                        }
                    } else {
                        if (TextUtils.isEmpty(info.getFullAddress())) {
                            ((SummaryViewHolder) holder).locationDetailLayout.setVisibility(View.GONE);
                        } else {
                            ((SummaryViewHolder) holder).locationDetailLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(info.getAddress())) {
                                ((SummaryViewHolder) holder).locationDetail.setText(info.getFullAddress());
                            } else {
                                ((SummaryViewHolder) holder).locationDetail.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());
                            }
                        }
                    }
                }
                //设置拜访名字
                if (TextUtils.isEmpty(info.getCustomer())) {
                    ((SummaryViewHolder) holder).visitUserName.setVisibility(View.GONE);
                } else {
                    ((SummaryViewHolder) holder).visitUserName.setVisibility(View.VISIBLE);
                    ((SummaryViewHolder) holder).visitUserName.setText(StringUtils.formatLabel(context.getString(R.string.oa_visit_name), info.getCustomer()));
                }

                //设置备注
                ((SummaryViewHolder) holder).remarkLayout.setVisibility(View.GONE);
                // Notes and photos share remarkLayout as in the field row, with work-out remarks
                // taking precedence.
                if (TextUtils.isEmpty(info.getRemarks()) && TextUtils.isEmpty(info.getWorkOutRemarks())) {
                    ((SummaryViewHolder) holder).remark.setVisibility(View.GONE);
                } else {
                    ((SummaryViewHolder) holder).remark.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.getWorkOutRemarks())) {
                        ((SummaryViewHolder) holder).remark.setText(info.getWorkOutRemarks());
                    } else if (!TextUtils.isEmpty(info.getRemarks())) {
                        ((SummaryViewHolder) holder).remark.setText(info.getRemarks());
                    } else {
                        ((SummaryViewHolder) holder).remark.setVisibility(View.GONE);
                    }
                    ((SummaryViewHolder) holder).remarkLayout.setVisibility(View.VISIBLE);
                }
                //申请补卡
                if (info.getSignOutId() == 0) {
                    // The reissue conditions match the other rows, but here the click listener is
                    // set only in the branches that can show the entry, and no feature 2 to 4
                    // override or peer-id check follows.
                    if (info.getAttendanceFeatures() == 5) {
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((SummaryViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((SummaryViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                        ((SummaryViewHolder) holder).applySignIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ((SummaryViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                } else {
                    if (info.getAttendanceFeatures() == 5 || info.getSignAttendanceFeatures() == 5 || info.getSignOutTime() == 0) {
                        if (allowReissue && serverTime < info.getAttendanceSettlementDay()) {
                            ((SummaryViewHolder) holder).applySignIn.setVisibility(View.VISIBLE);
                        } else {
                            ((SummaryViewHolder) holder).applySignIn.setVisibility(View.GONE);
                        }
                        ((SummaryViewHolder) holder).applySignIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ((SummaryViewHolder) holder).applySignIn.setVisibility(View.GONE);
                    }
                }

                //设置审批情况
                if (info.getApprovalAttendanceList() != null && info.getApprovalAttendanceList().size() != 0) {
                    //已经有审批情况
                    ((SummaryViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                    // Approval display follows the field row: state 0 with an approver not in
                    // reissue mode shows the buttons, states 1 and 2 show the matching image.
                    if (info.getAttendanceState() == 0) {
                        //待审批 1.可以审批的人 2.且当前的打卡记录不是因该人而产生的 才会显示可以审批的按钮
                        if (canApprove && !allowReissue) {
                            ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.VISIBLE);
                            //根据teamUserId
                            ((SummaryViewHolder) holder).effectiveAttendance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestApproval(teamUserId, info.getSignOutId(), 1);
                                }
                            });
                            ((SummaryViewHolder) holder).invalidAttendance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestApproval(teamUserId, info.getSignOutId(), 2);
                                }
                            });
                        } else {
                            ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        }
                    } else if (info.getAttendanceState() == 1) {
                        ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        ((SummaryViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                        ((SummaryViewHolder) holder).approvalState.setBackgroundResource(R.drawable.icon_effective_attendance);
                    } else if (info.getAttendanceState() == 2) {
                        ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        ((SummaryViewHolder) holder).approvalState.setVisibility(View.VISIBLE);
                        ((SummaryViewHolder) holder).approvalState.setBackgroundResource(R.drawable.icon_invalid_attendance);
                    }
                } else {
                    //当前状态是没有经过审批的
                    ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                    //没有则说明没有完成签退
                    if (info.getSignOutId() != 0) {
                        // Unapproved rows again need a finished sign-out whose feature is not 5
                        // before the buttons show.
                        if (canApprove && !allowReissue && info.getSignAttendanceFeatures() != 5) {
                            if (info.getSignOutTime() != 0) {
                                //已经签退
                                //待审批 1.可以审批的人 2.且当前的打卡记录不是因该人而产生的 才会显示可以审批的按钮
                                ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                                ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.VISIBLE);
                                //根据teamUserId
                                ((SummaryViewHolder) holder).effectiveAttendance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestApproval(teamUserId, info.getSignOutId(), 1);
                                    }
                                });
                                ((SummaryViewHolder) holder).invalidAttendance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestApproval(teamUserId, info.getSignOutId(), 2);
                                    }
                                });
                            } else {
                                //未签退
                                ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                                ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                            ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                        }
                    } else {
                        //未签退，当前打开的是签到的记录
                        ((SummaryViewHolder) holder).approvalState.setVisibility(View.GONE);
                        ((SummaryViewHolder) holder).confirmLayout.setVisibility(View.GONE);
                    }
                }


                //根据打卡拍照得到的图片列表展示图片
                List<SignSubmitImg> itemList = info.getAttendanceItems();
                if (itemList != null && itemList.size() > 0) {
                    ((SummaryViewHolder) holder).remarkLayout.setVisibility(View.VISIBLE);
                    ((SummaryViewHolder) holder).signImgList.setVisibility(View.VISIBLE);
                    //根据图片的数量设置
                    int span;
                    if (itemList.size() == 4) {
                        span = 2;
                    } else {
                        span = 3;
                    }
                    //每张照片的大小(3是spec数量)
                    float totalWidth = context.getResources().getDimension(R.dimen.dp_px_80)
                            + context.getResources().getDimension(R.dimen.dp_px_14)
                            + context.getResources().getDimension(R.dimen.dp_px_5) * 3;
                    // Same sizing as the field row: screen width minus the fixed dimensions,
                    // divided by 3, independent of the two- or three-column span chosen above.
                    int slineWidth = (DensityUtils.getScreenWidth(context) - (int) totalWidth) / 3;
                    //设置GridManger
                    OaGridLayoutManager oaGridLayoutManager = new OaGridLayoutManager(context, span);
                    oaGridLayoutManager.setScrollEnabled(false);
                    ((SummaryViewHolder) holder).signImgList.setLayoutManager(oaGridLayoutManager);
                    //设置Adapter
                    OaPhotoAdapter photoAdapter = new OaPhotoAdapter(context, slineWidth);
                    ((SummaryViewHolder) holder).signImgList.setAdapter(photoAdapter);
                    photoAdapter.addItems(itemList);
                } else {
                    ((SummaryViewHolder) holder).signImgList.setVisibility(View.GONE);
                }

                // The comment list and job button below behave as in the field row.
                List<GuideCommentInfo> guideList = info.getGuideList();
                if (guideList != null && guideList.size() > 0) {
                    ((SummaryViewHolder) holder).commentList.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    ((SummaryViewHolder) holder).commentList.setLayoutManager(layoutManager);
                    ((SummaryViewHolder) holder).commentList.setHasFixedSize(true);
                    ((SummaryViewHolder) holder).commentList.setNestedScrollingEnabled(false);
                    CommentAdapter commentAdapter = new CommentAdapter(context);
                    ((SummaryViewHolder) holder).commentList.setAdapter(commentAdapter);
                    commentAdapter.setResultCallback(scrollListener);
                    commentAdapter.setCurrentUserId(info.getLekeUserId());
                    commentAdapter.setComments(guideList);
                } else {
                    ((SummaryViewHolder) holder).commentList.setVisibility(View.GONE);
                }

                ((SummaryViewHolder) holder).jobInstrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int [] viewLocation = new int[2];
                        ((SummaryViewHolder) holder).jobInstrButton.getLocationOnScreen(viewLocation);
                        int top = ((ViewGroup.MarginLayoutParams) ((SummaryViewHolder) holder).jobInstrButton.getLayoutParams()).topMargin;
                        if (context instanceof AttendanceUserDetailActivity) {
                            ((AttendanceUserDetailActivity) context).updateDetail(0,null,-info.getRecordId());
                            if (scrollListener != null) {
                                scrollListener.onResult(viewLocation[1],((SummaryViewHolder) holder).jobInstrButton.getHeight(),top,
                                        info.getLekeUserId(),info.getRecordId(),null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends one status icon, set as the image view's background, sized to wrap its drawable with
     * a 15 px left margin given in raw pixels. It only appends, so callers clear the container
     * before a bind adds icons; otherwise recycled rows would pile them up.
     */
    private void addIconView(LinearLayout view,int res) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(res);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(15, 0, 0, 0);
        imageView.setLayoutParams(linearLayoutParams);
        view.addView(imageView);
    }

    /**
     * Counts the adapter's copy, including any synthetic row setData appended.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Each record carries its own view type; 0 selects the office layout in onCreateViewHolder and
     * any other value the field layout.
     */
    @Override
    public int getItemViewType(int position) {
        return records.get(position).getViewType();
    }

    /**
     * Sends the decision to the repository singleton and refreshes nothing itself; the row keeps
     * its buttons until it is rebound.
     */
    private void requestApproval(long teamUserId, long signOutId, int action) {
        OaSignRepository.getInstance().approveSign(teamUserId, signOutId, action);
    }

    //上班时间
    long workingTime = 0;

    //下班时间
    long closingTime = 0;

    /**
     * Scans shiftTimes in list order and returns the time of the first entry whose type is 11, 21
     * or 31, or 0 when the list is null, empty or has no such entry; callers treat 0 as no working
     * time. For types [12, 21, 11] the type-21 entry wins.
     */
    private long getWorkingTime() {
        if (shiftTimes != null && shiftTimes.size() > 0) {
            for (int i = 0; i < shiftTimes.size(); i++) {
                if (shiftTimes.get(i).getType() == 11 || shiftTimes.get(i).getType() == 21 || shiftTimes.get(i).getType() == 31) {
                    return shiftTimes.get(i).getTime();
                }
            }
        }
        return 0;
    }

    /**
     * Same scan for types 12, 22 and 32; for types [11, 32] the second entry's time is returned,
     * and 0 means no closing time.
     */
    private long getClosingTime() {
        if (shiftTimes != null && shiftTimes.size() > 0) {
            for (int i = 0; i < shiftTimes.size(); i++) {
                if (shiftTimes.get(i).getType() == 12 || shiftTimes.get(i).getType() == 22 || shiftTimes.get(i).getType() == 32) {
                    return shiftTimes.get(i).getTime();
                }
            }
        }
        return 0;
    }

    /**
     * Tells the after-closing branch whether an earlier field row already carries the closing
     * label. Null records and view type 0 rows are skipped. Returns true at the first earlier row
     * whose sign-in is before closing and sign-out at or after it, or when row 0 does not end
     * before closing, since those rows place the label on themselves. With closing 18:00 and row 0
     * running 17:00 to 18:30, position 2 gets true.
     */
    private boolean closingShownBefore(int position) {
        for (int i = 0; i < position && i < records.size(); i++) {
            AttendanceInfo item = records.get(i);
            if (item == null || item.getViewType() == 0) {
                continue;
            }
            // A missing sign-out time of 0 makes before true and spans false, matching how
            // onBindViewHolder classifies the row.
            boolean before = item.getSignInTime() < closingTime && item.getSignOutTime() < closingTime;
            boolean spans = item.getSignInTime() < closingTime && closingTime <= item.getSignOutTime();
            if (spans || (i == 0 && !before)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Views of the office layout: a timeline node of top line, circle and bottom line with its
     * time label, plus the sign time, status icon container, location block and the reissue entry
     * with its label.
     */
    class OfficeViewHolder extends RecyclerView.ViewHolder {

        View topLine;
        View bottomLine;
        View circle;
        TextView attendanceTime;
        LinearLayout locationDetailLayout;
        TextView locationDetail;
        TextView signTime;
        LinearLayout signType;
        LinearLayout applySignIn;
        TextView applySignText;

        /**
         * Looks up each view once when the holder is created, so binding does not search the
         * hierarchy again.
         */
        private OfficeViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.view_top_line);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
            circle = itemView.findViewById(R.id.view_circle);
            attendanceTime = itemView.findViewById(R.id.tv_attendance_time);
            locationDetailLayout = itemView.findViewById(R.id.ll_location_detail_layout);
            locationDetail = itemView.findViewById(R.id.tv_location_detail);
            signTime = itemView.findViewById(R.id.tv_sign_time);
            signType = itemView.findViewById(R.id.ll_sign_type);
            applySignIn = itemView.findViewById(R.id.ll_apply_sign_in);
            applySignText = itemView.findViewById(R.id.ll_apply_sign_str);
        }
    }

    /**
     * Views of the field layout. The timeline has three connector blocks, top, middle and bottom,
     * each with its own lines and circle, plus a plain line block; onBindViewHolder places the
     * time labels above, between and below the punches by comparing them with closingTime.
     */
    class FieldViewHolder extends RecyclerView.ViewHolder {

        LinearLayout contentLayout;
        LinearLayout lineTop;
        View topLineTop;
        View bottomLineTop;
        View circleTop;
        LinearLayout lineMiddle;
        View topLineMiddle;
        View bottomLineMiddle;
        View circleMiddle;
        LinearLayout line;
        LinearLayout lineBottom;
        View topLineBottom;
        View bottomLineBottom;
        View circleBottom;
        TextView signTimeTopOffTime;
        TextView signTimeTop;
        TextView signTimeMiddle;
        TextView signTimeBottom;
        TextView signInTime;
        LinearLayout signInType;
        TextView signOutTime;
        LinearLayout signOutType;
        LinearLayout locationDetailLayout;
        TextView locationDetail;
        LinearLayout remarkLayout;
        TextView visitNote;
        TextView visitUserName;
        CommentRecycleView signImgList;
        CommentRecycleView commentList;
        LinearLayout confirmLayout;
        ImageView approvalState;
        LinearLayout invalidAttendance;
        LinearLayout effectiveAttendance;
        LinearLayout applySignIn;
        LinearLayout signInLayout;
        LinearLayout signOutLayout;
        TextView applySignText;
        FrameLayout jobInstrButton;

        /**
         * Binds each id once; ids such as ll_location_detail_layout and ll_apply_sign_str are
         * shared with the office layout but are looked up in this holder's own inflated view.
         */
        private FieldViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_content_layout);
            lineTop = itemView.findViewById(R.id.ll_line_top);
            topLineTop = itemView.findViewById(R.id.view_top_line_top);
            bottomLineTop = itemView.findViewById(R.id.view_bottom_line_top);
            circleTop = itemView.findViewById(R.id.view_circle_top);
            lineMiddle = itemView.findViewById(R.id.ll_line_middle);
            topLineMiddle = itemView.findViewById(R.id.view_top_line_middle);
            bottomLineMiddle = itemView.findViewById(R.id.view_bottom_line_middle);
            circleMiddle = itemView.findViewById(R.id.view_circle_middle);
            line = itemView.findViewById(R.id.ll_line);
            lineBottom = itemView.findViewById(R.id.ll_line_bottom);
            topLineBottom = itemView.findViewById(R.id.view_top_line_bottom);
            bottomLineBottom = itemView.findViewById(R.id.view_bottom_line_bottom);
            circleBottom = itemView.findViewById(R.id.view_circle_bottom);

            signTimeTopOffTime = itemView.findViewById(R.id.tv_sign_time_top_offtime);
            signTimeTop = itemView.findViewById(R.id.tv_sign_time_top);
            signTimeMiddle = itemView.findViewById(R.id.tv_sign_time_middle);
            signTimeBottom = itemView.findViewById(R.id.tv_sign_time_bottom);
            signInTime = itemView.findViewById(R.id.tv_sign_in_time);
            signInType = itemView.findViewById(R.id.ll_sign_in_type);
            signOutTime = itemView.findViewById(R.id.tv_sign_out_time);
            signOutType = itemView.findViewById(R.id.ll_sign_out_type);
            locationDetailLayout = itemView.findViewById(R.id.ll_location_detail_layout);
            locationDetail = itemView.findViewById(R.id.tv_location_detail);
            remarkLayout = itemView.findViewById(R.id.remark_layout);
            visitNote = itemView.findViewById(R.id.tv_visit_note);
            visitUserName = itemView.findViewById(R.id.tv_visit_user_name);
            signImgList = itemView.findViewById(R.id.rv_sign_img_list);
            confirmLayout = itemView.findViewById(R.id.ll_confirm);
            approvalState = itemView.findViewById(R.id.iv_approval_state);
            invalidAttendance = itemView.findViewById(R.id.ll_invalid_attendance);
            effectiveAttendance = itemView.findViewById(R.id.ll_effective_attendance);
            applySignIn = itemView.findViewById(R.id.ll_apply_sign_in);
            signInLayout = itemView.findViewById(R.id.ll_sign_in);
            signOutLayout = itemView.findViewById(R.id.ll_sign_out);
            applySignText = itemView.findViewById(R.id.ll_apply_sign_str);
            commentList = itemView.findViewById(R.id.recycle_record_comment_list);
            jobInstrButton = itemView.findViewById(R.id.btn_job_instr);
        }

    }

    /**
     * Views filled by the summary branch of onBindViewHolder, which mirrors the field row but has
     * no connector blocks, only the first-row working and closing labels.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView firstRowWorkingTime;//第一行的上班时间
        TextView firstRowClosingTime;//第一行下班时间
        TextView signInTime;//签到时间和状态
        LinearLayout signInType;//签到的状态
        TextView signOutTime;//签退时间和状态
        LinearLayout signOutType;//签退的状态
        LinearLayout locationDetailLayout;//详细地点布局
        TextView locationDetail;//详细地址
        LinearLayout remarkLayout;//备注布局
        TextView remark;//备注
        TextView visitUserName;//陪访人信息
        CommentRecycleView signImgList;//图片列表
        CommentRecycleView commentList;//评论列表
        LinearLayout confirmLayout;//确认消除布局
        LinearLayout invalidAttendance;//无效布局的字布局
        LinearLayout effectiveAttendance;//有效的字布局
        ImageView approvalState;//审批结果的布局（确认、无效）（image）
        LinearLayout applySignIn;//申请补卡布局
        LinearLayout signOutLayout;//签退布局
        FrameLayout jobInstrButton;

        protected SummaryViewHolder() {
            super(null);
        }
    }

}
