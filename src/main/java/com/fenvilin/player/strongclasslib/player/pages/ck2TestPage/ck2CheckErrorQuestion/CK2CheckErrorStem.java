/*
 * Builds and grades the stem of an error-correction question. populateFromXml reads the title,
 * audio, image and items nodes given to setNodes. For each key it adds one CK2CheckErrorItem to
 * answerContainer and records an expected "left|right" string and a numbered answer text. The
 * setters must run before populateFromXml, because it reads xmlNodes, answerList and answerMode.
 * The item views in answerContainer are the state the other methods share: getResult grades them
 * against expectedAnswers, getAnswerList reads their current texts back, and showAnswers and
 * clearItemFocus walk them. startAll empties expectedAnswers, so grading only sees keys added by a
 * populateFromXml call made after it.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CheckErrorQuestion;

import android.content.Context;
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
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.CK2TestStem;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CK2 改错题题干控件
 */
public class CK2CheckErrorStem extends CK2TestStem {

    /**
     * Inflates the layout at once, so the view fields are filled before any setter or
     * populateFromXml call.
     */
    public CK2CheckErrorStem(Context context) {
        super(context);
        initViews();
    }

    /**
     * 题目节点
     */
    private List<Element> xmlNodes = new ArrayList<Element>();

    /**
     * Stores the given list itself; populateFromXml reads it later.
     */
    public CK2CheckErrorStem setNodes(List<Element> nodes) {
        this.xmlNodes = nodes;
        return this;
    }

    /**
     * 答题状态
     */
    private AnswerState answerMode = AnswerState.NONE;

    /**
     * Read only at the end of populateFromXml, where any state other than NONE shows each item's
     * result as soon as the items are built.
     */
    public CK2CheckErrorStem setAnswerMode(AnswerState answerState) {
        this.answerMode = answerState;
        return this;
    }

    /**
     * Kept so onMeasure can render it again as scaled HTML; an empty title makes onMeasure hide
     * titleView.
     */
    private String title = "";
    private String audioUrl;
    private LinearLayout itemsLayout;
    private LinearLayout answerContainer;//答案和问题项的容器
    private ImageView stemImage;
    /**
     * Unscaled size taken from the w and h attributes; both stay 0 when no image node with both
     * attributes was read, and updateImageSize applies them again on every measure.
     */
    private int imageWidth;
    private int imageHeight;

    private AudioView audioView;//音频
    private TextView titleView;// 主题干
    /**
     * 从外部传入的答案顺序，根据这个顺序设置左右两边的答案
     */
    private List<CheckAnswer> answerList = new ArrayList<CheckAnswer>();

    /**
     * Holds the caller's list object; getAnswerList later clears and refills this same object.
     */
    public CK2CheckErrorStem setAnswerList(List<CheckAnswer> answers) {
        this.answerList = answers;
        return this;
    }

    /**
     * setChildrenEnabled passes its flag on to this container.
     */
    AbsoluteLayoutExpand layoutExpand;


    /**
     * Inflates with attachToRoot true, so the returned view is this stem itself; the casts below
     * assume those ids exist in the layout, and the TapListener is handed to the parent class.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ck2_check_error_stem_view, this, true);
        answerContainer = (LinearLayout) view.findViewById(R.id.ll_stem);
        itemsLayout = (LinearLayout) view.findViewById(R.id.llLayout);

        layoutExpand = (AbsoluteLayoutExpand) view.findViewById(R.id.absolute_stem_layout);

        stemImage = (ImageView) view.findViewById(R.id.stem_image);

        titleView = (TextView) view.findViewById(R.id.stem_title);
        audioView = (AudioView) view.findViewById(R.id.audio_view);
        setTapListener(new TapListener());
    }

    /**
     * 禁用元素自身的接收触屏事件能力
     */
    public void setChildrenEnabled(boolean enabled) {
        layoutExpand.setChildrenEnable(enabled);
    }

    @Override
    public void stopAll() {
        // Runs the parent's stop first, then stops this stem's own audio if it is playing.
        super.stopAll();
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }


