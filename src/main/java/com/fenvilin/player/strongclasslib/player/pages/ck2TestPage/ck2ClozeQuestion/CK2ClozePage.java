/*
 * Test page for a fill-in-the-blank question. loadElements reads the title and audio nodes and
 * puts a CK2ClozeStem in elementContainer. Before buildCloze, it hands the stem the text, the test
 * status, the answers cached from the last visit and the audio URL. Submitting or timing out
 * grades through the stem's getResult, sets RIGHT or WRONG on the page and shows the result of
 * each blank. removeElements caches the typed answers before removing the stem, so the next
 * loadElements fills the blanks again; destroy drops the stem without caching anything.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ClozeQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 填空题页面
 */
public class CK2ClozePage extends TestPage {

    public CK2ClozePage(Context context) {
        super(context);
    }

    /**
     * 填空题题干
     */
    private CK2ClozeStem clozeStem;

    /**
     * 缓存之前回答的填空题答案
     */
    private ArrayList<String> answers = new ArrayList<String>();

    @Override
    protected void loadElements() {
        // Shows a complete button but no reset button.
        setNeedCompleteBtn(true);
        setNeedResetBtn(false);
        setQuestionType(getResources().getString(R.string.cloze_page_title));

        String audioUrl = "";
        String text = "";
        for (int i = 0; i < elementNodes.size(); i++) {
            Element e = elementNodes.get(i);

            // 创建当前页面元素的信息
            PositionedElement pe = new PositionedElement();
            pe.parseXml(e);

            // 创建相应的元素类
            if (clozeStem != null) {
                clozeStem.removeItems();
                elementContainer.removeView(clozeStem);
                clozeStem = null;
            }
            clozeStem = new CK2ClozeStem(getContext());
            ViewGroup.LayoutParams clozeStemlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            elementContainer.addView(clozeStem, clozeStemlp);

            // 解析把填空题的text和填空题的音频
            if (e.getNodeName().equals("title")) {
                text = e.getTextContent();
            }
            if (e.getNodeName().equals("audio")) {
                audioUrl = e.getTextContent();
            }
        }
        // 把解析出来的数据传给题干类处理
        clozeStem.setClozeText(text)
                .setAnswerMode(getTestStatus())
                .setAnswers(answers)
                .setAudioUrl(audioUrl)
                .buildCloze();//开始生成填空题的题目项

        // When the container's children are disabled, the new stem's inputs are disabled to match.
        if (!elementContainer.isChildrenEnable()) {
            setChildrenEnabled(false);
        }

        // Must come after buildCloze, which is what fills the stem's right-answer text.
        setRightAnswer(clozeStem.getRightAnswer());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skipped until the screen size is known. The stem gets the measured height minus a scaled
        // 80-unit band and is moved down by that band: with a height of 1000 and a scaled value of
        // 120, it becomes 880 tall at y 120.
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0) {
            if (clozeStem != null) {
                int h = View.MeasureSpec.getSize(heightMeasureSpec);
                float y = ScreenScaleUtils.scaleHeight(80.0F);
                ViewGroup.LayoutParams params = clozeStem.getLayoutParams();
                params.height = (int) (h-y);
                clozeStem.setLayoutParams(params);
                clozeStem.setY(y);
            }
        }
    }

    /**
     * 开启当前页面元素
     */
    @Override
    public void startAllElements() {
        super.startAllElements();

        if (clozeStem != null) {
            // Starting the page stops any stem audio that is still playing.
            clozeStem.releaseAudio();
        }
    }

    /**
     * 提交
     */
    @Override
    protected void onCompleteClicked() {
        if(clozeStem != null){
            int result = clozeStem.getResult();
            // An unfinished blank only shows a toast, and the status, the results and the parent's
            // completion are skipped; a result of -1, from a stem with no blanks, sets no status
            // but still shows results and completes.
            if (result == 3) {
                ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
            } else {
                //设置对错状态标识
                if (result == 1) {
                    setTestStatus(AnswerState.RIGHT);
                    clozeStem.stopAudio();
                } else if (result == 2) {
                    setTestStatus(AnswerState.WRONG);
                    clozeStem.stopAudio();
                }
                clozeStem.showAnswers();
                super.onCompleteClicked();
            }
        }
    }

    /**
     * 答题时间到
     */
    @Override
    protected void onTimerFinished() {
        // On timeout, unfinished blanks count as wrong and completion always goes ahead; a result
        // of -1 again sets no status.
        if (clozeStem != null) {
            int result = clozeStem.getResult();
            clozeStem.stopAudio();
            //设置对错状态标识
            if(result == 3){
                setTestStatus(AnswerState.WRONG);
            }else if(result == 1){
                setTestStatus(AnswerState.RIGHT);
            }else if(result == 2){
                setTestStatus(AnswerState.WRONG);
            }
            clozeStem.showAnswers();
            super.onTimerFinished();
        }
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();

        if (clozeStem != null) {
            // Also clears each blank's focus, which leaves the inputs non-focusable.
            clozeStem.clearItemFocus();
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();

        if (clozeStem != null) {
            //获取每个填空项的回答答案
            answers = clozeStem.getAnswer();

            clozeStem.removeItems();
            elementContainer.removeView(clozeStem);
            clozeStem = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Unlike removeElements, this caches no answers.
        if (clozeStem != null) {
            clozeStem.removeItems();
            clozeStem = null;
        }
    }

    @Override
    protected void setChildrenEnabled(boolean enabled) {
        super.setChildrenEnabled(enabled);

        if (clozeStem != null) {
            // Only false changes the blanks; passing true leaves them as they are.
            clozeStem.setItemsEnabled(enabled);
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();

        if (clozeStem != null) {
            // Applies the title text size once the page is ready.
            clozeStem.updateTextSize();
        }
    }
}
