/*
 * Builds and grades the body of a multi-select question from XML elements. parseStem loads the
 * elements into the height-wrap layout, reads audio, title, image and, only when no options were
 * supplied, the items keys, then adds one item view per option in list order, so option i and
 * child i of optionContainer stay paired for resetOptions, getRandStem and getResult. The page
 * sets elements, options, result status and answer text through the chained setters before calling
 * parseStem. Title text is applied during measurement, and the image size and element offset
 * during layout.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2MultiSelectQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutHeightWrapExpand;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.AudioView;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.CK2TestStem;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.SelectOption;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CK2MutiSelectQuestionStem extends CK2TestStem {
    private View rootView;
    private RelativeLayout layoutContainer;
    private LinearLayout optionContainer;
    private AbsoluteLayoutExpand absoluteLayout;
    private AudioView audioView;
    private ImageView stemImage;
    private TextView titleView;
    private int imageWidth;
    private int imageHeight;
    private ArrayList<Element> stemElements = new ArrayList<Element>();

    private AbsoluteLayoutHeightWrapExpand heightWrapLayout;

    /*
     * 当前页面看所有题目选项的集合
     */
    private List<SelectOption> options = null;
    /*
     * item完成后，当前stem的完成状态
     */
    private AnswerState result = AnswerState.NONE;
    /*
     * 判断当前question是否回答正确。1表示正确，2表示错误，3表示未回答。 默认设置为3
     */
    private int status = 3;
    /**
     * Comma-separated letters of the correct options, e.g. right keys at positions 1 and 3 give
     * the letters for 1 and 3 joined by ", ".
     */
    private String rightAnswer = "";
    private String extraText = "";
    private String audioUrl = "";
    private String hint = "";
    private String titleText = "";
    private Context context;

    public CK2MutiSelectQuestionStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public CK2MutiSelectQuestionStem(Context context) {
        this(context, null);
    }

    public CK2MutiSelectQuestionStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Kept by reference; parseStem reads these in order.
     */
    public CK2MutiSelectQuestionStem setElements(ArrayList<Element> elements) {
        stemElements = elements;
        return this;
    }

    /**
     * The list passed in is kept as is, not copied, so parseStem adds parsed options to the page's
     * own list.
     */
    public CK2MutiSelectQuestionStem setOptions(List<SelectOption> options) {
        this.options = new ArrayList<SelectOption>();
        this.options = options;
        return this;
    }

    public CK2MutiSelectQuestionStem setResultStatus(AnswerState result) {
        this.result = result;
        return this;
    }

    /**
     * 设置stem是否可点击，false=不可点击，true=可以点击
     */
    public void setOptionsEnabled(boolean enabled) {
        // Disabling also turns off the first child of each item's first child; passing true
        // re-enables only the absolute layout.
        absoluteLayout.setChildrenEnable(enabled);
        if(!enabled){
            for(int i=0;i<optionContainer.getChildCount();i++){
                CK2MultiSelectQuestionItem item = (CK2MultiSelectQuestionItem)optionContainer.getChildAt(i);
                LinearLayout itemRoot = (LinearLayout) item.getChildAt(0);
                View child = itemRoot.getChildAt(0);
                child.setEnabled(false);
            }
        }

    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ck2_select_multi_question_stem_view, this, true);
        optionContainer = (LinearLayout) rootView.findViewById(R.id.ll_stem_ck2_select_multi_question_stem_view);
        absoluteLayout = (AbsoluteLayoutExpand) rootView.findViewById(R.id.absoluteLayout_select_multi_question_stem_view);
        heightWrapLayout = (AbsoluteLayoutHeightWrapExpand) rootView.findViewById(R.id.con_player_element_ck2_select_multi_question_stem_view);
        layoutContainer = (RelativeLayout) rootView.findViewById(R.id.llLayout_ck2_select_multi_question_stem_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title_ck2_select_multi_question_stem_view);
        audioView = (AudioView) rootView.findViewById(R.id.audio_view_ck2_select_multi_question_stem_view);
        stemImage = (ImageView) rootView.findViewById(R.id.stem_image);
        GestureTapListener gestureTapListener = new GestureTapListener();
        setTapListener(gestureTapListener);
    }

    /**
     * A confirmed single tap posts an EmptyModel on the default EventBus and consumes the event.
     */
    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    /*
     * 重置所有的选项的对应的SelectOption实例中的selected值为false，之后再给界面上所有的选项状态设置为可以选择的状态。
     * setChoosed(false);是遍历当前页面中所有的题目选项，然后都设置为可以选择的灰色背景样式
     */
    public void resetOptions() {
        // Walks the child views but reads options by the same index, so options must hold at least
        // as many entries as there are items. Each option is cleared, and its item is restyled
        // with setStyle(false) and set unchosen, which also resets its status to 3.
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            SelectOption option = options.get(i);
            option.selected = false;
            options.set(i, option);
            CK2MultiSelectQuestionItem stemOption = (CK2MultiSelectQuestionItem) optionContainer.getChildAt(i);
            stemOption.setStyle(false);
            stemOption.setChoosed(false);
        }
    }

    /*
     * 把界面上每个选项的选中状态写回对应的SelectOption，并返回所有选项
     */
    public List<SelectOption> getRandStem() {
        // Copies the chosen flag of item j into option j in both directions, so the returned list
        // mirrors the screen; the page keeps it for re-rendering.
        for (int j = 0; j < optionContainer.getChildCount(); j++) {
            if (((CK2MultiSelectQuestionItem) optionContainer.getChildAt(j)).isChoosed()) {
                SelectOption option = options.get(j);
                option.selected = true;
                options.set(j, option);
            } else {
                SelectOption option = options.get(j);
                option.selected = false;
                options.set(j, option);
            }

        }
        return options;
    }


    /**
     * 停止音频控件
     */
    @Override
    public void stopAll() {
        super.stopAll();
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    /**
     * 获取item的选择是否正确
     *
     * @return 全部选对返回RIGHT，否则返回WRONG
     */
    public AnswerState getResult() {
        // Starts as RIGHT and turns WRONG on any mismatch, so it returns only RIGHT or WRONG, and
        // RIGHT when there are no items. For example, with the first and third options correct and
        // only the first chosen, the third has rightInteger 1 and status 3, giving WRONG.
        AnswerState status = AnswerState.RIGHT;
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            CK2MultiSelectQuestionItem item = (CK2MultiSelectQuestionItem) optionContainer.getChildAt(i);
            /*
             * 需要选择但是未选择（rightInteger=1，getItemStatus()=3），
             * 或者不需要选择但是选择了，结果都是错误
             */
            if (item.getRightInteger() == 1) {
                if (item.getItemStatus() == 3) {
                    status = AnswerState.WRONG;
                }
            } else if (item.getItemStatus() != 3) {
                status = AnswerState.WRONG;
            }
        }
        return status;
    }

    @Override
    public void startAll() {
        stopAudio();// 关闭音频的播放
        super.startAll();
    }

    /**
     * 关闭音频播放
     */
    public void stopAudio() {
        // Stops the audio only if it is playing; called on completion, on timer end and from
        // startAll.
        if (audioView != null) {
            audioView.stopIfPlaying();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title is set on every measure once the scale is known; an empty title clears and
        // hides the view, a null title is skipped.
        if (titleText != null && titleView != null && ScreenScaleUtils.scale != 0) {
            if(!titleText.equals("")) {
                titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.toSpannable(titleText)));
            }else{
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
        }
    }

    private void updateImageLayout() {
        ViewGroup.LayoutParams imageParams = stemImage.getLayoutParams();
        imageParams.width = (int) (ScreenScaleUtils.scaleWidth(imageWidth));
        imageParams.height = (int) (ScreenScaleUtils.scaleHeight(imageHeight));
        stemImage.setLayoutParams(imageParams);
    }

    @Override
    protected int getMinHeight() {
        return 135;
    }

    /*
     * 把传入的xml元素解析出来,并传给对应的字段
     */
    public void parseStem() {
        // Elements are handed to the inherited loadElements with the height-wrap layout as target
        // before this loop reads them.
        loadElements(stemElements, heightWrapLayout);
        for (int i = 0; i < stemElements.size(); i++) {
            Element element = stemElements.get(i);
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                if (element.getNodeName().equals("audio")) {
                    audioUrl = element.getTextContent();
                    // The audio view is shown only for a non-empty URL; otherwise it keeps its
                    // layout visibility.
                    if (audioUrl != null && !audioUrl.equals("")) {
                        audioView.setVisibility(View.VISIBLE);
                        audioView.setUrl(audioUrl);
                    }
                }
                if (element.getNodeName().equals("title")) {
                    // Stored only; onMeasure turns it into spans.
                    titleText = element.getTextContent();
                }
                if (element.getNodeName().equals("image")) {
                    // Images without both w and h attributes are skipped; non-numeric sizes make
                    // parseInt throw.
                    if (element.hasAttribute("w") && element.hasAttribute("h")) {
                        String path = element.getTextContent();
                        // In local mode the path is resolved against the player view's save path.
                        if (AppConfig.isLocal && path != null && !path.equals("")) {
                            path = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), path).getPath();
                        }

                        // Raw sizes are kept so updateImageLayout can rescale them in onLayout.
                        imageWidth = Integer.parseInt(element.getAttribute("w"));
                        imageHeight = Integer.parseInt(element.getAttribute("h"));
                        ViewGroup.LayoutParams imageParams = stemImage.getLayoutParams();
                        imageParams.width = (int) (ScreenScaleUtils.scaleWidth(imageWidth));
                        imageParams.height = (int) (ScreenScaleUtils.scaleHeight(imageHeight));
                        stemImage.setLayoutParams(imageParams);
                        GlideUtils.loadImageResized(getContext(), path, R.drawable.defualt_pic,
                                R.drawable.defualt_pic, stemImage);
                    }
                }
                // Options are parsed only on first render; a non-empty list from the page means
                // the saved options and their order win, and rightAnswer keeps the value set by
                // the page.
                if (options.size() <= 0) {
                    if (element.getNodeName().equals("items")) {
                        List<Element> keys = XmlUtils.getChildElements(element, "key");
                        for (int j = 0; j < keys.size(); j++) {
                            SelectOption option = new SelectOption();
                            // Each key's right attribute must parse as an integer; 1 marks a
                            // correct option and appends its 1-based letter followed by ", ".
                            if (Integer.parseInt(keys.get(j).getAttribute("right")) == 1) {
                                rightAnswer += TimeUtils.indexToLetter(j + 1) + ", ";
                                option.rightValue = 1;
                            } else {
                                option.rightValue = -1;
                            }
                            option.text = keys.get(j).getTextContent();
                            options.add(option);
                        }
                    }
                    if (rightAnswer.length() > 1) {
                        // Cuts the trailing ", ", so with letters X and Y the text "X, Y, "
                        // becomes "X, Y".
                        rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 2);
                    }
                }

            }
        }
        // 构造item到布局中
        for (int i = 0; i < options.size(); i++) {
            // Items are built with rightInteger set before setChoosed, so the restored status
            // comes out as 1, 2 or 3; the tag keeps the SelectOption.
            CK2MultiSelectQuestionItem item = new CK2MultiSelectQuestionItem(context);
            item.setTextContent(options.get(i).text);
            item.setTag(options.get(i));
            item.setTextNo(i + 1);
            item.setRightInteger(options.get(i).rightValue);
            item.setChoosed(options.get(i).selected);
            item.setClickListener(new ItemClickListener() {
                @Override
                public void onClick() {
                    // 点击选项时不做额外处理
                }
            });
            optionContainer.addView(item);
        }
        // Applies each saved selection a second time, again by matching index.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).selected) {
                ((CK2MultiSelectQuestionItem) optionContainer.getChildAt(i)).setChoosed(true);
            } else {
                ((CK2MultiSelectQuestionItem) optionContainer.getChildAt(i)).setChoosed(false);
            }
        }
        // For an already graded question, the result becomes RIGHT or WRONG from the correctness
        // of the last chosen item in order; with nothing chosen it stays as passed in.
        if (result != AnswerState.NONE) {
            for (int i = 0; i < optionContainer.getChildCount(); i++) {
                CK2MultiSelectQuestionItem view = (CK2MultiSelectQuestionItem) optionContainer.getChildAt(i);
                if (view.isChoosed()) {
                    if (view.getRightInteger() == 1) {
                        setResultStatus(AnswerState.RIGHT);
                    } else {
                        setResultStatus(AnswerState.WRONG);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On a size change, the element area is moved down by the scaled startOffset and the image
        // is resized from its stored XML size.
        if (changed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heightWrapLayout.getLayoutParams();
            params.topMargin = (int) (ScreenScaleUtils.scaleHeight((float) startOffset));
            heightWrapLayout.setLayoutParams(params);
            updateImageLayout();
        }
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    /**
     * Used by the page before parseStem, so a restored answer is not parsed again.
     */
    public CK2MutiSelectQuestionStem setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
        return this;
    }

}
