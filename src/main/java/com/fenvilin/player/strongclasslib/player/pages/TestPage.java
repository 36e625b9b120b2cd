/*
 * Base view for exercise pages and their answer-analysis view: it inflates a title bar with
 * complete, reset and next buttons, a countdown bar, an analysis panel and the element area.
 * testStatus decides the mode. NONE means the page is being answered; any other value switches to
 * review, where updateButtons shows the analysis and the next button, locks the elements, hides
 * the keyboard and stops the timer. When parseNodes reads a positive "anst" limit, reloadPage and
 * stopAllElements start a one-second Timer whose thread posts ticks to the handler, and reaching
 * the limit calls onTimerFinished. onNextQuestion posts a level-1 ElementInfo that
 * TestPageContainer handles to move to another page.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.cache.ExamStatusManager;
import com.fenvilin.player.strongclasslib.player.cache.SoundPlayer;
import com.fenvilin.player.strongclasslib.player.data.ElementInfo;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

/**
 * 练习页以及答案解析页
 */
public class TestPage extends ClassPage implements View.OnClickListener {

    private TextView questionTypeText;//题目类型

    private RelativeLayout titleLayout;//标题栏容器
    private LinearLayout titleButtonLayout;//标题栏按钮布局
    private RelativeLayout analysisLayout;//答案解析容器

    private TextView completeButton;//完成按钮
    private TextView resetButton;//重置按钮
    private TextView nextButton;//进入下一题按钮
    private AnalyseLayout analyseLayout;

    private TextView scoreText;//口语题目评分文本
    private ProgressBar countDownBar;//计时器进度条

    /**
     * Private and never reset in this class, so a reload or resume continues counting from the
     * previous value instead of starting again.
     */
    private int elapsedSeconds = 0;//已经用时(秒)
    /**
     * A value of 0 means no time limit. It comes from the "anst" attribute and also serves as the
     * countdown bar's maximum.
     */
    private int maxSeconds = 0;//最大用时(秒)
    /**
     * A non-null timer is what isTimerRunning reports. stopTimer sets it back to null.
     */
    private Timer timer;
    private TimerTask timerTask = null;
    /**
     * Created in initViews. The no-argument Handler binds to the looper of the thread that calls
     * initViews, so Timer ticks are handled there and not on the Timer thread.
     */
    private Handler handler;

    private AbsoluteLayout backgroundLayout;


    /**
     * NONE means not yet answered. setTestStatus with any other value puts the page into review
     * mode.
     */
    private AnswerState testStatus = AnswerState.NONE;//练习题结果

    private boolean needResetBtn = false;//是否需要重置按钮
    private boolean needCompleteBtn = false;//是否需要完成按钮

    /**
     * Makes submitAnswer play its feedback sound at most once for each page instance. Nothing in
     * this class clears it.
     */
    private boolean answerReported = false;//是否已经作答

    public TestPage(Context context) {
        super(context);
    }

    public TestPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // With attachToRoot set to true, inflate returns this page itself, so the lookups below
        // search this page's own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_page_view, this, true);

        elementContainer = (AbsoluteLayoutExpand) view.findViewById(R.id.test_page_element_con);
        bgImage = (ImageView) view.findViewById(R.id.test_page_bg_img);
        questionTypeText = (TextView) view.findViewById(R.id.question_type);
        analysisLayout = (RelativeLayout) view.findViewById(R.id.test_page_analysis_con);
        titleLayout = (RelativeLayout) view.findViewById(R.id.test_page_title);
        backgroundLayout = (AbsoluteLayout) view.findViewById(R.id.test_page_bg_con);
        countDownBar = (ProgressBar) view.findViewById(R.id.test_page_count_down_pro);

        titleButtonLayout = (LinearLayout) view.findViewById(R.id.test_page_title_button_con);
        completeButton = (TextView) view.findViewById(R.id.test_page_btn_complete);
        nextButton = (TextView) view.findViewById(R.id.test_page_btn_next_question);
        resetButton = (TextView) view.findViewById(R.id.test_page_btn_reset);
        scoreText = (TextView) view.findViewById(R.id.test_page_btn_score);
        Typeface triadFont = Typeface.createFromAsset(getContext().getAssets(), "font/texttype.TTF");
        scoreText.setTypeface(triadFont);

