/*
 * Routed service that lets other modules change the main screen without a direct reference to it.
 * It forwards view and fragment requests to the IMainActivity that registered itself, and each
 * call does nothing while none is set. destroyModule drops that reference.
 */
package com.meltavel.lekemobileclassmainmodule.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.mobilemiddle.router.main.IMainLayoutService;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

@Route(path = "/main/MainLayoutService")
public class MainLayoutService implements IMainLayoutService{

    /**
     * Set by the activity in initView; null before that and after destroyModule.
     */
    private IMainActivity mIMainActivity;

    public void setIMainActivity(IMainActivity IMainActivity) {
        mIMainActivity = IMainActivity;
    }

    /**
     * Route init hook; nothing to prepare because the activity provides the roots later.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * 在指定区域增加视图
     * @param type 位置类型 1/2
     * */
    @Override
    public View addView(int layout, int type) {
        // Returns null when no activity is registered or the root is missing; callers must check
        // before using the view.
        View view = null;
        if (mIMainActivity != null) {
            ViewGroup root = mIMainActivity.getRoot(type);
            if(root != null){
                // Inflated with the root as parent but not attached, so the root's layout params
                // apply and addView below adds it exactly once.
                view = LayoutInflater.from(root.getContext()).inflate(layout, root, false);

                root.addView(view);
            }
        }

        return view;
    }

    /**
     * 在指定区域移除视图
     * @param view 视图
     * @param type 位置类型 1/2
     * */
    @Override
    public void removeView(View view, int type) {
        // A null view or missing root is ignored instead of throwing.
        if (mIMainActivity != null) {
            ViewGroup root = mIMainActivity.getRoot(type);
            if(root != null && view != null){
                root.removeView(view);
            }
        }
    }

    /**
     * Forwarded to the synchronized method of the activity, which decides whether the tag actually
     * changes.
     */
    @Override
    public void switchFragment(int tag, boolean force) {
        if(mIMainActivity != null){
            mIMainActivity.switchFragment(tag, force);
        }
    }

    @Override
    public void addFragment() {
        if(mIMainActivity != null){
            mIMainActivity.addFragment();
        }
    }

    /**
     * No work on login; the activity reads the login data itself.
     */
    @Override
    public void initModule(SocketLoginFeedbackReply socketLoginFeedbackReply) {

    }

    /**
     * Clears the reference, so later calls do nothing rather than touching an activity that is
     * gone.
     */
    @Override
    public void destroyModule() {
        mIMainActivity = null;
    }
}
