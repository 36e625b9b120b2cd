/*
 * Shows one numbered blank of a cloze exercise: a number label, a text input and a result icon,
 * all inflated from cloze_item. Callers chain setNumber, setInputText and setRightAnswer.
 * getResult compares the typed text with the stored answer, ignoring whitespace and case.
 * showResult then reveals a right or wrong icon.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.clozeQuestion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

public class ClozeItem extends LinearLayout
{
    private TextView numberView;
    private EditText inputView;
    private ImageView resultView;

    private String rightAnswer = "";

    public ClozeItem(Context context)
    {
        this(context, null);
    }

    public ClozeItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClozeItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        // The layout is inflated without a parent, so its root gets the explicit fill-width,
        // wrap-height params on the next line.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cloze_item, null);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        numberView = (TextView) v.findViewById(R.id.txt_cloze_item_no);
        inputView = (EditText) v.findViewById(R.id.txt_cloze_item_inputTxt);
        resultView = (ImageView) v.findViewById(R.id.img_cloze_item_result);
    }

    public ClozeItem setNumber(int index)
    {
        // Index 3 is shown as "3:".
        numberView.setText(index + ":");
        return this;
    }

    public ClozeItem setRightAnswer(String answer)
    {
        rightAnswer = answer;
        return this;
    }

    public ClozeItem setInputText(String text)
    {
        inputView.setText(text);
        return this;
    }

    /**
     * 1 = right, 2 = wrong, 3 = empty input.
     */
    public int getResult()
    {
        // Both sides lose all whitespace and are lowercased before the comparison, so typed " New
        // York" matches the answer "newyork".
        String inputTxt = inputView.getText().toString().replaceAll("\\s", "").toLowerCase();
        String rightAns = rightAnswer.replaceAll("\\s", "").toLowerCase();
        // Emptiness is tested after whitespace is stripped, so input made only of spaces counts as
        // empty (3), not wrong.
        if (TextUtils.isEmpty(inputTxt))
        {
            return 3;
        } else if (inputTxt.equals(rightAns))
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    public void showResult()
    {
        // Both wrong (2) and empty (3) show the wrong icon.
        if (getResult() != 1)
        {
            resultView.setBackgroundResource(R.drawable.answer_wrong);
        } else
        {
            resultView.setBackgroundResource(R.drawable.answer_right);
        }
        resultView.setVisibility(VISIBLE);
    }
    @Override
    public void clearFocus() {
        super.clearFocus();
        inputView.clearFocus();
        // Besides dropping focus, the input is made non-focusable, so it cannot take focus again
        // until that flag is set back.
        inputView.setFocusable(false);
    }
    public String getInputTxt(){
        return  inputView.getText().toString();
    }
}
