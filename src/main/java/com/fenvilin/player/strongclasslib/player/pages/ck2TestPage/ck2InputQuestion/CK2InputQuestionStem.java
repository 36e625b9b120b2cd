/*
 * Builds and grades the body of a fill-in question from parsed XML elements. bindContent reads
 * title, image, audio and items nodes; each key under items becomes a numbered
 * CK2InputQuestionItem in itemContainer and adds to a combined right-answer text. The answer list
 * comes from the page and is shared: bindContent fills the fields from it and getAnswerList
 * rewrites it from the fields. getResult, showItemStatus, setChildrenEnabled and clearItemFocus
 * all walk the same item container, and the measure and layout passes rescale the title, element
 * area and image to the screen.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2InputQuestion;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutHeightWrapExpand;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CK2InputQuestionStem extends CK2TestStem {
    private TextView titleText;

    /**
     * Stays NONE unless the page passes another state; with any other state bindContent shows the
     * right or wrong icons as soon as the fields exist.
     */
    private AnswerState answerState = AnswerState.NONE;

    private RelativeLayout contentLayout;

    private AbsoluteLayoutHeightWrapExpand elementLayout;
    private LinearLayout itemContainer;

    private List<Element> elementList = new ArrayList<>();
    private List<AnswerItem> answerList=new ArrayList<>();

    private ScrollView scrollView;
    /**
     * Built in bindContent as "1. a，2. b" from the key texts; stays empty when there are no keys.
     */
    private String rightAnswer="";
    private String audioUrl="";
    /**
     * Design size of the stem image from the image node's w and h attributes, scaled to the screen
     * in bindContent and again on each changed layout.
     */
    private int imageWidth,imageHeight;
    private String titleString="";
    View rootView;
    private AbsoluteLayoutExpand absoluteLayout;
    private ImageView stemImage;


    private AudioView audioView;

    public CK2InputQuestionStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(); }
    public CK2InputQuestionStem(Context context) {
        this(context, null); }
    public CK2InputQuestionStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0); }

    //    初始化
    private void initViews() {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        rootView = inflate.inflate(R.layout.ck2_input_stem_view,this,true);
        titleText = (TextView)rootView.findViewById(R.id.stem_title_ck2_input_stem_view);
        audioView = (AudioView) rootView.findViewById(R.id.audio_view_ck2_input_stem_view);

        contentLayout=(RelativeLayout) rootView.findViewById(R.id.llLayout_ck2_input_stem_view);
        elementLayout=(AbsoluteLayoutHeightWrapExpand) rootView.findViewById(R.id.con_player_element_ck2_input_stem_view);
        absoluteLayout= (AbsoluteLayoutExpand) rootView.findViewById(R.id.absolute_stem_layout_ck2_input_stem_view);
        scrollView= (ScrollView) rootView.findViewById(R.id.inputScrollView_ck2_input_stem_view);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.ll_stem_ck2_input_stem_view);
        stemImage= (ImageView) rootView.findViewById(R.id.stem_image);
        // A confirmed single tap on the stem posts an EmptyModel event; the listener goes to the
        // inherited setTapListener.
        TapListener tapListener=new TapListener();
        setTapListener(tapListener);
    }

