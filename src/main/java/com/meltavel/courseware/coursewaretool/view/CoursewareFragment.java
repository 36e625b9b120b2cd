/*
 * Shows the current courseware page as the background of a paint layout, replays its stored
 * strokes, and lets the user turn pages by side taps, the turn buttons or a page list. onAttach
 * picks a controller from a router service by argument and binds to it, and the controller then
 * calls back with turns, strokes and permission changes. Local turns change the shared current
 * entry in place and go through refreshTurnPage, which reloads the background with Glide only when
 * the file, page or step changed. When the layout reports its background loaded, the page's
 * strokes are replayed.
 */
package com.meltavel.courseware.coursewaretool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltavel.courseware.CoursewareService;
import com.meltavel.courseware.TextbookService;
import com.meltavel.courseware.coursewaretool.contract.CoursewareContract;
import com.meltavel.courseware.coursewaretool.util.CoursewareDataUtil;
import com.meltavel.lekemobilecoursewaremodule.R;
import com.meltavel.mobilecommon.paint.BaseClassPaintLayout;
import com.meltavel.mobilecommon.paint.ClassPaintViewUtil;
import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.base.BaseLekeFragment;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.drawdata.CoursewareDrawData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDrawInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareStudentSwitchInform;
import com.meltavel.mobilemiddle.constant.OnlineClassShowType;
import com.fenvilin.leke.customtools.drawview.model.StrokeData;

import java.util.concurrent.BlockingQueue;

public class CoursewareFragment extends BaseLekeFragment implements GestureDetector.OnGestureListener, CoursewareContract.CoursewareView {

    private CoursewarePaintLayout paintLayout;
    private CoursewareTurnPaperView turnPageView;
    /**
     * Set only in onAttach; it stays null when the argument is neither courseware nor textbook.
     */
    private CoursewareContract.CoursewareController controller;

    private CoursewareListView listView;
    /**
     * Argument key holding an OnlineClassShowType value that decides which service supplies the
     * controller.
     */
    public static String paramKey = "param_key";

    private GestureDetector gestureDetector;

    /**
     * Set by previousStep or nextStep when they change the page or step, allowing one local turn
     * per background load.
     */
    private boolean turning;
    /**
     * Key of file id, page and step for the last refresh, e.g. f1_2_0; null makes the first
     * refresh load.
     */
    private String lastPageKey;
    /**
     * Last scroll offset given to the paint layout; because it starts at 0, an incoming Y of 0 is
     * not pushed on the first refresh.
     */
    private double scrollY;

    /**
     * Horizontal centre of the paint layout, measured on the first finger tap and reused after
     * that.
     */
    private int touchCenterX;

    /**
     * getArguments must be set and hold paramKey; the two branches differ only in the router path
     * and the service type that supplies the controller.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments().getInt(paramKey) == OnlineClassShowType.COURSEWARE) {
            controller = ((CoursewareService) ARouterService.getService("/courseware/CoursewareService"))
                    .getCoursewareTool();
            if (controller != null) {
                controller.bindCoursewareFramgent(this);
            }
        } else if (getArguments().getInt(paramKey) == OnlineClassShowType.TEXTBOOK) {
            controller = ((TextbookService) ARouterService.getService("/textbook/TextbookService"))
                    .getCoursewareTool();
            if (controller != null) {
                controller.bindCoursewareFramgent(this);
            }
        }
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.courseware_fragment, container, false);
        paintLayout = view.findViewById(R.id.courseware_paint_ly);
        turnPageView = view.findViewById(R.id.courseware_turn_page_view);
        listView = view.findViewById(R.id.courseware_list_view);
        return view;
    }

    /**
     * bindListeners runs before initPaintLayout creates the gesture detector, which works because
     * the detector is used only when a touch arrives. The background loads last, once all views
     * exist.
     */
    @Override
    protected void initView() {
        bindListeners();
        initPaintLayout();
        initListView();
        loadPaintBackground();
    }


