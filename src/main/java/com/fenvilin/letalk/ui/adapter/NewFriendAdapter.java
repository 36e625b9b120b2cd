/*
 * Shows friend requests as rows with an avatar, a name, the verification text and an action
 * button. The button's label and behavior depend on whether the logged-in user sent or received
 * the request, and on the request's status. Only a received request with status 0 gets a clickable
 * accept button. That button passes the requester's id to AcceptListener, and repeated taps within
 * one second produce a "processing" toast instead. Contact details come from the IMService friend
 * manager. A request whose contact cannot be found, or that matches none of the four cases, is
 * left as a cleared row.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

    private List<FriendRequestInfo> items;
    private Context context;
    private IMService imService;
    private AcceptListener listener;
    private int avatarSize;
    /**
     * Shared by every row's button, so the one-second guard applies across the whole list, not per
     * request.
     */
    private long lastClickTime = 0;

    public interface AcceptListener {

        void onAccept(long userId);
    }

    public NewFriendAdapter(Context context, List<FriendRequestInfo> items, IMService imService, AcceptListener listener) {
        this.context = context;
        this.items = items;
        this.imService = imService;
        this.listener = listener;
        // The avatar size in pixels (36dp), used to request a resized avatar URL.
        this.avatarSize = DensityUtils.dip2px(this.context, 36.0F);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder result;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend, null);
            result = new FriendViewHolder();
            result.avatar = (SimpleDraweeView)convertView.findViewById(R.id.iv_portrait);
            result.title = (TextView) convertView.findViewById(R.id.tv_title);
            result.title.setVisibility(View.VISIBLE);
            result.subtitle = (TextView)convertView.findViewById(R.id.tv_sub_title);
            result.subtitle .setVisibility(View.VISIBLE);
            result.button = (TextView)convertView.findViewById(R.id.tv_btn);
            convertView.setTag(result);
        } else {
            result = (FriendViewHolder) convertView.getTag();
        }
        FriendRequestInfo info = (FriendRequestInfo)getItem(position);
        // Every view is cleared first because a recycled row still holds the previous request's
        // content. The button's text color and background are not cleared here; each branch sets
        // them itself.
        if (info != null) {
            result.avatar.setController(null);
            result.title.setText("");
            result.subtitle.setText("");
            result.button.setText("");
            result.button.setTag(null);
            result.button.setOnClickListener(null);
            // The four branches cover: received with status 0 (accept), sent with status 1
            // (added), received with status 1 (added), and sent with status 0 (waiting). In each
            // case the row shows the other party, meaning the sender when the logged-in user
            // received the request and the recipient when that user sent it.
            if(imService.getUserInfoManager().getLoginId() == info.getToUserId() && info.getStatus() == 0){
                ContactEntity entity = imService.getFriendManager().getCachedOrDbUser(info.getFromUserId());
                if(entity != null){
                    FrescoUtils.setAvatarImage(context, result.avatar,
                            ChatUiHelper.getResizedAvatarUrl(avatarSize, entity.getAvatar()), entity.getSex());
                    result.title.setText(entity.getRealName());
                    // An empty verification text is replaced with a fixed placeholder literal.
                    result.subtitle.setText(TextUtils.isEmpty(info.getVarifyText()) ? "<无>" : info.getVarifyText());
                    result.button.setText(context.getString(R.string.common_accept));
                    result.button.setTextColor(Color.WHITE);
                    result.button.setBackgroundResource(R.drawable.tt_default_btn_bk);
                    // The request is stored on the button and read back at click time, so a
                    // recycled button never acts on a stale position.
                    result.button.setTag(info);
                    result.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object object = v.getTag();
                            if(object instanceof FriendRequestInfo){
                                long now = Calendar.getInstance().getTimeInMillis();
                                // Example: lastClickTime starts at 0, so the first tap passes. A
                                // tap 500ms later fails (500 is not above 1000) and shows the
                                // toast; a tap 1001ms after the first passes. Only accepted taps
                                // update lastClickTime.
                                if(now - lastClickTime > 1000L){
                                    lastClickTime = now;
                                    FriendRequestInfo tmp = (FriendRequestInfo)object;
                                    listener.onAccept(tmp.getFromUserId());
                                }else{
                                    ToastUtils.makeText(context, StringUtils.getString(R.string.common_system_processing_tip), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            } else if (imService.getUserInfoManager().getLoginId() == info.getFromUserId() && info.getStatus() == 1) {
                ContactEntity entity = imService.getFriendManager().getCachedOrDbUser(info.getToUserId());
                if (entity != null) {
                    FrescoUtils.setAvatarImage(context, result.avatar,
                            ChatUiHelper.getResizedAvatarUrl(avatarSize, entity.getAvatar()),
                            entity.getSex());
                    result.title.setText(entity.getRealName());
                    result.subtitle.setText(TextUtils.isEmpty(info.getVarifyText()) ? "<无>" : info.getVarifyText());
                    result.button.setText(context.getString(R.string.common_added));
                    result.button.setTag(info);
                    result.button.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                    result.button.setBackgroundResource(R.color.color_f5f7f8);
                    // The listener is cleared so an "added" row cannot trigger an accept.
                    result.button.setOnClickListener(null);
                }
            } else if (imService.getUserInfoManager().getLoginId() == info.getToUserId() && info.getStatus() == 1) {
                ContactEntity entity = imService.getFriendManager().getCachedOrDbUser(info.getFromUserId());
                if (entity != null) {
                    FrescoUtils.setAvatarImage(context, result.avatar,
                            ChatUiHelper.getResizedAvatarUrl(avatarSize, entity.getAvatar()),
                            entity.getSex());
                    result.title.setText(entity.getRealName());
                    result.subtitle.setText(TextUtils.isEmpty(info.getVarifyText()) ? "<无>" : info.getVarifyText());
                    result.button.setText(context.getString(R.string.common_added));
                    result.button.setTag(info);
                    result.button.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                    result.button.setBackgroundResource(R.color.color_f5f7f8);
                    result.button.setOnClickListener(null);
                }
            } else if (imService.getUserInfoManager().getLoginId() == info.getFromUserId() && info.getStatus() == 0) {
                // For a request the user sent that is still pending (status 0), the other party is
                // the recipient and the button shows the waiting label with no click action.
                ContactEntity entity = imService.getFriendManager().getCachedOrDbUser(info.getToUserId());
                if (entity != null) {
                    FrescoUtils.setAvatarImage(context, result.avatar,
                            ChatUiHelper.getResizedAvatarUrl(avatarSize, entity.getAvatar()),
                            entity.getSex());
                    result.title.setText(entity.getRealName());
                    result.subtitle.setText(TextUtils.isEmpty(info.getVarifyText()) ? "<无>" : info.getVarifyText());
                    result.button.setText(StringUtils.getString(R.string.common_will_accepted));
                    result.button.setTag(info);
                    result.button.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                    result.button.setBackgroundResource(R.color.color_f5f7f8);
                    result.button.setOnClickListener(null);
                }
            }
        }
        return convertView;
    }


    /**
     * Static nested holder, cached in each row's tag so views are looked up once per inflated row.
     */
    private static  class FriendViewHolder {
        public SimpleDraweeView avatar;
        public TextView title;
        public TextView subtitle;
        public TextView button;

    }
}
