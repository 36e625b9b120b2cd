/*
 * Lists sign-in records, one row per SignInDetail, showing the signer, time, sign count, address,
 * visit details, photos and comment thread. getView reuses a row's SignViewHolder, and bindItem
 * fills it, building a new photo grid and comment adapter on each bind. addItems appends pages of
 * records, and addReply attaches a new comment to the matching record before redrawing. The
 * ResultCallback from setCallback is handed to each comment adapter. It also receives the
 * on-screen position of the job-instruction button when that button is tapped inside
 * FieldSignInMainActivity.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.SignInDetail;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.UserSignListActivity;
import com.fenvilin.letalk.ui.widget.CommentRecycleView;
import com.fenvilin.letalk.ui.widget.LinePointLayout;
import com.fenvilin.letalk.ui.widget.recymanager.OaGridLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OaTeamSignAdapter extends BaseAdapter {
    private Context context;
    private List<SignInDetail> items = new ArrayList<SignInDetail>();

    /**
     * Set through setCallback and may be null, in which case button taps skip it. Rows bound
     * before it is set hand null to their comment adapters until they are redrawn.
     */
    private ResultCallback callback;


    public OaTeamSignAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_team_sta_adapter_item, parent, false);
            holder = new SignViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SignViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }


    /**
     * Appends rather than replaces, so paged results accumulate. Null or empty input changes
     * nothing and does not refresh.
     */
    public void addItems(List<SignInDetail> list) {
        if (null == list || list.size() == 0) {
            return;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made to it show up only after
     * notifyDataSetChanged.
     */
    public List<SignInDetail> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    private void bindItem(final SignViewHolder holder, int position) {
        final SignInDetail signInfo = items.get(position);
        holder.linePoint.setIsNeedShowLine(true);

        holder.userName.setText(signInfo.getCreatedName());

        // The sign time is in milliseconds and is shown as HH:mm inside the oa_new_sign string.
        // The count and the character after it are then highlighted in green within that text.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(signInfo.getSignTime());
        String startTime = DateHelper.formatDate(calendar.getTime(), "HH:mm");
        String timePointStr = String.format(context.getString(R.string.oa_new_sign), startTime);
        StringUtils.setHighlightText(holder.signCountPoint, timePointStr, String.valueOf(signInfo.getCountNum()), "次", "#6ecba3");
        holder.headImage.setImageResource(UserNameUtils.getSexAvatarRes(null));
        holder.locationDetail.setText(signInfo.getAddress());
        // The brief address line is hidden when there is no address; locationDetail ends up
        // holding the full address.
        if (TextUtils.isEmpty(signInfo.getAddress())) {
            holder.briefAddress.setVisibility(View.GONE);
        } else {
            holder.briefAddress.setText(signInfo.getAddress());
            holder.briefAddress.setVisibility(View.VISIBLE);
        }
        holder.locationDetail.setText(signInfo.getFullAddress());
        if (TextUtils.isEmpty(signInfo.getCustomer())) {
            holder.visitUserName.setVisibility(View.GONE);
        } else {
            holder.visitUserName.setVisibility(View.VISIBLE);
            holder.visitUserName.setText(StringUtils.formatLabel(context.getString(R.string.oa_visit_name), signInfo.getCustomer()));
        }

        if (TextUtils.isEmpty(signInfo.getRemarks())) {
            holder.visitNote.setVisibility(View.GONE);
        } else {
            holder.visitNote.setVisibility(View.VISIBLE);
            holder.visitNote.setText(signInfo.getRemarks());
        }
        //sign Image List
        List<SignSubmitImg> imagsList = signInfo.getImgList();
        if (null != imagsList && imagsList.size() > 0) {
            holder.signImageList.setVisibility(View.VISIBLE);
            // Four photos use two columns so they form a 2 by 2 block; any other count uses three
            // columns, so five photos fill one row of three and one row of two.
            int gridSpan = imagsList.size() == 4 ? 2 : 3;
            // Each picture is a third of the screen width left after subtracting the summed
            // dimensions. With a 1080 px screen and dimensions summing to 210 px, that is 290 px.
            float ltmWid = context.getResources().getDimension(R.dimen.dp_px_80) + context.getResources().getDimension(R.dimen.dp_px_14) + context.getResources().getDimension(R.dimen.dp_px_5) * 3;
            int picWidth = (DensityUtils.getScreenWidth(context) - (int) ltmWid) / 3;
            OaGridLayoutManager manager = new OaGridLayoutManager(context, gridSpan);
            manager.setScrollEnabled(false);
            holder.signImageList.setLayoutManager(manager);
            // A new OaPhotoAdapter is built on every bind, so a recycled row never shows another
            // record's photos.
            OaPhotoAdapter adapter = new OaPhotoAdapter(context, picWidth);
            holder.signImageList.setAdapter(adapter);
            adapter.setRealName(signInfo.getCreatedName());
            adapter.addItems(imagsList);
        } else {
            holder.signImageList.setVisibility(View.GONE);
        }
        // show Oa Comment
        List<GuideCommentInfo> commentList = signInfo.getGuideList();
        if (null != commentList && commentList.size() > 0) {
            holder.commentList.setVisibility(View.VISIBLE);
            //工作指示列表
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // The comment list gets a fresh vertical adapter on each bind, with nested scrolling
            // off. The record's user id is handed to that adapter as the current user id.
            holder.commentList.setLayoutManager(layoutManager);
            holder.commentList.setHasFixedSize(true);
            holder.commentList.setNestedScrollingEnabled(false);
            CommentAdapter commentAdapter = new CommentAdapter(context);
            holder.commentList.setAdapter(commentAdapter);
            commentAdapter.setResultCallback(callback);
            commentAdapter.setCurrentUserId(signInfo.getLekeUserId());
            commentAdapter.setComments(commentList);
        } else {
            holder.commentList.setVisibility(View.GONE);
        }

        // Acts only when the adapter is hosted by FieldSignInMainActivity. It first asks the
        // activity to update its comment panel for this sign. Then, if a callback is set, it
        // reports the button's y position on screen, its height and top margin, plus the record's
        // user and sign ids.
        holder.jobInstrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof FieldSignInMainActivity) {
                    ((FieldSignInMainActivity) context).updateCommentVisibility(0, null, -signInfo.getSignId());
                    int marginTop = ((ViewGroup.MarginLayoutParams) holder.jobInstrButton.getLayoutParams()).topMargin;
                    int[] locationButton = new int[2];
                    holder.jobInstrButton.getLocationOnScreen(locationButton);
                    if (null != callback) {
                        callback.onResult(locationButton[1], holder.jobInstrButton.getHeight(), marginTop, signInfo.getLekeUserId(), signInfo.getSignId(), null);
                    }
                }

            }
        });

        // Tapping the row header opens UserSignListActivity for this signer, passing name, org,
        // user id, photo and sign time as extras.
        holder.teamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSignListActivity.class);
                intent.putExtra("KEY_OA_USER_NAME", signInfo.getCreatedName());
                intent.putExtra("KEY_OA_USER_ORGID", signInfo.getOrgId());
                intent.putExtra("KEY_OA_USER_LE_KE_ID", signInfo.getLekeUserId());
                intent.putExtra("KEY_OA_USER_PHOTO", signInfo.getPhoto());
                intent.putExtra("KEY_OA_USER_SIGN_TIME", signInfo.getSignTime());
                context.startActivity(intent);
            }
        });
    }


    //添加工作指示
    public void addReply(GuideCommentInfo commentInfo) {
        if (null == commentInfo || null == items || items.size() == 0) {
            return;
        }
        long signId = commentInfo.getTabId();
        for (SignInDetail signInfo : items) {
            if (signInfo.getSignId() == signId) {
                List<GuideCommentInfo> guidList = signInfo.getGuideList();
                if (null == guidList) {
                    guidList = new ArrayList<>();
                }
                guidList.add(commentInfo);
                signInfo.setGuideList(guidList);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }


    /**
     * Holds the views of one sign-in row; built once per inflated view and kept in its tag.
     */
    class SignViewHolder {
        //头像
        SimpleDraweeView headImage;
        //姓名
        TextView userName;
        //次数
        TextView signCountPoint;

        TextView briefAddress;
        //地址详情
        TextView locationDetail;
        //被拜访人
        TextView visitUserName;
        //拜访说明
        TextView visitNote;
        //签到图片
        RecyclerView signImageList;
        //连接线
        LinePointLayout linePoint;
        LinearLayout teamLayout;
        //评论
        CommentRecycleView commentList;
        //工作指示
        LinearLayout jobInstrButton;


        private SignViewHolder(View view) {
            headImage = (SimpleDraweeView) view.findViewById(R.id.oa_sign_head_img);
            userName = (TextView) view.findViewById(R.id.oa_user_name);
            signCountPoint = (TextView) view.findViewById(R.id.oa_sign_count_point);
            briefAddress = (TextView) view.findViewById(R.id.tv_brief_address);
            locationDetail = (TextView) view.findViewById(R.id.location_detail);
            visitUserName = (TextView) view.findViewById(R.id.tv_visit_user_name);
            visitNote = (TextView) view.findViewById(R.id.tv_visit_note);
            signImageList = (RecyclerView) view.findViewById(R.id.rv_sign_img_list);
            linePoint = (LinePointLayout) view.findViewById(R.id.line_point_layout);
            teamLayout = (LinearLayout) view.findViewById(R.id.team_layout);
            commentList = (CommentRecycleView) view.findViewById(R.id.recycle_record_comment_list);
            jobInstrButton = (LinearLayout) view.findViewById(R.id.btn_job_instr);
        }
    }


}
