/*
 * Builds the body of a single-choice question from a list of XML elements. Audio, image and title
 * elements fill the header views, and the key elements under items become options unless the
 * options arrive already filled. Callers set the elements, right answer, options and status
 * through the chained setters and then call build, which adds one CK2SelectQuestionItem per option
 * to itemContainer in list order, so child i always matches options index i. A tap records RIGHT
 * or WRONG in status and calls the page's listener; getRandStem later writes the tapped rows back
 * into the options as selected, and build restores them when that list is reused.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ck2SelectQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CK2SelectQuestionStem extends CK2TestStem {

    private ArrayList<Element> stemElements = new ArrayList<Element>();
    private LinearLayout itemContainer;
    private RelativeLayout stemLayout;
    private AbsoluteLayoutExpand absoluteLayout;
    private AbsoluteLayoutHeightWrapExpand contentLayout;
    private TextView titleView;
    private AudioView audioView;
    private ImageView imageView;
    /**
     * Stays NONE until an option is tapped or build restores a saved selection; the page reads it
     * through getTestpageStatus.
     */
    private AnswerState status = AnswerState.NONE;
    private int imageWidth;
    private int imageHeight;
    private Context context;
    private int defaultCount = 3;
    private String rightAnswer = "";
    private String answer = "";
    private String audioUrl = "";
    private String subtitle = "";
    private String title = "";
    /**
     * Must be non-null before build, which calls size on it; the page passes its own list, which
     * build may fill.
     */
    private List<SelectOption> options = null;
    private ItemClickListener clickListener;
    private boolean answered = false;

    public CK2SelectQuestionStem(Context context) {
        this(context, null);
        // Only this constructor sets context and inflates the views; a stem made through the other
        // constructors has a null itemContainer and context, and build needs both.
        this.context = context;
        initViews();
    }

    public CK2SelectQuestionStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2SelectQuestionStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CK2SelectQuestionStem setElements(ArrayList<Element> elements) {
        // Replaces the default list with the caller's list; build passes it to loadElements and
        // then scans it.
        stemElements = elements;
        return this;
    }

    public CK2SelectQuestionStem setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
        return this;
    }

    @Override
    public void startAll() {
        // The audio is stopped first, and then the base class's startAll runs.
        stopAudio();
        super.startAll();
    }

    public void stopAudio() {
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
    }

    public String getAnswer() {
        return answer;
    }

    public List<SelectOption> getRandStem() {
        // Relies on child i matching options index i. selected is only ever set to true here, and
        // set writes the same object back into the list.
        for (int i = 0; i < itemContainer.getChildCount(); ++i) {
            if (((CK2SelectQuestionItem) itemContainer.getChildAt(i)).isClicked()) {
                SelectOption option = options.get(i);
                option.selected = true;
                options.set(i, option);
            }
        }

        return options;
    }

    public CK2SelectQuestionStem setOptions(List<SelectOption> options) {
        this.options = options;
        return this;
    }

    public CK2SelectQuestionStem setStatus(AnswerState status) {
        this.status = status;
        return this;
    }

    public AnswerState getTestpageStatus() {
        return status;
    }

    public String getmRightAnswer() {
        return rightAnswer;
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_select_question_stem_view, this, true);
        itemContainer = (LinearLayout) view.findViewById(R.id.ll_stem_ck2_select_question_stem_view);
        stemLayout = (RelativeLayout) view.findViewById(R.id.rl_ck2_select_question_stem_view);
        absoluteLayout = (AbsoluteLayoutExpand) view.findViewById(R.id.absolute_stem_layout_ck2_select_question_stem_view);
        contentLayout = (AbsoluteLayoutHeightWrapExpand) view.findViewById(R.id.con_player_element_ck2_select_question_stem_view);
        titleView = (TextView) view.findViewById(R.id.tv_title_ck2_select_question_stem_view);
        audioView = (AudioView) view.findViewById(R.id.audio_view_ck2_select_question_stem_view);
        imageView = (ImageView) view.findViewById(R.id.stem_image);
    }

    @Override
    protected int getMinHeight() {
        return 135;
    }

    public void build() {
        // Lets the base class load the elements into contentLayout before this method picks out
        // the audio, image, title and items.
        loadElements(stemElements, contentLayout);

        for (int i = 0; i < stemElements.size(); ++i) {
            Element child = stemElements.get(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals("audio")) {
                    audioUrl = child.getTextContent();
                    // The audio view is shown only when the element has non-empty text.
                    if (audioUrl != null && !audioUrl.equals("")) {
                        audioView.setVisibility(VISIBLE);
                        audioView.setUrl(audioUrl);
                    }
                }
                if (child.getNodeName().equals("image")) {
                    // An image without both w and h attributes is skipped, and parseInt throws if
                    // either value is not an integer.
                    if (child.hasAttribute("w") && child.hasAttribute("h")) {
                        String url = child.getTextContent();
                        // In local mode a non-empty URL is replaced by the path of the downloaded
                        // file under the player's save path.
                        if (AppConfig.isLocal) {
                            // 尝试读取已下载的文件
                            if (url != null && !url.equals("")) {
                                url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
                            }
                        }
                        imageWidth = Integer.parseInt(child.getAttribute("w"));
                        imageHeight = Integer.parseInt(child.getAttribute("h"));
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = ScreenScaleUtils.scaleWidth(imageWidth);
                        params.height = ScreenScaleUtils.scaleHeight(imageHeight);
                        imageView.setLayoutParams(params);
                        GlideUtils.loadImageResized(getContext(), url, R.drawable.defualt_pic, R.drawable.defualt_pic, imageView);
                    }
                }

                if (child.getNodeName().equals("title")) {
                    title = child.getTextContent();
                }

                // Options are parsed only when the list is empty, so a list restored by the page
                // keeps its order and its selected flags.
                if (options.size() <= 0) {
                    if (child.getNodeName().equals("items")) {
                        List<Element> keys = XmlUtils.getChildElements(child, "key");
                        for (int j = 0; j < keys.size(); ++j) {
                            SelectOption option = new SelectOption();
                            // A missing right attribute yields an empty string, and parseInt then
                            // throws; any value other than 1 marks the option as wrong.
                            int rightValue = Integer.parseInt(keys.get(j).getAttribute("right"));
                            if (rightValue == 1) {
                                // Uses the same 1-based index as the row label. For example, if
                                // the third key is right, the answer is indexToLetter(3), which is
                                // the third row's label; if several keys are right, the last one
                                // wins.
                                rightAnswer = TimeUtils.indexToLetter(j + 1);
                                option.rightValue = 1;
                            } else {
                                option.rightValue = -1;
                            }
                            option.text = keys.get(j).getTextContent();
                            options.add(option);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < options.size(); ++i) {
            final CK2SelectQuestionItem item = new CK2SelectQuestionItem(context);
            item.setTextContent(options.get(i).text);
            item.setTag(options.get(i));
            item.setTextNo(i + 1);
            item.setClickListener(new ItemClickListener() {
                @Override
                public void onClick() {
                    // The tag holds this row's SelectOption, so the handler does not depend on the
                    // loop index.
                    SelectOption option = (SelectOption) item.getTag();
                    item.setClicked();
                    item.setSelectQuestionItemPressedStyle();
                    if (option.rightValue == 1) {
                        setStatus(AnswerState.RIGHT);
                    } else {
                        setStatus(AnswerState.WRONG);
                    }
                    // setOnClick must have been called before this runs; the page's listener then
                    // copies the status and submits.
                    clickListener.onClick();
                }
            });
            itemContainer.addView(item);
        }

        // Rows chosen earlier are marked as clicked, so the next getRandStem keeps their selected
        // flag.
        for (int i = 0; i < options.size(); ++i) {
            if (options.get(i).selected) {
                ((CK2SelectQuestionItem) itemContainer.getChildAt(i)).setClicked();
            }
        }

        // Runs only when the page passed a recorded status. Each chosen row gets the pressed style
        // and the status is recomputed from it, so the last chosen row decides the status.
        if (status != AnswerState.NONE) {
            for (int i = 0; i < options.size(); ++i) {
                SelectOption option = options.get(i);
                if (option.selected) {
                    if (option.rightValue == 1) {
                        ((CK2SelectQuestionItem) itemContainer.getChildAt(i)).setSelectQuestionItemPressedStyle();
                        setStatus(AnswerState.RIGHT);
                    } else {
                        ((CK2SelectQuestionItem) itemContainer.getChildAt(i)).setSelectQuestionItemPressedStyle();
                        setStatus(AnswerState.WRONG);
                    }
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

    public void setOnClick(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setChildrenEnabled(boolean enabled) {
        // Enabling reaches only absoluteLayout's children; the option rows' first inner views are
        // disabled here but never re-enabled.
        absoluteLayout.setChildrenEnable(enabled);
        if (!enabled) {
            for (int i = 0; i < itemContainer.getChildCount(); ++i) {
                ((LinearLayout) ((CK2SelectQuestionItem) itemContainer.getChildAt(i)).getChildAt(0)).getChildAt(0).setEnabled(false);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When the layout changes, the content is moved down by the scaled startOffset and the
        // item and image sizes are recomputed with the current scale.
        if (changed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            params.topMargin = (int) ScreenScaleUtils.scaleHeight((float) startOffset);
            contentLayout.setLayoutParams(params);
            updateImageLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title text is set during measure once ScreenScaleUtils.scale is nonzero, because
        // scaleSpans uses that scale; an empty title hides the view.
        if (title != null && titleView != null && ScreenScaleUtils.scale != 0) {
            if (!title.equals("")) {
                titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(title)));
            } else {
                titleView.setText("");
                titleView.setVisibility(GONE);
            }
        }
    }

    public void updateImageLayout() {
        for (int i = 0; i < itemContainer.getChildCount(); ++i) {
            ((CK2SelectQuestionItem) itemContainer.getChildAt(i)).updateLayout();
        }
        // imageWidth and imageHeight stay 0 when build found no image element with both sizes.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ScreenScaleUtils.scaleWidth(imageWidth);
        params.height = ScreenScaleUtils.scaleHeight(imageHeight);
        imageView.setLayoutParams(params);
    }
}
