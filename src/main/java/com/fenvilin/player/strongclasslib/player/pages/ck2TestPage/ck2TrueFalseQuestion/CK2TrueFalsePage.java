/*
 * Hosts a true/false test page. loadElements builds a CK2TrueFalseStem from the page's element
 * nodes, any saved answers and the current test status, then inserts it as the container's first
 * child. Completion by button or timer grades through the stem's getResult, stops audio, marks
 * each item and records RIGHT or WRONG on the page. removeElements saves the current choices into
 * answerList before dropping the stem, so the next loadElements restores them.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TrueFalseQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CK2TrueFalsePage extends TestPage {
    private CK2TrueFalseStem stem = null;
    /**
     * Carries choices from removeElements to the next loadElements; it is empty on first load, so
     * no saved answers are applied.
     */
    private List<Integer> answerList = new ArrayList<>();

    public CK2TrueFalsePage(Context context) {
        super(context);
    }

    public CK2TrueFalsePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadElements() {
        super.loadElements();
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);
        this.stem = new CK2TrueFalseStem(this.getContext());
        setQuestionType(this.getResources().getString(R.string.true_false_page_title));
        // loadItems must come last in the chain because it reads the elements, saved answers and
        // style set before it.
        this.stem.setElements(this.elementNodes).setAnsweredList(answerList).setStyle(getTestStatus()).loadItems();

        // Read after loadItems, which is where the right-answer string is built.
        setRightAnswer(this.stem.getmRightAnswer());

        this.elementContainer.addView(this.stem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The setChildrenEnabled override below also disables the stem's items.
        if (!this.elementContainer.isChildrenEnable()) {
            setChildrenEnabled(false);
        }
    }

    @Override
    protected void onTimerFinished() {
        if(stem!=null){
            int result = stem.getResult();
            stem.stopAudio();
            // Result 1 means all correct, 2 a wrong answer and 3 an unanswered item; on timeout an
            // unanswered item still counts as WRONG.
            if(result ==1){
                setTestStatus(AnswerState.RIGHT);
            }else if(result==2){
                setTestStatus(AnswerState.WRONG);
            }else if(result==3){
                setTestStatus(AnswerState.WRONG);
            }
            stem.setResultView();
            super.onTimerFinished();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped while either screen dimension is 0, since the scaled offset below depends on
        // them.
        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0) {
            return;
        }
        if (stem != null) {
            // Reserves a scaled 80-unit band at the top: the stem is shifted down by it and its
            // height shrunk by the same amount, so it still ends at the page bottom.
            float statusBarHeight = ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams lp = stem.getLayoutParams();
            lp.height = (int) (View.MeasureSpec.getSize(heightMeasureSpec) - statusBarHeight);
            stem.setLayoutParams(lp);
            stem.setY(statusBarHeight);
        }
    }

    @Override
    protected void onCompleteClicked() {
        int result = this.stem.getResult();
        // With an unanswered item the status becomes NONE, a toast appears and no marks are shown;
        // super.onCompleteClicked runs in both branches.
        if (result == 3) {
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        } else {
            this.stem.stopAudio();
            stem.setResultView();
            setTestStatus(result == 2 ? AnswerState.WRONG : AnswerState.RIGHT);
        }
        super.onCompleteClicked();
    }

    @Override
    protected void onResetClicked() {
        super.onResetClicked();
        if (stem != null) {
            stem.resetAnswers();
        }
    }

    @Override
    protected void setChildrenEnabled(boolean enable) {
        super.setChildrenEnabled(enable);
        if (stem != null) {
            stem.setInteractive(enable);
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            this.answerList = null;
            // Captured before the stem is removed so the choices survive the rebuild; the previous
            // list is replaced, not merged.
            this.answerList = stem.getAnswerList();
            this.elementContainer.removeView(this.stem);
            this.stem.stop();
            this.stem = null;
        }
    }

    @Override
    public void startAllElements() {
        super.startAllElements();
        if (stem != null) {
            // releaseAudio only stops playback if it is running, while stop releases the audio
            // view.
            stem.releaseAudio();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.stem != null) {
            stem.stop();
        }
    }
    @Override
    public void onPageReady() {
        super.onPageReady();
        if (stem != null) {
            stem.updateSizes();
        }
    }
    
}
