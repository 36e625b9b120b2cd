/*
 * Runs a combination (ordering) question page: loadElements pulls the bracketed words out of the
 * title node as the options, in the order they appear, and hands them with the saved picks to a
 * CK2CombinStem that shows them shuffled. The stem handles the picking. The complete button and
 * the timer ask it for a result code (1 right, 2 wrong order, 3 not finished) and set the test
 * status from it. removeElements keeps the stem's picked indices so the next loadElements restores
 * them, and onMeasure places the stem below a scaled top strip.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CombinQuestion;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * 组合题
 */
public class CK2CombinPage extends TestPage {
    /**
     * Rebuilt by loadElements and set to null by removeElements, so every handler checks it first.
     */
    private CK2CombinStem stem = null;
    /**
     * Options in the order they appear in the title, which is also the right order; parsed while
     * empty and then kept across reloads.
     */
    private ArrayList<String> words = new ArrayList<String>();
    /**
     * Indices of picked options in click order; the stem is given this same list object, so its
     * clicks land here, and removeElements takes back whatever list the stem holds.
     */
    private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();

    public CK2CombinPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        super.loadElements();
        setNeedResetBtn(true);
        setNeedCompleteBtn(true);
        setQuestionType(getResources().getString(R.string.combin_page_title));
        // A new stem is made for each node and the previous one is removed, so only the stem from
        // the last node stays on screen.
        for (int i = 0; i < elementNodes.size(); ++i) {
            Element node = elementNodes.get(i);
            if (stem != null) {
                stem.clearViews();
                elementContainer.removeView(stem);
                stem = null;
            }

            stem = new CK2CombinStem(getContext());
            elementContainer.addView(stem, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, // 宽度与父容器相同
                    ViewGroup.LayoutParams.WRAP_CONTENT) // 高度适应文本内容
            );
            if (words.size() == 0) {
                // Only a node named title supplies words; other nodes leave the list empty, so
                // parsing is tried again on the next node.
                if (node.getNodeName().equals("title")) {
                    words = parseBlanks(node.getTextContent());
                }
                // 正确选项
                StringBuffer rightOptions = new StringBuffer();
                for (String s: words) {
                    rightOptions.append(s + " ");
                }
                setRightAnswer(rightOptions.toString());
            }
        }
        // Once any answer state is set the stem is locked and highlights unpicked options, so a
        // reloaded answered page shows its result but ignores taps.
        stem.setOptions(words).setSelected(selectedIndices)
                .setLocked(getTestStatus() != AnswerState.NONE).render();
    }

    /**
     * Strips HTML, then takes every bracketed span; the lazy pattern keeps neighbours apart, so "I
     * [like] [red][apples]" gives like, red, apples. With no brackets the list is empty.
     */
    private ArrayList<String> parseBlanks(String title) {
        String text = HtmlUtils.fromHtml(title).toString();
        String regex = "\\[.*?\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        ArrayList<String> words = new ArrayList<String>();
        while (matcher.find()) {
            // Removes every bracket in the match, not just the outer pair.
            String w = matcher.group().replaceAll("\\[|\\]", "");
            words.add(w);
        }
        return words;
    }

    @Override
    protected void onCompleteClicked() {
        if (stem != null) {
            final int result = stem.getResult();
            // Code 3 means not all options are picked, so only a toast is shown and the status is
            // left as it was.
            if (result == 3) {
                ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
            } else {
                boolean isCorrect = (result == 1);
                setTestStatus(isCorrect ? AnswerState.RIGHT : AnswerState.WRONG);
                // Marks the options still left unpicked as wrong; picked ones keep their style.
                stem.highlightWrong();
            }

            super.onCompleteClicked();
        }
    }

    @Override
    protected void onResetClicked() {
        if (stem != null) {
            // The stem ignores this when locked.
            stem.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped until the screen size is known. The stem is pushed down by the scaled 80 and
        // shortened by the same amount, e.g. a 1000 px page with an offset of 120 gives a stem 880
        // px tall at y 120.
        if (ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0 && stem != null) {
            int h = MeasureSpec.getSize(heightMeasureSpec);
            float offset = ScreenScaleUtils.scaleHeight(80);
            ViewGroup.LayoutParams lyt = stem.getLayoutParams();
            lyt.height = (int) (h - offset);
            stem.setLayoutParams(lyt);
            stem.setY(offset);
        }
    }

    @Override
    protected void onTimerFinished() {
        if (stem != null) {
            final int result = stem.getResult();
            // When time runs out an unfinished answer counts as wrong instead of prompting.
            if (result == 3) {
                setTestStatus(AnswerState.WRONG);
            } else {
                boolean isCorrect = (result == 1);
                setTestStatus(isCorrect ? AnswerState.RIGHT : AnswerState.WRONG);
            }
            stem.highlightWrong();
            super.onTimerFinished();
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            // Saved before the stem goes, so the next loadElements can render the same picks.
            selectedIndices = stem.getAnswer();
            stem.clearViews();
            elementContainer.removeView(stem);
            stem = null;
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        if (stem != null) {
            // Sizes are applied here, after render has created the stem's buttons.
            stem.applyTextSize();
        }
    }
}
