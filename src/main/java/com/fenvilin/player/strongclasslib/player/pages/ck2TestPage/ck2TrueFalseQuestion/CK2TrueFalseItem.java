/*
 * Renders one numbered true/false question as a row with two radio-style options and a result
 * icon, and tracks the choice in an int: 1 for the first option, 2 for the second, 3 for none.
 * Tapping either option row, or calling setAnsweredQuestion, updates both option images together
 * so only one shows as selected, and reset returns both to unselected with status 3. Text and
 * image sizes come from dimension resources and are reapplied on every measure pass. The owning
 * stem reads getAnswerStatus to grade, then calls setStyle to show a right or wrong icon.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TrueFalseQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

public class CK2TrueFalseItem extends LinearLayout {
    private View itemView;
    private ImageView statusImage;
    private ImageView optionOneImage;
    private ImageView optionTwoImage;
    private TextView numberText;
    private TextView questionText;
    private TextView optionOneText;
    private TextView optionTwoText;
    /**
     * Starts at 3, the unanswered value that the stem's getResult treats as incomplete.
     */
    private int answerStatus = 3;

    public CK2TrueFalseItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CK2TrueFalseItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2TrueFalseItem(Context context) {
        this(context, null);
    }

    private void initView() {
        // Inflated without a parent, so the layout root's own params are dropped; addView below
        // supplies full width and wrap-content height instead.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.ck2_true_false_item, null);
        statusImage = (ImageView) itemView.findViewById(R.id.iv_answer_status);
        numberText = (TextView) itemView.findViewById(R.id.true_false_no);
        questionText = (TextView) itemView.findViewById(R.id.question_tv);
        optionOneImage = (ImageView) itemView.findViewById(R.id.iv_rb1);
        optionTwoImage = (ImageView) itemView.findViewById(R.id.iv_rb2);
        optionOneText = (TextView) itemView.findViewById(R.id.rb1);
        optionTwoText = (TextView) itemView.findViewById(R.id.rb2);

        // Each option row sets the status and swaps both images, which keeps the two options
        // mutually exclusive.
        itemView.findViewById(R.id.ll_rb1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerStatus = 1;
                optionOneImage.setImageResource(R.drawable.radio_button_select);
                optionTwoImage.setImageResource(R.drawable.radio_button_unselect);
            }
        });
        itemView.findViewById(R.id.ll_rb2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerStatus = 2;
                optionOneImage.setImageResource(R.drawable.radio_button_unselect);
                optionTwoImage.setImageResource(R.drawable.radio_button_select);
            }
        });
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so it does not change this measurement; the setLayoutParams
        // calls inside updateSizes request another layout pass.
        updateSizes();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a changed layout, so the 10dp top margin is not reapplied on every pass;
        // setLayoutParams triggers a further layout.
        if (changed) {
            LayoutParams lp = (LayoutParams) itemView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dp10);
            itemView.setLayoutParams(lp);
        }
    }

    public void setTrueFalseNo(int no) {
        // Concatenating with an empty string passes a CharSequence; passing the int directly would
        // pick the setText overload that treats it as a string resource id.
        numberText.setText(no + "");
    }

    public void updateSizes() {

        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale the value a second time.
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));
        optionOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));
        optionTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));

        // The casts assume questionText sits in a RelativeLayout and the images below sit in
        // LinearLayouts in the inflated layout; changing those parents makes these lines throw
        // ClassCastException.
        RelativeLayout.LayoutParams questionLp = (RelativeLayout.LayoutParams) questionText.getLayoutParams();
        questionLp.width = (int) getResources().getDimension(R.dimen.ck2_input_question_item_width);
        questionLp.leftMargin = (int) getResources().getDimension(R.dimen.reading_item_question_text_view_padding_right);
        questionText.setLayoutParams(questionLp);

        LinearLayout.LayoutParams statusLp = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
        statusLp.height = (int) getResources().getDimension(R.dimen.test_page_item_result_size);
        statusLp.width = (int) getResources().getDimension(R.dimen.test_page_item_result_size);

        // One params object is shared by both option images, so the two always get the same size.
        LinearLayout.LayoutParams sizeLp = (LinearLayout.LayoutParams) optionOneImage.getLayoutParams();
        sizeLp.height = (int) getResources().getDimension(R.dimen.test_page_iv_size);
        sizeLp.width = (int) getResources().getDimension(R.dimen.test_page_iv_size);
        statusImage.setLayoutParams(statusLp);
        optionOneImage.setLayoutParams(sizeLp);
        optionTwoImage.setLayoutParams(sizeLp);

    }

    public void setAnsweredQuestion(int answer) {
        // Any value is stored, but only 1 or 2 changes the images; for example, 3 records
        // unanswered and leaves the images that were already shown.
        answerStatus = answer;
        if (answer == 1) {
            optionOneImage.setImageResource(R.drawable.radio_button_select);
            optionTwoImage.setImageResource(R.drawable.radio_button_unselect);
        } else if (answer == 2) {
            optionOneImage.setImageResource(R.drawable.radio_button_unselect);
            optionTwoImage.setImageResource(R.drawable.radio_button_select);
        }

    }

    public void reset() {
        optionOneImage.setImageResource(R.drawable.radio_button_unselect);
        optionTwoImage.setImageResource(R.drawable.radio_button_unselect);
        answerStatus = 3;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setStyle(AnswerState style) {
        // The icon is made visible even for NONE or any other state, which keeps the previous
        // image.
        statusImage.setVisibility(VISIBLE);
        if (style == AnswerState.RIGHT) {
            statusImage.setImageResource(R.drawable.answer_right);
        } else if (style == AnswerState.WRONG) {
            statusImage.setImageResource(R.drawable.answer_wrong);
        }
    }

    public void setQuestionText(String text) {
        // Null text is ignored and the current question text stays.
        if (text != null){
            questionText.setText(text);
        }
    }
}
