/*
 * Hosts an image pairing question on a test page by building a CK2ImagePairStem from the page's
 * element nodes and placing it in the element container. Each new stem receives the answers and
 * the left and right item lists, and these are read back when the stem is removed. A
 * removeElements followed by loadElements therefore rebuilds the stem with the same content.
 * Completion and timer expiry both read the stem's result code, set the page status from it and
 * have the stem mark the user's answers.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CK2ImagePairQuestionPage extends TestPage {
    private CK2ImagePairStem stem;
    private View stemView = null;
    private int index = 0;
    /**
     * These lists outlive each stem: removeElements refills them from the old stem and
     * loadElements passes them to the new one.
     */
    private ArrayList<PairAnswer> answers = new ArrayList<PairAnswer>();
    private List<PairItem> leftList=new ArrayList<PairItem>();
    private List<PairItem> rightList=new ArrayList<PairItem>();

    public CK2ImagePairQuestionPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        super.loadElements();
        setNeedResetBtn(true);
        setNeedCompleteBtn(true);
        setQuestionType(this.getResources().getString(R.string.pair_page_title));
        stemView = LayoutInflater.from(this.getContext()).inflate(R.layout.ck2_image_pair_stem_view, null);
        stem = new CK2ImagePairStem(this.getContext());
        stem.setXmlElements(elementNodes).setAnswers(answers).setStyle(getTestStatus()).setLeftList(leftList).setRightList(rightList).populateItems();

        // 配置answer
        setRightAnswer(stem.getmRightAnswer());
        // Index 0 places the stem before any other children of the container.
        elementContainer.addView(stem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stem is only repositioned once both screen dimensions are known.
        if(ScreenScaleUtils.screenHeight==0||ScreenScaleUtils.screenWidth==0){
            return ;
        }
        if(stem!=null){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The stem is moved down by 80 scaled units and shortened by the same amount, so its
            // bottom stays at the bottom of the page. For example, a 1000 px height spec with a
            // top of 80 gives a stem 920 px high at y 80.
            float top=ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams layoutParams=stem.getLayoutParams();
            layoutParams.height=(int)(height-top);
            stem.setLayoutParams(layoutParams);
            stem.setY(top);
        }
    }

    @Override
    protected void onCompleteClicked() {
        int result = stem.getResult();
        if (result == 3) { // 没有选择
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(this.getContext(), R.string.page_not_complete);
        } else {
            // Any result other than 3 or 2 counts as right.
            setTestStatus(result == 2 ? AnswerState.WRONG : AnswerState.RIGHT);
            // 用户答案
            stem.markAnswers();
        }
        super.onCompleteClicked();
    }

    @Override
    protected void onTimerFinished() {
        if(stem!=null) {
            int result = stem.getResult();
            // Unlike completion, an empty answer (3) counts as wrong here. A result outside 1 to 3
            // leaves the status unchanged.
            if (result == 1) { // 正确
                setTestStatus(AnswerState.RIGHT);
            } else if (result == 2) {
                setTestStatus(AnswerState.WRONG);
            } else if (result == 3) { // 没有答案
                setTestStatus(AnswerState.WRONG);
            }

            // 用户答案
            stem.markAnswers();
            super.onTimerFinished();
        }
    }

    @Override
    protected void onResetClicked() {
        if (stem != null) {
            stem.resetState();
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            stem.clearSelection();
            // The selection is cleared first, then the answers and both item lists are saved
            // before the stem is dropped.
            answers = stem.getAnswer();
            leftList =stem.getContentLeftList();
            rightList = stem.getContentRightList();
            elementContainer.removeView(stem);
            stem = null;
        }
    }

    @Override
    public void destroy() {
        if (stem != null) {
            stem.clearSelection();
        }
    }
}
