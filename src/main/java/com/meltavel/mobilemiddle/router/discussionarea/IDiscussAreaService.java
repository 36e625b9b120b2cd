/*
 * Declares a router service that puts a discussion view into a fragment container and registers or
 * unregisters message handling.
 */
package com.meltavel.mobilemiddle.router.discussionarea;

import android.support.v4.app.FragmentTransaction;

import com.meltavel.mobilemiddle.router.BaseService;

public interface IDiscussAreaService extends BaseService {

    void initView(FragmentTransaction fragmentTransaction, int containerId);
    void registerMessage();
    void unRegisterMessage();

}
