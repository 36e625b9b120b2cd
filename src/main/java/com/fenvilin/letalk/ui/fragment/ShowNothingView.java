/*
 * Shows a fixed placeholder screen: it inflates leo_fragment_shownothing without attaching it to
 * the container and returns it, holding no other state or behaviour.
 */
package com.fenvilin.letalk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

public class ShowNothingView extends BaseFragment {
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leo_fragment_shownothing, container, false);
        rootView.findViewById(R.id.shownothing);
        return rootView;
    }
}
