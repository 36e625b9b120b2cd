/*
 * Hosts a cloze question inside a test page. loadElements picks the first element node of type 9,
 * builds a ClozeStem from its content and places it at the top of the element container, passing
 * along the saved answers and the current test status. Completion and timer expiry read the stem's
 * combined result, set the test status and reveal per-blank results. removeElements saves the
 * typed texts into answers before tearing the stem down, so the next loadElements can refill the
 * blanks.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.clozeQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ClozePage extends TestPage
{
    private ClozeStem clozeStem;
    /**
     * Typed texts carried across rebuilds. This is the same list that the stem clears and refills
     * in getAnswer.
     */
    private ArrayList<String> answers = new ArrayList<String>();

    public ClozePage(Context context)
    {
        super(context);
    }

    @Override
    protected void loadElements()
    {
        super.loadElements();
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);


        for (int i = 0; i < elementNodes.size(); i++)
        {
            Element eNode = elementNodes.get(i);
            if (eNode.getNodeName().equals("e"))
            {
                PositionedElement element = new PositionedElement();
                element.parseXml(eNode);

                if (element.getType() == 9)
                {
                    // Any earlier stem is cleared and detached first, so only one stem stays in
                    // the container.
                    if (clozeStem != null)
                    {
                        clozeStem.clearItems();
                        elementContainer.removeView(clozeStem);
                        clozeStem = null;
                    }

                    clozeStem = new ClozeStem(getContext());
                    elementContainer.addView(clozeStem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    String content = XmlUtils.getChildText(eNode, "content");
                    // Order matters: buildItems reads content, state and answers, so they must be
                    // set first, and getRightAnswer is only filled once buildItems has run.
                    clozeStem.setContent(content).setState(getTestStatus()).setAnswers(answers).buildItems();
                    setRightAnswer(clozeStem.getRightAnswer());
                    // Only the first type 9 element is used; later nodes are not scanned.
                    return;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0)
        {
            return;
        }

        if (clozeStem != null)
        {
            // The stem fills the measured height minus a scaled top bar and is shifted down by
            // that bar. For example, if the height is 1000 and scaleHeight(80) gives 60, the stem
            // is 940 high at y 60.
            int containerHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            float topBarHeight = ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams containerParams = clozeStem.getLayoutParams();
            containerParams.height = (int) (containerHeight - topBarHeight);
            clozeStem.setLayoutParams(containerParams);
            clozeStem.setY(topBarHeight);
        }
    }

    @Override
    protected void onCompleteClicked()
    {
        if (clozeStem != null)
        {
            int result=clozeStem.getResult();
            // Any blank left empty makes the worst result 3, so a toast asks the learner to finish
            // and nothing is graded.
            if(result==3)
            {
                ToastUtils.showToastRes(getContext(),R.string.page_not_complete);
            }else {
                if (result == 1) {
                    setTestStatus(AnswerState.RIGHT);
                } else if (result == 2) {
                    setTestStatus(AnswerState.WRONG);
                }
                clozeStem.showResults();
                super.onCompleteClicked();
            }
        }
    }

    @Override
    protected void onTimerFinished()
    {
        if (clozeStem != null)
        {
            int result = clozeStem.getResult();
            // When time runs out, unfilled blanks count as a wrong answer instead of blocking
            // grading.
            if (result == 3)
            {
                setTestStatus(AnswerState.WRONG);
            } else if (result == 1)
            {
                setTestStatus(AnswerState.RIGHT);
            } else if (result == 2)
            {
                setTestStatus(AnswerState.WRONG);
            }
            clozeStem.showResults();
        }
    }

    @Override
    protected void hideKeyboard()
    {
        super.hideKeyboard();
        if (clozeStem != null)
        {
            // Also drops focus from every blank's input.
            clozeStem.clearItemFocus();
        }
    }

    @Override
    protected void removeElements()
    {
        super.removeElements();
        if (clozeStem != null)
        {
            // The typed texts must be read before clearItems removes the item views that hold
            // them.
            answers = clozeStem.getAnswer();
            clozeStem.clearItems();
            elementContainer.removeView(clozeStem);
            clozeStem = null;
        }
    }
}
