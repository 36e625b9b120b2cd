/*
 * Shows a framed HTML text block with a button that plays an audio file through an Mp3Player.
 * loadFromXml reads the border width, the colours, the content text and the audio url, and turns
 * the url into a local file path when running locally with the player view available. dispatchDraw
 * fills and outlines the whole view before the children, and onMeasure sets the scaled text once
 * the screen scale is known. onClick toggles playback, and a CountInfo(1) is posted on the default
 * EventBus both from onClick's INVALID branch and from onPlaying. reset stops, releases and drops
 * the player.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerListener;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerStatus;
import com.fenvilin.player.strongclasslib.player.pages.PageGestureListener;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.w3c.dom.Element;

/**
 * 音频文本元素
 */
public class PlayerElementSoundText extends PlayerElement implements View.OnClickListener, Pausable {
    /**
     * 边框宽度，默认为0
     */
    protected float borderWidth = 0;

    /**
     * 背景色，默认为白色
     */
    protected int bgColor = 0xffffff;
    /**
     * 边框颜色，默认为白色
     */
    protected int borderColor = 0xffffff;

    /**
     * 音频地址
     */
    protected String url = "";

    /** mp3 播放控制 */
    protected PlayerController player;

    protected String content;

    /** 播放 button */
    protected TextView playButton;

    /** 文本内容 view */
    protected TextView titleView;

    /** 画笔 */
    private Paint paint = new Paint();

    /**
     * 定义 Player 状态回调
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onStopped() {

        }
        @Override
        public void onSeekCompleted() {

        }

        @Override
        public void onReleased() {

        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlaying() {
            // Posted whenever the player reports onPlaying, in addition to the post made by
            // onClick when starting from INVALID.
            EventBus.getDefault().post(new CountInfo(1));
        }

        @Override
        public void onPositionChanged(int newPosition) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onMuteChanged(boolean isMute) {

        }

        @Override
        public void onError() {

        }

        @Override
        public boolean onFullscreenRequested(boolean isFullscreen) {
            return false;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onBufferingUpdate(int bufferingPercent) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }
    };

    @Override
    public void start() {
        // The player is stopped and released but the reference is kept, so later calls still reach
        // the same object.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // After the base resume, audio that is still playing is paused.
        if (player != null && player.getStatus() == PlayerStatus.PLAYING) {
            player.pause();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
        if (player != null && player.getStatus() == PlayerStatus.PLAYING) {
            player.pause();
        }
    }

    @Override
    public void reset() {
        // Only initView creates a player, so once it is set to null here, onClick and pause do
        // nothing for this element.
        if (player!=null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public PlayerElementSoundText(Context context) {
        this(context, null);
    }

    public PlayerElementSoundText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementSoundText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sound_text_view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One player is created per element and its listener is attached before any playback can
        // start.
        player = new Mp3Player(this.getContext());

        player.setOnPlayerStatusListener(playerListener);

        playButton = (TextView) view.findViewById(R.id.btn_play_sound);
        titleView = (TextView) view.findViewById(R.id.txt_info);
        titleView.setClickable(false);
        playButton.setOnClickListener(this);
        PageGestureListener listener = new PageGestureListener();
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), listener);

        View conView = view.findViewById(R.id.sc_txt_content);
        // Touches on the content area go to the gesture detector, and its return value decides
        // whether the scroll view also handles them.
        conView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void loadFromXml(Element elem) {
        /** 线宽 */
        if (elem.hasAttribute("bw")) {
            // bw uses Float.parseFloat and throws on malformed text. The colours use
            // parseIntSafe.
            borderWidth = Float.parseFloat(elem.getAttribute("bw"));
        }
        /** 填充色 */
        if (elem.hasAttribute("bgc")) {
            bgColor = TimeUtils.parseIntSafe(elem.getAttribute("bgc"));
        }
        /** 线框颜色 */
        if (elem.hasAttribute("bdc")) {
            borderColor = TimeUtils.parseIntSafe(elem.getAttribute("bdc"));
        }

        content = XmlUtils.getChildText(elem, "content");
        url = XmlUtils.getChildText(elem, "url");
        // The path is rewritten only when the player activity and its view exist; otherwise the
        // url from the XML is used as is.
        if(AppConfig.isLocal && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
            url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
        }
    }

    /**
     * 绘制背景和边框
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setAntiAlias(true);

        // 填充
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // The fill is drawn first and the stroke over the same rectangle, so the border sits on
        // top of it; the stroke is centred on the view edge, so half of it is clipped.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // borderWidth is used here without screen scaling.
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // Children, including the text and the button, are drawn after the background and border.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (baseInfo != null && content != null && ScreenScaleUtils.scale != 0) {
            if (content != "") {
                // Each measure pass parses content again and applies the current screen scale to
                // its spans.
                titleView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(content)));
            } else {
                titleView.setText("");
            }
        }
    }

    @Override
    public void onClick(View semView) {
        // From INVALID, the source is set before play. From any other non-playing status,
        // playback continues with the source already set.
        if (semView.getId() == R.id.btn_play_sound) {
            if (player != null) {
                if (player.getStatus() == PlayerStatus.INVALID) {
                    player.setDataSource(url);
                    // This post is made before play() and adds to the one from onPlaying.
                    EventBus.getDefault().post(new CountInfo(1));
                    player.play();
                } else if (player.getStatus() == PlayerStatus.PLAYING) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        }
    }
}