    /**
     * Unbinding stops the controller from calling into a fragment that is no longer attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            controller.unbindCoursewareFramgent();
        }
    }

    /**
     * Handles both controller-driven turns and local ones from previousStep and nextStep. The Y
     * offset is applied whenever it changes, but the background reloads only when the key differs:
     * moving from page 2 step 0 to step 1 turns f1_2_0 into f1_2_1 and reloads.
     */
    @Override
    public void refreshTurnPage() {
        listView.setVisibility(View.GONE); // 切换页码时，隐藏列表
        CoursewareData data = controller.getCurrentCourseware();
        if (scrollY != data.getY()) {// 当Y变化时才刷新布局显示
            scrollY = data.getY();
            paintLayout.setBitmapScorllY(scrollY);
        }

        // 如果页码或页码步骤改变则刷新
        int curPage = data.getCurPage();
        int curStep = data.getCurStep();
        // Loads started from reloadCourseware, the page list or initView do not update this key,
        // so it tracks only refreshes made here.
        String pageKey = data.getFileId() + "_" + curPage + "_" + curStep;
        if (lastPageKey == null || !(pageKey.equals(lastPageKey))) {
            lastPageKey = pageKey;
            loadPaintBackground();
        }
    }

    /**
     * 绘制书写
     */
    @Override
    public void drawCourseware(BlockingQueue<CoursewareDrawInform> queue) {
        // Drains the queue with non-blocking polls and returns once it is empty. A clear inform
        // wipes the canvas, and any other inform is converted against the current background width
        // and height before drawing.
        CoursewareDrawInform data;
        while (true) {
            if ((data = queue.poll()) == null) {
                break;
            }

            if (data.isClear()) {
                paintLayout.clearCanvas();
            } else {
                StrokeData draw = ClassPaintViewUtil.convert2DrawData(true,
                        paintLayout.getBgWidth(),
                        paintLayout.getBgHeight(),
                        data.getDetail(),
                        0,
                        false);
                paintLayout.syncAndRefresh(draw);
            }
        }
    }

    /**
     * 更新学生允许交互状态
     */
    @Override
    public void updateStuRollState(CoursewareStudentSwitchInform inform) {
        // 更新可交互状态
        boolean enable = inform.isEnable();
        // The button visibility and whether the page label is clickable both follow the same flag.
        turnPageView.setTurnPageBtnVisible(enable ? View.VISIBLE : View.GONE);
        turnPageView.setTurnPageTvEnable(enable);

    }

    /**
     * 刷新白板界面
     */
    @Override
    public void reloadCourseware() {
        // 主动刷新白板
        loadPaintBackground();
    }

    /**
     * 绑定白板操作监听
     */
    private void bindListeners() {
        // Every lift shows the turn buttons, but touches reach the gesture detector only while
        // students may turn pages, so side taps do nothing otherwise.
        paintLayout.setOnScreenListener(new CoursewarePaintLayout.OnScreenListener() {
            @Override
            public void onScreenTouch(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 白板界面触摸抬起时，显示翻页按钮
                    showTurnPageBtn();
                }

                if (controller.getEnableStuRollCourseware()) {
                    // 如果允许学生翻页，则交由翻页手势处理
                    gestureDetector.onTouchEvent(event);
                }
            }
        });

        // 左右翻页
        turnPageView.setTurnPageBtnClickListener(new CoursewareTurnPaperView.TurnPageListener() {
            @Override
            public void onPrevClick() {
                turnBackward();
                showTurnPageBtn();// 操作翻页后，需要重新开始自动隐藏
            }

            @Override
            public void onNextClick() {
                turnForward();
                showTurnPageBtn();// 操作翻页后，需要重新开始自动隐藏
            }
        });

