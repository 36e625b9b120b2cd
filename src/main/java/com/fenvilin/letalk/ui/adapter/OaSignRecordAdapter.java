/*
 * Feeds a RecyclerView a mixed list in which Calendar entries become date headers and
 * SignRecordInfo entries become field sign-in record cards, followed by one footer row at index
 * items.size(). Callers add pages with appendItems and drive the footer with setFooterState, which
 * takes effect only once the footer holder has been created. Inside a card, the attendance buttons
 * send an approval through OaSignRepository, and the job-instruction button tells the hosting
 * activity and popupListener where to place a comment popup. addComment puts a new comment into
 * the matching record before a full redraw.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.adapter.oasign.CommentAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaPhotoAdapter;
import com.fenvilin.letalk.ui.widget.CommentRecycleView;
import com.fenvilin.letalk.ui.widget.LinePointLayout;
import com.fenvilin.letalk.ui.widget.recymanager.OaGridLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * OA 外勤签到-记录项adapter
 */
public class OaSignRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Holds Calendar headers and SignRecordInfo records in display order; entries of any other
     * type are bound to nothing.
     */
    private List<Object> items;

    /**
     * View types picked by getItemViewType: only the extra last position is FOOTER_TYPE.
     */
    private final int ITEM_TYPE = 0;
    private final int FOOTER_TYPE = 1;

    /**
     * The footer holder is kept so setFooterState can reach it; onCreateViewHolder returns this
     * same instance whenever a footer is requested.
     */
    private FooterViewHolder footerHolder;
    /**
     * Handed to each card's CommentAdapter and called from the job-instruction button with the
     * button's screen position.
     */
    private ResultCallback popupListener;
    private int mode;

    /**
     * Footer display states handled in FooterViewHolder.showState: Normal hides everything,
     * Loading shows the spinner, TheEnd shows an empty text line and NO_MORE shows the
     * no-more-data text.
     */
    public enum FooterState {
        Normal,
        Loading,

        // no more data
        TheEnd,

        NO_MORE
    }

    public OaSignRecordAdapter(Context c) {
        this.context = c;
        this.items = new ArrayList<>();
    }

    public void appendItems(List<Object> newItems) {
        // The old size is the first inserted position, e.g. 10 existing items plus 5 new ones
        // notify positions 10 to 14 and push the footer to 15; an empty list makes addAll return
        // false, so nothing is notified.
        int size = items.size();
        if(items.addAll(newItems))
            notifyItemRangeInserted(size, newItems.size());
    }

    public void setPopupListener(ResultCallback listener) {
        this.popupListener = listener;
    }


    /**
     * Counts data rows only, without the footer.
     */
    public int getDataSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Full redraw after emptying, which leaves only the footer row.
     */
    public void clearItems() {
        if(items != null)
            items.clear();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Footer views are inflated once and reused; every other type gets a freshly inflated
        // sign-record card.
        if (viewType == FOOTER_TYPE) {
            if (footerHolder == null) {
                footerHolder = new FooterViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.grid_footer, parent, false));
            }
            holder = footerHolder;
        } else {
            holder = new SignRecordViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.oa_team_sta_wait_confirm_adapter_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer positions are skipped here; their look changes only through setFooterState.
        if (getItemViewType(position) == ITEM_TYPE) {
            if(holder instanceof SignRecordViewHolder){
                Object object = items.get(position);
                if (object instanceof Calendar){
                    // The top spacer is hidden only above the very first row so the list starts
                    // without a gap.
                    if(position == 0)
                        ((SignRecordViewHolder) holder).topLayout.setVisibility(View.GONE);
                    else ((SignRecordViewHolder) holder).topLayout.setVisibility(View.VISIBLE);

                    ((SignRecordViewHolder) holder).dateLayout.setVisibility(View.VISIBLE);
                    int year = ((Calendar) object).get(Calendar.YEAR);
                    // Calendar.MONTH starts at 0, so one is added; the parts are not zero-padded,
                    // e.g. day 5 of month index 2 shows as year-3-5.
                    int month = ((Calendar) object).get(Calendar.MONTH) + 1;
                    int day = ((Calendar) object).get(Calendar.DAY_OF_MONTH);
                    ((SignRecordViewHolder) holder).dateText.setText(year + "-" + month + "-" + day);
                    ((SignRecordViewHolder) holder).signContent.setVisibility(View.GONE);
                }else if (object instanceof SignRecordInfo){
                    ((SignRecordViewHolder) holder).topLayout.setVisibility(View.GONE);
                    ((SignRecordViewHolder) holder).dateLayout.setVisibility(View.GONE);
                    ((SignRecordViewHolder) holder).signContent.setVisibility(View.VISIBLE);

                    // A record card: each optional part below sets its visibility both ways
                    // because holders are recycled between records.
                    final SignRecordInfo info = (SignRecordInfo) object;
                    ((SignRecordViewHolder) holder).postText.setText(info.getDptPath());
                    ((SignRecordViewHolder) holder).signInTimeText.setText(String.format(context.getString(R.string.oa_sign_in_time_info), DateHelper.formatTimestamp(info.getSignInTime(), "HH:mm")));
                    ((SignRecordViewHolder) holder).signOutTimeText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), DateHelper.formatTimestamp(info.getSignOutTime(), "HH:mm")));

                    ((SignRecordViewHolder) holder).linePointLayout.setIsNeedShowLine(true);

                    ((SignRecordViewHolder) holder).nameText.setText(info.getUserName());
                    ((SignRecordViewHolder) holder).headImage.setImageResource(UserNameUtils.getSexAvatarRes(null));

                    // With no short address only the full address is shown; otherwise the short
                    // address, the oa_space string and the full address are joined.
                    if(TextUtils.isEmpty(info.getAddress()))
                        ((SignRecordViewHolder) holder).locationText.setText(info.getFullAddress());
                    else ((SignRecordViewHolder) holder).locationText.setText(info.getAddress() + context.getString(R.string.oa_space) + info.getFullAddress());

                    // The visit customer and remarks rows appear only when their text is
                    // non-empty.
                    if(TextUtils.isEmpty(info.getCustomer()))
                        ((SignRecordViewHolder) holder).visitNameText.setVisibility(View.GONE);
                    else{
                        ((SignRecordViewHolder) holder).visitNameText.setVisibility(View.VISIBLE);
                        ((SignRecordViewHolder) holder).visitNameText.setText(StringUtils.formatLabel(context.getString(R.string.oa_visit_name), info.getCustomer()));
                    }
                    if(TextUtils.isEmpty(info.getRemarks()))
                        ((SignRecordViewHolder) holder).visitNoteText.setVisibility(View.GONE);
                    else{
                        ((SignRecordViewHolder) holder).visitNoteText.setVisibility(View.VISIBLE);
                        ((SignRecordViewHolder) holder).visitNoteText.setText(info.getRemarks());
                    }

                    ((SignRecordViewHolder) holder).signOutTypeLayout.removeAllViews();
                    ((SignRecordViewHolder) holder).signInTypeLayout.removeAllViews();

                    // type 5 marks absenteeism
                    if(info.getSignInType() != null && info.getSignInType().size()>0){
                        // Both type layouts were emptied just above, so a rebound holder starts
                        // with no icons; the first type 5 adds one absentee icon, replaces the
                        // sign-out time with the not-signed-out text and stops the loop.
                        for(Integer type : info.getSignInType()){
                            if(type == 5){
                                addAbsenteeIcon(((SignRecordViewHolder) holder).signInTypeLayout, R.drawable.icon_type_absenteeism);
                                ((SignRecordViewHolder) holder).signOutTimeText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), context.getString(R.string.oa_not_sign_out)));
                                break;
                            }
                        }
                    }

                    List<SignSubmitImg> imgList = info.getItems();
                    if(imgList != null && imgList.size() > 0){
                        ((SignRecordViewHolder) holder).signImageList.setVisibility(View.VISIBLE);
                        // Exactly four images are laid out two by two; any other count uses three
                        // columns.
                        int columns = imgList.size() == 4 ? 2 : 3;
                        final float used = context.getResources().getDimension(R.dimen.dp_px_80) + context.getResources().getDimension(R.dimen.dp_px_14) + context.getResources().getDimension(R.dimen.dp_px_5)*3;    //计算每行三张图片，铺满
                        // Width is always a third of the screen left after the fixed margins, so
                        // two-column grids keep the same image size, e.g. a 1080 px screen with
                        // 180 px used gives 300 px images.
                        int imageWidth = (DensityUtils.getScreenWidth(context) - (int) used) / 3;
                        OaGridLayoutManager girdManager = new OaGridLayoutManager(context, columns);
                        // Scrolling is off so the inner grid does not scroll inside the outer
                        // list.
                        girdManager.setScrollEnabled(false);
                        ((SignRecordViewHolder) holder).signImageList.setLayoutManager(girdManager);

                        // A new photo adapter and layout manager are built on each bind.
                        OaPhotoAdapter itemPhotoAdapter = new OaPhotoAdapter(context, imageWidth);
                        ((SignRecordViewHolder) holder).signImageList.setAdapter(itemPhotoAdapter);
                        itemPhotoAdapter.addItems(imgList);
                    }else
                        ((SignRecordViewHolder) holder).signImageList.setVisibility(View.GONE);

                    ((SignRecordViewHolder) holder).invalidLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The invalid button sends approval type 2 and the effective button
                            // below sends type 1, both for this record's org and sign ids.
                            submitAttendance(info.getOrgId(),info.getSignId(),2);
                        }
                    });
                    ((SignRecordViewHolder) holder).effectiveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitAttendance(info.getOrgId(),info.getSignId(),1);
                        }
                    });

                    List<GuideCommentInfo> commentList = info.getGuideList();
                    // Comments show in a nested, non-scrolling vertical list; the callback and
                    // current user id are set on the new CommentAdapter before setComments hands
                    // it the list.
                    if(commentList != null && commentList.size() > 0){
                        ((SignRecordViewHolder)holder).commentList.setVisibility(View.VISIBLE);
                        LinearLayoutManager linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        ((SignRecordViewHolder)holder).commentList.setLayoutManager(linearLayout);
                        ((SignRecordViewHolder)holder).commentList.setHasFixedSize(true);
                        ((SignRecordViewHolder)holder).commentList.setNestedScrollingEnabled(false);
                        final CommentAdapter adapter = new CommentAdapter(context);
                        ((SignRecordViewHolder)holder).commentList.setAdapter(adapter);
                        adapter.setResultCallback(popupListener);
                        adapter.setCurrentUserId(info.getLekeUserId());
                        adapter.setComments(commentList);
                    }else
                        ((SignRecordViewHolder)holder).commentList.setVisibility(View.GONE);


                    ((SignRecordViewHolder) holder).jobInstrButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // location[1] is the button's top on screen; together with its height
                            // and top margin it is passed on so the popup can be placed near the
                            // button.
                            int[] location = new int[2];
                            ((SignRecordViewHolder) holder).jobInstrButton.getLocationOnScreen(location);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((SignRecordViewHolder) holder).jobInstrButton.getLayoutParams();
                            int topMargin = lp.topMargin;
                            // Only these two activities are handled: each first gets the negated
                            // sign id, then popupListener, if set, receives position, height,
                            // margin, user id and sign id; with any other context the click does
                            // nothing.
                            if(context instanceof FieldSignInMainActivity){
                                ((FieldSignInMainActivity)context).updateCommentVisibility(View.VISIBLE, null, -info.getSigninInId());
                                if(popupListener != null){
                                    popupListener.onResult(location[1], ((SignRecordViewHolder) holder).jobInstrButton.getHeight(),topMargin, info.getLekeUserId(), info.getSigninInId(), null);
                                }
                            }else if(context instanceof FieldConfirmationListActivity){
                                ((FieldConfirmationListActivity)context).updateList(View.VISIBLE, null, -info.getSigninInId());
                                if(popupListener != null){
                                    popupListener.onResult(location[1], ((SignRecordViewHolder) holder).jobInstrButton.getHeight(), topMargin, info.getLekeUserId(), info.getSigninInId(), null);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Looks up every card view once at creation so binding does not search the layout again.
     */
    private class SignRecordViewHolder extends RecyclerView.ViewHolder {
        private View topLayout;
        private LinearLayout dateLayout;
        private LinearLayout signContent;
        private TextView dateText;

        private SimpleDraweeView headImage;
        private TextView nameText;
        private TextView countPoint;
        private TextView locationText;
        private TextView visitNameText;
        private TextView visitNoteText;
        private RecyclerView signImageList;
        private LinePointLayout linePointLayout;//左侧信息点

        private LinearLayout teamLayout;
        private LinearLayout invalidLayout;
        private LinearLayout effectiveLayout;

        private TextView signInTimeText;
        private TextView signOutTimeText;
        private LinearLayout signInTypeLayout;
        private LinearLayout signOutTypeLayout;

        private TextView postText;

        private CommentRecycleView commentList;
        private LinearLayout jobInstrButton;

        private SignRecordViewHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.view_top_layout);
            dateLayout = itemView.findViewById(R.id.ll_date_layout);
            signContent = itemView.findViewById(R.id.ll_sign_content);
            dateText = itemView.findViewById(R.id.tv_date);

            headImage = itemView.findViewById(R.id.iv_user_head_img);
            nameText = itemView.findViewById(R.id.tv_name);
            countPoint = itemView.findViewById(R.id.oa_sign_count_point);
            locationText = itemView.findViewById(R.id.location_detail);
            visitNameText = itemView.findViewById(R.id.tv_visit_user_name);
            visitNoteText = itemView.findViewById(R.id.tv_visit_note);

            signImageList = itemView.findViewById(R.id.rv_sign_img_list);

            linePointLayout = itemView.findViewById(R.id.line_point_layout);
            teamLayout = itemView.findViewById(R.id.team_layout);
            invalidLayout = itemView.findViewById(R.id.ll_invalid_attendance);
            effectiveLayout = itemView.findViewById(R.id.ll_effective_attendance);
            signInTimeText = itemView.findViewById(R.id.tv_sign_in_time);
            signOutTimeText = itemView.findViewById(R.id.tv_sign_out_time);
            signInTypeLayout = itemView.findViewById(R.id.ll_sign_in_type);
            signOutTypeLayout = itemView.findViewById(R.id.ll_sign_out_type);

            postText = itemView.findViewById(R.id.tv_departmental_posts);

            commentList = itemView.findViewById(R.id.recycle_record_comment_list);
            jobInstrButton = itemView.findViewById(R.id.btn_job_instr);
        }
    }

    /**
     * Adds a wrap-content ImageView with the icon as its background and a 15-pixel left margin,
     * since setMargins takes pixels.
     */
    private void addAbsenteeIcon(LinearLayout parent, int icon){
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(icon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15,0,0,0);
        imageView.setLayoutParams(params);
        parent.addView(imageView);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer row.
        return items.size() + 1;
    }

    public void setFooterState(FooterState state) {
        // Does nothing until onCreateViewHolder has created the footer; a state set before then is
        // not kept.
        if (footerHolder != null) {
            footerHolder.showState(state);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last data item.
        return (position == items.size()) ? FOOTER_TYPE : ITEM_TYPE;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        SpinKitView progressBar;
        TextView loadingText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (SpinKitView) itemView.findViewById(R.id.progress_bar);
            loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        }

        public void showState(OaSignRecordAdapter.FooterState state) {
            Debugger.d("NewFieldConfirmationAdapter", "NewFieldConfirmationAdapter" + state);
            // Each case first hides both views, then shows at most one, so states never stack.
            switch (state) {
                case Normal:
                    hideLoadingViews();
                    break;
                case Loading:
                    hideLoadingViews();
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    hideLoadingViews();
                    loadingText.setVisibility(View.VISIBLE);
                    // TheEnd shows the text line with no text.
                    loadingText.setText("");
                    break;
                case NO_MORE:
                    hideLoadingViews();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(context.getString(R.string.common_no_more_data));
                    break;
            }
        }

        void hideLoadingViews() {
            // The null checks cover a footer layout that lacks these ids.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (loadingText != null)
                loadingText.setVisibility(View.GONE);
        }
    }

    public void addComment(GuideCommentInfo data){
        if(data == null || items == null || items.size() == 0)
            return;

        // A comment goes to the first record whose signinInId equals its tabId.
        long id = data.getTabId();
        for (Object obj : items){
            if(obj instanceof SignRecordInfo){
                if(((SignRecordInfo) obj).getSigninInId() == id){
                    List<GuideCommentInfo> list = ((SignRecordInfo) obj).getGuideList();
                    // A record without a comment list gets a new one, which is stored back on the
                    // record.
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    list.add(data);
                    ((SignRecordInfo) obj).setGuideList(list);
                    break;
                }
            }
        }
        // Redraws everything, even when no record matched.
        notifyDataSetChanged();
    }

    private void submitAttendance(long orgId,long signId,int type){
        // Sends the approval type (1 or 2 from the card buttons) for the given org and sign ids;
        // nothing here waits for or reports a result.
        OaSignRepository.getInstance().approveSign(orgId, signId, type);
    }

}
