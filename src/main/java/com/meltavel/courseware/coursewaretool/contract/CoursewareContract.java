/*
 * Declares the contract between a courseware page view, the controller it binds to, and the model
 * that holds the file list and the current page. The controller's data methods mirror the model's,
 * and it adds binding, unbinding and drawCourseware, which the model lacks. In the shown
 * presenter, each data call goes to the model first and then calls back into the bound view.
 * Incoming informs enter through the controller, so calls made while no view is bound change only
 * the model.
 */
package com.meltavel.courseware.coursewaretool.contract;

import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareStudentSwitchInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareTurnPageInform;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Only groups the three role interfaces and declares no members of its own.
 */
public interface CoursewareContract {

    /**
     * refreshTurnPage and reloadCourseware carry no data, so an implementation reads the new page
     * state back through the controller.
     */
    interface CoursewareView {

        /**
         * 刷新页码 TextView
         */
        void refreshTurnPage();

        /**
         * 绘制书写
         */
        void drawCourseware(BlockingQueue<CoursewareDrawInform> queue);

        /**
         * 更新学生翻页配置状态
         */
        void updateStuRollState(CoursewareStudentSwitchInform infor);

        /**
         * 重新刷新白板界面
         */
        void reloadCourseware();

    }

    /**
     * setEnableStuRollCourseware takes the whole inform while the model's setter takes only a
     * boolean, and drawCourseware hands the queue to the view without touching the model.
     */
    interface CoursewareController extends Serializable {

        /**
         * 绑定碎片
         */
        void bindCoursewareFramgent(CoursewareView iCoursewareFragment);

        /**
         * 解绑碎片
         */
        void unbindCoursewareFramgent();

        /**
         * 初始化课件信息
         */
        void initCoursewareInfo(List<CoursewareData> fileList, String cursFileId, int curStep, boolean enableStuRollCourseware);

        /**
         * 添加更新课件信息
         */
        void addCourseware(CoursewareDetailInform courseware);

        /**
         * 课件翻页并通知UI
         */
        void turnPageCourseware(CoursewareTurnPageInform page);

        /**
         * 获取当前课件信息
         */
        CoursewareData getCurrentCourseware();

        /**
         * 获取当前课件页的url路径
         */
        String getShowCoursewareUrl();

        /**
         * 绘制书写
         */
        void drawCourseware(BlockingQueue<CoursewareDrawInform> queue);

        /**
         * 获取页码信息
         */
        String getTurnPageInfo();

        /**
         * 设置是否允许学生控制翻页
         */
        void setEnableStuRollCourseware(CoursewareStudentSwitchInform infor);

        /**
         * 查询允许学生控制翻页状态
         */
        boolean getEnableStuRollCourseware();

        /**
         * 获取课件当前页总帧数
         */
        int getCurrentTotalStep();

    }

    /**
     * Holds the file list, the current file and the student-turning flag; it has no reference to
     * the view, so nothing here triggers a redraw.
     */
    interface CoursewareModel {

        /**
         * 初始化课件信息
         */
        void initCoursewareInfo(List<CoursewareData> fileList, String cursFileId, int curStep, boolean enableStuRollCourseware);

        /**
         * 更新课件信息
         */
        void addCourseware(CoursewareDetailInform courseware);

        /**
         * 课件翻页
         */
        void turnPage(CoursewareTurnPageInform page);

        /**
         * 获取当前课件
         */
        CoursewareData getCurrentCourseware();

        /**
         * 获取课件当前的url路径
         */
        String getShowCoursewareUrl();

        /**
         * 获取页码信息
         */
        String getTurnPageInfo();

        /**
         * 获取当前课件页总帧数
         */
        int getCurrentTotalStep();

        /**
         * 设置学生是否允许控制翻页
         */
        void setEnableStuRoll(boolean enable);

        /**
         * 获取学生是否允许控制翻页
         */
        boolean isEnableStuRoll();
    }

}
