/*
 * Draws a two-column matching exercise and records the links the user makes between the columns.
 * buildViews fills the columns with left ("l") and right ("r") texts from the pair elements,
 * shuffling them unless shuffled lists were passed in, and gives each PairTextView the pair's
 * original index as myNo. A left tap selects an item and notes where a line should start; a
 * following right tap links the two by storing each one's myNo in the other's otherNo and
 * disabling both. A pair is right when a view's otherNo equals its myNo. Links are segments of one
 * Path, drawn over the children and rebuilt from the links after each layout.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class PairStem extends LinearLayout {
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    private Context context;

    /**
     * All link segments; rebuilt by drawLines, extended by a right tap and cleared by
     * resetSelection.
     */
    private Path linePath = new Path();
    private Paint linePaint = new Paint();
    private boolean connecting = false;
    /**
     * Start point of the next line, set by the last left tap.
     */
    private int lineStartX;
    private int lineStartY;
    private ArrayList<Element> elements = new ArrayList<>();
    private ArrayList<PairAnswer> answers = new ArrayList<>();
    private AnswerState testStatus = AnswerState.NONE;
    /**
     * Left item waiting for a right tap; null when none is selected.
     */
    private PairTextView selectedView = null;

    public PairStem setLeftContents(List<PairItem> leftContents) {
        this.leftContents = leftContents;
        return this;
    }

    /**
     * Shuffled left items; an empty list makes buildViews shuffle afresh, while a filled one is
     * reused as is and must hold one item per element.
     */
    private List<PairItem> leftContents = new ArrayList<>();

    public PairStem setRightContents(List<PairItem> rightContents) {
        this.rightContents = rightContents;
        return this;
    }

    /**
     * Shuffled right items, following the same rules as leftContents.
     */
    private List<PairItem> rightContents = new ArrayList<>();
    /**
     * Solution text built by buildViews; it starts empty and is appended to.
     */
    private String rightAnswer = "";

    public PairStem setElements(ArrayList<Element> elements) {
        this.elements = elements;
        return this;
    }

    public List<PairItem> getContentLeftList() {
        return leftContents;
    }

    public List<PairItem> getContentRightList() {
        return rightContents;
    }

    public PairStem setTestStatus(AnswerState testStatus) {
        this.testStatus = testStatus;
        return this;
    }
    public PairStem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Use this constructor: it is the one that stores context, which buildViews uses for new item
     * views, and that inflates the two columns.
     */
    public  PairStem(Context context) {
        this(context, null, 0);
        this.context = context;
        initViews();
    }
    public PairStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.dp1));
        linePaint.setStyle(Paint.Style.STROKE);

        // leftLayout and rightLayout come from the inflated layout; every other method expects
        // them to be set.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.pair_stem_view, null);
        leftLayout = v.findViewById(R.id.ll_left);
        rightLayout = v.findViewById(R.id.ll_right);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            // Gaps spread the items evenly: with height 600 and three items 100 tall, (600 - 300)
            // / 4 = 75 above each item. The same margin goes to the right item at the same index,
            // which relies on both columns having equal counts, as buildViews makes them.
            int hei = (b - t - leftLayout.getChildAt(i).getMeasuredHeight() * leftLayout.getChildCount()) / (leftLayout.getChildCount() + 1);
            ((LayoutParams) leftLayout.getChildAt(i).getLayoutParams()).topMargin = hei;
            ((LayoutParams) rightLayout.getChildAt(i).getLayoutParams()).topMargin = hei;
        }
        super.onLayout(changed, l, t, r, b);
        // Lines are recomputed from the new item positions once layout is done; this is skipped
        // while the scale factor is zero.
        if (ScreenScaleUtils.scale != 0) {
            drawLines();
        }
    }

    public void resetSelection() {
        // Removes every drawn line; re-enabling and unlinking the views below lets each item be
        // linked again.
        linePath.reset();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            if (leftLayout.getChildAt(i) instanceof PairTextView) {
                leftLayout.getChildAt(i).setClickable(true);
                ((PairTextView) leftLayout.getChildAt(i)).setOtherNo(-1);
                ((PairTextView) leftLayout.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            if (rightLayout.getChildAt(i) instanceof PairTextView) {
                rightLayout.getChildAt(i).setClickable(true);
                ((PairTextView) rightLayout.getChildAt(i)).setOtherNo(-1);
                ((PairTextView) rightLayout.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        // Clears the list in place; it is the same object the page holds.
        answers.clear();
        selectedView = null;
        invalidate();
    }

    public String getmRightAnswer() {
        return rightAnswer;
    }

    public void markResults() {
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            // Every child must be a PairTextView; an unlinked item has otherNo -1, never equal to
            // its index, so it is marked wrong.
            PairTextView leftView = (PairTextView) leftLayout.getChildAt(i);
            if (leftView.getMyNo() == leftView.getOtherNo()) {
                leftView.setStyle(AnswerState.RIGHT);
            } else {
                leftView.setStyle(AnswerState.WRONG);
            }
        }
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            PairTextView rightView = (PairTextView) rightLayout.getChildAt(i);
            if (rightView.getMyNo() == rightView.getOtherNo()) {
                rightView.setStyle(AnswerState.RIGHT);
            } else {
                rightView.setStyle(AnswerState.WRONG);
            }
        }
    }

    // 1: all pairs right, 2: some pair wrong, 3: not all items linked
    public int getResult() {
        boolean hasError = false;
        int result = 1;
        // Only left items are checked, since each link is stored on both sides. The first unlinked
        // item returns 3 at once, even if a wrong link came before it. Example: left items 0 and 1
        // linked to 1 and 0 give 2.
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            if (((PairTextView) leftLayout.getChildAt(i)).getOtherNo() == -1) {
                result = 3;
                return result;
            }
            if (((PairTextView) leftLayout.getChildAt(i)).getOtherNo() != ((PairTextView) leftLayout.getChildAt(i)).getMyNo()) {
                hasError = true;
            }
        }

        if (hasError) {
            result = 2;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The stem consumes no touches itself; taps are handled by the item views' click
        // listeners.
        return false;
    }

    public void release() {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so link lines appear on top of the items.
        canvas.drawPath(linePath, linePaint);
    }

    public PairStem setAnswers(ArrayList<PairAnswer> answers) {
        this.answers = answers;
        return this;
    }

    /**
     * Refills the current answers list with one PairAnswer per linked left item and returns that
     * same list.
     */
    public ArrayList<PairAnswer> getAnswer() {
        answers.clear();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            PairTextView leftView = (PairTextView) leftLayout.getChildAt(i);
            if (leftView.getOtherNo() != -1) {
                PairAnswer answer = new PairAnswer();
                answer.setMyNo(leftView.getMyNo());
                answer.setOtherNo(leftView.getOtherNo());
                answers.add(answer);
            }

        }
        return answers;
    }

    public void buildViews() {
        //shuffle left and right items when there's no data be set in.
        if (leftContents.size() == 0) {
            // Runs only on the first build; the shuffled lists go back to the page through
            // getContentLeftList and getContentRightList and are reused on later builds.
            for (int i = 0; i < elements.size(); i++) {
                PairItem leftItem = new PairItem();
                leftItem.text = XmlUtils.getChildText(elements.get(i), "l");
                leftItem.index = i;
                PairItem rightItem = new PairItem();
                rightItem.text = XmlUtils.getChildText(elements.get(i), "r");
                rightItem.index = i;
                // Inserts at a random index from 0 to size. For example, with size 3 the index
                // is 0, 1, 2 or 3, so a new item may also land at the end. The index field keeps the
                // element's original position.
                leftContents.add((int) ((leftContents.size() + 1) * Math.random()), leftItem);
                rightContents.add((int) ((rightContents.size() + 1) * Math.random()), rightItem);
            }
        }
        for (int i = 0; i < elements.size(); i ++) {
            // Lists each pair in element order: for pairs A with 1 and B with 2 the result is "[A
            // 1],[B  2]" once the trailing comma is cut below.
            rightAnswer += "[" + XmlUtils.getChildText(elements.get(i), "l") + "  ";
            rightAnswer += XmlUtils.getChildText(elements.get(i), "r") + "],";
        }
        if (rightAnswer.length() > 0) {
            rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
        }
        // Both content lists are indexed by i, so each must hold at least elements.size() items.
        for (int i = 0; i < elements.size(); i++) {
            final PairTextView leftView = new PairTextView(context);
            leftView.setText(leftContents.get(i).text);
            leftView.setGravity(Gravity.CENTER);
            leftView.setPadding(0, (int) getResources().getDimension(R.dimen.dp5),
                    0, (int) getResources().getDimension(R.dimen.dp5));
            // myNo is the element index from before shuffling, which is what the link checks
            // compare.
            leftView.setMyNo(leftContents.get(i).index);
            leftLayout.addView(leftView);
            leftView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The line start is the item's right edge plus a dp10 offset, at its vertical
                    // middle; it is recorded even when the item is no longer clickable.
                    int stemLeft =(int) leftView.getX() + (int) getResources().getDimension(R.dimen.dp10);
                    int stemUp  = (int) leftView.getY();
                    lineStartX = stemLeft + leftView.getWidth();
                    lineStartY = stemUp + leftView.getHeight() / 2;
                    // Linked items are not clickable, so tapping one does not select it; selecting
                    // a new item resets the style of the previously selected one.
                    if (leftView.isClickable()) {
                        leftView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pair_pressed_bj));
                        if (selectedView != null && selectedView != leftView) {
                            selectedView.setStyle(AnswerState.NONE);
                        }
                        if (selectedView != null && leftView == selectedView) {

                        }
                        selectedView = leftView;
                    }
                }
            });
            LayoutParams leftParams = (LayoutParams) leftView.getLayoutParams();
            leftParams.height = LayoutParams.WRAP_CONTENT;
            leftParams.weight = -1;
            leftParams.gravity = Gravity.CENTER_VERTICAL;

            leftView.setStyle(AnswerState.NONE);
            // Restores a saved link by matching this item's number against each saved answer's
            // left number; a restored item is highlighted and locked.
            for (int j = 0; j < answers.size(); j++) {
                if (leftView.getMyNo() == answers.get(j).getMyNo()) {
                    leftView.setMyNo(answers.get(j).getMyNo());
                    leftView.setOtherNo(answers.get(j).getOtherNo());
                    leftView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pair_pressed_bj));
                    leftView.setClickable(false);
                }
            }

            // After grading, a linked item is styled right or wrong; unlinked ones keep the
            // neutral style here.
            if (testStatus != AnswerState.NONE && leftView.getOtherNo() >= 0) {
                if (leftView.getOtherNo() == leftView.getMyNo()) {
                    leftView.setStyle(AnswerState.RIGHT);
                } else {
                    leftView.setStyle(AnswerState.WRONG);
                }
            }

            final PairTextView rightView = new PairTextView(context);
            rightView.setText(rightContents.get(i).text);
            rightView.setGravity(Gravity.CENTER);
            rightView.setPadding(0, (int) getResources().getDimension(R.dimen.dp5),
                    0, (int) getResources().getDimension(R.dimen.dp5));
            rightView.setMyNo(rightContents.get(i).index);
            rightLayout.addView(rightView);
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int stemUp = (int) rightView.getY();
                    // The end x is the stem width minus the item width minus dp10, matching the
                    // dp10 right margin given to right items below.
                    int stemLeft = (int) (getWidth()
                            - rightView.getWidth()
                            - getResources().getDimension(R.dimen.dp10));
                    int rightLineY =  stemUp + (rightView.getHeight() / 2);
                    // A right tap does nothing unless a left item is selected; linking and
                    // disabling both items means each can be linked once until reset.
                    if (rightView.isClickable() && selectedView != null) {
                        rightView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pair_pressed_bj));
                        linePath.moveTo(lineStartX, lineStartY);
                        linePath.lineTo(stemLeft, rightLineY);

                        rightView.setOtherNo(selectedView.getMyNo());
                        selectedView.setOtherNo(rightView.getMyNo());
                        selectedView.setClickable(false);
                        selectedView = null;
                        connecting = false;
                        rightView.setClickable(false);
                    }
                    // Redraws even when no link was made.
                    invalidate();
                }
            });
            LayoutParams rightParams = (LayoutParams) rightView.getLayoutParams();
            rightView.setStyle(AnswerState.NONE);
            rightParams.height = LayoutParams.WRAP_CONTENT;
            rightParams.gravity = Gravity.CENTER_VERTICAL;
            rightParams.rightMargin = (int) getResources().getDimension(R.dimen.dp10);

            for (int j = 0; j < answers.size(); j++) {
                // Saved answers are matched on their right-side number, and the restored item
                // points back at the saved left number.
                if (rightView.getMyNo() == answers.get(j).getOtherNo()) {
                    rightView.setMyNo(answers.get(j).getOtherNo());
                    rightView.setOtherNo(answers.get(j).getMyNo());
                    rightView.setClickable(false);
                    rightView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pair_pressed_bj));
                }
            }

            if (testStatus != AnswerState.NONE && rightView.getOtherNo() >= 0) {
                if (rightView.getOtherNo() == rightView.getMyNo()) {
                    rightView.setStyle(AnswerState.RIGHT);
                } else {
                    rightView.setStyle(AnswerState.WRONG);
                }
            }

        }
        // Builds the path from restored links; onLayout rebuilds it again after layout.
        drawLines();
        // A graded page is marked again so restored results show, with unlinked items marked
        // wrong.
        if (testStatus != AnswerState.NONE) {
            markResults();
        }
    }

    private void drawLines() {
        // Each left item is joined to the right item whose myNo equals its otherNo, using the same
        // end points as the click handlers.
        linePath.reset();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            PairTextView leftView = (PairTextView) leftLayout.getChildAt(i);
            for (int j = 0; j < rightLayout.getChildCount(); j++) {
                PairTextView rightView = (PairTextView) rightLayout.getChildAt(j);
                if (rightView.getMyNo() == leftView.getOtherNo()) {
                    linePath.moveTo(leftView.getX()
                                    + leftView.getWidth()
                                    + getResources().getDimension(R.dimen.dp10),
                            leftView.getY()
                                    + leftView.getHeight() / 2);
                    linePath.lineTo(getWidth()
                                    - rightView.getWidth()
                                    - getResources().getDimension(R.dimen.dp10),
                            rightView.getY()
                                    + rightView.getHeight() / 2);
                }
            }
        }
    }
}
