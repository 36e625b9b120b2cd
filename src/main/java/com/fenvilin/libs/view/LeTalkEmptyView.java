package com.fenvilin.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilin.letalk.R;

/**
 * The page shown in place of a list that is loading or has nothing to show: either a loading
 * spinner, or an image with a line of text and, when a listener is set, a button (e.g. "retry").
 * {@code show...} methods make the view visible; {@code set...} methods only change what it holds.
 * The callers use several names for the same operations, all kept here.
 */
public class LeTalkEmptyView extends FrameLayout {

    /** Called when the button of the empty page is clicked. */
    public interface OnEmptyBtnClickListener {
        void onEmptyBtnClick();
    }

    private final ProgressBar loading;
    private final ImageView image;
    private final TextView text;
    private final Button button;
    private boolean textHiddenByLoading;
    private boolean buttonHiddenByLoading;

    public LeTalkEmptyView(Context context) {
        this(context, null);
    }

    public LeTalkEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.libs_empty_view, this, true);
        loading = (ProgressBar) findViewById(R.id.libs_empty_loading);
        image = (ImageView) findViewById(R.id.libs_empty_image);
        text = (TextView) findViewById(R.id.libs_empty_text);
        button = (Button) findViewById(R.id.libs_empty_button);
    }

    // ---- the empty page

    /** Sets the image and text of the empty page and switches from loading to it. */
    public void setContent(int imageRes, CharSequence content) {
        loading.setVisibility(GONE);
        restoreHiddenByLoading();
        image.setImageResource(imageRes);
        image.setVisibility(imageRes == 0 ? GONE : VISIBLE);
        text.setText(content);
        text.setVisibility(VISIBLE);
    }

    public void setContent(int imageRes, int contentRes) {
        setContent(imageRes, getContext().getText(contentRes));
    }

    public void setEmptyContent(int imageRes, CharSequence content) {
        setContent(imageRes, content);
    }

    public void setEmptyContent(int imageRes, int contentRes) {
        setContent(imageRes, contentRes);
    }

    public void setEmptyContentRes(int imageRes, int contentRes) {
        setContent(imageRes, contentRes);
    }

    public void setEmptyInfo(int imageRes, CharSequence content) {
        setContent(imageRes, content);
    }

    public void setEmptyInfoRes(int imageRes, int contentRes) {
        setContent(imageRes, contentRes);
    }

    public void setEmptyTip(int imageRes, CharSequence content) {
        setContent(imageRes, content);
    }

    public void setEmptyTipRes(int imageRes, int contentRes) {
        setContent(imageRes, contentRes);
    }

    /** Shows the empty page with the given image and text. */
    public void show(int imageRes, CharSequence content) {
        setContent(imageRes, content);
        setVisibility(VISIBLE);
    }

    public void show(int imageRes, int contentRes) {
        show(imageRes, getContext().getText(contentRes));
    }

    /** Shows the empty page as it was last set. */
    public void show() {
        loading.setVisibility(GONE);
        restoreHiddenByLoading();
        setVisibility(VISIBLE);
    }

    public void showEmpty(int imageRes, CharSequence content) {
        show(imageRes, content);
    }

    public void showEmpty(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showEmptyRes(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showEmptyContent(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showEmptyMessage(int imageRes, CharSequence content) {
        show(imageRes, content);
    }

    public void showEmptyViewPage(int imageRes, CharSequence content) {
        show(imageRes, content);
    }

    public void showEmptyViewPage(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showError(int imageRes, CharSequence content) {
        show(imageRes, content);
    }

    public void showError(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showState(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    public void showTip(int imageRes, CharSequence content) {
        show(imageRes, content);
    }

    public void showTipRes(int imageRes, int contentRes) {
        show(imageRes, contentRes);
    }

    /** True while the empty page (not the loading spinner) is shown. */
    public boolean isEmptyViewPageShown() {
        return getVisibility() == VISIBLE && text.getVisibility() == VISIBLE;
    }

    public boolean isShowingEmptyViewPage() {
        return isEmptyViewPageShown();
    }

    public void setTitleColor(int color) {
        text.setTextColor(color);
    }

    // ---- the button

    /** Shows the button with the given text; a click on it reaches the listener. */
    public void setOnEmptyBtnClickListener(CharSequence buttonText, final OnEmptyBtnClickListener listener) {
        button.setText(buttonText);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyBtnClick();
                }
            }
        });
    }

    public void setEmptyBtnVisible(int visibility) {
        button.setVisibility(visibility);
    }

    public void setEmptyBtnBackGround(int drawableRes) {
        button.setBackgroundResource(drawableRes);
    }

    // ---- loading

    /** Shows the loading spinner in place of the empty page. */
    public void showLoading() {
        textHiddenByLoading = textHiddenByLoading || text.getVisibility() == VISIBLE;
        buttonHiddenByLoading = buttonHiddenByLoading || button.getVisibility() == VISIBLE;
        loading.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        text.setVisibility(GONE);
        button.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void startLoading() {
        showLoading();
    }

    public void showLoadingViewPage() {
        showLoading();
    }

    /** Stops the spinner; the view hides unless it shows the empty page. */
    public void hideLoading() {
        loading.setVisibility(GONE);
        if (text.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    // ---- hiding

    public void hide() {
        loading.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void hideEmpty() {
        hide();
    }

    public void hideEmptyContent() {
        hide();
    }

    public void hideEmptyPage() {
        hide();
    }

    /** Back to the start: hidden, with no content and no button. */
    public void reset() {
        hide();
        textHiddenByLoading = false;
        buttonHiddenByLoading = false;
        image.setVisibility(GONE);
        text.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    private void restoreHiddenByLoading() {
        if (textHiddenByLoading) {
            image.setVisibility(image.getDrawable() == null ? GONE : VISIBLE);
            text.setVisibility(VISIBLE);
        }
        if (buttonHiddenByLoading) {
            button.setVisibility(VISIBLE);
        }
        textHiddenByLoading = false;
        buttonHiddenByLoading = false;
    }
}