        // 翻页当前页数显示点击
        turnPageView.setTurnPageTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursewareData data = controller.getCurrentCourseware();
                // The page list opens only while students may turn pages.
                if (controller.getEnableStuRollCourseware() && data != null) {
                    // 只有可学生与交互状态下才能点击弹出页码列表
                    listView.setParam(data);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initPaintLayout() {
        // Passing this makes the fragment's own OnGestureListener methods handle the touches
        // forwarded from the paint layout.
        gestureDetector = new GestureDetector(this);

        paintLayout.setCallback(new BaseClassPaintLayout.Callback() {
            @Override
            public void onLoadCompleted() {
                // Strokes are replayed only after the background has loaded, because their
                // conversion uses the background's width and height.
                restoreDrawings();
            }

            @Override
            public void onGlobalLayout() {
            }
        });

    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView.setOnCourseListClickItemListener(new CoursewareListView.OnCourseItemClickListener() {
            @Override
            public void onClick(int position) {
                // Jumps by writing the chosen page and step 0 straight onto the current entry and
                // reloading, bypassing the turning flag and the page key.
                CoursewareData data = controller.getCurrentCourseware();
                data.setCurPage(position);
                data.setCurStep(0);
                loadPaintBackground();
                listView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Example with a layout 800 px wide: centre 400 and margin 200, so a finger tap right of 600
     * turns forward, left of 200 turns backward, and the middle half does nothing. Taps whose
     * first pointer is not a finger never turn pages.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 手指抬起时判断白板宽度的中点值1/4比例，左点击向前，右点击向后
        if (e.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            // 只有手指才能翻页！！！
            if (touchCenterX == 0) {
                touchCenterX = paintLayout.getWidth() / 2;
            }
            float endX = e.getX();
            int dis = paintLayout.getWidth() * 1 / 4;
            if (endX > (touchCenterX + dis)) {
                turnForward();
            } else if (endX < (touchCenterX - dis)) {
                turnBackward();
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Called only after a background finishes loading, so the label and the image change together.
     */
    private void updateTurnPageText() {
        turnPageView.setTurnPageText(controller.getTurnPageInfo());
    }

    private Runnable hideTurnPageRunnable = new Runnable() {
        @Override
        public void run() {
            turnPageView.setVisibility(View.GONE);
        }
    };

    /**
     * Called on every touch lift and after each button turn, so the buttons reappear whenever the
     * user interacts.
     */
    private void showTurnPageBtn() {
        // 界面不作任何操作，3秒后自动消失
        turnPageView.setVisibility(View.VISIBLE);
        postDelayed(hideTurnPageRunnable, 3000);
    }

    /**
     * Does nothing without a controller. Non-PPT pages clear the canvas before the new image
     * arrives, while PPT pages keep existing strokes. Both Glide callbacks clear the turning flag,
     * so a failed load does not block later turns.
     */
    private void loadPaintBackground() {
        if (controller != null) {
            final CoursewareData data = controller.getCurrentCourseware();
            if (!CoursewareDataUtil.isPptType(data.getTransType())) {
                // 非ppt课件需要清空后绘制
                paintLayout.clearCanvas();
            }

            String showCoursewareUrl = controller.getShowCoursewareUrl();

            Glide.with(getActivity()).asBitmap().load(showCoursewareUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                              @Nullable Transition<? super Bitmap> transition) {
                    paintLayout.setIsPPT(CoursewareDataUtil.isPptType(data.getTransType()));
                    paintLayout.setPaintBg(resource);
                    updateTurnPageText();
                    // Buttons are only shown here, never hidden; hiding them when turning is
                    // disallowed is left to updateStuRollState.
                    if (controller.getEnableStuRollCourseware()) {
                        turnPageView.setTurnPageBtnVisible(View.VISIBLE);
                    }

                    // turning is cleared when the load ends, so until then previousStep and
                    // nextStep change nothing.
                    turning = false;// 重置翻页状态
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    turning = false;// 重置翻页状态
                }
            });
        }
    }

    /**
     * 恢复涂写内容
     */
    private void restoreDrawings() {
        // Replays the current page's stored strokes with user id 0. It uses the first drawing
        // entry for that page whose stroke list is non-null, skipping entries whose list is null,
        // and stops after that entry.
        paintLayout.clearCanvas();
        CoursewareData data = controller.getCurrentCourseware();
        if (data != null && data.getDetails() != null) {
            for (CoursewareDrawData drawData : data.getDetails()) {
                if (data.getCurPage() == drawData.getPage()) {
                    if (drawData.getDetails() != null) {
                        for (DrawBaseModel model : drawData.getDetails()) {
                            if (model.getUserId() == 0) {
                                StrokeData localDrawData = ClassPaintViewUtil.convert2DrawData(true,
                                        paintLayout.getBgWidth(),
                                        paintLayout.getBgHeight(),
                                        model,
                                        0,
                                        false);
                                paintLayout.syncAndRefresh(localDrawData);
                            }
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * 向前翻页
     */
    private void turnBackward() {
        // Example: page 0 step 2 goes to step 1, page 0 step 0 does nothing, page 3 step 0 goes to
        // page 2, and a negative page does nothing.
        CoursewareData data = controller.getCurrentCourseware();
        if (data != null) {
            if (data.getCurPage() >= 0) {
                if (data.getCurPage() == 0) {
                    // 第一页时判断是否有双翻帧
                    if (controller.getCurrentTotalStep() > 0
                            && data.getCurStep() > 0) {
                        previousStep();
                    }
                } else {
                    previousStep();
                }
            }
        }
    }

    /**
     * 向后翻页
     */
    private void turnForward() {
        // Example with count 10: page 5 always advances. On page 9 with 3 steps, step 1 goes to
        // step 2 and step 2 does nothing, and page 9 with no steps does nothing. A page index past
        // 9 does nothing.
        CoursewareData data = controller.getCurrentCourseware();
        if (data != null && data.getCurPage() <= data.getCount() - 1) {
            if (data.getCurPage() == data.getCount() - 1) {
                // 最后一页时判断是否有双翻帧
                int totalStep = controller.getCurrentTotalStep();
                if (data.getCurStep() < (totalStep - 1)) {//有双翻帧
                    nextStep();
                }
            } else {
                nextStep();
            }

        }
    }

    /**
     * Stepping back from step 0 lands on step 0 of the previous page, not on its last step.
     * refreshTurnPage runs even when the turning flag blocked the change.
     */
    private void previousStep() {
        CoursewareData courseware = controller.getCurrentCourseware();
        if (courseware != null) {
            if (!turning) {
                turning = true;
                if (courseware.getCurStep() > 0) {
                    courseware.setCurStep(courseware.getCurStep() - 1);// 当前帧数减一
                } else {
                    courseware.setCurPage(courseware.getCurPage() - 1);// 当前页码数减一
                    courseware.setCurStep(0); // 重置当前帧
                }
            }
        }
        // 本地刷新
        refreshTurnPage();
    }

    /**
     * The step count is taken from the page being left. Below its last step the step goes up;
     * otherwise, or when the page has no steps, the page goes up and the step resets to 0.
     */
    private void nextStep() {
        CoursewareData courseware = controller.getCurrentCourseware();
        if (courseware != null) {
            if (!turning) {
                turning = true;
                int totalStep = controller.getCurrentTotalStep();
                if (totalStep > 0) {
                    // 有步骤时
                    if (courseware.getCurStep() < (totalStep - 1)) {
                        // 当前框不是最后一帧
                        courseware.setCurStep(courseware.getCurStep() + 1);// 当前帧数加1
                    } else {
                        // 最后一帧了
                        courseware.setCurPage(courseware.getCurPage() + 1);// 当前页码数加1
                        courseware.setCurStep(0); // 重置当前帧
                    }
                } else {
                    // 无步骤时
                    courseware.setCurPage(courseware.getCurPage() + 1);// 当前页码数加1
                    courseware.setCurStep(0); // 重置当前帧
                }
            }
        }

        // 本地刷新
        refreshTurnPage();
    }

}