        analyseLayout = (AnalyseLayout) view.findViewById(R.id.analyseLayout);
        resetButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // 下一题监听
        analyseLayout.setNextPageListener(new AnalyseLayout.NextPageListener() {
            @Override
            public void onNextPage() {
                // Unlike the title bar's next button, this path does not check isExpanded, so
                // moving on works while the analysis is expanded.
                onNextQuestion();
            }
        });

        // updateButtons needs elementContainer and analysisLayout, which are assigned above. Both
        // need flags are still false here, so the complete and reset buttons stay hidden until a
        // subclass calls the setters.
        testStatus = AnswerState.NONE;
        updateButtons();
        // Message 0 means the limit was reached and message 1 is an ordinary tick. Both then
        // refresh the bar from elapsedSeconds.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        onTimerFinished();
                        break;
                }
                countDownBar.setProgress(elapsedSeconds);
            }
        };
    }

    protected void setQuestionType(String type) {
        questionTypeText.setText(type);
        // Setting the same layout params again asks the view for a new layout pass after the text
        // changes.
        RelativeLayout.LayoutParams questionTypeTextLP = (RelativeLayout.LayoutParams) questionTypeText.getLayoutParams();
        questionTypeText.setLayoutParams(questionTypeTextLP);
    }

    protected void enableCompleteButton() {
        completeButton.setEnabled(true);
    }

    protected void disableCompleteButton() {
        completeButton.setEnabled(false);
    }

    /**
     * 显示分数
     *
     * @param newScore
     */
    protected void setOralQuestionScore(float newScore) {
        // The cast truncates toward zero, so a score of 87.9 is shown as "87分".
        scoreText.setVisibility(VISIBLE);
        this.scoreText.setText(String.valueOf((int) newScore) + "分");
    }

    /**
     * 获取题目答案情况
     *
     * @return
     */
    public AnswerState getTestStatus() {
        return testStatus;
    }

    /**
     * 设置当前题的答题情况
     *
     * @param status
     */
    public void setTestStatus(AnswerState status) {
        // Before setBaseInfo has run, baseInfo is null, so the status is kept only on this page
        // and not recorded in ExamStatusManager.
        this.testStatus = status;
        if (baseInfo != null) {
            ExamStatusManager.getInstance().setStatus(baseInfo.index, status);
        }
        updateButtons();
    }

    /**
     * 设置题目答案
     *
     * @param rightAnswers
     */
    protected void setRightAnswer(String rightAnswers) {
        analyseLayout.setmRightAnswer(rightAnswers);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Uses the window token of the player activity's focused view. It does nothing when there
        // is no activity, no player view or no focused view.
        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null && PlayerState.playerActivity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(PlayerState.playerActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void parseNodes(Element xml) {
        // The loop below reads elementNodes after the base parse has run.
        super.parseNodes(xml);
        if (xml.hasAttribute("anst")) {
            // Throws NumberFormatException on a non-numeric value. For example, anst="60" gives a
            // 60-second limit, and the bar moves one step per second.
            maxSeconds = Integer.parseInt(xml.getAttribute("anst"));
        }
        // A zero or negative limit leaves the bar's default maximum and keeps the countdown from
        // starting in reloadPage and stopAllElements.
        if (maxSeconds > 0) {
            countDownBar.setMax(maxSeconds);
        }
        String detailAnswer = null;
        for (int i = 0; i < elementNodes.size(); i++) {
            Element child = elementNodes.get(i);
            if (child.getNodeName().equals("detail")) {
                detailAnswer = child.getTextContent().toString();
                analyseLayout.setDetailAnswer(detailAnswer);
            } else if (child.getNodeName().equals("e")) {
                // 类型31: 解析音频
                if (Integer.parseInt(child.getAttribute("type")) == 31) {
                    String analyzeMp3 = XmlUtils.getChildText(child, "url");
                    // In local mode a non-empty url is resolved against the player view's save
                    // path. Otherwise it is passed through unchanged, even when null or empty.
                    if (AppConfig.isLocal && analyzeMp3 != null && !analyzeMp3.equals("") && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
                        analyzeMp3 = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), analyzeMp3).getPath();
                    }
                    analyseLayout.setAnalyzeMp3(analyzeMp3);
                }
            }
        }

    }

    /**
     * 首次做题，开启计时器
     */
    private void onFirstScore() {
        // Stopping first means repeated calls never leave two timers running. A timer starts only
        // while the page is unanswered, and its first tick comes after one second. For example,
        // with maxSeconds 3 and elapsedSeconds 0, the ticks at 1s and 2s send message 1. At 3s the
        // count reaches 3, the timer stops, and message 0 triggers onTimerFinished.
        stopTimer();
        countDownBar.setProgress(elapsedSeconds);
        if (testStatus == AnswerState.NONE) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's background thread. All view updates go through the
                    // handler for that reason.
                    elapsedSeconds += 1;
                    Message msg = new Message();
                    if (elapsedSeconds >= maxSeconds) {
                        // Cancelling from inside run lets the current run finish but stops any
                        // further ticks.
                        stopTimer();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    @Override
    public void setBaseInfo(TimedElement info) {
        super.setBaseInfo(info);
        // Each page that receives its info is recorded as unanswered under its index. This lets
        // the ExamStatusManager checks made in TestPageContainer treat it as not done.
        ExamStatusManager.getInstance().setStatus(info.index, AnswerState.NONE);
    }

    @Override
    protected void loadBackground() {
        // Always uses the fixed exercise background drawable in place of the base class behaviour.
        bgImage.setVisibility(VISIBLE);
        bgImage.setImageResource(R.drawable.test_page_bg);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skipped until ScreenScaleUtils knows the screen size. After that, each measure pass sets
        // the title bar's height to the scaled 80 units and moves the bar up by its own measured
        // height, so it sits at the bottom of that title bar.
        if(ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0 && countDownBar != null){
            countDownBar.setY(ScreenScaleUtils.scaleHeight(80.0F) - countDownBar.getMeasuredHeight());
            if(titleLayout != null){
                ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
                params.height = ScreenScaleUtils.scaleHeight(80);
                titleLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 是否需要做完按钮
     *
     * @param need
     */
    protected void setNeedCompleteBtn(boolean need) {
        // Only shows in the unanswered state. In review, updateButtons hides the complete button
        // whatever this flag says.
        needCompleteBtn = need;
        updateButtons();
    }

    /**
     * 是否需要重做按钮
     *
     * @param need
     */
    protected void setNeedResetBtn(boolean need) {
        // Like the complete flag, this only matters while testStatus is NONE.
        needResetBtn = need;
        updateButtons();
    }

    @Override
    public void releasePage() {
        // Unlike destroy, this also collapses the analysis panel, because a released page may be
        // shown again.
        super.releasePage();
        stopTimer();
        analyseLayout.setExpand(false);//隐藏解析
        analyseLayout.release();
    }

    @Override
    public void destroy() {
        super.destroy();
        stopTimer();
        analyseLayout.release();
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Both are set to null because a cancelled Timer cannot schedule again. This lets
        // onFirstScore build new ones and makes isTimerRunning report false.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * True from the moment onFirstScore schedules a timer until the next stopTimer call.
     */
    public boolean isTimerRunning() {
        return timer != null;
    }

    @Override
    public void startAllElements() {
        // TestPageContainer.pauseAll calls this. Here it stops the analysis audio and halts the
        // countdown while keeping elapsedSeconds.
        super.startAllElements();
        if (analyseLayout != null) {
            analyseLayout.stopAudio();
        }
        stopTimer();

    }

    @Override
    public void stopAllElements() {
        // TestPageContainer.resumeCurrent calls this. It restarts the countdown only when time
        // remains. For example, with maxSeconds 60 and elapsedSeconds 20, the next tick sets it to
        // 21.
        super.stopAllElements();
        if (maxSeconds > 0 && elapsedSeconds < maxSeconds) {
            onFirstScore();
        }

    }

    @Override
    public void reloadPage() {
        super.reloadPage();
        // Unlike stopAllElements, this does not check elapsedSeconds. If the limit was already
        // reached, the first tick after one second calls onTimerFinished again, provided the page
        // is still unanswered.
        if (maxSeconds > 0) {
            onFirstScore();
        }
    }

    private void updateButtons() {
        // INVISIBLE keeps the analysis area's space in the layout, while the unused buttons are
        // removed entirely with GONE.
        if (testStatus == AnswerState.NONE) {
            nextButton.setVisibility(View.GONE);
            completeButton.setVisibility(needCompleteBtn ? View.VISIBLE : View.GONE);
            resetButton.setVisibility(needResetBtn ? View.VISIBLE : View.GONE);
            setChildrenEnabled(true);
            analysisLayout.setVisibility(View.INVISIBLE);
        } else {
            // Any value other than NONE, whether right or wrong, leads to the same review layout.
            // The countdown is stopped here as well.
            analysisLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
            setChildrenEnabled(false);
            setAnalyseAnswerStatus();
            hideKeyboard();
            stopTimer();
        }
    }

    public void setAnalyseAnswerStatus() {
        analyseLayout.setAnserStatus(testStatus);
    }

    protected void setChildrenEnabled(boolean enable) {
        elementContainer.setChildrenEnable(enable);
    }

    protected void onCompleteClicked() {
        submitAnswer();

    }

    protected void submitAnswer() {
        // The first call sets the flag even when the status is still NONE, for example when time
        // runs out unanswered. In that case no sound plays, and later calls play nothing either.
        if (!answerReported) {
            answerReported = true;
            if (testStatus == AnswerState.RIGHT) {
                SoundPlayer.getInstance().playRight();
            } else if (testStatus == AnswerState.WRONG) {
                SoundPlayer.getInstance().playWrong();
            }
        }
    }

    /**
     * An empty hook in this class. Reset clicks do nothing unless a subclass overrides it.
     */
    protected void onResetClicked() {

    }

    protected void onTimerFinished() {
        submitAnswer();
    }

    protected void onNextQuestion() {
        // Has no effect while unanswered. Otherwise it posts a level-1 ElementInfo carrying this
        // page's info, which TestPageContainer.onEventMainThread handles.
        if (testStatus == AnswerState.NONE) {
            return;
        }
        ElementInfo msg = new ElementInfo(1);
        msg.element = baseInfo;
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onClick(View v) {
        // One debounce check covers all three title buttons.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.test_page_btn_reset) {
            onResetClicked();
        } else if (id == R.id.test_page_btn_next_question) {
            // The title bar's next button is ignored while the analysis panel is expanded.
            if (!analyseLayout.isExpanded()) {
                onNextQuestion();
            }
        } else if (id == R.id.test_page_btn_complete) {
            onCompleteClicked();
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        questionTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp16));
        completeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp16));
        // The complete button's params object is reused below for the next and reset buttons, so
        // all three share one size.
        LinearLayout.LayoutParams completeBtnLP = (LinearLayout.LayoutParams) completeButton.getLayoutParams();
        completeBtnLP.width = (int) getResources().getDimension(R.dimen.test_page_next_btn_width);
        completeBtnLP.height = (int) getResources().getDimension(R.dimen.test_page_next_btn_height);
        completeButton.setLayoutParams(completeBtnLP);

        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp16));
        nextButton.setLayoutParams(completeBtnLP);
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp16));
        resetButton.setLayoutParams(completeBtnLP);

        nextButton.setLayoutParams(completeBtnLP);

        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_text_size_sp20));

        analyseLayout.applyTestPageSizes();
    }
}
