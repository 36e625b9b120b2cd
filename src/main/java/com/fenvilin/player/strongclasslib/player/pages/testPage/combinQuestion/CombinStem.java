/*
 * Shows a sentence-ordering exercise. buildOptions lays out one tappable button per option in
 * shuffled order, each tagged with its original index. Tapping a button appends its text to the
 * answer line, records the index and hides the button. getResult grades by checking that the
 * recorded indexes run 0, 1, 2 and so on over all options. The disabled flag, set before
 * buildOptions, blocks taps and reset and makes the build mark unpicked options. options and
 * selectedIndexes are the caller's own lists, stored by reference.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.combinQuestion;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.FlowLayout;
import com.fenvilin.player.strongclasslib.custom.QuestionTextView;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

import java.util.ArrayList;

public class CombinStem extends LinearLayout
{
    private TextView answerText = null;
    private TextView answerPrompt = null;
    private FlowLayout selectContainer = null;

    /**
     * Option texts in correct order; an option's position in this list is its index.
     */
    private ArrayList<String> options = new ArrayList<String>();
    /**
     * Indexes in the order tapped. This is the list passed to setSelectedIndexes, and both reset
     * and taps change it in place.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    private int optionLimit = 100;
    /**
     * Kept in option order, while selectContainer holds the same views in shuffled order.
     */
    private ArrayList<View> optionViews = new ArrayList<View>();
    private boolean disabled = false;

    public CombinStem(Context context)
    {
        this(context, null);
    }

    public CombinStem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CombinStem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.combin_stem_view, null);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        answerText = (TextView) v.findViewById(R.id.combin_stem_view_answer_text);
        answerPrompt = (TextView) v.findViewById(R.id.combin_stem_view_answer_prompt);
        selectContainer = (FlowLayout) v.findViewById(R.id.combin_stem_view_select_item_con);

        Resources resources = this.getContext().getResources();
        selectContainer.setHorizontalSpacing(resources.getDimension(R.dimen.dp5));
        selectContainer.setVerticalSpacing(resources.getDimension(R.dimen.dp5));
    }

    public void reset()
    {
        if(disabled)
        {
            return;
        }

        answerText.setText("");
        // Clearing in place also empties the list that the owning page holds.
        selectedIndexes.clear();
        for (View v : optionViews)
        {
            v.setVisibility(View.VISIBLE);
        }
        answerPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * 1 = all options picked in the right order, 2 = wrong order, 3 = not all picked.
     */
    public int getResult()
    {
        // With options I, am, ok, picks 0, 1, 2 give 1. Picks 0, 2, 1 fail at the second step,
        // where 2 is not 0 + 1, and give 2. Picking only two options gives 3.
        if (selectedIndexes.size() == options.size())
        {
            int lastIndex = -1;
            for (int i = 0; i < selectedIndexes.size(); i++)
            {
                int selectedIndex = selectedIndexes.get(i);
                // Each pick must be exactly one past the previous one, starting from 0.
                if (lastIndex + 1 == selectedIndex)
                {
                    lastIndex = selectedIndex;
                } else
                {
                    return 2;
                }
            }
            return 1;
        } else
        {
            return 3;
        }
    }

    public ArrayList<Integer> getAnswer()
    {
        // The live list is returned, not a copy.
        return selectedIndexes;
    }

    public CombinStem setDisabled(boolean disabled)
    {
        this.disabled = disabled;
        return this;
    }

    public CombinStem setSelectedIndexes(ArrayList<Integer> selectedIndexes)
    {
        this.selectedIndexes = selectedIndexes;
        return this;
    }

    public CombinStem setOptions(ArrayList<String> options)
    {
        this.options = options;
        return this;
    }

    public void clearViews()
    {
        // The views are dropped but selectedIndexes and options are kept, so buildOptions can
        // restore the state.
        answerText.setText("");
        optionViews.clear();
        selectContainer.removeAllViews();
        answerPrompt.setVisibility(View.VISIBLE);
    }

    protected void markWrong()
    {
        for (View v : optionViews)
        {
            // Only options that are still visible, that is not yet picked, are restyled.
            if(v.getVisibility()==View.VISIBLE) {

                Object tagObj = v.getTag();
                if (tagObj != null && tagObj instanceof AnswerTag) {
                    if(((AnswerTag) tagObj).textView!=null){
                        ((AnswerTag) tagObj).textView.setStyle(AnswerState.WRONG);
                    }
                }
            }
        }
    }

    public void buildOptions()
    {
        // Starting from clearViews lets buildOptions be called again without doubling the buttons.
        clearViews();
        if (options == null || options.size() == 0)
        {
            return;
        }

        // With saved picks, the answer line is rebuilt from them in pick order, with words
        // separated by single spaces.
        if (selectedIndexes == null || selectedIndexes.size() == 0)
        {
            answerPrompt.setVisibility(View.VISIBLE);
        } else
        {
            answerPrompt.setVisibility(View.GONE);
            for (int i = 0; i < selectedIndexes.size(); i++)
            {
                int selectedIndex = selectedIndexes.get(i);
                // Indexes past the end of options are skipped instead of throwing.
                if (selectedIndex < options.size())
                {
                    if(answerText.length()==0)
                    {
                        answerText.append(options.get(selectedIndex));
                    }else{
                        answerText.append(" "+options.get(selectedIndex));
                    }
                }
            }
        }

        for (int i = 0; i < options.size(); i++)
        {
            View optionView = LayoutInflater.from(this.getContext()).inflate(R.layout.combin_button, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // count grows by one per option, so the option at index i may go to any of i + 1
            // positions.
            int count = selectContainer.getChildCount();

            int random1 = (int) (Math.random() * count);
            // The value is in 0..count, so each new option may land anywhere, including the end.
            int random2 = (int) (Math.random() * (count + 1));

            // Insert at a random position to shuffle the options
            selectContainer.addView(optionView, random2, params);

            QuestionTextView textView = (QuestionTextView) optionView.findViewById(R.id.combin_button_txt);
            String optionText = options.get(i);
            textView.setText(optionText);
            // Every option starts in the right style; markWrong later switches unpicked ones to
            // wrong.
            textView.setStyle(AnswerState.RIGHT);

            AnswerTag answerTag = new AnswerTag();
            // The tag keeps the option's original index, so grading is unaffected by the shuffle.
            answerTag.index = i;
            answerTag.text = optionText;
            answerTag.textView=textView;
            optionView.setTag(answerTag);
            optionView.setOnClickListener(optionClickListener);

            optionViews.add(optionView);

            // Picked options are set INVISIBLE rather than GONE, so they keep their place in the
            // flow layout.
            if (selectedIndexes.indexOf(i) == -1)
            {
              optionView.setVisibility(View.VISIBLE);
            } else
            {
                optionView.setVisibility(View.INVISIBLE);
            }
        }
        // A disabled stem shows a finished test, so any unpicked options are marked wrong right
        // away.
        if (disabled)
        {
            markWrong();
        }
    }

    private OnClickListener optionClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(disabled)
            {
                return;
            }

            Object tagObj = v.getTag();
            if (tagObj != null && tagObj instanceof AnswerTag)
            {
                int index = ((AnswerTag) tagObj).index;
                String text = ((AnswerTag) tagObj).text;

                // There is no space before the first word; each later word is preceded by one
                // space.
                if (selectedIndexes.size() == 0)
                {
                    answerText.append(text);
                } else
                {
                    answerText.append(" " + text);
                }
                selectedIndexes.add(index);
                // Hiding the button takes it out of the visible choices; reset shows it again.
                v.setVisibility(View.INVISIBLE);
                answerPrompt.setVisibility(View.GONE);
            }
            selectContainer.clearAnimation();
        }
    };

    /**
     * Per-button data: the original option index and text, plus the text view that markWrong
     * restyles.
     */
    private class AnswerTag
    {
        public QuestionTextView textView;
        public int index=0;
        public String text="";
    }
}
