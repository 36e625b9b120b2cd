/*
 * Shows the result of a section: a pass or fail image and message, the user's correct-answer
 * percentage beside another percentage, each with a 0–100 progress bar, a beat percentage, and
 * restudy and next-section buttons. initViews must run before any setter, because it inflates the
 * layout and assigns every view field the other methods use. setResult picks the message, the
 * image and which buttons and hint show, using the stored section record and the static
 * PlayerState.screenMode flags. It records in resultState which message it set, so that
 * onPageReady can rebuild that message after re-reading text sizes, margins and widths from
 * dimension resources. Button clicks post an IndexInfo on the default EventBus, or show a toast
 * when the network is needed but unavailable.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.data.IndexInfo;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 结果页面
 */
public class StatisticPage extends ClassPage implements View.OnClickListener {

    private ImageView resultImage;                             //反馈图片
    private TextView resultText;                               //反馈内容
    private TextView countText;                                //正确题目个数信息
    private TextView myChartText;                              //我的正确率
    private TextView beatResultText;                           //超越结果标签
    private TextView otherChartText;                           //其他人的比率
    private TextView beatInfoText1;                            //超越信息标签
    private TextView beatInfoText2;                            //超越信息标签第二行
    private TextView myChartLabel;                             //我的记录标签
    private TextView otherChartLabel;                          //其他人记录标签
    private ProgressBar myProgressBar;                         //章节正确率进度条
    private ProgressBar otherProgressBar;                      //其他人的比率进度条
    private RelativeLayout lineContainer;                      //分界线布局
    private RelativeLayout beatInfoContainer;                  //超越信息布局
    private RelativeLayout myProgressLayout, otherProgressLayout;
    private LinearLayout myProgressContainer, otherProgressContainer;
    private Button nextSectionButton, restudyButton;           //下一节按钮，重新学习按钮
    private LinearLayout firstStudyHint;                       //第一次学习到本节的提示
    private boolean passed;                                   // 是否通过
    /**
     * Read only by getTextPass, which builds the highlighted count from it, so setResult must
     * store it before building that text.
     */
    private int courseWareCount;                               // 学完全部时显示的课程节数
    /**
     * The next courseware passed to setResult; onClick looks up its download record, and when it
     * is null the next-section click always falls through to the network check.
     */
    private CourseWare courseware;

    // 当前显示的结果文字类型：0 通过，1 通过并显示分数，2 未通过
    private int resultState = -1;

    public StatisticPage(Context context) {
        super(context);
    }

