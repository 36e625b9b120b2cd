/*
 * Shows a chat conversation in a pull-down-refresh RecyclerView through one flat list that mixes
 * Integer time headers with ChatMessage rows. addMessages appends new messages at the bottom, and
 * prependMessages or addHistory insert older history at the top. Both skip msgIds already present,
 * add a header when the time gap check passes, and spread chat-record messages into their entries.
 * resolveViewType turns each row into a MessageType ordinal, createItemViewHolder builds the
 * matching render view, and bindViewHolder casts the holder back and runs the bind method for that
 * type. Status updates are batched on a Handler, and user actions go out through
 * MessageActionListener.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.affiche.AfficheAccessory;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.InviteMember;
import com.fenvilin.letalk.http.entity.message.AtMessageMember;
import com.fenvilin.letalk.http.entity.message.GroupInvite;
import com.fenvilin.letalk.http.entity.message.VerifyMemberMessageEntity;
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.entity.ApplyJoinGroupMessage;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.entity.ChatRecordMessage;
import com.fenvilin.letalk.imservice.entity.GroupManagerChangeMessage;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.InviteMessage;
import com.fenvilin.letalk.imservice.entity.JoinGroupApply;
import com.fenvilin.letalk.imservice.entity.NoticeMessage;
import com.fenvilin.letalk.imservice.entity.NotFriendTipMessage;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage2;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.entity.VerifyMemberMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager.SyncMessage;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.media.AudioRouteHelper;
import com.fenvilin.letalk.media.EmojiFilter;
import com.fenvilin.letalk.ui.activity.MediaPlayerActivity;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.PreviewTextActivity;
import com.fenvilin.letalk.ui.activity.affiche.AfficheDetailActivity;
import com.fenvilin.letalk.ui.activity.affiche.DownloadAttachmentActivity;
import com.fenvilin.letalk.ui.widget.callback.DoubleTapListener;
import com.fenvilin.letalk.ui.widget.message.AnnexRenderView;
import com.fenvilin.letalk.ui.widget.message.AudioRenderView;
import com.fenvilin.letalk.ui.widget.message.CardShareRenderView;
import com.fenvilin.letalk.ui.widget.message.CourseShareRenderView;
import com.fenvilin.letalk.ui.widget.message.EmojiRenderView;
import com.fenvilin.letalk.ui.widget.message.FriendTipRenderView;
import com.fenvilin.letalk.ui.widget.message.GifImageRenderView;
import com.fenvilin.letalk.ui.widget.message.GoodsShareRenderView;
import com.fenvilin.letalk.ui.widget.message.ImageRenderView;
import com.fenvilin.letalk.ui.widget.message.MessageType;
import com.fenvilin.letalk.ui.widget.message.NoticeRenderView;
import com.fenvilin.letalk.ui.widget.message.OtherShareRenderView;
import com.fenvilin.letalk.ui.widget.message.RemindRenderView;
import com.fenvilin.letalk.ui.widget.message.TextRenderView;
import com.fenvilin.letalk.ui.widget.message.TimeRenderView;
import com.fenvilin.letalk.ui.widget.message.VerifyMemberRenderView;
import com.fenvilin.letalk.ui.widget.message.VideoRenderView;
import com.fenvilin.letalk.ui.widget.pull.PullDownRefreshAdapter;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// 聊天消息适配器
public class MessageAdapter
        extends PullDownRefreshAdapter
{
    /**
     * Serves as the Context for every render view the holders wrap. It also starts the preview,
     * player, download and detail activities opened from the click handlers.
     */
    private Activity activity;

    // 存放消息的集合
    private List<Object> items = Collections.synchronizedList(new ArrayList());

    // 消息监听
    private MessageActionListener listener;

    // 滚动标示
    private boolean scrollFling;

    // 是否调度刷新
    private boolean isUpdateScheduled = false;

    /**
     * Chooses the MINE or OTHER layout in resolveViewType. A message is MINE when its fromId
     * equals this contact's peer id, and while this is null every message gets the OTHER layout.
     */
    private ContactUser contactUser;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the adapter. The batched refresh from scheduleItemUpdate runs on that thread.
     */
    private Handler handler = new Handler();

    // 消息同步
    private SyncMessage syncMessage;

    // 存放更新信息的位置
    private Set<Integer> updatedPositions = new HashSet<>();

    // 视图类型
    @Override
    public int getItemType(int position){
        // Returns the MessageType ordinal computed from the row's content. createItemViewHolder
        // and bindViewHolder turn that number back into the enum.
        return resolveViewType(position);
    }

    /**
     * Counts header rows as well as messages, because it is the size of items. The insert and
     * change ranges below rely on that.
     */
    @Override
    public int getDataCount(){
        // 获取消息集合数量
        return getMessageCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType){
        // Several types share one holder class. TextViewHolder serves plain text, @ rows and
        // unknown types; FriendTipViewHolder serves invite, tip, friend, not-friend and recall
        // rows; VerifyMemberViewHolder serves verify and join-apply rows. bindViewHolder casts the
        // holder by the same MessageType, so a new case here needs the matching cast and bind
        // method there, or the cast fails at bind time.
        ViewHolder viewHolder = null;
        // Reverses the ordinal from resolveViewType. A viewType outside the range of
        // MessageType.values() would throw ArrayIndexOutOfBoundsException.
        MessageType type = MessageType.values()[viewType];
        switch (type){
            case MESSAGE_TYPE_GROUP_INVITE:
                // Invite, tip, not-friend, friend and recall rows all use the FriendTipRenderView
                // layout. The bind method chosen in bindViewHolder is what differs between them.
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_MINE_AT:
                // @ rows reuse the text layout. bindAtText adds the logic that sets the status
                // when the logged-in user is among the mentioned members.
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_AT:
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_SHARE_COURSE:
                viewHolder = new CourseShareViewHolder(CourseShareRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_SHARE_COURSE:
                viewHolder = new CourseShareViewHolder(CourseShareRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_REMIND_MIME:
                viewHolder = new RemindViewHolder(RemindRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_REMIND_OTHER:
                viewHolder = new RemindViewHolder(RemindRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_ANNEX:
                viewHolder = new AnnexViewHolder(AnnexRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_ANNEX:
                viewHolder = new AnnexViewHolder(AnnexRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_NOTICE:
                viewHolder = new NoticeViewHolder(NoticeRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_NOTICE:
                viewHolder = new NoticeViewHolder(NoticeRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_SHARE_GOODS:
                viewHolder = new GoodsShareViewHolder(GoodsShareRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_SHARE_GOODS:
                viewHolder = new GoodsShareViewHolder(GoodsShareRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_SHARE_OTHER:
                viewHolder = new OtherShareViewHolder(OtherShareRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_SHARE_OTHER:
                viewHolder = new OtherShareViewHolder(OtherShareRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_SHARE_CARD:
                viewHolder = new CardShareViewHolder(CardShareRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_SHARE_CARD:
                viewHolder = new CardShareViewHolder(CardShareRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_VERIFY_MEMBER:
                viewHolder = new VerifyMemberViewHolder(VerifyMemberRenderView.create(activity, parent));
                break;

            // Join-apply rows share the verify-member layout and holder class. bindApplyJoin fills
            // them with different text and a different click path.
            case MESSAGE_TYPE_APPLY_JOIN_GROUP:
                viewHolder = new VerifyMemberViewHolder(VerifyMemberRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_MINE_VIDEO:
                viewHolder = new VideoViewHolder(VideoRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_VIDEO:
                viewHolder = new VideoViewHolder(VideoRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_TIP:
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_NOT_FRIEND:
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_OTHER_FRIEND:
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_RECALL:
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_MINE_FRIEND:
                viewHolder = new FriendTipViewHolder(FriendTipRenderView.create(activity, parent));
                break;

            case MESSAGE_TYPE_OTHER_GIF:
                viewHolder = new EmojiViewHolder(EmojiRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_GIF:
                viewHolder = new EmojiViewHolder(EmojiRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_TEXT:
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_TEXT:
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_IMAGE:
                viewHolder = new ImageViewHolder(ImageRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_IMAGE:
                viewHolder = new ImageViewHolder(ImageRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_GIF_IMAGE:
                viewHolder = new GifImageViewHolder(GifImageRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_GIF_IMAGE:
                viewHolder = new GifImageViewHolder(GifImageRenderView.create(activity, parent, true));
                break;

            case MESSAGE_TYPE_OTHER_AUDIO:
                viewHolder = new AudioViewHolder(AudioRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_MINE_AUDIO:
                viewHolder = new AudioViewHolder(AudioRenderView.create(activity, parent, true));
                break;

            // The only layout built for Integer header rows; TimeRenderView receives the stored
            // value in bindTime.
            case MESSAGE_TYPE_TIME_TITLE:
                viewHolder = new TimeViewHolder(TimeRenderView.create(activity, parent));
                break;

            // Unknown display types reuse the text layout. bindUnknownText overwrites their
            // content with a fixed placeholder before showing it.
            case MESSAGE_TYPE_INVALID_OTHER:
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, false));
                break;

            case MESSAGE_TYPE_INVALID_MINE:
                viewHolder = new TextViewHolder(TextRenderView.create(activity, parent, true));
                break;

            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(@NonNull ViewHolder holder, int position){
        // Delegates to the public bindViewHolder, which resolves the type again from the row's
        // content.
        bindViewHolder(position, holder);
    }

    @Override
    public void bindViewHolderWithPayloads(@NonNull ViewHolder holder, int position, @NonNull List payloads){
        // Payloads such as "updateItem" from scheduleItemUpdate and "updateItemStatePosition" from
        // updateMessageState are ignored here. Every payload update therefore rebinds the whole
        // row.
        bindViewHolder(position, holder);
    }

    @Override
    public List<Object> getDataList(){
        // Returns the live list, not a copy. Callers see, and can change, the same rows the
        // adapter renders.
        return items;
    }

    public boolean isEmpty(){
        // Header rows count, so a list holding only a time header is not empty.
        return getMessageCount() == 0;
    }

    /**
     * Only stores the activity and listener. Rows arrive later through addMessages or addHistory.
     */
    public MessageAdapter(Activity activity, MessageActionListener listener){
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    // 消息监听
    public interface MessageActionListener
    {
        // 消息分享
        void onShareClick(ShareMessage msg);

        // 申请加群
        void onApplyJoinClick(ApplyJoinGroupMessage message);

        /**
         * Sent when the verify button of a verify-member row is tapped, with the bound
         * VerifyMemberMessage.
         */
        void onVerifyClick(VerifyMemberMessage message);

        /**
         * The int is a per-row code chosen by the bind method: 1 from bindText, 2 from bindImage,
         * 3 from bindAudio, 5 from bindEmoji, 1007 from bindAtText, 1009 from bindNotice, 1010
         * from bindAnnex, 1011 from bindVideo, 134 from bindRemind, and 40961 to 40964 from the
         * share binders. The View is that row's content or layout view.
         */
        void onMessageLongClick(ChatMessage chatMessage, int type, boolean isSelf, View view);

        /**
         * Fired from a row's failed-state view, using the same codes as onMessageLongClick.
         */
        void onResendClick(ChatMessage chatMessage, int type, boolean isSelf, View view);

        /**
         * Fired after addMessages, after prependMessages, after every updateItemState call that
         * passes its null check, and when bindAtText changes an @ row's status.
         */
        void onDataChanged();

        /**
         * Fired from bindViewHolder every time the row whose msgId equals syncMessage.minMsgId is
         * bound. It can therefore fire many times for one message as the row scrolls and rebinds.
         */
        void onNewMessageVisible();

        /**
         * Fired by bindText for a group message of msgType 114 the first time its status is moved
         * to 6.
         */
        void onMessageRead(int mesageID, String sessionKey);
    }

    public void setContactUser(ContactUser contact){
        // Affects only rows bound after this call. Rows already on screen keep their MINE or OTHER
        // layout until they are rebound.
        contactUser = contact;
    }

    // 添加消息
    public void addMessages(List<ChatMessage> messageList){
        // Appends messages at the bottom. A null or empty list returns before any notification or
        // onDataChanged call.
        if (messageList == null || messageList.size() == 0){
            return;
        }

        // 获取数据量
        int count = getDataCount();

        // 新的数据量
        int updateCount = 0;

        // count is the size before the batch, and updateCount sums every row appended, including
        // headers and spread record entries. The single insert notice below therefore spans
        // exactly the new rows. Example: with 10 rows and two new messages, one of which needs a
        // header, the result is notifyItemRangeInserted(10, 3).
        for (ChatMessage messageEntity : messageList){
            Debugger.d("MessageAdapter", "addItem, MessageEntity is " + messageEntity);
            // A linear scan over every row. A duplicate msgId adds no row and does not count
            // toward updateCount.
            if (containsMsgId(messageEntity.getMsgId())){
                continue;
            }

            // 消息集合
            List<Object> chatList = new ArrayList<>();

            // Display type 1 rows carry a flag telling whether the content is a GIF emoji.
            // resolveViewType reads it to choose the GIF or text layout, so it is set here before
            // the row can be bound.
            if (messageEntity.getDisplayType() == 1){
                boolean isEmoji = isEmojiMessage(messageEntity);
                if (isEmoji){
                    messageEntity.setGIfEmo(true);
                }
                else{
                    messageEntity.setGIfEmo(false);
                }
            }

            // 时间戳集合
            Set<Integer> chatDateSet = new HashSet<>();

            // 是否存在
            if (this.items != null && !this.items.isEmpty()){
                // Each existing header blocks its own minute and the next four. Example: header
                // 600 gives {600, 660, 720, 780, 840}, so a message created at 845 rounds to 840,
                // hits the set, and gets no header even if the gap check passes. The set is
                // rebuilt for each message, so headers added earlier in this batch are included.
                for (Object object : this.items){
                    if (object instanceof Integer){
                        chatDateSet.add((Integer)object);
                        chatDateSet.add((Integer)object + 60);
                        chatDateSet.add((Integer)object + 120);
                        chatDateSet.add((Integer)object + 180);
                        chatDateSet.add((Integer)object + 240);
                    }
                }
            }

            // 创建时间
            int create = messageEntity.getCreated();

            // Rounds down to the whole minute. Example: 12345 becomes 12300, which keeps header
            // values aligned with the 60-step entries in chatDateSet.
            create = create - (create % 60);
            if (getMessageCount() > 0){
                // The last row is the previous message, including one appended earlier in this
                // batch. If that last row is a header instead, no new header is added.
                Object object = this.items.get(getMessageCount() - 1);
                if (object instanceof ChatMessage){
                    ChatMessage msg = (ChatMessage)object;
                    // Compares the previous message's unrounded created time with this message's
                    // rounded time.
                    boolean isTime = TimeFormatUtils.isGapAtLeastFiveMinutes(msg.getCreated(), create);

                    if (isTime && !chatDateSet.contains(create)){
                        chatList.add(create);
                        Debugger.v("MessageAdapter", "addItem, time is " + create);
                    }
                }
            }
            else{
                // In an empty list the first header takes the unrounded created time. Example:
                // 12345 stays 12345 here, whereas later headers are rounded.
                Integer time = messageEntity.getCreated();
                if (this.items != null){
                    chatList.add(time);
                }
            }

            if (this.items != null){
                // A display type 4 message is spread. The ChatRecordMessage itself is not stored;
                // each entry of its getMsgList becomes a separate row.
                if (messageEntity.getDisplayType() == 4){
                    ChatRecordMessage chatRecordMessage = (ChatRecordMessage)messageEntity;
                    chatList.addAll(chatRecordMessage.getMsgList());
                }
                else{
                    chatList.add(messageEntity);
                }
            }

            // 添加到缓存集合
            if (messageEntity instanceof ImageMessage){
                // Keeps ImageMessage's shared image list in step with appended images.
                // markRecalled removes images from that list, and refreshImageList and
                // updateItemState add them back.
                ImageMessage.addToImageMessageList((ImageMessage)messageEntity);
            }

            updateCount += chatList.size();
            this.items.addAll(chatList);
        }

        // A batch made only of duplicates reaches this point with updateCount 0, and onDataChanged
        // still fires.
        notifyItemRangeInserted(count, updateCount);
        listener.onDataChanged();
    }

    private boolean isEmojiMessage(ChatMessage messageEntity){
        // Only content wrapped in square brackets is checked, through EmojiFilter.isGifEmoji.
        // Null, empty or unbracketed content returns false without touching the filter.
        boolean isGif = false;
        String content = messageEntity.getContent();

        // 内容
        if (!TextUtils.isEmpty(content)){
            if (content.startsWith("[") && content.endsWith("]")){
                EmojiFilter emojiFilter = EmojiFilter.getInstance(this.activity.getApplication());
                isGif = emojiFilter.isGifEmoji(messageEntity.getContent());
            }
        }
        return isGif;
    }

    /**
     * Scans from the top, skipping header rows. Returns null when no ChatMessage is present.
     */
    public ChatMessage getFirstMessage(){
        // 消息集合
        if (this.items.size() > 0){
            for (Object object : this.items){
                if (object instanceof ChatMessage){
                    return ((ChatMessage)object);
                }
            }
        }
        return null;
    }

    /**
     * Scans from the bottom, skipping header rows. Returns null when no ChatMessage is present.
     */
    public ChatMessage getLastMessage(){
        // 所有的消息
        int count = this.items.size();
        if (count > 0){
            for (int i = count - 1; i >= 0; --i){
                Object object = this.items.get(i);
                if (object instanceof ChatMessage){
                    return ((ChatMessage)object);
                }
            }
        }
        return null;
    }

    /**
     * Works like getFirstMessage but also skips messages whose msgId MessageIdGenerator reports as
     * a timestamp id. Returns null when every row is such a message or a header.
     */
    public ChatMessage getFirstPersistedMessage(){
        if (this.items.size() > 0){
            for (Object object : this.items){
                if (object instanceof ChatMessage){
                    if (!MessageIdGenerator.getInstance().isTimestampId(((ChatMessage)object).getMsgId())){
                        return (ChatMessage)object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A linear scan over all rows. Header rows are skipped, so an Integer header whose value
     * equals msgId never counts as a match.
     */
    public boolean containsMsgId(int msgId){
        boolean isContain = false;

        // 是否包含消息ID
        if (this.items.size() > 0){
            for (Object object : this.items){
                if (object instanceof ChatMessage){
                    if (((ChatMessage)object).getMsgId() == msgId){
                        isContain = true;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    /**
     * The returned index counts header rows, so it is the adapter position. When the id is absent
     * it returns null rather than -1, so callers unboxing the result need a null check.
     */
    public Integer indexOfMsgId(int msgId){
        if (this.items.size() > 0){
            for (int i = 0; i < this.items.size(); ++i){
                Object object = this.items.get(i);
                if (object instanceof ChatMessage){
                    if (((ChatMessage)object).getMsgId() == msgId){
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recalled rows stay in place and get status 7, which resolveViewType maps to MESSAGE_RECALL.
     * The full refresh below then swaps their layout to the recall notice.
     */
    public void markRecalled(ArrayList<ChatMessage> messageList){
        if (messageList == null || messageList.isEmpty()){
            return;
        }

        if (this.items.size() <= 0){
            return;
        }

        List<Integer> msgIds = new ArrayList<>();
        for (ChatMessage messageChat : messageList){
            msgIds.add(messageChat.getMsgId());
            // Image messages are deleted from the database and dropped from the shared image list
            // even when no row here holds them.
            if (messageChat instanceof ImageMessage){
                DatabaseManager.getInstance().deleteMessage(messageChat);
                ImageMessage.removeImageFromMessageList((ImageMessage)messageChat);
            }
        }

        boolean isChange = false;
        // remove counts ids still unmatched, and the scan stops once it reaches zero. Example:
        // recalling ids 40 and 41 stops right after the second of them is found.
        int remove = msgIds.size();
        for (Object object : this.items){
            if (!(object instanceof ChatMessage)){
                continue;
            }

            ChatMessage messageChat = (ChatMessage)object;
            if (msgIds.contains(messageChat.getMsgId())){
                messageChat.setStatus(7);
                isChange = true;
                --remove;
            }
            if (remove <= 0){
                break;
            }
        }

        if (isChange){
            // Stops audio playback when the message currently playing is one of the recalled ids.
            if (msgIds.contains(AudioRouteHelper.getInstance().getCurrentMsgId())){
                AudioRouteHelper.getInstance().stop();
            }
            // A full refresh is used because the view types of the recalled rows change, not just
            // their contents.
            notifyDataSetChanged();
        }
    }

    /**
     * List.remove(Object) removes the first row equal to the message, and a header above it stays.
     * A null argument does nothing and sends no notification.
     */
    public void removeMessage(ChatMessage messageChat){
        if (messageChat != null){
            this.items.remove(messageChat);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the entity status of each matching VerifyMemberMessage to 1, the value bindVerifyMember
     * later passes to setVerifyStatus. A matching row whose entity is null is left unchanged and
     * triggers no refresh.
     */
    public void updateVerifyStatus(int messageID){
        if (this.items.size() > 0){
            for (Object object : this.items){
                if (!(object instanceof ChatMessage) || ((ChatMessage)object).getMsgId() != messageID){
                    continue;
                }

                ChatMessage msg = (ChatMessage)object;
                if (msg instanceof VerifyMemberMessage){
                    VerifyMemberMessage message = (VerifyMemberMessage)msg;
                    if (message.messageEntity != null){
                        message.messageEntity.status = 1;
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Passes the whole message under the extra key VIDEO_MESSAGE_DATA, so MediaPlayerActivity gets
     * the message itself rather than a URL.
     */
    private void openVideo(VideoMessage videoMessage){
        Intent intent = new Intent(activity, MediaPlayerActivity.class);
        intent.putExtra("VIDEO_MESSAGE_DATA", videoMessage);
        activity.startActivity(intent);
    }

    // 设置滚动状态
    public void setScrollFling(boolean flag){
        this.scrollFling = flag;
    }

    /**
     * Does for ApplyJoinGroupMessage rows what updateVerifyStatus does for verify rows: status 1
     * on the entity, then a full refresh.
     */
    public void updateApplyStatus(Integer messageID){
        if (this.items.size() > 0){
            // Checked before the loop because the != comparison below unboxes messageID, which
            // would throw on null.
            if (messageID == null){
                return;
            }

            for (Object object : this.items){
                if (!(object instanceof ChatMessage) || ((ChatMessage)object).getMsgId() != messageID){
                    continue;
                }

                ChatMessage msg = (ChatMessage)object;
                if (msg instanceof ApplyJoinGroupMessage){
                    ApplyJoinGroupMessage message = (ApplyJoinGroupMessage)msg;
                    if (message.messageEntity != null){
                        message.messageEntity.status = 1;
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Inserts older history above the current rows. The caller's list is sorted in place by
     * created time and then msgId, msgIds already present are skipped, and headers are chosen
     * against both existing headers and those added during this call.
     */
    public void prependMessages(List<ChatMessage> historyList){
        if (historyList != null && historyList.size() > 0){
            Debugger.d("MessageAdapter", "addItem loadHistoryList, historyList is " + historyList.toString());
            Set<Integer> timeSet = new HashSet<>();

            for (Object object : this.items){
                if (object instanceof Integer){
                    timeSet.add((Integer)object);
                    timeSet.add((Integer)object + 60);
                    timeSet.add((Integer)object + 120);
                    timeSet.add((Integer)object + 180);
                    timeSet.add((Integer)object + 240);
                }
            }

            // Sorts the caller's own list, so the caller sees the new order after the call
            // returns.
            Collections.sort(historyList, new MessageCreatedComparator());
            List<Object> chatList = new ArrayList<>();

            // crate holds the rounded time of the previous kept message. It starts at 0, so the
            // first kept message is compared with time 0, and skipped duplicates leave it
            // unchanged.
            int crate = 0;
            int time = 0;
            for (int i = 0; i < historyList.size(); ++i){
                ChatMessage msg = historyList.get(i);
                if (containsMsgId(msg.getMsgId())){
                    continue;
                }

                if (msg.getDisplayType() == 1){
                    boolean isEmoji = isEmojiMessage(msg);
                    if (isEmoji){
                        msg.setGIfEmo(true);
                    }
                    else{
                        msg.setGIfEmo(false);
                    }
                }

                time = msg.getCreated();
                time = time - (time % 60);
                // A new header also adds its next four minutes to timeSet. Example: messages at
                // 1000 and 1100 round to 960 and 1080. 960 gets a header and blocks 960 through
                // 1200, so 1080 gets none.
                if (TimeFormatUtils.isGapAtLeastFiveMinutes(crate, time) && !timeSet.contains(time)){
                    chatList.add(time);
                    timeSet.add(time);
                    timeSet.add(time + 60);
                    timeSet.add(time + 120);
                    timeSet.add(time + 180);
                    timeSet.add(time + 240);
                }

                // Chat records are spread into their entries here, the same way as in addMessages.
                if (msg.getDisplayType() == 4){
                    ChatRecordMessage chatRecordMessage = (ChatRecordMessage)msg;
                    chatList.addAll(chatRecordMessage.getMsgList());
                }
                else{
                    chatList.add(msg);
                }
                crate = time;
            }
            Debugger.d("MessageAdapter", "addItem loadHistoryList, chatList size is " + chatList.size());
            // Inserted at index 0 as one block, so every existing row moves down by
            // chatList.size().
            this.items.addAll(0, chatList);

            // Adds every image row that is not recalled, old and new alike, to the shared image
            // list.
            refreshImageList();
            notifyItemsPrepended(chatList.size());
            listener.onDataChanged();
        }
    }

    /**
     * Reports count history rows inserted at the top and ends the pull-down loading state.
     */
    private void notifyItemsPrepended(int count){
        refreshFooterRange(count + 1);
    }

    /**
     * syncMessage is stored before prepending, so rows bound during the insert already compare
     * against its minMsgId.
     */
    public void addHistory(List<ChatMessage> historyList, SyncMessage syncMessage){
        this.syncMessage = syncMessage;
        prependMessages(historyList);
    }

    /**
     * Walks from the bottom row up and skips images whose status is 7.
     */
    private void refreshImageList(){
        for (int i = this.items.size() - 1; i >= 0; --i){
            Object object = this.items.get(i);
            if (object instanceof ImageMessage){
                ImageMessage msg = (ImageMessage)object;
                if (msg.getStatus() == 7){
                    continue;
                }
                ImageMessage.addToImageMessageList((ImageMessage)object);
            }
        }
    }

    /**
     * Unlike clearSilently, this notifies the RecyclerView. updatedPositions and syncMessage are
     * kept.
     */
    public void clear(){
        if (this.items != null){
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the rows without any notify call. The RecyclerView keeps its old row count until
     * some later notification.
     */
    public void clearSilently(){
        if (this.items != null){
            this.items.clear();
        }
    }

    /**
     * Saves and redraws only when DatabaseManager is initialized; otherwise neither happens. The
     * payload is ignored by bindViewHolderWithPayloads, which rebinds the whole row.
     */
    public void updateMessageState(int position, ChatMessage messageChat){
        if (DatabaseManager.getInstance().isInitialized()){
            DatabaseManager.getInstance().saveMessage(messageChat);
            notifyItemChanged(position, "updateItemStatePosition");
        }
    }

    /**
     * Finds the row for a changed message and replaces it, returning true only when a replacement
     * happened. A row matches on the same session key plus either the same id or the same msgId.
     * It is replaced only when both id and msgId are equal, or when a non-empty uuid is equal. A
     * match that is not replaced still gets its position redrawn, and the scan continues upward.
     */
    public boolean updateItemState(ChatMessage messageChat){
        // A null message or an empty session key returns false without scanning and without
        // calling onDataChanged.
        if (messageChat == null || TextUtils.isEmpty(messageChat.getSessionKey())){
            return false;
        }

        int position = -1;

        long id = messageChat.getId();
        int msgId = messageChat.getMsgId();
        String uuid = messageChat.getUuid();

        // 存在标示
        boolean isExist = false;

        // 对所有的消息进行匹配检查
        for (int i = this.items.size() - 1; i > 0; --i){
            Object object = this.items.get(i);
            if (object instanceof ChatMessage){
                ChatMessage messageModel = (ChatMessage)object;

                // Every image passed during the scan, matched or not, is added to the shared image
                // list again.
                if (object instanceof ImageMessage){
                    ImageMessage.addToImageMessageList((ImageMessage)object);
                }

                // getId returns an object. Rows without an id are skipped before the ==
                // comparisons below unbox it.
                if (messageModel.getId() == null){
                    continue;
                }

                // 是否找到对应的消息
                boolean isFound =
                        (messageModel.getId() == id && messageChat.getSessionKey()
                                .equals(messageModel.getSessionKey())) || (messageModel.getMsgId() == msgId && messageChat
                                .getSessionKey().equals(messageModel.getSessionKey()));

                if (isFound){
                    if (messageChat.getDisplayType() == 1){
                        boolean isEmoji = isEmojiMessage(messageChat);
                        if (isEmoji){
                            messageChat.setGIfEmo(true);
                        }
                        else{
                            messageChat.setGIfEmo(false);
                        }
                    }

                    position = i;
                    // Example: the incoming message has id 5 and msgId 200. A row with id 5 and
                    // msgId 100 matches but is replaced only if its uuid equals the incoming
                    // non-empty uuid; otherwise its position is kept and the scan goes on.
                    if ((messageModel.getId() == id && messageModel.getMsgId() == msgId) || (!TextUtils
                            .isEmpty(uuid) && uuid.equals(messageModel.getUuid()))){
                        this.items.set(i, messageChat);
                        isExist = true;
                        break;
                    }
                }
            }
        }

        Debugger.d("MessageAdapter", "updateItemState position: " + position);
        // position is the last match seen. When no replacement ended the scan, that is the lowest
        // matching index.
        if (position >= 0){
            this.updatedPositions.add(position);
            scheduleItemUpdate();
        }

        // 刷新UI
        listener.onDataChanged();

        return isExist;
    }

    /**
     * Coalesces redraws. The first call posts one runnable after 500 ms, and later calls made
     * before it runs only add positions. The runnable refreshes everything from the smallest
     * pending position to the end of the list.
     */
    private void scheduleItemUpdate(){
        Debugger.d("MessageAdapter", "updateItemState isGoto: " + isUpdateScheduled);
        if (!isUpdateScheduled){
            isUpdateScheduled = true;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run(){
                    // 99999 is only the starting value for the minimum. updatedPositions is
                    // non-empty on the first run, because scheduling only happens right after an
                    // add.
                    int minPosition = 99999;
                    for (final Iterator iterator = MessageAdapter.this.updatedPositions.iterator(); iterator.hasNext(); ){
                        Integer position = (Integer)iterator.next();
                        if (position < minPosition){
                            minPosition = position;
                        }
                    }
                    Debugger.d("MessageAdapter", "updateItemState upadteItem: " +
                            MessageAdapter.this.updatedPositions.size() + ";minPosition:" + minPosition + ";updateCount:" +
                            (MessageAdapter.this.getDataCount() - minPosition));
                    // A snapshot is taken before notifying, so only the flushed positions are
                    // removed. Any position added afterwards triggers another round below.
                    List<Integer> positions = new ArrayList<>();
                    positions.addAll(MessageAdapter.this.updatedPositions);
                    // Example: pending positions {12, 7, 15} with 20 rows give
                    // notifyItemRangeChanged(7, 13, "updateItem"). That range covers rows 7 to 19,
                    // including unchanged rows in between.
                    notifyItemRangeChanged(minPosition, MessageAdapter.this.getDataCount() - minPosition, "updateItem");
                    MessageAdapter.this.updatedPositions.removeAll(positions);
                    MessageAdapter.this.isUpdateScheduled = false;
                    if (MessageAdapter.this.updatedPositions.size() > 0){
                        MessageAdapter.this.scheduleItemUpdate();
                    }
                }
            }, 500L);
        }
    }

    public int getMessageCount(){
        if (this.items == null){
            return 0;
        }
        return this.items.size();
    }

    /**
     * Header rows map to TIME_TITLE. For messages, status 7 takes precedence over the display type
     * and gives MESSAGE_RECALL; otherwise the display type picks the layout, mostly as a
     * MINE/OTHER pair decided by isSend. Display types with no case fall back to INVALID_MINE or
     * INVALID_OTHER, which bindUnknownText shows as a placeholder.
     */
    public int resolveViewType(int position){
        MessageType type = MessageType.MESSAGE_TYPE_INVALID;
        Object object = this.items.get(position);

        if (object instanceof Integer){
            type = MessageType.MESSAGE_TYPE_TIME_TITLE;
        }
        else if (object instanceof ChatMessage){
            ChatMessage messageChat = (ChatMessage)object;

            // 发送角色
            boolean isSend = false;
            if (contactUser != null){
                isSend = (messageChat.getFromId() == contactUser.getPeerId());
            }

            // 消息状态
            if (messageChat.getStatus() == 7){
                type = MessageType.MESSAGE_RECALL;
            }
            else{
                // Display types 1, 2, 3, 1001, 1007, 1009, 1010, 1011, 134 and 40961 to 40964 each
                // pick a MINE or OTHER variant. 1005, 1006, 1008, 1012 and 1013 use one layout for
                // both sides.
                switch (messageChat.getDisplayType()){
                    case 1:
                        // isGIfEmo is set when a row is added, prepended or replaced through
                        // updateItemState. A message that reached items any other way keeps
                        // whatever flag it carried.
                        if (messageChat.isGIfEmo()){
                            type = (isSend) ? MessageType.MESSAGE_TYPE_MINE_GIF : MessageType.MESSAGE_TYPE_OTHER_GIF;
                        }
                        else{
                            type = (isSend) ? MessageType.MESSAGE_TYPE_MINE_TEXT : MessageType.MESSAGE_TYPE_OTHER_TEXT;
                        }
                        break;

                    case 3:
                        type = (isSend) ? MessageType.MESSAGE_TYPE_MINE_AUDIO : MessageType.MESSAGE_TYPE_OTHER_AUDIO;
                        break;

                    case 2:
                        // A display type 2 row is cast to ImageMessage. A URL that
                        // StringUtils.isGifUrl accepts picks the GIF image layout instead of the
                        // still image layout.
                        String imgUrl = ((ImageMessage)messageChat).getUrl();
                        type = (StringUtils.isGifUrl(imgUrl)) ? (isSend) ? MessageType.MESSAGE_TYPE_MINE_GIF_IMAGE : MessageType
                                .MESSAGE_TYPE_OTHER_GIF_IMAGE :

                                (isSend) ? MessageType.MESSAGE_TYPE_MINE_IMAGE : MessageType.MESSAGE_TYPE_OTHER_IMAGE;
                        break;

                    case 1007:
                        type = (isSend) ? MessageType.MESSAGE_TYPE_MINE_AT : MessageType.MESSAGE_TYPE_OTHER_AT;
                        break;

                    case 1011:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_VIDEO : MessageType.MESSAGE_TYPE_OTHER_VIDEO;
                        break;

                    case 1001:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_FRIEND : MessageType.MESSAGE_TYPE_OTHER_FRIEND;
                        break;

                    case 1008:
                        type = MessageType.MESSAGE_TYPE_GROUP_INVITE;
                        break;

                    case 1006:
                        type = MessageType.MESSAGE_TYPE_TIP;
                        break;

                    case 1005:
                        type = MessageType.MESSAGE_TYPE_NOT_FRIEND;
                        break;

                    // Display type 4 keeps MESSAGE_TYPE_INVALID. addMessages and prependMessages
                    // spread such records before they become rows.
                    case 4:
                        break;

                    case 134:
                        Debugger.d("asafasa", "asafasa：isMine；" + isSend);
                        type = isSend ? MessageType.MESSAGE_TYPE_REMIND_MIME : MessageType.MESSAGE_TYPE_REMIND_OTHER;
                        break;

                    case 1009:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_NOTICE : MessageType.MESSAGE_TYPE_OTHER_NOTICE;
                        break;

                    case 1010:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_ANNEX : MessageType.MESSAGE_TYPE_OTHER_ANNEX;
                        break;

                    case 40961:
                        type = (isSend) ? MessageType.MESSAGE_TYPE_MINE_SHARE_COURSE : MessageType
                                .MESSAGE_TYPE_OTHER_SHARE_COURSE;
                        break;

                    case 40962:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_SHARE_GOODS : MessageType
                                .MESSAGE_TYPE_OTHER_SHARE_GOODS;
                        break;

                    case 40963:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_SHARE_OTHER : MessageType
                                .MESSAGE_TYPE_OTHER_SHARE_OTHER;
                        break;

                    case 40964:
                        type = isSend ? MessageType.MESSAGE_TYPE_MINE_SHARE_CARD : MessageType.MESSAGE_TYPE_OTHER_SHARE_CARD;
                        break;

                    case 1013:
                        type = MessageType.MESSAGE_TYPE_APPLY_JOIN_GROUP;
                        break;

                    case 1012:
                        type = MessageType.MESSAGE_TYPE_VERIFY_MEMBER;
                        break;

                    default:
                        type = isSend ? MessageType.MESSAGE_TYPE_INVALID_MINE : MessageType.MESSAGE_TYPE_INVALID_OTHER;
                        break;
                }
            }
        }
        // The ordinal is the value createItemViewHolder and bindViewHolder index into
        // MessageType.values().
        return type.ordinal();
    }

    /**
     * A bounds-checked accessor that returns null for a negative or too-large position instead of
     * throwing.
     */
    public Object getItemAt(int position){
        return (position < getMessageCount() && position >= 0) ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        // The position is used as the id, so an item's id changes whenever rows are inserted above
        // it, as prependMessages does.
        return position;
    }

    /**
     * Used for both the MINE and OTHER friend layouts, and the row is cast to TextMessage2. The
     * new-message tip is visible only on the row whose msgId equals syncMessage.minMsgId.
     */
    private View bindFriendTip(final int position, FriendTipRenderView view){
        Object msgObj = items.get(position);
        TextMessage2 textMessage = (TextMessage2)msgObj;
        view.setMessage(textMessage.getContent());
        view.setNewMsgVisiable((syncMessage != null && textMessage.getMsgId() == syncMessage.minMsgId) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Display type 1005 rows are cast to NotFriendTipMessage, and only their content text is set.
     */
    private View bindNotFriendTip(final int position, FriendTipRenderView view){
        Object msgObj = items.get(position);
        view.setMessage(((NotFriendTipMessage)msgObj).getContent());
        return view;
    }

    /**
     * Display type 1006 rows are cast to GroupManagerChangeMessage. Shows their content together
     * with the new-message tip.
     */
    private View bindManagerChange(int position, FriendTipRenderView view){
        Object msgObj = items.get(position);
        GroupManagerChangeMessage messageChat = (GroupManagerChangeMessage)msgObj;
        view.setMessage(messageChat.getContent());
        view.setNewMsgVisiable((syncMessage != null && messageChat.getMsgId() == syncMessage.minMsgId) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The Integer stored in the header row is passed to TimeRenderView unchanged, and the view
     * does the formatting.
     */
    private View bindTime(int position, TimeRenderView view){
        Object model = items.get(position);
        view.setTime((Integer)model);
        return view;
    }

    /**
     * Wires the retry, preview, long-click and resend handlers, then binds the message with the
     * sender's contact record and the sync marker.
     */
    private View bindImage(final int position, ImageRenderView view, final boolean isSelf){
        final ImageMessage messageChat = (ImageMessage)this.items.get(position);
        // IMContactManager supplies the sender's contact record, which is passed to bindMessage
        // for every session type.
        final ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());

        ImageView messageImage = view.getMessageImage();
        int messageId = messageChat.getMsgId();

        view.setBtnImageListener(new ImageRenderView.ImageActionListener()
        {
            @Override
            public void onRetry(){
                // 检查SD卡是否有效
                if (FileUtils2.isSdcardAvailable()){
                    // Retry runs only when FileUtils2 reports a usable SD card; otherwise a toast
                    // is shown. It sets status 1, asks IMMessageManager to resend, and stores the
                    // status through updateMessageState, which redraws this position.
                    messageChat.setStatus(1);
                    IMMessageManager.getInstance().resendMessage(messageChat);
                    MessageAdapter.this.updateMessageState(position, messageChat);
                }
                else{
                    ToastUtils.makeText(activity,
                            activity.getString(R.string.common_check_sdcard_is_available), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPreview(){
                // The message goes into the Bundle as a Serializable under CUR_MESSAGE. The enter
                // animation is applied right after startActivity.
                Intent intent = new Intent(activity, PreviewMessageImagesActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("CUR_MESSAGE", messageChat);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
            }
        });

        // The bubble layout, not the tapped image, is handed to the listener on long click and on
        // resend.
        final View layout = view.getMessageLayout();
        messageImage.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 2, isSelf, layout);
                return true;
            }
        });
        // The failed indicator forwards to onResendClick with code 2 and leaves the actual resend
        // to the listener, unlike onRetry, which resends directly.
        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 2, isSelf, layout);
            }
        });

        // Session type 2 passes the GroupManager member found for (toId, fromId); any other
        // session type passes null. The other bind methods that switch on session type follow the
        // same pattern.
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Sets a preview tap only; no long-click or resend handler is set here, unlike bindImage.
     */
    private View bindGifImage(final int position, GifImageRenderView view){
        final ImageMessage messageChat = (ImageMessage)this.items.get(position);
        ContactEntity user = IMContactManager.getInstance().getUser(messageChat.getFromId());

        view.getMessageContent().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(activity, PreviewMessageImagesActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("CUR_MESSAGE", messageChat);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
            }
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), user, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, user, activity, this.syncMessage);
        }
        return view;
    }

    private View bindAudio(final int position, AudioRenderView view, final boolean isMine){
        final AudioMessage messageChat = (AudioMessage)this.items.get(position);
        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());

        String audioPath = messageChat.getAudioPath();
        final View layout = view.getMessageLayout();
        // The long-click menu is wired only when the audio has a non-empty local path. The resend
        // handler below is wired either way.
        if (!TextUtils.isEmpty(audioPath)){
            layout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v){
                    listener.onMessageLongClick(messageChat, 3, isMine, layout);
                    return true;
                }
            });
        }
        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 3, isMine, layout);
            }
        });
        view.setBtnImageListener(new AudioRenderView.AudioPlayListener()
        {
            @Override
            public void onPlay(ChatMessage message){
                // Playing sets read status 2 on the adapter's copy and saves the message the view
                // passes back, which then redraws this position. onStop does nothing.
                messageChat.setReadStatus(2);
                MessageAdapter.this.updateMessageState(position, message);
            }

            @Override
            public void onStop(){}
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Text rows are cast to TextMessage3. A double tap opens PreviewTextActivity with the content
     * and msgType, while a single tap does nothing.
     */
    private View bindText(final int position, TextRenderView view, final boolean isSelf){
        final TextMessage3 messageChat = (TextMessage3)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final TextView content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 1, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 1, isSelf, content);
                return true;
            }
        });

        // Captured at bind time, so the preview shows the content as it was when the row was last
        // bound.
        final String text = messageChat.getContent();
        content.setOnTouchListener(new DoubleTapListener()
        {
            @Override
            public void onDoubleTap(View v){
                Intent intent = new Intent(activity, PreviewTextActivity.class);
                intent.putExtra("content", text);
                intent.putExtra("type", messageChat.getMsgType());
                activity.startActivity(intent);
            }

            @Override
            public void onClick(View v){}
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                // Group messages of msgType 114 call onMessageRead only once. Setting status 6
                // stops later rebinds from reaching the listener again.
                if (messageChat.getMsgType() == 114){
                    if (messageChat.getStatus() != 6){
                        messageChat.setStatus(6);
                        listener.onMessageRead(messageChat.getMsgId(), messageChat.getSessionKey());
                    }
                }
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Share rows of display type 40961. A tap goes to onShareClick, and code 40961 is sent with
     * the long-click and resend events.
     */
    private View bindCourseShare(final int position, CourseShareRenderView view, final boolean isSelf){
        final ShareMessage messageChat = (ShareMessage)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final RelativeLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 40961, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 40961, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (listener != null){
                    listener.onShareClick(messageChat);
                }
            }
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Rows are cast to AtMessage and bound like text rows. Afterwards the row may update its own
     * status.
     */
    private View bindAtText(final int position, TextRenderView view, final boolean isSelf){
        final AtMessage messageChat = (AtMessage)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final TextView content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 1007, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 1007, isSelf, content);
                return true;
            }
        });

        final String text = messageChat.getContent();
        content.setOnTouchListener(new DoubleTapListener()
        {
            @Override
            public void onDoubleTap(View v){
                Intent intent = new Intent(activity, PreviewTextActivity.class);
                intent.putExtra("content", text);
                intent.putExtra("type", messageChat.getMsgType());
                activity.startActivity(intent);
            }

            @Override
            public void onClick(View v){}
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }

        // 未读且@了当前用户时标记为已读
        if (messageChat.getStatus() == 3){
            // Compares each listed member id with the logged-in peer id. On the first match it
            // sets status 6, posts an AT_MESSAGE_UPDATE event through IMMessageManager and calls
            // onDataChanged. Since the status is then no longer 3, later rebinds skip this block.
            // A null or empty member list leaves the status unchanged.
            if (messageChat.atMessageContent.members != null && !messageChat.atMessageContent.members.isEmpty()){
                for (AtMessageMember member : messageChat.atMessageContent.members){
                    if (member.id == IMLoginManager.getInstance().getPeerId()){
                        messageChat.setStatus(6);
                        IMMessageManager.getInstance().postEvent(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction
                                .AT_MESSAGE_UPDATE, messageChat));
                        listener.onDataChanged();
                        break;
                    }
                }
            }
        }
        return view;
    }

    /**
     * GIF emoji rows are display type 1 with isGIfEmo set and are cast to TextMessage3. Resend and
     * long-click send code 5.
     */
    private View bindEmoji(final int position, EmojiRenderView view, final boolean isSelf){
        final TextMessage3 model = (TextMessage3)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(model.getFromId());
        final ImageView content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(model, 5, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(model, 5, isSelf, content);
                return true;
            }
        });
        switch (model.getSessionType()){
            case 2:
                long toId = model.getToId();
                long userId = model.getFromId();
                view.bindMessage(model, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(model, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Annex rows are cast to TextMessage. A tap turns mAnnexEntity into an AfficheAccessory and
     * opens DownloadAttachmentActivity with it under FIlE_DETAIL.
     */
    private View bindAnnex(final int position, AnnexRenderView view, final boolean isSelf){
        final TextMessage model = (TextMessage)this.items.get(position);
        ContactEntity contactEntity = IMContactManager.getInstance().getUser(model.getFromId());
        final RelativeLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(model, 1010, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(model, 1010, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                // The entity is read at tap time, and a null entity makes the tap do nothing. The
                // file extension comes from fileUrl through StringUtils.getFileExtension.
                AnnexEntity annexEntity = model.mAnnexEntity;
                if (annexEntity != null){
                    AfficheAccessory accessory = new AfficheAccessory(annexEntity.data.uuid, annexEntity.name, annexEntity
                            .size, annexEntity.fileUrl, StringUtils.getFileExtension(annexEntity.fileUrl));
                    Intent intent = new Intent(activity, DownloadAttachmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("FIlE_DETAIL", accessory);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        switch (model.getSessionType()){
            case 2:
                long toId = model.getToId();
                long userId = model.getFromId();
                view.bindMessage(model, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(model, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Notice rows are cast to NoticeMessage. A tap opens AfficheDetailActivity with the notice
     * uuid under NOTICE_DETAIL_ID.
     */
    private View bindNotice(final int position, NoticeRenderView view, final boolean isSelf){
        final NoticeMessage model = (NoticeMessage)this.items.get(position);
        ContactEntity contactEntity = IMContactManager.getInstance().getUser(model.getFromId());

        final RelativeLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(model, 1009, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(model, 1009, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(activity, AfficheDetailActivity.class);
                Bundle bundle = new Bundle();
                // noticeEntity is read when the row is tapped, not when it is bound.
                bundle.putString("NOTICE_DETAIL_ID", model.noticeEntity.uuid);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        switch (model.getSessionType()){
            case 2:
                long toId = model.getToId();
                long userId = model.getFromId();
                view.bindMessage(model, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(model, null, contactEntity, activity, this.syncMessage);
        }
        return view;
    }

    /**
     * Resolves the view type again and dispatches to one bind method per MessageType. The holder
     * cast in each case must match the class createItemViewHolder built for that type.
     */
    public void bindViewHolder(int position, ViewHolder holder){
        int viewType = getItemViewType(position);
        MessageType type = MessageType.values()[viewType];
        Object item = items.get(position);
        switch (type){
            // 未知消息
            case MESSAGE_TYPE_INVALID_OTHER:
            case MESSAGE_TYPE_INVALID_MINE:
                bindUnknownText(position, ((TextViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_TIME_TITLE:
                bindTime(position, ((TimeViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_MINE_TEXT:
                bindText(position, ((TextViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_TEXT:
                bindText(position, ((TextViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_IMAGE:
                bindImage(position, ((ImageViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_IMAGE:
                bindImage(position, ((ImageViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_GIF:
                bindEmoji(position, ((EmojiViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_GIF:
                bindEmoji(position, ((EmojiViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_FRIEND:
                bindFriendTip(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_RECALL:
                bindRecalled(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_OTHER_FRIEND:
                bindFriendTip(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_NOT_FRIEND:
                bindNotFriendTip(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_TIP:
                bindManagerChange(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_GROUP_INVITE:
                bindGroupInvite(position, ((FriendTipViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_MINE_AT:
                bindAtText(position, ((TextViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_AT:
                bindAtText(position, ((TextViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_SHARE_COURSE:
                bindCourseShare(position, ((CourseShareViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_SHARE_COURSE:
                bindCourseShare(position, ((CourseShareViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_NOTICE:
                bindNotice(position, ((NoticeViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_NOTICE:
                bindNotice(position, ((NoticeViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_ANNEX:
                bindAnnex(position, ((AnnexViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_ANNEX:
                bindAnnex(position, ((AnnexViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_SHARE_GOODS:
                bindGoodsShare(position, ((GoodsShareViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_SHARE_GOODS:
                bindGoodsShare(position, ((GoodsShareViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_SHARE_OTHER:
                bindOtherShare(position, ((OtherShareViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_SHARE_OTHER:
                bindOtherShare(position, ((OtherShareViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_SHARE_CARD:
                bindCardShare(position, ((CardShareViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_SHARE_CARD:
                bindCardShare(position, ((CardShareViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_VERIFY_MEMBER:
                bindVerifyMember(position, ((VerifyMemberViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_APPLY_JOIN_GROUP:
                bindApplyJoin(position, ((VerifyMemberViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_MINE_AUDIO:
                bindAudio(position, ((AudioViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_AUDIO:
                bindAudio(position, ((AudioViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_MINE_GIF_IMAGE:
                bindGifImage(position, ((GifImageViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_OTHER_GIF_IMAGE:
                bindGifImage(position, ((GifImageViewHolder)holder).view);
                break;

            case MESSAGE_TYPE_MINE_VIDEO:
                bindVideo(position, ((VideoViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_OTHER_VIDEO:
                bindVideo(position, ((VideoViewHolder)holder).view, false);
                break;

            case MESSAGE_TYPE_REMIND_MIME:
                bindRemind(position, ((RemindViewHolder)holder).view, true);
                break;

            case MESSAGE_TYPE_REMIND_OTHER:
                bindRemind(position, ((RemindViewHolder)holder).view, false);
                break;

            default:
                break;
        }

        // Runs after every bind, so each rebind of the syncMessage.minMsgId row fires
        // onNewMessageVisible again.
        if (items.get(position) instanceof ChatMessage && listener != null){
            ChatMessage chatMsg = (ChatMessage)this.items.get(position);
            if (chatMsg != null && syncMessage != null && syncMessage.minMsgId == chatMsg.getMsgId()){
                listener.onNewMessageVisible();
            }
        }
    }

    /**
     * Builds the recall notice. The subject is "你" when the logged-in user sent the message,
     * otherwise the sender's name, and the fixed recall text follows.
     */
    private void bindRecalled(int position, FriendTipRenderView view){
        ChatMessage messageChat = (ChatMessage)items.get(position);
        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        StringBuffer sb = new StringBuffer();

        long loginId = IMLoginManager.getInstance().getPeerId();
        long fromId = messageChat.getFromId();
        if (loginId == fromId){
            sb.append("你");
        }
        else{
            if (2 == messageChat.getSessionType()){
                long toId = messageChat.getToId();
                // Session type 2 names the sender through the group member record for (toId,
                // fromId) together with the contact. Other session types use the contact's display
                // name only.
                sb.append(UserNameUtils.getGroupDisplayName(GroupManager.getInstance().getGroupMember(toId, fromId), contactEntity));
            }
            else{
                sb.append(UserNameUtils.getDisplayName(contactEntity));
            }
        }
        sb.append("撤回了一条消息");
        view.setMessage(sb.toString());
        view.setNewMsgVisiable((syncMessage != null && messageChat.getMsgId() == syncMessage.minMsgId) ? View.VISIBLE : View.GONE);
    }

    /**
     * Wired the same way as bindCourseShare, using code 40962.
     */
    private void bindGoodsShare(final int position, GoodsShareRenderView view, final boolean isSelf){
        final ShareMessage messageChat = (ShareMessage)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final RelativeLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 40962, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 40962, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (listener != null){
                    listener.onShareClick(messageChat);
                }
            }
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
    }

    /**
     * Wired the same way as bindCourseShare, using code 40963.
     */
    private void bindOtherShare(final int position, OtherShareRenderView view, final boolean isSelf){
        final ShareMessage messageChat = (ShareMessage)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final RelativeLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 40963, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 40963, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (listener != null){
                    listener.onShareClick(messageChat);
                }
            }
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
    }

    /**
     * Wired the same way as bindCourseShare, using code 40964; here the content view is a
     * LinearLayout.
     */
    private void bindCardShare(final int position, CardShareRenderView view, final boolean isSelf){
        final ShareMessage messageChat = (ShareMessage)items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final LinearLayout content = view.getMessageContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 40964, isSelf, content);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 40964, isSelf, content);
                return true;
            }
        });
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (listener != null){
                    listener.onShareClick(messageChat);
                }
            }
        });
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
        }
    }

    /**
     * Builds the text as inviter, fixed text, invitee, fixed text, and wires the verify button.
     * When messageEntity is null, nothing on the view is set.
     */
    private void bindVerifyMember(int position, VerifyMemberRenderView view){
        final VerifyMemberMessage messageChat = (VerifyMemberMessage)items.get(position);

        final VerifyMemberMessageEntity verifyMemberMessageEntity = messageChat.messageEntity;

        if (verifyMemberMessageEntity != null){
            // Names from the contact cache overwrite the entity's stored names only when
            // non-empty. The stored names stay as fallbacks, and later binds start from the
            // refreshed ones.
            String inviteeName = UserNameUtils.getDisplayName(
                    IMContactManager.getInstance().getCachedUser(verifyMemberMessageEntity.inviteeId));
            if (!TextUtils.isEmpty(inviteeName)){
                verifyMemberMessageEntity.inviteeName = inviteeName;
            }

            String inviterName = UserNameUtils.getDisplayName(
                    IMContactManager.getInstance().getCachedUser(verifyMemberMessageEntity.inviterId));
            if (!TextUtils.isEmpty(inviterName)){
                verifyMemberMessageEntity.inviterName = inviterName;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(verifyMemberMessageEntity.inviterName)
                    .append(StringUtils.getString(R.string.group_info_invite_trill))
                    .append(verifyMemberMessageEntity.inviteeName)
                    .append(StringUtils.getString(R.string.group_info_apply_for_group_chats));
            view.setMessageContent(sb.toString());

            view.setOnVerifyClick(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    if (listener != null){
                        listener.onVerifyClick(messageChat);
                    }
                }
            });
            // Status 1, set by updateVerifyStatus, reaches the view here.
            view.setVerifyStatus(verifyMemberMessageEntity.status);
            view.setNewMsgTipEnableVisiable((syncMessage != null && messageChat.getMsgId() == syncMessage.minMsgId) ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the applicant's userName followed by fixed text. The message is passed to
     * setOnApplyJoinGroup together with the click listener.
     */
    private void bindApplyJoin(int position, VerifyMemberRenderView view){
        final ApplyJoinGroupMessage messageChat = (ApplyJoinGroupMessage)items.get(position);

        final JoinGroupApply verifyMemberMessageEntity = messageChat.messageEntity;

        if (verifyMemberMessageEntity != null){
            StringBuilder sb = new StringBuilder();
            sb.append(verifyMemberMessageEntity.userName)
                    .append(StringUtils.getString(R.string.group_info_apply_for_group_chats));
            view.setMessageContent(sb.toString());

            view.setOnApplyJoinGroup(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    // Forwards the clicked view's tag, not the captured messageChat, and only when
                    // that tag is an ApplyJoinGroupMessage.
                    if (listener != null && v.getTag() != null && v.getTag() instanceof ApplyJoinGroupMessage){
                        listener.onApplyJoinClick((ApplyJoinGroupMessage)v.getTag());
                    }
                }
            }, messageChat);
            view.setVerifyStatus(verifyMemberMessageEntity.status);
            view.setNewMsgTipEnableVisiable((syncMessage != null && messageChat.getMsgId() == syncMessage.minMsgId) ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both the play icon and the content view open the long-click menu, and each reports the
     * content view. The play callback opens MediaPlayerActivity through openVideo.
     */
    private void bindVideo(final int position, VideoRenderView view, final boolean isMine){
        final VideoMessage messageChat = (VideoMessage)this.items.get(position);
        ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());

        final View layout = view.getMessageContent();
        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 1011, isMine, layout);
            }
        });
        view.getIvPaly().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 1011, isMine, layout);
                return true;
            }
        });
        view.getMessageContent().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v){
                listener.onMessageLongClick(messageChat, 1011, isMine, layout);
                return true;
            }
        });
        view.setListener(new VideoRenderView.OnPlayClickListener()
        {
            @Override
            public void onPlayClick(){
                openVideo(messageChat);
            }
        });
        // Copies the adapter's current scroll flag into this view on every bind.
        view.setScrollFling(scrollFling);
        switch (messageChat.getSessionType()){
            case 2:
                long toId = messageChat.getToId();
                long userId = messageChat.getFromId();
                view.bindMessage(messageChat, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, this.syncMessage);
                break;

            default:
                view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
                break;
        }
    }

    /**
     * Remind rows use resend code 134. The long-click menu is wired only in session type 1, and no
     * group member is passed whatever the session type.
     */
    private void bindRemind(final int position, RemindRenderView view, final boolean isSelf){
        final RemindMessage messageChat = (RemindMessage)this.items.get(position);

        final ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageChat.getFromId());
        final View layout = view.getRlContent();

        view.getMessageFailed().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                listener.onResendClick(messageChat, 134, isSelf, layout);
            }
        });
        switch (messageChat.getSessionType()){
            case 1:
                view.getRlContent().setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v){
                        listener.onMessageLongClick(messageChat, 134, isSelf, layout);
                        return true;
                    }
                });
                break;
        }
        view.bindMessage(messageChat, null, contactEntity, activity, this.syncMessage);
    }

    /**
     * Writes a fixed upgrade notice into the message content before binding, so the model itself
     * changes, not only the view.
     */
    private void bindUnknownText(int position, final TextRenderView view){
        ChatMessage model = (ChatMessage)this.items.get(position);

        ContactEntity contactEntity = IMContactManager.getInstance().getUser(model.getFromId());
        model.setContent("[未知消息，请升级版本后查看]");
        switch (model.getSessionType()){
            case 2:
                long toId = model.getToId();
                long userId = model.getFromId();
                view.bindMessage(model, GroupManager.getInstance().getGroupMember(toId, userId), contactEntity, activity, syncMessage);
                break;

            default:
                view.bindMessage(model, null, contactEntity, activity, syncMessage);
        }
    }

    /**
     * Builds the invite sentence from GroupInvite, refreshing inviter and member names from the
     * contact cache. When inviteMessage is null, the raw content is shown if it is non-empty.
     */
    private void bindGroupInvite(int position, FriendTipRenderView view){
        InviteMessage message = (InviteMessage)items.get(position);
        long loginUserID = IMLoginManager.getInstance().getPeerId();
        GroupInvite inviteMessage = message.inviteMessage;

        String title = "";
        if (inviteMessage != null){
            StringBuilder sb = new StringBuilder(title);
            long inviteUserID = inviteMessage.userId;
            String inviteName = UserNameUtils.getDisplayName(IMContactManager.getInstance().getCachedUser(inviteUserID));
            if (!TextUtils.isEmpty(inviteName)){
                inviteMessage.userName = inviteName;
            }

            // When the logged-in user is the inviter, all member names are joined with 、 and the
            // trailing separator is removed. Example: members B and C give the you-invite text,
            // then B、C, then the join text.
            if (inviteUserID == loginUserID){
                sb.append(StringUtils.getString(R.string.group_info_you_invite));
                if (inviteMessage.inviteMembers != null){
                    for (InviteMember member : inviteMessage.inviteMembers){
                        String displayName = UserNameUtils.getDisplayName(IMContactManager.getInstance().getCachedUser(member.userId));
                        if (!TextUtils.isEmpty(displayName)){
                            member.userName = displayName;
                        }
                        sb.append(member.userName).append("、");
                    }
                }
                if (sb.lastIndexOf("、") == sb.length() - 1){
                    sb.delete(sb.length() - 1, sb.length());
                }
                sb.append(StringUtils.getString(R.string.group_of_add_chat));
            }
            else{
                boolean isSelf = false;
                // userName may already be the cached display name set just above.
                sb.append(inviteMessage.userName + StringUtils.getString(R.string.group_info_invite_trill));
                if (inviteMessage.inviteMembers != null){
                    for (InviteMember member : inviteMessage.inviteMembers){
                        String displayName = UserNameUtils.getDisplayName(IMContactManager.getInstance().getCachedUser(member.userId));
                        if (!TextUtils.isEmpty(displayName)){
                            member.userName = displayName;
                        }
                        sb.append(member.userName).append("、");
                        // On reaching the logged-in user the loop stops. The block below then cuts
                        // everything after the inviter prefix and writes the you string, so
                        // members listed before the user are dropped too. Example: B, me, C gives
                        // the inviter prefix, then you, then the join text.
                        if (member.userId == loginUserID){
                            isSelf = true;
                            break;
                        }
                    }
                }
                if (isSelf){
                    // The cut point is the length of the same prefix appended above, because
                    // userName was refreshed before either use.
                    sb.delete((inviteMessage.userName + StringUtils.getString(R.string.group_info_invite_trill)).length(), sb.length());
                    sb.append(StringUtils.getString(R.string.common_you));
                }
                else if (sb.lastIndexOf("、") == sb.length() - 1){
                    sb.delete(sb.length() - 1, sb.length());
                }
                sb.append(StringUtils.getString(R.string.group_of_add_chat));
            }
            title = sb.toString();
            view.setMessage(title);
        }
        else if (!TextUtils.isEmpty(message.getContent())){
            view.setMessage(message.getContent());
        }
        // The tip visibility is set for every invite row, including one where no text was set.
        view.setNewMsgVisiable((syncMessage != null && message.getMsgId() == syncMessage.minMsgId) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each holder wraps one typed render view, so bind methods reach its getters directly.
     * bindViewHolder picks the holder class to cast to from the MessageType.
     */
    private class TextViewHolder
            extends ViewHolder
    {
        private TextViewHolder(TextRenderView view)
        {
            super(view);
            this.view = view;
        }

        private TextRenderView view;
    }

    private class TimeViewHolder
            extends ViewHolder
    {
        private TimeViewHolder(TimeRenderView view)
        {
            super(view);
            this.view = view;
        }

        private TimeRenderView view;
    }

    private class AudioViewHolder
            extends ViewHolder
    {
        private AudioViewHolder(AudioRenderView view)
        {
            super(view);
            this.view = view;
        }

        private AudioRenderView view;
    }

    private class GifImageViewHolder
            extends ViewHolder
    {
        private GifImageViewHolder(GifImageRenderView view)
        {
            super(view);
            this.view = view;
        }

        private GifImageRenderView view;
    }

    private class ImageViewHolder
            extends ViewHolder
    {
        private ImageViewHolder(ImageRenderView view)
        {
            super(view);
            this.view = view;
        }

        private ImageRenderView view;
    }

    private class EmojiViewHolder
            extends ViewHolder
    {
        private EmojiViewHolder(EmojiRenderView view)
        {
            super(view);
            this.view = view;
        }

        private EmojiRenderView view;
    }

    private class FriendTipViewHolder
            extends ViewHolder
    {
        private FriendTipViewHolder(FriendTipRenderView view)
        {
            super(view);
            this.view = view;
        }

        private FriendTipRenderView view;
    }

    private class CourseShareViewHolder
            extends ViewHolder
    {
        private CourseShareViewHolder(CourseShareRenderView view)
        {
            super(view);
            this.view = view;
        }

        private CourseShareRenderView view;
    }

    private class NoticeViewHolder
            extends ViewHolder
    {
        private NoticeViewHolder(NoticeRenderView view)
        {
            super(view);
            this.view = view;
        }

        private NoticeRenderView view;
    }

    private class AnnexViewHolder
            extends ViewHolder
    {
        private AnnexViewHolder(AnnexRenderView view)
        {
            super(view);
            this.view = view;
        }

        private AnnexRenderView view;
    }

    private class GoodsShareViewHolder
            extends ViewHolder
    {
        private GoodsShareViewHolder(GoodsShareRenderView view)
        {
            super(view);
            this.view = view;
        }

        private GoodsShareRenderView view;
    }

    private class OtherShareViewHolder
            extends ViewHolder
    {
        private OtherShareViewHolder(OtherShareRenderView view)
        {
            super(view);
            this.view = view;
        }

        private OtherShareRenderView view;
    }

    private class CardShareViewHolder
            extends ViewHolder
    {
        private CardShareViewHolder(CardShareRenderView view)
        {
            super(view);
            this.view = view;
        }

        private CardShareRenderView view;
    }

    private class VerifyMemberViewHolder
            extends ViewHolder
    {
        private VerifyMemberViewHolder(VerifyMemberRenderView view)
        {
            super(view);
            this.view = view;
        }

        private VerifyMemberRenderView view;
    }

    private class VideoViewHolder
            extends ViewHolder
    {
        private VideoViewHolder(VideoRenderView view)
        {
            super(view);
            this.view = view;
        }

        private VideoRenderView view;
    }

    private class RemindViewHolder
            extends ViewHolder
    {
        private RemindViewHolder(RemindRenderView view)
        {
            super(view);
            this.view = view;
        }

        private RemindRenderView view;
    }

    /**
     * Orders messages by created time, then by msgId on ties; prependMessages sorts history with
     * it. Example: two messages both created at 100 with msgIds 7 and 3 compare as 7 - 3 = 4, so
     * msgId 3 comes first.
     */
    public static class MessageCreatedComparator
            implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2){
            // A raw Comparator, so any element that is not a ChatMessage throws
            // ClassCastException.
            ChatMessage m1 = (ChatMessage)o1;
            ChatMessage m2 = (ChatMessage)o2;
            return compareMessages(m1, m2);
        }

        public int compareMessages(ChatMessage m1, ChatMessage m2){
            if (m1.getCreated() == m2.getCreated()){
                return m1.getMsgId() - m2.getMsgId();
            }
            else{
                return m1.getCreated() - m2.getCreated();
            }
        }
    }
}
