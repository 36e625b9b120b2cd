/*
 * Test page for a multi-select question that hosts one stem view and grades it. onPageReady builds
 * the stem from the page's element nodes, the saved option list, the current test status and the
 * saved right answer, then adds it first in the element container. removeElements saves the option
 * selections and answer text back into fields and drops the stem, so a later onPageReady can
 * restore them. Completion and timer expiry read the stem's result and map it to a test status.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2MultiSelectQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.SelectOption;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CK2MutiSelectQuestionPage extends TestPage {
    private CK2MutiSelectQuestionStem stem;
    /**
     * Empty on first render, so the stem parses options from XML; after removeElements it holds
     * the saved options with their selections.
     */
    private List<SelectOption> stemOptions = new ArrayList<>();
    private String rightAnswer = "";

    public CK2MutiSelectQuestionPage(Context context) {
        super(context);
    }

    public CK2MutiSelectQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageReady() {
        setQuestionType(getResources().getString(R.string.multi_select_page_title));
        stem = new CK2MutiSelectQuestionStem(getContext());
        stem.setElements(elementNodes).setOptions(stemOptions).setResultStatus(getTestStatus()).setRightAnswer(rightAnswer).parseStem();
        elementContainer.addView(stem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Copies the stem's answer text, built during parseStem or carried over from the saved
        // value, to the base page.
        setRightAnswer(stem.getRightAnswer());
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped until the screen size is known; then the stem fills the measured height below a
        // scaled 80-unit offset, e.g. height 1000 and offset 100 give a 900-tall stem placed at y
        // 100.
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0) {
            if (stem != null) {
                int displayHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                float verticalOffset = ScreenScaleUtils.scaleHeight(80.0F);
                ViewGroup.LayoutParams paramsStem = stem.getLayoutParams();
                paramsStem.height = (int) (displayHeight - verticalOffset);
                stem.setLayoutParams(paramsStem);
                stem.setY(verticalOffset);
            }
        }
    }

    /**
     * 点击完成按钮
     */
    @Override
    protected void onCompleteClicked() {
        AnswerState result = stem.getResult();
        // A NONE result keeps the status NONE and shows a not-complete toast; any other result
        // stops audio first. super.onCompleteClicked runs in both cases.
        if (result == AnswerState.NONE) {
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        } else {
            stem.stopAudio();
            setTestStatus(result == AnswerState.RIGHT ? AnswerState.RIGHT : AnswerState.WRONG);
        }
        super.onCompleteClicked();
    }

    /**
     * 设置选项是否可以选择
     */
    @Override
    protected void setChildrenEnabled(boolean enabled) {
        if (stem != null) {
            stem.setOptionsEnabled(enabled);
        }
    }

    /*
       *重置按钮
       *  */
    @Override
    protected void onResetClicked() {
        super.onResetClicked();
        if (stem != null) {
            stem.resetOptions();
        }
    }

    /**
     * 时间结束后，调用方法
     */
    @Override
    protected void onTimerFinished() {
        if(stem != null){
            AnswerState result = stem.getResult();
            stem.stopAudio();
            // When time runs out an unanswered stem counts as WRONG rather than NONE; the base
            // handler runs only if a stem exists.
            if (result == AnswerState.NONE) {
                setTestStatus(AnswerState.WRONG);
            } else {
                setTestStatus(result == AnswerState.RIGHT ? AnswerState.RIGHT : AnswerState.WRONG);
            }
            super.onTimerFinished();
        }

    }

    /**
     * 重新渲染
     */
    @Override
    protected void removeElements() {
        if (stem != null) {
            stemOptions = null;
            // 先给再描画前的题目中每个选项的状态赋值
            stemOptions = stem.getRandStem();

            // 给当前页面的正确答案赋值
            rightAnswer = stem.getRightAnswer();
            elementContainer.removeView(stem);
            // The stem's startAll stops its audio before calling the base startAll.
            stem.startAll();
            stem = null;
        }
    }

    /**
     * 停止所有音频的播放
     */
    @Override
    public void startAllElements() {
        super.startAllElements();
        if (stem != null) {
            stem.stopAll();
        }
    }

    /**
     * 销毁当前页面
     */
    @Override
    public void destroy() {
        super.destroy();
        if (stem != null) {
            // Stops the stem's audio via startAll before dropping the reference.
            stem.startAll();
            stem = null;
        }
    }
}
