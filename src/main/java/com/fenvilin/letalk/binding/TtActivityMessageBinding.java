/*
 * Maps the message screen layout's 27 slots to view fields. These include a
 * KPSwitchRootLinearLayout root, an input bar that holds the included v_com_toolbar, the message
 * list with unread and tip texts, the text input with voice, emoji, add-photo and send controls,
 * and a bottom panel with an emoji grid and camera, photo and video buttons. Slot 4 becomes a
 * nested ToolbarBinding. invalidateAll and hasPendingBindings also consult that nested binding.
 * executeBindings clears dirtyFlags and then executes the nested binding's pending work. A change
 * on local field 0 sets bit 1.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.BaoBaoEmoGridView;
import com.fenvilin.letalk.ui.widget.CustomEditView;
import com.fenvilin.letalk.ui.widget.pull.PullDownRefreshRecycle;
import com.fenvilin.libs.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.fenvilin.libs.kpswitch.widget.KPSwitchRootLinearLayout;

public class TtActivityMessageBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;


    public final LinearLayout addOthersPanel;


    public final FrameLayout bottomPanelFrame;
    private final FrameLayout contentFrame;

    private final RelativeLayout inputBarLayout;

    public final LinearLayout emoLayout;


    public final KPSwitchRootLinearLayout switchRoot;

    public final BaoBaoEmoGridView emoGridView;


    private long dirtyFlags = -1;

    public final PullDownRefreshRecycle messageList;

    public final CustomEditView messageText;


    public final Button recordVoiceButton;


    public final LinearLayout rightButtonLayout;

    public final TextView sendMessageButton;

    public final ImageView showAddPhotoButton;

    public final ImageView showEmoButton;

    public final ImageView showKeyboardButton;

    public final FrameLayout takeCameraButton;


    public final FrameLayout takePhotoButton;
    public final FrameLayout takeVideoButton;
    public final ToolbarBinding vComToolbar;

    static {
        // Slots 0 to 3 are not in the id list and come from the views' binding tags. Slot 4 is the
        // include, and slots 5 to 26 are the id'd views, so the count is 27.
        sIncludes = new ViewDataBinding.IncludedLayouts(27);

        // The include sits inside the view in slot 1 (inputBarLayout), and its binding is stored
        // in slot 4.
        sIncludes.setIncludes(1, new String[]{"v_com_toolbar"}, new int[]{4}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_unread_count, 5);
        sViewsWithIds.put(R.id.message_list, 6);
        sViewsWithIds.put(R.id.tt_new_msg_tip, 7);
        sViewsWithIds.put(R.id.tt_top_msg_tip, 8);
        sViewsWithIds.put(R.id.panel_container, 9);
        sViewsWithIds.put(R.id.voice_btn, 10);
        sViewsWithIds.put(R.id.show_keyboard_btn, 11);
        sViewsWithIds.put(R.id.message_text, 12);
        sViewsWithIds.put(R.id.record_voice_btn, 13);
        sViewsWithIds.put(R.id.tv_group_no_chat, 14);
        sViewsWithIds.put(R.id.right_btn_layout, 15);
        sViewsWithIds.put(R.id.show_emo_btn, 16);
        sViewsWithIds.put(R.id.show_add_photo_btn, 17);
        sViewsWithIds.put(R.id.send_message_btn, 18);
        sViewsWithIds.put(R.id.view_no_chat_bottom, 19);
        sViewsWithIds.put(com.fenvilin.letalk.R.id.panel_root, 20);
        sViewsWithIds.put(R.id.emo_layout, 21);
        sViewsWithIds.put(R.id.yaya_emo_gridview, 22);
        sViewsWithIds.put(R.id.add_others_panel, 23);
        sViewsWithIds.put(R.id.take_camera_btn, 24);
        sViewsWithIds.put(R.id.take_photo_btn, 25);
        sViewsWithIds.put(R.id.take_video_btn, 26);

    }

    public final TextView groupNoChatText;
    public final TextView newMsgTip;
    public final ImageView voiceButton;
    public final TextView topMsgTip;
    public final TextView unreadCountText;
    public final KPSwitchPanelLinearLayout panelRoot;

    public final View noChatBottomView;

    public final LinearLayout panelContainer;

    public TtActivityMessageBinding(DataBindingComponent component, View view) {
        // There is one observable local field, the nested vComToolbar, which onFieldChange handles
        // as id 0.
        super(component, view, 1);
        // 27 is the highest slot, 26, plus one. A new id would need both a larger size here and a
        // new slot above.
        Object[] bindings = mapBindings(component, view, 27, sIncludes, sViewsWithIds);
        this.addOthersPanel = (LinearLayout) bindings[23];
        this.emoLayout = (LinearLayout) bindings[21];
        // Slots 0 to 3 were found through binding tags. Each tag is cleared once mapping has
        // located its view.
        this.bottomPanelFrame = (FrameLayout) bindings[2];
        this.bottomPanelFrame.setTag(null);
        this.switchRoot = (KPSwitchRootLinearLayout) bindings[0];
        this.switchRoot.setTag(null);
        this.inputBarLayout = (RelativeLayout) bindings[1];
        this.inputBarLayout.setTag(null);
        this.contentFrame = (FrameLayout) bindings[3];
        this.contentFrame.setTag(null);
        this.messageList = (PullDownRefreshRecycle) bindings[6];
        this.messageText = (CustomEditView) bindings[12];
        this.panelContainer = (LinearLayout) bindings[9];
        this.panelRoot = (KPSwitchPanelLinearLayout) bindings[20];
        this.recordVoiceButton = (Button) bindings[13];
        this.rightButtonLayout = (LinearLayout) bindings[15];
        this.sendMessageButton = (TextView) bindings[18];
        this.showAddPhotoButton = (ImageView) bindings[17];
        this.showEmoButton = (ImageView) bindings[16];
        this.showKeyboardButton = (ImageView) bindings[11];
        this.takeCameraButton = (FrameLayout) bindings[24];
        this.takePhotoButton = (FrameLayout) bindings[25];
        this.takeVideoButton = (FrameLayout) bindings[26];
        // Slot 4 holds the ToolbarBinding created for the include, not a View.
        this.vComToolbar = (ToolbarBinding) bindings[4];
        this.newMsgTip = (TextView) bindings[7];
        this.topMsgTip = (TextView) bindings[8];
        this.groupNoChatText = (TextView) bindings[14];
        this.unreadCountText = (TextView) bindings[5];
        this.noChatBottomView = (View) bindings[19];
        this.voiceButton = (ImageView) bindings[10];
        this.emoGridView = (BaoBaoEmoGridView) bindings[22];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is this binding's own invalidation bit, and bit 1 comes from
            // onChangeVComToolbar.
            this.dirtyFlags = 2;
        }
        // vComToolbar is assigned in the constructor before that invalidateAll call, so this
        // cascade into the nested binding runs on a non-null field.
        this.vComToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked only when this binding has no flags of its own, so pending work in the nested
        // toolbar still keeps the whole screen pending.
        if (this.vComToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch (localFieldId) {
            case 0:
                // Local field 0 is the nested toolbar. Any other id returns false and triggers no
                // rebind.
                changed = onChangeVComToolbar((ToolbarBinding) object, fieldId);
                break;
            default:
                changed = false;
                break;
        }
        return changed;
    }

    private boolean onChangeVComToolbar(ToolbarBinding vComToolbar, int fieldId) {
        boolean changed;
        switch (fieldId) {
            // fieldId 0 is the library's id for all properties. Setting bit 1 and returning true
            // makes the library request a rebind.
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    changed = true;
                    break;
                }
            default:
                changed = false;
                break;
        }
        return changed;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Executes the nested toolbar's pending bindings right after this binding's flags are
        // cleared, so one pass settles both.
        this.vComToolbar.executePendingBindings();
    }


    public static TtActivityMessageBinding bind(View view, DataBindingComponent component) {
        // Any other root tag throws, which keeps the 27 casts from meeting a different layout's
        // views.
        if ("layout/tt_activity_message_0".equals(view.getTag())) {
            return new TtActivityMessageBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
