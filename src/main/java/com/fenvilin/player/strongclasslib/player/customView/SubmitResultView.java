/*
 * Result overlay with a restudy button and a next-section button. initView inflates the layout
 * into a full-size child and wires both buttons to onClick. Two span builders produce styled text
 * for a failed result and for a passed result, the latter using studyCount. Both buttons post an
 * IndexInfo event on the default EventBus. Restudy may first set a flag in the shared
 * PlayerState.screenMode when isComplete is set. Next first checks the courseware's stored
 * download record, or else the network.
 */
package com.fenvilin.player.strongclasslib.player.customView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.data.IndexInfo;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Display the result after submiting the answered question.
 */
public class SubmitResultView extends RelativeLayout implements View.OnClickListener {

    /**
     * Number highlighted by getShowTextPass.
     */
    private int studyCount;
    /**
     * Used by the next button to look up the stored download record. When it is null, the lookup
     * is skipped and the network check alone decides.
     */
    private CourseWare courseware;
    /**
     * Gates the screen-mode flag in the restudy branch of onClick.
     */
    private boolean isComplete;
    private int resultStatus = -1;
    private ImageView resultImage;
    private TextView firstStudyHint;
    private Button restudyButton;
    private Button nextButton;
    private ImageView nextSectionIndicator;
    private TextView nextSectionText;
    private LinearLayout firstStudyHintLayout;
    private LinearLayout restudyHint;
    private TextView lastSectionText;
    private LinearLayout submitNextLayout;
    /**
     * construct a SubmitResultView
     */
    public SubmitResultView(Context context) {
        this(context, null);
    }

    public SubmitResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubmitResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout's root-level layout_ attributes are dropped.
        // addView below supplies MATCH_PARENT in both directions instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.submit_result_view, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);
        resultImage = view.findViewById(R.id.img_result);
        firstStudyHint = view.findViewById(R.id.txt_first_study_hint);
        restudyButton = view.findViewById(R.id.btn_submit_result_restudy);
        nextButton = view.findViewById(R.id.btn_submit_result_next);
        nextSectionIndicator = view.findViewById(R.id.img_txt_next_section_indocator);
        nextSectionText = view.findViewById(R.id.txt_next_section);
        firstStudyHintLayout = view.findViewById(R.id.ll_first_study_section_hint);
        restudyHint = view.findViewById(R.id.ll_restudy_hint);
        lastSectionText = view.findViewById(R.id.txt_last_section);
        submitNextLayout = view.findViewById(R.id.ll_submit_next);

        restudyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Gives this view the same fill-parent params; a parent that adds it with its own params
        // replaces them.
        setLayoutParams(params);
    }

    @NonNull
    private SpannableStringBuilder getTextFail() {
        String textBegin = getResources().getString(R.string.your_study_time);
        String textTotalTime = getResources().getString(R.string.of_the_total_time);
        String textEnd = getResources().getString(R.string.please_restudy);
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_next_section_word_size), getResources().getDisplayMetrics());
        // Each index is the length after an append, so each part runs from the previous index to
        // its own. For example, part lengths 6, 2, 5, 3, 4 give 6, 8, 13, 16, 20.
        int start = spanString.append(textBegin).length();
        int lessThanEnd = spanString.append("" + getResources().getString(R.string.less_than)).length();
        int end = spanString.append(textTotalTime).length();
        int endEnd = spanString.append(getResources().getString(R.string.eighty_percent)).length();
        int finalEnd = spanString.append(textEnd).length();
        //前面的文字大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //特殊字体及大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), start, lessThanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Every part gets the same size. Only the less-than part [start,lessThanEnd) and the
        // eighty-percent part [end,endEnd) get the color.
        spanString.setSpan(new ForegroundColorSpan(0xFFFC7451), start, lessThanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //特殊字体及大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), lessThanEnd, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(0xFFFC7451), end, endEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), end, endEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //后面的文字大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), endEnd, finalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private SpannableStringBuilder getShowTextPass() {
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        String textBegin = getResources().getString(R.string.txt_complete_all_study_info_pre);
        String textEnd = getResources().getString(R.string.txt_complete_all_study_info_next);
        // The surrounding words use completion_all_study_text_size, while the number uses
        // txt_next_section_word_size, so the count can be drawn at a different size from the text
        // around it.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.completion_all_study_text_size), getResources().getDisplayMetrics());
        float textSizeNum = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_next_section_word_size), getResources().getDisplayMetrics());
        int start = spanString.append(textBegin).length();
        // studyCount is appended as decimal text. For example, a 3-char prefix and studyCount 15
        // give start 3 and end 5, so the color and number size cover indexes 3 and 4.
        int end = spanString.append(studyCount + "").length();
        int endEnd = spanString.append(textEnd).length();
        //前面的文字
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //特殊字体
        spanString.setSpan(new ForegroundColorSpan(0xFFFF6F55), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //特殊大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSizeNum), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //后面的文字
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), end, endEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming any ACTION_DOWN no child took keeps touches from passing through the overlay to
        // views behind it. Children such as the buttons still see the event first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit_result_next) {
            //点击下一小节
            SectionDownloadInfo info = null;
            if (courseware != null){
                // Looks up this courseware's download record for the current user.
                info = ResourceDao.queryResource(courseware.cwId, CmakeGlobalData.getUserId());
            }
            // status 3 continues without checking the network
            if (info != null && info.status == 3) {
                EventBus.getDefault().post(new IndexInfo(1));
            } else {
                // When no record came back or its status is not 3, the network must be available
                // to go on. Otherwise a toast shows the network-failure text and no event is
                // posted.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    EventBus.getDefault().post(new IndexInfo(1));
                } else {
                    ToastUtils.showToastRes(getContext(), R.string.network_failed);
                }
            }
        } else if (id == R.id.btn_submit_result_restudy) {
            //点击重新学习
            if (isComplete && !BitUtils.hasFlag(PlayerState.screenMode, 16)) {
                // Same rule as in CompletionAllStudyView: flag 16 is set only when complete and
                // not already set, and IndexInfo(0) is posted regardless.
                PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 16, true);
            }
            EventBus.getDefault().post(new IndexInfo(0));
        }
    }

}
