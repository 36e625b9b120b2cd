/*
 * Shows a matching question as two columns, with text items on the left and images on the right,
 * and lets the learner join them by tapping a text item and then an image. populateItems parses
 * the XML elements into shuffled PairItem lists unless lists were already supplied. It then builds
 * one text view and one image view per row and restores earlier answers and marking. Both item
 * types keep myNo, their source index, and otherNo, which is the partner's myNo or -1; every
 * result method compares these two values. All joining lines live in one shared Path, which
 * onLayout rebuilds from current child positions and dispatchDraw paints over the children.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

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
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class CK2ImagePairStem extends LinearLayout {

    /**
     * Column containers inflated in initViews; every other method reads them, so they exist only
     * once initViews has run.
     */
    protected LinearLayout leftLayout, rightLayout;

    private Context context;
    /**
     * Question XML children; populateItems reads only the audio and items nodes, and only when
     * leftList is empty.
     */
    private ArrayList<Element> xmlElements = new ArrayList<Element>();
    /**
     * Saved pairings used to restore a previous attempt in populateItems; setAnswers stores the
     * caller's list itself, so resetState's clear() empties that same list.
     */
    private ArrayList<PairAnswer> answers = new ArrayList<PairAnswer>();
    /**
     * Any value other than NONE makes populateItems colour paired items right or wrong instead of
     * only showing them as chosen.
     */
    private AnswerState style = AnswerState.NONE;
    private boolean hasPendingSelection = false;
    /**
     * Left item tapped last and not yet joined to an image; while it is null an image tap adds no
     * new pairing.
     */
    private CK2ImagePairTextViewItem selectedItem = null;
    private List<PairItem> leftList = new ArrayList<PairItem>();
    private List<PairItem> rightList = new ArrayList<PairItem>();
    /**
     * Built by appending in populateItems and not reset there.
     */
    private String rightAnswer = "";
    /**
     * Right-edge midpoint of the last tapped text item, in this view's coordinates; the next
     * successful image tap draws its line from here.
     */
    private int lineStartX, lineStartY;
    /**
     * Holds every joining line; it is reset and rebuilt whole rather than edited per pair.
     */
    private Path linePath = new Path();
    private Paint linePaint = new Paint();
    private String audioUrl = "";//音频

    public CK2ImagePairStem setXmlElements(ArrayList<Element> xmlElements) {
        this.xmlElements = xmlElements;
        return this;
    }
    public CK2ImagePairStem setLeftList(List<PairItem> leftList){
        this.leftList = leftList;
        return this;
    }
    public CK2ImagePairStem setRightList(List<PairItem> rightList){
        this.rightList = rightList;
        return this;
    }

    public  List<PairItem> getContentLeftList(){
        return  leftList;
    }

    public  List<PairItem> getContentRightList(){
        return  rightList;
    }

    public CK2ImagePairStem setStyle(AnswerState style) {
        this.style = style;
        return this;
    }


    /**
     * Only this constructor stores the context and runs initViews, and populateItems and onLayout
     * depend on both.
     */
    public CK2ImagePairStem(Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    public CK2ImagePairStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2ImagePairStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a black anti-aliased stroke for the joining lines, with its width taken from the dp2
     * dimension, then inflates the two-column layout and adds it filling the stem.
     */
    private void initViews() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.dp2));
        linePaint.setStyle(Paint.Style.STROKE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_image_pair_stem_view, null);
        leftLayout = (LinearLayout) view.findViewById(R.id.ll_left);
        rightLayout = (LinearLayout) view.findViewById(R.id.ll_right);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            // Spreads the children evenly over the height: with b - t = 600 and four items of
            // height 100, each top margin is (600 - 400) / 5 = 40. The right column is indexed
            // with the same i, so it must hold at least as many children as the left.
            int margin = (b - t - leftLayout.getChildAt(i).getMeasuredHeight() * leftLayout.getChildCount()) / (leftLayout.getChildCount() + 1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftLayout.getChildAt(i).getLayoutParams();
            params.topMargin = margin;
            int marginRight = (b - t - rightLayout.getChildAt(i).getMeasuredHeight() * rightLayout.getChildCount()) / (rightLayout.getChildCount() + 1);
            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) rightLayout.getChildAt(i).getLayoutParams();
            paramsRight.topMargin = marginRight;
        }

        // The margins are written before the superclass positions the children, and the lines are
        // rebuilt after it, so the lines start and end at the new positions.
        super.onLayout(changed, l, t, r, b);
        // Both calls reset linePath and refill it from the same pairings; rebuildLines runs
        // whatever the scale value is.
        if (ScreenScaleUtils.scale != 0f) updateLines();
        rebuildLines();
    }

    public String getmRightAnswer() {
        return rightAnswer;
    }


    /**
     * Undoes every pairing: clears the lines and the selection, sets each item's otherNo back to
     * -1 and its style to NONE, and makes the item tappable again.
     */
    public void resetState() {
        linePath.reset();
        selectedItem = null;
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            if (leftLayout.getChildAt(i) instanceof CK2ImagePairTextViewItem) {
                leftLayout.getChildAt(i).setClickable(true);
                ((CK2ImagePairTextViewItem) leftLayout.getChildAt(i)).setOtherNo(-1);
                ((CK2ImagePairTextViewItem) leftLayout.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            if (rightLayout.getChildAt(i) instanceof CK2ImagePairImageViewItem) {
                ((CK2ImagePairImageViewItem) rightLayout.getChildAt(i)).setClickable(true);
                ((CK2ImagePairImageViewItem) rightLayout.getChildAt(i)).setOtherNo(-1);
                ((CK2ImagePairImageViewItem) rightLayout.getChildAt(i)).setStyle(AnswerState.NONE);
            }
        }
        answers.clear();
        invalidate();
    }

    /**
     * Colours every item right when its partner is its own source index and wrong otherwise, so
     * unpaired items (otherNo -1) show as wrong. Every child of both columns is cast to the item
     * type.
     */
    public void markAnswers() {
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            CK2ImagePairTextViewItem item = ((CK2ImagePairTextViewItem) leftLayout.getChildAt(i));
            if (item.getMyNo() == item.getOtherNo()) {
                item.setStyle(AnswerState.RIGHT);
            } else {
                item.setStyle(AnswerState.WRONG);
            }
        }
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            CK2ImagePairImageViewItem item = ((CK2ImagePairImageViewItem) rightLayout.getChildAt(i));
            if (item.getMyNo() == item.getOtherNo()) {
                item.setStyle(AnswerState.RIGHT);
            } else {
                item.setStyle(AnswerState.WRONG);
            }
        }
    }

    /**
     * 判断此题正确状态
     *
     * @return 答题结果：1.全对; 2.有错; 3.未做
     */
    public int getResult() {
        // Any unpaired left item returns 3 at once, even if other rows are wrong; otherwise a
        // single mismatch gives 2. Example: pairs 0-0, 1-2, 2-1 give 2, while 0-0, 1-1 with item 2
        // unpaired give 3. Only the left column is checked, since each join sets otherNo on both
        // sides.
        int result = 1;
        boolean hasWrong = false;
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            if (((CK2ImagePairTextViewItem) leftLayout.getChildAt(i)).getOtherNo() == -1) {
                result = 3;
                return result;
            }
            if (((CK2ImagePairTextViewItem) leftLayout.getChildAt(i)).getOtherNo()
                    != ((CK2ImagePairTextViewItem) leftLayout.getChildAt(i)).getMyNo()) {
                hasWrong = true;
            }
        }
        if (hasWrong) {
            result = 2;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves taps to the items' click listeners; the stem itself does not
        // handle a touch.
        return false;
    }
    /**
     * Drops the pending left selection without restoring its colour.
     */
    public void clearSelection() {
        selectedItem = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the path after the children puts the lines on top of the items.
        super.dispatchDraw(canvas);
        canvas.drawPath(linePath, linePaint);
    }

    public CK2ImagePairStem setAnswers(ArrayList<PairAnswer> answers) {
        this.answers = answers;
        return this;
    }

    /**
     * Returns a new list with one entry per paired left item.
     */
    public ArrayList<PairAnswer> getAnswer() {
        ArrayList<PairAnswer> result = new ArrayList<PairAnswer>();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            CK2ImagePairTextViewItem item = ((CK2ImagePairTextViewItem) leftLayout.getChildAt(i));
            // Unpaired items are left out, so the list can be shorter than the row count; entries
            // follow on-screen row order.
            if (item.getOtherNo() != -1) {
                PairAnswer answer = new PairAnswer();
                answer.setMyNo(item.getMyNo());
                answer.setOtherNo(item.getOtherNo());
                result.add(answer);
            }
        }
        return result;
    }

    /**
     * Fills both columns and builds rightAnswer; each call adds another set of views and appends
     * to rightAnswer.
     */
    public void populateItems() {
        // Non-empty lists from setLeftList and setRightList are used as given, in their existing
        // order, and the XML is not read.
        if(leftList.size() == 0) {
            for (int j = 0; j < xmlElements.size(); j++) {
                if (xmlElements.get(j).getNodeName().equals("audio")) {
                    audioUrl = xmlElements.get(j).getTextContent();
                }
                if (xmlElements.get(j).getNodeName().equals("items")) {

                    // Each key child becomes one row: its text goes to a left item and its url to
                    // a right item, both tagged with the key's position i, so an equal index means
                    // the two belong together.
                    List<Element> elements = XmlUtils.getChildElements(xmlElements.get(j), "key");
                    for (int i = 0; i < elements.size(); i++) {
                        PairItem leftItem = new PairItem();
                        PairItem rightItem = new PairItem();
                        String text = XmlUtils.getChildText(elements.get(i), "text");
                        String url = XmlUtils.getChildText(elements.get(i), "url");
                        // In local mode the url is replaced by the path of the matching file under
                        // the player's save path; if the activity or player view is missing, the
                        // url is kept.
                        if (AppConfig.isLocal && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
                            url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
                        }
                        leftItem.text = text;
                        rightItem.text = url;
                        leftItem.index = i;
                        rightItem.index = i;
                        leftList.add(leftItem);
                        rightList.add(rightItem);
                        // Both lists end up in independent random orders; the index fields, not
                        // list positions, keep each pair linked.
                        Collections.shuffle(leftList);
                        Collections.shuffle(rightList);

                    }
                }
            }
        }
        //设置答案
        for (int m = 1; m <= leftList.size(); m++) {
            // For each left item in display order, finds the 1-based display position n of its
            // image and appends a bracketed entry built from the text, the picture string and
            // TimeUtils.indexToLetter(n). Example: left [cat(1), dog(0)] and right [index 0, index
            // 1] give an entry for cat with n = 2 and then one for dog with n = 1.
            for (int n = 1; n <= rightList.size(); n++) {
                if (leftList.get(m - 1).index == rightList.get(n - 1).index) {
                    rightAnswer += "[" + leftList.get(m - 1).text + " ";
                    rightAnswer += getResources().getString(R.string.picture) + TimeUtils.indexToLetter(n) + "], ";
                }
            }
        }
        // Drops the last character of the built string, which is the space after the final comma.
        if (rightAnswer.length() > 0) rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);

        // Builds row i from leftList[i] and rightList[i], so the two lists must have the same
        // length.
        for (int i = 0; i < leftList.size(); i++) {
            final CK2ImagePairTextViewItem textItem = new CK2ImagePairTextViewItem(context);
            // The label uses the display position i, while myNo keeps the source index used for
            // checking.
            textItem.setText(leftList.get(i).text, i);
            textItem.setPadding(getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
            textItem.setMyNo(leftList.get(i).index);
            leftLayout.addView(textItem);
            textItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start point is the right edge and vertical middle of this item in the stem's
                    // coordinates, read at tap time so it follows the current layout.
                    lineStartX = (int) (textItem.getX() + textItem.getWidth());
                    lineStartY = (int) (textItem.getY() + textItem.getHeight() / 2);
                    // Selecting a new item returns the previous one to the NONE style; tapping the
                    // same item again keeps it selected.
                    if (textItem.isClickable()) {
                        textItem.setPressedColor();
                        if (selectedItem != null && selectedItem != textItem)
                            selectedItem.setStyle(AnswerState.NONE);
                        selectedItem = textItem;
                    }
                }
            });
            LinearLayout.LayoutParams params = (LayoutParams) textItem.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            textItem.setStyle(AnswerState.NONE);
            // Restores a saved pairing for this item: otherNo comes from the entry, and the item
            // is locked in the chosen colour.
            for (int j = 0; j < answers.size(); j++) {
                if (textItem.getMyNo() == answers.get(j).getMyNo()) {
                    textItem.setMyNo(answers.get(j).getMyNo());
                    textItem.setOtherNo(answers.get(j).getOtherNo());
                    textItem.setPressedColor();
                    textItem.setClickable(false);
                }
            }
            // With a marking style set, a paired item is coloured by whether its partner is its
            // own source index.
            if (style != AnswerState.NONE && textItem.getOtherNo() >= 0) {
                if (textItem.getOtherNo() == textItem.getMyNo()) {
                    textItem.setStyle(AnswerState.RIGHT);
                } else {
                    textItem.setStyle(AnswerState.WRONG);
                }
            }
            final CK2ImagePairImageViewItem imageItem = new CK2ImagePairImageViewItem(context);
            imageItem.setImageUrl(rightList.get(i).text);
            // Receives the 1-based display position, the same n used for this image in
            // rightAnswer.
            imageItem.setRightNo(i+1);
            imageItem.setMyNo(rightList.get(i).index);
            rightLayout.addView(imageItem);
            imageItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // End x is measured back from the stem's right edge by the number view width,
                    // the image width and the dp60 gap; end y is the image's vertical middle.
                    int lineEndX = (int) (getWidth()
                            - imageItem.getNoViewWidth()
                            - imageItem.getImgViewWidth()
                            - getResources().getDimension(R.dimen.dp60)
                    );
                    int lineEndY = (int) (imageItem.getY() + imageItem.getHeight() / 2);
                    // textItem is the left item of this same row, not the selected one; if this
                    // image is already its partner, that line is added to the path again.
                    if (imageItem.getMyNo() == textItem.getOtherNo()) {
                        linePath.moveTo(textItem.getX() + textItem.getWidth(), textItem.getY() + textItem.getHeight() / 2);
                        linePath.lineTo(lineEndX, lineEndY);
                    }

                    // A join needs a pending selection and an unjoined image. The line is added,
                    // each side records the other's myNo, both are locked and the selection is
                    // cleared.
                    if (imageItem.isClickable() && selectedItem != null) {
                        // RIGHT here only marks the image as chosen; correctness is shown later by
                        // markAnswers or the style field.
                        imageItem.setStyle(AnswerState.RIGHT);
                        linePath.moveTo(lineStartX, lineStartY);
                        linePath.lineTo(lineEndX, lineEndY);
                        linePath.close();
                        imageItem.setOtherNo(selectedItem.getMyNo());
                        selectedItem.setOtherNo(imageItem.getMyNo());
                        selectedItem.setClickable(false);
                        selectedItem = null;
                        hasPendingSelection = false;
                        imageItem.setClickable(false);
                        invalidate();
                    }
                }
            });
            LinearLayout.LayoutParams paramsRight = (LayoutParams) imageItem.getLayoutParams();
            imageItem.setStyle(AnswerState.NONE);
            paramsRight.gravity = Gravity.CENTER_VERTICAL;
            paramsRight.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Restores this image's side of a saved pairing, matched on the entry's otherNo.
            for (int j = 0; j < answers.size(); j++) {
                if (imageItem.getMyNo() == answers.get(j).getOtherNo()) {
                    imageItem.setMyNo(answers.get(j).getOtherNo());
                    imageItem.setOtherNo(answers.get(j).getMyNo());
                    imageItem.setClickable(false);
                    imageItem.setStyle(AnswerState.RIGHT);
                }
            }
            if (style != AnswerState.NONE && imageItem.getOtherNo() >= 0) {
                if (imageItem.getOtherNo() == imageItem.getMyNo()) {
                    imageItem.setStyle(AnswerState.RIGHT);
                } else {
                    imageItem.setStyle(AnswerState.WRONG);
                }
            }

        }
        // Draws lines for restored pairs from the positions known now; onLayout redraws them once
        // the children are placed.
        updateLines();
        if(style != AnswerState.NONE)
            markAnswers();
    }


    /**
     * Clears the path and adds one line per paired left item, from its right-edge midpoint to the
     * point left of its partner image, using the same end-x formula as the image tap.
     */
    private void updateLines() {
        linePath.reset();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            CK2ImagePairTextViewItem itemText = (CK2ImagePairTextViewItem) leftLayout.getChildAt(i);
            for (int j = 0; j < rightLayout.getChildCount(); j++) {
                CK2ImagePairImageViewItem itemImg = (CK2ImagePairImageViewItem) rightLayout.getChildAt(j);
                if (itemImg.getMyNo() == itemText.getOtherNo()) {
                    linePath.moveTo(itemText.getX() + itemText.getWidth(), itemText.getY() + itemText.getHeight() / 2);
                    linePath.lineTo(
                            (int) (getWidth()
                                    - itemImg.getNoViewWidth()
                                    - itemImg.getImgViewWidth()
                                    - getResources().getDimension(R.dimen.dp60)),
                            (int) (itemImg.getY() + itemImg.getHeight() / 2)
                    );
                }
            }
        }
    }

    /**
     * Same computation as updateLines; onLayout calls it after every layout pass.
     */
    private void rebuildLines() {
        linePath.reset();
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            CK2ImagePairTextViewItem itemText = (CK2ImagePairTextViewItem) leftLayout.getChildAt(i);
            for (int j = 0; j < rightLayout.getChildCount(); j++) {
                CK2ImagePairImageViewItem itemImg = (CK2ImagePairImageViewItem) rightLayout.getChildAt(j);
                if (itemImg.getMyNo() == itemText.getOtherNo()) {
                    linePath.moveTo(itemText.getX() + itemText.getWidth(), itemText.getY() + itemText.getHeight() / 2);
                    linePath.lineTo(
                            (int) (getWidth()
                                    - itemImg.getNoViewWidth()
                                    - itemImg.getImgViewWidth()
                                    - getResources().getDimension(R.dimen.dp60)),
                            (int) (itemImg.getY() + itemImg.getHeight() / 2)
                    );
                }
            }
        }
    }
}