    /**
     * 计算答案对错
     *
     * @return 1 正确, 2 错误, 3 未完成
     */
    public int getResult() {
        //总状态
        int state = 1;
        // Works on a copy so each expected answer can be used up once: with expected a|b and c|d
        // and two items that both answer c|d, the first item matches and removes c|d, and the
        // second finds no match and is marked 2.
        List<String> remaining = new ArrayList<String>(expectedAnswers);
        int currentItemsIndex=0;
        // Items are checked in container order, which is the order of the keys in the XML.
        while (currentItemsIndex<answerContainer.getChildCount()) {
            //判断每个答案的对错性
            int curItemsState = 2;
            CK2CheckErrorItem item = (CK2CheckErrorItem) answerContainer.getChildAt(currentItemsIndex);
            String currentAnswer = item.getAnswerString();
            // The first incomplete item is marked 3 and ends the loop, so the items after it keep
            // their earlier status and the total is 3.
            if (!item.isComplete()){
               item.setAnswerStatus(3);
                state=3;
                break;
            }
            for (int i = 0; i < remaining.size(); i++) {
                if (currentAnswer.equals(remaining.get(i))) {
                    curItemsState = 1;
                    remaining.remove(i);
                    break;
                }
            }
            item.setAnswerStatus(curItemsState);
            //计算总状态
            state = Math.max(state, curItemsState);
            currentItemsIndex++;
        }
        return state;
    }

