/*
 * Hosts a sentence-ordering question inside a test page. The first element node of type 9 yields
 * bracketed words, which become the options of a CombinStem placed at the top of the element
 * container. The parsed options and the learner's picked indexes live on this page and are handed
 * to each newly built stem. removeElements takes the picked indexes back before discarding the
 * stem, so a rebuild restores progress. Complete, reset and timer expiry hand grading, clearing
 * and marking to the stem.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.combinQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class CombinPage extends TestPage
{
    private CombinStem combinStem = null;
    /**
     * Options in their correct order, parsed once from the content.
     */
    private ArrayList<String> answers = new ArrayList<String>();
    /**
     * Picked option indexes in the order they were picked; the stem works on this same list.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();

    public CombinPage(Context context)
    {
        super(context);
    }

    @Override
    protected void loadElements()
    {
        super.loadElements();
        setNeedResetBtn(true);
        setNeedCompleteBtn(true);

        for (int i = 0; i < elementNodes.size(); i++)
        {
            Element eNode = elementNodes.get(i);
            if (eNode.getNodeName().equals("e"))
            {
                PositionedElement element = new PositionedElement();
                element.parseXml(eNode);

                if (element.getType() == 9)
                {
                    if (combinStem != null)
                    {
                        combinStem.clearViews();
                        elementContainer.removeView(combinStem);
                        combinStem = null;
                    }

                    combinStem = new CombinStem(getContext());
                    elementContainer.addView(combinStem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Parsing only runs while the list is empty, so a page rebuild keeps the first
                    // parse and the right answer is set only once.
                    if (answers.size() == 0)
                    {
                        answers = parseAnswers(XmlUtils.getChildText(eNode, "content"));
                        StringBuffer stringBuffer = new StringBuffer();
                        for (String answer : answers)
                        {
                            stringBuffer.append(answer + " ");
                        }
                        setRightAnswer(stringBuffer.toString());
                    }

                    combinStem.setOptions(answers).setSelectedIndexes(selectedIndexes)
                            .setDisabled(getTestStatus() != AnswerState.NONE).buildOptions();
                    return;
                }
            }
        }
    }

    private ArrayList<String> parseAnswers(String content)
    {
        // The HTML is reduced to plain text first, so markup does not end up inside an option.
        CharSequence s = HtmlUtils.parseHtml(content);
        content = s.toString();

        // Each shortest [..] span is one option. For example, "[I] [am] [ok]" gives I, am, ok in
        // that order, which is the order getResult treats as correct.
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(content);
        ArrayList<String> answers = new ArrayList<String>();
        while (matcher.find())
        {
            String answer = matcher.group().replaceAll("\\[|\\]", "");
            answers.add(answer);
        }
        return answers;
    }

    @Override
    protected void onCompleteClicked()
    {
        if (combinStem != null)
        {
            int result = combinStem.getResult();
            // A result of 3 means not every option was picked; a toast is shown and no status is
            // set.
            if (result == 3)
            {
                ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
            } else
            {
                setTestStatus(result == 1 ? AnswerState.RIGHT : AnswerState.WRONG);
                // Options still unpicked are styled as wrong.
                combinStem.markWrong();
            }
            super.onCompleteClicked();
        }
    }

    @Override
    protected void onResetClicked()
    {
        if (combinStem != null)
        {
            // reset does nothing once the stem is disabled.
            combinStem.reset();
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

        if (combinStem != null)
        {
            // The stem fills the measured height minus a scaled 80 top bar and sits just below
            // that bar.
            int containerHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            float topBarHeight = ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams containerParams = combinStem.getLayoutParams();
            containerParams.height = (int) (containerHeight - topBarHeight);
            combinStem.setLayoutParams(containerParams);
            combinStem.setY(topBarHeight);
        }
    }

    @Override
    protected void onTimerFinished()
    {
        if (combinStem != null)
        {
            int result = combinStem.getResult();
            if(result==3)
            {
                // An incomplete order counts as wrong when time runs out.
                setTestStatus(AnswerState.WRONG);
            }else {
                setTestStatus(result == 1 ? AnswerState.RIGHT : AnswerState.WRONG);
            }
            combinStem.markWrong();
            super.onTimerFinished();
        }
    }

    @Override
    protected void removeElements()
    {
        super.removeElements();
        if (combinStem != null)
        {
            // getAnswer returns the stem's live list, which is kept here and passed to the next
            // stem; clearViews does not empty it.
            selectedIndexes = combinStem.getAnswer();
            combinStem.clearViews();
            elementContainer.removeView(combinStem);
            combinStem = null;
        }
    }
}
