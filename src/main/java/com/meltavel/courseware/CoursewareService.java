/*
 * Connects a courseware presenter to socket messages for an online class. initModule creates the
 * draw queue and presenter if they are missing, seeds the presenter from the login reply, and
 * registers this object with SocketManager. Each incoming action then goes through
 * dispatchSocketMessage to a handler that forwards the typed message to the presenter.
 * destroyModule unregisters and drops both fields, so initModule must run again before messages
 * are handled. getCoursewareFragment builds a fragment tagged with the courseware show type.
 */
package com.meltavel.courseware;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.base.lekesocket.ISocketHandler;
import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.toast.ToastUtils;
import com.meltavel.courseware.coursewaretool.contract.CoursewareContract;
import com.meltavel.courseware.coursewaretool.presenter.CoursewarePresenterImpl;
import com.meltavel.courseware.coursewaretool.view.CoursewareFragment;
import com.meltavel.lekemobilecoursewaremodule.R;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.router.courseware.ICoursewareService;
import com.meltavel.mobilemiddle.router.main.IMainLayoutService;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareStudentSwitchInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareTurnPageInform;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.constant.OnlineClassShowType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Route(path = "/courseware/CoursewareService")
public class CoursewareService implements ICoursewareService {

    /**
     * Receives every forwarded message; it is null before initModule and after destroyModule.
     */
    private CoursewareContract.CoursewareController coursewareTool;
    /**
     * Draw messages build up here, and the whole queue is handed to the presenter on each draw, so
     * this service and the presenter share it.
     */
    private BlockingQueue<CoursewareDrawInform> drawQueue;

    @Override
    public void init(Context context) {}

    /**
     * Returns null unless initModule has run since the last destroyModule.
     */
    public CoursewareContract.CoursewareController getCoursewareTool(){
        return coursewareTool;
    }

    @Override
    public void initModule(SocketLoginFeedbackReply reply) {
        // A second initModule call keeps the existing queue and presenter, because of these null
        // checks, and reseeds that same presenter rather than replacing it.
        if(drawQueue == null) drawQueue = new LinkedBlockingQueue<>();
        if(coursewareTool == null) coursewareTool = new CoursewarePresenterImpl();
        // Seeds the presenter with the reply's courseware list, the current courseware and step,
        // and whether students may page through it.
        coursewareTool.initCoursewareInfo(reply.getCourseware(), reply.getCurCourseware(), reply.getCurCoursewareStep(), reply.isEnableStuRollCourseware());
        registerSocketActions();
    }

    @Override
    public void destroyModule() {
        // Ends the callbacks set up in registerSocketActions. The fields are then cleared, so the
        // next initModule builds a fresh queue and presenter.
        SocketManager.unRegister(this);
        coursewareTool = null;
        drawQueue = null;
    }

    @Override
    public Fragment getCoursewareFragment() {
        CoursewareFragment fragment = new CoursewareFragment();
        Bundle bundle = new Bundle();
        // COURSEWARE matches the switchFragment(COURSEWARE, ...) call in handleTurnPageInform, so
        // keep both in step.
        bundle.putInt(CoursewareFragment.paramKey, OnlineClassShowType.COURSEWARE);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void registerSocketActions(){
        // The registration is keyed on this object, which is the same object destroyModule passes
        // to unRegister. Each action added below pairs a code with the class its payload arrives
        // as, and dispatchSocketMessage casts to that same class.
        ISocketHandler.ActionModel actionModel = SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String action, @NonNull Object obj) {
                dispatchSocketMessage(action, obj);
            }
        });
        actionModel.addAction("240", CoursewareDetailInform.class);
        actionModel.addAction("241", CoursewareTurnPageInform.class);
        actionModel.addAction("242", CoursewareDrawInform.class);
        actionModel.addAction("1012545", CoursewareStudentSwitchInform.class);
    }

    /**
     * Routes by action code. Codes that are not listed are ignored, and null payloads are dropped,
     * so every handler gets a non-null message.
     */
    private void dispatchSocketMessage(String action, Object obj) {
        if ("240".equals(action)) {
            CoursewareDetailInform inform = (CoursewareDetailInform) obj;
            if (inform != null) {
               handleDetailInform(inform);
            }
        } else if ("241".equals(action)) {
            CoursewareTurnPageInform inform = (CoursewareTurnPageInform) obj;
            if (inform != null) {
               handleTurnPageInform(inform);
            }
        } else if ("242".equals(action)) {
            CoursewareDrawInform inform = (CoursewareDrawInform) obj;
            // Only draw messages whose user id is 0 are queued; messages with any other id are
            // discarded here.
            if (inform != null && inform.getUserId() == 0) {
                handleDrawInform(inform);
            }
        } else if ("1012545".equals(action)) {
            CoursewareStudentSwitchInform inform = (CoursewareStudentSwitchInform) obj;
            if (inform != null) {
                handleStudentSwitchInform(inform);
            }
        }
    }

    private void handleDetailInform(CoursewareDetailInform inform){
        coursewareTool.addCourseware(inform);
    }

    /**
     * Switches the main layout to the courseware view, then turns the page 50 ms later. The
     * Handler is bound to the calling thread's Looper, so the page turn runs after the switch has
     * been requested.
     */
    private void handleTurnPageInform(final CoursewareTurnPageInform inform){
        ((IMainLayoutService)ARouterService.getService("/main/MainLayoutService")).switchFragment(OnlineClassShowType.COURSEWARE, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers a destroyModule call that lands inside the 50 ms delay.
                if (coursewareTool != null) coursewareTool.turnPageCourseware(inform);
            }
        }, 50);
    }

    private void handleDrawInform(CoursewareDrawInform inform){
        // The message is queued before the call, so the presenter gets it together with whatever
        // earlier messages are still in the queue.
        drawQueue.add(inform);
        coursewareTool.drawCourseware(drawQueue);
    }

    private void handleStudentSwitchInform(CoursewareStudentSwitchInform inform){
        // A toast appears only when isServer is false, but the new setting is passed to the
        // presenter either way.
        if(!inform.isServer()){
            if(inform.isEnable()){
                ToastUtils.show(R.string.courseware_open_turnpage);
            } else {
                ToastUtils.show(R.string.courseware_close_turnpage);
            }
        }
        coursewareTool.setEnableStuRollCourseware(inform);
    }
}
