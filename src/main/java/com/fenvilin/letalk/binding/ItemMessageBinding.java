/*
 * Binds one chat message row. A ChatMessage arrives through setMessage, or through setVariable
 * with id 2, and executeBindings fills the session text, the formatted creation time, the message
 * text and the avatar. Setting a message marks bit 0x1 and invalidateAll marks bit 0x2; either one
 * makes executeBindings read the sender id, creation time and session key. Those values are then
 * pushed to the views through ChatTextRenderer, DateHelper and AvatarLoader.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.ui.adapter.AvatarLoader;
import com.fenvilin.letalk.utils.ChatTextRenderer;
import com.fenvilin.letalk.utils.DateHelper;

public class ItemMessageBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout llNameTime;
    private final RelativeLayout rootLayout;
    private final TextView firstText;
    private final TextView secondText;
    private final TextView thirdText;
    public final SimpleDraweeView avatarView;
    private ChatMessage message;
    /**
     * Is -1 until the constructor's invalidateAll sets it to 0x2; 0x1 means a new message and 0x2
     * a full invalidation.
     */
    private long mDirtyFlags = -1;

    public ItemMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0, the avatar and three texts at 1 to 4 found by their layout
        // tags, and ll_name_time at 5 from the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.llNameTime = (LinearLayout) bindings[5];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstText = (TextView) bindings[2];
        this.firstText.setTag(null);
        this.secondText = (TextView) bindings[3];
        this.secondText.setTag(null);
        this.thirdText = (TextView) bindings[4];
        this.thirdText.setTag(null);
        this.avatarView = (SimpleDraweeView) bindings[1];
        this.avatarView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 2 is the variable id for the message; any other id returns false and leaves the
            // binding unchanged.
            case 2:
                setMessage((ChatMessage) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setMessage(ChatMessage Message) {
        // The field is written before the flag is set, so the pass that the flag triggers reads
        // the new message.
        this.message = Message;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 2, the same id that setVariable accepts, then schedules a
        // rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String messageSessionKey = null;
        // These defaults stay when the message is null: time 0, sender id 0 and a null session
        // key; the time is still formatted from 0.
        int messageCreated = 0;
        long messageFromId = 0;
        String createdText = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatMessage message = this.message;
        // Either dirty bit refreshes every view. For example, flags 0x2 give 0x2 & 0x3 = 2, which
        // is non-zero, so all four views are rebound.
        if ((dirtyFlags & 0x3L) != 0) {
            if (message != null) {
                messageFromId = message.getFromId();
                messageCreated = message.getCreated();
                messageSessionKey = message.getSessionKey();
            }
            createdText = DateHelper.formatMessageTime(messageCreated);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The renderers receive the message object itself, which may be null.
            ChatTextRenderer.setSessionText(this.firstText, message);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondText, createdText);
            ChatTextRenderer.setMessageText(this.thirdText, message);
            // The session key and sender id are passed along with 50 to pick and load the avatar.
            AvatarLoader.loadAvatar(this.avatarView, messageSessionKey, messageFromId, 50);
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // ll_name_time is the only view found by id; the other views are reached through their
        // layout tags.
        sViewsWithIds.put(R.id.ll_name_time, 5);
    }

    public static ItemMessageBinding bind(View view, DataBindingComponent component) {
        if (!"layout/item_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMessageBinding(component, view);
    }
}