//    接收题干
    public CK2InputQuestionStem setElements(List<Element> list) {
        // The list is kept as given and only read later by bindContent.
        this.elementList = list;
        return this;
    }



    @Override protected int getMinHeight(){
        return 135;
    }

    //    答案列表
    public CK2InputQuestionStem setAnswerList(List<AnswerItem> answerList){
        // Kept by reference, so getAnswerList writes into the page's own list.
        this.answerList = answerList;
        return this;
    }
    //获取答案
    public List<AnswerItem> getAnswerList(){
        // Assumes itemContainer holds only CK2InputQuestionItem views. The list is cleared first,
        // so after each call it holds one entry per item.
        answerList.clear();
        // getAnswerText must come before getAnswerIndex, because it sets the index read next.
        // Example: two fields holding "a" and "" with key indexes 1 and 2 give entries (1, "a")
        // and (2, "").
        for(int i=0;i<itemContainer.getChildCount();i++){
            CK2InputQuestionItem item=(CK2InputQuestionItem) itemContainer.getChildAt(i);
            AnswerItem answerItem=new AnswerItem();
            answerItem.answer=item.getAnswerText();
            answerItem.index=item.getAnswerIndex();
            answerList.add(answerItem);
        }
        return answerList;
    }

    //暂停播放
    @Override
    public void stopAll(){
        // Audio is stopped only if it is playing, after the base stopAll.
        super.stopAll();
        if(audioView != null)
            audioView.stopIfPlaying();

    }

    public CK2InputQuestionStem setTestStatus(AnswerState answerState) {
        this.answerState = answerState;
        return this;
    }

    public void showItemStatus(){
        for(int i=0;i<itemContainer.getChildCount();i++){
            ((CK2InputQuestionItem)itemContainer.getChildAt(i)).showStatus();
        }
    }

    public void setChildrenEnabled(boolean enable){
        // Only disabling reaches the input fields; with true they keep their current enabled state
        // and only the absolute layout's children are switched.
        absoluteLayout.setChildrenEnable(enable);
        if(!enable){
            for(int i=0;i<itemContainer.getChildCount();i++){
                ((CK2InputQuestionItem)itemContainer.getChildAt(i)).getEtInput().setEnabled(false);
            }
        }
    }
    //绑定所有控件
    public void bindContent() {
        // The inherited loadElements gets the element list and elementLayout first; the loop below
        // then handles the title, image, audio and items nodes.
        loadElements(elementList, elementLayout);
        for (int j = 0; j < this.elementList.size(); ++j) {
            Element element = this.elementList.get(j);
            // Text and other node types are skipped.
            if (element.getNodeType() == Element.ELEMENT_NODE) {
                if (element.getNodeName().equals("title")) {
                    titleString = element.getTextContent();
                    titleText.setText(titleString);
                }
                if (element.getNodeName().equals("image")) {
                    // Image nodes lacking w or h are ignored; a non-numeric size throws
                    // NumberFormatException.
                    if(element.hasAttribute("w") && element.hasAttribute("h")){
                        String url=element.getTextContent();
                        // In local mode a non-empty url is replaced by the path of the matching
                        // file under the player's save path.
                        if(AppConfig.isLocal && url!=null && !url.equals("")){
                            File localFile = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url);
                            url = localFile.getPath();
                        }
                        imageWidth = Integer.parseInt(element.getAttribute("w"));
                        imageHeight = Integer.parseInt(element.getAttribute("h"));
                        ViewGroup.LayoutParams params=stemImage.getLayoutParams();
                        params.width=(int)ScreenScaleUtils.scaleWidth(imageWidth);
                        params.height=(int)ScreenScaleUtils.scaleHeight(imageHeight);
                        stemImage.setLayoutParams(params);
                        // The same default drawable serves as placeholder and as error image.
                        GlideUtils.loadImageResized(getContext(),url,R.drawable.defualt_pic,R.drawable.defualt_pic,stemImage);
                    }
                }
                if(element.getNodeName().equals("audio")){
                    audioUrl=element.getTextContent();
                    // The audio view becomes visible only for a non-empty audio url.
                    if(audioUrl!=null && !audioUrl.equals("")){
                        audioView.setVisibility(VISIBLE);
                        audioView.setUrl(audioUrl);
                    }
                }

                if(element.getNodeName().equals("items")){
                    int count=0;
                    // Only key children of an items node become fields.
                    List<Element> keys=XmlUtils.getChildElements(element,"key");
                    for(int i=0;i<keys.size();i++){
                        Element key=keys.get(i);
                        String str=key.getTextContent();
                        CK2InputQuestionItem item = new CK2InputQuestionItem(getContext());
                        item.setRightAnswer(str);
                        // Example: keys "cat" and "dog" make "1. cat，2. dog，", and the trailing
                        // full-width comma is cut after the loop.
                        rightAnswer+=(i+1)+". "+str+"，";
                        count++;
                        // count equals i+1 within one items node, so the field numbers start at 1.
                        item.setItemNo(count);
                        itemContainer.addView(item,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                        item.setLayoutParams((LinearLayout.LayoutParams)item.getLayoutParams());
                        // The index attribute must hold an integer; a missing attribute gives an
                        // empty string and parseInt throws.
                        int index = Integer.parseInt(key.getAttribute("index"));
                        item.setKeyIndex(index);
                    }
                }
            }
        }
      // Drops the last character, the trailing comma: "1. cat，" becomes "1. cat". An empty string
      // is left as it is.
      if(rightAnswer.length()>2){
        rightAnswer=rightAnswer.substring(0,rightAnswer.length()-1);
    }
        for(int i=0;i<itemContainer.getChildCount();i++){
            CK2InputQuestionItem item=(CK2InputQuestionItem) itemContainer.getChildAt(i);
            // A non-empty answer list is read by position, so it needs at least one entry per
            // field in the same order; entries with index -1 leave their field blank.
            if(answerList.size()>0 && answerList.get(i).index!=-1){
                item.setAnswerText(answerList.get(i).answer);
            }
        }

        // Any state other than NONE shows the icons right away.
        if(answerState!= AnswerState.NONE){
            showItemStatus();
        }
    }

    /**
     * One saved answer, holding the key index and the text typed into that field; as an inner
     * class each instance keeps a reference to its stem.
     */
    class AnswerItem{
        int index;
        String answer;
    }

    //获取试题的答题状态
    public int getResult(){
        // Starts as right. A wrong field sets 2 and the loop goes on, and an empty field returns 3
        // at once. Example: statuses 1, 2, 3 give 3; statuses 2, 1 give 2; no fields give 1.
        int answerStatus=1;
        for(int j=0;j<itemContainer.getChildCount();j++){
            int status=((CK2InputQuestionItem)itemContainer.getChildAt(j)).getAnswerStatus();
            //答错
            if(status==2){
                answerStatus=2;
            }
            if(status==3){
                answerStatus=3;
                break;
            }
        }
        return answerStatus;
    }

    @Override
    public void startAll() {
        for(int i=0;i<itemContainer.getChildCount();i++){
            if(itemContainer.getChildAt(i) instanceof CK2InputQuestionItem){
                ((CK2InputQuestionItem) itemContainer.getChildAt(i)).hideKeyboard();
            }
        }
        // Keyboards are hidden and audio is paused before the base startAll runs.
        pauseAudio();
        super.startAll();
    }


    //暂停播放语音
    public void pauseAudio(){
        if(audioView!=null){
            audioView.stopIfPlaying();;
        }
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void clearItemFocus(){
        for(int i=0;i<itemContainer.getChildCount();i++){
            ((CK2InputQuestionItem)itemContainer.getChildAt(i)).clearFocus();
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true marks the tap as handled.
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only when the bounds changed is the element area moved down by startOffset scaled to the
        // screen height and the image resized.
        if (changed) {
            RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) elementLayout.getLayoutParams();
            fParams.topMargin = (int) ScreenScaleUtils.scaleHeight((float) startOffset);
            elementLayout.setLayoutParams(fParams);
            updateImageSize();
        }
    }

    //重置控件尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Waits until a screen scale is set. A non-empty title is parsed from HTML and its spans
        // are scaled on every measure pass, while an empty title clears and hides the text view.
        if (titleString != null && titleText != null && ScreenScaleUtils.scale != 0) {
            if (!titleString.equals("")) {
                titleText.setText(ScreenScaleUtils.scaleSpans((HtmlUtils.fromHtml(titleString))));
            } else {
                titleText.setText("");
                titleText.setVisibility(GONE);
            }
        }
    }


    public void updateImageSize() {
        // Uses the sizes stored by bindContent; before an image node has been read both are 0.
        ViewGroup.LayoutParams params=stemImage.getLayoutParams();
        params.width=(int)ScreenScaleUtils.scaleWidth(imageWidth);
        params.height=(int)ScreenScaleUtils.scaleHeight(imageHeight);
        stemImage.setLayoutParams(params);
    }

}