    /**
     * 题目解析完之后,按需增加一些子元素到容器中,并且根据题目的答题模式显示正确答案或显示上次回答
     */
    public void populateFromXml() {
        //解析xml的节点
        for (int i = 0; i < xmlNodes.size(); i++) {
            Element e = xmlNodes.get(i);
            if (e.getNodeType() == Node.ELEMENT_NODE) {

                //解析题目
                if (e.getNodeName().equals("title")) {
                    // Set as plain text here; onMeasure later replaces it with the HTML-rendered,
                    // scaled version.
                    title = e.getTextContent();
                    titleView.setText(title);
                }

                //解析音频
                if (e.getNodeName().equals("audio")) {
                    audioUrl = e.getTextContent();
                    // An empty or absent URL leaves audioView at whatever visibility the layout
                    // gives it.
                    if (audioUrl != null && !audioUrl.equals("")) {
                        audioView.setVisibility(VISIBLE);
                        audioView.setUrl(audioUrl);
                    }
                }

                //解析图片
                if (e.getNodeName().equals("image")) {
                    // An image node that lacks w or h is ignored completely, URL included.
                    if (e.hasAttribute("w") && e.hasAttribute("h")) {
                        String imageUrl = e.getTextContent();
                        if (AppConfig.isLocal && imageUrl != null && !imageUrl.equals("")) {
                            // With local files on, the URL is replaced by a file path under the
                            // course save path. This requires PlayerState.playerActivity to be
                            // set.
                            imageUrl = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), imageUrl).getPath();
                        }
                        // Both attributes must parse as integers, or Integer.parseInt throws
                        // NumberFormatException and population stops at this point.
                        imageWidth = Integer.parseInt(e.getAttribute("w"));
                        imageHeight = Integer.parseInt(e.getAttribute("h"));
                        ViewGroup.LayoutParams params = stemImage.getLayoutParams();
                        params.width = ScreenScaleUtils.scaleWidth(imageWidth);
                        params.height = ScreenScaleUtils.scaleHeight(imageHeight);
                        stemImage.setLayoutParams(params);
                        GlideUtils.loadImageResized(getContext(), imageUrl, R.drawable.defualt_pic, R.drawable.defualt_pic, stemImage);
                    }
                }

                //解析答案选项
                if (e.getNodeName().equals("items")) {
                    List<Element> keyList = XmlUtils.getChildElements(e, "key");
                    for (int j = 0; j < keyList.size(); j++) {
                        Element element = keyList.get(j);

                        //按需生成左右两边的项
                        //获取到问题节点的left和right的值并赋值给生成每一项的左右问题项
                        String leftAnswer = element.getAttribute("left").trim();
                        // Like the left side, this is trimmed, so whitespace around the attribute
                        // values never reaches the expected string or the item.
                        String rightAnswer = element.getAttribute("right").trim();
                        CK2CheckErrorItem item = new CK2CheckErrorItem(getContext());
                        item.setLeftAnswer(leftAnswer);
                        item.setRightAnswer(rightAnswer);

                        // 每个答案以字符串形式保存到期望答案列表中
                        String expectedAnswer=leftAnswer+"|"+rightAnswer;
                        // expectedAnswers grows on every populateFromXml call and is only emptied
                        // by startAll; for left A and right B the entry is A|B.
                        expectedAnswers.add(expectedAnswer);

                        //获得正确答案的字符串表示
                        rightAnswerText +=(j+1)+". "+leftAnswer+"-"+rightAnswer+"\n";


                        // 设置题号
                        item.setItemNo(j + 1);

                        // The item is added first; its params are then read back so the top margin
                        // can be set from the dp6 dimension.
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        answerContainer.addView(item, itemParams);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp6);
                        item.setLayoutParams(layoutParams);

                        // 保存当前在xml里的位置，后面找题目做准备
                        item.setKeyIndex(Integer.parseInt(element.getAttribute("index")));
                    }
                }
            }
        }



        // Drops the trailing newline, so for a single key A-B the text "1. A-B\n" becomes "1.
        // A-B"; text of two characters or fewer is left as it is, and because nothing here resets
        // rightAnswerText, repeated calls keep appending to it.
        if (rightAnswerText.length()>2){
            rightAnswerText=rightAnswerText.substring(0,rightAnswerText.length()-1);
        }

        //根据传入的答案顺序重新生成左右答案
        int i=0;
        while (i<answerContainer.getChildCount()){
            CK2CheckErrorItem item = (CK2CheckErrorItem) answerContainer.getChildAt(i);
            // A non-empty answerList is matched to the items by position and needs at least one
            // entry per item, or get(i) throws; it replaces the left and right texts each item
            // shows.
            if (answerList.size()>0){
                item.setLeftAnswerText(answerList.get(i).leftAnswer);
                item.setRightAnswerText(answerList.get(i).rightAnswer);
            }
            i++;
        }

        // Any mode other than NONE shows each item's result as soon as the items exist.
        if (answerMode != AnswerState.NONE) {
            showAnswers();
        }
    }

    /**
     * 获得当前答案的顺序
     * @return List<CheckAnswer> 答案存储的列表
     */
    public List<CheckAnswer>getAnswerList(){
        // Clears the list held in answerList, which is the very list last passed to setAnswerList,
        // then refills it with one entry per item in container order.
        answerList.clear();
        int index=0;
        while (index<answerContainer.getChildCount()){
            CK2CheckErrorItem item=
                    (CK2CheckErrorItem)answerContainer.getChildAt(index);
            CheckAnswer checkAnswer=new CheckAnswer();
            checkAnswer.leftAnswer=item.getLeftAnswerText();
            checkAnswer.rightAnswer=item.getRightAnswerText();
            checkAnswer.answerIndex=item.getAnswerIndex();
            answerList.add(checkAnswer);
            index++;
        }
        return answerList;
    }

    /**
     * 答案显示对错
     */
    public void showAnswers() {
        int i = 0;
        while (i < answerContainer.getChildCount()) {
            CK2CheckErrorItem ck2CheckErrorItem = (CK2CheckErrorItem) answerContainer.getChildAt(i);
            ck2CheckErrorItem.showResult();
            i++;
        }

    }

    /**
     * 清除当前题目的左右答案项的焦点
     */
    public void clearItemFocus() {
        int i = 0;
        while (i < answerContainer.getChildCount()) {
            CK2CheckErrorItem item = (CK2CheckErrorItem) answerContainer.getChildAt(i);
            item.clearFocus();
            i++;
        }
    }

    /**
     * 用来记录所有问题的正确答案
     */
    private List<String> expectedAnswers = new ArrayList<String>();

    public String getRightAnswer() {
        return rightAnswerText;
    }

    /**
     * 格式化正确答案的文字描述格式，如:  1. 左边题目1-右边题目1 \n 2.左边题目2-右边题目2 \n ……
     */
    private String rightAnswerText = "";


    /**
     * 清空期望答案，隐藏各项的键盘并暂停音频
     */
    @Override
    public void startAll() {
        // Removes every expected answer recorded by populateFromXml, so a getResult call after
        // this, with no new populateFromXml, marks each complete item 2.
        expectedAnswers.clear();
        int i = 0;
        while (i < answerContainer.getChildCount()) {
            CK2CheckErrorItem ck2CheckErrorItem =
                    (CK2CheckErrorItem) answerContainer.getChildAt(i);
            ck2CheckErrorItem.hideKeyboard();
            i++;
        }
        stopAudio();
        // The stem's own cleanup runs before the parent's start logic.
        super.startAll();
    }

    public void stopAudio() {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after the parent's measure and only once ScreenScaleUtils.scale is set; the title
        // is rendered from HTML with scaled spans, and an empty title clears and hides the view.
        if (title != null && titleView != null && ScreenScaleUtils.scale != 0) {
            if (!title.equals("")) {
                titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(title)));
            } else {
                titleView.setText("");
                titleView.setVisibility(GONE);
            }
        }

        // Applies the image size again on each measure so that it follows the current scale
        // factor.
        updateImageSize();

    }

    /**
     * When no image was read, both sizes are scaled from 0.
     */
    public void updateImageSize() {
        ViewGroup.LayoutParams params = stemImage.getLayoutParams();
        params.width = ScreenScaleUtils.scaleWidth(imageWidth);
        params.height = ScreenScaleUtils.scaleHeight(imageHeight);
        stemImage.setLayoutParams(params);
    }

    /**
     * 单击时发送事件的监听类
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Posts an empty event on the default EventBus for a confirmed single tap; returning
            // true marks the tap as handled.
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

}
