/*
 * Builds a reading-comprehension test stem from parsed XML: a title, a scaled image, an optional
 * audio player, and one inflated row per question holding lettered choices. Choice state lives in
 * readingItems, one list of ChoiceItem per question. Click listeners flip the selected flags, and
 * getResult and clearSelections read them back. The chainable setters have to run before populate,
 * because populate parses the items element only while readingItems is empty; passing in a filled
 * list restores earlier selections. onMeasure re-renders the title and calls updateLayout, and
 * several methods reach into each row by fixed child indexes, so the row layout's nesting must
 * stay as it is.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ReadingQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stem view for one reading question; the parent's setTapListener receives the single-tap handler
 * built in initViews.
 */
public class CK2ReadingStem extends CK2TestStem {
    private TextView titleView;
    private LinearLayout itemsLayout;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private AbsoluteLayoutExpand absoluteLayout;
    private AudioView audioView;

    private ImageView stemImage;
    private int imageWidth;
    private int imageHeight;
    /**
     * Raw title text from the XML; populate shows it as plain text, and onMeasure later replaces
     * it with the HTML-parsed, scaled version, or hides the view when it is empty.
     */
    private String title = "";
    /**
     * Gates the final restyling pass in populate; that pass runs only when this holds something
     * other than NONE.
     */
    private AnswerState resultState = AnswerState.NONE;
	/**
	 * Accumulates one line per correct key, in the form question number, a dot, then the letter
	 * from indexToLetter, ending with a newline; populate appends to it and never resets it.
	 */
	private String rightAnswer = "";

    private String audioUrl = "";
    /**
     * Holds the value passed to setResult; populate's last pass writes it once for each selected
     * choice.
     */
    private AnswerState result = AnswerState.NONE;

    /**
     * XML elements that populate walks in order; each one is matched by node name only.
     */
    private List<Element> stemElements = new ArrayList<>();
    private List<Boolean> answers = new ArrayList<>();

    /**
     * Outer index is the question, inner index is the choice; the order matches the children of
     * itemsLayout and the entries of titleList, which the view lookups rely on.
     */
    private List<List<ChoiceItem>> readingItems = new ArrayList<>();
    /**
     * Question texts indexed in step with readingItems; populate reads titleList.get(i) for row i.
     */
    private List<String> titleList = new ArrayList<>();


    /**
     * Model of one choice; content is the key's text, and index is its zero-based position within
     * its question.
     */
    public class ChoiceItem{
		public String content;
		public Integer score = -1; // 1 为正确选项, 否则为 -1
		public Integer index;
        /**
         * Single-select flag; the click listener in populate sets it on at most one choice per
         * question.
         */
        public boolean selected = false;
    }


    public CK2ReadingStem(Context context) {
        this(context, null);
    }

