/*
 * Hosts a text matching question on a TestPage. loadElements builds a CK2TextPairStem from the
 * page's XML element nodes and adds it to elementContainer. The complete, timer and reset hooks
 * then read or clear the links drawn in that stem. The answers list and the left and right item
 * lists outlive the stem: removeElements takes them back from the stem before dropping it, and the
 * next loadElements passes them in again, so earlier links and the item order survive a rebuild.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本配对题
 */

public class CK2TextPairQuestionPage extends TestPage {

    private CK2TextPairStem stem;
    private int indexleft = 0;
    /**
     * Saved links, shared by reference with the stem built next, which appends to it in getAnswer
     * and empties it in reset.
     */
    private ArrayList<PairAnswer> answers = new ArrayList<>();
    /**
     * Item order from the previous stem; once non-empty, the stem reuses this order instead of
     * creating and shuffling new items.
     */
    private List<PairItem> leftItems = new ArrayList<>();
    private List<PairItem> rightItems = new ArrayList<>();

    public CK2TextPairQuestionPage(Context context) {
        super(context);
    }

    @Override
    protected void loadElements() {
        super.loadElements();
        setNeedResetBtn(true);
        setNeedCompleteBtn(true);
        setQuestionType(getResources().getString(R.string.pair_text_page_title));
        stem = new CK2TextPairStem(getContext());
        // All setters must run before buildItems, which reads the XML, saved links, status and
        // item lists to create the views.
        stem.setXmlItems(elementNodes)
                .setAnswers(answers)
                .setTestStatus(getTestStatus())
                .setLeftItems(leftItems)
                .setRightItems(rightItems)
                .buildItems();
        // rightAnswer is only filled in by buildItems, so it must be read after that call.
        setRightAnswer(stem.getmRightAnswer());
        elementContainer.addView(stem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stem is null before loadElements and after removeElements, so resizing is skipped
        // then.
        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0 || stem == null)
            return;
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Example: with a parent 1000 px tall and stemY of 120, the stem gets height 880 and is
        // placed at y = 120, filling the space below that band.
        float stemY = ScreenScaleUtils.scaleHeight(80f);
        ViewGroup.LayoutParams lp = stem.getLayoutParams();
        lp.height = (int) (parentHeight - stemY);
        stem.setLayoutParams(lp);
        stem.setY(stemY);
    }

    @Override
    protected void onCompleteClicked() {
        final int result = stem.getResult();
        // A result of 3 means some left item is still unlinked: status returns to NONE, a toast is
        // shown and nothing is marked. A result of 2 gives WRONG and any other value gives RIGHT,
        // after which every item is coloured.
        if (result == 3) {
            setTestStatus(AnswerState.NONE);
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        } else {
            if (result == 2)
                setTestStatus(AnswerState.WRONG);
            else
                setTestStatus(AnswerState.RIGHT);
            stem.markAnswers();
        }
        super.onCompleteClicked();
    }

    @Override
    protected void onTimerFinished() {
        if (stem == null)
            return;
        final int result = stem.getResult();
        // On timeout an unfinished question (3) also counts as WRONG. Items are marked in every
        // case, and unlinked ones show WRONG because their otherNo of -1 differs from myNo.
        if (result == 1)
            setTestStatus(AnswerState.RIGHT);
        else if (result == 2)
            setTestStatus(AnswerState.WRONG);
        else if (result == 3)
            setTestStatus(AnswerState.WRONG);
        stem.markAnswers();
        super.onTimerFinished();
    }

    @Override
    protected void onResetClicked() {
        stem.reset();
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem != null) {
            stem.onDetach();
            // getAnswer first appends links made since the last save to the shared list, so no
            // drawn pair is lost when the view is dropped.
            answers = stem.getAnswer();
            leftItems = stem.getContentLeftList();
            rightItems = stem.getContentRightList();
            elementContainer.removeView(stem);
            stem = null;
        }
    }
}
