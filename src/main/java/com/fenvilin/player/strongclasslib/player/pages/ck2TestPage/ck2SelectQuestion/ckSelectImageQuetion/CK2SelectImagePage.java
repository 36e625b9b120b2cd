/*
 * Hosts a single-image choice question: loadElements builds a CK2SelectImageStem from the page's
 * element nodes and saved answers, and the stem's click callback stops audio, copies the stem's
 * status and submits. removeElements keeps the stem's option list and right answer before dropping
 * the stem, so the next loadElements rebuilds with earlier selections, and the non-empty list
 * stops the stem from parsing the options again. onMeasure shifts the stem down by a screen-scaled
 * 80 and shrinks it by the same amount; timer expiry marks the test WRONG.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ckSelectImageQuetion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.SelectOption;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单张图片选择题的页面
 */
public class CK2SelectImagePage extends TestPage {

    //单张图片 页面 的 题干内容
    private CK2SelectImageStem stem;
    //选项
    private List<SelectOption> answers = new ArrayList<>();
    //正确答案，输出用
    private String rightAnswer = "";

    public CK2SelectImagePage(Context context) {
        super(context);
    }

    public CK2SelectImagePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * answers and rightAnswer are the values kept by removeElements(), so a rebuilt page restores earlier
     * selections instead of starting blank.
     */
    @Override
    protected void loadElements() {

        // 设置显示的题目类型
        setQuestionType(getResources().getString(R.string.single_image_page_title));
        stem = new CK2SelectImageStem(getContext());

        stem.setOnClick(new ItemClickListener() {
            @Override
            public void onClick() {
                //发出暂停播放音频的指令
                stem.stopAudio();
                // The status must be copied from the stem before submitAnswer runs, because the
                // stem set RIGHT or WRONG from the tapped option.
                setTestStatus(stem.getTestpageStatus());
                //提交答案
                CK2SelectImagePage.this.submitAnswer();
            }
        });
        //构建 内容
        stem.setElements(elementNodes).setAnswers(answers).setTestStatus(getTestStatus())
                .setRightAnswer(rightAnswer).buildContent();

        elementContainer.addView(stem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setNeedResetBtn(false);
        setNeedCompleteBtn(false);

        // Read back after buildContent, which replaces it with the option marked right when
        // options were parsed, or keeps the value passed in.
        setRightAnswer(stem.getRightAnswer());
    }

    //stem 下移 80（按屏幕缩放），高度相应减小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Before the screen size is known, or before loadElements has created the stem, there is
        // nothing to place.
        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0 || stem == null) {
            return;
        }

        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        float paddingTop = ScreenScaleUtils.scaleHeight(80.0F);

        ViewGroup.LayoutParams stemParams = stem.getLayoutParams();

        if (stemParams != null) {
            // Example: a measured height of 1000 and a scaled offset of 80 give the stem a height
            // of 920 placed at y 80, so its bottom stays at the page's bottom.
            stemParams.height = (int) (height - paddingTop);
            stem.setLayoutParams(stemParams);
        }

        stem.setY(paddingTop);
    }

    @Override
    protected void onTimerFinished() {

        // Set before the base handler runs, so the page already reports WRONG when time runs out.
        setTestStatus(AnswerState.WRONG);

        if (stem != null) {
            stem.stopAudio();

        }

        super.onTimerFinished();
    }

    @Override
    protected void removeElements() {
        // 回收利用内存
        super.removeElements();

        if (stem != null) {
            // 保存数据，方便继续做题时再用
            answers = null;
            // This is the same list the stem filled and marked, so it carries the parsed options
            // and their selected flags.
            answers = stem.getSelectImageHold();

            rightAnswer = stem.getRightAnswer();

            // 移除 指定的 view
            elementContainer.removeView(stem);

            // startAll on the stem stops its audio before its base startAll runs.
            stem.startAll();
            stem = null;
        }
    }

    @Override
    protected void setChildrenEnabled(boolean enabled) {
        if (stem != null) {
            // Only the stem's options are switched; disabling also disables each option image.
            stem.setOptionsEnabled(enabled);
        }
    }

    @Override
    public void startAllElements() {
        super.startAllElements();

        if (stem != null) {
            stem.stopAll();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (stem != null) {
            stem.startAll();
            stem = null;
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();

        // Rows exist only after buildContent, so images get their default size once the page is
        // ready.
        if (stem != null)
            stem.resizeImages();
    }
}
