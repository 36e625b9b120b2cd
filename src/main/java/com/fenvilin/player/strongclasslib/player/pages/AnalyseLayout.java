/*
 * Builds a panel that shows the correct answer, a detailed explanation and an audio clip for a
 * test question. Each of these sections is hidden when its value is null or empty, or when bit 128
 * of PlayerState.screenMode is set. setAnserStatus marks the answer right or wrong, and its first
 * call slides the panel open. Opening and closing go through setExpand, which stores the flag and
 * then starts a 300 ms vertical slide of the canvas. resetAnimation, run before each slide and
 * when a slide ends, applies the views that match the stored flag.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.AudioView;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

public class AnalyseLayout extends RelativeLayout implements View.OnClickListener{

    private ImageView showHideIcon;
    private LinearLayout expandLayout;
    private RelativeLayout canvasLayout;
    /**
     * Target state of the panel. updateExpandState reads it, so it must be written before any
     * reset runs.
     */
    private boolean expanded;
    private TextView detailAnswerText;
    private TextView rightAnswerText;
    private LinearLayout rightAnswerDetailLayout;
    private LinearLayout rightAnswerLayout;
    private TextView answerStatusText;
    private TextView rightAnswerHint;
    private TextView rightDetailHint;
    private ImageView answerCheckIcon;
    private TextView mp3Text;
    private LinearLayout mp3DetailLayout;
    private TextView dtqkText;
    private AudioView audioView;
    private TextView nextPageButton;
    private RelativeLayout mouseGapLayout;
    private View rootView;
    /**
     * Set to true by the first setAnserStatus call, so only that call opens the panel by itself.
     * Nothing in this class sets it back to false.
     */
    private boolean answered = false;

    public AnalyseLayout(Context context) {
        super(context);
        initViews();
    }

    public AnalyseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnalyseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    private void initViews(){
    	// Inflating without a parent drops the layout root's own params, so addView below supplies
    	// MATCH_PARENT for both width and height.
    	rootView = LayoutInflater.from(getContext()).inflate(R.layout.analyse_view, null);
    	addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	
    	rightAnswerText = (TextView)rootView.findViewById(R.id.test_right_answer);
    	rightAnswerLayout = (LinearLayout)rootView.findViewById(R.id.ll_right_answer);
    	
    	nextPageButton = (TextView)rootView.findViewById(R.id.test_next_page_btn);
    
    	detailAnswerText = (TextView)rootView.findViewById(R.id.test_right_detail_answer);
    	rightAnswerDetailLayout = (LinearLayout)rootView.findViewById(R.id.ll_right_answer_detail);
    	
    	mp3DetailLayout = (LinearLayout)rootView.findViewById(R.id.ll_right_mp3_detail);
    	mp3Text = (TextView)rootView.findViewById(R.id.tv_mp3);
    	audioView = (AudioView) rootView.findViewById(R.id.audio_view);
    	rightAnswerHint = (TextView)rootView.findViewById(R.id.tv_right_answer_hint);
    	
    	answerCheckIcon = (ImageView)rootView.findViewById(R.id.iv_test_check);
    	rightDetailHint  = (TextView)rootView.findViewById(R.id.tv_right_detail_hint);
    	answerStatusText = (TextView) rootView.findViewById(R.id.answer_status);
    	dtqkText = (TextView)rootView.findViewById(R.id.tv_dtqk);
    	expandLayout = (LinearLayout)rootView.findViewById(R.id.sv_expand);
    	showHideIcon = (ImageView)rootView.findViewById(R.id.iv_test_show_hide);
    	canvasLayout = (RelativeLayout) rootView.findViewById(R.id.analyse_canvas);
    	mouseGapLayout = (RelativeLayout)rootView.findViewById(R.id.analyse_canvas_mouse_gap);
    	
    	
    	// Hides all three answer sections at construction when the flag bit is set. The setters
    	// below check the same bit again, so later data cannot show them.
    	if (BitUtils.hasFlag(PlayerState.screenMode, 128)) {
    	    rightAnswerLayout.setVisibility(GONE);
            mp3DetailLayout.setVisibility(GONE);
            rightAnswerDetailLayout.setVisibility(GONE);
        }
    	
    	nextPageButton.setOnClickListener(this);
    	showHideIcon.setOnClickListener(this);
    	// A listener makes the gap view consume taps. onClick matches neither of its two ids for
    	// this view, so those taps do nothing further.
    	mouseGapLayout.setOnClickListener(this);
    }

    /**
     * The answer row is shown only when the flag bit is clear and the text is non-empty. Otherwise
     * the row is hidden and the previously set text is left in place.
     */
    public void setmRightAnswer(String mRightAnswer){
        if (BitUtils.hasFlag(PlayerState.screenMode, 128)
                || mRightAnswer == null || mRightAnswer.equals("")) {
            rightAnswerLayout.setVisibility(GONE);
        } else {
            rightAnswerText.setText(mRightAnswer+"");
            rightAnswerLayout.setVisibility(VISIBLE);
        }
	}
	
	public void stopAudio(){
        if (audioView != null) {
            audioView.stopIfPlaying();
        }
	}
	
	/**
	 * Follows the same rule as setmRightAnswer, applied to the detail row and its text.
	 */
	public void setDetailAnswer(String mDetailAnswer){
        if (BitUtils.hasFlag(PlayerState.screenMode, 128)
                || mDetailAnswer == null || mDetailAnswer.equals("")) {
            rightAnswerDetailLayout.setVisibility(GONE);
        } else {
            detailAnswerText.setText(mDetailAnswer);
            rightAnswerDetailLayout.setVisibility(VISIBLE);
        }
	}
	
	public void setAnalyzeMp3(String mp3){
	    // The URL reaches the audio view before the visibility checks, so it is set even when the
	    // row ends up hidden.
	    audioView.setUrl(mp3);
		if (BitUtils.hasFlag(PlayerState.screenMode, 128)
                || mp3 == null || mp3.equals("")) {
			mp3DetailLayout.setVisibility(GONE);
		}else{

		    mp3DetailLayout.setVisibility(VISIBLE);

		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measuring, forces the expand area to two thirds of the screen height. The
        // multiply happens before the integer divide, so 1920 gives 1280 px and 1000 gives 666 px.
        // Nothing changes while screenHeight is still 0.
        if(ScreenScaleUtils.screenHeight!=0&&expandLayout!=null){
            ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
            layoutParams.height = ScreenScaleUtils.screenHeight * 2/3;
            expandLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any state other than WRONG or RIGHT still shows the icon but keeps the previous text and
     * image.
     */
    public void setAnserStatus(AnswerState state){
        answerCheckIcon.setVisibility(VISIBLE);
        if (state == AnswerState.WRONG) {
            answerStatusText.setText(R.string.answer_wrong);
            answerCheckIcon.setImageResource(R.drawable.test_wrong);
        } else if (state == AnswerState.RIGHT) {
            answerStatusText.setText(R.string.answer_right);
            answerCheckIcon.setImageResource(R.drawable.test_right);
        }
        if (!answered) {
            answered = true;
            setExpand(true);
        }
    }
	
	 /**
	  * The flag is stored first because the reset inside animateExpand reads it. Passing the
	  * current value still replays the slide.
	  */
	 public void setExpand(boolean expand){
         expanded = expand;
         animateExpand(expand);

     }

     public boolean isExpanded(){
         return expanded;
     }

    /**
     * Puts the panel in its settled state. Collapsed hides the content and the gap and shows the
     * expand icon; expanded shows both and swaps in the shrink icon.
     */
    private void updateExpandState(){
        if (!expanded) {
            expandLayout.setVisibility(GONE);
            showHideIcon.setImageResource(R.drawable.ans_expand_drawable);
            mouseGapLayout.setVisibility(GONE);
        } else {
            showHideIcon.setImageResource(R.drawable.ans_shrink_drawable);
            expandLayout.setVisibility(VISIBLE);
            mouseGapLayout.setVisibility(VISIBLE);
        }
    }

    
    private void animateExpand(boolean expand) {
        float fromY, toY;
        // Clearing a running slide first detaches its end listener, so a half-finished slide
        // cannot settle the views afterwards. The reset also applies the new flag at once.
        resetAnimation();
        // Kept visible for the slide even when collapsing, because the reset above has just hidden
        // it. The reset at animation end hides it again.
        expandLayout.setVisibility(VISIBLE);
        if (!expand) {
            rootView.setBackgroundResource(R.color.transparent);
            fromY = 0f;
            // Collapsing moves the canvas from 0 down to the root's current height, for example 0
            // to 800 px, over a transparent background. Expanding moves it back up over the mask
            // colour. Before the first layout getHeight() is 0, so the slide covers no distance.
            toY = rootView.getHeight();
            mouseGapLayout.setVisibility(GONE);
        } else {
            rootView.setBackgroundResource(R.color.mask_color);
            fromY = rootView.getHeight();
            toY = 0f;
            mouseGapLayout.setVisibility(VISIBLE);
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(animationListener);
        canvasLayout.startAnimation(animation);
    }

    /**
     * Only the end callback acts. It calls resetAnimation so the views settle to the final state.
     */
    private android.view.animation.Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            resetAnimation();
        }
    };

    /**
     * Detaches the listener before clearing, so the removed animation cannot call back into this
     * view. It then syncs the views with expanded, including when no animation was running.
     */
    public void resetAnimation(){
        if (canvasLayout.getAnimation() != null) {
            canvasLayout.getAnimation().setAnimationListener(null);
            canvasLayout.clearAnimation();
        }
        updateExpandState();
    }

	/**
	 * Frees the audio view and settles the panel without animating.
	 */
	public void release(){
        audioView.release();
        resetAnimation();
		LogUtils.logDebug("release_testpage");
	}

    /**
     * onClick calls this without a null check, so it must be set before the next-page button can
     * be tapped.
     */
    private NextPageListener nextPageListener = null;

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The show/hide icon toggles the panel, and the
        // next-page button notifies the listener.
        int i = v.getId();
        if (i == R.id.iv_test_show_hide) {
            setExpand(!expanded);
        } else if (i == R.id.test_next_page_btn) {
            nextPageListener.onNextPage();
        }
    }

    /**
     * Package-private, so only types in this package can implement it. It is told when the
     * next-page button is tapped.
     */
    interface NextPageListener {
        void onNextPage();
    }
    
    /**
     * getDimension returns pixels, hence COMPLEX_UNIT_PX for text sizes. The int casts drop any
     * fractional pixel from width and height values.
     */
    public void applyTestPageSizes() { 
    	
    	nextPageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp16));  
    	// The cast assumes the button's parent in analyse_view is a RelativeLayout.
    	RelativeLayout.LayoutParams nextPageParams =(RelativeLayout.LayoutParams) nextPageButton.getLayoutParams(); 
    	nextPageParams.width = (int) getResources().getDimension(R.dimen.test_page_next_btn_width);
    	nextPageParams.height = (int) getResources().getDimension(R.dimen.test_page_next_btn_height);
    	nextPageButton.setLayoutParams(nextPageParams);
    	
    	dtqkText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	rightAnswerHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	
    	rightAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	mp3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	
    	ViewGroup.LayoutParams answerCheckParams =   answerCheckIcon.getLayoutParams();
    	answerCheckParams.width = (int) getResources().getDimension(R.dimen.analyse_layout_iv_answer_check_width);
    	answerCheckParams.height = (int) getResources().getDimension(R.dimen.analyse_layout_iv_answer_check_height);
    	answerCheckIcon.setLayoutParams(answerCheckParams);
    	rightDetailHint  .setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	detailAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_test_page_size_sp14));
    	ViewGroup.LayoutParams  showHideParams	=showHideIcon.getLayoutParams(); 
    	showHideParams.width = (int) getResources().getDimension(R.dimen.analyse_layout_iv_show_or_hide_width);
    	showHideParams.height = (int) getResources().getDimension(R.dimen.analyse_layout_iv_show_or_hide_height);
    	showHideIcon.setLayoutParams(showHideParams);
    }
    public void setNextPageListener(NextPageListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }
}
