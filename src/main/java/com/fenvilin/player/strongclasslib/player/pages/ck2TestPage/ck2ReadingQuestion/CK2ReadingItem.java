/*
 * Wraps one inflated question text item in a LinearLayout: clicks on the text are passed to an
 * optional OnItemClickListener, setItemStyle switches it between a green selected look and a gray
 * unselected look, and the number and content setters hand their strings straight to it. Each
 * measure pass applies a fixed top margin to the text item again. The X and Y positions are only
 * stored and returned here.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ReadingQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.CK2QuestionTextItem;

public class CK2ReadingItem extends LinearLayout {
    private CK2QuestionTextItem questionText;
    public OnItemClickListener itemClickListener;
    private int positonX;

    public int getPositonX() {
        return positonX;
    }

    public void setPositonX(int positonX) {
        this.positonX = positonX;
    }

    public int getPositonY() {
        return positonY;
    }

    public void setPositonY(int positonY) {
        this.positonY = positonY;
    }

    private int positonY;

    public CK2ReadingItem(Context context) {
        super(context);

        initView();
    }


    public CK2ReadingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CK2ReadingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this view makes inflate return this, so the lookup searches the newly
        // inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.ck2_reading_question_item, this, true);
        questionText = (CK2QuestionTextItem) root.findViewById(R.id.tv_content_ck2_reading_question_item);
        questionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The margin is taken from the dimension resource on every measure, replacing any top
        // margin set elsewhere.
        adjustTopMargin();
    }

    private void adjustTopMargin() {
        // The cast needs the text item's direct parent to be a LinearLayout.
        LinearLayout.LayoutParams textParams = (LayoutParams) questionText.getLayoutParams();
        textParams.topMargin = (int) getResources().getDimension(R.dimen.item_margin);
        questionText.setLayoutParams(textParams);
    }

    /**
     * 选中效果
     *
     * @param selected true选中，false没选中
     */
    public void setItemStyle(boolean selected) {
        if (selected) {
            questionText.setBackgroundResource(R.drawable.round_green_rect_bj);
            questionText.setTextNoColor(getResources().getColor(R.color.leke_green));
        } else {
            questionText.setBackgroundResource(R.drawable.round_gray_rect_bj);
            questionText.setTextNoColor(getResources().getColor(R.color.black));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick();

    }

    public void setTextNo(String textNo) {
        questionText.setTextNo(textNo);
    }

    public void setTextContent(String content) {
        questionText.setTextContent(content);
    }
}
