/*
 * Builds and runs a single-image choice question from XML elements: buildContent reads the audio,
 * stem image, title and, when no saved options were passed in, the option items, then lays the
 * options out two per row with a letter label each. Callers chain setElements, setAnswers,
 * setTestStatus and setRightAnswer before buildContent, and the answers list is shared with the
 * page, which hands it back on rebuild. Tapping an option marks it selected, sets testStatus from
 * its right flag and calls the ItemClickListener from setOnClick. onMeasure fills the title, while
 * onLayout and buildContent size the option cells and stem image.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ckSelectImageQuetion;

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
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.AudioView;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.CK2TestStem;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ItemClickListener;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.SelectOption;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 单张图片 ck 2.0文件类型 的 控件
 */
public class CK2SelectImageStem extends CK2TestStem {

    /**
     * Set by setOnClick; option taps call it without a null check, so it must be set before any
     * option can be tapped.
     */
    private ItemClickListener clickListener;
    //装含有图片的子控件的容器
    private AbsoluteLayoutExpand choiceLayout;
    // 父容器
    private LinearLayout imageContainer;
    private ImageView stemImage;

    /**
     * Raw w and h attributes of the stem image element, scaled by ScreenScaleUtils each time
     * layoutImages runs; both stay 0 until such an element is read.
     */
    private int imageHeight;
    private int imageWidth;

    private AudioView audioView;
    private TextView titleView;
    // 当前 的音频链接
    private String audioUrl = "";
    private String subtitle = "";
    private String title = "";
    private String rightAnswer = "";
    //选项，恢复状态时复用
    private List<SelectOption> answers = null;
    private List<Map<String, Object>> extras = new ArrayList<>();

    private AbsoluteLayoutHeightWrapExpand elementLayout;
    private ArrayList<Element> stemElements = new ArrayList<>();

    // 当前的 答题状态，根据选项的 正确与否 来设置
    private AnswerState testStatus = AnswerState.NONE;
    /**
     * Registered through setTapListener in initViews; a confirmed single tap posts an EmptyModel
     * on the default EventBus.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tell listeners that the stem was tapped
            EventBus.getDefault().post(new EmptyModel());
            return true;
        }
    }

    public CK2SelectImageStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CK2SelectImageStem(Context context) {
        // Only this constructor calls initViews, so the child views and their fields exist only
        // when the stem is created in code from a Context alone, as the page does.
        this(context, null);
        initViews();
    }

    public CK2SelectImageStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2SelectImageStem setElements(ArrayList<Element> elements) {
        this.stemElements = elements;

        return this;
    }

    /**
     * 用于填充状态的
     */
    public List<SelectOption> getSelectImageHold() {

        return answers;
    }

    /**
     * 外部填充 选项
     */
    public CK2SelectImageStem setAnswers(List<SelectOption> answers) {
        this.answers = answers;

        return this;
    }

    public CK2SelectImageStem setTestStatus(AnswerState status) {
        testStatus = status;

        return this;
    }

