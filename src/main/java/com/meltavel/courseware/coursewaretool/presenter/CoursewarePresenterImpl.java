/*
 * Connects the bound view to a private model instance. Calls driven by informs update the model
 * first and then notify the view, and getters read straight from the model. The view reads state
 * back through these getters inside its callbacks, so the model has to be updated before the view
 * is told.
 */
package com.meltavel.courseware.coursewaretool.presenter;

import com.meltavel.courseware.coursewaretool.contract.CoursewareContract;
import com.meltavel.courseware.coursewaretool.model.CoursewareModelImpl;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareStudentSwitchInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareTurnPageInform;

import java.util.List;
import java.util.concurrent.BlockingQueue;

public class CoursewarePresenterImpl implements CoursewareContract.CoursewareController {

    /**
     * Null while unbound; every view callback checks it first, so informs arriving then change
     * only the model.
     */
    private CoursewareContract.CoursewareView mICoursewareFragment;
    private CoursewareContract.CoursewareModel mICoursewareMode;

    /**
     * Each presenter creates its own model, so two presenters never share page state.
     */
    public CoursewarePresenterImpl() {
        this.mICoursewareMode = new CoursewareModelImpl();
    }

    @Override
    public void bindCoursewareFramgent(CoursewareContract.CoursewareView iCoursewareFragment) {
        this.mICoursewareFragment = iCoursewareFragment;
    }


    @Override
    public void unbindCoursewareFramgent() {
        this.mICoursewareFragment = null;
    }

    /**
     * After initialising, the view reloads its background outright instead of comparing page keys.
     */
    @Override
    public void initCoursewareInfo(List<CoursewareData> fileList, String curFileId, int curStep, boolean enableStuRollCourseware) {
        mICoursewareMode.initCoursewareInfo(fileList, curFileId, curStep, enableStuRollCourseware);
        if (mICoursewareFragment != null) {
            mICoursewareFragment.reloadCourseware();
        }
    }

    /**
     * Updates the list only and does not notify the view, so a changed entry shows on the next
     * turn or reload.
     */
    @Override
    public void addCourseware(CoursewareDetailInform courseware) {
        mICoursewareMode.addCourseware(courseware);
    }

    /**
     * The view's refreshTurnPage reloads only if the file id, page or step differ from its last
     * refresh.
     */
    @Override
    public void turnPageCourseware(CoursewareTurnPageInform page) {
        mICoursewareMode.turnPage(page);

        if (mICoursewareFragment != null) {
            mICoursewareFragment.refreshTurnPage();
        }
    }

    @Override
    public CoursewareData getCurrentCourseware() {
        return mICoursewareMode.getCurrentCourseware();
    }

    @Override
    public String getShowCoursewareUrl() {
        return mICoursewareMode.getShowCoursewareUrl();
    }

    @Override
    public void drawCourseware(BlockingQueue<CoursewareDrawInform> queue) {
        if (mICoursewareFragment != null) {
            mICoursewareFragment.drawCourseware(queue);
        }
    }

    @Override
    public String getTurnPageInfo() {
        return mICoursewareMode.getTurnPageInfo();
    }

    /**
     * Stores only the boolean in the model but passes the whole inform on to the view.
     */
    @Override
    public void setEnableStuRollCourseware(CoursewareStudentSwitchInform infor) {
        mICoursewareMode.setEnableStuRoll(infor.isEnable());
        if (mICoursewareFragment != null) {
            mICoursewareFragment.updateStuRollState(infor);
        }
    }

    @Override
    public boolean getEnableStuRollCourseware() {
        return  mICoursewareMode.isEnableStuRoll();
    }

    @Override
    public int getCurrentTotalStep() {
        return mICoursewareMode.getCurrentTotalStep();
    }
}
