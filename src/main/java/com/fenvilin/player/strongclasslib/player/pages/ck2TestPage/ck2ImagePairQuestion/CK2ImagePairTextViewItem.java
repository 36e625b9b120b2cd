/*
 * One left-column entry of the matching question: a letter label plus a text box whose background
 * shows its state. It stores myNo, its source index, and otherNo, the partner image's myNo or -1,
 * which CK2ImagePairStem reads and writes to join and check answers.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

public class CK2ImagePairTextViewItem extends LinearLayout {

    private TextView textView, numberView;
    /**
     * Stays -1 until the stem assigns the source index.
     */
    private int myNo = -1;
    /**
     * -1 means not joined to any image.
     */
    private int otherNo = -1;
    private int answerResult = -1;

    public CK2ImagePairTextViewItem(Context context) {
        super(context);
        initView();
    }

    public CK2ImagePairTextViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public CK2ImagePairTextViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public int getOtherNo() {
        return otherNo;
    }

    public void setOtherNo(int otherNo) {
        this.otherNo = otherNo;
    }

    public int getMyNo() {
        return myNo;
    }

    public void setMyNo(int myNo) {
        this.myNo = myNo;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_image_pair_text_view, null);
        textView = (TextView) view.findViewById(R.id.textViewPair);
        numberView = (TextView) view.findViewById(R.id.pair_tv_no);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAnswerResult(int result) {
        this.answerResult = result;
    }

    public int getAnswerResult() {
        // Returns 2 when unjoined, 1 when the partner matches and 3 otherwise. These codes differ
        // from CK2ImagePairStem.getResult, where 3 means unanswered and 2 a mistake. The value
        // passed to setAnswerResult plays no part.
        return otherNo < 0 ? 2 :
                otherNo == myNo ? 1 : 3;
    }


    /**
     * no is the 0-based display row; the label shows TimeUtils.indexToLetter(no + 1).
     */
    public void setText(String text, int no) {
        numberView.setText(TimeUtils.indexToLetter(no + 1));
        this.textView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass resets padding and a pixel text size from dimension resources, which
        // replaces the 14sp set by setStyle once the next measure runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyTextStyle();
    }

    private void applyTextStyle() {
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
    }

    /**
     * Swaps the background and text colour for the neutral, wrong or right state.
     */
    public void setStyle(AnswerState style) {
        switch (style) {
            case NONE:
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_gray_rect_bj));
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case WRONG:
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_round_rect_bj));
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case RIGHT:
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_rect_bj));
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
        }
    }

    /**
     * Changes only the background to green; the text colour stays as the last setStyle left it.
     */
    public void setPressedColor() {
        textView.setBackgroundResource(R.drawable.round_green_rect_bj);
    }
}
