/*
 * Shows one oral-reading question: an English sentence, its translation, a reference-audio button,
 * a record button and a button that plays back the learner's recording. Callers chain setState,
 * setResult and setElements and then call parseElements, which reads the XML elements and may
 * start the reference audio at once. Recording goes from onClick to onRecordClick to
 * startRecording, which registers callbacks on the shared SpeechRecorder singleton. stopRecording
 * marks the view busy until the evaluation callback or showNetworkError clears it. A good score
 * colors the title through applyScoreSpans and is kept in an OralTextState that buildResult and
 * getScoreLevel read. The recording and busy flags and both players' statuses decide which button
 * clicks are honoured.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.common.PrefKeys;
import com.fenvilin.player.strongclasslib.custom.GifView;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.model.EvalResponse;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.model.WordDetail;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.speech.SpeechRecorder;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.PermissionUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles clicks for all three buttons itself and listens to the native button through
 * NativeSpeekBtnListener.
 */
class CK2OralQuestionStem extends RelativeLayout implements View.OnClickListener,
        NativeSpeekBtn.NativeSpeekBtnListener{

    private OriginalSpeekBtn originalBtn = null;
    private TextView englishTitle;
    private RecordSpeekBtn recordBtn;
    private NativeSpeekBtn nativeBtn = null;
    private TextView chineseTitle;
    private GifView gifView = null;
    private LinearLayout recordLayout;

    /**
     * Only while this is NONE does parseElements start the reference audio on its own or warn that
     * audio is missing, so set it with setState before parsing.
     */
    private AnswerState state = AnswerState.NONE;

    private List<Element> elements = new ArrayList<>();
    /**
     * Stays empty until a "mode" element is parsed; it is passed to the recorder as the core type.
     */
    private String scoreType = "";//记录类型 en.word.score 或者 en.sent.score
    private String title = "";
    private String audioUrl = "";
    private String imageUrl = "";
    private String wordScoreKey = "en.word.score";
    private String sentScoreKey = "en.sent.score";
    /**
     * True from startRecording until stopRecording or a start failure; while true, neither
     * playback button responds.
     */
    private boolean recording = false;
    private List<WordDetail> scoreItems = null;
    /**
     * -Float.MAX_VALUE is the "not scored yet" sentinel that buildResult and getScoreLevel compare
     * against.
     */
    private float score = -Float.MAX_VALUE;
    /**
     * Empty until the recorder's onAudioSaved callback supplies the path of the learner's saved
     * audio; playNativeAudio refuses to play while it is empty.
     */
    private String nativeMp3Url = "";
    private Mp3Player originalPlayer = null;
    private Mp3Player nativePlayer = null;
    /**
     * Created from the title on the first scoring and then reused, so spans from later attempts
     * are laid over the earlier ones.
     */
    private SpannableString spannable = null;
    public RecordStateListener stateListener;
    private OralTextState result = new OralTextState();
    private ScoreListener scoreListener;
    /**
     * Set by stopRecording while an evaluation is pending and cleared when a result or an error
     * arrives; while true, clicks on all three buttons are ignored.
     */
    private boolean busy = false;
    private EvalResponse response = new EvalResponse();

    /**
     * Lets a caller restore an earlier score and colored title; call it before parseElements,
     * which reads result.spannableText to choose the title text.
     */
    public CK2OralQuestionStem setResult(OralTextState result){
        this.result = result;
        return this;
    }

    /**
     * Starts from this view's own spannable and score, then prefers whatever result already holds.
     * Example: if result.maxScore is still the sentinel and score is 72, the copy gets 72.
     */
    public OralTextState buildResult(){
        OralTextState oralTextState = new OralTextState();
        oralTextState.spannableText  = spannable;
        oralTextState.maxScore  = score;
        if(this.result.maxScore != -Float.MAX_VALUE){
            oralTextState.maxScore = this.result.maxScore;
        }
        if(this.result.spannableText != null){
            oralTextState.spannableText = this.result.spannableText;
        }

        return oralTextState;
    }

    /**
     * Grays the reference button before playback; nativeBtn's pause icon is shown right away
     * instead of waiting for the player's onPlaying.
     */
    public void playNativeAudio(){
        if(nativeMp3Url.equals("")){
            ToastUtils.showToastRes(getContext(), R.string.no_record);
        } else {
            grayOriginalBtn();
            nativePlayer.setDataSource(nativeMp3Url);
            nativePlayer.play();
            //播放的时候按钮为运行时的形态
            nativeBtn.showPauseIcon();
        }
    }


    /**
     * Acts as a play/stop toggle. The player is recreated when it is null, because reset and the
     * error callback drop it. The network check is skipped while audio is already playing, since
     * stopping needs no network, and for local courses (AppConfig.isLocal).
     */
    public void toggleOriginalAudio(){
        if(TextUtils.isEmpty(audioUrl)){
            ToastUtils.showToastRes(getContext(), R.string.no_audio);
        } else {
            if(originalPlayer == null){
                originalPlayer = new Mp3Player(getContext());
                originalPlayer.setOnPlayerStatusListener(originalPlayerListener);
            }
            if(originalPlayer.getStatus() != PlayerController.PlayerStatus.PLAYING && !NetworkUtils.isNetworkAvailable(getContext())
                    && !AppConfig.isLocal) {
                //判断是否有网来决定是否加载音频
                //如果播放器在播放着则不判断网络
                ToastUtils.showToastRes(getContext(), R.string.network_exception);
                return;
            } else {
                // INVALID means no source has been set yet, so the source is set and playback
                // starts. PLAYING toggles to stop. Any other status resumes with play and keeps
                // the current source.
                if(originalPlayer.getStatus() == PlayerController.PlayerStatus.INVALID){
                    originalPlayer.setDataSource(audioUrl);
                    originalPlayer.play();
                } else if(originalPlayer.getStatus() == PlayerController.PlayerStatus.PLAYING){
                    originalPlayer.stop();
                    originalBtn.showStopped();
                } else {
                    originalPlayer.play();
                }
            }

        }
    }


    /**
     * Detaches all three listeners from the shared recorder so it no longer calls back into this
     * view.
     */
    public void releaseCallbacks(){
        SpeechRecorder.getInstance().setEvaluationCallback(null);
        SpeechRecorder.getInstance().setVolumeListener(null);
        SpeechRecorder.getInstance().setMessageListener(null);
    }

    public void disableRecordBtn(){
        recordBtn.setEnabled(false);
    }

    public void setScoreListener(ScoreListener listener){
        this.scoreListener = listener;
    }


    public CK2OralQuestionStem(Context context) {
        this(context,null);
    }

    public CK2OralQuestionStem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * scoreType and title are still empty here, so setType and setText only give placeholders that
     * parseElements overwrites later. Both players are created here; this is the only place the
     * native player is created.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.ck2_oral_question_stem_view,
                this,true);
        originalBtn = (OriginalSpeekBtn) findViewById(R.id.con_origin_speek_btn);
        englishTitle = (TextView) findViewById(R.id.tv_english_title);
        recordBtn = (RecordSpeekBtn) findViewById(R.id.con_record_speek_btn);
        nativeBtn = (NativeSpeekBtn) findViewById(R.id.con_native_speek_btn);
        chineseTitle = (TextView) findViewById(R.id.tv_chinese_title);
        recordLayout = (LinearLayout) findViewById(R.id.con_ll_record);
        originalBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        nativeBtn.setOnClickListener(this);
        recordBtn.setType(scoreType);
        recordBtn.setText(title);
        nativeBtn.setNativeSpeekBtnListener(this);
        originalPlayer = new Mp3Player(getContext());
        nativePlayer = new Mp3Player(getContext());
        originalPlayer.setOnPlayerStatusListener(originalPlayerListener);
        nativePlayer.setOnPlayerStatusListener(nativePlayerListener);
        normalOriginalBtn();
        normalRecordBtn();
        normalNativeBtn();
    }

    /**
     * 调整录音区域的底部边距和标题字号
     */
    public void adjustLayout(){
        // Called from onLayout whenever the bounds change.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.test_page_dp50);
        recordLayout.setLayoutParams(layoutParams);
        englishTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().
                getDimension(R.dimen.player_test_page_size_sp16));
        chineseTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().
                getDimension(R.dimen.player_test_page_size_sp16));
    }

    /**
     * Walks the elements in list order and dispatches on the node name. The audio branch reads
     * state at the moment it is met, so setState must come first. After the loop the English title
     * shows result.spannableText if one was restored, otherwise the plain title.
     */
    public void parseElements(){
        Element element = null;
        String trans = "";
        for(int i=0;i<elements.size();i++){
            element = elements.get(i);
            if(element.getNodeType()==Node.ELEMENT_NODE){
                if(element.getNodeName().equals("audio")){
                    //如果是缓存课程,将音频地址替换为本地缓存路径
                    this.audioUrl = element.getTextContent();
                    if(AppConfig.isLocal && !TextUtils.isEmpty(this.audioUrl)
                            && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null){
                        this.audioUrl = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(),
                                this.audioUrl).getPath();
                    }
                    // With no network nothing is played and the reference button's visibility is
                    // left as it is, even when audioUrl points to a local cached file.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        //没有网络时不处理音频
                    } else if (TextUtils.isEmpty(this.audioUrl)) {
                        if (NetworkUtils.isNetworkAvailable(getContext()) && state == AnswerState.NONE) {
                            ToastUtils.showToastRes(getContext(), R.string.no_audio);
                        }
                    } else {
                        if (state == AnswerState.NONE) {
                            toggleOriginalAudio();
                            // The native button is grayed while the reference audio starts
                            // automatically, so the two cannot play together.
                            grayNativeBtn();
                        }
                        originalBtn.setVisibility(VISIBLE);
                    }
                }

                if(element.getNodeName().equals("image")){
                    this.imageUrl = element.getTextContent();
                }
                if(element.getNodeName().equals("trans")){
                    trans = element.getTextContent();
                    chineseTitle.setText(trans);
                }

                if(element.getNodeName().equals("title")){
                    this.title = element.getTextContent();
                    recordBtn.setText(this.title);
                }

                if(element.getNodeName().equals("mode")){
                    // "0" selects word scoring and any other integer selects sentence scoring (for
                    // example "1" gives en.sent.score); non-numeric text makes Integer.parseInt
                    // throw NumberFormatException.
                    scoreType = Integer.parseInt(element.getTextContent()) == 0 ? wordScoreKey : sentScoreKey;
                    recordBtn.setType(scoreType);
                }

            }
        }
        if(result.spannableText == null){
            englishTitle.setText(this.title);
        } else{
            englishTitle.setText(result.spannableText);
        }

    }

    public CK2OralQuestionStem setElements(List<Element> elements){
        this.elements = elements;
        return this;
    }

    public CK2OralQuestionStem setState(AnswerState state){
        this.state = state;
        return this;
    }

    public AnswerState getState(){
        return this.state;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Rapid repeat clicks are dropped before any button-specific logic runs.
        if(DebounceUtils.isRapidClick()){
            return;
        }
        if (i == R.id.con_origin_speek_btn) {
            if ((nativePlayer == null || nativePlayer.getStatus() != PlayerController.PlayerStatus.PLAYING) && !recording && !busy) {
                //第二个按钮播放中、录音中或评分中时不响应
                toggleOriginalAudio();
            }

        } else if (i == R.id.con_record_speek_btn) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.network_exception);
                return;
            }
            // The permission check runs only when a recording is being started; if the helper
            // returns true the click ends here. Stopping a running recording skips this check.
            if ((!recording) && PermissionUtils.requestRecordAudioPermission((Activity) getContext())) {
                return;
            }

            if (!busy) {
                onRecordClick();
            }

        } else if (i == R.id.con_native_speek_btn) {
            // Playback of the learner's audio is allowed only when not busy, not recording, the
            // reference player is idle (not playing, preparing or prepared), and nativePlayer
            // still exists. After reset, nativePlayer is null, so this branch does nothing.
            if (!busy && (originalPlayer == null || (originalPlayer.getStatus() != PlayerController.PlayerStatus.PLAYING && originalPlayer.getStatus() != PlayerController.PlayerStatus.PREPRARING && originalPlayer.getStatus() != PlayerController.PlayerStatus.PREPARED)) && !recording && nativePlayer != null) {
                //如果正在第一个按钮在播放或者准备中,则第二播放按钮无法点击
                // 如果正在录音中,第二个按钮是不能点击的
                if (nativePlayer.getStatus() == PlayerController.PlayerStatus.PLAYING) {
                    stopNativePlayback();
                } else {
                    playNativeAudio();
                }

            }

        }

    }

    /**
     * A set CmakeGlobalData.isInitialized blocks both starting and stopping a recording and shows
     * the microphone-busy toast instead.
     */
    private void onRecordClick() {
        if (CmakeGlobalData.isInitialized) {
            ToastUtils.showToastRes(getContext(), R.string.record_failed_mic_may_be_used);
            return;
        }
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void stopNativePlayback(){
        if (nativePlayer != null)
        {
            nativePlayer.stop();
        }
        nativeBtn.showPlayIcon();
    }

    private void stopOriginalPlayback(){
        if(originalPlayer!=null){
            originalPlayer.stop();
        }
        originalBtn.showStopped();
    }

    /**
     * Releases both players and sets them to null. toggleOriginalAudio can rebuild the reference
     * player, but nothing here rebuilds the native one. stopRecording leaves busy true, so busy is
     * cleared afterwards; the recorder singleton is also destroyed.
     */
    public void reset(){
        if(nativePlayer!=null){
            nativePlayer.release();
        }

        if(originalPlayer != null){
            originalPlayer.release();
        }
        stopRecording();
        recording = false;
        busy = false;
        SpeechRecorder.getInstance().setVolumeListener(null );
        recordBtn.setRecordSpeekBtnListener(null );
        SpeechRecorder.getInstance().destroy();

        normalNativeBtn();
        normalOriginalBtn();
        normalRecordBtn();
        nativePlayer = null;
        originalPlayer = null;
    }

    /**
     * stopRecording grays every button and sets busy, so busy is cleared and all three buttons are
     * restored afterwards to leave the view idle.
     */
    public void resetPlayback(){
        stopNativePlayback();
        stopOriginalPlayback();
        stopRecording();
        busy = false;
        normalRecordBtn();
        normalOriginalBtn();
        normalNativeBtn();
    }


    /**
     * The UI is updated and both players are stopped before the recorder is told to stop. busy
     * stays true until the evaluation callback or showNetworkError clears it, so clicks are
     * ignored in between. Listeners hear false, and the global refresh flag is cleared.
     */
    public void stopRecording(){
        recording = false;
        busy = true;
        grayRecordBtn();
        if (stateListener != null) {
            stateListener.onRecordStateChanged(recording);
        }

        CmakeGlobalData.isRefreshing = false;
        SpeechRecorder.getInstance().setVolumeListener(null );

        recordBtn.resetView();
        stopNativePlayback();
        stopOriginalPlayback();
        grayRecordBtn();
        grayNativeBtn();
        grayOriginalBtn();

        SpeechRecorder.getInstance().stopRecording();

    }



    /**
     * Feeds live volume to the record button's animation. onRecordStopped means the recorder
     * stopped on its own, so the view shows a failure toast and returns to idle through
     * resetPlayback.
     */
    SpeechRecorder.VolumeListener recordListener = new SpeechRecorder.VolumeListener(){

        @Override
        public void onVolumeChanged(double volume) {
            recordBtn.showVolume(volume);
        }

        @Override
        public void onRecordStopped() {
            ToastUtils.showToastRes(getContext(), R.string.record_failed);
            resetPlayback();

        }
    };

    /**
     * Only the closed ranges 0–59, 60–79 and 80–100 are tested. A score such as 59.5, or any
     * negative or above-100 value, keeps DKGRAY. Examples: 45 gives red, 70 keeps DKGRAY, 85 gives
     * green.
     */
    public int getScoreColor(float score) {
        int color = Color.DKGRAY;
        if(score >= 0 && score <= 59){
            //如果分数是0 - 59, 显示红色
            color = 0xFFFB6E52;
        } else if(score >= 60 && score <= 79){
            //如果分数是60-79, 保持默认颜色
        } else if(score >= 80 && score <= 100){
            //如果分数是80-100, 显示绿色;
            color = 0xFF1FB5AB;
        }
        return color;
    }

    /**
     * Sets recording and the global refresh flag first and silences both players. It then
     * registers fresh anonymous callbacks on the singleton for this attempt, and last starts
     * capture with scoreType as the core type and title as the reference text.
     */
    public void startRecording(){
        recording = true;
        if (stateListener != null) {
            stateListener.onRecordStateChanged(recording);
        }

        CmakeGlobalData.isRefreshing = true;
        stopOriginalPlayback();
        stopNativePlayback();
        grayOriginalBtn();
        grayNativeBtn();


        SpeechRecorder.getInstance().setCoreType(scoreType);
        SpeechRecorder.getInstance().setVolumeListener(recordListener);
        SpeechRecorder.getInstance().setMessageListener(new SpeechRecorder.MessageListener() {
            @Override
            public void onMessage(String message) {
                ToastUtils.showMessage(getContext(),""+message);
                stopRecording();
            }
        });

        SpeechRecorder.getInstance().setEvaluationCallback(new SpeechRecorder.EvaluationCallback() {
            @Override
            public void onEvaluationResult(String json) {
                // busy is cleared first, so clicks work again on every path below, including the
                // error ones.
                busy = false;

                response = (EvalResponse) JsonUtils.fromJson(json,EvalResponse.class);
                if(response != null){
                    // An overall of -1 or missing details counts as a failed evaluation. score and
                    // scoreItems are stored before the 0–100 range check.
                    if(response.result != null && response.result.overall != -1 && response.result.details != null){
                        score = response.result.overall;
                        scoreItems = response.result.details;
                        // Without a scoreListener, and for scores outside 0–100, the view takes
                        // the error path instead of coloring the title.
                        if (scoreListener != null) {
                            if (score >=0 && score <= 100) {
                                normalOriginalBtn();
                                normalNativeBtn();
                                normalRecordBtn();

                                result.maxScore = score;
                                scoreListener.onScore(score);
                                applyScoreSpans();
                            } else  {
                                showNetworkError();
                            }
                        } else {
                            showNetworkError();
                        }
                        // Guarded by the isGuideOralKey flag in CmakeCache, so onFirstScore fires
                        // only while that flag is false. This block also runs after the error
                        // branches above, as long as overall and details were present.
                        if(!CmakeCache.getBoolean(PrefKeys.isGuideOralKey,false)){
                            CmakeCache.putBoolean(PrefKeys.isGuideOralKey,true);
                            if(scoreListener!=null){
                                scoreListener.onFirstScore();
                            }
                        }

                    } else {
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onAudioSaved(String file) {
                // Stores the recording's path so the native button and playNativeAudio can play it
                // back.
                nativeMp3Url = file;
                nativeBtn.setNativeMp3Url(nativeMp3Url);
            }
        });

        // Any exception from starting capture undoes the flags and button states set above; busy
        // is left untouched.
        try{
            SpeechRecorder.getInstance().startRecording(scoreType,title);
        } catch (Exception e){
            ToastUtils.showMessage(getContext(), "请开启录音权限");
            e.printStackTrace();
            recording = false;
            if (stateListener != null) {
                stateListener.onRecordStateChanged(recording);
            }
            CmakeGlobalData.isRefreshing = false;
            normalOriginalBtn();
            normalNativeBtn();
            normalRecordBtn();
        }

    }

    /**
     * stopRecording sets busy and grays the buttons, so busy and the buttons are restored
     * afterwards, before the toast is shown.
     */
    private void showNetworkError(){
        stopRecording();
        busy = false;
        normalOriginalBtn();
        normalNativeBtn();
        normalRecordBtn();
        ToastUtils.showToastRes(getContext(), R.string.network_exception);
    }




    /**
     * Needs response.result and scoreItems to be non-null, which the evaluation callback checks
     * before calling. Word mode colors the whole title by the overall score. Sentence mode with a
     * single detail colors the whole title by that detail's score. Otherwise each detail colors
     * beginIndex through endIndex inclusive.
     */
    public void applyScoreSpans(){
        Pattern.compile(
                "“|‘|’|”|，|！|!|,|。|？|:|：|\\.");
        List<Integer> scores = new ArrayList<Integer>();

        if(spannable==null){
            spannable = new SpannableString(title);
        }

        if(scoreType.equals(wordScoreKey)){
            spannable.setSpan(new ForegroundColorSpan(getScoreColor(response.result.overall)), 0,
                    spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }else{
            if(scoreItems.size()==1){
                int color = getScoreColor(scoreItems.get(0).score);
                spannable.setSpan(new ForegroundColorSpan(color), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                for(int i=0;i<scoreItems.size();i++){
                    int previousInex = 0;
                    previousInex += scoreItems.get(i).text.length();
                    scores.add(getScoreColor(scoreItems.get(i).score));
                    int color = getScoreColor(scoreItems.get(i).score);
                    // endIndex+1 is used because setSpan's end is exclusive. Example: a detail
                    // with beginIndex 0, endIndex 4 and score 85 colors characters 0–4 green.
                    // Indices beyond the title's length make setSpan throw
                    // IndexOutOfBoundsException.
                    spannable.setSpan(
                            new ForegroundColorSpan(color),
                            scoreItems.get(i).beginIndex,
                            scoreItems.get(i).endIndex+1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

        }

        // Stored so that buildResult, getScoreLevel and a later parseElements see the colored
        // title.
        result.spannableText = spannable;
        englishTitle.setText(spannable);

    }

    public void setRecordStateListener(RecordStateListener stateListener){
        this.stateListener = stateListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the bottom margin and title size when the bounds change; the margin asks for
        // another layout, and the unchanged pass that follows skips this.
        if (changed) {
            adjustLayout();
        }
    }

    public void grayNativeBtn(){
        nativeBtn.setBtnGray();
    }
    public void normalNativeBtn(){
        nativeBtn.setBtnNormal();
    }

    public void normalOriginalBtn(){
        originalBtn.setBtnNormal();
    }

    public void grayOriginalBtn(){
        originalBtn.setBtnGray();
    }

    public void grayRecordBtn(){
        recordBtn.setBtnGray();
    }

    public void normalRecordBtn(){
        recordBtn.setBtnNormal();
    }


    /**
     * Receives true when recording starts, and false when it stops or fails to start.
     */
    interface RecordStateListener{
        void onRecordStateChanged(boolean isRecording);
    }



    /**
     * Keeps the reference button's progress in step with playback and turns the native button on
     * or off as playback starts and ends.
     */
    private PlayerController.PlayerListener originalPlayerListener  = new PlayerController.PlayerListener() {

        @Override
        public void onReleased() {


        }

        @Override
        public void onPrepared() {
            // The total length is divided by 1000, the same scale as the progress set in
            // onPositionChanged. Example: 4500 gives 4. A result of 0 leaves the button's max
            // unchanged.
            int totalLength = originalPlayer.getTotalLength()/1000;
            if(totalLength > 0){
                originalBtn.setMax(totalLength);
            }

        }

        @Override
        public void onPlaying() {
            originalBtn.showPlaying();
            nativeBtn.setBtnGray();
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onCompleted() {
            originalBtn.showStopped();
            normalNativeBtn();
        }

        @Override
        public void onStopped() {
            originalBtn.showStopped();
            normalNativeBtn();

        }

        @Override
        public void onPositionChanged(int position) {
            originalBtn.setProgress(position / 1000);
        }

        @Override
        public void onMuteChanged(boolean isMute) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public void onSeekCompleted() {

        }

        @Override
        public boolean onFullscreenRequested(boolean fullscreen) {
            return false;
        }

        @Override
        public void onError() {
            //当原声按钮出现错误的时候要恢复参考播放按钮和原声按钮
            originalBtn.showStopped();
            normalNativeBtn();
            normalOriginalBtn();
            // The failed player is released and dropped, so the next toggleOriginalAudio call
            // builds a new one.
            if(originalPlayer!=null){
                originalPlayer.stop();
                originalPlayer.release();
                originalPlayer = null;
            }
            ToastUtils.showToastRes(getContext(), R.string.audio_loading_failed);

        }
    };

    /**
     * Mirrors the reference listener: while the learner's audio plays, the reference button is
     * grayed, and it is restored when playback completes or stops.
     */
    private PlayerController.PlayerListener nativePlayerListener  = new PlayerController.PlayerListener() {

        @Override
        public void onReleased() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlaying() {
            nativeBtn.showPauseIcon();
            originalBtn.setBtnGray();
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onCompleted() {
            nativeBtn.showPlayIcon();
            normalOriginalBtn();
        }

        @Override
        public void onStopped() {
            nativeBtn.showPlayIcon();
            normalOriginalBtn();
        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onMuteChanged(boolean isMute) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public void onSeekCompleted() {

        }

        @Override
        public boolean onFullscreenRequested(boolean fullscreen) {
            return false;
        }

        @Override
        public void onError() {
            //录音回放出错时恢复第一个和第二个按钮
            nativeBtn.showPlayIcon();
            normalOriginalBtn();
            normalNativeBtn();
            // Also stops the player and resets the native button's icon to play.
            stopNativePlayback();

        }
    };

    /**
     * onScore is called only for scores from 0 to 100. onFirstScore is called while the guide flag
     * in CmakeCache is still false.
     */
    interface ScoreListener{
        void onScore(float score);
        void onFirstScore();
    }

    /**
     * Returns 1 for a stored score of 80 or more, 2 for a lower stored score, and 3 when there is
     * no score or no colored title. Example: 79.9 gives 2.
     */
    public int getScoreLevel() {


        if(result.maxScore != -Float.MAX_VALUE && result.spannableText != null){
            if(result.maxScore>=80){
                //分数不低于80
                return 1;
            }
            return 2;
        }else{
            return 3;
        }

    }

    public boolean isRecording() {
        return recording;
    }
}
