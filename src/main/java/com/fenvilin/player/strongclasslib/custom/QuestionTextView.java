/*
 * Styles an answer item from an AnswerState. RIGHT and WRONG get white text on their own drawable,
 * and any other state gets black text on a grey rounded background.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

/**
 * Answer item of a test page: grey while unanswered, green when right, red when wrong.
 */
public class QuestionTextView extends TextView {

    public QuestionTextView(Context context) {
        super(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStyle(AnswerState state) {
        // Switching on a null state throws NullPointerException, so callers must pass a value.
        switch (state) {
            case RIGHT:
                setBackgroundResource(R.drawable.right_round_rect_bj);
                setTextColor(Color.WHITE);
                break;
            case WRONG:
                setBackgroundResource(R.drawable.wrong_round_rect_bj);
                setTextColor(Color.WHITE);
                break;
            // Every state other than RIGHT and WRONG takes the neutral grey look.
            default:
                setBackgroundResource(R.drawable.round_gray_rect_bj);
                setTextColor(Color.BLACK);
                break;
        }
    }
}
