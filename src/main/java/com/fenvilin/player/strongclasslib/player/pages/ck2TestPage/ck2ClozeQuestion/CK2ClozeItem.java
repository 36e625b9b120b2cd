/*
 * One blank of a fill-in question: a number label, an EditText for the user's entry and an image
 * that marks the entry right or wrong. The owning stem sets the number, the saved entry and the
 * expected answer through chained setters. It then calls getResult to grade the blank and
 * showResult to display the outcome. Text sizes, padding and the result image size are set again
 * from dimension resources on every measure.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ClozeQuestion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

/**
 * 填空题的填空区控件类
 */
public class CK2ClozeItem extends LinearLayout {

    /**
     * 题号
     */
    private TextView numberView;

    /**
     * A space follows the number, so 3 shows as "3 ".
     */
    public CK2ClozeItem setItemNo(int itemNo) {
        numberView.setText(itemNo + " ");
        return this;
    }

    /**
     * 正确答案
     */
    private String answer = "";

    /**
     * Stored as given; whitespace and case are only removed when getResult compares.
     */
    public CK2ClozeItem setAnswer(String string) {
        answer = string;
        return this;
    }

    /**
     * 用户输入答案
     */
    private EditText inputText;

    /**
     * 设置用户输入的答案
     */
    public CK2ClozeItem setInputText(String str) {
        inputText.setText(str);
        return this;
    }

    /**
     * 判断答案
     * @return 1 正确, 2 错误, 3 未填写
     */
    public int getResult(){
        //用户输入答案(过滤掉文本中所有的空字符),全部转为小写
        String findAnswer = inputText.getText().toString().replaceAll("\\s", "").toLowerCase();
        //正确答案(过滤掉文本中所有的空字符),全部转为小写
        String rightAnswer = answer.replaceAll("\\s", "").toLowerCase();

        // The comparison ignores all whitespace and letter case: the entry "New York" against the
        // answer "newyork" gives 1, and an entry of only spaces becomes empty and gives 3.
        int ret;
        ret = (TextUtils.isEmpty(findAnswer)) ? 3
                : (findAnswer.equals(rightAnswer)) ? 1 : 2;

        return ret;
    }

    /**
     * 显示结果
     */
    public void showResult(){
        // A wrong blank and an unfilled blank both get the wrong image; only a result of 1 gets
        // the right one.
        if(getResult() != 1){
            resultImage.setBackgroundResource(R.drawable.answer_wrong);

        }else {
            resultImage.setBackgroundResource(R.drawable.answer_right);

        }

        resultImage.setVisibility(VISIBLE);
    }

    /**
     * 显示对错结果的图片
     */
    private ImageView resultImage;

    /**
     * All constructors lead into the three-argument one, which inflates the layout.
     */
    public CK2ClozeItem(Context context) {
        this(context,null);
    }

    public CK2ClozeItem(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CK2ClozeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sets sizes from resources again each time the item is measured.
        resizeViews();
    }

    /**
     * 重新计算和设置试图大小，适配各种尺寸的屏幕
     */
    private void resizeViews() {
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
        inputText.setPadding((int)getResources().getDimension(R.dimen.dp10),(int)getResources().getDimension(R.dimen.test_page_edittext_padding_top),(int)getResources().getDimension(R.dimen.dp10),(int)getResources().getDimension(R.dimen.test_page_edittext_padding_top));

        // The cast requires resultImage to sit inside a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) resultImage.getLayoutParams();
        rp.height = (int) getResources().getDimension(R.dimen.test_page_item_result_size);
        rp.width = (int) getResources().getDimension(R.dimen.test_page_item_result_size);
        resultImage.setLayoutParams(rp);
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated straight into this LinearLayout; the three lookups below assume those ids exist
        // in it.
        View view = inflater.inflate(R.layout.ck2_cloze_item,this,true);

        numberView = (TextView)view.findViewById(R.id.txt_cloze_item_no);
        inputText = (EditText)view.findViewById(R.id.txt_cloze_item_inputTxt);
        resultImage = (ImageView)view.findViewById(R.id.img_cloze_item_result);

    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        inputText.clearFocus();
        // Besides losing focus, the input is made non-focusable; nothing in this class makes it
        // focusable again.
        inputText.setFocusable(false);
    }

    public String getInputTxt(){
        return inputText.getText().toString();
    }

    public void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard for the window the input belongs to, with no flags.
        inputManager.hideSoftInputFromWindow(inputText.getWindowToken(),
                0);
    }
}
