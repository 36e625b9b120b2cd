/*
 * One row of a check-error question. It shows an item number, two single-line inputs and a status
 * icon. The expected left and right answers are set from outside. getAnswerStatus grades the typed
 * text by comparing it with those answers after removing all whitespace from both sides, and
 * showResult uses that grade to pick the right or wrong icon. getAnswerString gives the typed text
 * in a compact saved form. Font, input and icon sizes are applied again from dimension resources
 * on every measure pass.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CheckErrorQuestion;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * 该题型主要是CK2测试页面上 检查输入错误
 */
public class CK2CheckErrorItem extends RelativeLayout {
    /*---------------------layout-------------------*/
    private ImageView statusIcon;
    /**
     * Displays the item number passed to setItemNo.
     */
    private TextView itemNumberView;
    private EditText leftInput;
    private EditText rightInput;
    /*--------------------properties----------------*/
    private String leftAnswer;
    /**
     * Expected text for the right input. It must be set to a non-null value before getAnswerStatus
     * or getAnswerString is called, because both call replaceAll on it.
     */
    private String rightAnswer;
    /**
     * answer status 1-right 2-error 3-no complete answer
     */
    private int answerStatus = STATUS_NO_COMPLETE;
    /**
     * item number
     */
    private int keyIndex;
    /**
     * 答案序号, 默认 -1
     */
    private int answerIndex = -1;

    /**
     * answer status 1-right 2-error 3-no complete answer
     */
    private final static int
            STATUS_RIGHT       = 0x01,
            STATUS_ERROR       = 0x02,
            STATUS_NO_COMPLETE = 0x03;

    public CK2CheckErrorItem(Context context) {
        super(context);
        init();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are reapplied after the normal measure on every pass, which keeps them at the
        // resource values even if something else changes them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 需要缩放字体大小和图片
        updateSizes();
    }
    /**
     * 需要缩放字体大小和图片
     */
    private void updateSizes() {
        // 设置字体的大小
        itemNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
        // 设置输入框的大小和边距
         leftInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
         // The widths come from separate dimens, so the left and right inputs can differ in size.
         int leftWidth = (int)this.getContext().getResources().getDimension(R.dimen.check_error_item_et_input1_width);
        leftInput.setWidth(leftWidth);
        rightInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
        int rightWidth = (int)this.getContext().getResources().getDimension(R.dimen.check_error_item_et_input2_width);
        rightInput.setWidth(rightWidth);
        int dp10 = (int)getResources().getDimension(R.dimen.dp10);
        int top = (int)getResources().getDimension(R.dimen.test_page_edittext_padding_top);
        leftInput.setPadding(dp10,top,dp10,top);
        rightInput.setPadding(dp10,top,dp10,top);
        //设置图片
        ViewGroup.LayoutParams statusIconlayoutParams = statusIcon.getLayoutParams();
        // One dimen is used for both height and width, so the icon stays square.
        int  statusIconlayoutParamsHW = (int)getResources().getDimension(R.dimen.test_page_item_result_size);
        statusIconlayoutParams.height = statusIconlayoutParamsHW;
        statusIconlayoutParams.width = statusIconlayoutParamsHW;
        statusIcon.setLayoutParams(statusIconlayoutParams);
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ck2_check_error_stem_view_item, this, true);
        itemNumberView = (TextView) v.findViewById(R.id.check_error_ck2_no);

        statusIcon = (ImageView) v.findViewById(R.id.answer_status);

        leftInput = (EditText) v.findViewById(R.id.check_error1_ck2_et);

