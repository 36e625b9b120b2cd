/*
 * A question text view that also carries its pair number and the number of the item it is linked
 * to, with -1 meaning none.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.custom.QuestionTextView;

public class PairTextView extends QuestionTextView {
    private int myNo = -1;//No.
    private int otherNo = -1;//No. of the linked item on the other side.
    private int answerResult = -1;

    public PairTextView(Context context) {
        super(context);
    }

    public PairTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PairTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getOtherNo() {
        return otherNo;
    }

    public void setOtherNo(int otherNo) {
        this.otherNo = otherNo;
    }

    public int getMyNo() {
        return myNo;
    }

    public void setMyNo(int myNo) {
        this.myNo = myNo;
    }

    public void setAnswerResult(int answerResult) {
        this.answerResult = answerResult;
    }

    /**
     * Reports 2 when unlinked, 1 when the link matches its own number, and 3 otherwise; for myNo 2
     * and otherNo 0 it returns 3.
     */
    public int getAnswerResult() {
        if (otherNo < 0) {
            return 2;
        }
        return otherNo == myNo ? 1 : 3;
    }
}