    public StatisticPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadElements() {
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root drops the layout_ attributes of the XML root, so addView
        // below supplies MATCH_PARENT in both directions instead.
        View view = inflater.inflate(R.layout.statistic_page, null);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        resultText = (TextView) view.findViewById(R.id.txt_statistic_result);
        resultImage = (ImageView) view.findViewById(R.id.img_statistic_result);
        beatResultText = (TextView) view.findViewById(R.id.txt_statistic_beat_result);
        countText = (TextView) view.findViewById(R.id.txt_statistic_count);
        myChartText = (TextView) view.findViewById(R.id.txt_statistic_my_chart);
        otherChartText = (TextView) view.findViewById(R.id.txt_statistic_other_chart);
        beatInfoText1 = (TextView) view.findViewById(R.id.txt_statistic_beat_info_1);
        beatInfoText2 = (TextView) view.findViewById(R.id.txt_statistic_beat_info_2);

        myChartLabel = (TextView) view.findViewById(R.id.my_chart_txt);
        otherChartLabel = (TextView) view.findViewById(R.id.other_chart_txt);

        lineContainer = (RelativeLayout) view.findViewById(R.id.con_statistic_line);
        beatInfoContainer = (RelativeLayout) view.findViewById(R.id.con_beat_info);
        myProgressContainer = (LinearLayout) view.findViewById(R.id.statistic_page_my_progress_con);
        myProgressLayout = (RelativeLayout) view.findViewById(R.id.my_progress_con);
        otherProgressContainer = (LinearLayout) view.findViewById(R.id.statistic_page_other_progress_con);
        otherProgressLayout = (RelativeLayout) view.findViewById(R.id.other_progress_con);
        myProgressBar = (ProgressBar) view.findViewById(R.id.pro_statistic_my_chart);
        otherProgressBar = (ProgressBar) view.findViewById(R.id.pro_statistic_other_chart);
        // bgImage is not declared in this class, so this assigns the field inherited from
        // ClassPage.
        bgImage = (ImageView) view.findViewById(R.id.statistic_page_bg);
        // With a maximum of 100, the values passed to setProgress are whole percentages;
        // setMyScore gives 0 to 100 whenever correctCount is between 0 and totalCount.
        myProgressBar.setMax(100);
        otherProgressBar.setMax(100);
        nextSectionButton = (Button) view.findViewById(R.id.btn_statis_page_next_section);
        restudyButton = (Button) view.findViewById(R.id.btn_statis_page_restudy);
        firstStudyHint = (LinearLayout) view.findViewById(R.id.ll_first_study_hint);

        // Both buttons share onClick, which tells them apart by view id.
        nextSectionButton.setOnClickListener(this);
        restudyButton.setOnClickListener(this);

        // Runs last, because it writes through resultText, countText and the progress bars found
        // above; setMyScore(0, 0) inside it takes the zero-total branch.
        resetViews();
    }

