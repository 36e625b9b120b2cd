/*
 * Builds the blanks of a fill-in question from bracketed text. The page sets the text, the answer
 * mode, the saved answers and the audio URL, then calls buildCloze. buildCloze turns each [answer]
 * into a numbered CK2ClozeItem in a two-column grid and rewrites the text so that each bracket
 * becomes an underlined number. onMeasure renders the rewritten text as HTML. The grid's items are
 * the shared state that getResult, getAnswer, showAnswers, clearItemFocus, setItemsEnabled and
 * removeItems walk in order.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ClozeQuestion;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.CustomGridLayout;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.AudioView;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填空题的题干控件造类
 */
public class CK2ClozeStem extends LinearLayout{

    /**
     * 填空题题干文字
     */
    private String clozeText;

    /**
     * 设置填空题题干文字
     */
    public CK2ClozeStem setClozeText(String txt){
        // Must be set before buildCloze, which rewrites this field in place.
        clozeText = txt;
        return this;
    }

    /**
     * 保存的回答的答案
     */
    private ArrayList<String> answers = new ArrayList<String>();

    /**
     * 设置输入框的题目答案
     */
    public CK2ClozeStem setAnswers(ArrayList<String> answers){
        // Keeps the given list object; getAnswer later clears and refills that same object.
        this.answers = answers;
        return this;
    }

    /**
     * 当前答题模式
     */
    private AnswerState answerMode = AnswerState.NONE;
    public CK2ClozeStem setAnswerMode(AnswerState state){
        // Read only at the end of buildCloze, where any state other than NONE shows the results
        // right away.
        answerMode = state;
        return this;
    }

    /**
     * 所有填空项页面布局
     */
    private CustomGridLayout gridLayout;

    /**
     * 题干视图
     */
    private TextView titleView;

    /**
     * 音频
     */
    private AudioView audioView;
    public CK2ClozeStem(Context context) {
        this(context,null);
    }

    public CK2ClozeStem(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CK2ClozeStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then added so that it fills this view in both directions.
        View view = inflater.inflate(R.layout.ck2_cloze_stem,null);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, vlp);

        titleView = (TextView)view.findViewById(R.id.txt_cloze_title);
        audioView = (AudioView)view.findViewById(R.id.audio_view);
        gridLayout = (CustomGridLayout)view.findViewById(R.id.con_cloze_item);
        // Two columns, with fixed horizontal and vertical gaps between the blanks.
        gridLayout.setColNum(2);//设置成2列
        gridLayout.setHorGap(20);
        gridLayout.setVerGap(10);

