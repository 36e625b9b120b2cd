/*
 * Shows an oral test question by wrapping a CK2OralQuestionStem view, built from the page's
 * element nodes, current test status and any earlier saved answer. The stem reports recording
 * changes, which toggle the complete button, and scores, which go to setOralQuestionScore. The
 * first score shows a guide overlay that hides again on touch. On completion or timeout the stem's
 * score level becomes RIGHT or WRONG. removeElements keeps the stem's result in savedAnswer so a
 * later loadElements can restore it.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

public class CK2OralQuestionPage extends TestPage implements CK2OralQuestionStem.ScoreListener {
    private CK2OralQuestionStem stem;
    private RelativeLayout userGuideLayout;
    private ImageView hintImage;

    /**
     * Starts as an empty state and is replaced in removeElements, so the answer survives a remove
     * and reload of the page's elements.
     */
    private OralTextState savedAnswer = new OralTextState();

    public CK2OralQuestionPage(Context context) {
        super(context);
    }

    public CK2OralQuestionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置全部子控件的可用状态，增加 录音按钮的关闭动作
     * @param enable true为可用，false为不可用
     */
    @Override
    protected void setChildrenEnabled(boolean enable) {
        // Uses stem with no null check, so this relies on loadElements having already created it.
        super.setChildrenEnabled(enable);
        if (!enable) {
            stem.disableRecordBtn();
        }
    }


    @Override
    protected void loadElements() {
        setQuestionType(getResources().getString(R.string.oral_page_title));

        stem = new CK2OralQuestionStem(getContext());
        stem.setElements(elementNodes)
                .setState(getTestStatus())
                .setResult(savedAnswer)
                .parseElements();
        stem.setScoreListener(this);
        // The complete button stays disabled while recording, so a recording can't be cut off by
        // completing the page.
        stem.setRecordStateListener(new CK2OralQuestionStem.RecordStateListener() {
            @Override
            public void onRecordStateChanged(boolean isRecording) {
                if (isRecording) {
                    disableCompleteButton();
                } else {
                    enableCompleteButton();
                }
            }
        });
        // Index 0 puts the stem ahead of any other children of elementContainer.
        elementContainer.addView(stem, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //使用指导的内容 添加到整体布局中
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ck2_oral_qest_how_do_you_do, null);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        userGuideLayout = (RelativeLayout) findViewById(R.id.con_rl_oral_user_guide);
        hintImage = (ImageView) findViewById(R.id.iv_oral_ques_hint);
        // Returning false does not consume the touch, so after the guide is hidden on ACTION_DOWN
        // the event still goes on to normal handling.
        userGuideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userGuideLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        setNeedCompleteBtn(true);
        setNeedResetBtn(false);  // 口语题 不需要 重置按钮


        //口语题不需要正确答案，因此给个""就好
        String ans = "";
        setRightAnswer(ans);

        // The network warning appears only when the question has no answer state yet.
        if (stem.getState() == AnswerState.NONE) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.please_answer_ques_while_network_is_connected);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //当前已经测量过自身了
        if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0) {
            return;
        }

        if (stem == null) {
            return;
        }
        //设置stem的实际大小
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The stem is made shorter by a scaled 80 and shifted down by the same amount; with a spec
        // size of 1000 and a scaled value of 60, it gets height 940 and Y 60.
        float space = ScreenScaleUtils.scaleHeight(80);
        ViewGroup.LayoutParams params = stem.getLayoutParams();
        params.height = (int) (height - space);
        stem.setLayoutParams(params);

        stem.setY(space); // 试图控件需要往下移

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Whenever layout changes, the hint image is set back to its width and height from
            // dimension resources.
            RelativeLayout.LayoutParams hintImageParams = (RelativeLayout.LayoutParams) hintImage.getLayoutParams();
            float w = getResources().getDimension(R.dimen.player_test_page_iv_oral_ques_hint_width);
            float h = getResources().getDimension(R.dimen.player_test_page_iv_oral_ques_hint_height);
            hintImageParams.width = (int) w;
            hintImageParams.height = (int) h;
            hintImage.setLayoutParams(hintImageParams);
        }
    }

    @Override
    protected void removeElements() {
        super.removeElements();
        if (stem == null) {
            return;
        }

        savedAnswer = stem.buildResult();  // 保存当前作答结果

        // Resets and detaches the stem, then clears the field, so the null checks in later calls
        // skip the old view.
        stem.reset();
        elementContainer.removeView(stem);
        stem = null;
    }

    @Override
    public void startAllElements() {
        super.startAllElements();

        if (stem != null) {
            // Stops any playback left from before when the page's elements start again.
            stem.resetPlayback();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (stem != null) {
            stem.resetPlayback();
        }
    }

    @Override
    protected void onCompleteClicked() {
        if (stem.isRecording()) return; // 需要判断 有没有在录音
        int scoreLevel = stem.getScoreLevel();
        // Level 3 counts as unanswered and only shows a toast. Level 2 gives WRONG, and any other
        // level gives RIGHT. The super call runs in every case.
        if (scoreLevel == 3) {
            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
        } else {
            stem.resetPlayback();
            setTestStatus((scoreLevel == 2) ? AnswerState.WRONG : AnswerState.RIGHT);
        }
        super.onCompleteClicked();
    }

    @Override
    protected void onTimerFinished() {
        if (stem == null) {
            return;
        }
        int scoreLevel = stem.getScoreLevel();
        // Playback is stopped and stem callbacks are released before the status is set. Levels 2
        // and 3 both give WRONG, level 1 gives RIGHT, and any other level leaves the status as it
        // is.
        stem.resetPlayback();
        stem.releaseCallbacks();
        if (scoreLevel == 1) {
            setTestStatus(AnswerState.RIGHT);
        } else if (scoreLevel == 2) {
            setTestStatus(AnswerState.WRONG);
        } else if (scoreLevel == 3) {
            setTestStatus(AnswerState.WRONG);
        }

        super.onTimerFinished();
    }

    @Override
    public void onScore(float score) {
        setOralQuestionScore(score);
    }

    @Override
    public void onFirstScore() {
        // Shows the guide overlay inflated in loadElements. It stays until the next ACTION_DOWN on
        // it.
        userGuideLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
}
