/*
 * Hosts a matching test: it collects the pair elements (type 12) from the page's "e" nodes, hands
 * them to a PairStem that builds and draws the two columns, and grades the page from the stem's
 * result code. The answers list and the shuffled left and right contents live here between
 * rebuilds. removeElements copies them out of the stem before discarding it, and loadElements
 * passes them into the next stem, so item order and drawn links are kept. Result codes are 1 all
 * right, 2 some wrong, 3 not all linked.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class PairQuestionPage extends TestPage {
    private View stemView = null;
    private PairStem pairStem;
    private int stemIndex = 0;
    /**
     * Same list object the stem uses, so the stem's resetSelection and getAnswer change it in
     * place.
     */
    private ArrayList<PairAnswer> answers = new ArrayList<>();
    private List<PairItem> leftContents = new ArrayList<>();
    private List<PairItem> rightContents = new ArrayList<>();

    public PairQuestionPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        super.loadElements();

        setNeedResetBtn(true);
        setNeedCompleteBtn(true);

        stemView = LayoutInflater.from(getContext()).inflate(R.layout.pair_stem_view, null);
        ArrayList<Element> pairElements = new ArrayList<>();
        for (int i = 0; i < elementNodes.size(); i++) {
            Element ele = elementNodes.get(i);
            if (ele.getNodeName().equals("e")) {
                PositionedElement element = new PositionedElement();
                element.parseXml(ele);
                // only pair elements belong to the stem
                if (element.getType() == 12) {
                    pairElements.add(ele);
                }
            }
        }

        pairStem = new PairStem(getContext());
        // The setters must run before buildViews, which reads the elements, answers, test status
        // and both content lists.
        pairStem.setElements(pairElements).setAnswers(answers).setTestStatus(getTestStatus()).setLeftContents(leftContents)
                .setRightContents(rightContents)
                .buildViews();
        setRightAnswer(pairStem.getmRightAnswer());
        // Added at index 0, so children added later draw over it.
        elementContainer.addView(pairStem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skips resizing until the screen size is known and a stem exists; removeElements sets
        // pairStem to null.
        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0) return;
        if (pairStem == null) return;

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        float menuHeight = ScreenScaleUtils.scaleHeight(80);
        ViewGroup.LayoutParams params = pairStem.getLayoutParams();
        // The stem fills what is left below the scaled 80-unit strip: with a parent height of 1000
        // and a scaled strip of 80, the stem gets 920 and starts at y 80.
        params.height = (int) (parentHeight - menuHeight);
        pairStem.setLayoutParams(params);
        pairStem.setY(menuHeight);
    }

    @Override
    protected void onCompleteClicked() {
        int result = pairStem.getResult();
        if (result == 3) { //不完整
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        } else {
            // Any code other than 2 counts as right here, since 3 was handled above.
            AnswerState testResult = result == 2 ? AnswerState.WRONG : AnswerState.RIGHT;
            setTestStatus(testResult);
            pairStem.markResults();
        }
        super.onCompleteClicked();
    };

    @Override
    protected  void onTimerFinished() {
        int testResult = pairStem.getResult();
        if (testResult == 1) {
            setTestStatus(AnswerState.RIGHT);
        } else if (testResult == 2) {
            setTestStatus(AnswerState.WRONG);
        } else if (testResult == 3) {
            // On timeout an incomplete page counts as wrong, and links are marked whatever the
            // code.
            setTestStatus(AnswerState.WRONG);
        }
        pairStem.markResults();
        super.onTimerFinished();
    };

    @Override
    protected void onResetClicked() {
        // Only clears the links; the page's test status is left as it is.
        pairStem.resetSelection();
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (pairStem != null) {
            pairStem.release();
            // getAnswer rebuilds the list from the views' links, so it runs while the stem's child
            // views still hold them.
            answers = pairStem.getAnswer();
            leftContents = pairStem.getContentLeftList();
            rightContents = pairStem.getContentRightList();
            elementContainer.removeView(pairStem);
            pairStem = null;
        }
    }
}
