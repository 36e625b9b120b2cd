/*
 * Shows one answer option as a horizontal row built from an inflated layout that holds a
 * CK2QuestionTextItem with a label and the option text. Taps on that text view are passed on to
 * the ItemClickListener the owner sets, and the owner decides what a choice means. The clicked
 * flag only goes from false to true, and owners read it back to remember the chosen option; the
 * pressed style and the scaled sizes are applied only when the owner asks for them.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2SelectQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.CK2QuestionTextItem;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

public class CK2SelectQuestionItem extends LinearLayout implements View.OnClickListener {

    private CK2QuestionTextItem questionText;
    /**
     * Set only by setClicked and never reset, so once true it stays true for the life of this row.
     */
    private boolean clicked = false;
    private ItemClickListener clickListener;

    public CK2SelectQuestionItem(Context context) {
        this(context, null);
    }

    public CK2SelectQuestionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2SelectQuestionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(HORIZONTAL);
        initView();
    }

    public void initView() {
        // The layout is inflated with a null root and then added with explicit params, so the row
        // fills the width and wraps its height whatever the layout file's root declares.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_select_question_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        questionText = (CK2QuestionTextItem) view.findViewById(R.id.tv_content_ck2_select_question_item_view);
        questionText.setOnClickListener(this);
        questionText.setStyle(false);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked() {
        this.clicked = true;
    }

    public void setTextNo(int num) {
        // num is 1-based; the owning stem passes i + 1, so the label uses the same index that
        // build uses for the right answer.
        questionText.setTextNo(TimeUtils.indexToLetter(num));
    }

    public void setTextContent(String content) {
        questionText.setTextContent(content);
    }

    public void setSelectQuestionItemPressedStyle() {
        questionText.setBackgroundResource(R.drawable.round_green_rect_bj);
        questionText.setTextNoColor(getResources().getColor(R.color.leke_green));
    }

    @Override
    public void onClick(View view) {
        // clickListener is called without a null check, so setClickListener must run before the
        // row can be tapped.
        if (view.getId() == R.id.tv_content_ck2_select_question_item_view) {
            clickListener.onClick();
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void updateLayout() {
        // The cast requires questionText's parent to give it LinearLayout.LayoutParams; the width
        // and top margin come from dimension resources, so they follow the device's density.
        LayoutParams params = (LayoutParams) questionText.getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.ck2_select_question_item_question_text_view_width);
        params.topMargin = (int) getResources().getDimension(R.dimen.item_margin);
        questionText.setLayoutParams(params);
    }
}
