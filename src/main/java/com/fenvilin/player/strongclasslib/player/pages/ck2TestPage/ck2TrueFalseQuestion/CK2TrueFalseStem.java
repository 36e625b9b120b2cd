/*
 * Builds the body of a true/false question from XML elements: an optional audio clip, an optional
 * sized image, a title, and an items block whose key children each become a CK2TrueFalseItem.
 * While loading it fills correctAnswers, one entry per item in child order, and a comma-separated
 * T/F string. Grading, marking and answer capture all walk the item children by index against that
 * list. Callers set the elements, saved answers and style first, then call loadItems once. A
 * confirmed single tap on the stem posts an EmptyModel on the default EventBus.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TrueFalseQuestion;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.AudioView;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CK2TrueFalseStem extends LinearLayout {
    private List<Element> elements = new ArrayList<>();
    private AnswerState style = AnswerState.NONE;
    private String rightAnswer = "";
    private String answer = "";
    private LinearLayout itemContainer;
    private String audioUrl = "";
    private AudioView audioView;
    private String title;
    private TextView titleView;
    /**
     * Indexed in step with itemContainer's children: 1 for a right value of 1 and 2 otherwise,
     * matching the items' option status values.
     */
    private List<Integer> correctAnswers = new ArrayList<>();
    private AbsoluteLayoutExpand stemLayout;
    private ImageView stemImage;
    private int imageWidth;
    private int imageHeight;
    private List<Integer> answeredList = new ArrayList<>();
    private GestureDetectorCompat gestureDetector;

    public CK2TrueFalseStem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CK2TrueFalseStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2TrueFalseStem(Context context) {
        this(context, null);
    }

    public CK2TrueFalseStem setElements(List<Element> elements) {
        this.elements = elements;
        return this;
    }

    public String getAnswer() {
        return this.answer;
    }

    public List<Integer> getAnswerList() {
        // Builds a fresh list from each item's current status, for example [1,3,2], and replaces
        // the stored reference instead of editing the list given to setAnsweredList.
        this.answeredList = new ArrayList<>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CK2TrueFalseItem child = (CK2TrueFalseItem) itemContainer.getChildAt(i);
            int status = child.getAnswerStatus();
            this.answeredList.add(status);
        }
        return this.answeredList;
    }

    public void stop() {
        stopAudio();
    }

    public void stopAudio() {
        if (audioView != null) {
            audioView.release();
        }
    }

    public CK2TrueFalseStem setAnsweredList(List<Integer> anwser) {
        // Keeps the caller's list by reference; when it is non-empty, loadItems reads entry k for
        // the k-th key.
        this.answeredList = anwser;
        return this;
    }

    public String getmRightAnswer() {
        return rightAnswer;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_true_false_stem, this, true);
        itemContainer = (LinearLayout) view.findViewById(R.id.ll_stem);
        stemLayout = (AbsoluteLayoutExpand) view.findViewById(R.id.absolute_stem_layout);
        audioView = (AudioView) view.findViewById(R.id.audio_view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        stemImage = (ImageView) view.findViewById(R.id.stem_image);
        gestureDetector = new GestureDetectorCompat(getContext(), new SingleTapListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so every event still goes through normal
        // dispatch and the items keep receiving taps.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public CK2TrueFalseStem setStyle(AnswerState style) {
        this.style = style;
        return this;
    }

    public void setResultView() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CK2TrueFalseItem child = (CK2TrueFalseItem) itemContainer.getChildAt(i);
            int status = child.getAnswerStatus();
            // An unanswered item (status 3) never equals a correct value of 1 or 2, so it is
            // marked WRONG.
            if (status == correctAnswers.get(i)) {
                child.setStyle(AnswerState.RIGHT);
            } else {
                child.setStyle(AnswerState.WRONG);
            }
        }
    }

    public void loadItems() {
        for (int i = 0; i < this.elements.size(); i++) {
            Element ele = this.elements.get(i);
            // Other node types are skipped.
            if (ele.getNodeType() == Element.ELEMENT_NODE) {
                if (ele.getNodeName().equals("audio")) {
                    this.audioUrl = ele.getTextContent();
                    // Null or empty text leaves the audio view at its layout visibility.
                    if (this.audioUrl != null && !this.audioUrl.equals("")) {
                        this.audioView.setVisibility(VISIBLE);
                        this.audioView.setUrl(this.audioUrl);
                    }
                }
                if(ele.getNodeName().equals("image")){
                    // The image is loaded only when both w and h are present; Integer.parseInt
                    // throws on non-numeric values.
                    if(ele.hasAttribute("w")&&ele.hasAttribute("h")){
                    String imgUrl = ele.getTextContent();
                    // In local mode a non-empty path is resolved against the player's save
                    // directory before loading.
                    if(AppConfig.isLocal){

                        if (imgUrl != null &&!imgUrl.equals("")) {
                            imgUrl = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), imgUrl).getPath();
                        }
                    }
                    imageWidth = Integer.parseInt(ele.getAttribute("w"));
                    imageHeight = Integer.parseInt(ele.getAttribute("h"));
                        ViewGroup.LayoutParams layoutParams = stemImage.getLayoutParams();
                        // The raw sizes are kept in fields and scaled again by updateSizes on each
                        // layout change.
                        layoutParams.width = ScreenScaleUtils.scaleWidth(imageWidth);
                        layoutParams.height = ScreenScaleUtils.scaleHeight(imageHeight);
                        stemImage.setLayoutParams(layoutParams);
                        GlideUtils.loadImageResized(getContext(), imgUrl, R.drawable.defualt_pic, R.drawable.defualt_pic, stemImage);
                    }
                }

                if (ele.getNodeName().equals("title")) {
                    title = ele.getTextContent();
                }
                if (ele.getNodeName().equals("items")) {
                    List<Element> items = XmlUtils.getChildElements(ele, "key");
                    int size = items.size();
                    for (int k = 0; k < size; k++) {
                        String question = items.get(k).getTextContent();
                        // getAttribute returns an empty string when right is missing, which makes
                        // parseInt throw.
                        String right = items.get(k).getAttribute("right");
                        int rightValue = Integer.parseInt(right);
                        CK2TrueFalseItem item = new CK2TrueFalseItem(this.getContext());
                        item.setTrueFalseNo(k + 1);
                        if (answeredList.size() > 0) {
                            item.setAnsweredQuestion(answeredList.get(k));
                        }
                        itemContainer.addView(item, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        item.setQuestionText(question);
                        // Any value other than 1 counts as false; for example, right values 1, 0,
                        // 1 build "T,F,T," and the loop's trim turns it into "T,F,T".
                        if (rightValue == 1) {
                            correctAnswers.add(1);
                            rightAnswer += "T,";
                        } else {
                            rightAnswer += "F,";
                            correctAnswers.add(2);
                        }
                    }
                }

            }
        }

        // Any style other than NONE shows the result icons as soon as the items exist.
        if (style != AnswerState.NONE) {
            setResultView();
        }

        // Drops the trailing comma; an empty string, when no keys were read, is left alone.
        if (rightAnswer.length() > 0) {
            rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
        }
        // The casts follow the inflated item layout: they disable the first two children of the
        // third child of its first child, so changing that layout's nesting breaks these lines.
        if (!stemLayout.isChildrenEnable()) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                CK2TrueFalseItem child = (CK2TrueFalseItem) itemContainer.getChildAt(i);
                ((LinearLayout) ((ViewGroup) ((ViewGroup) child.getChildAt(0)).getChildAt(0)).getChildAt(2))
                        .getChildAt(0).setEnabled(false);
                ((LinearLayout) ((ViewGroup) ((ViewGroup) child.getChildAt(0)).getChildAt(0)).getChildAt(2))
                        .getChildAt(1).setEnabled(false);
            }
        }
    }

    public void resetAnswers() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ((CK2TrueFalseItem) itemContainer.getChildAt(i)).reset();
            answeredList.add(3);
        }
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    public void releaseAudio() {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    /**
     * Starts at 1 and drops to 2 on any mismatch, but an unanswered item sets 3 and stops the
     * scan. For example, statuses [1,2,3] against [1,1,2] give 3, and [1,2,2] give 2; an empty
     * correctAnswers gives 1.
     */
    public int getResult() {
        int result = 1;
        for (int i = 0; i < this.correctAnswers.size(); i++) {
            CK2TrueFalseItem childView = (CK2TrueFalseItem) itemContainer.getChildAt(i);
            int status = childView.getAnswerStatus();
            if (status != this.correctAnswers.get(i)) {
                result = 2;
            }
            if (status == 3) {
                result = 3;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            updateSizes();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title is applied on the measure pass, once loadItems has read it and a scale exists;
        // an empty title hides the view.
        if (this.title == null) {
            return;
        }
        if (this.titleView == null || ScreenScaleUtils.scale == 0) {
            return;
        }
        if (!this.title.equals("")) {
            titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(this.title)));
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }

    }

    public void setInteractive(boolean flag) {
        stemLayout.setChildrenEnable(flag);
        // Passing true only updates the layout flag; items disabled earlier stay disabled.
        if (!flag) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                CK2TrueFalseItem child = (CK2TrueFalseItem) itemContainer.getChildAt(i);
                ((LinearLayout) ((ViewGroup) ((ViewGroup) child.getChildAt(0)).getChildAt(0)).getChildAt(2))
                        .getChildAt(0).setEnabled(false);
                ((LinearLayout) ((ViewGroup) ((ViewGroup) child.getChildAt(0)).getChildAt(0)).getChildAt(2))
                        .getChildAt(1).setEnabled(false);
            }
        }
    }

    public void updateSizes() {
        // Reapplies the title size and the scaled image size; with no image element the stored
        // width and height are 0.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.player_test_page_size_sp16));
        ViewGroup.LayoutParams lp = this.stemImage.getLayoutParams();
        lp.width = ScreenScaleUtils.scaleWidth(imageWidth);
        lp.height = ScreenScaleUtils.scaleHeight(imageHeight);
        stemImage.setLayoutParams(lp);
    }
}
