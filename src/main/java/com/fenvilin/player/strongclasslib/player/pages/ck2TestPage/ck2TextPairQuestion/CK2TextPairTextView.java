/*
 * Text view for one matching item. It carries its own item number and the number of the item it is
 * linked to, and both are -1 until set.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.custom.QuestionTextView;

public class CK2TextPairTextView extends QuestionTextView {
    /**
     * A value of -1 means no item; the stem treats an otherNo of -1 as unlinked.
     */
    private int myNo = -1, otherNo = -1;
    private int storedResult = -1;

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
        this.storedResult = answerResult;
    }

    public int getAnswerResult() {
        // Computed from the numbers, not from storedResult: 2 when unlinked, 1 when the partner
        // matches, 3 otherwise. These codes differ from the ones getResult in the stem uses.
        if (otherNo < 0)
            return 2;
        else if (otherNo == myNo)
            return 1;
        else
            return 3;
    }


    public CK2TextPairTextView(Context context) {
        super(context);
    }

    public CK2TextPairTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CK2TextPairTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
