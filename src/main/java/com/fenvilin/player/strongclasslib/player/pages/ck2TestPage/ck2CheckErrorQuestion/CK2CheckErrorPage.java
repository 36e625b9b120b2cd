/*
 * A test page for check-error questions. loadElements builds a CK2CheckErrorStem from the page's
 * element nodes, the current test status and the saved answer list, and inserts it at the top of
 * the element container. The stem's result codes are 1 (right), 2 (wrong) and 3 (incomplete). A
 * complete click or the timer ending maps these to an AnswerState, shows the answers and stops the
 * audio. removeElements saves the stem's answer list before dropping the stem, so the next
 * loadElements restores the typed text.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CheckErrorQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CK2CheckErrorPage extends TestPage {
    private CK2CheckErrorStem             stem;
    /**
     * Kept across removeElements and passed to the next stem, so typed answers survive the stage
     * being rebuilt.
     */
    private List<CheckAnswer> answerList  = new ArrayList<>();

    public CK2CheckErrorPage(Context context) {
        super(context);
    }
    /**
     * 隐藏键盘时同时清除题干的焦点
     */
    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        if (stem != null) {
            stem.clearItemFocus();
        }
    }
    /**
     * 创建舞台
     */
    @Override
    protected void loadElements() {
        super.loadElements();
        stem = new CK2CheckErrorStem(getContext());
        setQuestionType(getResources().getString(R.string.check_error_page_title));
        // The answer list must be set before populateFromXml so that the new items can be filled
        // with earlier input.
        stem.setNodes(elementNodes).setAnswerMode(getTestStatus()).setAnswerList(answerList).populateFromXml();
        setRightAnswer(stem.getRightAnswer());
        // Index 0 places the stem above anything the base class already added to the container.
        elementContainer.addView(stem, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);
    }
    @Override
    protected void setChildrenEnabled(boolean enabled) {
        if (stem != null) {
            stem.setChildrenEnabled(enabled);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs only once the screen size is known and a stem exists. The stem is shortened by
        // a scaled height of 80 and moved down by the same amount. For example, with a spec height
        // of 1000 and a scaled value of 120, the stem becomes 880 high at y 120.
        if (ScreenScaleUtils.screenHeight !=0&& ScreenScaleUtils.screenWidth !=0 && stem!=null) {
            float bottomHeight = ScreenScaleUtils.scaleHeight(80.0F);
            int heightsize =View.MeasureSpec.getSize(heightMeasureSpec);
            heightsize = (int) (heightsize - bottomHeight);
            ViewGroup.LayoutParams childLinearLayoutparams = stem.getLayoutParams();
            childLinearLayoutparams.height = heightsize;
            stem.setLayoutParams(childLinearLayoutparams);
            stem.setY(bottomHeight);
        }
    }
    @Override
    public void onPageReady() {
        super.onPageReady();
        if(stem!=null){
            stem.updateImageSize();
        }
    }
    @Override
    protected void onTimerFinished() {
        if (stem != null) {
           int result = stem.getResult();
            stem.showAnswers();
            // When time runs out, an incomplete answer is marked WRONG and the answers are still
            // revealed. This differs from the complete button.
            if(result ==3){
                setTestStatus(AnswerState.WRONG);
            }else{
                setTestStatus(result==1 ?  AnswerState.RIGHT: AnswerState.WRONG);
            }
           stem.stopAudio();
        }
        super.onTimerFinished();
    }

    /**
     * 完成按钮
     */
    @Override
    protected void onCompleteClicked() {
        // This assumes loadElements has already run, because stem is used without a null check
        // here.
        int result= stem.getResult();
        // When incomplete, the status goes back to NONE and a toast is shown. The answers are not
        // revealed, so the user can keep editing.
        if(result ==3){
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(getContext(),R.string.page_not_complete);
        }else {
            /**
             * ## answer status 1-right 2-error 3-no complete answer
             */
            setTestStatus(result ==1 ? AnswerState.RIGHT : AnswerState.WRONG);
            stem.showAnswers();
            stem.stopAudio();
        }
        super.onCompleteClicked();
    }

    @Override
    protected void removeElements() {
        // re-write to save answer checked
        super.removeElements();
        if (stem != null) {
            // The stem's list is saved before the stem is dropped, so typed answers carry over to
            // the stem built on the next loadElements.
            answerList =  stem.getAnswerList();
            elementContainer.removeView(stem);
            stem.startAll();
            stem = null;
        }
    }
    @Override
    public void stopAllElements() {
        super.stopAllElements();
        if(stem !=null){
          stem.resumeAll();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if(stem !=null){
            stem.startAll();
            stem = null;
        }
    }
}
