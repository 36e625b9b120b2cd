/*
 * Maps the chat fragment layout into fields: a RelativeLayout root and seven id'd views, among
 * them a no-network layout with wifi image, disconnect text and reconnect progress, the
 * recent-session SwipeMenuRecyclerView, a line view and an empty view. The layout declares no
 * variables or observed fields. Its binding cycle is therefore only dirtyFlags going from -1 at
 * field initialisation, to 1 in invalidateAll, to 0 in executeBindings.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.swapeview.SwipeMenuRecyclerView;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class TtFragmentChatBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Created at declaration so the static block below only has to fill it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final TextView disconnectText;

    public final LeTalkEmptyView emptyView;

    public final ImageView wifiImage;


    public final View lineShape;


    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1;
    public final RelativeLayout noNetworkLayout;

    private final RelativeLayout rootLayout;



    public final ProgressBar reconnectProgress;

    public final SwipeMenuRecyclerView recentSessionList;


    static {
        // Slot 0 is reserved for the root, so the ids take slots 1 to 7.
        sViewsWithIds.put(R.id.no_network, 1);
        sViewsWithIds.put(R.id.imageWifi, 2);
        sViewsWithIds.put(R.id.disconnect_text, 3);
        sViewsWithIds.put(R.id.progressbar_reconnect, 4);
        sViewsWithIds.put(R.id.rv_recent_session, 5);
        sViewsWithIds.put(R.id.line_shape, 6);
        sViewsWithIds.put(R.id.empty_view, 7);
    }

    public TtFragmentChatBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // The size of 8 covers the root at 0 plus slots 1 to 7.
        Object[] bindings = mapBindings(component, view, 8, sIncludes, sViewsWithIds);
        this.disconnectText = (TextView) bindings[3];
        this.emptyView = (LeTalkEmptyView) bindings[7];
        this.wifiImage = (ImageView) bindings[2];
        this.lineShape = (View) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root is found through its binding tag rather than an id, and the tag is cleared
        // after mapping.
        this.rootLayout.setTag(null);
        this.noNetworkLayout = (RelativeLayout) bindings[1];
        this.reconnectProgress = (ProgressBar) bindings[4];
        this.recentSessionList = (SwipeMenuRecyclerView) bindings[5];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Flag cycle: 1 here, 0 after executeBindings(). hasPendingBindings() is true only in between.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }


    public static TtFragmentChatBinding bind(View view, DataBindingComponent component) {
        // A view whose tag is not this layout's root marker throws instead of being cast.
        if ("layout/tt_fragment_chat_0".equals(view.getTag())) {
            return new TtFragmentChatBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