        // Returning "" rejects the whole inserted chunk once it holds a newline, so pasting
        // "ab\ncd" inserts nothing. Returning null keeps the input unchanged.
        leftInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.toString(source.charAt(i)).equals("\n")) {
                        return "";
                    }
                }
                return null;
            }
        }});

        rightInput = (EditText)v.findViewById(R.id.check_error2_ck2_et);

        // The same newline filter as the left input, so neither field can wrap onto a new line
        // from typed or pasted text.
        rightInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.toString(source.charAt(i)).equals("\n")) {
                        return "";
                    }
                }
                return null;
            }
        }});
    }
    /**
     * 清除焦点
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        leftInput.clearFocus();
        // This turns focusability off as well as clearing focus. Nothing in this class turns it
        // back on, so the inputs cannot be focused again until another caller does.
        leftInput.setFocusable(false);

        rightInput.clearFocus();
        rightInput.setFocusable(false);
    }

    /*--------------------properties----------------*/
    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
    public void setLeftAnswer(String leftAnswer){
        this.leftAnswer = leftAnswer;
    }
    /**
     * 1:right, 2:complete-wrong
     * 3: not complete
     * 获取结果答案状态
     * @return answer status
     */
    public int getAnswerStatus() {
        // All whitespace is removed, including inside the text, so a typed "a b" matches an
        // expected "ab".
        String leftString =leftInput.getText().toString();
        leftString=leftString.replaceAll("\\s","");
        String rightString = rightInput.getText().toString();
        rightString= rightString.replaceAll("\\s","");
        String rightAnswerString = rightAnswer.replaceAll("\\s","");
        String leftAnswerString = leftAnswer.replaceAll("\\s","");
        // Incomplete is checked first, so an empty side gives 3 even if the other side is correct.
        // Both sides must match for 1.
        if(TextUtils.isEmpty(leftString)|| TextUtils.isEmpty(rightString)){
            return STATUS_NO_COMPLETE;
        }else if(leftString.equals(leftAnswerString) && rightString.equals(rightAnswerString)){
            return STATUS_RIGHT;
        }else {
            return STATUS_ERROR;
        }
    }
    /**
     * This only stores the value. getAnswerStatus recomputes from the inputs and does not read
     * this field.
     */
    public void setAnswerStatus(int status) {
        this.answerStatus = status;
    }
    /**
     * 用来判断 答案是否完成
     * 如果有空.则为false
     * @return 是否非空
     */
    public boolean isComplete(){
        // Whitespace-only text counts as empty, so "   " in either input makes this false.
        String leftString =leftInput.getText().toString();
        leftString=leftString.replaceAll("\\s","");
        String rightString = rightInput.getText().toString();
        rightString= rightString.replaceAll("\\s","");
        boolean result=false;
        if(!TextUtils.isEmpty(leftString)&& !TextUtils.isEmpty(rightString)){
            result = true;
        }
        return result;
    }
    /**
     * The two sides are trimmed, each run of whitespace becomes one space, and the results are
     * joined with "|". For example, "  a   b " and "c" give "a b|c".
     */
    public String getAnswerString(){
        String leftString =leftInput.getText().toString().trim();
        String rightString = rightInput.getText().toString().trim();
        Pattern p = Pattern.compile("\\s+");
        Matcher m1 = p.matcher(leftString);
        leftString = m1.replaceAll(" ");
        Matcher m2 = p.matcher(rightString);
        rightString = m2.replaceAll(" ");
        rightAnswer.replaceAll("\\s","");
        leftAnswer.replaceAll("\\s","");
        return leftString+"|"+rightString;
    }
    public void setLeftAnswerText(String text){
        // Concatenating with an empty string turns a null argument into the text "null".
        leftInput.setText(""+text);
    }
    public void setRightAnswerText(String text){
        rightInput.setText(""+text);
    }
    public void setItemNo(int index) {
        itemNumberView.setText(index+"");
    }
    public void setKeyIndex(int index) {
        keyIndex = index;
    }
    public int getAnswerIndex() {
        return answerIndex;
    }

    public String getLeftAnswerText() {
        return leftInput.getText().toString();
    }
    public String getRightAnswerText() {
        return rightInput.getText().toString();
    }

        /**
         * 根据答题结果显示对错图标
         */
    public void showResult() {
            // Any status other than 1 shows the wrong icon, including incomplete (3).
            statusIcon.setVisibility(View.VISIBLE);
        if(getAnswerStatus()==1){
                statusIcon.setImageResource(R.drawable.answer_right);
                    }else{
                statusIcon.setImageResource(R.drawable.answer_wrong);
        }
    }
    /**
     * 关闭键盘
     */
    public void hideKeyboard(){
        if(leftInput !=null){
              hideSoftInput(getContext(),leftInput);
        }
        if(rightInput != null){
            hideSoftInput(getContext(),rightInput);
        }
    }

    /**
     * Hides the keyboard using the window token of the given view. This works only while that view
     * is attached to a window.
     */
    private void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
