/*
 * Feeds socket messages for a textbook into a courseware presenter and builds the fragment that
 * shows it. initModule wraps the reply's single textbook in a list when it is present, seeds the
 * presenter with student paging always set to false, and registers three action codes. There is no
 * student-switch handler. Messages pass through dispatchSocketMessage to handlers that forward
 * them to the presenter. destroyModule unregisters and clears the presenter and queue, so
 * initModule must run again before messages are handled.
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
import com.meltavel.courseware.coursewaretool.contract.CoursewareContract;
import com.meltavel.courseware.coursewaretool.presenter.CoursewarePresenterImpl;
import com.meltavel.courseware.coursewaretool.view.CoursewareFragment;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.router.courseware.ITextbookService;
import com.meltavel.mobilemiddle.router.main.IMainLayoutService;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareTurnPageInform;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;
import com.meltavel.mobilemiddle.constant.OnlineClassShowType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Route(path = "/textbook/TextbookService")
public class TextbookService implements ITextbookService {

    /**
     * Presenter for the textbook view; it is null before initModule and after destroyModule.
     */
    private CoursewareContract.CoursewareController coursewareTool;
    /**
     * Holds draw messages, and the whole queue is passed to the presenter on every draw.
     */
    private BlockingQueue<CoursewareDrawInform> drawQueue;

    @Override
    public void init(Context context) {

    }

    /**
     * Returns null until initModule runs, and again after destroyModule.
     */
    public CoursewareContract.CoursewareController getCoursewareTool(){
        return coursewareTool;
    }

    @Override
    public void initModule(SocketLoginFeedbackReply reply) {
        // Existing instances survive a repeated initModule, which then reseeds the same presenter.
        if(drawQueue == null) drawQueue = new LinkedBlockingQueue<>();
        if(coursewareTool == null) coursewareTool = new CoursewarePresenterImpl();
        // The presenter takes a list, so the single textbook goes in as one element. A null
        // textbook leaves the list empty rather than holding a null entry.
        List<CoursewareData> list = new ArrayList<>();
        if(reply.getTextBook() != null) list.add(reply.getTextBook());
        coursewareTool.initCoursewareInfo(list, reply.getCurTextBook(), reply.getCurTextbookStep(), false);
        registerSocketActions();
    }

    @Override
    public void destroyModule() {
        // Stops the registered callbacks before clearing the fields the handlers use.
        SocketManager.unRegister(this);
        coursewareTool = null;
        drawQueue = null;
    }

    @Override
    public Fragment getTextbookFragment() {
        CoursewareFragment fragment = new CoursewareFragment();
        Bundle bundle = new Bundle();
        // TEXTBOOK matches the switchFragment(TEXTBOOK, ...) call in handleTurnPageInform.
        bundle.putInt(CoursewareFragment.paramKey, OnlineClassShowType.TEXTBOOK);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void registerSocketActions(){
        // The registration is keyed on this object, which is what destroyModule unregisters. Each
        // action below maps a code to the payload class that dispatchSocketMessage casts to.
        ISocketHandler.ActionModel actionModel = SocketManager.register(this, new OnSocketCallback() {
            @Override
            public void onCallback(@NonNull String action, @NonNull Object obj) {
                dispatchSocketMessage(action, obj);
            }
        });
        actionModel.addAction("1002174", CoursewareDetailInform.class);
        actionModel.addAction("1002175", CoursewareTurnPageInform.class);
        actionModel.addAction("1002176", CoursewareDrawInform.class);
    }

    /**
     * Unlisted codes are ignored, and null payloads never reach a handler.
     */
    private void dispatchSocketMessage(String action, Object obj) {
        if ("1002174".equals(action)) {
            CoursewareDetailInform inform = (CoursewareDetailInform) obj;
            if (inform != null) {
                handleDetailInform(inform);
            }
        } else if ("1002175".equals(action)) {
            CoursewareTurnPageInform inform = (CoursewareTurnPageInform) obj;
            if (inform != null) {
                handleTurnPageInform(inform);
            }
        } else if ("1002176".equals(action)) {
            CoursewareDrawInform inform = (CoursewareDrawInform) obj;
            // Draw messages are queued only when their user id is 0.
            if (inform != null && inform.getUserId() == 0) {
                handleDrawInform(inform);
            }
        }
    }

    private void handleDetailInform(CoursewareDetailInform inform){
        coursewareTool.addCourseware(inform);
    }

    /**
     * Shows the textbook view first, then turns the page 50 ms later on the calling thread's
     * Looper. The delayed task checks for a null presenter in case destroyModule ran during the
     * wait.
     */
    private void handleTurnPageInform(final CoursewareTurnPageInform inform){
        ((IMainLayoutService) ARouterService.getService("/main/MainLayoutService")).switchFragment(OnlineClassShowType.TEXTBOOK, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coursewareTool != null) coursewareTool.turnPageCourseware(inform);
            }
        }, 50);
    }

    private void handleDrawInform(CoursewareDrawInform inform){
        // Queueing first means the presenter receives this message along with any earlier ones
        // still in the queue.
        drawQueue.add(inform);
        coursewareTool.drawCourseware(drawQueue);
    }
}
