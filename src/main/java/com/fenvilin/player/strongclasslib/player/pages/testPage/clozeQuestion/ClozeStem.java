/*
 * Turns a cloze text, whose answers are written in square brackets, into a title with numbered
 * underlined gaps plus a two-column grid of ClozeItem inputs. The owner sets content, state and
 * saved answers, then calls buildItems. buildItems creates one item per bracket, records the
 * joined right answer and rewrites content. onMeasure later renders the rewritten content as
 * scaled HTML into the title. getResult, getAnswer, showResults and clearItemFocus all walk the
 * grid's ClozeItem children.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.clozeQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.CustomGridLayout;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClozeStem extends LinearLayout
{
    private TextView titleView;
    private CustomGridLayout itemGrid;

    private String content;
    /**
     * Shared with the caller: setAnswers stores the given list itself, and getAnswer clears and
     * refills that same list.
     */
    private ArrayList<String> answers = new ArrayList<String>();
    /**
     * When this is not NONE, buildItems shows the results right away, as for an already answered
     * test.
     */
    private AnswerState state = AnswerState.NONE;

    /**
     * Built by buildItems as the bracketed answers joined by commas, e.g. "[am],[boy]".
     */
    private String rightAnswer = "";

    public ClozeStem(Context context)
    {
        this(context, null);
    }

    public ClozeStem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClozeStem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cloze_stem, null);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        titleView = (TextView) v.findViewById(R.id.txt_cloze_title);
        itemGrid = (CustomGridLayout) v.findViewById(R.id.con_cloze_item);

        itemGrid.setColNum(2);
        itemGrid.setHorGap(20);
        itemGrid.setVerGap(10);
    }

    public ClozeStem setContent(String text)
    {
        content = text;
        return this;
    }

    public ClozeStem setAnswers(ArrayList<String> inputAnswers)
    {
        answers = inputAnswers;
        return this;
    }

    public ClozeStem setState(AnswerState state)
    {
        this.state = state;
        return this;
    }

    public void clearItemFocus()
    {
        for (int i = 0; i < itemGrid.getChildCount(); i++)
        {
            View v = itemGrid.getChildAt(i);
            if (v instanceof ClozeItem)
            {
                ((ClozeItem) v).clearFocus();
            }
        }
    }

    /**
     * The worst result over all items (1 = right, 2 = wrong, 3 = incomplete), -1 if there are none.
     */
    public int getResult()
    {
        int result = -1;
        for (int i = 0; i < itemGrid.getChildCount(); i++)
        {
            View v = itemGrid.getChildAt(i);
            if (v instanceof ClozeItem)
            {
                // Taking the maximum works because the codes rise with badness: items giving 1, 2,
                // 1 yield 2, and any empty blank yields 3.
                result = Math.max(result, ((ClozeItem) v).getResult());
            }
        }
        return result;
    }

    public ArrayList<String> getAnswer()
    {
        // Clearing here also empties the list held by whoever passed it to setAnswers.
        answers.clear();
        for (int i = 0; i < itemGrid.getChildCount(); i++)
        {
            View v = itemGrid.getChildAt(i);
            if (v instanceof ClozeItem)
            {
                answers.add( ((ClozeItem) v).getInputTxt());
            }
        }
        return answers;
    }

    public void buildItems()
    {
        // Null or empty content builds no items, which leaves getResult at -1 and the right answer
        // empty.
        if(content==null || content.equals(""))
        {
            return;
        }
        // The reluctant .*? stops each match at the nearest closing bracket. In "I [am] a [boy]"
        // it finds "[am]" and "[boy]", not one span from the first [ to the last ].
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(content);
        ArrayList<String> outputAnswers = new ArrayList<>();
        int answerIndex = 0;
        while (matcher.find())
        {
            String answer = matcher.group().replaceAll("\\[|\\]", "");
            ClozeItem item = new ClozeItem(getContext());
            itemGrid.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String inputAnswer = "";
            // Saved answers are matched by position; missing or null entries leave the blank
            // empty.
            if (answerIndex < answers.size() && (answers.get(answerIndex) != null))
            {
                inputAnswer = answers.get(answerIndex);
            }
            item.setNumber(answerIndex + 1).setInputText(inputAnswer).setRightAnswer(answer);
            rightAnswer += "[" + answer + "],";
            outputAnswers.add(answer);
            answerIndex++;
        }
        if (rightAnswer.length() > 0)
        {
            // Drops the trailing comma, so "[am],[boy]," becomes "[am],[boy]".
            rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
        }

        // Replace each bracketed answer in the text with its underlined number
        for (int i = 0; i < outputAnswers.size(); i++)
        {
            // Pattern.quote escapes the answer, so characters such as . or ( in it match
            // literally. replaceFirst then swaps the earliest remaining occurrence, so "I [am] a
            // [boy]" becomes "I <u>   1   </u> a <u>   2   </u>".
            String oldContent = "\\[" + Pattern.quote(outputAnswers.get(i)) + "\\]";
            String newContent = "<u>" + "   " + (i + 1) + "   " + "</u>";
            content = content.replaceFirst(oldContent, newContent);
        }

        if (state != AnswerState.NONE)
        {
            showResults();
        }
    }

    public String getRightAnswer()
    {
        return rightAnswer;
    }

    public void showResults()
    {
        for (int i = 0; i < itemGrid.getChildCount(); i++)
        {
            View v = itemGrid.getChildAt(i);
            if (v instanceof ClozeItem)
            {
                ((ClozeItem) v).showResult();
            }
        }
    }

    public void clearItems()
    {
        itemGrid.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rendering waits until content is set and ScreenScaleUtils.scale is nonzero, since the
        // text goes through scaleSpans.
        if (content == null || ScreenScaleUtils.scale == 0)
        {
            return;
        }
        if(content!="") {
            // The title is set on every measure pass from the rewritten content, so it shows the
            // numbered gaps rather than the brackets.
            titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(content)));
        }else{
            titleView.setText("");
        }
    }
}