    /**
     * 设置选项是否可用
     */
    public void setOptionsEnabled(boolean enabled) {

        // Disabling also turns off the view at child index 1 of each option cell; enabling only
        // goes through choiceLayout.
        choiceLayout.setChildrenEnable(enabled);

        if (!enabled) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                LinearLayout linearLayoutSingleLine = (LinearLayout) imageContainer.getChildAt(i);

                for (int j = 0; j < linearLayoutSingleLine.getChildCount(); j++) {
                    LinearLayout linearLayoutImg = (LinearLayout) linearLayoutSingleLine.getChildAt(j);

                    View view = linearLayoutImg.getChildAt(1);
                    view.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void stopAll() {
        super.stopAll();

        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    public AnswerState getTestpageStatus() {
        return testStatus;
    }

    //获取控件的最小高度值 ，用于布局
    @Override
    protected int getMinHeight() {
        return 135;
    }

    /**
     * 初始化子控件
     */
    private void initViews() {

        // Inflated and attached to this stem, so root is the stem itself and each lookup searches
        // its new children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.ck2_single_image_stem_view, this, true);

        this.imageContainer = (LinearLayout) root.findViewById(R.id.ll_image_con_ck2_single_image_stem_view);
        elementLayout = (AbsoluteLayoutHeightWrapExpand) root.findViewById(R.id.con_player_element_ck2_single_image_stem_view);
        audioView = (AudioView) root.findViewById(R.id.audio_view_ck2_single_image_stem_view);
        titleView = (TextView) root.findViewById(R.id.tv_title_ck2_single_image_stem_view);
        // 装图片 父控件的 容器
        choiceLayout = (AbsoluteLayoutExpand) root.findViewById(R.id.absolute_layout_ck2_single_image_stem_view);
        stemImage = (ImageView) root.findViewById(R.id.stem_image);

        final TapListener tapListener = new TapListener();
        setTapListener(tapListener);
    }

    @Override
    public void startAll() {

        // Audio is stopped before the base startAll, so the page's removeElements and destroy,
        // which call this, leave nothing playing.
        stopAudio();
        super.startAll();

    }

    public void stopAudio() {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    public void buildContent() {

        // The inherited loadElements renders the elements into elementLayout; the loop below only
        // pulls out the parts this question handles.
        loadElements(this.stemElements, elementLayout);

        Element el;

        for (int i = 0; i < stemElements.size(); i++) {
            el = stemElements.get(i);

            if (el.getNodeType() == Node.ELEMENT_NODE) {

                // The audio view stays hidden unless the element has non-empty text.
                if (el.getNodeName().equals("audio")) {

                    audioUrl = el.getTextContent();
                    if (audioUrl != null && !audioUrl.equals("")) {
                        audioView.setVisibility(VISIBLE);
                        audioView.setUrl(audioUrl);
                    }

                }
                // An image element without both w and h is skipped; both must parse as integers or
                // parseInt throws NumberFormatException.
                if (el.getNodeName().equals("image") && el.hasAttribute("w") && el.hasAttribute("h")) {
                    String imageUrl = el.getTextContent();
                    // In local mode a non-empty image path is resolved against the player's save
                    // path.
                    if (AppConfig.isLocal) {
                        if (imageUrl != null && !imageUrl.equals("")) {
                            imageUrl = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), imageUrl).getPath();
                        }
                    }

                    imageWidth = Integer.parseInt(el.getAttribute("w"));
                    imageHeight = Integer.parseInt(el.getAttribute("h"));
                    ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) stemImage.getLayoutParams();
                    params.width = ScreenScaleUtils.scaleWidth(imageWidth);
                    params.height = ScreenScaleUtils.scaleHeight(imageHeight);

                    stemImage.setLayoutParams(params);
                    GlideUtils.loadImageResized(getContext(), imageUrl, R.drawable.defualt_pic, R.drawable.defualt_pic, stemImage);
                }

                // Read stem title
                if (el.getNodeName().equals("title")) {
                    this.title = el.getTextContent();
                }

                //如果不为空，说明不用进行重新加载 选项
                if (answers.size() > 0) {
                    continue;
                }

                // 答案的 index为 从1 开始
                if (el.getNodeName().equals("items")) {

                    List<Element> items = XmlUtils.getChildElements(el, "key");

                    for (int j = 0; j < items.size(); j++) {
                        SelectOption selectImageHold = new SelectOption();
                        // Every key needs a numeric right attribute; 1 marks the correct option
                        // and any other value is stored as -1.
                        int isRightValue = Integer.parseInt(items.get(j).getAttribute("right"));

                        // 正确答案
                        if (isRightValue == 1) {
                            //答案是 代号
                            rightAnswer = getResources().getString(R.string.picture) + TimeUtils.indexToLetter(j + 1);
                            selectImageHold.rightValue = 1;
                        } else {
                            selectImageHold.rightValue = -1;
                        }

                        selectImageHold.text = items.get(j).getTextContent();
                        // Option text is the image path, resolved to a local file only when the
                        // player view is available.
                        if (AppConfig.isLocal && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
                            selectImageHold.text = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), selectImageHold.text).getPath();
                        }

                        answers.add(selectImageHold);
                    }
                }
            }
        }

        // 根据 每行 加入 2张 图的 方案
        for (int i = 0; i < (answers.size() + 1) / 2; i++) {

            // Two options per row gives (size + 1) / 2 rows: five options make three rows, and in
            // the last row index 4 is placed while index 5 breaks out.
            LinearLayout linearLayoutSingleLine = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ck2_single_image_ll_single_line, null);
            for (int j = 0; j < 2; j++) {
                // 选项数为奇数时，最后一行只有一张图
                if (i * 2 + j >= answers.size()) {
                    break;
                }
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sinle_image_page_item, null);
                linearLayoutSingleLine.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // 每行第一个图片右侧留出间距
                if (j == 0) {
                    // The cast works because the cell was just added to a LinearLayout row, which
                    // gave it LinearLayout.LayoutParams.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    int width = getResources().getDimensionPixelSize(R.dimen.dp20);
                    params.rightMargin = width;
                    view.setLayoutParams(params);
                }

                final CK2SelectImageImageView imageView = (CK2SelectImageImageView) view.findViewById(R.id.single_image_item);
                imageView.loadImage(answers.get(i * 2 + j).text);
                // Position is the flat option index (row * 2 + column) used to find the
                // SelectOption on tap.
                imageView.setPosition(i * 2 + j);

