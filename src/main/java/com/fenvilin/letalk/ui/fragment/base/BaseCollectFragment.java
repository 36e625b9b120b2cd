package com.fenvilin.letalk.ui.fragment.base;

import android.databinding.ViewDataBinding;
import android.os.Bundle;

import com.fenvilin.letalk.http.entity.setting.CollectEntity;

/**
 * Base of the favorite detail pages: a data-binding fragment that holds the favorite its host
 * (CollectDetailActivity) was opened with, the "DATA" extra.
 */
public abstract class BaseCollectFragment<T extends ViewDataBinding> extends BaseDataBindingFragment<T> {
    protected CollectEntity collectEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectEntity = getActivity().getIntent().getParcelableExtra("DATA");
    }
}
