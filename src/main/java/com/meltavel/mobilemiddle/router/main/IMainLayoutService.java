/*
 * Declares a main-layout router service that adds fragments, adds a layout resource's view to a
 * container, removes a view and switches fragments by position.
 */
package com.meltavel.mobilemiddle.router.main;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.meltavel.mobilemiddle.router.BaseService;

public interface IMainLayoutService extends BaseService {

    void addFragment();
    View addView(@LayoutRes int layoutRes, int containerId);
    void removeView(View view, int containerId);
    void switchFragment(int position, boolean initFragment);

}