                CK2SelectImageTextView imgView = (CK2SelectImageTextView) view.findViewById(R.id.sing_img_item_no);
                // Labels use index + 1, matching the letter used in rightAnswer.
                imgView.setText(TimeUtils.indexToLetter(i * 2 + j + 1));

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 获取当前的 位置
                        int position = imageView.getPosition();
                        // Any tapped option gets the RIGHT border style; whether it is correct
                        // only affects testStatus.
                        answers.get(position).selected = true;
                        imageView.setStyle(AnswerState.RIGHT);

                        if (answers.get(position).rightValue == 1) {
                            setTestStatus(AnswerState.RIGHT);
                        } else {
                            setTestStatus(AnswerState.WRONG);
                        }

                        clickListener.onClick();
                    }
                });

                // 已作答过，恢复选中状态
                if (testStatus != AnswerState.NONE) {
                    // When restoring after a rebuild, each selected option gets its border back,
                    // and testStatus ends up set by the last selected option in order.
                    if (answers.get(i * 2 + j).selected) {
                        imageView.setStyle(AnswerState.RIGHT);
                        if (answers.get(i * 2 + j).rightValue == 1) {
                            setTestStatus(AnswerState.RIGHT);
                        } else {
                            setTestStatus(AnswerState.WRONG);
                        }
                    }
                }
            }

            // The row is added before its margin is set because its LinearLayout.LayoutParams
            // exist only once it has a parent; the first row gets no top margin.
            imageContainer.addView(linearLayoutSingleLine);
            if (i > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutSingleLine.getLayoutParams();
                int margin = getResources().getDimensionPixelSize(R.dimen.dp20);
                params.topMargin = margin;
                linearLayoutSingleLine.setLayoutParams(params);
            }
        }

        // Sizes the cells and the stem image now; onLayout repeats this whenever the bounds
        // change.
        layoutImages();
    }

    public void setOnClick(ItemClickListener listener) {
        clickListener = listener;
    }

    public CK2SelectImageStem setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;

        return this;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skipped until the screen scale is known; the title text is set again on each measure
        // pass.
        if (title == null || titleView == null || ScreenScaleUtils.scale == 0) {
            return;
        }

        if (!title.equals("")) {
            titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(title)));
        } else {
            titleView.setText("");
            // An empty title hides the view, and this method never makes it visible again.
            titleView.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) elementLayout.getLayoutParams();
            // startOffset comes from the base class and is scaled to screen height before serving
            // as the element area's top margin.
            params.topMargin = (int) ScreenScaleUtils.scaleHeight((float) startOffset);
            elementLayout.setLayoutParams(params);

            layoutImages();
        }
    }

    /**
     * Apply the default image size to each image in the container
     */
    public void resizeImages() {

        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            LinearLayout linearLayoutSingleLine = (LinearLayout) imageContainer.getChildAt(i);

            for (int k = 0; k < linearLayoutSingleLine.getChildCount(); k++) {
                LinearLayout linearLayoutImg = (LinearLayout) linearLayoutSingleLine.getChildAt(k);
                // Expects each cell's child at index 1 to be the option image.
                CK2SelectImageImageView collapsingImageView = (CK2SelectImageImageView) linearLayoutImg.getChildAt(1);
                // Resets the image to the default dimension size and reloads its URL.
                collapsingImageView.applyDefaultSize();
            }
        }
    }

    /**
     * 设置每个选项的宽度和题干图片的大小
     */
    private void layoutImages() {


        for (int i = 0; i < imageContainer.getChildCount(); i++) {

            View view = imageContainer.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linearLayoutSingleLine = (LinearLayout) view;
                // At most two cells per row; in a half-full last row getChildAt(1) returns null,
                // which the instanceof check skips.
                for (int j = 0; j < 2; j++) {
                    View viewImg = linearLayoutSingleLine.getChildAt(j);
                    if (viewImg instanceof LinearLayout) {
                        LinearLayout linearLayoutImg = (LinearLayout) viewImg;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutImg.getLayoutParams();
                        // Each cell is the image width dimension plus dp20 wide; the first cell in
                        // a row also has the dp20 right margin set in buildContent.
                        int width = (int) (getResources().getDimension(R.dimen.ck2_image_view_width) + getResources().getDimension(R.dimen.dp20));
                        params.width = width;
                        linearLayoutImg.setLayoutParams(params);
                    }
                }
            }
        }

        ViewGroup.LayoutParams params = stemImage.getLayoutParams();
        params.width = ScreenScaleUtils.scaleWidth(imageWidth);
        params.height = ScreenScaleUtils.scaleHeight(imageHeight);
        stemImage.setLayoutParams(params);
    }
}
