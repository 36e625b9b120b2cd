/*
 * Result panel shown after a section is submitted, inflated into this RelativeLayout. showState
 * first picks the title, message, loading bar and buttons from the caller's flags, and stores the
 * restudy flag and course data that the click handler later reads. setIncentiveData then hides the
 * loading bar and fills in the score changes, totals and ring progress from a ScoreResponse.
 * Button clicks leave the view only as EventBus posts, with IntValue(1) for close, IndexInfo(1)
 * for next and IndexInfo(0) for restudy. adjustLayout resizes the children from separate dimension
 * resources, and setText, setImageView and setBackgroundRes let callers override individual
 * children by id.
 */
package com.fenvilin.player.strongclasslib.custom.incentive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.data.IndexInfo;
import com.fenvilin.player.strongclasslib.player.data.IntValue;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class SubmitIncentiveView extends RelativeLayout implements View.OnClickListener{
    private View rootView;
    private TextView titleView;
    private ProgressBar loadingBar;
    private TextView contentView;
    private LinearLayout resultLayout;

    private RingProgressCmake ringProgress;
    private TextView learnScoreView;
    private TextView happyBeanView;
    private TextView currentScoreView;
    private TextView learnScoreLineView;
    private TextView nextStarTotalView;
    private TextView lekeView;
    private CircleMenuCmake circleMenu;
    private Button restudyButton;
    private Button nextButton;
    private Button closeButton;

    private LinearLayout scoreLayout;
    private LinearLayout beanExpLayout;
    private ImageView learnScoreIcon;
    private ImageView happyBeanIcon;
    private LinearLayout restudyLayout;
    private LinearLayout happyBeanLayout;

    /**
     * Kept after setIncentiveData so updateRingProgress can read the ladder numbers from its
     * result.
     */
    private ScoreResponse incentiveData;
    /**
     * Set by showState and read in onClick to look up the stored download record for the next
     * button; it may be null.
     */
    private CourseWare studyInfo;
    /**
     * Set by showState; onClick uses it to decide whether to raise the screen-mode flag before
     * restudying.
     */
    private boolean restudy;

    public SubmitIncentiveView(Context context) {
        this(context,null);
    }

    public SubmitIncentiveView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs once per instance whichever one
     * is used.
     */
    public SubmitIncentiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflated without a parent and then added with MATCH_PARENT params, so the panel fills
        // this layout.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.submit_incentive_view_phone,null);
        ViewGroup.LayoutParams rootLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView,rootLP);
        titleView = (TextView) rootView.findViewById(R.id.tv_incentive_title);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        contentView = (TextView) rootView.findViewById(R.id.tv_incentive_content);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_incentive_result);

        ringProgress = (RingProgressCmake) rootView.findViewById(R.id.rank_progress_bar);
        learnScoreView = (TextView) rootView.findViewById(R.id.tv_incentive_learn_score);
        happyBeanView = (TextView) rootView.findViewById(R.id.tv_incentive_happy_bean);
        currentScoreView = (TextView) rootView.findViewById(R.id.tv_current_learn_score);
        learnScoreLineView = (TextView) rootView.findViewById(R.id.tv_learn_score_line);
        nextStarTotalView = (TextView) rootView.findViewById(R.id.tv_next_star_total_learn_score);
        lekeView = (TextView) rootView.findViewById(R.id.tv_score_leke);

        circleMenu = (CircleMenuCmake)rootView.findViewById(R.id.circle_view);
        restudyButton = (Button) rootView.findViewById(R.id.btn_restudy);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        closeButton = (Button) rootView.findViewById(R.id.btn_close);

        scoreLayout = (LinearLayout)rootView.findViewById(R.id.ll_score);
        beanExpLayout = (LinearLayout)rootView.findViewById(R.id.ll_score_bean_exp);
        learnScoreIcon = (ImageView) rootView.findViewById(R.id.iv_incentive_learn_score);
        happyBeanIcon = (ImageView) rootView.findViewById(R.id.iv_incentive_happy_bean);
        restudyLayout = (LinearLayout) rootView.findViewById(R.id.ll_restudy);
        happyBeanLayout = (LinearLayout) rootView.findViewById(R.id.ll_incentive_happy_bean);

        // One listener serves all three buttons, and onClick tells them apart by view id.
        restudyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The same params object also becomes this view's own layout params, asking the parent to
        // give it the full width and height.
        setLayoutParams(rootLP);
    }

    /**
     * Only ever makes views visible and never hides any, so views shown by an earlier call stay
     * shown. When restudy is false, the limit message is shown, with its title and text chosen by
     * restudyMode. Otherwise a status line or loading bar is shown. Both paths store restudy and
     * studyInfo for onClick.
     */
    public void showState(boolean restudy, CourseWare studyInfo, boolean restudyMode, boolean isTestEntraAndNoTestId, boolean isSectionNo, boolean isNoNetwork, boolean isPreWork) {
        this.restudy = restudy;
        this.studyInfo = studyInfo;
        if(!restudy){
            contentView.setVisibility(View.VISIBLE);
           if(restudyMode){
               //重学无次数
               titleView.setText(getContext().getString(R.string.incentive_custom_view_title_restudy_no));
               contentView.setText(getContext().getString(R.string.incentive_custom_view_content_restudy_time_limit));
           }else{
               //首学无次数
               titleView.setText(getContext().getString(R.string.incentive_custom_view_title_study_no));
               contentView.setText(getContext().getString(R.string.incentive_custom_view_content_study_time_limit));
           }
            // 重学显示并且可点击
            restudyButton.setVisibility(View.VISIBLE);
            // Both restudyMode branches apply the same test. The next button appears only when
            // studyInfo is non-null and either studyStatus is nonzero or preparation equals 1. For
            // example, studyStatus 0 with preparation 1 shows it.
            if (restudyMode) {
                if (studyInfo != null) {
                    if(studyInfo.studyStatus!= 0 || studyInfo.preparation == 1){
                        nextButton.setVisibility(VISIBLE);
                    }
                }
            } else {
                if (studyInfo != null) {
                    if(studyInfo.studyStatus!= 0 || studyInfo.preparation == 1){
                        nextButton.setVisibility(VISIBLE);
                    }
                }
            }
        }else{
            // Checked in order, so only the first true flag decides the message. If isSectionNo
            // and isNoNetwork are both true, only the section message appears. With none of the
            // flags set, the loading bar waits for setIncentiveData.
            if (isPreWork) {
                // 显示loadingBar
                loadingBar.setVisibility(VISIBLE);
            } else if (isSectionNo) {
                // 课件不存在
                contentView.setVisibility(VISIBLE);
                contentView.setText(getContext().getString(R.string.incentive_custom_view_section_no));
            } else if (isNoNetwork) {
                // 网络异常
                contentView.setVisibility(VISIBLE);
                contentView.setText(getContext().getString(R.string.incentive_custom_view_nonet));
            } else {
                // 显示loadingBar
                loadingBar.setVisibility(VISIBLE);
            }
            // The title depends only on restudyMode, whichever status message was chosen above.
            if(restudyMode) {
                titleView.setText(getContext().getString(R.string.incentive_custom_view_title_restudy));
            }else {
                titleView.setText(getContext().getString(R.string.incentive_custom_view_title_study));
            }
            //隐藏重学按钮
            if (isTestEntraAndNoTestId || isPreWork) {
                // 显示“关闭”按钮
                closeButton.setVisibility(VISIBLE);
            } else {
                // 可点击
                restudyButton.setVisibility(View.VISIBLE);
                if (restudyMode) {
                    if (studyInfo != null) {
                        if(studyInfo.studyStatus!= 0 || studyInfo.preparation == 1){
                            nextButton.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    if (studyInfo != null) {
                        if(studyInfo.studyStatus!= 0 || studyInfo.preparation == 1){
                            nextButton.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * incentiveData must be non-null, since getResult is called on it. When the result is null,
     * only the loading bar is hidden and nothing else changes.
     */
    public void setIncentiveData(ScoreResponse incentiveData){
        this.incentiveData = incentiveData;
        if(loadingBar.getVisibility() == VISIBLE){
            loadingBar.setVisibility(View.GONE);
        }
        if(this.incentiveData.getResult()!=null){
            ScoreResponse.GradeInfo info = incentiveData.getResult();
            if (info != null) {
                // When both score and leke are limited, the result area is hidden but keeps its
                // space (INVISIBLE), and the limit message is shown instead.
                if (info.scoreLimited && info.lekeLimited) {
                    resultLayout.setVisibility(INVISIBLE);
                    contentView.setVisibility(VISIBLE);
                    contentView.setText(getContext().getString(R.string.incentive_custom_view_incentive_limited));
                } else {
                    resultLayout.setVisibility(VISIBLE);
                    // A star or grade raise switches the totals to nScore and nScoreLimit in place
                    // of score and scoreLimit. A zero value is written as "0".
                    if(info.starRaise||info.gradeRaise) {
                        if(info.nScore!=0) {
                            currentScoreView.setText(info.nScore+"");
                        }else{
                            currentScoreView.setText("0");
                        }
                        if(info.nScoreLimit!=0){
                            nextStarTotalView.setText(info.nScoreLimit+"");
                        }else{
                            nextStarTotalView.setText("0");
                        }
                    }else{
                        if(info.score!=0) {
                            currentScoreView.setText(info.score+"");
                        }else{
                            currentScoreView.setText("0");
                        }
                        if(info.scoreLimit!=0){
                            nextStarTotalView.setText(info.scoreLimit+"");
                        }else{
                            nextStarTotalView.setText("0");
                        }
                    }
                    // Negative changes keep their own minus sign and positive ones get a "+". For
                    // example, -3 shows "-3", 5 shows "+5" and 0 shows "+0". The leke change below
                    // uses the same rule.
                    if(info.scoreChange != 0){
                        if(info.scoreChange < 0)
                            learnScoreView.setText(info.scoreChange+"");
                        else
                            learnScoreView.setText("+"+info.scoreChange);
                    }else{
                        learnScoreView.setText("+0");
                    }
                    if(info.lekeValChange!=0){
                        if(info.lekeValChange<0)
                            happyBeanView.setText(info.lekeValChange+"");
                        else
                            happyBeanView.setText("+"+info.lekeValChange);
                    }else{
                        happyBeanView.setText("+0");
                    }

                    // The ring is only updated on this path, where result values exist.
                    if(rootView!=null){
                        updateRingProgress(rootView,ringProgress,false);
                    }
                }
            } else {
                resultLayout.setVisibility(INVISIBLE);
                contentView.setVisibility(VISIBLE);
                contentView.setText(getContext().getString(R.string.incentive_network_fail));
            }
        }
    }

    /**
     * Passes the stored response to the ring. updateSecondary's return value decides whether the
     * ladder number comes from nLadderNum or ladderNum. A ladder number of 7 hides the circle
     * menu; any other value hands it the same data along with that choice.
     */
    private void updateRingProgress(View view, RingProgressCmake ringProgress, boolean isSecondary) {
        ringProgress.setTextColor(view.getContext().getResources().getColor(R.color.color_orange));
        ringProgress.setFullCircle(false);
        ringProgress.setResult(incentiveData,isSecondary);
        boolean isTwoStart = ringProgress.updateSecondary(isSecondary);
        int ladderNum = isTwoStart?incentiveData.getResult().nLadderNum:incentiveData.getResult().ladderNum;
        if (ladderNum == 7) {
            circleMenu.setVisibility(circleMenu, View.GONE);
        } else {
            circleMenu.setResultData(incentiveData,false,isTwoStart);
        }
    }

    /**
     * Pairs ids and texts by index, and does nothing when the array lengths differ. Ids that match
     * no TextView are skipped, and hidden targets are made visible before the text is set. Each
     * item has its own try, so a failure on one id does not stop the rest. For example, ids {a, b}
     * with texts {"x", "y"} sets a to "x" and b to "y".
     */
    public void setText(int[] ids, String[] texts){
        if(rootView!=null && texts.length==ids.length){
            for(int i=0;i<ids.length;i++){
                try {
                    View view = rootView.findViewById(ids[i]);
                    if(view !=null && view instanceof TextView){
                        if(view.getVisibility() != VISIBLE){
                            view.setVisibility(VISIBLE);
                        }
                        TextView textView = (TextView) view;
                        textView.setText(texts[i]);
                    }
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Follows the same pairing, skip and visibility rules as setText, but sets image resources on
     * ImageViews.
     */
    public void setImageView(int[] ids, int[] resIds){
        if(rootView!=null && resIds.length==ids.length){
            for(int i=0;i<ids.length;i++){
                try {
                    View view = rootView.findViewById(ids[i]);
                    if(view !=null && view instanceof ImageView){
                        if(view.getVisibility() != VISIBLE){
                            view.setVisibility(VISIBLE);
                        }
                        ImageView imageView = (ImageView) view;
                        imageView.setImageResource(resIds[i]);
                    }
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * The target is made visible before the background is applied, so it stays visible even if
     * setting the resource throws and the exception is swallowed.
     */
    public void setBackgroundRes(int viewId, int resId){
        if(rootView!=null){
            View view = rootView.findViewById(viewId);
            if(view !=null){
                if(view.getVisibility() != VISIBLE){
                    view.setVisibility(VISIBLE);
                }
                try {
                    view.setBackgroundResource(resId);
                }catch (Exception e){

                }
            }
        }

    }

    public void hideLoading(){
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Close only posts IntValue(1) and leaves the rest to subscribers.
        if(v.getId() == R.id.btn_close){ //关闭按钮
            EventBus.getDefault().post(new IntValue(1));
        }else if(v.getId() == R.id.btn_next){ //直接下一环节
            // If a stored download record for this courseware and user has status 3, the next step
            // goes ahead without checking the network. Otherwise a network is required, and
            // without one a toast is shown instead of posting.
            SectionDownloadInfo info = null;
            if(studyInfo!=null){
                info = ResourceDao.queryResource(studyInfo.cwId,CmakeGlobalData.getUserId());
            }
            if (info!=null && info.status == 3) {
                EventBus.getDefault().post(new IndexInfo(1));
            } else {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastRes(getContext(), R.string.network_failed);
                } else {
                    EventBus.getDefault().post(new IndexInfo(1));
                }
            }
        }else if(v.getId() == R.id.btn_restudy){ //重新学习
            // In the restudy state, bit value 16 of PlayerState.screenMode is set before moving
            // on. The hasFlag check leaves the other bits as they are and makes repeated clicks
            // harmless.
            if (restudy) {
                if (!BitUtils.hasFlag(PlayerState.screenMode, 16)) {
                    PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode,
                            16, true);
                }
            }
            // AppConfig.isLocal lets restudy go ahead without a network.
            if(!NetworkUtils.isNetworkAvailable(getContext()) && !AppConfig.isLocal){
                ToastUtils.showToastRes(getContext(),R.string.network_failed);
            }else{
                EventBus.getDefault().post(new IndexInfo(0));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each cast must match the type of the child's parent in the inflated layout, or it throws
     * ClassCastException. Text sizes use COMPLEX_UNIT_PX because getDimension already returns
     * pixels, and the int casts truncate any fraction.
     */
    public void adjustLayout() {
        FrameLayout.LayoutParams ringProgressLP = (FrameLayout.LayoutParams) ringProgress.getLayoutParams();
        ringProgressLP.width = (int) getResources().getDimension(R.dimen.rank_progress_bar_width_cmake);
        ringProgressLP.height = (int) getResources().getDimension(R.dimen.rank_progress_bar_height_cmake);
        ringProgress.setLayoutParams(ringProgressLP);

        FrameLayout.LayoutParams circleMenuLP = (FrameLayout.LayoutParams) circleMenu.getLayoutParams();
        circleMenuLP.width = (int) getResources().getDimension(R.dimen.rank_progress_bar_width_cmake);
        circleMenuLP.height = (int) getResources().getDimension(R.dimen.rank_progress_bar_height_cmake);
        circleMenu.setLayoutParams(circleMenuLP);

        // The unqualified LayoutParams resolves to RelativeLayout.LayoutParams, which this class
        // inherits by extending RelativeLayout.
        LayoutParams scoreLayoutLP = (LayoutParams) scoreLayout.getLayoutParams();
        scoreLayoutLP.width = (int)getResources().getDimension(R.dimen.ll_score_width_cmake);
        scoreLayoutLP.height = (int)getResources().getDimension(R.dimen.ll_score_height_cmake);
        scoreLayoutLP.topMargin = (int)getResources().getDimension(R.dimen.ll_score_margin_top_cmake);
        scoreLayout.setLayoutParams(scoreLayoutLP);
        currentScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_learn_score_size_cmake));
        nextStarTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_learn_score_size_cmake));
        learnScoreLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_learn_score_size_cmake));

        LinearLayout.LayoutParams happyBeanLayoutLP = (LinearLayout.LayoutParams) happyBeanLayout.getLayoutParams();
        happyBeanLayoutLP.topMargin = (int) getResources().getDimension(R.dimen.ll_happy_bean_margin_top_cmake);
        happyBeanLayout.setLayoutParams(happyBeanLayoutLP);

        LinearLayout.LayoutParams beanExpLayoutLP = (LinearLayout.LayoutParams) beanExpLayout.getLayoutParams();
        beanExpLayoutLP.leftMargin = (int) getResources().getDimension(R.dimen.ll_score_bean_exp_margin_left_cmake);
        beanExpLayout.setLayoutParams(beanExpLayoutLP);

        LinearLayout.LayoutParams learnScoreIconLP = (LinearLayout.LayoutParams) learnScoreIcon.getLayoutParams();
        learnScoreIconLP.width = (int) getResources().getDimension(R.dimen.ico_happy_bean_width_cmake);
        learnScoreIconLP.height = (int) getResources().getDimension(R.dimen.ico_happy_bean_height_cmake);
        learnScoreIcon.setLayoutParams(learnScoreIconLP);
        learnScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_happy_bean_size_cmake));
        LinearLayout.LayoutParams learnScoreViewLP = (LinearLayout.LayoutParams) learnScoreView.getLayoutParams();
        learnScoreViewLP.leftMargin = (int) getResources().getDimension(R.dimen.tv_happy_bean_margin_left_cmake);
        learnScoreView.setLayoutParams(learnScoreViewLP);
        // happyBeanIcon receives the same params object as learnScoreIcon, so both share one size,
        // and a later change to either affects both.
        happyBeanIcon.setLayoutParams(learnScoreIconLP);
        happyBeanView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_happy_bean_size_cmake));
        // happyBeanView shares learnScoreView's params object, so both get the same left margin.
        happyBeanView.setLayoutParams(learnScoreViewLP);
        lekeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_score_leke_size_cmake));
        LinearLayout.LayoutParams lekeViewLP = (LinearLayout.LayoutParams) lekeView.getLayoutParams();
        lekeViewLP.topMargin = (int) getResources().getDimension(R.dimen.tv_score_leke_margin_top_cmake);
        lekeView.setLayoutParams(lekeViewLP);

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_incentive_content_size_cmake));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tv_incentive_title_size_cmake));
        RelativeLayout.LayoutParams titleViewLP = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleViewLP.bottomMargin = (int) getResources().getDimension(R.dimen.tv_incentive_title_margin_bottom_cmake);
        titleView.setLayoutParams(titleViewLP);

        RelativeLayout.LayoutParams restudyLayoutLP = (RelativeLayout.LayoutParams) restudyLayout.getLayoutParams();
        restudyLayoutLP.topMargin = (int) getResources().getDimension(R.dimen.ll_restudy_margin_top_cmake);
        restudyLayout.setLayoutParams(restudyLayoutLP);
        LinearLayout.LayoutParams restudyButtonLP = (LinearLayout.LayoutParams) restudyButton.getLayoutParams();
        restudyButtonLP.width = (int) getResources().getDimension(R.dimen.btn_incentive_restudy_width_cmake);
        restudyButtonLP.height = (int) getResources().getDimension(R.dimen.btn_incentive_restudy_height_cmake);
        restudyButton.setLayoutParams(restudyButtonLP);
        // closeButton shares the restudy button's params object and therefore its width and
        // height.
        closeButton.setLayoutParams(restudyButtonLP);
        LinearLayout.LayoutParams nextButtonLP = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
        nextButtonLP.width = (int) getResources().getDimension(R.dimen.btn_incentive_restudy_width_cmake);
        nextButtonLP.height = (int) getResources().getDimension(R.dimen.btn_incentive_restudy_height_cmake);
        nextButtonLP.leftMargin = (int) getResources().getDimension(R.dimen.btn_next_margin_left_cmake);
        nextButton.setLayoutParams(nextButtonLP);
        restudyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.btn_restudy_text_size_cmake));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.btn_restudy_text_size_cmake));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.btn_restudy_text_size_cmake));
    }
}
