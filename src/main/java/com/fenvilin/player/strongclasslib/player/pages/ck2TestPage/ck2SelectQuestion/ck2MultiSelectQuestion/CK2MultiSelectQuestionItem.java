/*
 * One tappable answer option of a multi-select question: it inflates a single text view, and each
 * tap on it flips the selection, restyles the view and recomputes the option's status from its
 * correctness flag before calling the registered listener. The status is 1 when chosen and
 * correct, 2 when chosen and incorrect, and 3 when not chosen, so setRightInteger must run before
 * setChoosed for the status to reflect correctness.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2MultiSelectQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.CK2QuestionTextItem;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

public class CK2MultiSelectQuestionItem extends LinearLayout implements View.OnClickListener {
    /*
    * 题目选项
    * */
    private CK2QuestionTextItem tv_content;
    /*
    * 判断当前选项是否选中，true=选中，false=未选
    * */
    private boolean choosed = false;
    /*
    * 判断当前选项是否正确，1=正确，其他=错误
    * */
    private Integer rightInteger = 0;
    /**
     * Starts at 3 (not chosen); only setChoosed or setItemStatus change it.
     */
    private int itemStatus = 3;//当前选项的状态

    /*
    * 选项点击事件使用
    * */
    private ItemClickListener clickListener;

    public CK2MultiSelectQuestionItem(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured normally, then the text width and top margin are reset from dimension resources
        // on every pass.
        updateTextLayout();
    }

    private void updateTextLayout() {
        if (tv_content != null) {
            // The cast requires the text view's parent in the inflated layout to supply
            // LinearLayout params.
            LayoutParams params = (LayoutParams) tv_content.getLayoutParams();
            params.width = (int) getResources().getDimension(R.dimen.ck2_multi_select_item_question_text_view_width);
            params.topMargin = (int) getResources().getDimension(R.dimen.item_margin);
            tv_content.setLayoutParams(params);
        }
    }

    public void initView() {
        // Inflating with attachToRoot true adds the layout under this item; only the text view
        // listens for taps.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_select_question_item_view, this, true);
        tv_content = (CK2QuestionTextItem) view.findViewById(R.id.tv_content_ck2_select_question_item_view);
        tv_content.setOnClickListener(this);
    }

    public void setTextNo(int number) {
        // Option number i is shown as TimeUtils' letter for i; parseStem passes 1-based positions.
        tv_content.setTextNo(TimeUtils.indexToLetter(number) + "");
    }

    public void setTextContent(String text) {
        tv_content.setTextContent(text);
    }

    public void setStyle(boolean right) {
        tv_content.setStyle(right);
    }

    /**
     * 设置item的状态。1=正确，2=错误，3未完成。通过此状态，设置当前页面的结果
     */
    public void setItemStatus (int index) {
        this.itemStatus = index;
    }

    /**
     * 获取item的状态。1=正确，2=错误，3未完成。通过此状态，设置当前页面的结果
     */
    public int getItemStatus () {
        return itemStatus;
    }

    /*
    * 设置当前选项是否正确
    *
    * index = 1 正确
    * 其他值 错误
    * */
    public void setRightInteger(int index) {
        rightInteger = index;
    }

    /*
    * 获取当期那选项是否正确
    *
    * 1 正确
    * 其他值 错误
    * */
    public int getRightInteger() {
        return rightInteger;
    }

    /**
     * Chosen options get the green background and number colour and status 1 or 2 by rightInteger;
     * unchosen ones get status 3 and the gray style. For example, rightInteger 1 chosen gives 1,
     * rightInteger -1 chosen gives 2.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
        if (choosed) {
            tv_content.setBackgroundResource(R.drawable.round_green_rect_bj);
            tv_content.setTextNoColor(getResources().getColor(R.color.leke_green));
            if (getRightInteger() == 1) {
                setItemStatus(1);
            } else {
                setItemStatus(2);
            }
        } else {
            setItemStatus(3);
            tv_content.setBackgroundResource(R.drawable.round_gray_rect_bj);
            tv_content.setTextNoColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 获取当前选项的是否选中
     * @return true=选中；false=未选中
     */
    public boolean isChoosed() {
        return choosed;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Toggles the selection, then notifies the listener; setClickListener must have been
        // called first, as the listener is used without a null check.
        if (v.getId() == R.id.tv_content_ck2_select_question_item_view) {
            setChoosed(!choosed);
            clickListener.onClick();
        }
    }
}