    public CK2ReadingStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2ReadingStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A confirmed single tap posts an EmptyModel on the default EventBus and returns true, so the
     * tap counts as handled.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the layout is added under this view and the returned view is this
        // container, so each findViewById searches the whole inflated tree.
        View view = inflater.inflate(R.layout.ck2_reading_question_stem_view, this, true);
        itemsLayout = (LinearLayout) view.findViewById(R.id.ll_stem_ck2_reading_question_stem_view);
        absoluteLayout = (AbsoluteLayoutExpand) view.findViewById(R.id.absolute_stem_layout_ck2_reading_question_stem_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.llLayout_ck2_reading_question_stem_view);
        titleView = (TextView) view.findViewById(R.id.tv_title_ck2_reading_question_stem_view);
        stemImage = (ImageView) view.findViewById(R.id.stem_image);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_ck2_reading_question_stem_view);
        audioView = (AudioView) view.findViewById(R.id.audio_view_ck2_reading_question_stem_view);
        TapListener exampleListener = new TapListener();
        setTapListener(exampleListener);
    }

    public CK2ReadingStem setElements(List<Element> elements) {
        this.stemElements = elements;
        return this;
    }

    /**
     * Passing true only re-enables the absolute layout; the option views are disabled for false
     * but are never re-enabled here. Each option view is found by the path row, child 1, child 1,
     * then child 0 of each choice.
     */
    public void setChildrenEnabled (boolean enable) {
        absoluteLayout.setChildrenEnable(enable);
        if (!enable) {
            View tempView;
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                tempView = itemsLayout.getChildAt(i);
                tempView = ((ViewGroup)tempView).getChildAt(1);
                tempView = ((ViewGroup)tempView).getChildAt(1);
                for (int j = 0; j < ((ViewGroup) tempView).getChildCount(); j++) {
                    final View view = ((ViewGroup) ((ViewGroup)tempView).getChildAt(j)).getChildAt(0);
                    view.setEnabled(false);
                }
            }
        }
    }

    public CK2ReadingStem setResult(AnswerState result) {
        this.result = result;
        return this;
    }

    public CK2ReadingStem setAnswers(List<Boolean> answers) {
        this.answers = answers;
        return this;
    }

    public CK2ReadingStem setReadingItems(List<List<ChoiceItem>> readingItems){
        this.readingItems = readingItems;
        return this;
    }

    public CK2ReadingStem setTitleList(List<String> titleList) {
        this.titleList = titleList;
        return this;
    }

    public List<String> getTitleList() {
        return titleList;
    }

    public List<List<ChoiceItem>> getReadingHold() {
        return readingItems;
    }

    /**
     * Runs on every measure pass. The title is rendered only once ScreenScaleUtils.scale is
     * non-zero, because scaleSpans sizes the spans from that value.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (title != null) {
            if (titleView != null) {
                if (ScreenScaleUtils.scale != 0) {
                    if (!title.equals("")){
                        titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(title)));
                    }
                    else {
                        titleView.setText("");
                        titleView.setVisibility(View.GONE);
                    }
                }
            }
        }

		// Text sizes and the image size are reapplied on every measure, so values set elsewhere
		// are overwritten here.
		updateLayout();
    }

    /**
     * Reads stemElements into views, builds the question rows and restores any preset selections.
     * It adds rows to itemsLayout without removing old ones, so each call adds another full set.
     */
    public void populate() {
        for (int i = 0; i < stemElements.size(); i++) {
            Element element = stemElements.get(i);
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                {
                    // A title shown here is plain text until the next onMeasure applies the HTML
                    // formatting.
                    if (element.getNodeName().equals("title")) {
                        title = element.getTextContent();
                        titleView.setText(title);
                    }


                    if (element.getNodeName().equals("image")) {
                        // The image is used only if both w and h are present; Integer.parseInt
                        // throws NumberFormatException when either value is not an integer.
                        if (element.hasAttribute("w") && element.hasAttribute("h")) {
                            String view = element.getTextContent();
                            // In local mode the element text is treated as a file name and
                            // resolved under the player's save path before Glide loads it.
                            if (AppConfig.isLocal && view != null && !view.equals("")) {
                                File file = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), view);
                                view = file.getPath();
                            }
                            imageWidth = Integer.parseInt(element.getAttribute("w"));
                            imageHeight = Integer.parseInt(element.getAttribute("h"));

                            // imageWidth and imageHeight are kept so that updateLayout can
                            // recompute the same scaled size on later measures.
                            ViewGroup.LayoutParams layoutParams = stemImage.getLayoutParams();
                            layoutParams.width = ScreenScaleUtils.scaleWidth(imageWidth);
                            layoutParams.height = ScreenScaleUtils.scaleHeight(imageHeight);
                            stemImage.setLayoutParams(layoutParams);
                            GlideUtils.loadImageResized(getContext(), view, R.drawable.defualt_pic, R.drawable.defualt_pic, stemImage);
                        }
                    }

                    if (element.getNodeName().equals("audio")) {
                        audioUrl = element.getTextContent();
                        // The audio view is made visible only for a non-empty URL, so stems
                        // without audio keep whatever visibility the layout gives it.
                        if (audioUrl != null && !audioUrl.equals("")) {
                            audioView.setVisibility(View.VISIBLE);
                            audioView.setUrl(audioUrl);
                        }
                    }

                    // When the caller has already supplied readingItems, XML parsing is skipped,
                    // so the supplied selected flags survive; titleList then also has to be
                    // supplied, because row titles are read from it by index.
                    if (readingItems.size() == 0)
                    {
                    if (element.getNodeName().equals("items"))
                    {

                            List<Element> itemList = XmlUtils.getChildElements(element, "item");
                            for (int j = 0; j < itemList.size(); j++) {                       //一共多少道题
                                Element ques = itemList.get(j);
                                List<ChoiceItem> choiceItems = new ArrayList<>();

                                // 题目内容
                                String content = XmlUtils.getChildText(ques, "itemTitle");
								// Added once per item, before its keys are read, so titleList
								// index j stays aligned with readingItems index j.
								titleList.add(content);
                                // 该题所有选项
                                List<Element> choices = XmlUtils.getChildElements(ques, "key");
                                //获取到所有选项
                                for (int k = 0; k < choices.size(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
									// content
                                    choiceItem.content = choices.get(k).getTextContent();
                                    choiceItem.index = k;
                                    // right="1" 为正确选项，记入正确答案文本
                                    if (Integer.parseInt(choices.get(k).getAttribute("right")) == 1) {
                                        choiceItem.score = 1;
										// Example: if the third key of the second item is right,
										// then j is 1 and index is 2, so this appends "2. ", then
										// indexToLetter(3), then a newline.
										rightAnswer += (j + 1) + ". " + TimeUtils.indexToLetter(choiceItem.index + 1) + "\n";
									}
									else{
                                    	choiceItem.score = -1;
									}
                                    choiceItems.add(choiceItem);
                                }

								readingItems.add(choiceItems);
                            }
                        }
                    }
                }
            }
        }

        //动态加载对话布局记得加入ll中
        for (int i = 0; i < readingItems.size(); i++) {                                     //读取每个小题
            // Inflated with no parent, so the LayoutParams given to addView below set this row's
            // size.
            View hiding = LayoutInflater.from(getContext()).inflate(R.layout.ck2_reading_stem_linear_item, null);
            TextView numberText = (TextView) hiding.findViewById(R.id.ques_title_no_ck2_reading_stem_linear_item);
            LinearLayout readingChoiceItem = (LinearLayout) hiding.findViewById(R.id.ll_each_reading_choice_ck2_reading_question_stem_view);
            TextView titleText = (TextView) hiding.findViewById(R.id.ques_title_content_ck2_reading_stem_linear_item);

            // Question numbers shown are one-based, while the lists stay zero-based.
            numberText.setText("" + (i + 1));
			titleText.setText("" + titleList.get(i));
            //读取每个选项
            for (int j = 0; j < readingItems.get(i).size(); j++) {
                // The item records its question as X and its choice as Y, so the listener can find
                // its own entries in readingItems.
                final CK2ReadingItem item = new CK2ReadingItem(getContext());
                item.setPositonX(i);
                item.setPositonY(j);
                item.setTextNo("" + TimeUtils.indexToLetter(j+1));
				item.setTextContent("" + readingItems.get(i).get(j).content);
                // Enforces one choice per question: every choice in the same question is unstyled
                // and unselected, and only the choice whose index equals Y is set again. The loop
                // index k is also used as a child index in readingChoiceItem, so the choices must
                // be added in list order.
                item.setOnItemClickListener(new CK2ReadingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick() {
                        //清除这条题的该选项的其他选择
                        for (int k = 0; k < readingItems.get(item.getPositonX()).size(); k++){
                            ((CK2ReadingItem)readingChoiceItem.getChildAt(k)).setItemStyle(false);
                            readingItems.get(item.getPositonX()).get(k).selected = false;
                            if (k == item.getPositonY()) {
                                readingItems.get(item.getPositonX()).get(k).selected = true;
                                item.setItemStyle(true);

                            }
                        }
                    }
                });

                readingChoiceItem.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // 竖向的选项插入竖向文本框
            itemsLayout.addView(hiding, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Second pass over the model: choices already marked selected (from a supplied
        // readingItems) get the selected style after all rows exist.
        for (int i = 0; i < readingItems.size(); i++)
        {
            for (int j = 0; j < readingItems.get(i).size(); j++)
            {
                if (readingItems.get(i).get(j).selected)
                {
                    // 第二层，选项层 该选项的X,Y对应的Item设置为选中状态
                    LinearLayout questionLayout =(LinearLayout) itemsLayout.getChildAt(i);
                    LinearLayout questionBody =(LinearLayout)questionLayout.getChildAt(1);
                    LinearLayout optionLayout =(LinearLayout)questionBody.getChildAt(1);
                    CK2ReadingItem optionItem = (CK2ReadingItem)optionLayout.getChildAt(j);
                    optionItem.setItemStyle(true);
                }
            }
        }

        // 已有作答结果时，根据选中项重新设置结果
        if (resultState != AnswerState.NONE){
            for (int i = 0; i < readingItems.size(); i++){
                for (int j = 0; j < readingItems.get(i).size(); j++){
                    ChoiceItem choice = readingItems.get(i).get(j);
                    if (choice.selected)
                    {
                        View questionView =  itemsLayout.getChildAt(i);
                        CK2ReadingItem readingItem = (CK2ReadingItem)((LinearLayout)questionView).getChildAt(j+1);
                        // setResult runs for each selected choice in turn, so the stored result
                        // comes from the last selected choice in question order.
                        if (choice.score != 1 )
                        {
                            setResult(AnswerState.WRONG);
							readingItem.setTextNo("" + TimeUtils.indexToLetter(j + 1));
						}
                        else{
                            setResult(AnswerState.RIGHT);
                            readingItem.setTextContent("" + readingItems.get(i).get(j).content);
                        }

                    }
                }
            }
        }
    }

    /**
     * Clears the answers field and returns that same list, so the caller always gets an empty list
     * that is shared with this object.
     */
    public List<Boolean> getAnswer() {
        answers.clear();
        return answers;
    }

    @Override
    public void startAll() {
        pauseAudio();
        super.startAll();
    }

    public void pauseAudio () {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    /**
     * Returns NONE as soon as a question with no selection is reached, and WRONG as soon as a
     * wrong selection is found, whichever comes first. For example, questions answered right,
     * blank, wrong give NONE, while wrong then blank gives WRONG. If there are no questions, the
     * result is RIGHT.
     */
    public AnswerState getResult() {
        AnswerState state = AnswerState.RIGHT;
        for (int i = 0; i < readingItems.size(); i++){
            boolean anySelected = false;
            for (int j = 0; j < readingItems.get(i).size(); j++){
                ChoiceItem choice = readingItems.get(i).get(j);
                if (choice.selected)
                {
                    anySelected = true;
                    if (choice.score == 1)
                    {
                        state = AnswerState.RIGHT;
                        // Keeps scanning the rest of this question's choices; with single
                        // selection no other choice is marked.
                        continue;
                    }
                    state = AnswerState.WRONG;
                    break;
                }
            }
            if (!anySelected)
            {
                return AnswerState.NONE;
            }
            // A question answered correctly moves on to the next question; only WRONG stops the
            // scan early.
            if (state != AnswerState.WRONG) continue;
            break;
        }

        return  state;
    }

    /**
     * Walks the views and indexes readingItems with the same i and j, so each row must have
     * exactly as many choice views as its model list has entries.
     */
    public void clearSelections() {
        for (int i = 0; i < itemsLayout.getChildCount(); ++i) {
            LinearLayout ques = (LinearLayout) ((LinearLayout) ((LinearLayout) itemsLayout.getChildAt(i)).getChildAt(1)).getChildAt(1);
            for (int j = 0; j < ques.getChildCount(); ++j) {
                readingItems.get(i).get(j).selected = false;
                ((CK2ReadingItem)ques.getChildAt(j)).setItemStyle(false);
            }
        }
    }

    @Override
    public void stopAll () {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }


	/**
	 * A null set through setRightAnswer is returned as an empty string.
	 */
	public String getRightAnswer() {
		if (rightAnswer == null) {
			return "";
		}
		return rightAnswer;
	}

	public CK2ReadingStem setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
		return this;
	}
	/**
	 * getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid scaling it
	 * twice. Per row, it resizes the first view inside the body and the row's own first child.
	 */
	public void updateLayout() {
        for (int i = 0; i < itemsLayout.getChildCount(); ++i) {
            TextView textView = (TextView) ((LinearLayout) ((LinearLayout) itemsLayout.getChildAt(i)).getChildAt(1)).getChildAt(0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));
            textView = (TextView) ((ViewGroup)itemsLayout.getChildAt(i)).getChildAt(0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_page_size_text_normal_item));
        }
        // Reapplies the scaled image size from the stored XML width and height each time this
        // runs.
        ViewGroup.LayoutParams layoutParams = stemImage.getLayoutParams();
        layoutParams.width = ScreenScaleUtils.scaleWidth(imageWidth);
        layoutParams.height = ScreenScaleUtils.scaleHeight(imageHeight);
        stemImage.setLayoutParams(layoutParams);
	}
}
