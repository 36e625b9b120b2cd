/*
 * Shows guide comments in a RecyclerView. Each row has an avatar, a name, the content and a
 * formatted time; when the comment replies to someone, the content is prefixed with a reply label
 * and the colored name of the person replied to. Tapping the name or avatar opens the commenter's
 * contact info. Tapping the content builds a GuideCommentInfo that says whom to reply to, tells
 * the host activity to show its comment input, and passes the row's position figures and that
 * reply info to the ResultCallback. The click handler reads currentUserId and resultCallback when
 * the tap happens, so values set after binding still apply.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.UserSignListActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter
{

    private Context             context;
    /**
     * This is the adapter's own list; setComments copies the given comments into it instead of
     * keeping the caller's list.
     */
    private List<GuideCommentInfo> comments = new ArrayList<>();

    private ResultCallback resultCallback;
    private long currentUserId;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setComments(List<GuideCommentInfo> comments) {
        // Null or empty input is ignored and the earlier comments stay on screen, so this method
        // cannot clear the list.
        if (comments == null || comments.size() == 0){
            return;
        }
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // There is only one row layout; viewType is passed along but not used.
       return createCommentHolder(parent,viewType);
    }

    @NonNull
    public CommentViewHolder createCommentHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
        return new CommentViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
          bindView((CommentViewHolder) holder,position);
    }

    public void bindView(@NonNull final CommentViewHolder holder, int position) {
        if (comments.size() != 0) {
            final GuideCommentInfo comment = comments.get(position);
            // A missing avatar URL falls back to the resource that UserNameUtils returns for a
            // null argument.
            if (TextUtils.isEmpty(comment.getLekeUserImageUrl())) {
                holder.avatarView.setImageResource(UserNameUtils.getSexAvatarRes(null));
            } else {
                FrescoUtils.setAvatarImage(context, holder.avatarView, comment.getLekeUserImageUrl(), Integer.valueOf(0));
            }
            holder.nameView.setText(comment.getUserName());

            if (TextUtils.isEmpty(comment.getReplyUserName())){
                String s = comment.getContentInfo();
                holder.contentView.setText(s);
            }else {
                // Builds HTML made of the reply label, the replied user's name in color #39b881, a
                // full-width colon and the content, then renders it through Html.fromHtml.
                String reply = StringUtils.concat(context.getString(R.string.reply), "<font color=#39b881>", comment.getReplyUserName(), "</font>：", comment.getContentInfo());
                holder.contentView.setText(Html.fromHtml(reply));
            }

            String timeString = comment.getRecordDate();
            // An empty record date becomes "0" and is formatted as timestamp zero. A date that is
            // not a number makes Long.parseLong throw NumberFormatException during binding.
            if (TextUtils.isEmpty(timeString)){
                timeString = "0";
            }
            String dateTime = DateHelper.formatTimestamp(Long.valueOf(Long.parseLong(timeString)), "yyyy-MM-dd HH:mm");
            holder.timeView.setText(dateTime);

            holder.nameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    ChatUiHelper.openContactInfo(context, comment.getLekeUserId(),0L);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    ChatUiHelper.openContactInfo(context, comment.getLekeUserId(),0L);
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Tapping your own top-level comment does nothing. Replies you wrote and
                    // comments by anyone else can be answered.
                    if (comment.getLekeUserId() == IMLoginManager.getInstance().getPeerId() && TextUtils.isEmpty(comment.getReplyUserName())){
                        //自己评论，不能回复自己
                    }else {
                        // replyInfo starts as a copy of the tapped comment's fields; the user id
                        // and name of the person being answered are filled in below.
                        GuideCommentInfo replyInfo = new GuideCommentInfo();
                        replyInfo.setComeFrom(comment.getComeFrom());
                        replyInfo.setContentInfo(comment.getContentInfo());
                        replyInfo.setGuideId(comment.getGuideId());
                        replyInfo.setReplyLekeUserId(comment.getReplyLekeUserId());
                        replyInfo.setLekeUserImageUrl(comment.getLekeUserImageUrl());
                        replyInfo.setOrgId(comment.getOrgId());
                        replyInfo.setRecordDate(comment.getRecordDate());
                        replyInfo.setReplyGuideId(comment.getReplyGuideId());
                        replyInfo.setReplyImageUrl(comment.getReplyImageUrl());
                        replyInfo.setTabId(comment.getTabId());
                        replyInfo.setReplyUserName(comment.getReplyUserName());

                        String hint = "";
                        long commentReplyId ;
                        // Picks whom to answer. If the tapped comment is a reply written by the
                        // current user, the target is the person they replied to, and the replied
                        // guide id is used. In every other case the target is the comment's
                        // author. For example, if the current user replied to B, tapping that row
                        // answers B.
                        if (!TextUtils.isEmpty(comment.getReplyUserName())){
                            //回复别人的评论
                            if (comment.getLekeUserId() == IMLoginManager.getInstance().getPeerId()){
                                //如果此条评论是自己回复别人的评论所产生，那么就回复被回复者，不用回复自己
                                hint = comment.getReplyUserName();
                                commentReplyId = comment.getReplyLekeUserId();
                                replyInfo.setGuideId(comment.getReplyGuideId());
                            }else {
                                //如果此条评论是别人的评论，或者别人回复别人的评论所产生，那么就回复评论者，不用回复自己
                                hint = comment.getUserName();
                                commentReplyId = comment.getLekeUserId();
                            }
                        }else {
                            //发送评论
                            hint = comment.getUserName();
                            commentReplyId = comment.getLekeUserId();
                        }
                        replyInfo.setLekeUserId(commentReplyId);
                        replyInfo.setUserName(hint);



                        // location[1] is the item's top edge on screen, and it is passed as the
                        // callback's first argument.
                        int[] location = new int[2];
                        holder.itemLayout.getLocationOnScreen(location);
                        int x = location[1];

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
                        int margin = layoutParams.topMargin;
                        int paddingTop = holder.itemLayout.getPaddingTop();
                        // y adds the item's top margin, its top padding and 16dp converted to
                        // pixels. For example, a 10px margin, 8px padding and 16dp at density 2
                        // give 10 + 8 + 32 = 50.
                        int y = margin + paddingTop + DensityUtils.dip2px(context,16.0F);

                        // type is always 0 here. Each of the four supported host activities gets
                        // its own input call, followed by the same callback. In any other context
                        // nothing happens and the callback is not invoked.
                        int type = 0;
                        if (context instanceof FieldSignInMainActivity){
                            ((FieldSignInMainActivity)context).updateCommentVisibility(type,hint,comment.getGuideId());
                            if (resultCallback != null){
                                resultCallback.onResult(x,holder.itemLayout.getHeight(),y,currentUserId,comment.getTabId(),replyInfo);
                            }
                        }else if (context instanceof UserSignListActivity){
                            ((UserSignListActivity)context).showCommentInput(type,hint,comment.getGuideId());
                            if (resultCallback != null){
                                resultCallback.onResult(x,holder.itemLayout.getHeight(),y,currentUserId,comment.getTabId(),replyInfo);
                            }

                        }else if (context instanceof FieldConfirmationListActivity){
                            ((FieldConfirmationListActivity)context).updateList(type,hint,comment.getGuideId());
                            if (resultCallback != null){
                                resultCallback.onResult(x,holder.itemLayout.getHeight(),y,currentUserId,comment.getTabId(),replyInfo);
                            }
                        }else if (context instanceof AttendanceUserDetailActivity){
                            ((AttendanceUserDetailActivity)context).updateDetail(type,hint,comment.getGuideId());
                            if (resultCallback != null){
                                resultCallback.onResult(x,holder.itemLayout.getHeight(),y,currentUserId,comment.getTabId(),replyInfo);
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Looks up all five row views once, in the constructor. itemLayout is also the view whose
     * screen position, margin, padding and height feed the reply callback.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView avatarView;
        private TextView         nameView;
        private TextView         contentView;
        private TextView         timeView;
        private LinearLayout     itemLayout;

        private CommentViewHolder(View itemView)
        {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_comment_img);
            nameView = itemView.findViewById(R.id.user_comment_name);
            contentView = itemView.findViewById(R.id.comment_text);
            timeView = itemView.findViewById(R.id.common_time);
            itemLayout = itemView.findViewById(R.id.comment_item_layout);
        }
    }


}
