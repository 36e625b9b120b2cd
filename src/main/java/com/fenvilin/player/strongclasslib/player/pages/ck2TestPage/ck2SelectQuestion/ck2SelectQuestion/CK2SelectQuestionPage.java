/*
 * Hosts a single-choice question page: loadElements builds a CK2SelectQuestionStem from the page's
 * element nodes and gives it the right answer and option list kept from the last teardown, so a
 * revisited page shows its earlier choice. A tap on an option sets the stem's status, and the
 * listener here copies it into the test status, stops the stem's audio and submits. removeElements
 * saves the answer and the chosen options before it drops the stem, and a finished timer counts as
 * a wrong answer.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2SelectQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.SelectOption;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.List;

public class CK2SelectQuestionPage extends TestPage {

    private CK2SelectQuestionStem stem;

    /**
     * Empty until removeElements copies the stem's answer into it; the value is then handed to the
     * next stem that loadElements builds.
     */
    private String rightAnswer = "";

    /**
     * Shared by reference with the stem: an empty list makes the stem parse options from the XML
     * into it, and a filled one makes the stem reuse those options with their selected flags.
     */
    private List<SelectOption> options = new ArrayList<SelectOption>();

    public CK2SelectQuestionPage(Context context) {
        super(context);
    }

    public CK2SelectQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadElements() {
        setQuestionType(getResources().getString(R.string.select_page_title));
        stem = new CK2SelectQuestionStem(getContext());
        stem.setOnClick(new ItemClickListener() {
            @Override
            public void onClick() {
                // Copied before submitAnswer runs, taking the RIGHT or WRONG that the stem set
                // just before it called this listener.
                setTestStatus(stem.getTestpageStatus());
                stem.stopAudio();
                submitAnswer();
            }
        });
        stem.setElements(elementNodes)
                .setRightAnswer(rightAnswer)
                .setOptions(options)
                .setStatus(getTestStatus())
                .build();
        // Read back after build, because build may replace the answer with the one it parsed from
        // the items XML.
        setRightAnswer(stem.getmRightAnswer());
        elementContainer.addView(stem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Neither a complete nor a reset button is shown, because tapping an option submits
        // through the listener above.
        setNeedCompleteBtn(false);
        setNeedResetBtn(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped until the screen size is known and the stem exists. For example, if
        // scaleHeight(80) gives 80 on a page 1000 pixels high, the stem gets a height of 920 and
        // is moved down by 80.
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0 && stem != null) {
            int pageHeight = MeasureSpec.getSize(heightMeasureSpec);
            float topMargin = ScreenScaleUtils.scaleHeight(80.0F);
            ViewGroup.LayoutParams params = stem.getLayoutParams();

            params.height = (int) (pageHeight - topMargin);
            stem.setLayoutParams(params);
            stem.setY(topMargin);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void setChildrenEnabled(boolean enabled) {
        if (stem != null) {
            stem.setChildrenEnabled(enabled);
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            // The answer and the chosen options are saved before the stem is dropped so that
            // loadElements can rebuild the same state; getRandStem marks the clicked options as
            // selected.
            rightAnswer = stem.getmRightAnswer();
            options = stem.getRandStem();
            elementContainer.removeView(stem);
            stem.startAll();
            stem = null;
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
    protected void onTimerFinished() {
        // The status is set to WRONG before the superclass handles the end of the timer.
        setTestStatus(AnswerState.WRONG);
        if (stem != null) {
            stem.stopAudio();
        }
        super.onTimerFinished();
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (stem != null) {
            stem.startAll();
            stem = null;
        }
    }
}