    /**
     * Button visibility is decided in three stages, each able to override the last: the section
     * record, then the flag-16 branch, then the final flag-256/flag-4 check. For example, with
     * complete true, isLastInSubject false and flags 16, 256 and 4 all clear, the next button ends
     * up visible whatever the section record holds. The passed field takes complete, not
     * testPassed.
     */
    public void setResult(boolean complete, boolean testPassed, boolean studyTimeReached, boolean isLastInSubject, int courseWareCount, boolean allSectionFinished, CourseWare nextCourseWare) {

        this.passed = complete;
        this.courseWareCount = courseWareCount;
        this.courseware = nextCourseWare;

        // The lookup uses the player activity's courseware id and the current user id; a null
        // result leaves the next button hidden at this stage.
        CourseWare section = SectionTable.findSection(PlayerState.playerActivity.getCwId(),
                CmakeGlobalData.getUserId());
        // Needs a record with studyStatus 3, a section that is not last in its subject, and
        // neither flag 256 nor flag 4 set in screenMode.
        if (section != null && section.studyStatus == 3 && !isLastInSubject
                && !BitUtils.hasFlag(PlayerState.screenMode, 256)
                && !BitUtils.hasFlag(PlayerState.screenMode, 4)) {
            nextSectionButton.setVisibility(View.VISIBLE);
        } else {
            nextSectionButton.setVisibility(View.GONE);
        }
        // When flag 16 is set, only the hint is hidden; the restudy button, image and result text
        // keep whatever state they had before.
        if (!BitUtils.hasFlag(PlayerState.screenMode, 16)) {
            firstStudyHint.setVisibility(View.VISIBLE);
            restudyButton.setVisibility(View.VISIBLE);
            // When complete is true, next-section visibility is decided again by isLastInSubject
            // alone, replacing the choice made from the section record.
            if (complete) {
                if (!isLastInSubject) {
                    nextSectionButton.setVisibility(View.VISIBLE);
                } else {
                    nextSectionButton.setVisibility(View.GONE);
                }
                resultImage.setBackgroundResource(R.drawable.leke_congratulation_statistic_page);
                // resultState records which text was set so onPageReady can rebuild it with
                // current dimensions. 1 is the spanned count text and 0 is the plain resource
                // string.
                if (allSectionFinished) {
                    // No text size is set on the view for this case, because the spans built by
                    // getTextPass carry absolute pixel sizes.
                    SpannableStringBuilder textPass = getTextPass();
                    resultState = 1;
                    resultText.setText(textPass);
                } else {
                    resultState = 0;
                    // The size is given in pixels straight from the dimension resource, so it is
                    // not scaled again by the font scale.
                    resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.txt_next_section_word_size));
                    resultText.setText(R.string.statistic_page_result_ok);
                }
            } else {
                // Both checks can apply. If testPassed is false, the fail text written second
                // replaces the time text. If studyTimeReached and testPassed are both true, the
                // image, text and resultState keep their previous values, which are empty text and
                // -1 on the first call.
                if (!studyTimeReached) {
                    resultImage.setBackgroundResource(R.drawable.leke_regret_statistic_page);
                    resultText.setText(R.string.statistic_page_result_time_pressed);
                }
                if (!testPassed) {
                    resultImage.setBackgroundResource(R.drawable.leke_regret_statistic_page);
                    Html.fromHtml(getResources().getString(R.string.statistic_page_result_fail_info1)
                            + "<font color='#ffa200' size='24'>&lt;80%</font>"
                            + getResources().getString(R.string.statistic_page_result_fail_info2));
                    resultState = 2;
                    resultText.setText(getTextFail());
                }
                // The not-complete path always hides the next button, overriding the first stage
                // even when the section record had shown it.
                nextSectionButton.setVisibility(View.GONE);
            }
        } else {
            firstStudyHint.setVisibility(View.GONE);
        }
        // Runs last, so either flag hides both buttons and the hint whatever the earlier branches
        // chose.
        if (BitUtils.hasFlag(PlayerState.screenMode, 256) || BitUtils.hasFlag(PlayerState.screenMode, 4)) {
            nextSectionButton.setVisibility(View.GONE);
            restudyButton.setVisibility(View.GONE);
            firstStudyHint.setVisibility(View.GONE);
        }
    }

    /**
     * Builds prefix, count and suffix as three ranges. applyDimension with COMPLEX_UNIT_PX returns
     * its input unchanged, so each size is the dimension in pixels, truncated by the int cast:
     * 23.6 px becomes 23. Both sizes come from the same dimension, so the count range differs from
     * the rest only in colour.
     */
    @NonNull
    private SpannableStringBuilder getTextPass() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String prefix = getResources().getString(R.string.txt_complete_all_study_info_pre);
        String suffix = getResources().getString(R.string.txt_complete_all_study_info_next);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size),
                getResources().getDisplayMetrics());
        float highlightSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size),
                getResources().getDisplayMetrics());
        // append returns the same builder, so each length() is the running end offset. For
        // example, a 4-char prefix and count 85 give prefixEnd 4, countEnd 6, and suffixEnd 6 plus
        // the suffix length.
        int prefixEnd = builder.append(prefix).length();
        // The empty-string concatenation turns the int into its decimal text, so a count of 12
        // adds two characters and a count of 5 adds one.
        int countEnd = builder.append("" + courseWareCount).length();
        int suffixEnd = builder.append(suffix).length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing over text inserted at its edges,
        // so the three ranges stay apart.
        builder.setSpan(new AbsoluteSizeSpan((int) textSize), 0, prefixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) highlightSize), prefixEnd, countEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the count range gets the opaque colour; the alpha byte is FF.
        builder.setSpan(new ForegroundColorSpan(0xFFFFA200), prefixEnd, countEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) textSize), countEnd, suffixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Called from setResult and again from onPageReady, so each call reads the strings and
     * dimension fresh and returns a new builder.
     */
    private SpannableStringBuilder getTextFail() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String part1 = getResources().getString(R.string.statistic_page_result_fail_info1);
        String part2 = getResources().getString(R.string.statistic_page_result_fail_info2);
        // The third string follows the highlighted range and gets the default size with no colour
        // span.
        String part3 = getResources().getString(R.string.statistic_page_result_fail_info3);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size),
                getResources().getDisplayMetrics());
        float highlightSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size),
                getResources().getDisplayMetrics());
        // Same layout as getTextPass, but the highlighted middle range is the second resource
        // string instead of the count.
        int part1End = builder.append(part1).length();
        int part2End = builder.append(part2).length();
        int part3End = builder.append(part3).length();
        builder.setSpan(new AbsoluteSizeSpan((int) textSize), 0, part1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) highlightSize), part1End, part2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFFFFA200), part1End, part2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) textSize), part2End, part3End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The count text puts totalCount before correctCount, in the order of the three resource
     * strings. Integer division truncates: 7 correct out of 9 gives 700 / 9 = 77, shown as "77%".
     */
    public void setMyScore(int correctCount, int totalCount) {
        String countString = getContext().getString(R.string.statistic_page_count_1) + totalCount
                + getContext().getString(R.string.statistic_page_count_2) + correctCount
                + getContext().getString(R.string.statistic_page_count_3);
        countText.setText(countString);
        int percent = 0;
        // Guards against a zero total, for example from resetViews, which would otherwise throw
        // ArithmeticException; the percentage then stays 0.
        if (totalCount != 0) {
            percent = correctCount * 100 / totalCount;
        }
        myProgressBar.setProgress(percent);
        myChartText.setText(percent + "%");
    }

    /**
     * Takes an already computed percentage and applies it as given to both the bar and the label;
     * the bar's range is 0 to 100 from initViews.
     */
    public void setOhterScore(int percent) {
        otherProgressBar.setProgress(percent);
        otherChartText.setText(percent + "%");
    }

    /**
     * Only the label changes; no bar is tied to this value.
     */
    public void setBeatResult(int percent) {
        beatResultText.setText(percent + "%");
    }

    /**
     * Called only from initViews in this class. It does not touch resultState, so a state set by
     * setResult survives.
     */
    private void resetViews() {
        resultText.setText("");
        setBeatResult(0);
        setMyScore(0, 0);
        setOhterScore(0);
    }

    @Override
    protected void removeElements() {
    }

    /**
     * Re-reads every size from dimension resources, so values applied before, such as text sizes
     * and button sizes, follow the current resources. super runs first.
     */
    @Override
    public void onPageReady() {
        super.onPageReady();
        // State 0 is a plain string and needs only a new text size. States 1 and 2 are spanned,
        // and their sizes are fixed inside the spans, so the text is rebuilt. At -1 the result
        // text is left as it is.
        if (resultState == 0) {
            resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_next_section_word_size));
        } else if (resultState == 1) {
            resultText.setText(getTextPass());
        } else if (resultState == 2) {
            resultText.setText(getTextFail());
        }
        beatResultText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_3));
        otherChartText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        myChartText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        beatInfoText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        beatInfoText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        otherChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        myChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.statistic_page_text_size_1));
        nextSectionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size));
        restudyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.txt_next_section_word_size));

        // setLayoutParams makes the view request a new layout, so the new height takes effect.
        ViewGroup.LayoutParams beatInfoParams = beatInfoContainer.getLayoutParams();
        beatInfoParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_beat_info_height);
        beatInfoContainer.setLayoutParams(beatInfoParams);

        ViewGroup.LayoutParams lineParams = lineContainer.getLayoutParams();
        lineParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_line_height);
        lineParams.width = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_line_width);

        ViewGroup.LayoutParams myProgressParams = myProgressLayout.getLayoutParams();
        myProgressParams.width = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_my_progress_width);
        myProgressParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_my_progress_height);
        myProgressLayout.setLayoutParams(myProgressParams);

        ViewGroup.LayoutParams otherProgressParams = otherProgressLayout.getLayoutParams();
        otherProgressParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_other_progress_height);
        otherProgressParams.width = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_other_progress_width);
        otherProgressLayout.setLayoutParams(otherProgressParams);

        // The cast needs this container's parent in statistic_page to be a RelativeLayout;
        // changing the parent type would throw ClassCastException here.
        RelativeLayout.LayoutParams otherContainerParams = (RelativeLayout.LayoutParams) otherProgressContainer.getLayoutParams();
        otherContainerParams.leftMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_other_chart_con_left_margin);
        otherProgressContainer.setLayoutParams(otherContainerParams);

        RelativeLayout.LayoutParams myContainerParams = (RelativeLayout.LayoutParams) myProgressContainer.getLayoutParams();
        myContainerParams.leftMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_con_my_chart_con_left_margin);
        myProgressContainer.setLayoutParams(myContainerParams);

        // This cast, and the one for otherChartText below, need RelativeLayout parents in the
        // layout file.
        RelativeLayout.LayoutParams myChartParams = (RelativeLayout.LayoutParams) myChartText.getLayoutParams();
        myChartParams.bottomMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_txt_my_chart_con_bottom_margin);
        myChartText.setLayoutParams(myChartParams);

        RelativeLayout.LayoutParams otherChartParams = (RelativeLayout.LayoutParams) otherChartText.getLayoutParams();
        otherChartParams.bottomMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_txt_other_chart_bottom_margin);
        otherChartText.setLayoutParams(otherChartParams);

        // The buttons' parent must be a LinearLayout for this cast. The width and height use the
        // same dimensions as the next button, so the two buttons stay the same size.
        LinearLayout.LayoutParams restudyParams = (LinearLayout.LayoutParams) restudyButton.getLayoutParams();
        restudyParams.topMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_restudy_next_right_btn_top_margin);
        restudyParams.width = (int) getResources()
                .getDimension(R.dimen.statistic_page_next_btn_width);
        restudyParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_next_btn_height);
        restudyButton.setLayoutParams(restudyParams);

        LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams) nextSectionButton.getLayoutParams();
        nextParams.topMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_restudy_next_right_btn_top_margin);
        // Only the next button gets a left margin, which sets the gap between it and the restudy
        // button.
        nextParams.leftMargin = (int) getResources()
                .getDimension(R.dimen.statistic_page_next_btn_left_margin);
        nextParams.width = (int) getResources()
                .getDimension(R.dimen.statistic_page_next_btn_width);
        nextParams.height = (int) getResources()
                .getDimension(R.dimen.statistic_page_next_btn_height);
        nextSectionButton.setLayoutParams(nextParams);

        // getDimensionPixelOffset truncates like the int casts above, unlike
        // getDimensionPixelSize, which rounds.
        LinearLayout.LayoutParams resultImageParams = (LinearLayout.LayoutParams) resultImage.getLayoutParams();
        resultImageParams.width = getResources()
                .getDimensionPixelOffset(R.dimen.statistic_page_img_result_w);
        resultImageParams.height = getResources()
                .getDimensionPixelOffset(R.dimen.statistic_page_img_result_h);
        resultImage.setLayoutParams(resultImageParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both buttons post an IndexInfo: 0 for restudy and 1 for next section. Restudy
     * always needs the network; otherwise only a toast is shown.
     */
    @Override
    public void onClick(View v) {
        // Any other view id falls through both branches and does nothing.
        int id = v.getId();
        if (id == R.id.btn_statis_page_restudy) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.network_failed);
            } else {
                EventBus.getDefault().post(new IndexInfo(0));
            }
        } else if (id == R.id.btn_statis_page_next_section) {
            // Stays null when no courseware was given to setResult, which sends the click to the
            // network check.
            SectionDownloadInfo record = null;
            if (courseware != null) {
                record = ResourceDao.queryResource(courseware.cwId, Long.valueOf(CmakeGlobalData.getUserId()));
            }
            // 状态为 3 时无需网络即可进入下一节
            if (record != null && record.status == 3) {
                EventBus.getDefault().post(new IndexInfo(1));
            } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.network_failed);
            } else {
                EventBus.getDefault().post(new IndexInfo(1));
            }
        }
    }
}
