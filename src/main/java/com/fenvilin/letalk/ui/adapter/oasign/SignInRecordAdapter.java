/*
 * Fills a ListView with a timeline that mixes Calendar objects, shown as month and day headers,
 * and AttendanceDetail records, shown as sign-in and sign-out entries. getView reuses rows through
 * a tagged SignItemHolder and passes each row to bindView. bindView resets each section and then
 * sets it from the record and from the userId, editable, applyEnabled, groupId and callback
 * fields. Those fields are read when a row binds or is tapped, so rows bound before a setter runs
 * keep the old values until the next rebind. The confirm buttons send approvals through
 * OaSignRepository, and addComment appends a comment to its record and rebinds the list.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.AttendanceDetail;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.UserSignListActivity;
import com.fenvilin.letalk.ui.widget.CommentRecycleView;
import com.fenvilin.letalk.ui.widget.recymanager.OaGridLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.util.ScreenUtils;
import com.fenvilin.libs.view.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignInRecordAdapter extends BaseAdapter {

    /**
     * Holds Calendar headers and AttendanceDetail records in display order; for any other type
     * bindView sets only the top and head lines.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    /**
     * Sent with each approval from the confirm buttons.
     */
    private long userId;
    /**
     * Decides, together with applyEnabled, whether the confirm buttons appear: they need editable
     * true and applyEnabled false.
     */
    private boolean editable;
    private ResultCallback callback;
    /**
     * Passed to CommentAdapter.setCurrentUserId and to the callback when the job instruction
     * button is tapped.
     */
    private long groupId;
    /**
     * When true, lets the apply-sign-in entry show on missed records and hides the confirm
     * buttons.
     */
    private boolean applyEnabled;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Caches every child view of one row and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class SignItemHolder {

        private SignItemHolder(View convertView) {
            topLine = convertView.findViewById(R.id.iv_top_line);
            circleView = convertView.findViewById(R.id.iv_circle);
            signTimeLayout = convertView.findViewById(R.id.sign_time_layout);
            dayDateText = convertView.findViewById(R.id.tv_day_date);
            monthDateText = convertView.findViewById(R.id.tv_month_date);
            signInTimeText = convertView.findViewById(R.id.tv_sign_in_time);
            signOutTimeText = convertView.findViewById(R.id.tv_sign_out_time);
            locationText = convertView.findViewById(R.id.location_detail);
            visitUserText = convertView.findViewById(R.id.tv_visit_user_name);
            visitNoteText = convertView.findViewById(R.id.tv_visit_note);
            remarkLayout = convertView.findViewById(R.id.remark_layout);
            itemLayout = convertView.findViewById(R.id.list_item_layout);
            imageList =  convertView.findViewById(R.id.rv_sign_img_list);
            approvalStateView = convertView.findViewById(R.id.iv_approval_state);
            headLine = convertView.findViewById(R.id.head_line_view);
            approvalLayout = convertView.findViewById(R.id.ll_approval);
            confirmLayout = convertView.findViewById(R.id.ll_confirm);
            invalidAttendanceLayout = convertView.findViewById(R.id.ll_invalid_attendance);
            effectiveAttendanceLayout = convertView.findViewById(R.id.ll_effective_attendance);
            approvalRecordView = convertView.findViewById(R.id.iv_approval_record);
            approvalUpdateText = convertView.findViewById(R.id.tv_approval_update);
            applySignInLayout = convertView.findViewById(R.id.ll_apply_sign_in);
            signInTypeLayout = convertView.findViewById(R.id.ll_sign_in_type);
            signOutTypeLayout = convertView.findViewById(R.id.ll_sign_out_type);
            signOutLayout = convertView.findViewById(R.id.ll_sign_out);
            commentList = convertView.findViewById(R.id.recycle_record_comment_list);
            jobInstrButton = convertView.findViewById(R.id.btn_job_instr);
        }

        View topLine;
        ImageView circleView;
        RelativeLayout signTimeLayout;
        TextView dayDateText;
        TextView monthDateText;
        TextView signInTimeText;
        TextView signOutTimeText;
        TextView locationText;
        TextView visitUserText;
        TextView visitNoteText;
        LinearLayout remarkLayout;
        LinearLayout itemLayout;
        CommentRecycleView imageList;
        ImageView approvalStateView;
        View headLine;
        LinearLayout approvalLayout;
        LinearLayout confirmLayout;
        LinearLayout invalidAttendanceLayout;
        LinearLayout effectiveAttendanceLayout;
        ImageView approvalRecordView;
        TextView approvalUpdateText;
        LinearLayout applySignInLayout;
        LinearLayout signInTypeLayout;
        LinearLayout signOutTypeLayout;
        LinearLayout signOutLayout;
        CommentRecycleView commentList;
        FrameLayout jobInstrButton;
    }

    public SignInRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null rather than throwing.
        return position >= items.size()?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no stable identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SignItemHolder holder;
        // A new row is inflated only when the ListView has none to recycle; its holder rides on
        // the tag for later reuse.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_my_field_adapter_item,parent,false);
            holder = new SignItemHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (SignItemHolder) convertView.getTag();
        }
        bindView(holder,position);
        return convertView;
    }

    /**
     * Null or empty input returns without a rebind; otherwise items are appended after the
     * existing ones.
     */
    public void addItems(List<Object> objectList){
        if(objectList==null||objectList.size()==0) return;
        items.addAll(objectList);
        notifyDataSetChanged();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    public void setApplyEnabled(boolean applyEnabled) {
        this.applyEnabled = applyEnabled;
    }

    /**
     * Returns the backing list, so edits made through it need a later notifyDataSetChanged to
     * show.
     */
    public List<Object> getItems() {
        return items;
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    private void bindView(SignItemHolder holder, int position) {

        // A recycled row may still show the head line from position 0, so it is reset before the
        // first row turns it back on. INVISIBLE on topLine keeps its space so the first row lines
        // up with the rest.
        holder.headLine.setVisibility(View.GONE);
        if(position==0){
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.headLine.setVisibility(View.VISIBLE);
        }else {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        Object object = items.get(position);
        if(object instanceof Calendar){
            holder.itemLayout.setVisibility(View.GONE);
            holder.signTimeLayout.setVisibility(View.VISIBLE);
            holder.circleView.setVisibility(View.VISIBLE);
            // Calendar.MONTH counts from 0, hence the +1. Days below 10 get a leading zero, so 7
            // March shows 3 and 07.
            int month = ((Calendar) object).get(Calendar.MONTH)+1;
            int day = ((Calendar) object).get(Calendar.DAY_OF_MONTH);
            holder.monthDateText.setText(StringUtils.concat(String.valueOf(month),"月"));
            holder.dayDateText.setText((day>9?String.valueOf(day):("0"+day)));
        }else if(object instanceof AttendanceDetail){
           holder.itemLayout.setVisibility(View.VISIBLE);
           holder.signTimeLayout.setVisibility(View.GONE);
           holder.circleView.setVisibility(View.GONE);
           // Reset because a recycled row may have shown it for another record; the checks below
           // decide it again.
           holder.applySignInLayout.setVisibility(View.GONE);
           final  AttendanceDetail detail = (AttendanceDetail) object;

           Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(detail.getSignTime());
            // Clears miss icons left from a previous bind before one may be added again.
            holder.signInTypeLayout.removeAllViews();

            // feature 5 marks a missed sign
            if(detail.getAttendanceFeatures()!=5){
                holder.signInTypeLayout.removeAllViews();
                holder.signInTimeText.setText(String.format(context.getString(R.string.oa_sign_in_time_info), DateHelper.formatTimestamp(detail.getSignTime(), "HH:mm")));
            }else {
                holder.signInTimeText.setText(String.format(context.getString(R.string.oa_sign_in_time_info), context.getString(R.string.oa_not_sign_out)));
                addTypeIcon(holder.signInTypeLayout,R.drawable.icon_type_miss);
            }

            // With a sign-out id of 0 the sign-out line is hidden. Otherwise it shows the sign-out
            // time, unless the sign-out is marked 5 or its time is 0; then it shows the
            // not-signed-out text with a miss icon.
            if(detail.getSignOutId()==0){
                holder.signOutLayout.setVisibility(View.GONE);
            }else {
                holder.signOutLayout.setVisibility(View.VISIBLE);
                holder.signOutTypeLayout.removeAllViews();
                if(detail.getSignAttendanceFeatures()!=5&&detail.getSignOutTime()!=0){
                    holder.signOutTimeText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), DateHelper.formatTimestamp(detail.getSignOutTime(), "HH:mm")));
                }else {
                    holder.signOutTimeText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), context.getString(R.string.oa_not_sign_out)));
                    addTypeIcon(holder.signOutTypeLayout,R.drawable.icon_type_miss);
                }
            }
            // With no sign-out the full address is used; with a sign-out, the work-out full
            // address is preferred when present. A non-empty address goes in front with the
            // oa_space string between, so address A and full address B give A, oa_space, B.
            if(detail.getSignOutId()==0){
                if(TextUtils.isEmpty(detail.getAddress())){
                    holder.locationText.setText(detail.getFullAddress());
                }else {
                    holder.locationText.setText(detail.getAddress() + context.getString(R.string.oa_space) + detail.getFullAddress());
                }
            }else {
                if(!TextUtils.isEmpty(detail.getWorkOutFullAddress())){
                    if(TextUtils.isEmpty(detail.getAddress())){
                        holder.locationText.setText(detail.getWorkOutFullAddress());
                    }else {
                        holder.locationText.setText(detail.getAddress() + context.getString(R.string.oa_space) + detail.getWorkOutFullAddress());
                    }
                }else {
                    if(TextUtils.isEmpty(detail.getAddress())){
                        holder.locationText.setText(detail.getFullAddress());
                    }else {
                        holder.locationText.setText(detail.getAddress() + context.getString(R.string.oa_space) + detail.getFullAddress());
                    }
                }
            }

            if(TextUtils.isEmpty(detail.getCustomer())){
                holder.visitUserText.setVisibility(View.GONE);
            }else {
                holder.visitUserText.setVisibility(View.VISIBLE);
                holder.visitUserText.setText(StringUtils.formatLabel(context.getString(R.string.oa_visit_name), detail.getCustomer()));
            }

            // Hidden first and shown again when there is a note or, further down, any image.
            holder.remarkLayout.setVisibility(View.GONE);
            if(TextUtils.isEmpty(detail.getRemarks())&&TextUtils.isEmpty(detail.getWorkOutRemarks())){
                holder.visitNoteText.setVisibility(View.GONE);
            }else {
                holder.visitNoteText.setVisibility(View.VISIBLE);
                // The work-out remark wins over the plain remark when both are set.
                if(!TextUtils.isEmpty(detail.getWorkOutRemarks())){
                    holder.visitNoteText.setText(detail.getWorkOutRemarks());
                }else {
                    if(!TextUtils.isEmpty(detail.getRemarks())){
                        holder.visitNoteText.setText(detail.getRemarks());
                    }else {
                        holder.visitNoteText.setVisibility(View.GONE);
                    }
                }
                holder.remarkLayout.setVisibility(View.VISIBLE);
            }

            // The apply-sign-in entry is a candidate when the sign-in is marked 5. For records
            // with a sign-out, it is also a candidate when either mark is 5 or the sign-out time
            // is 0. It shows only if applyEnabled is true, and tapping it only shows a short toast
            // with the oa_developing text.
            if(detail.getSignOutId()==0){
                if(detail.getAttendanceFeatures()==5){
                    if(applyEnabled){
                        holder.applySignInLayout.setVisibility(View.VISIBLE);
                    }else {
                        holder.applySignInLayout.setVisibility(View.GONE);
                    }
                    holder.applySignInLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomToast.makeText(context,context.getString(R.string.oa_developing),Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    holder.applySignInLayout.setVisibility(View.GONE);
                }
            }else {
                if(detail.getAttendanceFeatures()==5||detail.getSignAttendanceFeatures()==5||detail.getSignOutTime()==0){
                    if(applyEnabled){
                        holder.applySignInLayout.setVisibility(View.VISIBLE);
                    }else {
                        holder.applySignInLayout.setVisibility(View.GONE);
                    }
                    holder.applySignInLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomToast.makeText(context,context.getString(R.string.oa_developing),Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    holder.applySignInLayout.setVisibility(View.GONE);
                }
            }

            // Once the time held by SystemConfig reaches the record's settlement day, the entry is
            // hidden even if the checks above showed it.
            if(holder.applySignInLayout.getVisibility()==View.VISIBLE&&SystemConfig.getInstance().getCalendar().getTimeInMillis()>=((AttendanceDetail) object).getAttendanceSettlementDay()){
                holder.applySignInLayout.setVisibility(View.GONE);
            }

            // Without approval entries the state icon is hidden. The confirm buttons then appear
            // only when editable is true, applyEnabled is false, and the record has a sign-out
            // that is not marked 5 and has a non-zero sign-out time. Effective sends work type 1
            // and invalid sends work type 2, both with the sign-out id.
            if(detail.getApprovalAttendanceList()==null||detail.getApprovalAttendanceList().size()==0){
                holder.approvalStateView.setVisibility(View.GONE);
                if(detail.getSignOutId()==0){
                    holder.approvalLayout.setVisibility(View.GONE);
                    holder.confirmLayout.setVisibility(View.GONE);
                }else {
                    if(!editable||applyEnabled||detail.getSignAttendanceFeatures()==5){
                        holder.approvalLayout.setVisibility(View.GONE);
                        holder.confirmLayout.setVisibility(View.GONE);
                    }else {
                        if(detail.getSignOutTime()==0){
                            holder.approvalLayout.setVisibility(View.GONE);
                            holder.confirmLayout.setVisibility(View.GONE);
                        } else{
                            holder.approvalLayout.setVisibility(View.GONE);
                            holder.confirmLayout.setVisibility(View.VISIBLE);
                            holder.effectiveAttendanceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitApproval(userId,detail.getSignOutId(),1);

                                }
                            });
                            holder.invalidAttendanceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitApproval(userId,detail.getSignOutId(),2);

                                }
                            });
                        }
                    }
                }

            }else {
                // With approval entries the state icon shows. State 0 shows the confirm buttons
                // under the same editable and applyEnabled rule. States 1 and 2 show the approval
                // layout with the effective or invalid icon. Any other state leaves both layouts
                // as the recycled row had them.
                holder.approvalStateView.setVisibility(View.VISIBLE);
                if(detail.getAttendanceState()==0){
                    if(!editable||applyEnabled){
                        holder.approvalLayout.setVisibility(View.GONE);
                        holder.confirmLayout.setVisibility(View.GONE);
                    }else {
                        holder.approvalLayout.setVisibility(View.GONE);
                        holder.confirmLayout.setVisibility(View.VISIBLE);
                        holder.effectiveAttendanceLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitApproval(userId,detail.getSignOutId(),1);

                            }
                        });
                        holder.invalidAttendanceLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitApproval(userId,detail.getSignOutId(),2);

                            }
                        });
                    }
                } else  if(detail.getAttendanceState()==1){
                    holder.confirmLayout.setVisibility(View.GONE);
                    holder.approvalLayout.setVisibility(View.VISIBLE);
                    holder.approvalStateView.setBackgroundResource(R.drawable.icon_effective_attendance);
                } else if(detail.getAttendanceState()==2){
                    holder.confirmLayout.setVisibility(View.GONE);
                    holder.approvalLayout.setVisibility(View.VISIBLE);
                    holder.approvalStateView.setBackgroundResource(R.drawable.icon_invalid_attendance);
                }
            }

            List<SignSubmitImg> submitImgList =  detail.getImgList();
            if(submitImgList!=null&&submitImgList.size()>0) {
                holder.remarkLayout.setVisibility(View.VISIBLE);
                holder.imageList.setVisibility(View.VISIBLE);
                // Four images use two columns, forming a 2 by 2 grid; any other count uses three.
                int spanCount = 3;
                if(submitImgList.size()==4){
                    spanCount = 2;
                }
                // The image width always splits the remaining width by three, even with two
                // columns. If the three dimensions came to 80, 14 and 5 pixels, padding is 80 + 14
                // + 15 = 109, and a 1080-pixel screen gives (1080 - 109) / 3 = 323 pixels per
                // image.
                float padding = context.getResources().getDimension(R.dimen.dp_px_80) + context.getResources().getDimension(R.dimen.dp_px_14) + context.getResources().getDimension(R.dimen.dp_px_5) * 3;
                int screenWidth = ScreenUtils.getScreenWidth(context);
                int imageWidth = (screenWidth - (int) padding) / 3;
                OaGridLayoutManager layoutManager = new OaGridLayoutManager(context, spanCount);
                layoutManager.setScrollEnabled(false);
                holder.imageList.setLayoutManager(layoutManager);
                // A new layout manager and photo adapter are built on every bind, so a recycled
                // row never keeps another record's images.
                OaPhotoAdapter photoAdapter = new OaPhotoAdapter(context,imageWidth);
                holder.imageList.setAdapter(photoAdapter);
                photoAdapter.addItems(submitImgList);
            }else {
                holder.imageList.setVisibility(View.GONE);
            }

            List<GuideCommentInfo> guideCommentInfoList = detail.getGuideList();
            if(guideCommentInfoList!=null&&guideCommentInfoList.size()>0){
                holder.commentList.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                holder.commentList.setLayoutManager(linearLayoutManager);
                holder.commentList.setHasFixedSize(true);
                holder.commentList.setNestedScrollingEnabled(false);
                // The comment adapter gets callback and groupId as they are at bind time; later
                // changes to either reach it only after a rebind.
                CommentAdapter commentAdapter = new CommentAdapter(context);
                holder.commentList.setAdapter(commentAdapter);
                commentAdapter.setResultCallback(callback);
                commentAdapter.setCurrentUserId(groupId);
                commentAdapter.setComments(guideCommentInfoList);
            }else {
                holder.commentList.setVisibility(View.GONE);
            }

            holder.jobInstrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLocationOnScreen fills x then y, so index 1 is the button's top on
                    // screen.
                    int location[] = new int[2];
                    holder.jobInstrButton.getLocationOnScreen(location);
                    int keyBoardTop = location[1];
                    int keyBoardHeight = holder.jobInstrButton.getHeight();
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.jobInstrButton.getLayoutParams();
                    int margin = marginLayoutParams.topMargin;
                    // The hosting activity is told to open comment input with the record id
                    // negated. The callback then gets the button's top, height and top margin,
                    // plus groupId and the record id. Hosts of any other type get nothing.
                    if(context instanceof FieldSignInMainActivity){
                        ((FieldSignInMainActivity) context).updateCommentVisibility(0,null,-detail.getId());
                        if(callback!=null) callback.onResult(keyBoardTop,keyBoardHeight,margin,groupId,detail.getId(),null);

                    }else if(context instanceof UserSignListActivity){
                        ((UserSignListActivity) context).showCommentInput(0,null,-detail.getId());
                        if(callback!=null) callback.onResult(keyBoardTop,keyBoardHeight,margin,groupId,detail.getId(),null);
                    }
                }
            });
        }
    }


    public void addComment(GuideCommentInfo guideCommentInfo) {
        // Does nothing, not even a rebind, for a null comment or an empty list.
        if(guideCommentInfo==null||items==null||items.size()==0) return;
        long signId = guideCommentInfo.getTabId();
        // Only the first record whose id equals the comment's tab id receives it, and a missing
        // list is created and set back on the record. The list rebinds whether or not a match was
        // found.
        for(Object object:items){
            if(object instanceof AttendanceDetail){
                if(((AttendanceDetail) object).getId()== signId){
                    List<GuideCommentInfo> guideCommentInfos = ((AttendanceDetail) object).getGuideList();
                    if(guideCommentInfos==null){
                        guideCommentInfos = new ArrayList<>();
                    }
                    guideCommentInfos.add(guideCommentInfo);
                    ((AttendanceDetail) object).setGuideList(guideCommentInfos);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    private void addTypeIcon(LinearLayout layout, int bg){
        ImageView type = new ImageView(context);
        type.setBackgroundResource(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 15 passed to setMargins is in raw pixels, so the left gap does not scale with screen
        // density.
        params.setMargins(15,0,0,0);
        type.setLayoutParams(params);
        layout.addView(type);
    }


    // workType 1 marks the attendance effective, 2 invalid
    private void submitApproval(long userId, long groupId,int workType) {
        // Passes the sign-out id as the second argument, together with the chosen work type, to
        // the shared repository; this adapter does not change or rebind the record afterwards.
        OaSignRepository.getInstance().approveSign(userId,groupId,workType);
    }

    /**
     * Read on each tap of the job instruction button, but handed to CommentAdapter only when a row
     * binds.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
