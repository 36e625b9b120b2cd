/*
 * Lists shared-link chat messages for a group record query, showing each sender's avatar and name,
 * a preview image and title, and the message time. getView reuses rows through a LinkItemHolder
 * kept in the view tag. For each row it parses the message content as JSON into the share class
 * that the share type selects. setItems swaps the whole list and redraws.
 */
package com.fenvilin.letalk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.http.entity.share.OtherShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.ui.activity.group.GroupRecordQueryLinkActivity;
import com.fenvilin.letalk.utils.ChatTextRenderer;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享记录
 */
public class LinkRecordAdapter extends BaseAdapter {
    /**
     * Declared as ChatMessage, but getView casts every entry to ShareMessage, so only share
     * messages may be stored here.
     */
    private List<ChatMessage> items;
    private GroupRecordQueryLinkActivity activity;
    private LayoutInflater inflater;
    /**
     * The viewer's id, passed to the avatar loader along with each sender's id.
     */
    private String userId;

    public LinkRecordAdapter(GroupRecordQueryLinkActivity activity, String userId) {
        this.items = new ArrayList<>();
        this.userId = userId;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkItemHolder holder;
        // Each row is inflated once and its child views are looked up once. Recycled rows reuse
        // the holder found in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_record_query_link, null);
            holder = new LinkItemHolder();
            holder.itemLayout = convertView.findViewById(R.id.ll_item);
            holder.avatarView = convertView.findViewById(R.id.sdv_name);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.pictureView = convertView.findViewById(R.id.sdv_link_picture);
            holder.contentView = convertView.findViewById(R.id.sdv_link_content);
            convertView.setTag(holder);
        } else {
            holder = (LinkItemHolder) convertView.getTag();
        }

        ShareMessage entity = (ShareMessage) getItem(position);
        AvatarLoader.loadAvatarWithNewHierarchy(holder.avatarView, userId, entity.getFromId(), 20);
        ChatTextRenderer.setSessionText(holder.nameView, entity);

        // The share type selects the class the content JSON is parsed into, and the JSON is parsed
        // again on every bind. Each branch loads that share's img with a placeholder drawable and
        // shows its name.
        if (entity.share.getType() == 40961) {
            CourseShare share = JsonParser.fromJson(entity.getContent(), CourseShare.class);
            FrescoUtils.setImageWithResPlaceholder(activity, holder.pictureView, share.img,R.drawable.ic_link_have_no);
            holder.contentView.setText(share.name);
        } else if (entity.share.getType() == 40962) {
            GoodsShare goodsShare = JsonParser.fromJson(entity.getContent(), GoodsShare.class);
            FrescoUtils.setImageWithResPlaceholder(activity, holder.pictureView, goodsShare.img,R.drawable.ic_link_have_no);
            holder.contentView.setText(goodsShare.name);
        } else if (entity.share.getType() == 40963) {
            OtherShare otherShare = JsonParser.fromJson(entity.getContent(), OtherShare.class);
            FrescoUtils.setImageWithResPlaceholder(activity, holder.pictureView, otherShare.img,R.drawable.ic_link_have_no);
            holder.contentView.setText(otherShare.name);
        } else if (entity.share.getType() == 40964) {
            CardShare cardShare = JsonParser.fromJson(entity.getContent(), CardShare.class);
            FrescoUtils.setImageWithResPlaceholder(activity, holder.pictureView, cardShare.img,R.drawable.ic_link_have_no);
            holder.contentView.setText(cardShare.name);
        }
        // The time is set for every row, whatever its share type.
        holder.timeView.setText(DateHelper.formatMessageTime(entity.getCreated()));

        return convertView;
    }

    /**
     * Keeps the caller's list by reference. It must not be null, because getCount calls size on
     * it.
     */
    public void setItems(List<ChatMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so getView can skip findViewById on recycled rows.
     */
    private class LinkItemHolder {
        LinearLayout itemLayout;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView timeView;
        SimpleDraweeView pictureView;
        TextView contentView;
    }
}
