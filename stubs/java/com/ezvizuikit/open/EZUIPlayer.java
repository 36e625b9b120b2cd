// Stand-in for the EZVIZ UI kit's player view (camera SDK, not served): an empty view that takes the url,
// reports it prepared, and reports every play attempt as failed, since no camera stream can be had here.
package com.ezvizuikit.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;

public class EZUIPlayer extends RelativeLayout {

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    private EZUIPlayerCallBack callBack;
    private String url;
    private View loadingView;

    public EZUIPlayer(Context context) {
        super(context);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view);
        }
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        this.url = url;
        if (callBack != null && url != null && EZUIKit.isReady()) {
            callBack.onPrepared();
        }
    }

    public void startPlay() {
        if (callBack != null) {
            callBack.onPlayFail(new EZUIError(url == null ? "no url" : "camera stream not available: " + url));
        }
    }

    public void resumePlay() {
        startPlay();
    }

    public void stopPlay() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void releasePlayer() {
        stopPlay();
        url = null;
    }
}
