/*
 * One saved link between a left item number and a right item number; both stay -1 until set.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

class PairAnswer {
    private int leftNo = -1;
    private int rightNo = -1;

    public int getLeftNo() {
        return leftNo;
    }

    public void setLeftNo(int leftNo) {
        this.leftNo = leftNo;
    }

    public int getRightNo() {
        return rightNo;
    }

    public void setRightNo(int rightNo) {
        this.rightNo = rightNo;
    }
}
