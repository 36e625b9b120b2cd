/*
 * Shows a timed reading question as a single CK2ReadingStem built from the page's element nodes,
 * and turns the stem's result into the page's test status when the timer ends or the complete
 * button is pressed. The stem's answers, title list and right answer are copied into fields when
 * the page removes its elements and handed to a new stem on the next load, so selections survive a
 * remove and reload. Most overrides skip their work while stem is null, that is before loading or
 * after removal.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ReadingQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CK2ReadingQuestionPage extends TestPage {
    private CK2ReadingStem stem;
    private String rightAnswer = "";
    /**
     * These start empty and are refilled from the stem in removeElements.
     */
    private List<Boolean> answers = new ArrayList<>();
    private List<List<CK2ReadingStem.ChoiceItem>> readingHolds = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    public CK2ReadingQuestionPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        //set Title
        setQuestionType(getResources().getString(R.string.reading_page_title));

        stem = new CK2ReadingStem(getContext());
        stem.setElements(elementNodes)
                .setResult(getTestStatus())
                .setAnswers(answers)
                .setReadingItems(readingHolds)
                .setRightAnswer(rightAnswer)
                .setTitleList(titleList)
                .populate();
        setRightAnswer(stem.getRightAnswer());
        for (int i = 0; i < elementNodes.size(); i++) {
            Element element = elementNodes.get(i);
        }
        elementContainer.addView(stem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the complete button is offered; reset is turned off.
        setNeedResetBtn(false);
        setNeedCompleteBtn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0) {
            if (stem != null) {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                float spaceHeight = ScreenScaleUtils.scaleHeight(80);
                ViewGroup.LayoutParams stemParams = stem.getLayoutParams();
                // The stem fills the page height minus a scaled 80-unit gap and is moved down by
                // that gap; if scaleHeight(80) gave 60, a 1000 px page would give a 940 px stem at
                // y = 60.
                stemParams.height = (int) (height - spaceHeight);
                stem.setLayoutParams(stemParams);
                stem.setY(spaceHeight);
            }
        }
    }

    @Override
    protected void onTimerFinished() {
        if (stem != null) {
            AnswerState answerState = stem.getResult();
            stem.pauseAudio();
            // When time runs out an unanswered question counts as wrong, and any result other than
            // RIGHT is also stored as WRONG.
            if (answerState != AnswerState.NONE) {
                setTestStatus(answerState == AnswerState.RIGHT ? AnswerState.RIGHT : AnswerState.WRONG);
            } else {
                setTestStatus(AnswerState.WRONG);
            }
            // The base handler only runs when a stem exists.
            super.onTimerFinished();
        }
    }

    @Override
    protected void setChildrenEnabled(boolean isEnabled) {
        if (stem != null) {
            stem.setChildrenEnabled(isEnabled);
        }
    }

    @Override
    protected void onCompleteClicked() {
        // There is no null check here, so this relies on loadElements having run. If nothing is
        // answered, a toast is shown and the status is left as it was, but the base handler still
        // runs.
        AnswerState answerState = stem.getResult();
        if (answerState != AnswerState.NONE) {
            stem.pauseAudio();
            setTestStatus(answerState == AnswerState.RIGHT ? AnswerState.RIGHT : AnswerState.WRONG);
        } else {
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        }
        super.onCompleteClicked();
    }

    @Override
    public void startAllElements() {
        super.startAllElements();
        if (stem != null) {
            stem.stopAll();
        }
    }

    @Override
    protected void onResetClicked() {
        super.onResetClicked();
        // Like onCompleteClicked, this needs a loaded stem.
        stem.clearSelections();
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            // State is read out before startAll() and the stem is then nulled, so the other
            // overrides skip it until the next load.
            answers = stem.getAnswer();
            stem.getReadingHold();
            titleList=stem.getTitleList();
            stem.startAll();
            rightAnswer = stem.getRightAnswer();
            elementContainer.removeView(stem);
            stem = null;
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
    }

}
