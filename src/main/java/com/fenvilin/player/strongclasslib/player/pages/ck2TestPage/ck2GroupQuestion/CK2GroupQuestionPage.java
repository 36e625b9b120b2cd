/*
 * Runs a grouping question page: loadElements reads items nodes, taking each one's title and key
 * texts, and passes two key lists, the titles, any saved answer and the test status to a
 * CK2GroupStem, whose right answer becomes the page's. The complete button and the timer act on
 * the stem's result code (1 right, 2 wrong, 3 unfinished). removeElements saves the stem's answer
 * string and empties the lists so the next loadElements rebuilds them from scratch.
 * setChildrenEnabled passes the enabled flag on to the stem as its interactivity.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2GroupQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CK2GroupQuestionPage extends TestPage {
    private CK2GroupStem stem = null;
    /**
     * Keys of the first items node.
     */
    private List<String> firstGroupKeys = new ArrayList<String>();
    /**
     * Keys of every later items node, merged into one list.
     */
    private List<String> secondGroupKeys = new ArrayList<String>();
    private List<String> groupTitles = new ArrayList<String>();
    /**
     * Answer string taken from the stem on removal and handed to the next stem, so a reload shows
     * the earlier work.
     */
    private String savedAnswer = "";

    public CK2GroupQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CK2GroupQuestionPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        super.loadElements();
        // No reset button is offered.
        setNeedResetBtn(false);
        setNeedCompleteBtn(true);
        String type = getResources().getString(R.string.group_page_title);
        setQuestionType(type);
        for (int i = 0; i < elementNodes.size(); ++i) {
            Element node = elementNodes.get(i);
            if (node.getNodeName().equals("items")) {
                String title = node.getAttribute("title");
                groupTitles.add(title);
                List<Element> keys = XmlUtils.getChildElements(node, "key");
                for (int j = 0; j < keys.size(); ++j) {
                    Element key = keys.get(j);
                    String str = key.getTextContent();
                    // A title has just been added, so size 1 means this is the first items node;
                    // this relies on the lists being empty at the start, which removeElements
                    // ensures.
                    if (groupTitles.size() == 1) {
                        firstGroupKeys.add(str);
                    } else {
                        secondGroupKeys.add(str);
                    }
                }
            }
        }

        // Made once per load, after all nodes are read, so it sees the complete lists.
        stem = new CK2GroupStem(getContext(), firstGroupKeys, secondGroupKeys, groupTitles, savedAnswer, getTestStatus());
        setRightAnswer(stem.getRightAnswer());
        elementContainer.addView(stem, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // 宽度与父容器相同
                ViewGroup.LayoutParams.MATCH_PARENT) // 高度与父容器相同
        );
        // Starts non-interactive when the page's children are already disabled, since
        // setChildrenEnabled may have run before this stem existed.
        if (!elementContainer.isChildrenEnable()) {
            stem.setInteractive(false);
        }
    }

    @Override
    protected void setChildrenEnabled(boolean enabled) {
        super.setChildrenEnabled(enabled);
        if (stem != null) {
            stem.setInteractive(enabled);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ScreenScaleUtils.screenHeight != 0
                && ScreenScaleUtils.screenWidth != 0
                && stem != null) {
            // Same layout as the combination page: the stem is pushed down by the scaled 80 and
            // shortened by the same amount.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            float offset = ScreenScaleUtils.scaleHeight(80);
            ViewGroup.LayoutParams lyt = stem.getLayoutParams();
            lyt.height = (int) (h - offset);
            stem.setLayoutParams(lyt);
            stem.setY(offset);
        }
    }

    @Override
    protected void onCompleteClicked() {
        if (stem != null) {
            final int result = stem.getResult();
            // Unfinished: only a toast is shown, and the status, the result display and the base
            // handler are left untouched.
            if (result == 3) {
                ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
            } else {
                if (result == 1) {
                    setTestStatus(AnswerState.RIGHT);
                } else if (result == 2) {
                    setTestStatus(AnswerState.WRONG);
                }
                // The result is shown only after the status is set.
                stem.showResult();
                super.onCompleteClicked();
            }
        }
    }

    @Override
    protected void onTimerFinished() {
        if (stem != null) {
            final int result = stem.getResult();
            // An unfinished answer counts as wrong when time runs out.
            if (result == 3) {
                setTestStatus(AnswerState.WRONG);
            } else if (result == 1) {
                setTestStatus(AnswerState.RIGHT);
            } else if (result == 2) {
                setTestStatus(AnswerState.WRONG);
            }
            stem.showResult();
            super.onTimerFinished();
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            // 保存已做的答案
            savedAnswer = stem.getAnswer();
            elementContainer.removeView(stem);
            // Cleared because loadElements appends to these lists; without this a reload would
            // double every key and title, and the first node's keys would go to the second group.
            secondGroupKeys.clear();
            firstGroupKeys.clear();
            groupTitles.clear();
            stem = null;
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        if (stem != null) {
            // Text sizes are applied once the page is ready.
            stem.updateTextSize();
        }
    }
}
