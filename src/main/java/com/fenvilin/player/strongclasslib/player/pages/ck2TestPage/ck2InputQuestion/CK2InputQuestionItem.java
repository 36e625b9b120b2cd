/*
 * One numbered fill-in field of an input question, with a number label, an edit box that refuses
 * line breaks and a status icon. The stem gives it the expected text through setRightAnswer and a
 * key index through setKeyIndex. getAnswerStatus compares the typed text with the expected text,
 * ignoring whitespace and case, and showStatus turns that result into a right or wrong icon.
 * getAnswerIndex returns -1 until getAnswerText has been called, because getAnswerText is the call
 * that copies the key index over.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2InputQuestion;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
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

public class CK2InputQuestionItem extends LinearLayout {
    private TextView noText;
    private ImageView statusImage;
    private EditText inputEt;
    private String rightAnswer;
    /**
     * answerIndex starts at -1 and only takes the value of keyIndex inside getAnswerText; keyIndex
     * comes from the key's index attribute through setKeyIndex.
     */
    private int answerIndex=-1,keyIndex;

    public CK2InputQuestionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(); }

    public CK2InputQuestionItem(Context context) {
        this(context,null); }

    public CK2InputQuestionItem(Context context, AttributeSet attrs) {
        this(context, attrs,0); }

    private void initViews() {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so the layout's views become children of this item and
        // the findViewById lookups below find them.
        View view = inflate.inflate(R.layout.ck2_input_stem_view_item,this,true);
        noText = (TextView)view.findViewById(R.id.input_ck2_no);
        statusImage=(ImageView) view.findViewById(R.id.answer_status_ck2_input_stem_view_item);
        inputEt = (EditText)view.findViewById(R.id.input_ck2_et);
        // 禁止输入换行
        inputEt.setFilters(new InputFilter[] {new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // If any inserted character is a newline, the whole insertion is replaced by
                    // an empty string, so pasting "ab\ncd" adds nothing; returning null keeps the
                    // input as typed.
                    for(int i = start; i < end; i ++){
                        if(Character.toString(source.charAt(i)).equals("\n"))
                        {
                            return "";
                        }
                    }
                    return  null;
                }
            }});
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        inputEt.clearFocus();
        // Also makes the field unfocusable, so it cannot take focus again until something sets it
        // focusable.
        inputEt.setFocusable(false);
    }

    //重置尺寸大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reapplies text sizes, field width, margin, padding and icon size from dimension
        // resources after every measure pass of the parent.
        updateLayout();
    }

    /**
     * 重置控件尺寸
     */
    private void updateLayout(){
        noText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
        inputEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));

        // The cast requires the inflated layout to place the edit box and the icon inside a
        // RelativeLayout; any other parent would throw ClassCastException here.
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)inputEt.getLayoutParams();
        params.width=  (int)getResources().getDimension(R.dimen.ck2_input_question_item_width);
        params.topMargin=(int)getResources().getDimension(R.dimen.item_margin);
        inputEt.setPadding((int)getResources().getDimension(R.dimen.dp10),
                 (int)getResources().getDimension(R.dimen.test_page_edittext_padding_top),
                 (int)getResources().getDimension(R.dimen.dp10),
                 (int)getResources().getDimension(R.dimen.test_page_edittext_padding_top));
        inputEt.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 =(RelativeLayout.LayoutParams)statusImage.getLayoutParams();
        params1.height= (int)getResources().getDimension(R.dimen.test_page_item_result_size);
        params1.width= (int)getResources().getDimension(R.dimen.test_page_item_result_size);
        statusImage.setLayoutParams(params1);
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer=rightAnswer;
    }
    // 1: 正确, 2: 错误, 3: 未作答
    public int getAnswerStatus(){
        // Both sides lose all whitespace and are lowercased before comparing, so typed " Ca t"
        // against expected "cat" gives 1. setRightAnswer must have run first, since rightAnswer is
        // read directly.
        String answer = inputEt.getText().toString().replaceAll("\\s","").toLowerCase();
        String right = rightAnswer.replaceAll("\\s","").toLowerCase();
        int status;
        if(TextUtils.isEmpty(answer)){
            status=3;
        }else{
            status=right.equals(answer)? 1 : 2;
        }
        return status;
    }

    public void setAnswerText(String text){
        // String concatenation turns a null argument into the text "null".
        inputEt.setText(text+"");
    }

    public void setItemNo(int i){
        noText.setText(i+"");
    }
    public void setKeyIndex(int keyIndex){
        this.keyIndex=keyIndex;
    }
    public int getAnswerIndex(){
        return answerIndex;
    }
    public String getAnswerText() {
        // Reading the text also records the key index as the answer index; the stem's
        // getAnswerList calls this before getAnswerIndex for that reason.
        answerIndex=keyIndex;
        return inputEt.getText().toString();
    }

    public void showStatus(){
        statusImage.setVisibility(VISIBLE);
        // Only status 1 shows the right icon; wrong (2) and unanswered (3) both show the wrong
        // icon.
        if(getAnswerStatus()==1){
            statusImage.setImageResource(R.drawable.answer_right);
        }else{
            statusImage.setImageResource(R.drawable.answer_wrong);
        }
    }

    public void hideKeyboard(){
        if(inputEt != null){
            hideSoftInput(getContext(), inputEt);
        }
    }
    private void hideSoftInput(Context context, View editText){
        // Hides the soft keyboard tied to the field's window through the system input method
        // service.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    public EditText getEtInput() {
        return inputEt;
    }
}
