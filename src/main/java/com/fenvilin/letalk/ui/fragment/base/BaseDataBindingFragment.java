package com.fenvilin.letalk.ui.fragment.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;

/**
 * Base of the data-binding fragments: inflates getLayoutId() through DataBindingUtil into
 * binding, then runs the load step once (onLoadData, then onLoadSuccess): at once after
 * onViewCreated, or, for a lazy fragment that is hidden, when it is first shown. Showing it again
 * later calls onRefreshData.
 */
public abstract class BaseDataBindingFragment<T extends ViewDataBinding> extends BaseFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is usable from onViewCreated until
     * the view is destroyed.
     */
    protected T binding;
    /**
     * The page's own toolbar (the view with id toolbar in its layout), or null when it has none.
     */
    protected Toolbar toolbar;
    private boolean loaded;
    private Bundle savedState;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        loaded = false;
        View bar = view.findViewById(R.id.toolbar);
        toolbar = bar instanceof Toolbar ? (Toolbar) bar : null;
        initView(savedInstanceState);
        if (!isLazyLoad() || (!isHidden() && getUserVisibleHint())) {
            load();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showAgain();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showAgain();
        }
    }

    private void showAgain() {
        if (binding == null) {
            return;
        }
        if (loaded) {
            onRefreshData(savedState);
        } else {
            load();
        }
    }

    private void load() {
        loaded = true;
        if (isLoadingEnabled() && getActivity() != null) {
            // Dialog 1 is the host's loading dialog; the fragment removes it when its data is in.
            getActivity().showDialog(1);
        }
        if (isLoadingAsync()) {
            // Deferred past onViewCreated, like the activities' async load; dropped when the view
            // is gone by then.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAvailable()) {
                        runLoad();
                    }
                }
            });
        } else {
            runLoad();
        }
    }

    private void runLoad() {
        onLoadData(savedState);
        onLoadSuccess(savedState);
    }

    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        binding = null;
    }

    /**
     * Lets the page's header show through the toolbar.
     */
    protected void setToolbarTransparent() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void onLoadData(Bundle savedInstanceState) {
    }

    protected void onLoadSuccess(Bundle savedInstanceState) {
    }

    protected void onRefreshData(Bundle savedInstanceState) {
    }

    /**
     * A lazy fragment that is hidden when its view is created loads when it is first shown.
     */
    protected boolean isLazyLoad() {
        return true;
    }

    protected boolean isLoadingAsync() {
        return false;
    }

    /**
     * Whether the host's loading dialog is shown when the load step starts.
     */
    protected boolean isLoadingEnabled() {
        return false;
    }

    /**
     * Whether the host tints its toolbar for this fragment.
     */
    protected boolean shouldTintToolbar() {
        return true;
    }
}
