/*
 * Draws a two-column matching exercise. buildItems turns the "key" children of "items" elements
 * into left and right items, puts one CK2TextPairTextView per item into each CustomLinearLayout
 * column, and wires clicks so that tapping a left view and then a right view links them. Each link
 * is stored as myNo/otherNo on both views, where myNo is the key's position in the XML, so a pair
 * is right when the two numbers are equal. The lines live in pathToSave, which dispatchDraw paints
 * over the children and drawConnections rebuilds from the views' numbers on each layout. getResult
 * and getAnswer read only the left column.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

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
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class CK2TextPairStem extends LinearLayout {

    private boolean drawingLine = false;
    private Context context;
    private ArrayList<Element> xmlItems = new ArrayList<>();
    private ArrayList<PairAnswer> answers = new ArrayList<>();
    private AnswerState testStatus = AnswerState.NONE;
    /**
     * The left view tapped last and still waiting for a right view; null when no line is being
     * started.
     */
    private CK2TextPairTextView selectedView = null;

    private List<PairItem> leftItems = new ArrayList<>();
    private List<PairItem> rightItems = new ArrayList<>();

    /**
     * Correct pairs as "[left  right]" entries joined by commas, built from the XML by buildItems.
     */
    private String rightAnswer = "";
    /**
     * Line segments between linked views: click handlers extend it, and drawConnections resets and
     * rebuilds it.
     */
    private Path pathToSave = new Path();
    private Paint paint = new Paint();
    /**
     * Midpoint just right of the last tapped left view, used as the start of the line to the next
     * tapped right view.
     */
    private int startX, startY;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;

    /**
     * Both columns come from the inflated layout in initViews.
     */
    protected CustomLinearLayout leftContainer;
    protected CustomLinearLayout rightContainer;


    /**
     * Each setter keeps the passed reference rather than a copy and returns this, so the page can
     * chain the setters before buildItems.
     */
    public CK2TextPairStem setXmlItems(final ArrayList<Element> items) {
        xmlItems = items;
        return this;
    }

    public CK2TextPairStem setLeftItems(final List<PairItem> items) {
        leftItems = items;
        return this;
    }

    public CK2TextPairStem setRightItems(final List<PairItem> items) {
        rightItems = items;
        return this;
    }

    public List<PairItem> getContentLeftList() {
        return leftItems;
    }

    public List<PairItem> getContentRightList() {
        return rightItems;
    }

    /**
     * Because the caller's list is kept, reset clearing it and getAnswer appending to it are both
     * visible to the page.
     */
    public CK2TextPairStem setAnswers(final ArrayList<PairAnswer> pairAnswers) {
        answers = pairAnswers;
        return this;
    }

    public CK2TextPairStem setTestStatus(AnswerState status) {
        testStatus = status;
        return this;
    }

    public CK2TextPairStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2TextPairStem(Context context) {
        // Only this constructor stores context and inflates the columns, and buildItems needs both
        // to create views, so the page must use it.
        this(context, null, 0);
        this.context = context;
        initViews();
    }

    public CK2TextPairStem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dp2));
        paint.setStyle(Paint.Style.STROKE);

        // With attachToRoot true, the layout's views become children of this stem. ll_left and
        // ll_right must be CustomLinearLayout there, or the casts fail.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_text_pair_stem_view, this, true);

        leftContainer = (CustomLinearLayout) view.findViewById(R.id.ll_left);
        rightContainer = (CustomLinearLayout) view.findViewById(R.id.ll_right);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (ScreenScaleUtils.scale == 0)
            return;
        // Child positions are final only after layout, so the line path is rebuilt here from the
        // stored link numbers.
        drawConnections();
    }

    public void reset() {
        pathToSave.reset();
        selectedView = null;
        // Unlinks every view, clears its colouring and makes it tappable again.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            if (leftContainer.getChildAt(i) instanceof CK2TextPairTextView) {
                leftContainer.getChildAt(i).setClickable(true);
                ((CK2TextPairTextView) leftContainer.getChildAt(i)).setOtherNo(-1);
                ((CK2TextPairTextView) leftContainer.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        for (int i = 0; i < rightContainer.getChildCount(); i++) {
            if (rightContainer.getChildAt(i) instanceof CK2TextPairTextView) {
                rightContainer.getChildAt(i).setClickable(true);
                ((CK2TextPairTextView) rightContainer.getChildAt(i)).setOtherNo(-1);
                ((CK2TextPairTextView) rightContainer.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        // This also empties the list shared with the page, so a reset drops the saved links.
        answers.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is applied row by row by index, so both columns must hold the same number of
        // children.
        equalizePadding();
    }


    public void onDetach() {
    }

    public String getmRightAnswer() {
        return rightAnswer;
    }

    public void markAnswers() {
        // Both columns are coloured: a view is RIGHT when its partner number equals its own
        // number, otherwise WRONG. An unlinked view (-1) is always WRONG. Every child must be a
        // CK2TextPairTextView for the casts to hold.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            final CK2TextPairTextView ceResultText = (CK2TextPairTextView) leftContainer.getChildAt(i);
            if (ceResultText.getMyNo() == ceResultText.getOtherNo())
                ceResultText.setStyle(AnswerState.RIGHT);
            else
                ceResultText.setStyle(AnswerState.WRONG);
        }
        for (int i = 0; i < rightContainer.getChildCount(); i++) {
            final CK2TextPairTextView ceResultText = (CK2TextPairTextView) rightContainer.getChildAt(i);
            if (ceResultText.getMyNo() == ceResultText.getOtherNo())
                ceResultText.setStyle(AnswerState.RIGHT);
            else
                ceResultText.setStyle(AnswerState.WRONG);
        }
    }

    //1-全对 2-有错 3-未完成
    public int getResult() {
        boolean wrong = false;
        // Returns 3 at the first unlinked left view even if an earlier one was wrong. For example,
        // links 0→1 then 1→-1 give 3, not 2. Checking one column is enough because each link sets
        // otherNo on both sides.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            if (((CK2TextPairTextView) leftContainer.getChildAt(i)).getOtherNo() == -1) {
                return 3;
            }
            if (((CK2TextPairTextView) leftContainer.getChildAt(i)).getOtherNo() != ((CK2TextPairTextView) leftContainer.getChildAt(i)).getMyNo()) {
                wrong = true;
            }
        }
        if (wrong)
            return 2;
        else
            return 1;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the stem itself are not consumed; all interaction goes through the click
        // listeners on the item views.
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is drawn after the children so the lines sit on top of the item views.
        super.dispatchDraw(canvas);
        canvas.drawPath(pathToSave, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public ArrayList<PairAnswer> getAnswer() {
        // Appends one PairAnswer per paired left item not yet in the answers list and returns that
        // same list.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            final CK2TextPairTextView ceResultText = (CK2TextPairTextView) leftContainer.getChildAt(i);
            // hasAnswerFor stops a left item from being saved twice when getAnswer runs again; an
            // entry already in the list is not updated.
            if (ceResultText.getOtherNo() != -1 && !hasAnswerFor(ceResultText.getMyNo())) {
                final PairAnswer match = new PairAnswer();
                match.setLeftNo(ceResultText.getMyNo());
                match.setRightNo(ceResultText.getOtherNo());
                answers.add(match);
            }
        }
        return answers;
    }

    /**
     * Linear search of the saved links by left item number.
     */
    private boolean hasAnswerFor(int leftNo) {
        for (int j = 0; j < answers.size(); j++) {
            if (answers.get(j).getLeftNo() == leftNo)
                return true;
        }
        return false;
    }

    public void buildItems() {
        // Must run once, after the setters; each call adds another set of views to the columns.
        for (int a = 0; a < xmlItems.size(); a++) {
            final Element element = xmlItems.get(a);
            if (element.getNodeType() == Element.ELEMENT_NODE) {
                if (element.getNodeName().equals("detail")) {
                    final String content = element.getTextContent();
                }
                if (element.getNodeName().equals("items")) {
                    List<Element> innerItems = XmlUtils.getChildElements(element, "key");
                    // With no prior items, one left and one right item are made per key, with
                    // index equal to the key's position, and both lists are shuffled after each
                    // addition. Otherwise the given lists keep their order and only rightAnswer is
                    // rebuilt.
                    if (leftItems.size() == 0) {
                        for (int i = 0; i < innerItems.size(); i++) {
                            PairItem leftItem = new PairItem();
                            leftItem.text = innerItems.get(i).getAttribute("left");
                            leftItem.index = i;
                            PairItem rightItem = new PairItem();
                            rightItem.text = innerItems.get(i).getAttribute("right");
                            rightItem.index = i;

                            // Example: keys (A,1) and (B,2) give "[A  1],[B  2]," before the
                            // trailing comma is cut.
                            rightAnswer += "[" + leftItem.text + "  ";
                            rightAnswer += rightItem.text + "],";
                            leftItems.add(leftItem);
                            rightItems.add(rightItem);
                            Collections.shuffle(leftItems);
                            Collections.shuffle(rightItems);
                        }
                    } else {
                        for (int i = 0; i < innerItems.size(); i++) {
                            String leftText = innerItems.get(i).getAttribute("left");
                            String rightText = innerItems.get(i).getAttribute("right");
                            rightAnswer += "[" + leftText + "  ";
                            rightAnswer += rightText + "],";
                        }
                    }
                }
            }
        }

        // Cuts the trailing comma; an empty string from a question with no keys is left as it is.
        if (rightAnswer.length() > 1)
            rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);

        // Row i gets one left and one right view, so rightItems must be at least as long as
        // leftItems.
        for (int i = 0; i < leftItems.size(); i++) {
            final CK2TextPairTextView leftView = new CK2TextPairTextView(context);
            leftView.setText(leftItems.get(i).text);
            leftView.setGravity(Gravity.CENTER);
            leftView.setMyNo(leftItems.get(i).index);
            leftContainer.addView(leftView);
            leftView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a left view at x = 20 that is 200 wide, with dp10 = 10, gives
                    // startX = 230; at y = 100 and 60 tall it gives startY = 130. This matches the
                    // start point drawConnections uses.
                    int x = (int) ((int) leftView.getX() + getResources().getDimension(R.dimen.dp10));
                    int y = (int) leftView.getY();
                    startX = x + leftView.getWidth();
                    startY = y + leftView.getHeight()/2;
                    // Linked left views are no longer clickable, so only free ones can be
                    // selected. Picking another free view replaces the selection and clears the
                    // old view's style.
                    if (leftView.isClickable()) {
                        leftView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_rect_bj));
                        if (selectedView != null && selectedView != leftView) {
                            selectedView.setStyle(AnswerState.NONE);
                        }
                        if (selectedView != null && leftView == selectedView) {
                        }
                        selectedView = leftView;
                        pathToSave.moveTo(startX, startY);
                    }
                }
            });

            // addView has already given the view LinearLayout params, so the cast holds.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) leftView.getLayoutParams();
            lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp1.gravity = Gravity.CENTER_VERTICAL;
            leftView.setStyle(AnswerState.NONE);

            // Restores a saved link for this left item: it sets the partner, shows it as linked
            // and locks the view.
            for (int j = 0; j < answers.size(); j++) {
                if (leftView.getMyNo() == answers.get(j).getLeftNo()) {
                    leftView.setMyNo(answers.get(j).getLeftNo());
                    leftView.setOtherNo(answers.get(j).getRightNo());
                    leftView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_rect_bj));
                    leftView.setClickable(false);
                }
            }
            // After completion or timeout, restored links are coloured right away.
            if (testStatus != AnswerState.NONE && leftView.getOtherNo() >= 0) {
                if (leftView.getOtherNo() == leftView.getMyNo())
                    leftView.setStyle(AnswerState.RIGHT);
                else
                    leftView.setStyle(AnswerState.WRONG);
            }

            final CK2TextPairTextView rightView = new CK2TextPairTextView(context);
            rightView.setText(rightItems.get(i).text);
            rightView.setGravity(Gravity.CENTER);
            rightView.setPadding(getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
            rightView.setMyNo(rightItems.get(i).index);
            rightContainer.addView(rightView);
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int y = (int) rightView.getY();
                    // The end point is taken from the stem's right edge. Example: stem width 1000,
                    // view width 200 and dp10 = 10 give endX = 790.
                    int x = (int) (CK2TextPairStem.this.getWidth() - rightView.getWidth() - getResources().getDimension(R.dimen.dp10));
                    int endY = y + rightView.getHeight()/2;
                    int endX = x;
                    if (rightView.isClickable()) {
                        // Acts only while a left view is waiting. It writes each side's number
                        // into the other and locks both, so a link can only be undone by reset.
                        if (selectedView != null) {
                            rightView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_rect_bj));
                            pathToSave.moveTo(startX, startY);
                            pathToSave.lineTo(endX, endY);
                            rightView.setOtherNo(selectedView.getMyNo());
                            selectedView.setOtherNo(rightView.getMyNo());
                            selectedView.setClickable(false);
                            selectedView = null;
                            drawingLine = false;
                            rightView.setClickable(false);
                        }
                    }
                    invalidate();
                }
            });
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rightView.getLayoutParams();
            rightView.setStyle(AnswerState.NONE);
            lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp2.gravity = Gravity.CENTER_VERTICAL;

            // Restores a saved link for this right item by its right number.
            for (int j = 0; j < answers.size(); j++) {
                if (rightView.getMyNo() == answers.get(j).getRightNo()) {
                    rightView.setMyNo(answers.get(j).getRightNo());
                    rightView.setOtherNo(answers.get(j).getLeftNo());
                    rightView.setClickable(false);
                    rightView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_rect_bj));
                }
            }
            if (testStatus != AnswerState.NONE && rightView.getOtherNo() >= 0) {
                if (rightView.getOtherNo() == rightView.getMyNo())
                    rightView.setStyle(AnswerState.RIGHT);
                else
                    rightView.setStyle(AnswerState.WRONG);
            }
        }
        // Views have no size or position yet, so this path is rebuilt in onLayout once layout has
        // run.
        drawConnections();
        // Re-marks both columns after restoring, so unlinked views also show WRONG.
        if (testStatus != AnswerState.NONE)
            markAnswers();
    }

    private void drawConnections() {
        pathToSave.reset();
        // For each linked left view, adds one segment from just right of it to just left of its
        // partner, at both views' vertical midpoints.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            final CK2TextPairTextView leftView = (CK2TextPairTextView) leftContainer.getChildAt(i);
            for (int j = 0; j < rightContainer.getChildCount(); j++) {
                CK2TextPairTextView rightView = (CK2TextPairTextView) rightContainer.getChildAt(j);
                if (rightView.getMyNo() == leftView.getOtherNo()) {
                    pathToSave.moveTo(leftView.getX() + leftView.getWidth() + getResources().getDimension(R.dimen.dp10), leftView.getY() + leftView.getHeight()/2);
                    pathToSave.lineTo(getWidth() - rightView.getWidth() - getResources().getDimension(R.dimen.dp10), rightView.getY() + rightView.getHeight()/2);
                }
            }
        }
    }

    public void equalizePadding() {
        // Sets each left and right view in a row back to the resource padding after every measure.
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            final CK2TextPairTextView leftView = (CK2TextPairTextView) leftContainer.getChildAt(i);
            final CK2TextPairTextView rightView = (CK2TextPairTextView) rightContainer.getChildAt(i);
            leftView.setPadding(getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
            rightView.setPadding(getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
        }
    }
}
