/*
 * Runs a resend-code countdown on a button. Each tick disables the button and shows the whole
 * seconds left, and when the timer ends the button gets its resend text back and is enabled again.
 * An optional second button is made clickable, with the confirm text and default background, on
 * every tick and again at the end.
 */
package com.fenvilin.letalk.media;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.fenvilin.letalk.R;

public class ResendCodeTimer extends CountDownTimer {

    private Button button;

    private Activity activity;

    /**
     * Set only by the callbacks, so it stays false after start() until the first onTick runs, and
     * goes back to false in onFinish.
     */
    private boolean ticking = false;

    private Button secondButton;

    public ResendCodeTimer(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        // Both constructors switch the main button's background to the countdown style at once,
        // before the timer has started.
        setButtonBackground(button, activity);
    }

    public ResendCodeTimer(Activity activity, long millisInFuture, long countDownInterval, Button secondButton, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.secondButton = secondButton;
        setButtonBackground(button, activity);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ticking = true;
        button.setEnabled(false);
        // Integer division drops the remainder, e.g. 59999 ms left shows 59 seconds.
        Long timeCount = millisUntilFinished / 1000L;
        String hint = activity.getString(R.string.common_re_sent, timeCount.intValue());
        button.setText(hint);

        if (secondButton != null) {
            secondButton.setClickable(true);
            secondButton.setText(activity.getString(R.string.common_confirm));
            secondButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tt_default_btn_bk));
        }
    }

    @Override
    public void onFinish() {
        ticking = false;
        button.setText(activity.getString(R.string.common_re_get));
        button.setEnabled(true);

        // The second button ends in the same clickable confirm state that each tick already gave
        // it.
        if (secondButton != null) {
            secondButton.setText(activity.getString(R.string.common_confirm));
            secondButton.setClickable(true);
            secondButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tt_default_btn_bk));
        }
    }

    public boolean isTicking() {
        return ticking;
    }

    private void setButtonBackground(Button button, Context context) {
        button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.count_time_bg));
    }
}
