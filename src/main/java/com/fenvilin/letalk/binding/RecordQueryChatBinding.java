/*
 * Binds the chat record search layout: a search field, search-type filters for date, picture and
 * video, and links, an empty-state view, and a ListView. Unlike the sibling bindings it has no
 * include and observes no fields. Its one variable is the list adapter. setAdapter stores the
 * adapter and sets dirty bit 0x1. invalidateAll sets bit 0x2. executeBindings applies the adapter
 * to listView when either bit is set.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.adapter.DataBindingAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class RecordQueryChatBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    private static final IncludedLayouts INCLUDES = null;
    /**
     * Slots 1 and 2 (flContent and listView) have no id entry here; mapBindings finds them through
     * the binding tags the layout gives them.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.ll_search, 3);
        VIEWS_WITH_IDS.put(R.id.chat_title_search, 4);
        VIEWS_WITH_IDS.put(R.id.tv_search, 5);
        VIEWS_WITH_IDS.put(R.id.fl_search_type, 6);
        VIEWS_WITH_IDS.put(R.id.ll_date, 7);
        VIEWS_WITH_IDS.put(R.id.img_date, 8);
        VIEWS_WITH_IDS.put(R.id.ll_picture_and_video, 9);
        VIEWS_WITH_IDS.put(R.id.img_pv, 10);
        VIEWS_WITH_IDS.put(R.id.ll_link, 11);
        VIEWS_WITH_IDS.put(R.id.img_line, 12);
        VIEWS_WITH_IDS.put(R.id.iv_role_choose, 13);
        VIEWS_WITH_IDS.put(R.id.empty_view, 14);
        VIEWS_WITH_IDS.put(R.id.tv_search_content, 15);
    }

    public final SearchEditText chatTitleSearch;
    public final LeTalkEmptyView emptyView;
    public final LinearLayout flSearchType;
    private final FrameLayout flContent;
    public final ImageView imgDate;
    public final ImageView imgLine;
    public final ImageView imgPv;
    public final ImageView ivRoleChoose;
    public final RelativeLayout llDate;
    public final RelativeLayout llLink;
    public final RelativeLayout llPictureAndVideo;
    public final LinearLayout llSearch;
    private final LinearLayout rootLayout;
    public final ListView listView;
    public final TextView tvSearch;
    public final TextView tvSearchContent;
    private DataBindingAdapter adapter;
    /**
     * All bits start set; the constructor's invalidateAll then sets the mask to 0x2.
     */
    private long dirtyFlags = -1L;

    public RecordQueryChatBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Sixteen slots cover indices 0 to 15, the highest being tvSearchContent.
        Object[] bindings = mapBindings(bindingComponent, root, 16, INCLUDES, VIEWS_WITH_IDS);
        this.chatTitleSearch = (SearchEditText) bindings[4];
        this.emptyView = (LeTalkEmptyView) bindings[14];
        this.flSearchType = (LinearLayout) bindings[6];
        this.imgDate = (ImageView) bindings[8];
        this.imgLine = (ImageView) bindings[12];
        this.imgPv = (ImageView) bindings[10];
        this.ivRoleChoose = (ImageView) bindings[13];
        this.llDate = (RelativeLayout) bindings[7];
        this.llLink = (RelativeLayout) bindings[11];
        this.llPictureAndVideo = (RelativeLayout) bindings[9];
        this.llSearch = (LinearLayout) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // The tags of the root, flContent and listView are cleared after mapping has read them.
        this.rootLayout.setTag(null);
        this.flContent = (FrameLayout) bindings[1];
        this.flContent.setTag(null);
        this.listView = (ListView) bindings[2];
        this.listView.setTag(null);
        this.tvSearch = (TextView) bindings[5];
        this.tvSearchContent = (TextView) bindings[15];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks a full rebind. No toolbar exists here to forward to.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setting the adapter marks bit 0x1 and schedules a rebind. The ListView changes only when
     * executeBindings runs, not in this call.
     */
    public void setAdapter(DataBindingAdapter Adapter) {
        this.adapter = Adapter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property id 1, the same id that setVariable routes to this setter.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        DataBindingAdapter Adapter = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Adapter = this.adapter;

        // 0x3 covers both bits. After construction the mask is 0x2, so the adapter is applied even
        // while it is still null. After only setAdapter it is 0x1, and 0x1 & 0x3 = 1, so it is
        // applied. A zero mask skips the call.
        if ((dirtyFlags & 0x3L) != 0) {
            this.listView.setAdapter(Adapter);
        }
    }

    public static RecordQueryChatBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root not tagged for this layout throws before binding.
        if (!"layout/activity_group_record_query_chat_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecordQueryChatBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the one setAdapter notifies; any other id leaves the binding unchanged.
        if (variableId == 1) {
            setAdapter((DataBindingAdapter) variable);
            return true;
        }
        return false;
    }
}
