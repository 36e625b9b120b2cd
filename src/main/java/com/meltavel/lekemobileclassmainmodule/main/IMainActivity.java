package com.meltavel.lekemobileclassmainmodule.main;

import android.view.ViewGroup;

/**
 * 主Activity中的接口
 */

public interface IMainActivity {

    /** 获取视图中的根布局
     * @param type 位置类型 1/2
     * */
    ViewGroup getRoot(int type);

    /** 切换页面 */
    void switchFragment(int tag, boolean force);

    /** 增加模块视图 */
    void addFragment();
}
