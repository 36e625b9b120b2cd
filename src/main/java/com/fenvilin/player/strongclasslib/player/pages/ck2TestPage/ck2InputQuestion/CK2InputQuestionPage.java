/*
 * Test page for fill-in questions: on load it builds a CK2InputQuestionStem from the page's
 * element nodes, puts it first in the element container and passes the stem's combined answer text
 * to the page. The answerList field outlives each stem: removeElements has the stem write the
 * typed answers into it before dropping the stem, and the next loadElements hands it back so the
 * new stem refills its fields. Pressing complete grades only when every field has text, while a
 * timeout grades anyway and counts empty fields as wrong. onMeasure pushes the stem and every
 * player element down by a scaled 80 units.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2InputQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CK2InputQuestionPage extends TestPage {

    private CK2InputQuestionStem stem;
    /**
     * Shared with every stem this page builds, so typed answers survive a removeElements followed
     * by loadElements.
     */
    private List<CK2InputQuestionStem.AnswerItem> answerList = new ArrayList<>();
    /** The translation each player element had right after it was last moved down by the offset. */
    private final Map<PlayerElement, Float> shiftedY = new HashMap<>();
    public CK2InputQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs); }
    public CK2InputQuestionPage(Context context) {
        super(context); }
    //初始化
    @Override
    protected void loadElements() {
        setQuestionType(getResources().getString(R.string.input_page_title));
        stem = new CK2InputQuestionStem(getContext());
        // setElements, setTestStatus and setAnswerList must all run before bindContent, which
        // reads them to build the fields, restore earlier answers and show earlier results.
        stem
                .setElements(elementNodes)
                .setTestStatus(getTestStatus())
                .setAnswerList(answerList)
                .bindContent();
        // Index 0 puts the stem before any other child of the container.
        elementContainer.addView(stem,0,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightAnswer(stem.getRightAnswer());
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);
    }

    @Override
    protected void onCompleteClicked(){
        // Result codes from the stem: 1 when every field is right, 2 when some field is wrong, 3
        // when at least one field is empty.
        int result=stem.getResult();
        if(result!=3){
            stem.pauseAudio();
            setTestStatus(result==1? AnswerState.RIGHT : AnswerState.WRONG);
            stem.showItemStatus();
        }else{
            // With an empty field nothing is graded and no icons are shown, but the base handler
            // below still runs.
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        }
        super.onCompleteClicked();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    //    修复高度 设置试题高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped until the screen size is known and a stem exists. Example: a height spec of 1000
        // px with scaleHeight(80) giving 60 makes the stem 940 px tall and places it at y 60, so
        // its bottom still meets the page's bottom.
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0 && stem != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float offsetHeight = ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams params = stem.getLayoutParams();
            params.height = (int) ((float) (height -offsetHeight));
            stem.setLayoutParams(params);
            stem.setY(offsetHeight);
        }
        // An element is moved again only when it has placed itself anew since, as a shape does
        // on its own measure.
        for(int i=0;i< playerElements.size();i++){
            PlayerElement element = playerElements.get(i);
            Float shifted = shiftedY.get(element);
            if(shifted != null && shifted == element.getTranslationY()){
                continue;
            }
            element.setY(element.getY()+ScreenScaleUtils.scaleHeight(80.0F));
            // setY works by changing translationY, so the stored value is the element's
            // translation right after this shift; later passes skip the element while that
            // translation stays the same.
            shiftedY.put(element, element.getTranslationY());
        }
    }



    @Override
    protected void setChildrenEnabled(boolean enable) {
        if(stem!=null){
            // Only the stem is switched here; the base implementation is not called.
            stem.setChildrenEnabled(enable);
        }
    }

    //    答题计时器结束时做的操作
    @Override
    protected void onTimerFinished() {
        if(stem!=null){
            // A timeout grades even with empty fields, which count as wrong through the else
            // branch below.
            int result=stem.getResult();
            stem.pauseAudio();
            if(result!=3){
                setTestStatus(result==1? AnswerState.RIGHT : AnswerState.WRONG);
            }else{
                setTestStatus(AnswerState.WRONG);
            }
            stem.showItemStatus();
            // The base handler runs only when a stem exists.
            super.onTimerFinished();
        }
    }

    //    清除输入框焦点
    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        if(stem!=null){
            // Each field also becomes unfocusable through the item's clearFocus.
            stem.clearItemFocus();
        }
    }

    @Override
    public void startAllElements(){
        super.startAllElements();
        if(stem!=null){
            // Stops any playing stem audio after the base call has started the page's elements.
            stem.stopAll();
        }
    }

    //保存答案并移除题干
    @Override
    protected void removeElements(){
        super.removeElements();
        // Cleared so that elements loaded next are shifted down again on their first measure.
        shiftedY.clear();
        if(stem!=null){
            // The return value is not used. The call refills the shared answerList with each item's
            // text and key index before the stem is dropped. startAll then hides keyboards and
            // pauses audio.
            stem.getAnswerList();
            elementContainer.removeView(stem);
            stem.startAll();
            stem=null;
        }
    }

    //销毁对象
    @Override
    public void destroy(){
        super.destroy();
        if(stem!=null){
            // Hides keyboards and pauses audio; unlike removeElements, the typed answers are not
            // written into answerList first.
            stem.startAll();
            stem=null;
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
    }
}
