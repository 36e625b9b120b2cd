/*
 * Module service contract that adds access to the courseware Fragment on top of BaseService.
 */
package com.meltavel.mobilemiddle.router.courseware;

import android.support.v4.app.Fragment;

import com.meltavel.mobilemiddle.router.BaseService;

public interface ICoursewareService extends BaseService {
    Fragment getCoursewareFragment();
}