        TapListener listener = new TapListener();
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(getContext(),listener);
        // The title consumes every touch it receives and passes it to the detector, whose
        // confirmed single tap posts an EmptyModel event.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetectorCompat.onTouchEvent(event);
                return true;
            }
        });

    }

    public void clearItemFocus(){
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            if(child instanceof CK2ClozeItem){
                ((CK2ClozeItem)child).clearFocus();
            }
        }
    }

    /**
     * 计算所有填空项的总结果
     * @return 1 正确, 2 错误, 3 未完成, 没有填空项时为 -1
     */
    public int getResult()
    {
        // Starts at -1, so a grid without blanks reports -1. Taking the max gives 3 if any blank
        // is empty, otherwise 2 if any is wrong, otherwise 1: blanks that score 1, 2 and 1 give 2.
        int state = -1;
        //判断每个填空项的答案的对错性
        for(int i = 0; i < gridLayout.getChildCount(); i++){
            View child = gridLayout.getChildAt(i);

            if(child instanceof CK2ClozeItem){
                state = Math.max(state,((CK2ClozeItem)child).getResult());
            }
        }
        return state;
    }

    /**
     * 获取每个填空项的答案，并且存储下来
     * @return ArrayList<String> 用户输入的答案的存储队列
     */
    public ArrayList<String> getAnswer(){
        // Clears the list passed to setAnswers and refills it with each blank's raw text in grid
        // order.
        answers.clear();

        for(int i = 0; i < gridLayout.getChildCount(); i++){
            View child = gridLayout.getChildAt(i);

            if(child instanceof CK2ClozeItem){
                answers.add(((CK2ClozeItem) child).getInputTxt());
            }
        }
        return answers;
    }

    /**
     * 根据文字生成填空项,每个填空项有index(序号),正确答案
     */
    public void buildCloze(){
        // Without text nothing is built, not even the audio.
        if (clozeText == null || clozeText.equals("")){
            return;
        }
        //设置填空题音频地址
        if (audioUrl != null && !audioUrl.equals("")){
            audioView.setVisibility(VISIBLE);
            audioView.setUrl(audioUrl);
        }

        // The pattern is non-greedy, so each bracket pair becomes its own blank: "I [am] a [boy]"
        // yields the keys am and boy.
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(clozeText);

        ArrayList<String> newTxt = new ArrayList<String>();
        int i = 0;
        while (matcher.find()){
            String key = matcher.group().replaceAll("\\[|\\]", "");//获取中括号里面的内容

            CK2ClozeItem item = new CK2ClozeItem(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridLayout.addView(item, lp);

            //判断是否已经回答过问题了
            String answer = "";
            // Saved answers are matched by position; a missing or null entry leaves the blank
            // empty.
            if(i < answers.size()){
                answer = (answers.get(i) != null) ? answers.get(i) : "";
            }

            item.setItemNo(i+1)
                    .setInputText(answer)//设置用户输入的答案
                    .setAnswer(key);
            // Each key is appended in brackets followed by a comma; the trailing comma is cut
            // below, which gives "[am],[boy]". Nothing here resets the text, so another buildCloze
            // call appends to it.
            rightAnswerText += "["+key + "],";
            newTxt.add(key);

            i++;
        }

        if (rightAnswerText.length() > 0){
            rightAnswerText = rightAnswerText.substring(0, rightAnswerText.length()-1);
        }

        /**
         * 生成填空的题干文字
         */
        for (i = 0; i < newTxt.size(); i++) {
            String item = newTxt.get(i);
            //替换匹配到的数据
            clozeText = clozeText.replaceFirst("\\[" + Pattern.quote(item) + "\\]", "<u>   " + (i+1) + "   </u>");
        }

        // Shows results at once when the question opens in an answered mode.
        if(answerMode != AnswerState.NONE){
            showAnswers();
        }
    }

    /**
     * 停止正在播放的音频
     */
    public void releaseAudio(){
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    /**
     * 正确答案的填空描述
     */
    private String rightAnswerText = "";
    public String getRightAnswer(){
        return rightAnswerText;
    }

    /**
     * 显示答案
     */
    public void showAnswers(){
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            if(child instanceof CK2ClozeItem){
                CK2ClozeItem item = (CK2ClozeItem) child;

                item.showResult();
            }
        }
    }

    /**
     * 清除填空题的所有回答区
     */
    public void removeItems(){
        //隐藏每一项的键盘
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            // Keyboards are hidden while the items are still attached; after that the grid is
            // emptied and the audio stopped.
            View child = gridLayout.getChildAt(i);
            if(child instanceof CK2ClozeItem){
                ((CK2ClozeItem)child).hideKeyboard(getContext());
            }
        }

        gridLayout.removeAllViews();//清除所有视图

        stopAudio();
    }

    /**
     * 暂停音频
     */
    public void stopAudio(){
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (clozeText == null){
            return;
        }

        // Renders the rewritten text as HTML so the <u> markers show underlined and scaled to the
        // screen; the text is not set until the scale is known.
        if(ScreenScaleUtils.scale != 0){
            if(clozeText != ""){
                titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(clozeText)));
            }else {
                titleView.setText("");
            }
        }
    }

    /**
     * 填空题音频地址
     */
    private String audioUrl = "";
    public CK2ClozeStem setAudioUrl(String url){
        audioUrl = url;
        return this;
    }

    /**
     * 更新文字大小
     */
    public void updateTextSize() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp16));
    }

    /**
     * 单击时发送事件的监听类
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Posts an empty event on the default EventBus for a confirmed single tap and reports
            // the tap as handled.
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    /**
     * 禁用填空题所有项的编辑
     */
    public void setItemsEnabled(boolean enabled) {
        if (!enabled) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View v = gridLayout.getChildAt(i);
                ViewGroup vg = (ViewGroup) v;

                // Relies on each child being a ViewGroup whose second child is a ViewGroup holding
                // the input as its first child.
                ViewGroup inputContainer = (ViewGroup) vg.getChildAt(1);
                View input = inputContainer.getChildAt(0);
                input.setEnabled(false);
            }
        }
    }
}
