/*
 * Hosts the blackboard canvas and acts as the MVP view for BlackBoardPresenter. Once the view
 * exists, it posts a background-colour request and installs a canvas callback that loads the
 * initial strokes the first time the canvas finishes loading. It then registers the presenter for
 * socket messages. The presenter calls back into the drawing, colour and clearing methods, and
 * each of those does nothing while the canvas reference is null.
 */
package com.meltavel.blackboardmodule.realize;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavel.blackboardmodule.R;
import com.meltavel.mobilecommon.paint.BaseClassPaintLayout;
import com.meltavel.mobilecommon.paint.ClassPaintViewUtil;
import com.meltavel.mobilecommon.paint.DrawBaseModel;
import com.meltavel.mobilemiddle.base.BaseMvpFragment;

/**
 * 黑板
 */

public class BlackBoardFragment extends BaseMvpFragment<IBlackBoardControl.IView,IBlackBoardControl.IPresenter>
        implements IBlackBoardControl.IView {

    /**
     * Set in inflaterView; it stays null before that, which is why every view method checks it.
     */
    private BlackBoardPaintLayout blackBroad;
    /** 是否首次加载 */
    private boolean isFirstLoad = true;

    @Override
    public View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.blackboard_fragment, viewGroup, false);
        blackBroad = (BlackBoardPaintLayout) view.findViewById(R.id.black_broad);
        return view;
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
        // Deferred with post so the colour request runs on a later UI-thread pass; setPaintBg in
        // the layout scales the background by the layout's width, which is zero until the view has
        // been measured.
        blackBroad.post(new Runnable() {
            @Override
            public void run() {
                /*
                 *  画布设置背景颜色
                 */
                if (getPresenter() != null) getPresenter().initBoardColor();
            }
        });

        blackBroad.setCallback(new BaseClassPaintLayout.Callback() {
            @Override
            public void onGlobalLayout() {

            }

            @Override
            public void onLoadCompleted() {
                    /* 画布加载完成之后初始化数据 */
                    if (isFirstLoad && getPresenter() != null){
                        getPresenter().initDrawData();
                        isFirstLoad = false;
                    }
                }
        });

        // Registered after the canvas callbacks are in place, so socket events that arrive later
        // find a view that can draw.
        if (getPresenter() != null) getPresenter().registerMessageHandler();
    }

    @Override
    public void drawDrawBaseData(DrawBaseModel drawBaseModel, long myUserid, boolean isHistory) {
        if (blackBroad != null) {
            // The board width and height come from the drawing surface sized in setPaintBg, so
            // stroke coordinates are converted against the scaled background.
            blackBroad.syncAndRefresh(ClassPaintViewUtil.convert2DrawData(true,
                    blackBroad.getBroadWidth(), blackBroad.getBroadHeight(), drawBaseModel, myUserid, isHistory));
        }
    }

    @Override
    public void changeBlackBoardColor(int boardColor) {
        if (blackBroad != null) {
            // Maps the colour index to a drawable resource: 1 gives bg1 and 2 gives bg2, while 0,
            // negative values or any other value fall back to the default background.
            switch (boardColor) {
                case 1:
                    blackBroad.changeBackGround(R.drawable.black_board_body_bg1);
                    break;

                case 2:
                    blackBroad.changeBackGround(R.drawable.black_board_body_bg2);
                    break;

                default:
                    blackBroad.changeBackGround(R.drawable.black_board_body_bg);
                    break;
            }
        }
    }

    @Override
    public void clearCanvas() {
        if (blackBroad != null) blackBroad.clearCanvas();
    }

    @NonNull
    @Override
    protected IBlackBoardControl.IView getIView() {
        return this;
    }

    @NonNull
    @Override
    protected IBlackBoardControl.IPresenter createPresenter() {
        return new BlackBoardPresenter();
    }
}
